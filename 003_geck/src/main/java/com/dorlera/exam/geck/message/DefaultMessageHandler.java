/*
 * Sends each message to a log4j logger at the level its priority maps to, and puts the line and
 * column before the text of parse messages.
 */
package com.dorlera.exam.geck.message;

import org.apache.log4j.Logger;

public final class DefaultMessageHandler implements MessageHandler {

    private final Logger logger = Logger.getLogger(DefaultMessageHandler.class);

    @Override
    public void handle(final Message message) {
        logger.log(message.getPriority().asLoggingLevel(), message.getText());
    }

    @Override
    public void handleParseMessage(final ParseMessage parseMessage) {
        logger.log(parseMessage.getPriority().asLoggingLevel(),
                   String.format(" [line: %d, column: %d]: %s", 
                                 parseMessage.getLineNumber(), 
                                 parseMessage.getColNumber(), 
                                 parseMessage.getText()));
    }
}
