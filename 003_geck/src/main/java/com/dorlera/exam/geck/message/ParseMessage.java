/*
 * Adds a line and a column to a message and reports PARSE as its source, so MessageQueue routes it
 * to handleParseMessage.
 */
package com.dorlera.exam.geck.message;

import org.xml.sax.SAXParseException;

public final class ParseMessage extends AnonymousMessage {

    private final int lineNumber, colNumber;

    public ParseMessage(final Priority level, final String text, final int lineNumber, final int colNumber) {
        super(level, text);

        if (text == null) {
            throw new NullPointerException("Null: text");
        }

        this.lineNumber = lineNumber;
        this.colNumber = colNumber;
    }

    /**
     * Takes the text, line and column from the SAX exception. Its message must be non-null and
     * non-empty, or the superclass constructor throws.
     */
    public ParseMessage (final Priority level, final SAXParseException saxpe) {
        super(level, saxpe.getMessage());
        this.lineNumber = saxpe.getLineNumber();
        this.colNumber = saxpe.getColumnNumber();
    }

    public int getLineNumber () {
        return lineNumber;
    }

    public int getColNumber () {
        return colNumber;
    }

    @Override
    public MessageSource getMessageSource() {
        return MessageSource.PARSE;
    }
}
