/*
 * Stands in for org.faceless.pdf2.EncryptionHandler of a commercial PDF library, which no Maven
 * registry serves.
 */
package org.faceless.pdf2;

/**
 * The encryption of a PDF document.
 */
public abstract class EncryptionHandler {
}
