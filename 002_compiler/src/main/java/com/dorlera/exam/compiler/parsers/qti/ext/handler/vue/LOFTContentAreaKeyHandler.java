/*
 * Handles the content-area-key element inside a LOFT block. It keeps the pass-through XML output
 * of its parent class and also stores the element's text as the content-area-key attribute of the
 * current content node, which this handler does not create.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.LOFTPassThroughAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

@AccessibleHandler
public class LOFTContentAreaKeyHandler extends LOFTPassThroughHandler{
    LOFTContentAreaKeyHandler(final LOFTPassThroughAccumulator loftPassThroughAccumulator) {
        super(loftPassThroughAccumulator, VUEElement.CONTENT_AREA_KEY.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        // Calling super first keeps the accumulated LOFT XML complete, with this element's escaped
        // text and closing tag.
        super.close(element, context, logger);

        String contentAreaKey = element.getPCData();
        // A missing or empty key is logged as an error but is still stored below, so the attribute
        // may be set to null or "".
        if( (contentAreaKey == null) || contentAreaKey.isEmpty()){
            logger.error("No value found for " + element.getQualifiedName());
        }

        final ContentNode loftSettings = context.getCurrentContentNode();
        context.setAttribute(loftSettings, AttributeKey.CONTENT_AREA_KEY, contentAreaKey);
    }

}
