/*
 * Builds a REPORTING_GROUP content node for a reporting-group element and links it by name to the
 * node made before it. Open names the node after the element's ident and copies the element's
 * other attributes onto it. Close writes the node out through the context and, when a previous
 * node exists, adds a reference to the group's name under that node's REPORTING_GROUPS.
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
final class ReportingGroupHandler extends BaseQTIHandler {

    ReportingGroupHandler() {
        super(NodeType.REPORTING_GROUP, VUEElement.REPORTING_GROUP.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The node is written first; it is then still read back as the current node to get its
        // name.
        context.writeCurrentContentNode();
        ContentNode contentNode = context.getCurrentContentNode();

        ContentNode parent = context.getPreviousContentNode();
        // A group with no previous node is still written out, but no reference to it is added.
        if (parent != null) {
            context.addReference(parent,
                    AttributeKey.REPORTING_GROUPS,
                    NodeType.REPORTING_GROUP,
                    contentNode.getName());
        }
    }

    /**
     * Creates the content node for the &lt;reporting-group&gt; element and sets the &lt;reporting-group&gt; id as the content
     * node name
     */
    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // The ident is resolved through ElementUtil, which is given the context and the logger.
        String ident = ElementUtil.getIdentValue(element, context, logger);

        // create content node
        context.makeContentNode(NodeType.REPORTING_GROUP, ident);

        Map<String, String> attributes = element.getAttributes();
        // The ident is already the node's name, so it is removed rather than stored again as a
        // plain attribute.
        attributes.remove("ident");

        context.setAttributes(attributes);
    }

    /**
     * Gets the documentation information for &lt;reporting-group&gt; elements
     */
    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
    }
}
