/*
 * A message with source VALIDATION that carries an identifier next to its priority and text; the
 * identifier is not checked and may be null.
 */
package com.dorlera.exam.geck.message;

public final class ValidationMessage extends AnonymousMessage {

    private String id;
    
    public ValidationMessage (final Priority level, final String text, final String id) {
        super(level, text);

        this.id = id;
    }

    @Override
    public MessageSource getMessageSource() {
        return MessageSource.VALIDATION;
    }
    
    public String getID () {
        return id;
    }
}
