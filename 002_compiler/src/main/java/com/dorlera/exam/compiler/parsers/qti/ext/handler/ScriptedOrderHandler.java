/*
 * Order handler for the "Scripted" order type. It passes ORDER_TYPE to BaseOrderHandler and
 * supplies a SCRIPTED_ORDERING node as the parameter node. Its open and close hooks only check
 * their arguments, and its documentation hook registers the node type and the default order_type.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler

final class ScriptedOrderHandler extends BaseOrderHandler {

    static final String ORDER_TYPE = "Scripted";

    ScriptedOrderHandler() {
        super(ORDER_TYPE);
    }

    @Override
    protected ContentNode makeParameterNode() {
        // Returns a fresh unnamed node on each call, so parameter nodes are never shared between
        // elements.
        return new ContentNode(NodeType.SCRIPTED_ORDERING, null);
    }

    @Override
    protected void performClose(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void performOpen(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void performUpdateDocumentation(final QTIDocumentation documentation) {
        documentation.addNodeType(NodeType.SCRIPTED_ORDERING);
        // Documents "Scripted" as the value order_type takes for this handler.
        documentation.setDefault("order_type", ORDER_TYPE, null);
    }

}
