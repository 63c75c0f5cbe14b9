/*
 * Runs the Ant build in example/build.xml on a fresh Project, points the "work" property at a
 * temporary folder, and checks what the default target writes there. One test compares the
 * generated .classpath with expected src, lib and output entries, and the other points "template"
 * at an absent file and expects the build to fail.
 */
package com.quarorel.ctms.ant;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildPathGeneratorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments are name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException. They
     * are set as user properties before the build file is parsed, so they win over its own
     * property definitions.
     */
    private void runExample(String... properties) {
        Project project = new Project();
        project.init();
        project.setBaseDir(new File("example"));
        project.setUserProperty("work", tmp.getRoot().getPath());
        for (int i = 0; i < properties.length; i += 2) {
            project.setUserProperty(properties[i], properties[i + 1]);
        }
        ProjectHelper.configureProject(project, new File("example/build.xml"));
        project.executeTarget(project.getDefaultTarget());
    }

    @Test
    public void writesSrcAndLibEntriesIntoTemplate() throws IOException {
        runExample();
        String lib = tmp.getRoot().getAbsolutePath() + "/lib/";
        List<String> expected = Arrays.asList(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "<classpath>",
                "\t <classpathentry kind=\"src\" path=\"modA/src\"/>",
                "\t <classpathentry kind=\"src\" path=\"modA/test\"/>",
                "\t <classpathentry kind=\"src\" path=\"modB/src\"/>",
                "\t <classpathentry kind=\"lib\" path=\"" + lib + "a.jar\"/>",
                "\t <classpathentry kind=\"lib\" path=\"" + lib + "sub/b.zip\"/>",
                "\t<classpathentry kind=\"output\" path=\"bin\"/>", "</classpath>");
        List<String> actual = Files.readAllLines(new File(tmp.getRoot(), ".classpath").toPath());
        // The lib entries come in the order the file system lists them.
        assertEquals(expected.subList(0, 5), actual.subList(0, 5));
        // Indices 7 and 8 hold the output entry and the closing tag, which follow the two lib
        // lines.
        assertEquals(expected.subList(7, 9), actual.subList(7, 9));
        // Sorting both lists lets the lib lines at indices 5 and 6 match in either order.
        Collections.sort(actual);
        Collections.sort(expected);
        assertEquals(expected, actual);
    }

    @Test
    public void missingTemplateFails() {
        try {
            runExample("template", new File(tmp.getRoot(), "missing.template").getPath());
            fail("no BuildException");
        } catch (BuildException e) {
            // The build must wrap an IOException, not only fail.
            assertTrue(e.getCause() instanceof IOException);
        }
    }
}
