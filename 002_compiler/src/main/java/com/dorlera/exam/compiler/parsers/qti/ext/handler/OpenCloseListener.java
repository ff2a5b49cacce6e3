package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;

/**
 * A handler told before each child element of its element opens and after it closes; the
 * element given is the child.
 */
public interface OpenCloseListener {

    void elementOpening(Element element, QTIParserContext context, Logger logger);

    void elementClosed(Element element, QTIParserContext context, Logger logger);
}
