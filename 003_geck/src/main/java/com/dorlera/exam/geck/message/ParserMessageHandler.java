/*
 * Keeps every parse message it receives and counts those at ERROR or FATAL, logging each of those
 * with its position. Non-parse messages are ignored. Callers read the count and the list once
 * parsing is done.
 */
package com.dorlera.exam.geck.message;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class ParserMessageHandler implements MessageHandler {

    private static final Logger LOG = Logger.getLogger(ParserMessageHandler.class);

    private int errorCount;
    
    private final List<ParseMessage> messages = new ArrayList<ParseMessage>();

    public ParserMessageHandler () {
    }

    @Override
    public void handle(final Message message) {
        // no-op
    }

    @Override
    public void handleParseMessage(final ParseMessage parseMessage) {
        if (parseMessage == null) {
            throw new NullPointerException("Null: parseMessage");
        }

        final Priority priority = parseMessage.getPriority();
        // Messages at WARNING or below are stored but neither counted nor logged here. For
        // example, one WARNING and two ERRORs give a count of 2 and three stored messages.
        if (Priority.ERROR.equals(priority) || Priority.FATAL.equals(priority)) {
            errorCount++;
            LOG.error(String.format("line: %d, col: %d, message: %n\t%s%n",
                                    parseMessage.getLineNumber(),
                                    parseMessage.getColNumber(),
                                    parseMessage.getText()));
        }

        messages.add(parseMessage);
    }

    public int getErrorCount () {
        return errorCount;
    }
    
    public List<ParseMessage> getMessages () {
        return messages;
    }
}
