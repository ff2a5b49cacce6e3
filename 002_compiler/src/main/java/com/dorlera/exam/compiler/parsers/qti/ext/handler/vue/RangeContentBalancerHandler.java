package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.validator.SequenceParameterNodeValidator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Responsible for processing &lt;range&gt; elements with the name "range" that appear in as children of a &lt;content-balancer&gt;
 * elements.
 */
@AccessibleHandler
final class RangeContentBalancerHandler extends BaseQTIHandler {
    RangeContentBalancerHandler() {
        super(NodeType.RANGE_CONTENT_BALANCER, VUEElement.CONTENT_BALANCER.toString());
    }

    @Override
    public boolean canHandle(Element element) {
        // Also requires a name attribute of "range", compared without regard to case.
        // Content-balancer elements with any other name, or with no name, are not handled here.
        return super.canHandle(element) && "range".equalsIgnoreCase(element.getAttributeValue("name"));
    }

    /**
     * Add the parameter values for the range content balancer to the &lt;sequence-parameter&gt; node
     */
    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        ContentNode balancer = context.getCurrentContentNode();
        ContentNode parent = context.getPreviousContentNode();
        // The balancer made in open becomes the parameter value of the previous content node. This
        // relies on open having made the balancer the current node.
        context.setAttribute(parent, SequenceParameterNodeValidator.PARAMETER_VALUE, balancer);
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The node gets no attributes from the element. The balancer's only input is its
        // name="range" condition.
        context.makeContentNode(NodeType.RANGE_CONTENT_BALANCER);
    }

    /**
     * Gets the documentation information for &lt;range&gt; elements that appear as children of &lt;content-balancer&gt;
     */
    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
        // The documentation records the name=range condition that canHandle enforces.
        documentation.addCondition("name=range");
        documentation.setDefault("name", "null", null);
    }

}
