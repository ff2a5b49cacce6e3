/*
 * Builds a page node for a presentation element and attaches it to the enclosing node when the
 * element closes. open creates the page under a unique name and hangs off it, as its page layout,
 * an unnamed block node holding the element's attributes. close then takes that page, which must
 * still be the current node, strips its font attributes and stores it under PAGE on the previous
 * node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class PresentationHandler extends BaseQTIHandler {

    PresentationHandler() {
        super(NodeType.PAGE, QTIElement.PRESENTATION.toString());
    }

    @Override
    public void close(final Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        /* pull up the current node, the page made on open */
        ContentNode presentation = context.getCurrentContentNode();

        /* Drop the font attributes from the page */
        presentation.removeAttribute(AttributeKey.FONT_FACE);
        // Face, size and style are all removed, so the finished page carries none of the three
        // font attributes.
        presentation.removeAttribute(AttributeKey.FONT_SIZE);
        presentation.removeAttribute(AttributeKey.FONT_STYLE);

        /* Get previous item node */
        ContentNode item = context.getPreviousContentNode();
        
        /* set the page node as an attribute on the item node */
        context.setAttribute(item, AttributeKey.PAGE, presentation);
    }

    
    @Override
    public void open(final Element element, 
                     QTIParserContext context, 
                     Logger logger) {
        
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        Map < String, String > attributes = element.getAttributes();

        // The page is made through the context, so it is the current node that close later
        // retrieves.
        ContentNode display = context.makeContentNode(NodeType.PAGE, 
                                                      context.createUniqueNodeName());
        
        /* Make the page layout block node, which carries the element's 
         * attributes */
        ContentNode presentationBlock = new ContentNode(NodeType.BLOCK, null);
        // The layout block gets every attribute of the element, applied through the context after
        // the block is attached to the page.
        context.setAttribute(display, AttributeKey.PAGE_LAYOUT, presentationBlock);
        context.setAttributes(presentationBlock, attributes);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
    }
}
