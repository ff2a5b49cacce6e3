/*
 * Gives evaluators a shared conversion from a rounding-mode string to a RoundingMode.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.math.RoundingMode;

/**
 * Base implementation of an evaluation engine (that's "Evaluator").
 */
public abstract class BaseEvaluationEngine implements Evaluator {

    protected static RoundingMode getRoundingMode(String mode) {

        RoundingMode retVal;

        if (mode == null || mode.isEmpty()) {
            retVal = RoundingMode.HALF_UP;
        }
        else {
            // Case is ignored and a "ROUND_" prefix is dropped: "round_half_even" becomes
            // HALF_EVEN; an unknown name makes valueOf throw IllegalArgumentException.
            String temp = mode.trim().toUpperCase();
            temp = temp.replace("ROUND_", "");
            retVal = RoundingMode.valueOf(temp);
        }

        return retVal;
    }
}
