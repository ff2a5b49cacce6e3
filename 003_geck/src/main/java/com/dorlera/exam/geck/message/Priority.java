/*
 * Maps each level to an integer rank, used to order messages, and to the log4j level used when
 * they are logged.
 */
package com.dorlera.exam.geck.message;

import org.apache.log4j.Level;

public enum Priority {

    /**
     * Finer grained than DEBUG, for really detailed output.
     */
    TRACE(-1, Level.TRACE),

    DEBUG(0, Level.DEBUG),

    INFO(100, Level.INFO),

    WARNING(200, Level.WARN),

    ERROR(300, Level.ERROR),

    FATAL(400, Level.FATAL);

    /**
     * Ranks rise with severity, from -1 for TRACE to 400 for FATAL.
     */
    private final Integer priority;

    private final Level loggingLevel;

    Priority (final Integer priority, final Level loggingLevel) {
        this.priority = priority;
        this.loggingLevel = loggingLevel;
    } 

    public Integer asInt () {
        return priority;
    }

    public Level asLoggingLevel () {
        return loggingLevel;
    }
}
