/*
 * Declares what an assessment project offers: an ordered list of source files edited by row,
 * object bank searches, metadata records, directories, archiving and debug logging flags, and the
 * published exam's name, type, language, GUID, version and title. Three nested value classes carry
 * a source file, a search and a custom definition bank. CompilerSource and CompilerSearch define
 * equals and hashCode so they compare by value in collections; CustomDefinitionData does not.
 */
package com.dorlera.exam.compiler.project;

import com.dorlera.core.project.ProjectFault;
import com.dorlera.core.ui.screen.ScreenDimension;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import vue.exam.core.content.MetadataRecord;
import vue.exam.core.resource.LanguageCode;

/**
 * A project that compiles QTI sources into an assessment's exam file.
 */
public interface AssessmentProject {

    /**
     * A source file of the project with its encoding and language.
     */
    static class CompilerSource {
        /**
         * Identifies the source; equals and hashCode use only this field.
         */
        private final File file;
        private final String encoding;
        private final String language;

        public CompilerSource(File file, String encoding, String language) {
            this.file = file;
            this.encoding = encoding;
            this.language = language;
        }

        public String getEncoding() {
            return encoding;
        }

        public File getFile() {
            return file;
        }

        public String getLanguage() {
            return language;
        }

        @Override
        public boolean equals(Object o) {
            // Sources are equal when their files are equal and ignore encoding and language, so
            // the same file given with two encodings counts as one source.
            return o instanceof CompilerSource && file.equals(((CompilerSource) o).file);
        }

        @Override
        public int hashCode() {
            // Hashes the file alone to stay consistent with equals.
            return file.hashCode();
        }
    }

    /**
     * A search of the project: an object bank (its value) of a type of object, searched for
     * content the sources reference but do not hold.
     */
    static class CompilerSearch {
        /**
         * The kind of object the bank is searched for; it is part of equality.
         */
        private final String type;
        private final File value;

        public CompilerSearch(String type, File value) {
            this.type = type;
            this.value = value;
        }

        public String getType() {
            return type;
        }

        public File getValue() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            // Two searches are equal only when both the type and the bank file match.
            return o instanceof CompilerSearch && type.equals(((CompilerSearch) o).type)
                    && value.equals(((CompilerSearch) o).value);
        }

        @Override
        public int hashCode() {
            // Combines both fields with the usual 31 multiplier. A search of type A over bank F
            // hashes as hash(A) * 31 + hash(F), so equal searches hash alike.
            return type.hashCode() * 31 + value.hashCode();
        }
    }

    /**
     * A custom definition bank id and the path of the object bank that holds it.
     */
    static class CustomDefinitionData {
        /**
         * bank is the custom definition bank id; repository is the object bank path, held as text
         * rather than a File.
         */
        private final String bank;
        private final String repository;

        public CustomDefinitionData(String bank, String repository) {
            this.bank = bank;
            this.repository = repository;
        }

        public String getBank() {
            return bank;
        }

        public String getRepository() {
            return repository;
        }
    }

    List<ProjectFault> openProject();

    void archive(File file) throws IOException;

    Map<String, List<String>> getAccommodations();

    void addSource(File file) throws IOException;

    boolean containsSource(File file);

    /**
     * Sources are addressed by row, an index into the project's ordered list of sources, here and
     * in the two move methods.
     */
    void removeSource(int row);

    void moveSourceUp(int row);

    void moveSourceDown(int row);

    void addExternalRepository(File file);

    boolean containsExternalRepository(File file);

    /**
     * Searches, like sources, are removed by row index.
     */
    void removeSearch(int row);

    void addMetadata(String name, String value);

    boolean containsMetadata(String name);

    void editMetadata(String name, String value, int row);

    void removeMetadata(MetadataRecord record);

    void setMetadata(List<MetadataRecord> data);

    File getApplicationDirectory();

    void setApplicationDirectory(File path);

    File getMediaDirectory();

    void setMediaDirectory(File path);

    boolean isArchiveEnabled();

    void setArchiveEnabled(boolean enabled);

    boolean isDebugLoggingEnabled();

    void setDebugLoggingEnabled(boolean enabled);

    String getDefaultPreVUEViewMode();

    void setDefaultPreVUEViewMode(String viewMode);

    ScreenDimension getDefaultPreVUEViewSize();

    void setDefaultPreVUEViewSize(ScreenDimension viewSize);

    String getPublishedClientVersion();

    void setPublishedClientVersion(String version);

    String getPublishedExamName();

    void setPublishedExamName(String name);

    UUID getPublishedGUID();

    void setPublishedGUID(UUID uuid);

    LanguageCode getPublishedLanguageCode();

    void setPublishedLanguageCode(LanguageCode code);

    String getPublishedTranslatedTitle();

    void setPublishedTranslatedTitle(String title);

    String getPublishedType();

    void setPublishedType(String type);

    File getScoreReport();

    void setScoreReport(File file);

    File getScoringInformationFile();

    void setScoringInformationFile(File file);
}
