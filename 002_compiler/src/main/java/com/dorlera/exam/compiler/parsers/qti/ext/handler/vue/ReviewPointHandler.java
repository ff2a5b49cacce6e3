/*
 * Creates a review point content node from a review point element and links it into the
 * REVIEW_POINTS array of the enclosing node. Before the node's attributes are set, the deprecated
 * answer_final attribute is folded into input_disabled, so only the newer key reaches the node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class ReviewPointHandler extends BaseQTIHandler {

    ReviewPointHandler() {
        super(NodeType.REVIEW_POINT, VUEElement.REVIEW_POINT.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    /**
     * Maps the deprecated answer_final attribute onto input_disabled, which defaults to true when neither is given.
     */
    private static Map<String, String> convertAnswerFinal(final Element element, final Logger logger) {
        Map<String, String> attributes = element.getAttributes();

        final String answerFinal = attributes.remove(AttributeKey.ANSWER_FINAL.toString());
        final String inputDisabled = attributes.remove(AttributeKey.INPUT_DISABLED.toString());

        // When both attributes are present, the error is logged and neither value is put back, so
        // the node gets no input_disabled entry. answer_final alone is copied over with a warning;
        // for example, answer_final="false" becomes input_disabled="false".
        if ((inputDisabled != null) && (answerFinal != null)) {
            logger.error(String.format("Cannot use both the deprecated attribute \"%s\" and the \"%s\" attribute on the same element.",
                    AttributeKey.ANSWER_FINAL.toString(),
                    AttributeKey.INPUT_DISABLED.toString()));
        } else if (answerFinal != null) {
            logger.warning(String.format("The attribute \"%s\" is deprecated. Please use \"%s\" instead.",
                    AttributeKey.ANSWER_FINAL.toString(),
                    AttributeKey.INPUT_DISABLED.toString()));
            attributes.put(AttributeKey.INPUT_DISABLED.toString(), answerFinal);
        } else {
            attributes.put(
                    AttributeKey.INPUT_DISABLED.toString(),
                    inputDisabled == null ? String.valueOf(true) : inputDisabled);
        }

        return attributes;
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The node must be made first so that setAttributes and writeCurrentContentNode act on it.
        // It is then appended to the previous (enclosing) node's review point array; close only
        // checks its arguments.
        context.makeContentNode(NodeType.REVIEW_POINT);

        Map<String, String> attributes = convertAnswerFinal(element, logger);
        context.setAttributes(attributes);
        context.writeCurrentContentNode();
        context.addToAttributeArray(context.getPreviousContentNode(), AttributeKey.REVIEW_POINTS, context.getCurrentContentNode());
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        //no-op
    }
}
