package com.dorlera.exam.scoring.solvers;

/**
 * An object used to bind a response ID to a response option that can be assigned to that response.
 */
class ResponseAssignment {

    private final String responseID;
    private final ResponseOption responseOption;

    /**
     * Both values are kept exactly as passed in, and neither can change once the object is built.
     */
    ResponseAssignment(String responseID, ResponseOption responseOption) {
        this.responseID = responseID;
        this.responseOption = responseOption;
    }

    String getResponseID() {
        return this.responseID;
    }

    ResponseOption getResponseOption() {
        return this.responseOption;
    }
}
