package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

/**
 * Treats the NDA item two element as an item reference by passing open and close straight to its
 * own ItemRefHandler.
 */
@AccessibleHandler
final class NdaItemTwoHandler extends BaseQTIHandler
{

    /**
     * Each handler instance has its own delegate; it is not shared with the other NDA item
     * handlers.
     */
    private ItemRefHandler itemRefHandler = new ItemRefHandler();

    NdaItemTwoHandler()
    {
        super(QTIElement.NDA_ITEM_TWO.toString());
    }

    /**
     * After A Handler Closes
     *
     * @param element the A element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        itemRefHandler.close(element, context, logger);
    }

    /**
     * Before A Handler Opens
     *
     * @param element the A element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        itemRefHandler.open(element, context, logger);
    }

    /**
     * Left empty, so this element adds no documentation defaults.
     */
    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
    }
}
