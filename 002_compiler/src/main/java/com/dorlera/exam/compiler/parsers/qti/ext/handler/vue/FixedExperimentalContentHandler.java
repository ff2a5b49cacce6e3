/*
 * Claims the experimental-content element only when its name attribute is fixed, turning it into a
 * new EXPERIMENTAL_CONTENT_FIXED node that is hung on its parent. The same element name is also
 * taken by the interval handler, so the name test in canHandle decides which one runs. open
 * creates the node under a generated unique name and copies the remaining attributes onto it.
 * close expects that node still to be current and stores it on the previous node under
 * EXPERIMENTAL_CONTENT.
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
 * Handler for the fixed pVUE Experimental Extension.
 */
@AccessibleHandler
final class FixedExperimentalContentHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    FixedExperimentalContentHandler() {
        super(NodeType.EXPERIMENTAL_CONTENT_FIXED,
            VUEElement.EXPERIMENTAL_CONTENT.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canHandle(final Element element) {
        // Case is ignored, so name="FIXED" matches. A missing name yields null, which
        // equalsIgnoreCase does not match, so the element is left to other handlers.
        return super.canHandle(element) && "fixed".equalsIgnoreCase(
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

        // ContentNode for fixed extension
        ContentNode experimentalContent = context.getCurrentContentNode();

        // Get the parent node for storage
        ContentNode parentNode = context.getPreviousContentNode();
        // Without a previous node, the fixed content is only logged and stays unattached.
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

        // Specific name for the node
        String ident = context.createUniqueNodeName();

        // Create the ExperimentalContent Node for fixed extensions
        context.makeContentNode(NodeType.EXPERIMENTAL_CONTENT_FIXED, ident);

        // Consume the attributes now and add the node
        Map<String, String> attributeMap = element.getAttributes();
        // The name only selects this handler, so it is dropped before the rest become node
        // attributes.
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
        documentation.addCondition("name=fixed");
        // Documents name with a literal "null" default alongside the name=fixed condition.
        documentation.setDefault("name", "null", null);
    }
}
