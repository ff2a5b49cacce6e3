/*
 * Turns each item element into an ITEM node named by its ident and carrying the element's other
 * attributes. On close the node is written, and a reference to it by name goes to the node below
 * it, if there is one.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import java.util.Map;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * QTI item: an ITEM node named by its ident, written when it closes and referenced from the
 * enclosing section or object bank.
 */
@AccessibleHandler
final class ItemHandler extends BaseQTIHandler {

    ItemHandler() {
        super(NodeType.ITEM, "item");
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        // The item is taken before the write so that its name is still at hand for the reference.
        ContentNode item = context.getCurrentContentNode();
        context.writeCurrentContentNode();
        ContentNode parent = context.getPreviousContentNode();
        // A top-level item, with no node below it, gets no reference.
        if (parent != null) {
            context.addReference(parent, NodeType.ITEM, item.getName());
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        String ident = ElementUtil.getIdentValue(element, context, logger);
        ContentNode item = context.makeContentNode(NodeType.ITEM, ident);
        Map<String, String> attributes = element.getAttributes();
        // The ident already names the node, so it is not also set as an attribute.
        attributes.remove("ident");
        context.setAttributes(item, attributes);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.setDefault("ident", "null", null);
    }
}
