/*
 * Copies one named value into the order_parameters node of the current content node. The work
 * happens on close, where the element's pname attribute and text content are read, and open only
 * checks its arguments. The text becomes an attribute named by pname on that node, so
 * SelectionOrderingHandler.close no longer sees it as empty.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

@AccessibleHandler
final class SequenceParameterHandler extends BaseQTIHandler {

    SequenceParameterHandler() {
        super(QTIElement.SEQUENCE_PARAMETER.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Inside selection_ordering this is the SELECTION node whose order_parameters default was
        // set on open.
        ContentNode currentContentNode = context.getCurrentContentNode();

        // retrieve the order parameters node of the current node
        ContentNode orderParameters = (ContentNode) currentContentNode.getAttribute(AttributeKey.ORDER_PARAMETERS);
        // If no order_parameters node is reachable from the current node, an error is logged and
        // the element is ignored.
        if (orderParameters == null) {
            logger.error("Invalid state: order_parameters are null.");
        } else {
            // retrieving the pname attribute
            String pName = element.getAttributes().get("pname");
            // retrieving the element's content
            String pcData = element.getPCData();

            // pname is checked first, so an element lacking both pname and text reports only the
            // pname error. For example, pname="count" with text 3 sets count to "3" on
            // order_parameters.
            if (StringUtil.isEmpty(pName)) {
                logger.error("pname attribute is not specified or has an empty value");
            } else if (StringUtil.isEmpty(pcData)) {
                logger.error(element.getQualifiedName() + " element contains no data, unable to set the '" + pName
                        + "' attribute.");
            } else {
                // writing the data to the order parameters node
                context.setAttribute(orderParameters, pName, pcData);
            }
        }
    }

    /**
     * Nothing is needed on open because both the name and the value are read on close.
     */
    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Documents the sequence parameter element with the string "null" as its default.
        documentation.setDefault("pearsonvue:sequence_parameter", "null", null);
    }

}
