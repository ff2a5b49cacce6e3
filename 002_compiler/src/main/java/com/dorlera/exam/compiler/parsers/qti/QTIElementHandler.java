package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.Set;

import vue.exam.core.content.NodeType;

/**
 * Handles one or more QTI elements. The parser calls open at the start tag and close at the end
 * tag, with the same element.
 */
public interface QTIElementHandler {

    void appendDocumentation(NodeType parentNodeType, Set<QTIDocumentation> result);

    boolean canHandle(Element element);

    void close(Element element, QTIParserContext context, Logger logger);

    Set<String> getHandledElementNames();

    /**
     * Returns the factory holding the handlers of the elements allowed inside this one, or null.
     */
    QTIElementHandlerFactory getScopedFactory();

    void open(Element element, QTIParserContext context, Logger logger);
}
