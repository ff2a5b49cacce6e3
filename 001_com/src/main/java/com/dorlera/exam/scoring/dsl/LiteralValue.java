/*
 * Comparison value holding a fixed string, unquoted once at construction so a quoted null becomes
 * null; its string and literal forms return it, and the list form throws.
 */
package com.dorlera.exam.scoring.dsl;

import com.dorlera.exam.scoring.ScoringContext;

import java.util.List;

final class LiteralValue implements ComparisonValue {
    private final String literalValue;

    LiteralValue(String literalValue) {
        this.literalValue = DSLFormatter.unquote(literalValue);
    }

    @Override
    public List<String> getList(ScoringContext context) {
        throw new UnsupportedOperationException("getList()");
    }

    @Override
    public String getLiteral() {
        return literalValue;
    }

    @Override
    public String getString(ScoringContext context) {
        return literalValue;
    }
}
