/*
 * Builds a STOPPING_RULE content node from a stopping-rule element and publishes it as the
 * sequence parameter value. open only checks its arguments. close reads varName, operator and the
 * element's text; if all three are present, it writes them under the node's attribute keys and
 * stores the node in the context under SequenceParameterNodeValidator.PARAMETER_VALUE.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.SequenceParameterNodeValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class StoppingRuleHandler
    extends BaseQTIHandler {
    StoppingRuleHandler() {
        super(NodeType.STOPPING_RULE, VUEElement.STOPPING_RULE.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        final Map<String, String> attributes = element.getAttributes();
        // varName and operator are taken out of the map so they are not copied under their raw
        // names; the same map, with any other attributes, becomes the node's attributes below.
        String varName = attributes.remove("varName");
        String operator = attributes.remove("operator");
        String pcData = element.getPCData();
        if (pcData != null) {
            pcData = pcData.trim();
        }

        // Checks run in order and only the first failure is logged; on any failure no node is
        // built. Text made only of whitespace trims to empty and fails the third check.
        if (StringUtil.isEmpty(varName)) {
            logger.error("varName attribute is not specified or has an empty value");
        }
        else if (StringUtil.isEmpty(operator)) {
            logger.error("operator attribute is not specified or has an empty value");
        }
        else if (StringUtil.isEmpty(pcData)) {
            logger.error(element.getQualifiedName() + " must contain a value.");
        }
        else {
            // Example: varName="score", operator="gt" and text " 10 " give
            // STOPPING_RULE_VARIABLE_NAME=score, OPERATOR=gt and VALUE=10.
            attributes.put(AttributeKey.STOPPING_RULE_VARIABLE_NAME.toString(), varName);
            attributes.put(AttributeKey.OPERATOR.toString(), operator);
            attributes.put(AttributeKey.VALUE.toString(), pcData);

            final ContentNode stoppingRule = new ContentNode(NodeType.STOPPING_RULE, null);
            context.setAttributes(stoppingRule, attributes);
            context.setAttribute(SequenceParameterNodeValidator.PARAMETER_VALUE, stoppingRule);
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {

    }
}
