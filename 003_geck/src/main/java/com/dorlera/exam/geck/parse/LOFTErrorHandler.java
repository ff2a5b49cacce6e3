/*
 * Turns SAX warnings, errors and fatal errors into ParseMessage objects, each with a priority, the
 * localized text and the line and column numbers, and appends them in the order the parser reports
 * them. None of the callbacks throws, so every report is only recorded. getParseMessages hands
 * back the live list for inspection.
 */
package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.Priority;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

public class LOFTErrorHandler implements ErrorHandler
{
    private static final Logger LOG = Logger.getLogger(LOFTErrorHandler.class);

    /**
     * Never cleared, so reusing one handler across several parses accumulates the messages of all
     * of them.
     */
    private List<ParseMessage> parseMessages = new ArrayList<ParseMessage>();

    public void warning(SAXParseException ex)
    {
        Priority level  = Priority.WARNING;
        String   text   = ex.getLocalizedMessage();
        // SAXParseException gives -1 here when the position is not available.
        int      lineNumber  = ex.getLineNumber();
        int      colNumber   = ex.getColumnNumber();
        ParseMessage parseMessage = new ParseMessage(level, text, lineNumber, colNumber);
        parseMessages.add(parseMessage);
    }

    public void error(SAXParseException ex)
    {
        Priority level  = Priority.ERROR;
        String   text   = ex.getLocalizedMessage();
        int      lineNumber  = ex.getLineNumber();
        int      colNumber   = ex.getColumnNumber();
        ParseMessage parseMessage = new ParseMessage(level, text, lineNumber, colNumber);
        parseMessages.add(parseMessage);
    }

    public void fatalError(SAXParseException ex)
    {
        Priority level    = Priority.FATAL;
        String   text     = ex.getLocalizedMessage();
        int      lineNumber  = ex.getLineNumber();
        int      colNumber   = ex.getColumnNumber();
        ParseMessage parseMessage = new ParseMessage(level, text, lineNumber, colNumber);
        parseMessages.add(parseMessage);
    }

    public List<ParseMessage> getParseMessages()
    {
        // Returns the list itself rather than a copy, so later callbacks still show up in it.
        return parseMessages;
    }

}
