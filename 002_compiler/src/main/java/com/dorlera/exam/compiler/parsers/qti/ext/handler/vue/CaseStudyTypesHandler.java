/*
 * Groups case-study-type elements. open makes a node of a node type registered in this class.
 * close takes the CASE_STUDY_TYPES array gathered on that node and sets it on the previous content
 * node under the parameter attribute. If no type was added, close logs an error and sets nothing
 * on the parent.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.AcceptEverythingValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * CaseStudyTypes Handler
 */
@AccessibleHandler
final class CaseStudyTypesHandler extends BaseQTIHandler {

	/**
	 * Registered when the class is initialized, under the name case_study_types, with an
	 * AcceptEverythingValidator as its validator.
	 */
	static final NodeType NODE_TYPE = NodeType.addNodeType( "case_study_types", "Pearson VUE Case Study Types", new AcceptEverythingValidator() );

	CaseStudyTypesHandler() {
		super( VUEElement.CASE_STUDY_TYPES.toString() );
	}

	@Override
	public void close( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final ContentNode current = context.getCurrentContentNode();
		final ContentNode parent = context.getPreviousContentNode();

		// Child case-study-type elements fill this array when they close, before this element
		// closes. If there were none, the attribute is null.
		final Object caseStudyTypes = current.getAttribute( AttributeKey.CASE_STUDY_TYPES );
		if ( caseStudyTypes == null ) {
			logger.error( "Case study types not set" );
		} else {
			// The parent receives the array object itself under
			// ParameterHandler.PARAMETER_ATTRIBUTE, not the holder node.
			context.setAttribute( parent, ParameterHandler.PARAMETER_ATTRIBUTE, caseStudyTypes );
		}
	}

	@Override
	public void open( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		context.makeContentNode( NODE_TYPE );
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		
	}

}
