/*
 * Stands in for org.faceless.pdf2.StandardEncryptionHandler of a commercial PDF library, which no
 * Maven registry serves. The permissions come from Apache PDFBox.
 */
package org.faceless.pdf2;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

/**
 * Password (standard) encryption of a PDF document, with the document's permissions.
 */
public class StandardEncryptionHandler extends EncryptionHandler {

    /**
     * The extract level of a document whose text and images may be extracted.
     */
    private static final int EXTRACT_ALL = 528;

    private final AccessPermission permission;

    StandardEncryptionHandler(AccessPermission permission) {
        this.permission = permission;
    }

    /**
     * @return 528 when text and images may be extracted, else 0
     */
    public int getExtract() {
        return permission.canExtractContent() ? EXTRACT_ALL : 0;
    }
}
