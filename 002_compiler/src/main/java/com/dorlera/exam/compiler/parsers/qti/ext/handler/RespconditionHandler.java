/*
 * Makes one RESPONSE_CONDITION node for each respcondition and copies every attribute of the
 * element onto it. On close the node is appended to the enclosing node, so the conditions stay in
 * the order in which they close.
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
 * QTI respcondition: a RESPONSE_CONDITION with its attributes (title), its operators and actions,
 * appended to the rule set's RESPONSE_CONDITIONS.
 */
@AccessibleHandler
final class RespconditionHandler extends BaseQTIHandler {

    /**
     * The node type is registered once, when the class is initialised, and its validator accepts
     * any content.
     */
    static final NodeType NODE_TYPE = NodeType.addNodeType("response_condition", "Response Condition", new AcceptEverythingValidator());

    RespconditionHandler() {
        super(NODE_TYPE, "respcondition");
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        // The condition is still current at close, so the previous node is the node that encloses
        // it.
        context.addToAttributeArray(context.getPreviousContentNode(), AttributeKey.RESPONSE_CONDITIONS,
                context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        context.makeContentNode(NODE_TYPE);
        // Without a node argument this targets the node just made, which is now current.
        context.setAttributes(element.getAttributes());
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
