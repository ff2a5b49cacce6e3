package com.dorlera.exam.compiler;

/**
 * Told when a compile starts and how it ends.
 */
public interface CompilerEventListener {

    void compileStarted();

    void compileCompleted();

    /**
     * The compile reported errors.
     */
    void compileErrored();

    /**
     * The compile stopped on the exception.
     */
    void compileErrored(Exception cause);
}
