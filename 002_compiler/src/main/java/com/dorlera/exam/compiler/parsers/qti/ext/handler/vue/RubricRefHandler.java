/*
 * Turns a rubric reference element into a reference from the current content node to a rubric,
 * using the element's linkrefid as the target identifier. Only open does work; close just checks
 * its arguments, and no content node is created.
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
import vue.exam.core.content.NodeType;

@AccessibleHandler
final class RubricRefHandler extends BaseQTIHandler {
    RubricRefHandler() {
        super(VUEElement.RUBRIC_REFERENCE.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        String linkrefid = element.getAttributeValue("linkrefid");
        // An absent or empty linkrefid is logged as an error and no reference is added. Otherwise
        // the value is passed on as written, without trimming, and attached under the RUBRICS
        // attribute of the current node.
        if (StringUtil.isEmpty(linkrefid)) {
            logger.error(VUEElement.RUBRIC_REFERENCE.toString() + " must contain a linkrefid attribtute.");
        } else {
            context.addReference(
                    context.getCurrentContentNode(),
                    AttributeKey.RUBRICS,
                    NodeType.RUBRIC,
                    linkrefid);
        }
    }


    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
