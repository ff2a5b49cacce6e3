package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * <p>Handler for a field entry's list entry.</p>
 */
@AccessibleHandler
final class FieldEntryListEntryHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    FieldEntryListEntryHandler() {
        // Uses the same ENTRY element name as FieldEntryMapEntryHandler.
        super(VUEElement.ENTRY.toString());
    }

    /**
     * {@inheritDoc}
     */
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        // All work happens in close, where the element text is read. The text is trimmed first, so
        // whitespace-only text counts as empty.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Get the pcdata
        String value = element.getPCData().trim();

        // Add the value if it's not empty
        if (!StringUtil.isEmpty(value)) {

            // Get the current node
            ContentNode currentNode = context.getCurrentContentNode();

            // Get the value list
            List<String> valueList =
                (List<String>)currentNode.getAttribute(AttributeKey.METADATA_VALUELIST);

            // Make sure we have a list
            if (valueList == null) {
                // The list is attached by FieldEntryListHandler.open. Without it, the entry is
                // reported and dropped.
                logger.error("No '" + AttributeKey.METADATA_VALUELIST +
                    "' found.");

            // We have a list
            } else {

                // Warn if it's a duplicate entry
                if (valueList.contains(value)) {
                    // A duplicate only warns. The value is still appended, so the list can hold
                    // the same value twice and keeps document order.
                    logger.warning("Duplicate entry in pearsonvue:list: " +
                        value);
                }

                // Add the entry
                valueList.add(value);
            }

        // Log an error
        } else {
            // An empty entry is an error and adds nothing to the list.
            logger.error("pearsonvue:entry within pearsonvue:list " +
                "cannot be empty");
        }
    }

    /**
     * {@inheritDoc}
     */
    public void open(final Element element, final QTIParserContext context,
        final Logger logger) {
        // Nothing is read here because the text is only used in close.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        // nothing to check
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // nothing to do
    }
}
