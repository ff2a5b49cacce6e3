package com.dorlera.exam.scoring.dsl;

import com.dorlera.exam.scoring.ScoringContext;

import java.util.List;

/**
 * A value on one side of a comparison. An implementation may throw UnsupportedOperationException
 * from whichever of getString or getList does not fit its kind.
 */
public interface ComparisonValue {
    /**
     * Gets the value of the {@code ComparisonValue}.
     * 
     * @return the value of the {@code ComparisonValue}.
     */
    String getLiteral();

    /**
     * Gets the value, as a {@code String} of this {@code ComparisonValue}.
     * 
     * @param context Any information needed to determine the value.
     * @return the value, as a {@code String}, of this {@code ComparisonValue}.
     * @see #getLiteral()
     */
    String getString(ScoringContext context);

    /**
     * Gets the value, as a {@code List}, of this {@code ComparisonValue}.
     * 
     * @param context Any information needed to determine the value.
     * @return the value, as a {@code List}, of this {@code ComparisonValue}.
     */
    List<String> getList(ScoringContext context);
}
