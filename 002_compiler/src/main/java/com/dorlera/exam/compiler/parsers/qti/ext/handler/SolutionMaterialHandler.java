/*
 * Builds a feedback-material node for a solution-material element and attaches it to the
 * surrounding content. open creates a named page with an empty block layout, makes the
 * feedback-material node and sets the page on it. close then adds the current node to the previous
 * node's feedback materials, which means close expects the node made in open to still be current.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class SolutionMaterialHandler extends BaseQTIHandler {

    SolutionMaterialHandler() {
        super(NodeType.FEEDBACK_MATERIAL, QTIElement.SOLUTION_MATERIAL.toString());
    }

    /** {@inheritDoc} */
    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // This uses the same FEEDBACK_MATERIALS key that other feedback material would use, so
        // solution material joins the same list on the previous node.
        context.addToAttributeArray(context.getPreviousContentNode(), AttributeKey.FEEDBACK_MATERIALS,
                                    context.getCurrentContentNode());

    }

    /** {@inheritDoc} */
    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The page is built directly with new rather than through makeContentNode, and it gets a
        // unique generated name.
        final ContentNode pageDisplay = new ContentNode(NodeType.PAGE, context.createUniqueNodeName());
        // Each page gets its own new, unnamed BLOCK as its layout.
        context.setAttribute(pageDisplay, AttributeKey.PAGE_LAYOUT, new ContentNode(NodeType.BLOCK, null));
        final ContentNode feedbackMaterial = context.makeContentNode(NodeType.FEEDBACK_MATERIAL);
        context.setAttribute(feedbackMaterial, AttributeKey.PAGE, pageDisplay);
    }

    /**
     * No node types are added to the documentation here.
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        
    }

}
