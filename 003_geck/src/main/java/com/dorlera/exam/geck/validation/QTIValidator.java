package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;
import com.dorlera.exam.geck.parse.LOFTErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.apache.xerces.jaxp.validation.XMLSchemaFactory;
import org.xml.sax.SAXException;

/**
 * A QTI validator is a schema-validator for LOFT XML.
 * The constraint files that we use are in LOFT XML.
 * 
 * The validation process is very basic: we parse the input of the
 * constraints, and then check if any parse errors have occurred. 
 */
public class QTIValidator implements ConstraintValidator
{
	private List<ParseMessage> parseMessages;
	private InputStream constraints;
	
	/**
	 * The stream is read by each validation run and is not reset here.
	 */
	public QTIValidator(InputStream constraints) {
		this.constraints = constraints;
	}
	
	@Override
	public List<ValidationMessage> getValidationMessages() {
		// This validator records only parse messages, so callers must use getParsingMessages().
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ParseMessage> getParsingMessages() {
		// Returns null until performValidations() has run.
		return this.parseMessages;
	}

	@Override
	public boolean parseErrorsEncountered() {
		// Just check if anything at or above ERROR has occurred;
		// anything WARNING or lower we do not care about.
		for(ParseMessage parseMessage : this.parseMessages)
		{
			if( parseMessage.getPriority().asInt() >= 
				Priority.ERROR.asInt() ) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void performValidations() {
		// Each run starts from an empty list. If validate throws, the list holds only the single
		// FATAL message, with -1 for both line and column.
		this.parseMessages = new ArrayList<ParseMessage>();

		try
		{
			this.parseMessages = validate(new StreamSource(this.constraints));
		}
		catch (SAXException e)
		{
			this.parseMessages.add(new ParseMessage(Priority.FATAL,
				"Problem in parsing LOFT XML: " + e.getLocalizedMessage(), -1, -1));
		}
		catch(IOException e)
		{
			this.parseMessages.add(new ParseMessage(Priority.FATAL,
				"I/O problem when parsing LOFT XML: " 
				+ e.getLocalizedMessage(), -1, -1));
		}
	}

	@Override
	public void performValidations(int samplingTime) {
		// ignore sampling time
		performValidations();
	}

	@Override
	public void sanityCheck() {
		// For this validator the schema check is the whole validation, so the sanity check runs it
		// in full.
		performValidations();
	}

	
	public static List<ParseMessage> validate(Source source)
	throws SAXException, IOException {
		// Explicitly tell JAXP to use the Xerces-J implementation
		SchemaFactory factory = new XMLSchemaFactory();
	      
		// The schema is looked up on the system class loader, so loft.xsd must be on that
		// classpath.
		URL resource = ClassLoader.getSystemClassLoader()
					   .getResource("com/dorlera/exam/geck/parse/loft.xsd");
		Schema schema = factory.newSchema(resource);
		Validator validator = schema.newValidator();
		LOFTErrorHandler loftErrorHandler = new LOFTErrorHandler();
		// Errors are collected by the handler instead of ending validation, so one run can report
		// several problems.
		validator.setErrorHandler(loftErrorHandler);
		
		// do the source validate and also record any errors that occur
		validator.validate(source);
		return loftErrorHandler.getParseMessages();
	}
}
