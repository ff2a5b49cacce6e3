package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * P:dropdown_response: an option of the enclosing drop-down, a RESPONSE named "item-ident" that
 * holds its ident under DROP_DOWN_OPTION_IDENT and its text as its LIST_LABEL, added to the
 * RESPONSES of the drop-down item. An option with no ident keeps a null ident, which the
 * drop-down's duplicate check reports from the second one on.
 */
@AccessibleHandler
final class DropDownResponseHandler extends BaseQTIHandler {

    DropDownResponseHandler() {
        super(NodeType.RESPONSE, VUEElement.DROPDOWN_RESPONSE.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        context.setAttribute(AttributeKey.LIST_LABEL, element.getPCData().trim());
        context.addToAttributeArray(context.getPreviousContentNode(NodeType.DROP_DOWN_ITEM),
                AttributeKey.RESPONSES, context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Map<String, String> attributes = element.getAttributes();
        String ident = attributes.remove("ident");
        ContentNode dropDown = context.getPreviousContentNode(NodeType.DROP_DOWN_ITEM);
        ContentNode option = context.makeContentNode(NodeType.RESPONSE,
                String.format("%s-%s", dropDown.getName(), ident));
        context.setAttributes(option, attributes);
        context.setAttribute(option, AttributeKey.DROP_DOWN_OPTION_IDENT, ident);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.setDefault("ident", "null", null);
    }
}
