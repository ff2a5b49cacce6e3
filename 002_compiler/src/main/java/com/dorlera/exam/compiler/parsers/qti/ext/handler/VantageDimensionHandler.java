/*
 * Turns each vantage dimension element into a DIMENSION content node and appends it to the
 * DIMENSIONS attribute array of the node that is current when the element opens. All the work
 * happens in open. Close only rejects null arguments, and no documentation entries are added.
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

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class VantageDimensionHandler extends BaseQTIHandler {

    VantageDimensionHandler() {
        super(NodeType.DIMENSION, QTIElement.VANTAGE_DIMENSION.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
    	Validator.notNull("element", element);
    	Validator.notNull("context", context);
    	Validator.notNull("logger", logger);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
    	Validator.notNull("element", element);
    	Validator.notNull("context", context);
    	Validator.notNull("logger", logger);
    	
        Map<String, String> attributes = element.getAttributes();
        ContentNode scoreEssayResponse = context.getCurrentContentNode();
        // The dimension node is built directly, not through the context. It reaches the content
        // tree only through the addToAttributeArray call below.
        ContentNode dimension = new ContentNode(NodeType.DIMENSION, null);
        // The element's "index" attribute is stored under AttributeKey.INDEX before all attributes
        // are copied, so index="2" arrives on the node as INDEX.
        ElementUtil.renameKey("index", AttributeKey.INDEX, attributes);
        context.setAttributes(dimension, attributes);
        // Repeated dimension elements under one node each add one more entry to the same
        // DIMENSIONS array.
        context.addToAttributeArray(scoreEssayResponse, AttributeKey.DIMENSIONS, dimension);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // No-op.
    }
}
