/*
 * Builds a BORDER content node with a generated unique name and stores the element's attributes on
 * it, with color and thickness renamed to the border keys. On close, sets that node on the
 * previous content node under BORDER_NODE. The element name comes from whoever constructs the
 * handler, so one class can be built for more than one element name.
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
 * Border Handler
 */
@AccessibleHandler
public class BorderHandler extends BaseQTIHandler {

	/**
	 * elementName goes to the base constructor along with NodeType.BORDER, so every instance makes
	 * border nodes whatever element name it is given.
	 */
	public BorderHandler( final String elementName ) {
		super( NodeType.BORDER, elementName );
	}

	@Override
	public void close( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );
		context.setAttribute( context.getPreviousContentNode(), AttributeKey.BORDER_NODE, context.getCurrentContentNode() );
	}

	@Override
	public void open( final Element element, final QTIParserContext context, final Logger logger ) {
		Validator.notNull( "element", element );
		Validator.notNull( "context", context );
		Validator.notNull( "logger", logger );

		final ContentNode borderNode = context.makeContentNode( NodeType.BORDER, context.createUniqueNodeName() );
		final Map<String, String> atts = element.getAttributes();
		// Attributes other than color and thickness are stored under their source names. For
		// example, color="#000" thickness="2" end up under BORDER_COLOR and BORDER_THICKNESS next
		// to any others.
		ElementUtil.renameKey( "color", AttributeKey.BORDER_COLOR, atts );
		ElementUtil.renameKey( "thickness", AttributeKey.BORDER_THICKNESS, atts );
		context.setAttributes( borderNode, atts );
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		
	}

}
