package com.dorlera.exam.compiler;

/**
 * A compile could not run to its end.
 */
public class CompileException extends Exception {
    private static final long serialVersionUID = 1L;

    public CompileException(String message) {
        super(message);
    }

    public CompileException(String message, Throwable cause) {
        super(message, cause);
    }
}
