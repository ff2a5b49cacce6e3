/*
 * Turns a source-well element into a SOURCE_WELL content node and links that node to the list item
 * and component it belongs to. open builds the node under a fresh unique name and copies the
 * element's X, Y, height and width onto it. close then takes the node the context reports as
 * current and stores it under SOURCE_WELL on the two nodes held in the previous node's
 * OrderedListHandler temporary attributes. Documentation lists zero as the default for both
 * coordinates.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

public final class SourceWellHandler
    extends BaseQTIHandler {
    SourceWellHandler() {
        // Registers the handler for the SOURCE_WELL node type under the element name from
        // VUEElement.SOURCE_WELL.
        super(NodeType.SOURCE_WELL, VUEElement.SOURCE_WELL.toString());
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.setDefault(AttributeKey.X_COORD.toString(), "0", null);
        documentation.setDefault(AttributeKey.Y_COORD.toString(), "0", null);
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        validateSignature(element, context, logger);
        final ContentNode previousNode = context.getPreviousContentNode();

        // set source wells on choices and question layouts
        final ContentNode tempItem = (ContentNode)previousNode.getAttribute(OrderedListHandler.TEMP_OL_ITEM);
        // Both targets come from attributes on the previous node, keyed by OrderedListHandler's
        // constants, and the item and the component each get the same well node.
        final ContentNode tempComponent = (ContentNode)previousNode.getAttribute(OrderedListHandler.TEMP_OL_COMPONENT);
        context.setAttribute(tempItem, AttributeKey.SOURCE_WELL, context.getCurrentContentNode());
        context.setAttribute(tempComponent, AttributeKey.SOURCE_WELL, context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        validateSignature(element, context, logger);
        final ContentNode sourceWell = context.makeContentNode(NodeType.SOURCE_WELL, context.createUniqueNodeName());
        copyAttribute(context, AttributeKey.X_COORD, element, sourceWell);
        copyAttribute(context, AttributeKey.Y_COORD, element, sourceWell);
        copyAttribute(context, AttributeKey.HEIGHT, element, sourceWell);
        copyAttribute(context, AttributeKey.WIDTH, element, sourceWell);
    }
}
