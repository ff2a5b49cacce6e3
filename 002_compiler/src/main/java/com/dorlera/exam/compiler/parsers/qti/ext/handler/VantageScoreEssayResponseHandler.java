/*
 * Handles the vantage score-essay-response element. Open checks that the enclosing response
 * condition is evaluated on delivery completion, creates a VANTAGE_EVALUATION node through the
 * context, and sets the element's attributes through the context. Close appends that node to the
 * condition's RESPONSE_ACTIONS array. The pairing relies on the context's order: the condition is
 * current at open, and at close the evaluation node is current and the condition is the previous
 * content node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTICommentEnum;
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

@AccessibleHandler
final class VantageScoreEssayResponseHandler extends BaseQTIHandler {

    VantageScoreEssayResponseHandler() {
        super(NodeType.VANTAGE_EVALUATION, QTIElement.VANTAGE_SCORE_ESSAY_RESPONSE.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
    	Validator.notNull("element", element);
    	Validator.notNull("context", context);
    	Validator.notNull("logger", logger);
    	
        ContentNode action = context.getCurrentContentNode();
        // This is the respcondition node that was current when open ran.
        ContentNode condition = context.getPreviousContentNode();
        context.addToAttributeArray(condition, AttributeKey.RESPONSE_ACTIONS, action);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
    	Validator.notNull("element", element);
    	Validator.notNull("context", context);
    	Validator.notNull("logger", logger);
    	
        ContentNode responseCondition = context.getCurrentContentNode();
        // A missing or different evaluatedWhen value only logs an error. The evaluation node is
        // still created, so parsing goes on and further problems can be reported.
        if (!"deliveryComplete".equals(responseCondition.getAttribute(AttributeKey.EVALUATED_WHEN))) {
            logger.error("An \"evaluatedWhen\" attribute of \"deliveryComplete\" must be specified " +
                    "for the respcondition containing \"vantage:scoreEssayResponse\"");
        }
        context.makeContentNode(NodeType.VANTAGE_EVALUATION, null);
        Map<String, String> attributes = element.getAttributes();
        // respident is stored under RESPONSE_NAME before setAttributes. It is renamed after
        // makeContentNode so the attributes land on the new evaluation node.
        ElementUtil.renameKey("respident", AttributeKey.RESPONSE_NAME, attributes);
        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // All three attributes are documented with their AttributeKey defaults and marked as
        // required by the DTD.
        documentation.setDefault("respident", String.valueOf(AttributeKey.RESPONSE_NAME.getDefault()), QTICommentEnum.DTD_REQUIRED.getComment());
        documentation.setDefault("varname", String.valueOf(AttributeKey.VARIABLE_NAME.getDefault()), QTICommentEnum.DTD_REQUIRED.getComment());
        documentation.setDefault("promptCode", String.valueOf(AttributeKey.PROMPT_CODE.getDefault()), QTICommentEnum.DTD_REQUIRED.getComment());
    }
}
