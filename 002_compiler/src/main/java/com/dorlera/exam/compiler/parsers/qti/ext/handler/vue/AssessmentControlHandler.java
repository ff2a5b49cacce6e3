/*
 * Maps an assessment-control element's attributes through the context without making a content
 * node of its own. open renames the source attribute names to their AttributeKey names, drops the
 * window-manager attribute with an error, and rewrites the reviewer view mode to author before
 * storing the map. close only warns about the delivery-history attribute. updateDocumentation
 * publishes the defaults of the renamed keys under their source names. The annotated methods check
 * the element's raw attributes against accessibility and web-validity rules.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import com.dorlera.exam.module.core.ViewMode;

/**
 * Assessment Control Handler
 */
final class AssessmentControlHandler extends BaseQTIHandler {

	AssessmentControlHandler() {
		super( VUEElement.ASSESSMENT_CONTROL.toString() );
	}

	@Override
	public void close( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		// This reads the element rather than the renamed map, and only logs a warning. The
		// attribute is not removed, so it is still stored by open.
		final String deliveryHistoryEnabled = element.getAttributeValue( AttributeKey.DELIVERY_HISTORY_ENABLED.toString() );
		if ( deliveryHistoryEnabled != null ) {
			logger.warning( "The " + AttributeKey.DELIVERY_HISTORY_ENABLED.toString() + " attribute has been deprecated and should not be used." );
		}
	}

	@Override
	public void open( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final Map<String, String> attributes = element.getAttributes();

		// Each rename moves a value from its source name to the key's name. For example,
		// navigation_mode="linear" is stored under MODE_OF_NAVIGATION.
		ElementUtil.renameKey( "require_complete_item_display", AttributeKey.VIEW_ITEM_COMPLETELY, attributes );
		ElementUtil.renameKey( "require_complete_exhibits_display", AttributeKey.VIEW_EXHIBITS_COMPLETELY, attributes );
		ElementUtil.renameKey( "navigation_mode", AttributeKey.MODE_OF_NAVIGATION, attributes );
		ElementUtil.renameKey( "shuffle_response", AttributeKey.SHUFFLE, attributes );

		// remove both fetches the value and drops the attribute, so a window-manager value never
		// reaches setAttributes, even though the element carried it.
		final String windowManagerAllowed = attributes.remove( AttributeKey.WINDOW_MANAGER_ALLOWED.toString() );
		if ( windowManagerAllowed != null ) {
			logger.error( String
			        .format(
			                "The [%s] attribute is not supported. Please remove from your QTI source and update your DTD.",
			                AttributeKey.WINDOW_MANAGER_ALLOWED.toString() ) );
		}

		// The comparison ignores case, so "Reviewer" is rewritten too. A missing view_mode gives
		// null, which never matches.
		final String viewMode = attributes.get( AttributeKey.VIEW_MODE.toString() );
		if ( "reviewer".equalsIgnoreCase( viewMode ) ) {
			logger.warning( "The view_mode \"reviewer\" has been deprecated and should be replaced with \"author\"." );
			attributes.put( AttributeKey.VIEW_MODE.toString(), ViewMode.AUTHOR.toString() );
		}

		// The map is passed without a node, since open calls no makeContentNode.
		context.setAttributes( attributes );
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		// A key with no default yields the text "null".
		documentation.setDefault( "require_complete_item_display", String.valueOf( AttributeKey.VIEW_ITEM_COMPLETELY.getDefault() ), null );
		documentation.setDefault( "require_complete_exhibits_display", String.valueOf( AttributeKey.VIEW_EXHIBITS_COMPLETELY.getDefault() ), null );
		documentation.setDefault( "navigation_mode", String.valueOf( AttributeKey.MODE_OF_NAVIGATION.getDefault() ), null );
		documentation.setDefault( "shuffle_response", String.valueOf( AttributeKey.SHUFFLE.getDefault() ), null );
		// These two comments repeat the exact texts that close and open log, so each pair must be
		// changed together to stay identical.
		documentation.addComment( AttributeKey.DELIVERY_HISTORY_ENABLED.toString(), "The " + AttributeKey.DELIVERY_HISTORY_ENABLED.toString() + " attribute has been deprecated and should not be used." );
		documentation.addComment( AttributeKey.VIEW_MODE.toString(), "The view_mode \"reviewer\" has been deprecated and should be replaced with \"author\"." );
		
	}

	/**
	 * Each offending attribute logs its own error and checking goes on, so one element can yield
	 * several errors. navigation_mode must equal "linear" exactly, case included. The flag
	 * attributes fail only when Boolean.valueOf reads them as true, which means the text "true" in
	 * any case; "yes" or "1" pass. An absent attribute passes every check.
	 */
	@AccessibilityCheck( check = AccessibilityCheck.Check.ASMT_SECTION_ITEM_CONTROL )
	private void accessibilityCheck( Element element, Logger logger ) {
		String value = element.getAttributeValue( "navigation_mode" );
		if ( value != null && !"linear".equals( value ) ) {
			logger.error( "navigation_mode must be \"linear\" on accessible exams" );
		}
		value = element.getAttributeValue( "allow_comments" );
		if ( value != null && Boolean.valueOf( value ) ) {
			logger.error( "allow_comments cannot be \"true\" on accessible exams" );
		}
		value = element.getAttributeValue( "scratch_pad_allowed" );
		if ( value != null && Boolean.valueOf( value ) ) {
			logger.error( "scratch_pad_allowed cannot be \"true\" on accessible exams" );
		}
		value = element.getAttributeValue( "text_highlighting_enabled" );
		if ( value != null && Boolean.valueOf( value ) ) {
			logger.error( "text_highlighting_enabled cannot be \"true\" on accessible exams" );
		}
		value = element.getAttributeValue( "text_strikethrough_enabled" );
		if ( value != null && Boolean.valueOf( value ) ) {
			logger.error( "text_strikethrough_enabled cannot be \"true\" on accessible exams" );
		}
		value = element.getAttributeValue( "symbol_picker_enabled" );
		if ( value != null && Boolean.valueOf( value ) ) {
			logger.error( "symbol_picker_enabled cannot be \"true\" on accessible exams" );
		}
		value = element.getAttributeValue( "text_find_enabled" );
		if ( value != null && Boolean.valueOf( value ) ) {
			logger.error( "text_find_enabled cannot be \"true\" on accessible exams" );
		}
	}

	/**
	 * An absent static_minimum passes. A present value must be one that the STATIC_MINIMUM check
	 * contains; otherwise the error lists the allowed values from printAllowedValues.
	 */
	@WebValidityCheck( check = WebValidityCheck.Check.STATIC_MINIMUM )
	public void validateStaticMinimum( Element element, Logger logger ) {
		String attributeName = "static_minimum";
		String value = element.getAttributeValue( attributeName );

		if ( value != null && !WebValidityCheck.Check.STATIC_MINIMUM.contains( value ) ) {
			logger.error( String.format( "Web Validity Check - %s does not match allowed values %s",
																																		attributeName,
																																		WebValidityCheck.Check.STATIC_MINIMUM.printAllowedValues() ) );
		}
		return;
	}

	/**
	 * Follows the same rule as validateStaticMinimum, applied to exposure_controlled and the
	 * EXPOSURE_CONTROLLED allowed values.
	 */
	@WebValidityCheck( check = WebValidityCheck.Check.EXPOSURE_CONTROLLED )
	public void validateExposureControlled( Element element, Logger logger ) {
		String attributeName = "exposure_controlled";
		String value = element.getAttributeValue( attributeName );

		if ( value != null && !WebValidityCheck.Check.EXPOSURE_CONTROLLED.contains( value ) ) {
			logger.error( String.format( "Web Validity Check - %s does not match allowed values %s",
																																		attributeName,
																																		WebValidityCheck.Check.EXPOSURE_CONTROLLED.printAllowedValues() ) );
		}
		return;
	}
}
