/*
 * Turns one comparison element into an operator node of a fixed node type, one handler instance
 * per element and type pair. open only checks its arguments. close builds a free-standing operator
 * node and appends it to the current node's OPERATORS array. It then fills that node from the
 * element's attributes and text. No new node is made through the context, so the current node
 * stays the enclosing logical operator throughout.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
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
final class ComparisonOperatorHandler extends BaseQTIHandler {
	private final NodeType nodeType;

    ComparisonOperatorHandler(final String element, final NodeType nodeType) {
		super(nodeType, element);

		// The superclass accepts a null node type, and super must run first, so this check is what
		// forbids null.
		Validator.notNull("nodeType", nodeType);

		this.nodeType = nodeType;
	}

	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		final ContentNode operatorNode = new ContentNode(nodeType, null);
		final Map<String, String> attributes = element.getAttributes();

		// the operator node is a property of the node
		// created in makeContentNode(NodeType.LOGICAL_OPERATOR)
		// so add it there.
		context.addToAttributeArray(context.getCurrentContentNode(), AttributeKey.OPERATORS, operatorNode);
		// Renaming before setAttributes puts the XML operator attribute under the
		// RELATIONAL_OPERATOR key instead of its raw name.
		ElementUtil.renameKey("operator", AttributeKey.RELATIONAL_OPERATOR, attributes);
		context.setAttributes(operatorNode, attributes);
		// The element's text is the value being compared against; it is set after the other
		// attributes.
		context.setAttribute(operatorNode, AttributeKey.VALUE, element.getPCData());
	}

	@Override
	public void open(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation) {
		// The documented defaults come from the attribute keys themselves, so they track whatever
		// those keys return.
		documentation.setDefault("operator", String.valueOf(AttributeKey.RELATIONAL_OPERATOR.getDefault()), null);
		documentation.setPCDataDefault("", String.valueOf(AttributeKey.VALUE.getDefault()));
	}
}
