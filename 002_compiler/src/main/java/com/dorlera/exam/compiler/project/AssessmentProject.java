package com.dorlera.exam.compiler.project;

import java.io.File;

/**
 * A project that compiles QTI sources into an assessment's exam file.
 */
public interface AssessmentProject {

    /**
     * A source file of the project with its encoding and language.
     */
    static class CompilerSource {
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
            return o instanceof CompilerSource && file.equals(((CompilerSource) o).file);
        }

        @Override
        public int hashCode() {
            return file.hashCode();
        }
    }
}
