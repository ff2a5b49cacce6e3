package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.util.Validator;

import java.util.NoSuchElementException;

/**
 * When evaluations will occur.
 */
public enum EvaluationPoint {
	/**
	 * Evaluate any time a response variables updated.
	 */
    ALWAYS("responseUpdated", true),
    /**
     * Evaluate only when delivery is completed.
     */
    DELIVERY_COMPLETE("deliveryComplete", false);
	private final boolean alwaysEvaluate;
	private final String label;

    /**
     * Shared across the whole JVM. It stays ALWAYS until setEvaluationPoint is called.
     */
    private static EvaluationPoint evaluationPoint = ALWAYS;

    EvaluationPoint(final String label, final boolean alwaysEvaluate) {
    	this.label = label;
    	this.alwaysEvaluate = alwaysEvaluate;
    }

    /**
     * Determine if we can evaluate at the given point.
     * 
     * @param evluationPoint
     *            The point to test against.
     * @return true if we can evaluate.
     */
    public boolean canEvaluate(final EvaluationPoint evluationPoint) {
        // ALWAYS accepts any point. DELIVERY_COMPLETE accepts only itself.
        return alwaysEvaluate || evluationPoint == this;
    }

    public static EvaluationPoint getEvaluationPoint() {
        return evaluationPoint;
    }

	public String getLabel() {
		return label;
	}

	/**
	 * Get the member that matches the label.
	 * 
	 * @param target The label to search for.
	 * @return The EvaluationPoint
	 */
	public static EvaluationPoint memberFromLabel(final String target) {
		for (final EvaluationPoint ep : EvaluationPoint.values()) {
			// Labels match ignoring case. A null target throws NullPointerException, and an
			// unknown one throws NoSuchElementException.
			if (target.equalsIgnoreCase(ep.getLabel())) {
				return ep;
			}
		}
		throw new NoSuchElementException(target);
	}

	public static void setEvaluationPoint(final EvaluationPoint newEvaluationPoint) {
		Validator.notNull("newEvaluationPoint", newEvaluationPoint);
		evaluationPoint = newEvaluationPoint;

	}
}
