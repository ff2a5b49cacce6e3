/*
 * Runs two ordered lists of Validation checks against one shared ValidationContext and exposes the
 * messages they produce. The constructor registers the validation message handler on the queue so
 * that messages the validations post there are collected. performValidations runs every sanity
 * check, then every long-running check, then detaches that handler. The int overload first stores
 * the sampling time in the SamplingTimeSeconds holder, which validations sharing that holder read
 * during their run. Parse messages come from a separate parser handler that this class only reads.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.ParserMessageHandler;
import com.dorlera.exam.geck.message.ValidationMessage;

import java.util.List;

public class GECKValidator implements ConstraintValidator {
	private final List<Validation> sanityCheckValidations;
	private final List<Validation> longRunningValidations;
	private final MessageQueue queue;

	private final ValidationContext validationContext;
	private final ValidationMessageHandler validationMessageHandler;
	private final ParserMessageHandler parserMessageHandler;

	private final SamplingTimeSeconds samplingTimeSeconds;
	
	public GECKValidator(List<Validation> sanityCheckValidations,
						 List<Validation> longRunningValidations,
			MessageQueue queue,
			ValidationContext validationContext, 
			ValidationMessageHandler validationMessageHandler,
			ParserMessageHandler parserMessageHandler, 
			SamplingTimeSeconds samplingTimeSeconds) {

		if (sanityCheckValidations == null) {
			throw new NullPointerException("Null: validations");
		}
		if (longRunningValidations == null) {
			throw new NullPointerException("Null: longRunningValidations");
		}
		
		if (queue == null) {
			throw new IllegalStateException("Null: queue");
		}
		if( validationContext == null) {
			throw new IllegalStateException("Null: validationContext");
		}
		if(validationMessageHandler == null) {
			throw new IllegalStateException("Null: validationMessageHandler");
		}
		if(parserMessageHandler == null) {
			throw new IllegalStateException("Null: parserMessageHandler");
		}	
		if(samplingTimeSeconds == null) {
			throw new IllegalStateException("Null: samplingTimeSeconds");
		}
		this.sanityCheckValidations = sanityCheckValidations;
		this.longRunningValidations = longRunningValidations;
		this.queue = queue;
		this.validationContext = validationContext;
		this.validationMessageHandler = validationMessageHandler;
		this.parserMessageHandler = parserMessageHandler;
		this.samplingTimeSeconds = samplingTimeSeconds;
		
		// The handler is attached only here, and a full run removes it at the end, so messages
		// from a second full run reach it only if it is registered again.
		this.queue.addMessageHandler(validationMessageHandler);
	}

	@Override
	public void performValidations(int samplingTime)
	{
		// Values below 1 throw IllegalArgumentException before any validation runs, and the
		// previous sampling time stays in place.
		this.samplingTimeSeconds.setSamplingTimeInSeconds(samplingTime);
		performValidations();
	}
	
	@Override
	public void performValidations() {

		// Sanity checks run first, each in list order. An exception from any validation stops the
		// rest and also skips the handler removal below.
		sanityCheck();
		
		for( Validation validation : this.longRunningValidations) {
			validation.performValidation(this.validationContext);
		}
		
		this.queue.removeMessageHandler(this.validationMessageHandler);
	}

	@Override
	public List<ValidationMessage> getValidationMessages() {
		return validationMessageHandler.getValidationMessages();
	}

	@Override
	public List<ParseMessage> getParsingMessages() {
		return parserMessageHandler.getMessages();
	}

	@Override
	public boolean parseErrorsEncountered() {
		return (parserMessageHandler.getErrorCount() > 0);
	}

	/**
	 * Performs fast sanity checks on the constraints and the content.
	 */
	@Override
	public void sanityCheck() {
		for( Validation validation : this.sanityCheckValidations) {
			validation.performValidation(this.validationContext);
		}
	}

}
