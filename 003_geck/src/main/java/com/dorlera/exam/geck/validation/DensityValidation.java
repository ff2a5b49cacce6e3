/*
 * Estimates, by sampling, how large a share of all possible forms satisfies every constraint, and
 * posts the result to the message queue. The constructor fixes the queue, a sampling-time holder
 * and a random source. Each performValidation call builds a fresh DensityCalculator from that
 * random source and queue, and reads the sampling time at that moment. It then reports a
 * calculation error, a zero-density error, or an estimate with its confidence interval.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;
import com.dorlera.exam.geck.select.DensityCalculator;

import java.util.List;
import java.util.Random;

public class DensityValidation implements Validation
{
	private final MessageQueue queue;
	
	/**
	 * Read only inside performValidation, so a value set on this holder after construction still
	 * applies to the next run.
	 */
	private SamplingTimeSeconds samplingTimeInSeconds;

	private Random r;

	private static final String DV001_MESSAGE_CODE = "DV001";
	private static final String DV002_MESSAGE_CODE = "DV002";
	private static final String DV003_MESSAGE_CODE = "DV003";

	public DensityValidation(MessageQueue queue,
			                 SamplingTimeSeconds sampleTime, Random r)
	{
		if(queue == null) {
			throw new IllegalArgumentException("Null: queue");
		}
	
		if(sampleTime == null) {
			throw new IllegalArgumentException("Null: sampleTime");
		}

		if(r == null) {
			throw new IllegalArgumentException("Null: r");
		}

		this.queue = queue;
		this.samplingTimeInSeconds = sampleTime;
		this.r = r;
	}

	@Override
	public void performValidation(ValidationContext validationContext) {
		this.queue.addMessage(Priority.INFO, "Starting density validation. This may take some time...");

		ContentAreaConstraints contentAreaConstraints = validationContext.getContentAreaConstraints();

		List<StatisticalConstraint> statisticalConstraints = 
			validationContext.getStatisticalConstraints();

		DensityCalculator densityCalculator = new DensityCalculator(r, queue);
		
		double[] calculatedDensity;
		// Only IllegalArgumentException is caught here. It yields a DV002 error and an early
		// return that skips the closing completion message; any other exception propagates to the
		// caller.
		try {
			calculatedDensity = densityCalculator.calculateDensity(this.samplingTimeInSeconds.getSamplingTimeInSeconds(),
																   true,
																   validationContext.getMaximumFormOverlap(),
																   statisticalConstraints,
																   contentAreaConstraints,
																   validationContext.getItemPool());
		} catch(IllegalArgumentException e) {
			String error = String.format("There was an error in calculating the density: %s", e.getLocalizedMessage());
			ValidationMessage msg = new ValidationMessage(Priority.ERROR, error, DV002_MESSAGE_CODE);
			this.queue.addMessage(msg);
			this.queue.addMessage(Priority.INFO, "Aborting density validations.");
			return;
		}

	    // Element 0 is the estimate and element 1 the confidence interval, as the message below
	    // prints them. Only an exact 0.0 estimate takes the DV001 branch, so a tiny but nonzero
	    // estimate such as 0.0001 is reported as DV003 info.
	    if (calculatedDensity[0] == 0.0 ) {
			String error = "The density of forms that satisfy all the constraints within the set of all forms appears to be quite low and possibly even zero.";
			ValidationMessage msg = new ValidationMessage(Priority.ERROR, "The density of forms that satisfy all the constraints within the set of all forms appears to be quite low and possibly even zero.", DV001_MESSAGE_CODE);
			this.queue.addMessage(msg);
		} else {
            String densityMsg = 
			 String.format("The density of forms that satisfy all the constraints within the set of all forms is estimated at %f with 95%% confidence interval of %f",
				calculatedDensity[0], calculatedDensity[1]);
			ValidationMessage msg = new ValidationMessage(Priority.INFO,
						  densityMsg, DV003_MESSAGE_CODE);
			this.queue.addMessage(msg);
		}

		this.queue.addMessage(Priority.INFO, "Density validations completed.");
	}
}
