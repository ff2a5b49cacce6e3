/*
 * Turns a lock-response element into a LOCK_RESPONSE content node that carries the element's
 * attributes unchanged. On close, the node is appended to the BUTTON_ACTIONS array of the node
 * before it, which the code treats as the enclosing material button. Open must run first, so that
 * the current node on close is the one it made.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
public class LockResponseHandler extends BaseQTIHandler {

    LockResponseHandler() {
        super(NodeType.LOCK_RESPONSE, VUEElement.LOCK_RESPONSE.toString());
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final ContentNode lockResponse = context.getCurrentContentNode();
        final ContentNode matButton = context.getPreviousContentNode();
        // Appending rather than setting lets one button hold several actions, kept in the order
        // they close.
        context.addToAttributeArray(matButton, AttributeKey.BUTTON_ACTIONS, lockResponse);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.makeContentNode(NodeType.LOCK_RESPONSE);

        final Map<String, String> attributes = element.getAttributes();
        // Attributes are copied without renaming, so the node keeps the source attribute names.
        context.setAttributes(attributes);
    }
}
