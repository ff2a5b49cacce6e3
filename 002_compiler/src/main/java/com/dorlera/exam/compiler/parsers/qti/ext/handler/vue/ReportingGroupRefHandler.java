/*
 * Turns a reporting group reference element into a reference from the current content node to a
 * reporting group, using the element's linkrefid as the target. No content node is created; all
 * the work happens in open, and close only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * QTIHandler to convert reporting group reference elements from QTI to our XML format
 */
@AccessibleHandler
final class ReportingGroupRefHandler extends BaseQTIHandler {

    ReportingGroupRefHandler() {
        super(VUEElement.REPORTING_GROUP_REFERENCE.toString());
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        // NOP
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        String refIdent = element.getAttributeValue("linkrefid");
        // A missing or empty linkrefid is only logged as an error. Parsing continues and no
        // reference is added.
        if (StringUtil.isEmpty(refIdent)) {
            logger.error("linkrefid attribute is not specified or has an empty value");
        } else {
            ContentNode contentNode = context.getCurrentContentNode();
            // The identifier is trimmed, so " rg1 " is registered as "rg1". The reference is
            // attached to whatever node is current when the element opens.
            context.addReference(contentNode, AttributeKey.REPORTING_GROUPS, NodeType.REPORTING_GROUP, refIdent.trim());
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // no-op
    }
}
