/*
 * Groups comparison operators for a condition. open makes a LOGICAL_OPERATOR node whose boolean
 * operation defaults to AND, which operator elements inside then append to. close appends the
 * finished node to the OPERATORS array of the node below it, normally the enclosing condition.
 * Nested groups therefore form an operator tree.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Converts the QTI &lt;condvar&gt; tag to it's proper ContentNode
 * representation.
 *
 */
@AccessibleHandler
final class ConditionVarHandler extends BaseQTIHandler {
	ConditionVarHandler() {
		super(NodeType.LOGICAL_OPERATOR, QTIElement.CONDITION_VAR.toString());
	}

	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		// This is the node made in open, with whatever operators its children added.
		final ContentNode operator = context.getCurrentContentNode();
		final ContentNode condition = context.getPreviousContentNode();

		// Appending, rather than setting, lets one condition hold several groups.
		context.addToAttributeArray(condition, AttributeKey.OPERATORS, operator);
	}

	@Override
	public void open(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		context.makeContentNode(NodeType.LOGICAL_OPERATOR, null);
		context.setAttribute(AttributeKey.BOOLEAN_OPERATION, BooleanOperation.AND);
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation) {
		// No documentation for the condition variable element.
	}
}
