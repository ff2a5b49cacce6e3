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
 * Handles the NDA element by building an NDA content node and storing it on the enclosing node
 * under the NDA attribute.
 */
@AccessibleHandler
final class NdaHandler extends BaseQTIHandler
{

    NdaHandler()
    {
        super(NodeType.NDA, QTIElement.NDA.toString());
    }

    /**
     * After A Handler Closes
     *
     * @param element the A element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        // Read before writeCurrentContentNode so the node stored on the parent is the one this
        // element opened.
        ContentNode nda = context.getCurrentContentNode();

        context.writeCurrentContentNode();
        ContentNode parent = context.getPreviousContentNode();
        // With no enclosing node, the NDA node is still written but is attached to nothing.
        if (parent != null)
        {
            parent.setAttribute(AttributeKey.NDA, nda);
        }
    }

    /**
     * Before A Handler Opens
     *
     * @param element the A element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.makeContentNode(NodeType.NDA);

        String introsection = element.getAttributeValue(AttributeKey.INTRO_SECTION.toString());
        // Unlike the accepted and refused sections below, the intro section is set only when the
        // element carries it.
        if (introsection != null)
        {
            context.setAttribute(AttributeKey.INTRO_SECTION, introsection);
        }

        String acceptedsection = element.getAttributeValue(AttributeKey.ACCEPTED_SECTION.toString());
        context.setAttribute(AttributeKey.ACCEPTED_SECTION, acceptedsection);

        String refusedsection = element.getAttributeValue(AttributeKey.REFUSED_SECTION.toString());
        context.setAttribute(AttributeKey.REFUSED_SECTION, refusedsection);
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
