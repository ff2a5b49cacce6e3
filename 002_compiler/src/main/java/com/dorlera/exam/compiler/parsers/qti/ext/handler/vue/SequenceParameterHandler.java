/*
 * Handles a sequence parameter element in two steps. open creates a content node of the sequence
 * parameter type registered by this class. close copies that node's parameter value onto the order
 * parameters of the enclosing node, under the key named by pname. Between the two calls the node's
 * PARAMETER_VALUE or PARAMETER_VALUE_ARRAY attribute has to be filled in, because close reads it
 * from the current node. Every problem in close is logged rather than thrown, and each one leaves
 * the order parameters unchanged.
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

import java.util.NoSuchElementException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * <p>
 * Handles the sequence parameter element and registers a new {@link vue.exam.core.content.NodeType}.
 * The sequence parameter inside QTI will be converted to an attribute on the order parameters of the parent
 * {@link vue.exam.core.content.ContentNode}
 * </p>
 */
@AccessibleHandler
final class SequenceParameterHandler extends BaseQTIHandler {

    /**
     * The node type is registered once, when the class is initialised, together with the validator
     * used for sequence parameter nodes.
     */
    static final NodeType NODE_TYPE = NodeType.addNodeType("sequence_parameter", "Example Corp Sequence Parameters", new SequenceParameterNodeValidator());

    SequenceParameterHandler() {
        super(VUEElement.SEQUENCE_PARAMETER.toString());
    }

    /**
     * select the {@link vue.exam.core.content.AttributeKey} from the parsed QTI using the 'pname'
     * and add the attribute onto the order parameters of the parent {@link vue.exam.core.content.ContentNode}
     */
    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Text content is logged as an error but does not stop the rest of close.
        if (!StringUtil.isEmpty(element.getPCData())) {
            logger.error(element.getQualifiedName() + " cannot contain CData");
        }

        String pName = (String)element.getAttributes().get("pname");
        if (StringUtil.isEmpty(pName)) {
            logger.error("pname attribute is not specified or has an empty value");
        } else {
            ContentNode contentNode = context.getCurrentContentNode();
            Object parameterValue = contentNode.getAttribute(SequenceParameterNodeValidator.PARAMETER_VALUE);
            Object parameterValueArray = contentNode.getAttribute(SequenceParameterNodeValidator.PARAMETER_VALUE_ARRAY);
            if ((parameterValue == null) && (parameterValueArray == null)) {
                logger.error("Value of " + pName + " parameter is not set.");
            } else {
                ContentNode parent = context.getPreviousContentNode();
                // The previous content node is the enclosing one. Its ORDER_PARAMETERS attribute
                // must already hold a node, and that node receives the value.
                ContentNode orderParameters = (ContentNode)parent.getAttribute(AttributeKey.ORDER_PARAMETERS);
                if (orderParameters == null) {
                    logger.error("Invalid state: order_parameters are null.");
                } else {
                    try {
                        // pname must name an AttributeKey that selectorFromString recognises. An
                        // unknown name throws NoSuchElementException, which is caught and logged,
                        // so the value is dropped.
                        AttributeKey key = AttributeKey.selectorFromString(pName);
                        // The scalar value takes precedence when both are set; the array is used
                        // only when PARAMETER_VALUE is null.
                        Object value = parameterValue != null ? parameterValue : parameterValueArray;
                        context.setAttribute(orderParameters, key, value);
                    } catch (NoSuchElementException ignored) {
                        logger.error("Unable to resolve '" + pName + "' attribute.");
                    }
                }
            }
        }
    }

    /**
     * Create a {@link ContentNode} with {@link #NODE_TYPE}
     */
    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.makeContentNode(NODE_TYPE);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        //no-op
    }
}
