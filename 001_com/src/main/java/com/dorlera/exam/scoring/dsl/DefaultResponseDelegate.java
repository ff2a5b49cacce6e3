/*
 * Implements the response delegate as a no-op: operators and responses passed in are discarded,
 * and getResponses always returns an empty, non-null map.
 */
package com.dorlera.exam.scoring.dsl;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DefaultResponseDelegate implements ResponseDelegate {
    @Override
    public void captureResponses(String operator, String responseIdent, String responseValue) {

    }

    @Override
    public void logicalOperator(String operator) {

    }

    @Override
    @NotNull
    public Map<String, Set<String>> getResponses() {
        return Collections.emptyMap();
    }
}
