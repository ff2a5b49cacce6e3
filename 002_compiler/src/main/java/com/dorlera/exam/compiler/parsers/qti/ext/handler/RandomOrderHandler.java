/*
 * Supplies the "Random" ordering rule to the base order handler together with an unnamed random
 * ordering parameters node from makeParameterNode. Open and close only check that their arguments
 * are non-null. The documentation records the node type and "Random" as the order_type default.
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
 * Handle the random ordering parameter.
 */
@AccessibleHandler
final class RandomOrderHandler extends BaseOrderHandler
{
    RandomOrderHandler()
    {
        // ORDER_TYPE is the rule id handed to the base order handler.
        super(ORDER_TYPE);
    }
    
    @Override
    protected ContentNode makeParameterNode()
    {
        // A new parameters node is returned on every call, with no name.
        return new ContentNode(NodeType.RANDOM_ORDERING_PARAMETERS, null);        
    }
    
    @Override
    protected void performClose(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }
    
    @Override
    protected void performOpen(final Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void performUpdateDocumentation(QTIDocumentation documentation)
    {
        // The documented default reuses ORDER_TYPE, so it always matches the rule id given to the
        // base handler.
        documentation.addNodeType(NodeType.RANDOM_ORDERING_PARAMETERS);
        documentation.setDefault("order_type", ORDER_TYPE, null);
    }

    /**Random Ordering rule id */
    final static String ORDER_TYPE   = "Random";
}
