/*
 * Builds a score node for each of three ordered-list scoring elements and picks the node type from
 * the element name. All the work happens on close, once the text is complete; open only checks its
 * arguments. Empty text is logged as an error and nothing is built. Otherwise a new current node
 * gets the renamed attributes and the text as tokens, and is appended to the enclosing node's
 * response-actions array.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.HashMap;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;

/**
 * Handle the ordered list score elements (dichotomous, adjacent relative and adjacent absolute).
 */
final class OrderedListScoreHandler extends BaseQTIHandler
{
    /**
     * Maps each handled element name to the node type it produces. It is filled once in the static
     * block and only read afterwards.
     */
    private final static Map<String, NodeType> NODE_TYPES = new HashMap<>();
    static
    {
        NODE_TYPES.put(VUEElement.SCORE_DICHOTOMOUS.toString(), NodeType.SCORE_DICHOTOMOUS);
        NODE_TYPES.put(VUEElement.SCORE_ADJACENT_RELATIVE.toString(), NodeType.SCORE_ADJACENT_RELATIVE);
        NODE_TYPES.put(VUEElement.SCORE_ADJACENT_ABSOLUTE.toString(), NodeType.SCORE_ADJACENT_ABSOLUTE);
    }

    OrderedListScoreHandler()
    {
        super(VUEElement.SCORE_DICHOTOMOUS.toString(),
              VUEElement.SCORE_ADJACENT_RELATIVE.toString(),
              VUEElement.SCORE_ADJACENT_ABSOLUTE.toString());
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

        String pcData = element.getPCData();
        if (StringUtil.isEmpty(pcData))
        {
            logger.error("The '" + element.getQualifiedName() + "' element is empty.");
        }
        else
        {
            // The key is a fixed prefix followed by the local name, so it has to match the names
            // used as keys in NODE_TYPES.
            final NodeType nodeType = NODE_TYPES.get("pearsonvue:" + element.getLocalName());

            context.makeContentNode(nodeType);
            final Map<String, String> attributes = element.getAttributes();
            // Renames the XML attribute names to content-node keys before copying; for example,
            // respident is stored as the response name. Attributes that are not renamed are copied
            // under their own names.
            ElementUtil.renameKey("respident", AttributeKey.RESPONSE_NAME, attributes);
            ElementUtil.renameKey("ident", AttributeKey.TARGET_WELL_IDENT, attributes);
            ElementUtil.renameKey("adjustment", AttributeKey.ORDERED_LIST_SCORE_ADJUSTMENT, attributes);
            ElementUtil.renameKey("action", AttributeKey.ORDERED_LIST_SCORE_ACTION, attributes);
            context.setAttributes(attributes);

            // The token text is stored as a single unparsed string.
            context.setAttribute(AttributeKey.ORDERED_LIST_TOKENS, pcData);
            // The previous node is the one enclosing this score element. Each score element adds
            // one entry to its array.
            context.addToAttributeArray(
                    context.getPreviousContentNode(),
                    AttributeKey.RESPONSE_ACTIONS,
                    context.getCurrentContentNode());
        }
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
