/*
 * Stands in for org.faceless.pdf2.PDF of a commercial PDF library, which no Maven registry serves.
 * Only its encryption handler is kept, read with Apache PDFBox.
 */
package org.faceless.pdf2;

import org.apache.pdfbox.pdmodel.encryption.AccessPermission;

/**
 * A PDF document read by a PDFReader.
 */
public class PDF {

    private final EncryptionHandler encryptionHandler;

    public PDF(PDFReader reader) {
        try {
            if (reader.document.isEncrypted()) {
                AccessPermission permission = reader.document.getCurrentAccessPermission();
                encryptionHandler = new StandardEncryptionHandler(permission);
            } else {
                encryptionHandler = null;
            }
        } finally {
            try {
                reader.document.close();
            } catch (java.io.IOException ignore) {
                // the permissions are already read
            }
        }
    }

    /**
     * @return the document's encryption handler, or null when it is not encrypted
     */
    public EncryptionHandler getEncryptionHandler() {
        return encryptionHandler;
    }
}
