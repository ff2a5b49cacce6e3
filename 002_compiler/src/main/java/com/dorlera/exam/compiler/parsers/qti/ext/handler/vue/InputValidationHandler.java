/*
 * Turns an input-validation block into a single validator stored on the enclosing node. open
 * pushes a node of the PLACE_HOLDER type, which is added to NodeType once when the class loads and
 * requires an INPUT_VALIDATORS attribute. close reads INPUT_VALIDATORS from that place holder as a
 * ContentNode array. It copies the first element to the previous node under INPUT_VALIDATION, so
 * this handler never attaches the place holder itself anywhere.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RequiredAttributeValidator;

/**
 * <p>Handler for a pVUE input validation block.</p>
 */
@AccessibleHandler
final class InputValidationHandler extends BaseQTIHandler {

    /**
     * NodeType for this handler.
     */
    private static final NodeType PLACE_HOLDER = NodeType.addNodeType(
        "place_holder", "Place Holder",
        new RequiredAttributeValidator(
            new AttributeKey[]{AttributeKey.INPUT_VALIDATORS}));

    /**
     * Constructor.
     */
    InputValidationHandler() {
        // No NodeType is given to the base class; open makes the place-holder node itself.
        super(VUEElement.INPUT_VALIDATION.toString());
    }

    /**
     * {@inheritDoc}
     */
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The current node should only have one child
        ContentNode[] inputValidators =
            (ContentNode[]) context.
                getCurrentContentNode().
                getAttribute(AttributeKey.INPUT_VALIDATORS);

        // A missing attribute counts as zero. Exactly one validator passes silently. Two, for
        // example, log "Found: 2" and the first is still attached. Zero logs and returns here,
        // before inputValidators[0] would be read from a null or empty array.
        int count = inputValidators == null ? 0 : inputValidators.length;
        if (count != 1) {
            logger.error("Expected only one input validator. Found: " +
                count);
            if (count == 0) {
                return;
            }
        }

        // Get the parent node
        ContentNode parentNode = context.getPreviousContentNode();

        // Set the inputValidator attribute
        context.setAttribute(parentNode, AttributeKey.INPUT_VALIDATION,
            inputValidators[0]);
    }

    /**
     * {@inheritDoc}
     */
    public void open(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Create a place holder node to collect the input validators
        context.makeContentNode(PLACE_HOLDER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Nothing to document
    }
}
