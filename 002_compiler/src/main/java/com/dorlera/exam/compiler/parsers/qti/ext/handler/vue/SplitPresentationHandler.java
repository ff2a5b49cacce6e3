/*
 * Maps a split-presentation element to a SPLIT_COMPOSITE_LAYOUT content node and hangs it on the
 * enclosing item. All the work is in open: it finds the nearest earlier ITEM node, builds an
 * unnamed layout node, applies the element's attributes with one key renamed, and stores the
 * layout on the item under ITEM_REFERENCE_LAYOUT. close only checks its arguments.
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
final class SplitPresentationHandler
    extends BaseQTIHandler {
    SplitPresentationHandler() {
        super(NodeType.SPLIT_COMPOSITE_LAYOUT, VUEElement.SPLIT_PRESENTATION.toString());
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

        final ContentNode itemNode = context.getPreviousContentNode(NodeType.ITEM);
        // The name is null, so the layout is reached through the item's ITEM_REFERENCE_LAYOUT
        // attribute set below.
        final ContentNode pageReferenceLayout = context.makeContentNode(NodeType.SPLIT_COMPOSITE_LAYOUT, null);

        final Map<String, String> attributes = element.getAttributes();
        // renameKey is given the map itself and its result is not used, so allowadjustment reaches
        // setAttributes keyed by ADJUSTMENT_ALLOWED's name. Other keys pass through as written.
        ElementUtil.renameKey("allowadjustment", AttributeKey.ADJUSTMENT_ALLOWED, attributes);
        context.setAttributes(attributes);

        context.setAttribute(itemNode, AttributeKey.ITEM_REFERENCE_LAYOUT, pageReferenceLayout);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {}
}
