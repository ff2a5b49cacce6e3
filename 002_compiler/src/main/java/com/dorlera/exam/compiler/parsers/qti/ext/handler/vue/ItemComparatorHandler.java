package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.SequenceParameterNodeValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.NoSuchElementException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * <p>Handler for a sequence parameter's item comparator.</p>
 */
@AccessibleHandler
final class ItemComparatorHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    ItemComparatorHandler() {
        // Binds the ITEM_COMPARATOR element. Its name attribute picks the comparator node type.
        super(VUEElement.ITEM_COMPARATOR.toString());
    }

    /**
     * {@inheritDoc}
     */
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        // Runs after open. When open made a node, the current node is the comparator and the
        // previous node is the sequence parameter. The comparator becomes that parameter's
        // PARAMETER_VALUE.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Nothing to attach if open did not create a comparator node
        String name = element.getAttributeValue("name");
        if (StringUtil.isEmpty(name)) {
            return;
        }
        try {
            NodeType.selectorFromString(name);
        } catch (NoSuchElementException nsee) {
            return;
        }

        // Get the current node
        ContentNode currentNode = context.getCurrentContentNode();

        // Get the parent node
        ContentNode parent = context.getPreviousContentNode();

        // Set the comparator as the parameter value in the parent
        context.setAttribute(parent,
            SequenceParameterNodeValidator.PARAMETER_VALUE, currentNode);
    }

    /**
     * {@inheritDoc}
     */
    public void open(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Read the name attribute, it defines the strategy
        String name = element.getAttributeValue("name");

        // Log an error if the name is not set
        if (StringUtil.isEmpty(name)) {
            // With no name, no comparator node is created.
            logger.error("Name attribute is not set or is empty");
        } else {
            // The name is resolved directly to a NodeType. An unknown name throws
            // NoSuchElementException, which is logged, and no node is made. The name is also
            // stored as COMPARATOR_NAME exactly as written.
            try {

                // Parse the name
                NodeType nodeType = NodeType.selectorFromString(name);

                // Create the node
                context.makeContentNode(nodeType);

                // Add the name
                context.setAttribute(AttributeKey.COMPARATOR_NAME, name);
            } catch (NoSuchElementException nsee) {
                // The exception itself is logged, and parsing goes on.
                logger.error(nsee);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {

        // Define the acceptable nodeTypes
        documentation.addNodeType(NodeType.BAYESIAN_ITEM_COMPARATOR);
        // This list only feeds the documentation. open accepts any name that
        // NodeType.selectorFromString resolves.
        documentation.addNodeType(NodeType.INITIAL_BAYESIAN_ITEM_COMPARATOR);
        documentation.addNodeType(
            NodeType.MAXIMUM_INFORMATION_ITEM_COMPARATOR);
        documentation.addNodeType(NodeType.TPC_ITEM_COMPARATOR);
        documentation.addNodeType(
            NodeType.INITIAL_MAXIMUM_INFORMATION_ITEM_COMPARATOR);
        documentation.addNodeType(NodeType.INITIAL_TPC_ITEM_COMPARATOR);
    }
}
