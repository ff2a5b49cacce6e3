/*
 * Turns a decvar element into a VARIABLE node and appends it to an attribute array chosen per
 * instance. All the work happens in open; close only checks its arguments. Which node receives the
 * variable depends on addToCurrent, fixed when the handler is built.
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

/**
 * Handles the opening and closing of an "decvar" tag in the QTI
 * schema.
 *
 */
@AccessibleHandler
final class DecVarHandler extends BaseQTIHandler {
	/**
	 * When true, the variable is built free-standing and added to the current node. When false, it
	 * becomes the current node via makeContentNode and is added to the node below it.
	 */
	private final boolean addToCurrent;
	/**
	 * The attribute array that receives the variable. It is not checked for null.
	 */
	private final AttributeKey key;

	DecVarHandler(final AttributeKey key, final boolean addToCurrent) {
		super(NodeType.VARIABLE, QTIElement.DECVAR.toString());

		this.key = key;
		this.addToCurrent = addToCurrent;
	}

	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);
	}

	@Override
	public void open(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		// Only the false branch goes through the context, which is why the two branches pick
		// different target nodes below.
		final ContentNode newVariable = addToCurrent ? new ContentNode(NodeType.VARIABLE, null) : context.makeContentNode(NodeType.VARIABLE, null);
		final Map<String, String> attributes = element.getAttributes();

		// respident is stored under the RESPONSE_NAME key, so the variable names the response it
		// declares.
		ElementUtil.renameKey("respident", AttributeKey.RESPONSE_NAME, attributes);
		context.setAttributes(newVariable, attributes);
		if (addToCurrent) {
			context.addToAttributeArray(key, newVariable);
		} else {
			// The freshly made variable is now the current node, so its parent is reached as the
			// previous node.
			context.addToAttributeArray(context.getPreviousContentNode(), key, newVariable);
		}
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation) {
		// The comment marks respident as not DTD-valid, while its default still comes from
		// RESPONSE_NAME.
		documentation.setDefault("respident", String.valueOf(AttributeKey.RESPONSE_NAME.getDefault()),
										QTICommentEnum.DTD_INVALID.getComment());
	}
}
