package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.NodeType;

/**
 * Builds a named OBJECT_BANK node and writes it on close. It does not attach the node to any
 * parent.
 */
@AccessibleHandler
final class ObjectBankHandler extends BaseQTIHandler
{
    ObjectBankHandler()
    {
        super(NodeType.OBJECT_BANK, QTIElement.OBJECT_BANK.toString());
    }

    /**
     * After an Object bank Handler Closes
     *
     * @param element the object element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        // Writes the object bank node opened in open.
        context.writeCurrentContentNode();
    }

    /**
     * Before an Object bank Handler Opens
     *
     * @param element the object element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        // The ident value becomes the name of the object bank node.
        String ident = ElementUtil.getIdentValue(element, context, logger);
        context.makeContentNode(NodeType.OBJECT_BANK, ident);
    }

    /**
     * Update the QTIDocumentation for each handler.
     *
     * @param documentation the QTIDocumentation to update
     */
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.setDefault("ident", "null", null);
    }
}
