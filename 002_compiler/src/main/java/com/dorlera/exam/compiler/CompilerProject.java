package com.dorlera.exam.compiler;

import com.dorlera.exam.compiler.project.AssessmentProject;

import java.io.File;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.MetadataRecord;

/**
 * A compiler project: what QTICompiler.fromCompilerProject reads from it.
 */
public interface CompilerProject extends AssessmentProject {

    Map<String, String> getCustomDefBankToRepositoryMap();

    int getErrorLimit();

    List<String> getExternalRepositories();

    List<MetadataRecord> getMetadata();

    File getProjectPath();

    File getRepositoryFile();

    RepositoryType getRepositoryType();

    File getResourceContainerPath();

    List<CompilerSource> getSourceFiles();
}
