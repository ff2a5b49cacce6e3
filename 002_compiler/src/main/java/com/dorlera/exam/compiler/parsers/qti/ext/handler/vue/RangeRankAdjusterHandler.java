/*
 * Builds a RANGE_RANK_ADJUSTER content node from a range-rank-adjuster element and appends it to
 * the enclosing section. Open renames the key and adjustment attributes to METADATA_KEY and
 * RANK_ADJUSTER_ADJUSTMENT and sets them on the new node. While this node exists, nested range
 * elements handled by RangeHandler add their ranges to it. Close adds the current node to the
 * RANK_ADJUSTERS array of an earlier SECTION node.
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

/**
 * Handles <range-rank-adjuster> elements.
 */
@AccessibleHandler
public class RangeRankAdjusterHandler extends BaseQTIHandler {

    /**
     * Source attribute names; open renames them, and updateDocumentation lists them with their
     * defaults.
     */
    private static final String ADJUSTMENT = "adjustment";

    private static final String KEY = "key";

    public RangeRankAdjusterHandler() {
        super(NodeType.RANGE_RANK_ADJUSTER, VUEElement.RANGE_RANK_ADJUSTER.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        ContentNode rankAdjuster = context.getCurrentContentNode();
        // The section is found by node type rather than as the immediately previous node.
        ContentNode section = context.getPreviousContentNode(NodeType.SECTION);

        context.addToAttributeArray(section, AttributeKey.RANK_ADJUSTERS, rankAdjuster);
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        Map<String, String> attributes = element.getAttributes();
        // Renaming happens before setAttributes so the node stores the values under METADATA_KEY
        // and RANK_ADJUSTER_ADJUSTMENT.
        ElementUtil.renameKey(KEY, AttributeKey.METADATA_KEY, attributes);
        ElementUtil.renameKey(ADJUSTMENT, AttributeKey.RANK_ADJUSTER_ADJUSTMENT, attributes);

        context.makeContentNode(NodeType.RANGE_RANK_ADJUSTER);
        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
        // A null default becomes the text "null" through String.valueOf.
        documentation.setDefault(KEY, String.valueOf(AttributeKey.METADATA_KEY.getDefault()), null);
        documentation.setDefault(ADJUSTMENT, String.valueOf(AttributeKey.RANK_ADJUSTER_ADJUSTMENT.getDefault()), null);
    }

}
