/*
 * Marks a section as using a selection set when a selection set element appears in a selection
 * that sits directly within that section. No node is created. open inspects the current and
 * previous content nodes and sets the flag on the section, and close only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handles the selection set element by setting a boolean attribute on the section that encloses the current selection
 * {@link vue.exam.core.content.ContentNode}.
 */
@AccessibleHandler
final class SelectionSetHandler extends BaseQTIHandler {

    SelectionSetHandler() {
        super(VUEElement.SELECTION_SET.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // NOP
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        NodeType currentNodeType = context.getCurrentContentNode().getType();
        // The current node must be a SELECTION and the node before it a SECTION. If either check
        // fails, a warning naming the type found is logged, no attribute is set and parsing
        // continues.
        if (currentNodeType.equals(NodeType.SELECTION)) {
            ContentNode previousContentNode = context.getPreviousContentNode();
            NodeType previousNodeType = previousContentNode.getType();

            if (previousNodeType.equals(NodeType.SECTION)) {
                context.setAttribute(previousContentNode, AttributeKey.SELECTION_SET, Boolean.TRUE);
            } else {
                logger.warning("Expected previous NodeType of SECTION, found " + previousNodeType.toString());
            }
        } else {
            logger.warning("Expected current NodeType of SELECTION, found " + currentNodeType.toString());
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // The documented default is read from SELECTION_SET's own default and registered under the
        // QTI name "selectionset".
        documentation.setDefault("selectionset",
                                 String.valueOf(AttributeKey.SELECTION_SET.getDefault()),
                                 null);
    }
}
