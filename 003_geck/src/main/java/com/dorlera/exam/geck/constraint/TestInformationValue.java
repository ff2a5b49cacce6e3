/*
 * Holds one theta point and the range that test information computed at that theta must fall
 * within; both are set in the constructor and only read afterwards.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.util.Range;

public class TestInformationValue {

	private double theta;
	private Range range;

	public TestInformationValue(final double inTheta, final Range inRange) {
		this.theta = inTheta;
		this.range = inRange;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[TestInformationValue: ");
		sb.append("theta=").append(this.theta);
		sb.append(", range=").append(this.range);
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Same fields as toString, without the class-name wrapper.
	 */
	public String getDescription() {
		return "Theta: " + this.theta + ", Range: " + this.range;
	}

	public double getTheta() {
		return this.theta;
	}

	public Range getRange() {
		return this.range;
	}
}
