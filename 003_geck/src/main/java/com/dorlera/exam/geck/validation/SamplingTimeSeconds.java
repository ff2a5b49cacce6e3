/*
 * Mutable holder for a sampling time in whole seconds, starting at 24. The setter rejects anything
 * below 1, so 0 throws and 1 is accepted.
 */
package com.dorlera.exam.geck.validation;

public class SamplingTimeSeconds
{
	private int samplingTimeInSeconds = 24;
	
	public int getSamplingTimeInSeconds() {
		return this.samplingTimeInSeconds;	
	}
	
	public void setSamplingTimeInSeconds(int samplingTimeInSeconds) {
		if(samplingTimeInSeconds < 1) {
			throw new IllegalArgumentException(
				String.format("Sampling time [%d] was less than 1", 
							   samplingTimeInSeconds));
		}
		this.samplingTimeInSeconds = samplingTimeInSeconds;
	}
}
