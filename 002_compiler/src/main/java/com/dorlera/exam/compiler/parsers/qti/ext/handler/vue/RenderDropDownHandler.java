/*
 * Turns a render-dropdown element into a drop-down response item plus a combo-box page component,
 * and on close checks that its options have distinct identifiers. Open moves the ident, response
 * type and required flag from the current response-type node onto a new DROP_DOWN_ITEM node. It
 * then registers that node in the enclosing item's ITEMS array, adds the combo box to the page
 * components and stores its block index on the response. Close reads the RESPONSES array of the
 * current node and logs an error for each repeated option identifier.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BasePageComponentHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.ResponseTypeHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.HashSet;
import java.util.Set;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Responsible for processing a &lt;render-dropdown&gt; element
 */
@AccessibleHandler
final class RenderDropDownHandler extends BaseQTIHandler {

    /**
     * Passed to BasePageComponentHandler.getStrategy to choose how the combo box's index is placed
     * in the block.
     */
    private final String strategyName;

    RenderDropDownHandler(String strategyName) {
        super(NodeType.DROP_DOWN_ITEM, VUEElement.RENDER_DROPDOWN.toString());
        this.strategyName = strategyName;
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        ContentNode currentNode = context.getCurrentContentNode();
        ContentNode[] nodes = (ContentNode[]) currentNode.getAttribute(AttributeKey.RESPONSES);
        // HashSet.add returns false for an ident already seen, so each repeat logs one error. For
        // example, idents a, b, a, a log two errors. Null idents are compared like any other
        // value, so two nulls also collide.
        Set<String> idents = new HashSet<String>();
        // Without a RESPONSES attribute there are no options, and nothing is checked.
        if (nodes!=null) {
            for (ContentNode node : nodes) {
                String ident = (String) node.getAttribute(AttributeKey.DROP_DOWN_OPTION_IDENT);
                if (!idents.add(ident)) {
                    // ident was already in the list
                    logger.error("duplicate " + VUEElement.DROPDOWN_RESPONSE + "  identifier " + ident +
                            " within " + VUEElement.RENDER_DROPDOWN);
                }
            }
        }
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        ContentNode responseTypeNode = context.getCurrentContentNode();
        // These values are read while the response-type node is still current, before the
        // drop-down item is made.
        String ident = (String) responseTypeNode.getAttribute(ResponseTypeHandler.IDENT);
        String responseType = (String) responseTypeNode.getAttribute(AttributeKey.RESPONSE_TYPE);
        // The required flag is taken only from the node's local attributes and is removed there.
        // It is set on the response further down only when it was present.
        Boolean isRequired = (Boolean) responseTypeNode.getLocalAttribute(AttributeKey.RESPONSE_REQUIRED);
        responseTypeNode.removeAttribute(AttributeKey.RESPONSE_REQUIRED);
        ContentNode response = context.makeContentNode(NodeType.DROP_DOWN_ITEM, ident);
        context.setAttribute(response, AttributeKey.RESPONSE_TYPE, responseType);

        // The combo box is built with the constructor, not makeContentNode. It is linked to the
        // response through the index stored below.
        ContentNode inputComponent = new ContentNode(NodeType.COMBO_BOX, null);
        // Width is copied only when the element gives one.
        String widthAttr = element.getAttributeValue(AttributeKey.WIDTH.toString());
        if (widthAttr!=null) {
            context.setAttribute(inputComponent, AttributeKey.WIDTH, widthAttr);
        }

        ContentNode item = context.getPreviousContentNode(NodeType.ITEM);
        context.addToAttributeArray(item, AttributeKey.ITEMS, response);
        BasePageComponentHandler.addToPageComponents(context, logger, inputComponent);
        // The returned index is recorded on the response as INPUT_COMPONENT_INDEX so the response
        // can locate its combo box.
        int index = BasePageComponentHandler.addPageComponentIndexToBlock(context, logger, BasePageComponentHandler.getStrategy(strategyName), inputComponent);
        context.setAttribute(response, AttributeKey.INPUT_COMPONENT_INDEX, index);
        if (isRequired!=null) {
            context.setAttribute(response, AttributeKey.RESPONSE_REQUIRED, isRequired);
        }
    }

    /**
     * No documentation details are added for this element.
     */
    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
    }
}
