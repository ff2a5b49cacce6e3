/*
 * Comparison value for a response identifier: the list form asks the scoring context for that
 * response's values, the literal is the identifier, and the string form throws.
 */
package com.dorlera.exam.scoring.dsl;

import com.dorlera.exam.scoring.ScoringContext;

import java.util.List;

final class FoundResponseValue implements ComparisonValue {
    private final String respIdent;

    FoundResponseValue(String respIdent) {
        this.respIdent = respIdent;
    }

    @Override
    public List<String> getList(ScoringContext context) {
        return context.findResponseValue(respIdent);
    }

    @Override
    public String getLiteral() {
        return respIdent;
    }

    @Override
    public String getString(ScoringContext context) {
        throw new UnsupportedOperationException("getString()");
    }
}
