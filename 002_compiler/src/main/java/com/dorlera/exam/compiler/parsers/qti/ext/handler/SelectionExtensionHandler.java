/*
 * Handles a selection_extension element as a state check only. On open it warns when the current
 * content node is not a SELECTION, such as the one SelectionOrderingHandler.open creates. It
 * creates and changes nothing, and close only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.NodeType;

@AccessibleHandler
final class SelectionExtensionHandler extends BaseQTIHandler {

    SelectionExtensionHandler() {
        super(QTIElement.SELECTION_EXTENSION.toString());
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

        // The current node at this point is the one made by the nearest enclosing handler that
        // created a node.
        NodeType nodeType = context.getCurrentContentNode().getType();

        // A mismatch only logs a warning, so parsing carries on with whatever node is current.
        if (!nodeType.equals(NodeType.SELECTION)) {
            // if the parser gets to that part there is an issue with the state machine, issue a warning
            logger.warning("Expected current NodeType of SELECTION, found " + nodeType.toString());
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }

}
