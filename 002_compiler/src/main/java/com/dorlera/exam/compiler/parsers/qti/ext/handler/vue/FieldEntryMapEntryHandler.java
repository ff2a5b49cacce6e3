package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * <p>Handler for a field entry's entry key, value pair.</p>
 */
@AccessibleHandler
final class FieldEntryMapEntryHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    FieldEntryMapEntryHandler() {
        // Uses the same ENTRY element name as FieldEntryListEntryHandler.
        super(VUEElement.ENTRY.toString());
    }

    /**
     * {@inheritDoc}
     */
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Get the attribute
        String key = element.getAttributeValue("key");

        // Trim if necessary
        if (key != null) {
            // Only the key is trimmed. The value is stored exactly as given, including any
            // surrounding whitespace.
            key = key.trim();
        }

        // Log an error if it's empty
        if (StringUtil.isEmpty(key)) {
            // A missing or blank key is an error, and the entry is skipped without reading its
            // value.
            logger.error("key attribute cannot be blank within pearsonvue:map");

        // Make sure we have a key
        } else {

            // Get the value
            String value = element.getPCData();

            // Warn if it's empty
            if (StringUtil.isEmpty(value)) {
                // An empty value is only a warning, and the entry is still stored with that empty
                // value.
                logger.warning(
                    "Empty pearsonvue:entry found within pearsonvue:map");
            }

            // Get the current node
            ContentNode currentNode = context.getCurrentContentNode();

            // Get the value map
            Map<String, String> valueMap =
                (Map<String, String>)currentNode.getAttribute(
                    AttributeKey.METADATA_VALUEMAP);

            // Make sure we have a map
            if (valueMap == null) {
                // The map is attached by FieldEntryMapHandler.open. Without it, the entry is
                // reported and dropped.
                logger.error("No '" + AttributeKey.METADATA_VALUEMAP +
                    "' found.");

            // We have a map
            } else {

                // Log an error for duplicate key
                if (valueMap.containsKey(key)) {
                    // A duplicate key is an error and the first value wins. For example, with key
                    // "a" given twice, the second value is dropped.
                    logger.error("Duplicate key found in pearsonvue:map: " +
                        key);

                // Add the entry
                } else {
                    // The map on the node is updated in place.
                    valueMap.put(key, value);
                }
            }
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

        // Nothing to check
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Nothing to do
    }
}
