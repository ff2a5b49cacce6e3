/*
 * Turns a set-var element into an action node whose type comes from its action attribute, with
 * "set" used when the attribute is missing. close builds the node, copies over the element's other
 * attributes and its text as the value, and then appends the node to the previous content node's
 * response actions. open only checks its arguments, and updateDocumentation lists every node type
 * this handler can produce.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;
import vue.exam.core.util.CaseInsensitiveMap;

@AccessibleHandler
final class SetVarHandler extends BaseQTIHandler {

    private static final String ACTION_ATTRIBUTE = "action";

    /**
     * Keys are looked up without regard to case, so "SetMax", "SETMAX" and "setmax" all give
     * SET_MAX_ACTION.
     */
    private static final Map<String, NodeType> ACTION_TO_NODETYPES = new CaseInsensitiveMap<NodeType>();

    /**
     * Used when the element has no action attribute, so it resolves to SET_ACTION.
     */
    private static final String DEFAULT_VALUE = "set";

    static {
        ACTION_TO_NODETYPES.put("add", NodeType.ADD_ACTION);
        ACTION_TO_NODETYPES.put("subtract", NodeType.SUBTRACT_ACTION);
        ACTION_TO_NODETYPES.put("divide", NodeType.DIVIDE_ACTION);
        ACTION_TO_NODETYPES.put("multiply", NodeType.MULTIPLY_ACTION);
        ACTION_TO_NODETYPES.put("set", NodeType.SET_ACTION);
        ACTION_TO_NODETYPES.put("setmax", NodeType.SET_MAX_ACTION);
    }

    SetVarHandler() {
        super(QTIElement.SET_VAR.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final String actionType = element.getAttributeValue(ACTION_ATTRIBUTE, DEFAULT_VALUE);

        // Any action not among the six keys gives null here. For example, "mod" reaches the error
        // branch, and no node is created.
        final NodeType nodeType = ACTION_TO_NODETYPES.get(actionType);

        if (nodeType == null) {
            // The message lists the valid keys from the map itself, so adding a new action keeps
            // the message accurate.
            logger.error("The " + element.getQualifiedName() + " element must contain a valid " +
                                 "action. Valid actions are: " + ACTION_TO_NODETYPES.keySet() + ". Found: " +
                                 actionType);
        } else {
            context.makeContentNode(nodeType);

            final Map<String, String> attributes = element.getAttributes();
            // The action is removed before setAttributes so that it is not written onto the node
            // as an ordinary attribute, since the node type already encodes it.
            attributes.remove(ACTION_ATTRIBUTE);

            final String pcData = element.getPCData();

            context.setAttributes(attributes);

            // An element with no text is still turned into a node and linked below; only the VALUE
            // attribute is left out and an error is logged.
            if (StringUtil.isEmpty(pcData)) {
                logger.error("The " + element.getQualifiedName() + " element must contain PCData.");
            } else {
                context.setAttribute(AttributeKey.VALUE, pcData);
            }

            // The node made above is the current node and is added to the previous node's
            // RESPONSE_ACTIONS array, so actions collect on that node in document order.
            context.addToAttributeArray(context.getPreviousContentNode(), AttributeKey.RESPONSE_ACTIONS,
                                        context.getCurrentContentNode());

        }
    }

    /** {@inheritDoc} */
    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        for (final NodeType type : ACTION_TO_NODETYPES.values()) {
            documentation.addNodeType(type);
        }
    }
}
