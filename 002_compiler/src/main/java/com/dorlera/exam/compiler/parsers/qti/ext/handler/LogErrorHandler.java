/*
 * Catch-all handler: it is registered for "*" and accepts any element. It makes no node and only
 * logs which elements the factory would have allowed in that place.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandlerFactory;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import java.util.TreeSet;

/**
 * The last handler of every factory: takes any element no other handler of the scope takes and
 * reports it as not allowed there.
 */
@AccessibleHandler
public final class LogErrorHandler extends BaseQTIHandler {
    private final QTIElementHandlerFactory factory;

    public LogErrorHandler(QTIElementHandlerFactory factory) {
        super("*");
        this.factory = factory;
    }

    @Override
    public boolean canHandle(Element element) {
        // The element name is ignored, so any element that reaches this handler is matched.
        return true;
    }

    /**
     * No node was made, so there is nothing to close.
     */
    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        // The TreeSet sorts the allowed names alphabetically and drops duplicates, so the message
        // is stable.
        logger.error("Element " + element.getQualifiedName() + " is not allowed here; expected one of "
                + new TreeSet<String>(factory.getAllowedSiblings()));
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
    }
}
