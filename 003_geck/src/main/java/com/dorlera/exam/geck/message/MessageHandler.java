/*
 * Receives dispatched messages, with parse messages arriving through their own method.
 */
package com.dorlera.exam.geck.message;

public interface MessageHandler {

    void handle(Message message);

    void handleParseMessage(ParseMessage parseMessage);
}
