package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * <p>Handler for a duration event.</p>
 */
@AccessibleHandler
final class DurationEventHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    DurationEventHandler() {
        // Binds the duration-event element to DURATION_EVENT nodes; the node itself is created in
        // open.
        super(NodeType.DURATION_EVENT, VUEElement.DURATION_EVENT.toString());
    }

    /**
     * {@inheritDoc}
     */
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        // Runs after open, so the current node is the duration event and the previous node is its
        // owner. Events are appended to the owner's DURATION_EVENTS array, so one parent can
        // collect several events in document order.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Get the parent node for storage
        ContentNode parentNode = context.getPreviousContentNode();

        // Get the current node
        ContentNode currentNode = context.getCurrentContentNode();

        // Add the node to the parent events (it should have been created in
        // the open method).
        context.addToAttributeArray(parentNode, AttributeKey.DURATION_EVENTS,
            currentNode);
    }

    /**
     * {@inheritDoc}
     */
    public void open(final Element element, final QTIParserContext context,
        final Logger logger) {

        // The node is made first so the attributes set below land on it. Only "trigger" is
        // renamed, to DURATION_TRIGGER; every other attribute is kept under its own name.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Create the new duration event node
        context.makeContentNode(NodeType.DURATION_EVENT);

        // Get the node attributes
        Map<String, String> attributeMap = element.getAttributes();

        // Store the trigger attribute under the duration trigger key
        ElementUtil.renameKey("trigger", AttributeKey.DURATION_TRIGGER,
            attributeMap);

        // Set the attributes so we don't miss anything
        context.setAttributes(attributeMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {

        // Define the default attribute value(s)
        documentation.setDefault("trigger",
            String.valueOf(AttributeKey.DURATION_TRIGGER.getDefault()),
            "Compiler default is 0; a value > 0 must be provided in " +
                "ISO 8601 format");
    }
}
