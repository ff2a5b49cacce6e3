/*
 * Maps the QTI assessment element onto an ASSESSMENT content node. open makes a node named by the
 * element's ident and copies every other XML attribute onto it. close gives the current node an
 * empty SELECTION node when it has none, then writes the current node through the context.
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

import java.util.HashMap;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handles the opening and closing of an "assessment" tag in the QTI
 * schema.
 *
 */
@AccessibleHandler
final class AssessmentHandler extends BaseQTIHandler {
	AssessmentHandler() {
		// The node type here feeds only the generated documentation. The element name is the
		// single tag this handler accepts.
		super(NodeType.ASSESSMENT, QTIElement.ASSESSMENT.toString());
	}

	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		// A default is added only when nothing set a selection while the assessment's children
		// were parsed, so an explicit selection is never replaced.
		if (context.getCurrentContentNode().getAttribute(AttributeKey.SELECTION) == null) {
			context.setAttribute(AttributeKey.SELECTION, new ContentNode(NodeType.SELECTION, null));
		}
		// Writing comes after the default, so the written node always carries a SELECTION
		// attribute.
		context.writeCurrentContentNode();
	}

	@Override
	public void open(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		final String ident = ElementUtil.getIdentValue(element, context, logger);

		final ContentNode assessment = context.makeContentNode(NodeType.ASSESSMENT, ident);

		// The attributes go into a new HashMap first, so removing ident leaves the element's own
		// map untouched. ident is dropped because it already names the node: ident="A1" plus
		// title="T" gives a node named A1 with only title copied.
		final Map<String, String> attributes = new HashMap<String, String>(element.getAttributes());
		attributes.remove("ident");

		context.setAttributes(assessment, attributes);
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation) {
		documentation.setDefault("ident", "null", null);
		documentation.addComment("xml:lang", QTICommentEnum.DTD_VALID_COMPILER_INVALID.getComment());
	}
}
