/*
 * Takes the experimental-content element only when its name attribute is interval, building a new
 * EXPERIMENTAL_CONTENT_INTERVAL node and attaching it to the node that was current before it. It
 * shares the element name with the fixed handler, and the name test in canHandle splits the two.
 * open makes the node under a name from createUniqueNodeName and sets the element's other
 * attributes on it. close takes the current node, assumed to be that one, and stores it on the
 * previous node under EXPERIMENTAL_CONTENT.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handler for the intervals pVUE Experimental Extension.
 */
@AccessibleHandler
final class IntervalExperimentalContentHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    IntervalExperimentalContentHandler() {
        super(NodeType.EXPERIMENTAL_CONTENT_INTERVAL,
            VUEElement.EXPERIMENTAL_CONTENT.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canHandle(final Element element) {
        // The comparison ignores case, so "Interval" is accepted. With no name attribute the value
        // is null and the test is false, letting another handler claim the element.
        return super.canHandle(element) && "interval".equalsIgnoreCase(
            element.getAttributeValue("name"));
    }

    /**
     * {@inheritDoc}
     */
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // ContentNode for intervals extension
        ContentNode experimentalContent = context.getCurrentContentNode();

        // Get the parent node for storage
        ContentNode parentNode = context.getPreviousContentNode();
        // If there is no previous node, the error is logged and the interval content is not stored
        // anywhere.
        if (parentNode == null) {
            logger.error("Illegal State, parent content node is  null");
        } else {
            context.setAttribute(parentNode,
                AttributeKey.EXPERIMENTAL_CONTENT, experimentalContent);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void open(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Create the ExperimentalContent Node for intervals extension
        context.makeContentNode(NodeType.EXPERIMENTAL_CONTENT_INTERVAL,
            context.createUniqueNodeName());

        // Consume the attributes now and add the node
        Map<String, String> attributeMap = element.getAttributes();

        // Consume the name of the experimental content
        attributeMap.remove("name");

        // Set the attributes
        context.setAttributes(attributeMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {

        // Define the name
        documentation.addCondition("name=interval");
        // Records the name=interval condition and documents name with the string "null" as its
        // default.
        documentation.setDefault("name", "null", null);
    }
}
