package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Collects OUTCOMES_METADATA filter conditions into an OBJECTS_CONDITION node and adds that node
 * to its parent's list.
 */
@AccessibleHandler
final class ObjectsConditionHandler extends BaseQTIHandler
{
    ObjectsConditionHandler()
    {
        super(NodeType.OBJECTS_CONDITION, QTIElement.OBJECTS_CONDITION.toString());
    }

    /**
     * After Objects Condition Handler Closes
     *
     * @param element the objects condition element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Take the top node
        ContentNode contentNode = context.getCurrentContentNode();
        // Only a condition that received at least one filter condition from its children is added
        // to the parent. An empty condition is dropped. Close does not write this node.
        if (contentNode.getAttribute(AttributeKey.FILTER_CONDITIONS) != null)
        {
            ContentNode parent = context.getPreviousContentNode();
            context.addToAttributeArray(parent, AttributeKey.OBJECTS_CONDITION, contentNode);
        }
    }

    /**
     * Before Objects Condition Handler Opens
     *
     * @param element the objects condition element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Children add their filter conditions to this node while it is the current node.
        context.makeContentNode(NodeType.OBJECTS_CONDITION);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
    }
}
