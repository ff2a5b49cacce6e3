/*
 * Turns a target-well element into a TARGET_WELL content node, links it to its list item and
 * component, and reports reused well idents. open builds the node under a unique name, copies X,
 * Y, height and width, and records the element's ident under TARGET_WELL_IDENT. It then compares
 * that ident with the well already stored on the first ordered list item the context's search
 * finds. close stores the context's current node under TARGET_WELL on the nodes held in the
 * previous node's OrderedListHandler temporary attributes. Duplicates are only logged as errors,
 * so parsing goes on. Documentation lists zero as the default for both coordinates.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.strategy.FirstOfTypeStrategy;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.Arrays;

import javax.annotation.Nonnull;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handler for Target Wells
 */
public final class TargetWellHandler
    extends BaseQTIHandler {
    TargetWellHandler() {
        super(NodeType.TARGET_WELL, VUEElement.TARGET_WELL.toString());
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

        // set target wells on choices and question layouts
        final ContentNode tempItem = (ContentNode)previousNode.getAttribute(OrderedListHandler.TEMP_OL_ITEM);
        // The item and the component each get the same well node, read from the previous node's
        // temporary attributes.
        final ContentNode tempComponent = (ContentNode)previousNode.getAttribute(OrderedListHandler.TEMP_OL_COMPONENT);
        context.setAttribute(tempItem, AttributeKey.TARGET_WELL, context.getCurrentContentNode());
        context.setAttribute(tempComponent, AttributeKey.TARGET_WELL, context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        validateSignature(element, context, logger);
        final ContentNode targetWell = context.makeContentNode(NodeType.TARGET_WELL, context.createUniqueNodeName());
        copyAttribute(context, AttributeKey.X_COORD, element, targetWell);
        copyAttribute(context, AttributeKey.Y_COORD, element, targetWell);
        copyAttribute(context, AttributeKey.HEIGHT, element, targetWell);
        copyAttribute(context, AttributeKey.WIDTH, element, targetWell);

        final String ident = element.getAttributeValue("ident");
        context.setAttribute(targetWell, AttributeKey.TARGET_WELL_IDENT, ident);

        // The ident is stored before the check, so it stays on the node even when the check logs a
        // duplicate.
        checkDuplicateIdents(ident, context, logger);
    }

    /**
     * Looks up the first ORDERED_LIST_ITEM the context's search finds. If there is none, or it
     * holds no TARGET_WELL yet, there is nothing to compare and the method returns quietly. Only
     * that one stored well is compared, not every well in the item.
     */
    private static void checkDuplicateIdents(
            @Nonnull final String targetIdent,
            @Nonnull final QTIParserContext context,
            @Nonnull final Logger logger) {
        // get the closest ordered list item
        final ContentNode response =
            (ContentNode) context.performSearch(new FirstOfTypeStrategy(Arrays.asList(NodeType.ORDERED_LIST_ITEM)));
        if (response != null) {
            final ContentNode targetWell = (ContentNode) response.getAttribute(AttributeKey.TARGET_WELL);
            if (targetWell != null) {
                // the target well has already been added, check the ident
                checkTokenIdent(targetIdent, targetWell, context, logger);
            }
        }
    }

    /**
     * Compares idents ignoring case, so "Well1" and "WELL1" count as a duplicate. targetIdent is
     * dereferenced and must not be null; a null stored ident just compares unequal. The ITEM
     * search only supplies the item name for the message, and a null name prints as "null".
     */
    private static void checkTokenIdent(final String targetIdent, final ContentNode well, final QTIParserContext context, final Logger logger) {
        // check if ident has already been used
        final String currentIdent = (String)well.getAttribute(AttributeKey.TARGET_WELL_IDENT);
        if (targetIdent.equalsIgnoreCase(currentIdent)) {

            // get the item that this is part of, just for the error message
            final ContentNode itemNode = (ContentNode)context.performSearch(
                new FirstOfTypeStrategy(Arrays.asList(NodeType.ITEM)));
            final String itemName = itemNode.getName();
            logger.error(String.format(
                "Duplicate target well ident detected: %s in item: %s",
                targetIdent, (itemName == null) ? "null" : itemName));
        }
    }
}
