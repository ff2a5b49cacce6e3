/*
 * Turns a token element into a TOKEN content node, adds it to its owner's token list, and reports
 * reused token idents. open builds the node under a unique name, records the element's ident under
 * TOKEN_IDENT and copies its sequence attribute. It then checks the ident against the tokens
 * already held by the first source or target well the context's search finds. close appends the
 * context's current node to the TOKENS array of the previous content node.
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
 * Handler for tokens
 */
public final class TokenHandler
    extends BaseQTIHandler {
    TokenHandler() {
        super(NodeType.TOKEN, VUEElement.TOKEN.toString());
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        validateSignature(element, context, logger);
        context.addToAttributeArray(
            context.getPreviousContentNode(), AttributeKey.TOKENS, context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        validateSignature(element, context, logger);
        final ContentNode token = context.makeContentNode(NodeType.TOKEN, context.createUniqueNodeName());
        final String ident = element.getAttributeValue("ident");
        context.setAttribute(token, AttributeKey.TOKEN_IDENT, ident);
        copyAttribute(context, AttributeKey.SEQUENCE, element, token);

        checkDuplicateIdents(ident, context, logger);
    }

    /**
     * Finds the first SOURCE_WELL or TARGET_WELL the search returns and walks its TOKENS array;
     * with no well or no array, the check does nothing. Every matching token logs its own error,
     * so an ident already used twice logs two errors.
     */
    private void checkDuplicateIdents(
            @Nonnull final String targetIdent,
            @Nonnull final QTIParserContext context,
            @Nonnull final Logger logger) {
        final ContentNode well =
            (ContentNode) context.performSearch(new FirstOfTypeStrategy(Arrays.asList(NodeType.SOURCE_WELL, NodeType.TARGET_WELL)));
        if (well != null) {
            final ContentNode[] tokens = (ContentNode[]) well.getAttribute(AttributeKey.TOKENS);
            if (tokens != null) {
                for (final ContentNode token : tokens) {
                    checkTokenIdent(targetIdent, token, context, logger);
                }
            }
        }
    }

    /**
     * Matches ignore case: with stored idents "A" and "b", a new token "B" logs one error naming
     * the item. A null stored ident never matches. The ITEM search only supplies the name for the
     * message, and a null name prints as "null".
     */
    private static void checkTokenIdent(
            @Nonnull final String targetIdent,
            @Nonnull final ContentNode tokenNode,
            @Nonnull final QTIParserContext context,
            @Nonnull final Logger logger) {
        final String currentIdent = (String) tokenNode.getAttribute(AttributeKey.TOKEN_IDENT);
        if (targetIdent.equalsIgnoreCase(currentIdent)) {
            final ContentNode itemNode = (ContentNode) context.performSearch(new FirstOfTypeStrategy(Arrays.asList(NodeType.ITEM)));
            final String itemName = itemNode.getName();
            logger.error(String.format(
                "Duplicate token ident detected: %s in item: %s",
                targetIdent, (itemName == null) ? "null" : itemName));
        }
    }
}
