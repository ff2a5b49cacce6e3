/*
 * Each subclass handles the order element for one order_type. canHandle matches both the tag and
 * the type, and the final open, close and updateDocumentation methods fix the steps every type
 * shares before handing over to the subclass hooks. Open puts the parameter node in place before
 * performOpen runs, so the hook already sees it.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Handles a QTI order element of one order_type: sets the type's parameter node as the
 * ORDER_PARAMETERS of the current selection.
 */
abstract class BaseOrderHandler extends BaseQTIHandler {
    private static final String ORDER_TYPE = "order_type";
    private final String orderType;

    BaseOrderHandler(String orderType) {
        super("order");
        this.orderType = orderType;
    }

    @Override
    public boolean canHandle(Element element) {
        // equalsIgnoreCase returns false for a null argument, so an order element without
        // order_type matches no subclass, while values that differ only in case match alike.
        return super.canHandle(element) && orderType.equalsIgnoreCase(element.getAttributeValue(ORDER_TYPE));
    }

    @Override
    public final void close(Element element, QTIParserContext context, Logger logger) {
        performClose(element, context, logger);
    }

    @Override
    public final void open(Element element, QTIParserContext context, Logger logger) {
        // Without a node argument this goes on the current content node, since this handler makes
        // no node of its own.
        context.setAttribute(AttributeKey.ORDER_PARAMETERS, makeParameterNode());
        performOpen(element, context, logger);
    }

    @Override
    protected final void updateDocumentation(QTIDocumentation documentation) {
        // For an orderType t this records the condition order_type=t before the subclass adds its
        // own details.
        documentation.addCondition(ORDER_TYPE + "=" + orderType);
        performUpdateDocumentation(documentation);
    }

    @WebValidityCheck(check = WebValidityCheck.Check.ORDER_TYPE)
    public void checkOrderType(final Element element, final Logger logger) {
        // This only logs an error and does not stop the element from being handled.
        if (!WebValidityCheck.Check.ORDER_TYPE.contains(element.getAttributeValue(ORDER_TYPE))) {
            logger.error("Web Validity Check - order_type does not match allowed order types: "
                    + WebValidityCheck.Check.ORDER_TYPE.printAllowedValues());
        }
    }

    protected abstract ContentNode makeParameterNode();

    protected abstract void performClose(Element element, QTIParserContext context, Logger logger);

    protected abstract void performOpen(Element element, QTIParserContext context, Logger logger);

    protected abstract void performUpdateDocumentation(QTIDocumentation documentation);
}
