package com.dorlera.exam.geck.constraint;

/**
 * This interface is implemented by constraints that must keep track of how many
 * times they have been satisfied/unsatisfied.
 */
public interface TrialCountable {

	/**
	 * Counts of the satisfied and unsatisfied outcomes recorded so far.
	 */
	int getSatisfiedCount();

	int getUnsatisfiedCount();
}
