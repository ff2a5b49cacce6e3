package com.dorlera.exam.scoring.dsl;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Receives operators by name together with response identifiers and values. Whatever was captured
 * is exposed as a map of value sets that is never null.
 */
public interface ResponseDelegate {
    /**
     * Captures the operator, response identifier and response value.
     * 
     * @param operator The comparison operator name.
     * @param responseIdent The response identifier.
     * @param responseValue The response value.
     */
    void captureResponses(String operator, String responseIdent, String responseValue);

    /**
     * Captures the logical operator.
     * 
     * @param operator The logical operator name.
     */
    void logicalOperator(String operator);

    /**
     * Gets the stored responses.
     * 
     * @return the responses; never {@code null}.
     */
    @NotNull
    Map<String, Set<String>> getResponses();
}
