package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.Priority;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *
 * {@link ErrorHandler} implementation for GECK configuration XML
 * files.
 *
 *
 */
public class ParserErrorHandler implements ErrorHandler {

    /**
     * Storage of messages that are generated while parsing the
     * configuration file.
     */
    private final MessageQueue queue;

    /**
     * @param queue Storage of messages that are generated while
     * parsing the configuration file.
     */
    public ParserErrorHandler(final MessageQueue queue) {
        // Rejected here so the callbacks never need a null check.
        if (queue == null) {
            throw new IllegalArgumentException("Null: queue");
        }

        this.queue = queue;
    }

    /* ------------------------------------------------------------ */
    /**
     * {@inheritDoc}
     */
    public void warning(final SAXParseException saxpe)
        throws SAXException {
        // Queued and not rethrown, so the parser decides whether to go on. The caller inspects the
        // queue afterwards.
        queue.addMessage(new ParseMessage(Priority.WARNING, saxpe));
    }

    /* ------------------------------------------------------------ */
    /**
     * {@inheritDoc}
     */
    public void error(final SAXParseException saxpe)
        throws SAXException {
        // A recoverable error is kept at ERROR priority. It does not stop the parse here.
        queue.addMessage(new ParseMessage(Priority.ERROR, saxpe));
    }

    /* ------------------------------------------------------------ */
    /**
     * {@inheritDoc}
     */
    public void fatalError(final SAXParseException saxpe)
        throws SAXException {
        // Queued like the others. A SAX parser may still stop after a fatal error.
        queue.addMessage(new ParseMessage(Priority.FATAL, saxpe));
    }

}
