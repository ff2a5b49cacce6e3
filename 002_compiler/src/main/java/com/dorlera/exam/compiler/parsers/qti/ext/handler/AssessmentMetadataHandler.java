/*
 * Gathers metadata that belongs to an assessment. open makes a node of a registered
 * assessment_metadata type. close reads the metadata nodes collected on that node under
 * CHILD_METADATA and hands each one to the assessment node below it. For each one it registers a
 * MetadataContentKeyReference and appends the metadata to the assessment's ASSESSMENT_METADATA
 * array. The code relies on the previous content node being the assessment.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.MetadataContentKeyReference;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.AcceptEverythingValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handles the opening and closing of a metadata tag on the assessment
 * level.
 *
 */
@AccessibleHandler
final class AssessmentMetadataHandler extends BaseQTIHandler {
	/**
	 * Registered once, when the class loads, with an AcceptEverythingValidator attached.
	 */
	private static final NodeType NODE_TYPE = NodeType.addNodeType("assessment_metadata", "Assessment Metadata", new AcceptEverythingValidator());

	AssessmentMetadataHandler() {
		// No node type is passed, so the documentation for this element carries a null node type.
		super(QTIElement.QTI_METADATA.toString());
	}

	@Override
	public void close(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		final ContentNode assessment = context.getPreviousContentNode();
		final ContentNode[] childMetadata = (ContentNode[])context.getCurrentContentNode().getAttribute(AttributeKey.CHILD_METADATA);

		// A null or empty CHILD_METADATA array records nothing on the assessment.
		if (childMetadata != null && childMetadata.length > 0) {
			for (final ContentNode metaData : childMetadata) {
				// The assessment's name fills both of the first two reference arguments. The
				// reference is added before the metadata goes into the attribute array.
				context.addReference(new MetadataContentKeyReference(assessment.getName(), assessment.getName(), metaData.getName(), AttributeKey.ASSESSMENT_METADATA), assessment);
				context.addToAttributeArray(assessment, AttributeKey.ASSESSMENT_METADATA, metaData);
			}
		}
	}

	@Override
	public void open(final Element element, final QTIParserContext context, final Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);

		context.makeContentNode(NODE_TYPE);
	}

	@Override
	protected void updateDocumentation(final QTIDocumentation documentation) {
		// The metadata element does not have any properties.
		// Do nothing in this override method.
	}
}
