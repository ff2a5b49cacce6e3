/*
 * Turns an item-state outcome element into a filter-condition node attached to the enclosing
 * content node. The node is built on close, when the text is available. It gets the element's
 * attributes and, if the trimmed text is not empty, that text as its item state.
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
 * Handle the &lt;pearsonvue:outcomes_itemstate&gt; element.
 */
@AccessibleHandler
final class OutcomesItemStateHandler extends BaseQTIHandler
{
    OutcomesItemStateHandler()
    {
        super(NodeType.OUTCOMES_ITEMSTATE, VUEElement.OUTCOMES_ITEM_STATE.toString());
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

        // Built with new rather than through the context, so getCurrentContentNode below still
        // returns the enclosing node.
        final ContentNode contentNode = new ContentNode(NodeType.OUTCOMES_ITEMSTATE, null /* No ident */);
        context.setAttributes(contentNode, element.getAttributes());

        // Trimmed so that whitespace-only text counts as empty. Empty text is logged, but the node
        // is still attached without an item state.
        final String state = element.getPCData().trim();
        if (StringUtil.isEmpty(state))
        {
            logger.error(element.getQualifiedName() + " is empty");
        }
        else
        {
            context.setAttribute(contentNode, AttributeKey.ITEM_STATE, state);
        }

        final ContentNode parent = context.getCurrentContentNode();
        context.addToAttributeArray(parent, AttributeKey.FILTER_CONDITIONS, contentNode);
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
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
    }
}
