/*
 * Builds a message-action content node from the element's attributes on open. On close it appends
 * that node to the enclosing node's duration-actions array. open must run first: close reads the
 * node it created as the current node and the enclosing node as the previous one.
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
import vue.exam.core.content.NodeType;

/**
 * Handle the &lt;pearsonvue:message_action&gt; element.
 */
@AccessibleHandler
class MessageEventHandler extends BaseQTIHandler
{
    MessageEventHandler()
    {
        super(NodeType.MESSAGE_ACTION, VUEElement.MESSAGE_ACTION.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // One entry is added per message-action element. This relies on the node made in open
        // still being the current node.
        context.addToAttributeArray(
                context.getPreviousContentNode(),
                AttributeKey.DURATION_ACTIONS,
                context.getCurrentContentNode());
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.makeContentNode(NodeType.MESSAGE_ACTION);
        context.setAttributes(element.getAttributes());
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        
    }
}
