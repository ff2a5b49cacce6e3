package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Turns each element into one filter condition: key and operator come from attributes, and the
 * value comes from the element text.
 */
@AccessibleHandler
final class OutcomesMetadataHandler extends BaseQTIHandler
{
    OutcomesMetadataHandler()
    {
        super(NodeType.OUTCOMES_METADATA, QTIElement.OUTCOMES_METADATA.toString());
    }

    /**
     * After Condition Metadata Handler Closes
     *
     * @param element the condition element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Surrounding whitespace is trimmed, so " 70 " is stored as "70". An empty body gives an
        // empty value.
        String value = element.getPCData().trim();
        context.setAttribute(AttributeKey.METADATA_VALUE, value);

        // Just add this condition metadata to the parent's metadata list, the operator and key has already been added
        // to this metadata via the open.
        ContentNode contentNode = context.getCurrentContentNode();
        ContentNode parent = context.getPreviousContentNode();

        // This makes the parent's FILTER_CONDITIONS non-null, which ObjectsConditionHandler checks
        // before keeping the parent.
        context.addToAttributeArray(parent, AttributeKey.FILTER_CONDITIONS, contentNode);
    }

    /**
     * Before Condition Metadata Handler Opens
     *
     * @param element the condition element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        ContentNode contentNode = context.makeContentNode(NodeType.OUTCOMES_METADATA);

        Map<String, String> attributes = element.getAttributes();
        // Only mdName and mdOperator are renamed. Any other attribute is passed on under its XML
        // name.
        ElementUtil.renameKey("mdName", AttributeKey.METADATA_KEY, attributes);
        ElementUtil.renameKey("mdOperator", AttributeKey.OPERATOR, attributes);
        context.setAttributes(contentNode, attributes);
    }

    /**
     * Update the QTIDocumentation for each handler.
     *
     * @param documentation the QTIDocumentation to update
     */
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.setDefault("mdName", "null", null);
        documentation.setDefault("mdOperator", "null", null);
    }
}
