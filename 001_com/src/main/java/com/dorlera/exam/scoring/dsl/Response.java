package com.dorlera.exam.scoring.dsl;

import java.util.List;
import java.util.Map;

/**
 * A candidate's response to an item: the values selected for each response identifier. Two
 * responses are equal when their maps are.
 */
public class Response {

    private final Map<String, List<String>> responses;

    public Response(final Map<String, List<String>> responses) {
        this.responses = responses;
    }

    /**
     * @return Response identifier to selected values; the form ScoringContextImpl takes.
     */
    public Map<String, List<String>> getResponses() {
        return responses;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Response && responses.equals(((Response) o).responses);
    }

    @Override
    public int hashCode() {
        return responses.hashCode();
    }

    @Override
    public String toString() {
        return responses.toString();
    }
}
