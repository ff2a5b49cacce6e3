/*
 * Gathers key/value pairs of a map element onto the node that is current when the element opens.
 * open puts a new empty HashMap under METADATA_VALUEMAP. Nested entry handlers such as
 * FieldEntryMapEntryHandler look the map up on the current node and add one pair each, rejecting
 * blank and repeated keys. close warns if nothing was added. The map follows HashMap rules, so the
 * iteration order of the stored pairs need not match document order.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.HashMap;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * <p>Handler for a field entry's map.</p>
 */
@AccessibleHandler
final class FieldEntryMapHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    FieldEntryMapHandler() {
        // Registered by element name only, so no node is created for the map itself.
        super(VUEElement.MAP.toString());
    }

    /**
     * {@inheritDoc}
     */
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Get the current node
        ContentNode currentNode = context.getCurrentContentNode();

        // Get the value map
        Map<String, String> valueMap =
            (Map<String, String>)currentNode.getAttribute(
                AttributeKey.METADATA_VALUEMAP);

        // Warn if the map has nothing in it
        if (valueMap.isEmpty()) {
            // A map whose entries were all rejected, for example because each had a blank key, is
            // also empty and triggers this warning.
            logger.warning("Empty " + element.getQualifiedName());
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

        // Add a new value map attribute to the current node
        HashMap<String, String> valueMap = new HashMap<String, String>();
        context.setAttribute(AttributeKey.METADATA_VALUEMAP, valueMap);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Nothing to do
    }
}
