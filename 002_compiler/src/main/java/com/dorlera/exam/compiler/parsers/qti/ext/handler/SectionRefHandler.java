/*
 * Handles a sectionref element. On open it adds a SECTION reference, by the name in linkrefid, to
 * the current content node. It creates no node of its own, and close only checks its arguments.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.NodeType;

@AccessibleHandler
final class SectionRefHandler extends BaseQTIHandler {

    SectionRefHandler() {
        super(QTIElement.SECTION_REFERENCE.toString());
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // empty element, nothing to do here...
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // retrieve the linkrefid value and adds a reference
        String linkrefid = element.getAttributeValue("linkrefid");

        // A missing or empty linkrefid is logged as an error and no reference is added. Otherwise
        // the current node gets a reference to the section named there.
        if (StringUtil.isEmpty(linkrefid)) {
            logger.error("sectionref attribute must contain the name of a section");
        } else {
            // writing the reference to the section node
            context.addReference(context.getCurrentContentNode(), NodeType.SECTION, linkrefid);
        }
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        // Documents linkrefid with the string "null" as its default.
        documentation.setDefault("linkrefid", "null", null);
    }

}
