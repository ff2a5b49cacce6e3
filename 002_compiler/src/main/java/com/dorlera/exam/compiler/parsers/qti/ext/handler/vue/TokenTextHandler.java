/*
 * Handles token text. open makes a TEXT content node under a unique name. close formats the
 * element's text through the inherited formatText and stores the result as LIST_LABEL on the
 * previous content node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.StyledTextAccumulator;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.TextHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.XHTMLHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;

public final class TokenTextHandler
    extends TextHandler {
    /**
     * Passes the text accumulator, XHTML buffer, header, footer and handled element names straight
     * to TextHandler; this class adds no state of its own.
     */
    TokenTextHandler(
        final StyledTextAccumulator accumulator, final XHTMLHandler xhtmlBuffer, final String header, final String footer, final String... elements) {
        super(accumulator, xhtmlBuffer, header, footer, elements);
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        validateSignature(element, context, logger);

        final String formattedText = formatText(element, context, logger);

        // store the text as the list label of the parent node
        context.setAttribute(context.getPreviousContentNode(), AttributeKey.LIST_LABEL, formattedText);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        validateSignature(element, context, logger);

        context.makeContentNode(NodeType.TEXT, context.createUniqueNodeName());
    }
}
