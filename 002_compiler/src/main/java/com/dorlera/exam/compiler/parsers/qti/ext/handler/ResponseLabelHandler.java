/*
 * Makes one RESPONSE node for each response_label, named from the enclosing multiple choice item
 * and the label's ident, and copies the label's other attributes onto it. On close the node is
 * added to that item's RESPONSES. The item is found by its type rather than as the node directly
 * below, so nodes in between make no difference.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * QTI response_label: a RESPONSE choice named "response-ident" whose VALUE is the label's ident,
 * added to the RESPONSES of the enclosing multiple choice item (a flow_label may stand between).
 */
@AccessibleHandler
final class ResponseLabelHandler extends BaseQTIHandler {

    ResponseLabelHandler() {
        super(NodeType.RESPONSE, "response_label");
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        // The response is current here, so the search walks past it to the nearest multiple choice
        // item.
        context.addToAttributeArray(context.getPreviousContentNode(NodeType.MULTIPLE_CHOICE_ITEM),
                AttributeKey.RESPONSES, context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        String ident = ElementUtil.getIdentValue(element, context, logger);
        ContentNode responseItem = context.getPreviousContentNode(NodeType.MULTIPLE_CHOICE_ITEM);
        ContentNode response = context.makeContentNode(NodeType.RESPONSE,
                String.format("%s-%s", responseItem.getName(), ident));
        Map<String, String> attributes = element.getAttributes();
        attributes.remove("ident");
        context.setAttributes(response, attributes);
        // The ident, removed from the attribute map above, is kept as VALUE instead.
        context.setAttribute(response, AttributeKey.VALUE, ident);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.setDefault("ident", "null", null);
    }
}
