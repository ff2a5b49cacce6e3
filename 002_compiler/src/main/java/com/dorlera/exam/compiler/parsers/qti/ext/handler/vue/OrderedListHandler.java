/*
 * Turns an ordered-list rendering element into two linked nodes: an ordered-list page component
 * and an ordered-list response attached to the enclosing item. open reads the ident, response type
 * and required flag from the enclosing response-type node and builds both nodes. It then makes a
 * scratch node that remembers them while child elements are parsed. Children that attach a
 * background or an initial response to the current node land on that scratch node. close moves
 * those values to the component and the response and clears them. open and close must be paired,
 * and the handler instance keeps the last built component.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BasePageComponentHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.ResponseTypeHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.AcceptEverythingValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Handle the &lt;pearsonvue:render_orderedlist&gt; element.
 */
public final class OrderedListHandler extends BaseQTIHandler
{
    /**
     * Type of the scratch node made in open. It accepts any content, so child elements can attach
     * to it while the list is open.
     */
    public static final NodeType TEMP_NODE = NodeType.addNodeType(
            "temp_ol_node",
            "temp ordered list node",
            new AcceptEverythingValidator());

    /**
     * Scratch-node attribute that holds the component built in open. close reads it and then
     * removes it.
     */
    public static final AttributeKey TEMP_OL_COMPONENT = AttributeKey.addAttributeKey(
        -1679084634,
        "temp_ol_component",
        "temp ordered list component",
        ContentNode.class,
        null);

    /**
     * Scratch-node attribute that holds the response built in open. close uses it as the new home
     * of any initial response.
     */
    public static final AttributeKey TEMP_OL_ITEM = AttributeKey.addAttributeKey(
            1443503818,
            "temp_ol_item",
            "temp ordered list item",
            ContentNode.class,
            null);

    private final String strategyName;
    /**
     * Reassigned by buildPageComponent on every open and read straight after, so it always
     * reflects the most recent open.
     */
    private ContentNode inputComponent;

    OrderedListHandler(String strategyName)
    {
        super(NodeType.ORDERED_LIST_ITEM, VUEElement.RENDER_ORDERED_LIST.toString());
        this.strategyName = strategyName;
    }

    @Override
    public void close(
            Element element,
            QTIParserContext context,
            Logger logger)
    {
        this.validateSignature(element, context, logger);

        final ContentNode currentNode = context.getCurrentContentNode();
        // Both values are read before the removals below, which would otherwise lose them.
        final ContentNode componentNode = (ContentNode) currentNode.getAttribute(TEMP_OL_COMPONENT);
        final ContentNode itemNode = (ContentNode) currentNode.getAttribute(TEMP_OL_ITEM);

        final ContentNode backgroundNode = (ContentNode) currentNode.getAttribute(AttributeKey.BACKGROUND);

        if (backgroundNode != null)
        {
            // Add the background component to the ordered list component.
            componentNode.setAttribute(AttributeKey.BACKGROUND, backgroundNode);
        }

        // Clears the scratch node so the background and references now held elsewhere are not left
        // on it.
        currentNode.removeAttribute(TEMP_OL_COMPONENT);
        currentNode.removeAttribute(TEMP_OL_ITEM);
        currentNode.removeAttribute(AttributeKey.BACKGROUND);

        // Now the parent handler for initial_response, will have incorrectly attached it to
        // the temp node since it is the current node.
        final Object initialResponse = currentNode.getAttribute(AttributeKey.INITIAL_RESPONSE);
        if (initialResponse != null)
        {
            // If there is an initial response then move it from the temp node to the response node
            // that the value is for.
            context.setAttribute(itemNode, AttributeKey.INITIAL_RESPONSE, initialResponse);
            currentNode.removeAttribute(AttributeKey.INITIAL_RESPONSE);
        }
    }

    /**
     * Creates the component without an ident and adds it to the page components. It returns the
     * index the strategy gives it within the current block, and that index is how the response
     * points back to its component.
     */
    private int buildPageComponent(final QTIParserContext context, final Logger logger)
    {
        // Build the ordered list.
        inputComponent = new ContentNode(NodeType.ORDERED_LIST_COMPONENT, null);

        // add this InputComponent to the Page Components
        BasePageComponentHandler.addToPageComponents(context, logger, inputComponent);

        // add input component index to the Block
        return BasePageComponentHandler.addPageComponentIndexToBlock(context, logger, BasePageComponentHandler
                .getStrategy(strategyName), inputComponent);
    }

    /**
     * The response takes the ident of the enclosing response-type node and stores the component's
     * index. The required flag is set only when one was given, so an absent flag leaves the
     * attribute unset rather than false.
     */
    private static ContentNode buildResponseNode(
            final QTIParserContext context,
            final String ident,
            final String responseType,
            final ContentNode itemNode,
            final Boolean isRequired,
            final int inputComponentIndex)
    {
        // Build an empty response for each input.
        final ContentNode response = new ContentNode(NodeType.ORDERED_LIST_ITEM, ident);
        context.setAttribute(response, AttributeKey.RESPONSE_TYPE, responseType);
        context.setAttribute(response, AttributeKey.INPUT_COMPONENT_INDEX, inputComponentIndex);

        if(isRequired != null)
        {
            context.setAttribute(response, AttributeKey.RESPONSE_REQUIRED, isRequired);
        }

        // Attach this response node to its item
        context.addToAttributeArray(itemNode, AttributeKey.ITEMS, response);

        return response;
    }

    @Override
    public void open(
            Element element,
            QTIParserContext context,
            Logger logger)
    {
        this.validateSignature(element, context, logger);

        final ContentNode responseTypeNode = context.getCurrentContentNode();
        final String ident = (String) responseTypeNode.getAttribute(ResponseTypeHandler.IDENT);
        final String responseType = (String) responseTypeNode.getAttribute(AttributeKey.RESPONSE_TYPE);
        final ContentNode item = context.getPreviousContentNode(NodeType.ITEM);
        final Boolean isRequired = (Boolean) responseTypeNode.getLocalAttribute(AttributeKey.RESPONSE_REQUIRED);

        // Stop it from being transfered to new OL Response.
        responseTypeNode.removeAttribute(AttributeKey.RESPONSE_REQUIRED);

        // The component must be built before the response, because the response stores the
        // component's index.
        final int inputComponentIndex = buildPageComponent(context, logger);
        final ContentNode response = buildResponseNode(context, ident, responseType, item, isRequired, inputComponentIndex);

        // Save information in a temp node.
        final ContentNode tempNode = context.makeContentNode(TEMP_NODE, ident);
        // The scratch node made just above becomes the current node until close, which reads these
        // two attributes back from it.
        context.setAttribute(tempNode, TEMP_OL_COMPONENT, inputComponent);
        context.setAttribute(tempNode, TEMP_OL_ITEM, response);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        documentation.addNodeType(NodeType.ORDERED_LIST_ITEM);
        documentation.addNodeType(NodeType.ORDERED_LIST_COMPONENT);
    }
}
