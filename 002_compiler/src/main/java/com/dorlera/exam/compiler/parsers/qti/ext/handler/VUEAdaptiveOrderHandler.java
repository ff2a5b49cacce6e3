/*
 * Supplies the "VUE Adaptive" order type to BaseOrderHandler. The type name goes to the
 * superclass, and each parse gets a parameter node of type VUE_ADAPTIVE_ORDERING with no
 * attributes set here. The documentation records that node type and the order_type default. The
 * open and close hooks only reject null arguments.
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
 * Parses order types that equal <code>VUE Adaptive</code>.
 */
@AccessibleHandler
final class VUEAdaptiveOrderHandler extends BaseOrderHandler {

    /**
     * Constructs the handler for the VUE adaptive order type.
     */
    VUEAdaptiveOrderHandler() {
        super(ORDER_TYPE);
    }

    @Override
    protected ContentNode makeParameterNode() {
        // A new node is built on every call, so separate parses never share one parameter node.
        return new ContentNode(NodeType.VUE_ADAPTIVE_ORDERING, null);
    }

    @Override
    protected void performClose(final Element element, final QTIParserContext context, final Logger logger) {
    	// Only argument checks happen here: for this order type nothing is read from the element
    	// on open, and nothing is added on close.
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
        documentation.addNodeType(NodeType.VUE_ADAPTIVE_ORDERING);
        documentation.setDefault("order_type", ORDER_TYPE, null);
    }

    /**
     * Order type name used to indicate a VUE adaptive order.
     */
    static final String ORDER_TYPE = "VUE Adaptive";
}
