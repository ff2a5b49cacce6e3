/*
 * Takes a content-balancer element only when its name attribute is case_study. On open, it creates
 * a CASE_STUDY_CONTENT_BALANCER content node. On close, it stores that node on the previous
 * content node under the sequence parameter value key. The element's own attributes are not copied
 * onto the node.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.SequenceParameterNodeValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * CaseStudyContentBalancer Handler
 */
@AccessibleHandler
final class CaseStudyContentBalancerHandler extends BaseQTIHandler {

	CaseStudyContentBalancerHandler() {
		super( NodeType.CASE_STUDY_CONTENT_BALANCER, VUEElement.CONTENT_BALANCER.toString() );
	}

	@Override
	public boolean canHandle( final Element element ) {
		// The base check alone would accept any content-balancer element. The name test, which
		// ignores case, narrows this handler to name="case_study", so a balancer with another name
		// or no name is not handled here.
		return super.canHandle( element ) && "case_study".equalsIgnoreCase( element.getAttributeValue( "name" ) );
	}

	@Override
	public void close( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final ContentNode balancer = context.getCurrentContentNode();
		final ContentNode parent = context.getPreviousContentNode();

		// The parent receives the balancer node object itself, under the key that
		// SequenceParameterNodeValidator defines.
		context.setAttribute( parent, SequenceParameterNodeValidator.PARAMETER_VALUE, balancer );
	}

	@Override
	public void open( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		// No node name is passed here, unlike the border and background handlers, which pass
		// createUniqueNodeName.
		context.makeContentNode( NodeType.CASE_STUDY_CONTENT_BALANCER );
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		documentation.addCondition( "name=case_study" );
		documentation.setDefault( "name", "null", null );
	}

}
