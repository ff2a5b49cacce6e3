/*
 * Handles material-button elements as page components through its base class, which is given a
 * strategy name and a component accumulator. The component is a new MATERIAL_BUTTON node. Open
 * copies the element's attributes to the context unchanged, and close adds nothing. Actions such
 * as lock responses attach themselves to a button node from their own handlers.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BasePageComponentHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.PageComponentAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class MatButtonHandler extends BasePageComponentHandler {

    MatButtonHandler(final String strategyName, final PageComponentAccumulator componentAccumulator) {
        super(strategyName, componentAccumulator, VUEElement.MAT_BUTTON.toString());
        // This check runs after super, so the base constructor has already received the
        // accumulator by the time a null one is rejected.
        Validator.notNull("componentAccumulator", componentAccumulator);
    }

    @Override
    protected ContentNode makePageComponent(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Each element gets a fresh node; nothing is shared between buttons.
        return context.makeContentNode(NodeType.MATERIAL_BUTTON);
    }

    @Override
    protected void performClose(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // do nothing
    }

    @Override
    protected void performOpen(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Attributes are passed through with their source names, since no keys are renamed here.
        context.setAttributes(element.getAttributes());
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Registers MATERIAL_BUTTON in the documentation as the node type this element produces.
        documentation.addNodeType(NodeType.MATERIAL_BUTTON);
    }
}
