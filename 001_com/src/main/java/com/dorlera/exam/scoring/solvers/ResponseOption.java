package com.dorlera.exam.scoring.solvers;

/**
 * An object used to decorate a response option with whether or not it can be assigned to multiple responses.
 */
public class ResponseOption {

    private String tag;
    private boolean canBeAssignedToMultipleResponses;

    public ResponseOption(String tag, boolean canBeAssignedToMultipleResponses) {
        this.tag = tag;
        this.canBeAssignedToMultipleResponses = canBeAssignedToMultipleResponses;
    }

    /**
     * Builds an option that may be assigned to only one response.
     */
    public ResponseOption(String tag) {
        this(tag, false);
    }

    public String getTag() {
        return this.tag;
    }

    /**
     * When true, the same option may be bound to more than one response ID.
     */
    public boolean isCanBeAssignedToMultipleResponses() {
        return this.canBeAssignedToMultipleResponses;
    }
}
