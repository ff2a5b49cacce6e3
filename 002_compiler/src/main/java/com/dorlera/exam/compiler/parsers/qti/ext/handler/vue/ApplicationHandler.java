/*
 * Turns an application element into an APPLICATION content node named by its ident attribute. open
 * stores the element's other attributes on that node, with both icon paths resolved to canonical
 * file paths, and writes the node at once. When a previous content node exists, open also adds a
 * reference from it to the new node under APPLICATIONS. close only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.util.Validator;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Application Handler
 */
final class ApplicationHandler extends BaseQTIHandler {

	ApplicationHandler() {
		super( NodeType.APPLICATION, VUEElement.APPLICATION.toString() );
	}

	@Override
	public void close( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );
	}

	/**
	 * Replaces the named attribute in place with the canonical path of the file the context finds
	 * for it. If the attribute is absent, the map is left alone and nothing is logged. If no file
	 * is found, or getCanonicalPath throws an IOException, an error is logged and the original
	 * value stays in the map. Example: icon="img/a.png", found by the context, becomes the
	 * absolute canonical path of that file.
	 */
	public static void expandImagePath( final String attributeName, final Map<String, String> attributes,
	        final QTIParserContext context, final Logger logger ) {
		final String imagePath = attributes.get( attributeName );
		if ( imagePath == null ) {
			return;
		}

		final File image = context.findFile( imagePath );
		if ( image == null ) {
			logger.error( String.format( "Image file [%s] for %s attribute could not be found.", imagePath, attributeName ) );
			return;
		}

		try {
			attributes.put( attributeName, image.getCanonicalPath() );
		} catch ( final IOException e ) {
			logger.error( e );
		}
	}

	@Override
	public void open( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final String ident = ElementUtil.getIdentValue( element, context, logger );
		final ContentNode contentNode = context.makeContentNode( NodeType.APPLICATION, ident );

		final Map<String, String> attributes = element.getAttributes();
		// ident has already been used as the node name, so it is taken out of the map before the
		// map is stored as plain attributes.
		attributes.remove( "ident" );

		expandImagePath( "icon", attributes, context, logger );
		expandImagePath( "rollover_icon", attributes, context, logger );

		// The attributes are set before writeCurrentContentNode because the node is written here
		// in open, not on close.
		context.setAttributes( contentNode, attributes );
		context.writeCurrentContentNode();

		// The reference is made from the node type and ident, not from the node object. An
		// application with no previous node is still written, but nothing references it.
		final ContentNode parent = context.getPreviousContentNode();
		if ( parent != null ) {
			context.addReference( parent, AttributeKey.APPLICATIONS, contentNode.getType(), ident );
		}
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		documentation
		        .addComment(
		                "uri",
		                "Not required by DTD or Compiler at compile time, but if application node has neither a URI or an APP_CONFIG (via pearsonvue:calculator child element) attribute the exam will crash on startup." );

	}

}
