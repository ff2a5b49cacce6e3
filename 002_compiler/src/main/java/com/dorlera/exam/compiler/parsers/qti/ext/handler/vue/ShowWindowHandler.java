/*
 * Turns a show window element into a tabbed window content node and attaches it as an action of
 * the enclosing button node. open creates the node and sets the element's attributes on it, with
 * name renamed to the exhibit window name key. close then appends that node to the previous node's
 * BUTTON_ACTIONS array. The current node at close must therefore still be the tabbed window made
 * in open.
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

@AccessibleHandler
final class ShowWindowHandler extends BaseQTIHandler {

    ShowWindowHandler() {
        super(NodeType.TABBED_WINDOW, VUEElement.SHOW_WINDOW.toString());
    }

    /**
     * <ol>
     *  <li>add the {@link NodeType#TABBED_WINDOW} onto the {@link AttributeKey#BUTTON_ACTIONS} attribute of the MatButton</li>
     * </ol>
     */
    @Override
    public void close(final Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        ContentNode tabbedWindow = context.getCurrentContentNode();
        ContentNode matButton = context.getPreviousContentNode();
        context.addToAttributeArray(matButton, AttributeKey.BUTTON_ACTIONS, tabbedWindow);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        context.makeContentNode(NodeType.TABBED_WINDOW);

        Map<String, String> attributes = element.getAttributes();
        // The rename comes before setAttributes so that the window name reaches the node under
        // EXHIBIT_WINDOW_NAME. All other attributes pass through unchanged.
        ElementUtil.renameKey("name", AttributeKey.EXHIBIT_WINDOW_NAME, attributes);
        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        //no-op
    }
}
