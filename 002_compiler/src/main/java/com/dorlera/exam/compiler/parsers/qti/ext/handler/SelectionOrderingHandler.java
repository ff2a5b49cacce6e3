/*
 * Turns selection_ordering into a SELECTION content node that is stored on the parent node. Open
 * creates the node and gives it a default, empty order_parameters node. Nested elements such as
 * sequence_parameter fill that node before close runs. Close logs a selection number that is not
 * positive and drops the default parameter node if it is still empty. It then stores the selection
 * under SELECTION on the previous content node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.AcceptEverythingValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.CompositeNodeValidator;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.HasNoChildrenNodeValidator;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

/**
 * <code>SelectionOrderingHandler</code> handles the QTI selection_ordering tag.
 */
@AccessibleHandler
final class SelectionOrderingHandler extends BaseQTIHandler {

    /**
     * Default NodeType instance for order_parameters nodes.
     */
    static final NodeType NODE_TYPE = NodeType.addNodeType("order_parameters", "Order Parameters",
            new CompositeNodeValidator(new NodeValidator[] { new AcceptEverythingValidator(),
                    new HasNoChildrenNodeValidator() }));

    /**
     * Instantiates the <code>SelectionOrderingHandler</code>.
     */
    SelectionOrderingHandler() {
        // Uses NodeType.SELECTION for the element named by QTIElement.SELECTION_ORDERING.
        super(NodeType.SELECTION, QTIElement.SELECTION_ORDERING.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Expected to be the SELECTION node made in open, once nested children have closed their
        // own nodes.
        ContentNode selectionNode = context.getCurrentContentNode();

        // Check to see if selection_number is positive.
        Integer selectionNumber = (Integer) selectionNode.getAttribute(AttributeKey.SELECTION_NUMBER);
        // An unset number (null) passes. For example, 0 or -3 is logged while 1 passes. Either way
        // the node is still stored on the parent.
        if (selectionNumber != null && selectionNumber.intValue() <= 0) {
            logger.error("The selection number must be positive.");
        }

        // Fetch the order parameters node and remove it from the selection node if it is empty.
        ContentNode parameterNode = (ContentNode) selectionNode.getLocalAttribute(AttributeKey.ORDER_PARAMETERS);
        // Both conditions must hold. An empty default node, for example one with no
        // sequence_parameter, is removed. A node of another type is kept even when it has no
        // attributes.
        if (parameterNode.getAttributeMap().isEmpty() && parameterNode.getType() == SelectionOrderingHandler.NODE_TYPE) {
            selectionNode.removeAttribute(AttributeKey.ORDER_PARAMETERS);
        }

        // storing the selection node into the parent node
        ContentNode parent = context.getPreviousContentNode();
        // Attaching it to the parent here lets SectionHandler.close see SELECTION already set.
        context.setAttribute(parent, AttributeKey.SELECTION, selectionNode);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.makeContentNode(NodeType.SELECTION);

        // setting the default order parameters node
        context.setAttribute(AttributeKey.ORDER_PARAMETERS, new ContentNode(NODE_TYPE, null));
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }

}
