/*
 * Builds one input validator node per element, of the node type given at construction, so one
 * class serves several validator elements. open makes the node and copies the element's attributes
 * onto it, with operator moved to the relational operator key first. close then appends the
 * current node to the INPUT_VALIDATORS array of the node before it.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;

/**
 * Parses an input validator inside <code>pearsonvue:input_validation</code>: a node of the
 * validator's type with the element's attributes (<code>operator</code> as the relational
 * operator), added to the INPUT_VALIDATORS of the enclosing node.
 */
@AccessibleHandler
final class InputValidatorHandler extends BaseQTIHandler {

    /**
     * The type of every node this handler makes; the same value is also passed to the base class.
     */
    private final NodeType nodeType;

    InputValidatorHandler(final String element, final NodeType nodeType) {
        super(nodeType, element);
        this.nodeType = nodeType;
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("context", context);
        context.addToAttributeArray(context.getPreviousContentNode(), AttributeKey.INPUT_VALIDATORS,
                context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        context.makeContentNode(nodeType);
        final Map<String, String> attributes = element.getAttributes();
        // Renaming before setAttributes stores the value under the RELATIONAL_OPERATOR name
        // instead of operator. With no operator attribute the map is left as it is.
        ElementUtil.renameKey("operator", AttributeKey.RELATIONAL_OPERATOR, attributes);
        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
