package com.dorlera.exam.compiler;

/**
 * The errors and warnings of one compile. Each message is handed on to the message handlers.
 */
public interface CompileResults {

    void addError(Throwable cause);

    /**
     * @param log true also writes the message to the compiler's log
     */
    void addError(String message, boolean log);

    /**
     * @param log true also writes the message to the compiler's log
     */
    void addWarning(String message, boolean log);

    void addMessageHandler(CompileMessageHandler handler);

    int getErrorSum();

    int getWarningSum();
}
