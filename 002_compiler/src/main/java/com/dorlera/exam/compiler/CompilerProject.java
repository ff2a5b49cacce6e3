/*
 * Gives the compiler a project's sources, object banks, target repository and metadata, along with
 * compile options it can read and change.
 */
package com.dorlera.exam.compiler;

import com.dorlera.exam.compiler.project.AssessmentProject;

import java.io.File;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.MetadataRecord;

/**
 * A compiler project: what QTICompiler.fromCompilerProject reads from it, and the compile options
 * it keeps.
 */
public interface CompilerProject extends AssessmentProject {

    /**
     * The values are bank paths; Compiler.readSearchStrategies resolves any relative one against
     * the search root it is given.
     */
    Map<String, String> getCustomDefBankToRepositoryMap();

    int getErrorLimit();

    void setErrorLimit(int limit);

    List<String> getExternalRepositories();

    List<MetadataRecord> getMetadata();

    File getProjectPath();

    File getRepositoryFile();

    RepositoryType getRepositoryType();

    void setRepositoryType(RepositoryType type);

    File getResourceContainerPath();

    void setResourceContainerFile(File file);

    List<CompilerSource> getSourceFiles();

    boolean isAccessibilityValidationEnabled();

    void setAccessibilityValidationEnabled(boolean enabled);

    boolean isWebValidationEnabled();

    void setWebValidationEnabled(boolean enabled);
}
