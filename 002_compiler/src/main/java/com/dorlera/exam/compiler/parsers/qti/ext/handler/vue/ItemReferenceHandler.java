/*
 * Builds an item-reference node for each reference element and links it in two directions. On
 * open, the new node points at an item by the element's ident. On close, the node is appended to
 * the reference list of the nearest earlier node of the type chosen at construction. Open must run
 * before close, because close takes the node that open made from the context's current node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class ItemReferenceHandler extends BaseQTIHandler {

    /**
     * Type of the earlier node that receives the reference on close. It is separate from the fixed
     * ITEM_REFERENCE type that this handler makes.
     */
    private final
    NodeType nodeType;

    ItemReferenceHandler(final NodeType nodeType) {
        super(NodeType.ITEM_REFERENCE, VUEElement.ITEM_REFERENCE.toString());
        this.nodeType = nodeType;
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final ContentNode pageRef = context.getCurrentContentNode();

        final ContentNode item = context.getPreviousContentNode(nodeType);

        // The reference is appended to the ITEM_REFERENCES array, so several references under one
        // node accumulate there in the order they close.
        context.addToAttributeArray(item, AttributeKey.ITEM_REFERENCES, pageRef);
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final Map<String, String> attributes = element.getAttributes();
        // ident is removed so that it serves only as the reference target and is not also copied
        // as a plain attribute by setAttributes below.
        final String referencedItem = attributes.remove("ident");
        final String itemReferenceName = context.createUniqueNodeName();
        final ContentNode pageRefNode = context.makeContentNode(NodeType.ITEM_REFERENCE, itemReferenceName);

        // The link to the item is recorded by ident and node type, not by node object.
        context.addReference(pageRefNode, AttributeKey.ITEM, NodeType.ITEM, referencedItem);

        ElementUtil.renameKey("require_complete_exhibits_display", AttributeKey.VIEW_EXHIBITS_COMPLETELY, attributes);

        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {

    }
}
