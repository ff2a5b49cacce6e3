package com.dorlera.exam.compiler;

/**
 * Receives the messages a handler reports about the element it is handling. The parser gives each
 * element its own logger, which adds the source name, line and column to each message.
 */
public interface Logger {

    void error(String message);

    void error(Throwable cause);

    void warning(String message);

    void note(String message);
}
