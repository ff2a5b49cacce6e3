/*
 * Turns an itemref into a reference by name to an item, attached to whatever node encloses the
 * itemref; the handler makes no node of its own.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;

import vue.exam.core.content.NodeType;

/**
 * QTI itemref: references the item named by linkrefid from the current node.
 */
@AccessibleHandler
final class ItemRefHandler extends BaseQTIHandler {

    ItemRefHandler() {
        super("itemref");
    }

    /**
     * There is nothing to finish here, because open made no node and the node stack is as it was.
     */
    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        String linkrefid = element.getAttributeValue("linkrefid");
        // A missing or empty linkrefid only logs an error, and no reference is added.
        if (StringUtil.isEmpty(linkrefid)) {
            logger.error("itemref attribute must contain the name of an item");
        } else {
            context.addReference(context.getCurrentContentNode(), NodeType.ITEM, linkrefid);
        }
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
        documentation.setDefault("linkrefid", "null", null);
    }
}
