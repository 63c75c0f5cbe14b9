/*
 * Ant task that renders a template file into destFile, replacing its CP_ENTRIES filter token with
 * a block of classpathentry lines. execute first turns each element of the moduleRefs path into a
 * module directory and asks buildSourceEntries for its source entries. It then scans the task's
 * own fileset, rooted at ivyLibDir, for zip and jar libraries. All attributes are set through the
 * setters before execute runs.
 */
package com.quarorel.ctms.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;
import org.apache.tools.ant.types.FilterSet;
import org.apache.tools.ant.types.FilterSetCollection;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.Reference;
import org.apache.tools.ant.util.FileUtils;

public class BuildPathGenerator extends MatchingTask {
    /**
     * Format arguments are the kind and then the path; each entry is tab-indented and ends with a
     * newline.
     */
    public static final String CP_ENTRY  = "\t <classpathentry kind=\"%s\" path=\"%s\"/>\n";

    File templateFile;
    File destFile;
    Reference moduleRefs;
    String srcPattern;
    File baseDir;
    File ivyLibDir;
    
    public void execute() throws BuildException {
        try {
            StringBuilder sb = new StringBuilder();
            // A missing or non-Path reference throws here and is rethrown as a BuildException
            // below.
            Path path = (Path) moduleRefs.getReferencedObject();
            for (String strPath : path.list()) {
                // The parent of each path element is the module, so "/ws/core/build.xml" yields
                // module "core".
                File module = new File(strPath).getParentFile();
                sb.append(buildSourceEntries(module));
            }
            
            // This is the MatchingTask's implicit fileset, so include and exclude attributes on
            // the task filter which libraries are listed.
            fileset.setDir(ivyLibDir);
            String srcLibDir = ivyLibDir.getAbsolutePath()
                    .replace('\\', '/');
            DirectoryScanner scanner = fileset.getDirectoryScanner(getProject());
            String[] libs = scanner.getIncludedFiles();
            for (String lib : libs) {
                if (lib.endsWith("zip") || lib.endsWith("jar")) {
                    sb.append(String.format(CP_ENTRY, 
                            "lib", srcLibDir + "/" + lib));
                }
            }
            
            FilterSet filterSet = new FilterSet();
            filterSet.addFilter("CP_ENTRIES", sb.toString());
            
            FilterSetCollection filterSetCollection = new FilterSetCollection();
            filterSetCollection.addFilterSet(filterSet);
            
            FileUtils fileUtils = FileUtils.getFileUtils();
            // The final true overwrites destFile even when it is newer than the template.
            fileUtils.copyFile(templateFile, destFile, filterSetCollection, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new BuildException("Error", e);
        }
    }
    
    /**
     * Paths are relative to the module's parent: srcPattern "src, test" with only core/src present
     * gives one entry, "core/src".
     */
    private StringBuilder buildSourceEntries(File moduleDir) {
        StringBuilder sb = new StringBuilder();
        // Patterns are split on commas and trimmed. A pattern that doesn't exist in the module
        // is skipped without a message.
        for (String p : srcPattern.trim().split("\\s*,\\s*")) {
            File f = new File(moduleDir,p);	
            System.out.println("f =" + f.toString() + ", " + f.exists());
            if (f.exists()) {
                sb.append(String.format(CP_ENTRY, "src", 
                        moduleDir.getName() + "/" + p));
            }
        }
        return sb;
    }
    
    
    public void setTemplateFile(File templateFile) {
        this.templateFile = templateFile;
    }
    
    public void setDestinationFile(File destFile) {
        this.destFile = destFile;
    }
    
    public void setModuleRefs(Reference moduleRefs) {
        this.moduleRefs = moduleRefs;
    }
    
    public void setSrcPattern(String srcPattern) {
        this.srcPattern = srcPattern;
    }
    
    public void setBaseDir(File baseDir) {
        this.baseDir = baseDir;
    }
    
    public void setIvyLibDir(File ivyLibDir) {
        this.ivyLibDir = ivyLibDir;
    }
}
