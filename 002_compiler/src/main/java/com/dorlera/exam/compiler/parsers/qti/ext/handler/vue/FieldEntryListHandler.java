/*
 * Collects the string values of a list element onto the content node that is current when the
 * element opens. open stores a new empty ArrayList under METADATA_VALUELIST. Nested entry handlers
 * such as FieldEntryListEntryHandler read that same list from the current node and append trimmed
 * values to it, and close checks the result. No content node of its own is made, so the list
 * belongs to the enclosing node. open must run before any entry closes, or the entries find no
 * list.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * <p>Handler for a field entry's list.</p>
 */
@AccessibleHandler
final class FieldEntryListHandler extends BaseQTIHandler {

    /**
     * Constructor.
     */
    FieldEntryListHandler() {
        // Only the element name goes to the base class; with no NodeType here, open creates no
        // node for the list itself.
        super(VUEElement.LIST.toString());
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

        // Get the list
        List<String> values =
            (List<String>)currentNode.getAttribute(AttributeKey.METADATA_VALUELIST);

        // Make sure we have a list with something in it
        if (values == null || values.isEmpty()) {
            // A null list and an empty list both end here as a warning only; for example, a list
            // with no entries keeps its empty ArrayList on the node.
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

        // Add the value list attribute to the current node
        ArrayList<String> valueList = new ArrayList<String>();
        context.setAttribute(AttributeKey.METADATA_VALUELIST, valueList);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Nothing to do
    }
}
