package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.vue.VUEElement;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Parse the precondition element and attach a logical operator node to the previous node as its precondition.
 */
@AccessibleHandler
final class PreconditionHandler extends BaseQTIHandler
{
    /**
     * The precondition element becomes a LOGICAL_OPERATOR node.
     */
    PreconditionHandler()
    {
        super(NodeType.LOGICAL_OPERATOR, VUEElement.PRECONDITION.toString() );
    }


    /**
     * Set the logical operator node as the precondition of the previous node.
     * {@inheritDoc}
     */
    @Override
    public void close(final Element          element, 
                      QTIParserContext       context, 
                      Logger                 logger)
    {        
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        /* Get the logical operator, the content properties */
        ContentNode operator  = context.getCurrentContentNode();
        // The previous node is the one the precondition belongs to. The operator is stored on it
        // only on close, after the element's children have been parsed into the operator.
        ContentNode condition = context.getPreviousContentNode();        
        context.setAttribute(condition, AttributeKey.PRECONDITION, operator);        
    }
    
    /**
     * Create a logical operator node with the AND operation.
     * 
     * {@inheritDoc}
     */
    @Override
    public void open(final Element      element, 
                     QTIParserContext   context, 
                     Logger             logger)
    {        
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // At the moment there is only one option
        context.makeContentNode(NodeType.LOGICAL_OPERATOR, null);
        // The operation is always AND, since nothing here reads an operation from the element.
        context.setAttribute(AttributeKey.BOOLEAN_OPERATION, BooleanOperation.AND);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        // This documents the precondition element with all attributes defaulting to null.
        documentation.setDefault("pearsonvue:precondition", 
                                 "null", 
                                 "default - attributes all null");
    }
}
