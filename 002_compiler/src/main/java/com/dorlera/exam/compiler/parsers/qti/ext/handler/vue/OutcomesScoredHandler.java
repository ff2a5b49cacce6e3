/*
 * Turns a scored-outcome element into a filter-condition node that carries only the element's
 * attributes. That node is added to the enclosing content node's filter-conditions array. The work
 * happens on open because no element text is used, and close only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handle the &lt;pearsonvue:outcomes_scored&gt; element.
 */
@AccessibleHandler
final class OutcomesScoredHandler extends BaseQTIHandler
{
    OutcomesScoredHandler()
    {
        super(NodeType.OUTCOMES_SCORED, VUEElement.OUTCOMES_SCORED.toString());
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

        // Built with new rather than through the context, so the current node fetched below is
        // still the enclosing one that owns the filter conditions.
        final ContentNode contentNode = new ContentNode(NodeType.OUTCOMES_SCORED, null /* No ident */);
        context.setAttributes(contentNode, element.getAttributes());

        final ContentNode parent = context.getCurrentContentNode();
        context.addToAttributeArray(parent, AttributeKey.FILTER_CONDITIONS, contentNode);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
    }
}
