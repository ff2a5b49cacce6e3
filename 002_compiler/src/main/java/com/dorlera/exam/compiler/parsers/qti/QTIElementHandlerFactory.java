package com.dorlera.exam.compiler.parsers.qti;

import java.util.Set;

/**
 * Gives the handlers that may handle an element, in the order the parser tries them.
 */
public interface QTIElementHandlerFactory {

    void deregisterScopedFactory(QTIElementHandlerFactory factory);

    Set<String> getAllowedSiblings();

    Set<QTIElementHandler> getElementHandlers(String qName);

    void registerScopedFactory(QTIElementHandlerFactory factory);

    void setParentFactory(QTIElementHandlerFactory factory);
}
