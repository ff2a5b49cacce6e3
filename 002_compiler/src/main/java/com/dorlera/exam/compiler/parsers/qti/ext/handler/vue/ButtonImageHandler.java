/*
 * Records a button image's URI on the current content node, under a key chosen by the element's
 * state attribute, and can register the image as an embedded support file. Two case-insensitive
 * tables map the states normal and rollover to the URI keys and to the ID keys used for embedded
 * copies. open works in one pass: it checks the state and its uniqueness on the node, checks
 * embedURI, then creates the support file. close only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.SupportFileFactory;
import com.dorlera.exam.compiler.parsers.qti.QTICommentEnum;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.util.CaseInsensitiveMap;

/**
 * ButtonImage Handler
 */
@AccessibleHandler
final class ButtonImageHandler extends BaseQTIHandler {

	/**
	 * Both tables are CaseInsensitiveMaps, so state="Rollover" finds the same key as "rollover".
	 * Any other state gives null.
	 */
	private static final Map<String, AttributeKey> ID_STATES = new CaseInsensitiveMap( 2 );

	private static final Map<String, AttributeKey> URI_STATES = new CaseInsensitiveMap( 2 );
	static {
		URI_STATES.put( "normal", AttributeKey.IMAGE_URI );
		URI_STATES.put( "rollover", AttributeKey.IMAGE_ROLLOVER_URI );
		ID_STATES.put( "normal", AttributeKey.IMAGE_ID );
		ID_STATES.put( "rollover", AttributeKey.IMAGE_ROLLOVER_ID );
	}

	/**
	 * This factory is given a generated name and the uri for each image that is embedded.
	 */
	private final SupportFileFactory supportFileFactory;

	ButtonImageHandler( final SupportFileFactory supportFileFactory ) {
		super( VUEElement.BUTTON_IMAGE.toString() );
		Validator.notNull( "supportFileFactory", supportFileFactory );
		this.supportFileFactory = supportFileFactory;
	}

	@Override
	public void close( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );
	}

	@Override
	public void open( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final ContentNode currentContentNode = context.getCurrentContentNode();

		final String uri = element.getAttributeValue( "uri" );
		final String embedURI = element.getAttributeValue( "embedURI" );
		final String state = element.getAttributeValue( "state" );

		// Set when the node already holds a URI for this state. Once set, it stops a second
		// support file from being made for that state.
		boolean duplicateState = false;
		if ( state != null && uri != null ) {

			final AttributeKey imageState = URI_STATES.get( state );
			if ( imageState == null ) {
				logger.error( "The 'state' attribute on the 'pearsonvue:buttonimage' element can only be the following values:  'normal' or 'rollover'.  Found: " + state );
			} else {

				// check to see if it has already been set
				final String imageURI = (String)currentContentNode.getAttribute( imageState );
				if ( imageURI != null ) {
					logger.error( "The 'state' attribute on the 'pearsonvue:buttonimage' element must have a unique value." );
					duplicateState = true;
				} else {
					context.setAttribute( imageState, uri );
				}
			}
		}

		// An absent or empty embedURI is allowed and acts as false. Any other text besides true or
		// false, in any case, is reported, but the method carries on.
		if ( !StringUtil.isEmpty( embedURI ) && !"true".equalsIgnoreCase( embedURI ) && !"false".equalsIgnoreCase( embedURI ) ) {
			logger.error( "The 'embedURI' attribute on the 'pearsonvue:buttonimage' element can only be the following values:  'true' or 'false'." );
		}

		// Embedding needs a uri and an embedURI that Boolean.valueOf reads as true. The generated
		// name is stored under the state's ID key and is also given to the factory with the uri,
		// which links the node to the embedded copy.
		if ( !duplicateState && uri != null && !StringUtil.isEmpty( embedURI ) && Boolean.valueOf( embedURI ) ) {
			final String identity = context.createUniqueNodeName();

			context.setAttribute( ID_STATES.get( state ), identity );

			supportFileFactory.makeSupportFile( identity, uri );
		}
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		documentation.setDefault( "embedURI", "null", "Null default has the effect of embedURI=false" );
		documentation.setDefault( "state", "null", "If uri is specified and embedURI=true, state must be defined, otherwise the compiler will error on NPE. " );
		documentation.addComment( "state", QTICommentEnum.COMPILER_REQUIRED_DTD_NOT_REQUIRED.getComment() );
		documentation.addComment( "uri", QTICommentEnum.COMPILER_REQUIRED_DTD_NOT_REQUIRED.getComment() );
		documentation.addComment( "uri", "If you define a uri, you must also define a state" );
	}

}
