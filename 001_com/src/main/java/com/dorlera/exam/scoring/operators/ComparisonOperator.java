/*
 * Picks a comparison Operator from its text when constructed, then at scoring time applies it to
 * valueA's list and valueB's string, both resolved from the ScoringContext. The text is matched
 * exactly against "=", ">" and "<", and against "unanswered" ignoring case. Any other text yields
 * an operator that always returns false rather than raising an error. Case sensitivity and the
 * white-space setting reach only the equality operator.
 */
package com.dorlera.exam.scoring.operators;

import com.dorlera.exam.scoring.ScoringContext;
import com.dorlera.exam.scoring.dsl.ComparisonValue;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import vue.exam.driver.control.evaluators.WhiteSpace;

/**
 * Operator for use in item-correctness stages.
 *
 */
public final class ComparisonOperator {

    private final Operator<List<String>, String> operator;

    private final ComparisonValue valueA;

    private final ComparisonValue valueB;

    public ComparisonOperator(@NotNull final String operator,
            @NotNull final ComparisonValue valueA,
            @NotNull final ComparisonValue valueB,
            final boolean caseSensitivity,
            final String whiteSpaceSetting) {

        this.valueA = valueA;
        this.valueB = valueB;

        // The white-space selector is resolved from the setting even when the chosen operator does
        // not use it.
        final WhiteSpace whiteSpace = WhiteSpace.selectorFromString(whiteSpaceSetting);
        if (EqualityOperator.getOperatorText().equals(operator)) {
            this.operator = new EqualityOperator(caseSensitivity, whiteSpace);
        } else if (GreaterThanOperator.getOperatorText().equals(operator)) {
            this.operator = new GreaterThanOperator();
        } else if (LessThanOperator.getOperatorText().equals(operator)) {
            this.operator = new LessThanOperator();
        } else if (UnansweredOperator.getOperatorText().equalsIgnoreCase(operator)){
        	this.operator = new UnansweredOperator();
        } else {
            this.operator = new AlwaysFalseOperator();
        }
    }

    public boolean evaluate(final ScoringContext scoringContext) {
        // valueA supplies the list of candidate responses and valueB the single key they are
        // compared against.
        return operator.evaluate(valueA.getList(scoringContext), valueB.getString(scoringContext));
    }

    public Operator<List<String>, String>  getOperator() {
        return operator;
    }

    public ComparisonValue getValueA() {
        return valueA;
    }

    public ComparisonValue getValueB() {
        return valueB;
    }
}
