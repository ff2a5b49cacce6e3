package com.dorlera.exam.driver.ui.swing.text;

/**
 * Thrown when styled text HTML cannot be read, most often because a tag is not closed.
 */
public class InvalidHTMLException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidHTMLException(String message, Throwable cause) {
        super(message, cause);
    }
}
