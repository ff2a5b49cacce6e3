/*
 * Turns a resprocessing element into a response rule set node. open makes the node. close runs
 * once the element's children are parsed, and stores the node that is current then as the
 * RESPONSE_RULE_SET attribute of the enclosing ITEM node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.AcceptEverythingValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;

/**
 * QTI resprocessing: the item's RESPONSE_RULE_SET, which holds the declared variables and the
 * response conditions.
 */
@AccessibleHandler
final class ResprocessingHandler extends BaseQTIHandler {

    /**
     * Registered once when the class loads. Its AcceptEverythingValidator lets the node hold any
     * attributes and children, so nothing inside a resprocessing block is rejected by this node's
     * validation.
     */
    static final NodeType NODE_TYPE = NodeType.addNodeType("response_rule_set", "Response Rule Set", new AcceptEverythingValidator());

    ResprocessingHandler() {
        super(NODE_TYPE, "resprocessing");
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        context.setAttribute(context.getPreviousContentNode(NodeType.ITEM), AttributeKey.RESPONSE_RULE_SET,
                context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        context.makeContentNode(NODE_TYPE);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
