/*
 * Builds the passing condition of an evaluation. open makes a LOGICAL_OPERATOR node whose boolean
 * operation defaults to AND. close reads that node back as the current node and stores it as
 * PASSING_CONDITION. It is stored not on the node below it but inside that node's
 * EVALUATION_PARAMETERS node.
 */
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
 * Converts the QTI &lt;condition&gt; tag to it's proper ContentNode
 * representation.
 *
 */
@AccessibleHandler
final class ConditionHandler extends BaseQTIHandler {
    ConditionHandler() {
        // The tag name comes from VUEElement, not QTIElement.
        super(NodeType.LOGICAL_OPERATOR, VUEElement.CONDITION.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final ContentNode condition = context.getCurrentContentNode();
        final ContentNode evaluator = context.getPreviousContentNode();
        // The cast requires the evaluator to already hold a ContentNode under
        // EVALUATION_PARAMETERS when this element closes.
        final ContentNode parentParameters = (ContentNode)evaluator.getAttribute(AttributeKey.EVALUATION_PARAMETERS);

        context.setAttribute(parentParameters, AttributeKey.PASSING_CONDITION, condition);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.makeContentNode(NodeType.LOGICAL_OPERATOR, null);
        // AND is the default way the operators added by nested elements are combined.
        context.setAttribute(AttributeKey.BOOLEAN_OPERATION, BooleanOperation.AND);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // No documentation for the condition element.
    }
}
