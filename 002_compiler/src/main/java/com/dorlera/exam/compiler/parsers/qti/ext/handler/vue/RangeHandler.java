/*
 * Turns a range element into a rank-adjuster range content node and attaches it to an enclosing
 * range rank adjuster. On open, the element's value, min and max attributes are renamed to their
 * AttributeKey equivalents and stored on a new RANK_ADJUSTER_RANGE node. On close, the current
 * node is appended to the RANK_ADJUSTER_RANGES array of an earlier RANGE_RANK_ADJUSTER node, so
 * open must have run for the same element first.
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
 * Handles <range> elements that appear inside <rank-adjuster> elements.
 */
@AccessibleHandler
public class RangeHandler extends BaseQTIHandler {

    /**
     * Attribute names as written in the source markup; open maps them to AttributeKey names, and
     * updateDocumentation documents them under these names.
     */
    private static final String MAX = "max";
    private static final String MIN = "min";
    private static final String VALUE = "value";

    public RangeHandler() {
        super(NodeType.RANK_ADJUSTER_RANGE, VUEElement.RANGE.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        ContentNode adjusterValue = context.getCurrentContentNode();
        // The adjuster is looked up by its node type, not taken as the immediately previous node.
        ContentNode adjuster = context.getPreviousContentNode(NodeType.RANGE_RANK_ADJUSTER);
        context.addToAttributeArray(adjuster, AttributeKey.RANK_ADJUSTER_RANGES, adjusterValue);
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        Map<String, String> attributes = element.getAttributes();
        // The keys are renamed before setAttributes so that the values land on the node under the
        // rank-adjuster keys.
        ElementUtil.renameKey(VALUE, AttributeKey.RANK_ADJUSTER_VALUE, attributes);
        ElementUtil.renameKey(MIN, AttributeKey.RANK_ADJUSTER_MIN, attributes);
        ElementUtil.renameKey(MAX, AttributeKey.RANK_ADJUSTER_MAX, attributes);

        context.makeContentNode(NodeType.RANK_ADJUSTER_RANGE);
        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
        // String.valueOf turns a null default into the text "null", so an attribute without a
        // default is documented as "null".
        documentation.setDefault(VALUE, String.valueOf(AttributeKey.RANK_ADJUSTER_VALUE.getDefault()), null);
        documentation.setDefault(MIN, String.valueOf(AttributeKey.RANK_ADJUSTER_MIN.getDefault()), null);
        documentation.setDefault(MAX, String.valueOf(AttributeKey.RANK_ADJUSTER_MAX.getDefault()), null);
    }

}
