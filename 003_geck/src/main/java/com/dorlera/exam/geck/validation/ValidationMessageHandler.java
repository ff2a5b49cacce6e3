/*
 * Gathers queue messages into two lists that callers read afterwards. Every parse message is kept,
 * while handle keeps only messages whose source is VALIDATION. The getters return the live lists,
 * so later additions appear in a list already obtained.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.message.Message;
import com.dorlera.exam.geck.message.MessageHandler;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parse messages and, of the other messages, only the validation messages.
 */
public final class ValidationMessageHandler implements MessageHandler {

	private final List<ParseMessage> parseMessages;
	private final List<ValidationMessage> validationMessages = 
		new ArrayList<ValidationMessage>();
	
	public ValidationMessageHandler() {
		parseMessages = new ArrayList<ParseMessage>();
	}
	
	public List<ParseMessage> getParseMessages () {
		return this.parseMessages;
	}
	
	public List<ValidationMessage> getValidationMessages() {
		return this.validationMessages;
	}
	
	@Override
	public void handle(Message message)
	{
		MessageSource source = message.getMessageSource();

		if(MessageSource.VALIDATION.equals(source)) {
			// The cast assumes any message with VALIDATION source is a ValidationMessage; another
			// type with that source would throw ClassCastException.
			validationMessages.add((ValidationMessage)message);
		}
	}
	
	@Override
	public void handleParseMessage(ParseMessage parseMessage) {
		parseMessages.add(parseMessage);
	}	
}
