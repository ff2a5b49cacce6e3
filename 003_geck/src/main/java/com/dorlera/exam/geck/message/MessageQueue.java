/*
 * Passes each message to every registered handler in the order they were added. PARSE messages go
 * to handleParseMessage and all others go to handle. With no handlers, a FATAL message is thrown
 * as a RuntimeException carrying its text, and any other message is dropped.
 */
package com.dorlera.exam.geck.message;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue {

    private List<MessageHandler> messageHandlers = new ArrayList<MessageHandler>();

    public void addMessageHandler(final MessageHandler handler) {
        if (handler == null) {
            throw new NullPointerException("Null: handler");
        }

        messageHandlers.add(handler);
    }

    /**
     * Applies the same checks as the AnonymousMessage constructor, then wraps the text in one, so
     * the message always goes through handle.
     */
    public void addMessage(final Priority priority, final String text) {
        if (priority == null) {
            throw new NullPointerException("Null: priority");
        }

        if (text == null) {
            throw new NullPointerException("Null: text");
        }

        if (text.isEmpty()) {
            throw new IllegalArgumentException("Empty: text");
        }

        final Message message = new AnonymousMessage(priority, text);
        
        dispatch(message);
    }
    
    private void dispatch(final Message message) {
        for (final MessageHandler handler : messageHandlers) {
            // A message whose source is PARSE must be a ParseMessage, because it is cast here.
            if (MessageSource.PARSE.equals(message.getMessageSource())) {
                handler.handleParseMessage((ParseMessage)message);
            } else {
                handler.handle(message);
            }
        }
        
        // This check runs after the loop, so while at least one handler is registered a FATAL
        // message does not throw here.
        if (messageHandlers.isEmpty()) {
            if (Priority.FATAL.equals(message.getPriority())) {
                // don't have a logger and can't proceed.
                throw new RuntimeException(message.getText());
            }
            
        }
    }
    
    public void addMessage(final Message message) {
        dispatch(message);
    }

    public boolean removeMessageHandler(final MessageHandler messageHandler) {
        if (messageHandler == null) {
            throw new NullPointerException("Null: messageHandler");
        }
        
        return messageHandlers.remove(messageHandler);
    }
}
