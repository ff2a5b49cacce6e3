/*
 * Stands in for org.faceless.pdf2.PDFReader of a commercial PDF library, which no Maven registry
 * serves. It reads the file with Apache PDFBox, for PDF to check its encryption.
 */
package org.faceless.pdf2;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Reads a PDF file.
 */
public class PDFReader {

    final PDDocument document;

    /**
     * @throws IOException when the file is no readable PDF
     */
    public PDFReader(File file) throws IOException {
        this.document = Loader.loadPDF(file);
    }
}
