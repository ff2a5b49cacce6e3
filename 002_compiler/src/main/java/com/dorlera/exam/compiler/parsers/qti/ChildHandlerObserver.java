package com.dorlera.exam.compiler.parsers.qti;

import com.dorlera.exam.compiler.Logger;

/**
 * A handler that wants to know when a child element of its element has been opened.
 */
public interface ChildHandlerObserver {

    void notifyChildOpened(QTIElementHandler childHandler, QTIParserContext context, Logger logger);
}
