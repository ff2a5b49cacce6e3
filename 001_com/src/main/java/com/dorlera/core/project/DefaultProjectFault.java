package com.dorlera.core.project;

/**
 * A project fault holding its severity and message.
 */
public class DefaultProjectFault implements ProjectFault {

    private final boolean fatal;
    private final String message;

    /**
     * Creates a fault.
     *
     * @param fatal whether the project cannot be used as read
     * @param message the text of the fault
     */
    public DefaultProjectFault(final boolean fatal, final String message) {
        this.fatal = fatal;
        this.message = message;
    }

    @Override
    public boolean isFatal() {
        return fatal;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return (fatal ? "Error: " : "Warning: ") + message;
    }
}
