package com.dorlera.exam.compiler.project;

import com.dorlera.exam.compiler.Compiler;
import com.dorlera.xfile.SectionDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.ExamStore;
import vue.exam.core.content.ExamStoreException;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RepositoryExamStore;

/**
 * The state an assessment project keeps beside its own options: the project file, the exam file
 * it compiles to, the searches for object banks and the custom definition banks.
 */
public abstract class BaseAssessmentProject implements AssessmentProject {

    /**
     * The key/value section of custom definition bank ids and their object bank paths.
     */
    protected static final SectionDescriptor CUSTOM_DEFINITION_DATA_MAP =
            new SectionDescriptor("CustomDefinitionDataMap", false, false, null);

    /**
     * The exam file of a project that names none: "repository.dat" in the working directory.
     */
    protected static final File DEFAULT_REPOSITORY_PATH = new File("repository.dat").getAbsoluteFile();

    // the project file
    protected File projectFile;
    // whether the project changed since it was read or saved
    protected boolean dirtyFlag;
    // the searches
    protected final List<CompilerSearch> searches = new ArrayList<CompilerSearch>();
    // the exam file
    protected File repositoryPath = DEFAULT_REPOSITORY_PATH;
    // the custom definition banks
    protected final List<CustomDefinitionData> customDefinitionData = new ArrayList<CustomDefinitionData>();

    protected BaseAssessmentProject() {
    }

    /**
     * Returns the directory of the project file, against which the project's relative paths are
     * read.
     *
     * @return the directory, or {@code null} while the project has no file
     */
    public File getRootDirectory() {
        return (projectFile == null) ? null : projectFile.getAbsoluteFile().getParentFile();
    }

    /**
     * Returns the names of the assessments in the project's exam file.
     *
     * @return the assessment names
     * @throws IllegalStateException if the exam file cannot be read
     */
    public Collection<String> getAssessmentNames() {
        ExamStore store = null;
        try {
            store = RepositoryExamStore.open(repositoryPath, false, getSearchStrategies());
            return ((RepositoryExamStore) store).getContentNames(NodeType.ASSESSMENT);
        } catch (ExamStoreException ex) {
            throw new IllegalStateException("Unable to access exam store", ex);
        } finally {
            if (store != null) {
                try {
                    store.close();
                } catch (ExamStoreException ignored) {
                }
            }
        }
    }

    public List<CustomDefinitionData> getCustomDefinitionData() {
        return Collections.unmodifiableList(customDefinitionData);
    }

    /**
     * Returns the custom definition bank ids mapped to the paths of their object banks.
     *
     * @return the map, in the project's order
     */
    public Map<String, String> getCustomDefBankToRepositoryMap() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (CustomDefinitionData data : customDefinitionData) {
            map.put(data.getBank(), data.getRepository());
        }
        return map;
    }

    public List<CompilerSearch> getSearches() {
        return Collections.unmodifiableList(searches);
    }

    /**
     * Returns the paths of the object banks the searches name.
     *
     * @return the paths
     */
    public List<String> getExternalRepositories() {
        List<String> paths = new ArrayList<String>();
        for (CompilerSearch search : searches) {
            paths.add(search.getValue().getPath());
        }
        return paths;
    }

    /**
     * Returns the object banks an exam file of this project is read with: the searches, then the
     * custom definition banks read against the project directory.
     *
     * @return the object bank files
     */
    public List<File> getSearchStrategies() {
        return Compiler.readSearchStrategies(getCustomDefBankToRepositoryMap(), getRootDirectory(),
                getExternalRepositories());
    }

    /**
     * Returns the exam file the project compiles to.
     *
     * @return the exam file
     */
    public File getRepositoryFile() {
        return repositoryPath;
    }
}
