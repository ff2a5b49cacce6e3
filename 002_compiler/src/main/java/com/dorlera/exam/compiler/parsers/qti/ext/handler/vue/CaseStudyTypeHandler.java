/*
 * Creates a CASE_STUDY_TYPE content node for each case-study-type element and stores the element's
 * attributes with key renamed to CASE_STUDY_TYPE_KEY. On close, it adds the node to the
 * CASE_STUDY_TYPES array of the previous content node. Several sibling type elements therefore
 * gather in one array on the same parent.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * CaseStudyType Handler
 */
@AccessibleHandler
final class CaseStudyTypeHandler extends BaseQTIHandler {

	CaseStudyTypeHandler() {
		super( NodeType.CASE_STUDY_TYPE, VUEElement.CASE_STUDY_TYPE.toString() );
	}

	@Override
	public void close( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final ContentNode category = context.getCurrentContentNode();

		final ContentNode parent = context.getPreviousContentNode();
		// The node is added to an array, not set as a single value, so a second type does not
		// replace the first.
		context.addToAttributeArray( parent, AttributeKey.CASE_STUDY_TYPES, category );
	}

	@Override
	public void open( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final Map<String, String> attributes = element.getAttributes();
		// Only key is renamed. For example, key="A" is stored under CASE_STUDY_TYPE_KEY, and any
		// other attribute keeps its source name.
		ElementUtil.renameKey( "key", AttributeKey.CASE_STUDY_TYPE_KEY, attributes );

		// The node is made first and the attributes are set after it, through the one-argument
		// setAttributes.
		context.makeContentNode( NodeType.CASE_STUDY_TYPE );

		context.setAttributes( attributes );
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		
	}

}
