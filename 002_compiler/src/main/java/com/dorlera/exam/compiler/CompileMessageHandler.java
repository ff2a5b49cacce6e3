package com.dorlera.exam.compiler;

/**
 * Receives each error and warning of a compile as it is reported.
 */
public interface CompileMessageHandler {

    /**
     * @param error   true for an error, false for a warning
     * @param message the message, prefixed with its source name, line and column when it has them
     */
    void handleMessage(boolean error, String message);
}
