/*
 * Turns an objective-reference element into a reference from the enclosing content node to an
 * objective, named by the linkrefid attribute. The work happens on open, because only the
 * attribute is needed, and close only checks its arguments. A missing or empty linkrefid is logged
 * as an error and no reference is added.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handle objective references.
 */
@AccessibleHandler
final class ObjectiveRefHandler extends BaseQTIHandler
{
    ObjectiveRefHandler()
    {
        super(VUEElement.OBJECTIVE_REFERENCE.toString());
    }

    @Override
    public void close(
            Element element,
            QTIParserContext context,
            Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    public void open(
            Element element,
            QTIParserContext context,
            Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final String linkrefid = element.getAttributeValue("linkrefid");

        if (StringUtil.isEmpty(linkrefid))
        {
            logger.error("An objective reference must have a linkrefid attribute.");
        }
        else
        {
            // This handler makes no node of its own, so the current node is the enclosing
            // element's node, which owns the reference list.
            final ContentNode parent = context.getCurrentContentNode();
            // Stores the id together with the OBJECTIVE node type under OBJECTIVE_REFERENCES. The
            // target is named by id here rather than held as a node.
            context.addReference(
                parent,
                AttributeKey.OBJECTIVE_REFERENCES,
                NodeType.OBJECTIVE,
                linkrefid);
        }
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.setDefault("linkrefid", "null", null);
    }
}
