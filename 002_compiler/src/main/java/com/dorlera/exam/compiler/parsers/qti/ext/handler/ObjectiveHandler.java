package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * This class represents a Objective XML element.
 */
@AccessibleHandler
final class ObjectiveHandler extends BaseQTIHandler
{
    ObjectiveHandler()
    {
        super(NodeType.OBJECTIVE, QTIElement.OBJECTIVE.toString());
    }

    /**
     * After Objective Handler Closes
     *
     * @param element the objective element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Both nodes are read before writeCurrentContentNode, so the reference below uses this
        // objective and its enclosing node.
        ContentNode objective = context.getCurrentContentNode();
        ContentNode parent = context.getPreviousContentNode();
        context.writeCurrentContentNode();
        // The parent refers to the objective by name through OBJECTIVE_REFERENCES, not by holding
        // the node. A top-level objective gets no reference.
        if (parent != null)
        {
            context.addReference(parent, AttributeKey.OBJECTIVE_REFERENCES, NodeType.OBJECTIVE, objective.getName());
        }
    }

    /**
     * Before Objective Handler Opens
     *
     * @param element the objective element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        String ident = ElementUtil.getIdentValue(element, context, logger);
        // The ident value becomes the objective's name, which the parent's reference uses on
        // close.
        ContentNode objective = context.makeContentNode(NodeType.OBJECTIVE, ident);

        // Create the page
        ContentNode page = new ContentNode(NodeType.PAGE, context.createUniqueNodeName());
        context.setAttribute(objective, AttributeKey.PAGE, page);

        // Create the page layout
        Object pageLayout = new ContentNode(NodeType.BLOCK, null);
        context.setAttribute(page, AttributeKey.PAGE_LAYOUT, pageLayout);
    }

    /**
     * Update the QTIDocumentation for each handler.
     *
     * @param documentation the QTIDocumentation to update
     */
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.setDefault("ident", "null", null);
    }
}
