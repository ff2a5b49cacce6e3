/*
 * Order handler for the "Sequential" order type. It passes ORDER_TYPE to BaseOrderHandler and
 * supplies a SEQUENTIAL_ORDERING_PARAMETERS node as the parameter node. Its open and close hooks
 * only check their arguments, and its documentation hook registers that node type and the default
 * order_type.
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

/**
 * <code>SequentialOrderHandler</code> handles the QTI sequential tag.
 */
@AccessibleHandler
final class SequentialOrderHandler extends BaseOrderHandler {

    /**
     * Passed to BaseOrderHandler and documented as the order_type default, so both uses share one
     * spelling.
     */
    static final String ORDER_TYPE = "Sequential";

    /**
     * Creates a new instance of a <code>SequentialOrderHandler</code>.
     */
    SequentialOrderHandler() {
        super(ORDER_TYPE);
    }

    @Override
    protected ContentNode makeParameterNode() {
        // Returns a new unnamed node on every call, so each sequential element gets its own
        // parameter node.
        return new ContentNode(NodeType.SEQUENTIAL_ORDERING_PARAMETERS, null);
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
        documentation.addNodeType(NodeType.SEQUENTIAL_ORDERING_PARAMETERS);
        // Documents "Sequential" as the value order_type takes for this handler.
        documentation.setDefault("order_type", ORDER_TYPE, null);
    }

}
