package com.dorlera.core.project;

/**
 * A problem found while opening a project file.
 */
public interface ProjectFault {

    /**
     * Returns whether the project cannot be used as read.
     *
     * @return {@code true} for a fatal fault, {@code false} for a warning
     */
    boolean isFatal();

    /**
     * Returns the text of the fault.
     *
     * @return the message
     */
    String getMessage();
}
