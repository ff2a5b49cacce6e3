/*
 * On open, creates a BACKGROUND content node with a generated unique name and copies the element's
 * background color onto it. On close, sets that node on the previous content node under the
 * BACKGROUND attribute. close finds the background node as the current node and its parent as the
 * previous one.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

public class BackgroundHandler extends BaseQTIHandler {

	public BackgroundHandler() {
		super( NodeType.BACKGROUND, VUEElement.BACKGROUND.toString() );
	}

	@Override
	public void close( Element element, QTIParserContext context, Logger logger ) {
		validateSignature( element, context, logger );
		// The value stored on the parent is the background node object itself, not its generated
		// name.
		context.setAttribute( context.getPreviousContentNode(), AttributeKey.BACKGROUND, context.getCurrentContentNode() );
	}

	@Override
	public void open( Element element, QTIParserContext context, Logger logger ) {
		validateSignature( element, context, logger );
		// A generated name is used because background elements carry no ident of their own here.
		ContentNode backgroundNode = context.makeContentNode( NodeType.BACKGROUND, context.createUniqueNodeName() );
		copyAttribute( context, AttributeKey.BACKGROUND_COLOR, element, backgroundNode );
	}

	@Override
	protected void updateDocumentation( QTIDocumentation documentation ) {
		documentation.addNodeType( NodeType.BACKGROUND );
	}

}
