/*
 * Builds comparison operator nodes for a QTI variable condition element, one node per node type
 * given to the constructor. On close, each operator node receives the element's attributes, with
 * respident stored as RESPONSE_NAME. Each node also receives the element text as VALUE, except for
 * the empty unanswered, cheatingOccurred and responseLocked elements. When several node types are
 * configured, an OR logical operator node is made first. On open, VAR_LT and VAR_GT comparisons
 * are checked against the item's string responses.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.BooleanOperation;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.driver.control.items.ResponseType;

@AccessibleHandler
final class VarHandler extends BaseQTIHandler {

	private final Collection<NodeType> nodeTypes;

	VarHandler(final String element, final NodeType ... nodeTypes) {
		super(element);
		// The varargs are copied into a list. The list's size decides in close whether an OR node
		// is needed.
		this.nodeTypes = new ArrayList<NodeType>(Arrays.asList((nodeTypes)));
	}

	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		// With two or more node types, for example (A, B), one LOGICAL_OPERATOR node set to OR is
		// made through the context and added to the previous content node's OPERATORS. One node
		// each for A and B follows.
		if (this.nodeTypes.size() > 1) {
			ContentNode logicalOperator = context.makeContentNode(NodeType.LOGICAL_OPERATOR, null);
			context.setAttribute(logicalOperator, AttributeKey.BOOLEAN_OPERATION, BooleanOperation.OR);
			context.addToAttributeArray(context.getPreviousContentNode(), AttributeKey.OPERATORS, logicalOperator);
		}

		for (NodeType nodeType : this.nodeTypes) {
			ContentNode operatorNode = new ContentNode(nodeType, null);
			Map<String, String> attributes = element.getAttributes();
			ElementUtil.renameKey("respident", AttributeKey.RESPONSE_NAME, attributes);
			context.setAttributes(operatorNode, attributes);
			// The qualified name is compared ignoring case against the three text-less elements.
			// For these, VALUE is left unset.
			if (element.getQualifiedName().equalsIgnoreCase(QTIElement.UNANSWERED.toString()) || element.getQualifiedName().equalsIgnoreCase(QTIElement.CHEATING_OCCURRED.toString()) ||
					element.getQualifiedName().equalsIgnoreCase(QTIElement.RESPONSE_LOCKED.toString())) {
				// Note: No text exists between tags for <unanswered/>, <cheatingOccurred/> or <responseLocked/> elements
				// So do nothing
			} else {
				String pcData = element.getPCData(false);
				context.setAttribute(operatorNode, AttributeKey.VALUE, pcData);
			}
			// Each operator node goes to whatever node is current after the optional OR node was
			// made. All nodes built for one element carry the same attributes and value.
			context.addToAttributeArray(context.getCurrentContentNode(), AttributeKey.OPERATORS, operatorNode);
		}
	}

	@Override
	public void open(final Element element, final QTIParserContext context, final Logger logger) {
		
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);
		
		String elementName = element.getQualifiedName();
		// Names are lower-cased with Locale.ENGLISH, so the result does not depend on the default
		// locale. They are matched as substrings, so any qualified name containing the VAR_LT or
		// VAR_GT element name takes this path.
		if (elementName.contains(QTIElement.VAR_LT.toString().toLowerCase(Locale.ENGLISH)) | elementName.contains(QTIElement.VAR_GT.toString().toLowerCase(Locale.ENGLISH))) {
			ContentNode itemNode = context.getPreviousContentNode(NodeType.ITEM);
			ContentNode[] items = (ContentNode[]) itemNode.getAttribute(AttributeKey.ITEMS);
			if (items != null && items.length > 0) {
				for (ContentNode item : items) {
					String respIdent = element.getAttributeValue("respident");
					String respType = (String) item.getAttribute(AttributeKey.RESPONSE_TYPE);
					// An item whose name equals the element's respident and whose response type is
					// STRING makes this comparison an error. Items without a response type are
					// skipped.
					if (respType != null && item.getName().equals(respIdent) && respType.equals(ResponseType.STRING.toString())) {
						logger.error("Invalid response outcome condition [" + elementName + "] for the string response " + respIdent);
					}
				}
			}
		}
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation) {
		// Every configured node type is registered, matching the nodes close can produce.
		for (NodeType nodeType : this.nodeTypes) {
			documentation.addNodeType(nodeType);
		}
		documentation.setDefault("respident", String.valueOf(AttributeKey.RESPONSE_NAME.getDefault()), null);
	}
}
