/*
 * Handles the and_objects, not_objects and or_objects filter elements. open maps the element name
 * to a selector node type and makes a node of it. close appends that node to the FILTER_CONDITIONS
 * array of the node below it. Filters nested inside one another therefore build a tree of filter
 * conditions.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.NoSuchElementException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Converts the QTI and, not, or or objects tag to it's proper ContentNode
 * representation.
 *
 */
@AccessibleHandler
final class FilterConditionsHandler extends BaseQTIHandler {
    FilterConditionsHandler() {
        super(QTIElement.AND_OBJECTS.toString(),
              QTIElement.NOT_OBJECTS.toString(),
              QTIElement.OR_OBJECTS.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final ContentNode contentNode = context.getCurrentContentNode();
        final ContentNode parent = context.getPreviousContentNode();

        context.addToAttributeArray(parent, AttributeKey.FILTER_CONDITIONS, contentNode);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        try {
            // The element's qualified name selects the node type. A name with no matching selector
            // throws NoSuchElementException, which is logged, and no node is made.
            final NodeType nodeType = NodeType.selectorFromString(element.getQualifiedName());
            context.makeContentNode(nodeType);
        } catch(final NoSuchElementException ex) {
            // This would happen if an unexpected element is registered for this
            // handler.
            logger.error(ex);
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // The node type is derived from the element name the same way as in open. Here the
        // exception is not caught.
        documentation.addNodeType(NodeType.selectorFromString(documentation.getElementName()));
    }
}
