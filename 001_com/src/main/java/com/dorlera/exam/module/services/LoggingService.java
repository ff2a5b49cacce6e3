package com.dorlera.exam.module.services;

/**
 * Logging that the host hands to plug-in components.
 *
 */
public interface LoggingService {

    /**
     * Logs an informational message.
     *
     * @param message
     *            the message
     */
    void info(String message);
}
