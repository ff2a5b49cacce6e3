/*
 * Builds one LOGICAL_OPERATOR node for each and, or and not element. Enclosed operators close
 * first and fill its OPERATORS, and on its own close it is added to the node enclosing it.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;

import java.util.Locale;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.NodeType;

/**
 * QTI and, or and not inside a conditionvar: a LOGICAL_OPERATOR of that operation whose operators
 * are the enclosed conditions, added to the enclosing operator's OPERATORS.
 */
@AccessibleHandler
final class LogicalOperatorHandler extends BaseQTIHandler {

    LogicalOperatorHandler() {
        super(NodeType.LOGICAL_OPERATOR, "and", "or", "not");
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        // At close the operator is still current, so the previous node is the one that encloses
        // it.
        context.addToAttributeArray(context.getPreviousContentNode(), AttributeKey.OPERATORS,
                context.getCurrentContentNode());
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        context.makeContentNode(NodeType.LOGICAL_OPERATOR, null);
        // The tag upper-cased with a fixed locale picks the operation, so "or" becomes OR.
        // Enum.valueOf throws IllegalArgumentException if no constant has that name.
        context.setAttribute(AttributeKey.BOOLEAN_OPERATION,
                BooleanOperation.valueOf(element.getQualifiedName().toUpperCase(Locale.ENGLISH)));
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
