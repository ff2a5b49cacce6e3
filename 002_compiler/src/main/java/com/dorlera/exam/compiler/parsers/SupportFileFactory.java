package com.dorlera.exam.compiler.parsers;

/**
 * Stores a file that an element names as a support file of the exam, under an ident. The file is
 * found as the parser finds files; a file not found is an error of the element.
 */
public interface SupportFileFactory {

    /**
     * Stores the file at uri as the support file ident.
     */
    void makeSupportFile(String ident, String uri);

    /**
     * As makeSupportFile, unless a support file ident is already stored, which is then used.
     */
    void makeSupportFileOrReference(String ident, String uri);
}
