/*
 * Turns an item-control element into attributes for the compiled content. On open it renames three
 * source attribute names to their content-model keys and passes the whole map to the parser
 * context; close only checks its arguments. No content node is made here, because the constructor
 * passes only the element name and no node type. Two annotated methods check the same element for
 * accessible exams and for web validity, logging an error for each breach rather than stopping.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;

final class ItemControlHandler extends BaseQTIHandler {

    ItemControlHandler() {
        super(VUEElement.ITEM_CONTROL.toString());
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

        // The map is renamed in place and then passed on, so any attribute not renamed below
        // reaches the context under its source name.
        final Map<String, String> attributes = element.getAttributes();
        ElementUtil.renameKey("require_complete_item_display", AttributeKey.VIEW_ITEM_COMPLETELY, attributes);
        ElementUtil.renameKey("require_complete_exhibits_display", AttributeKey.VIEW_EXHIBITS_COMPLETELY, attributes);
        ElementUtil.renameKey("shuffle_response", AttributeKey.SHUFFLE, attributes);

        // The whole map goes to the context with nothing removed, unlike the item-reference
        // handler, which takes ident out first.
        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {

    }

    /**
     * Five boolean flags are checked in turn, and each one that is true logs its own error, so one
     * element can produce up to five errors. Boolean.valueOf is true only for "true" in any letter
     * case, so "TRUE" is reported but "yes" or "1" is not. An absent attribute is skipped.
     */
    @AccessibilityCheck(check = AccessibilityCheck.Check.ASMT_SECTION_ITEM_CONTROL)
    private void accessibilityCheck(final Element element, final Logger logger){
        String value = element.getAttributeValue("allow_comments");
        if (value != null && Boolean.valueOf(value)) {
            logger.error("allow_comments cannot be \"true\" on accessible exams");
        }
        value = element.getAttributeValue("text_highlighting_enabled");
        if (value != null && Boolean.valueOf(value)) {
            logger.error("text_highlighting_enabled cannot be \"true\" on accessible exams");
        }

        value = element.getAttributeValue("text_strikethrough_enabled");
        if (value != null && Boolean.valueOf(value)) {
            logger.error("text_strikethrough_enabled cannot be \"true\" on accessible exams");
        }

        value = element.getAttributeValue("symbol_picker_enabled");
        if (value != null && Boolean.valueOf(value)) {
            logger.error("symbol_picker_enabled cannot be \"true\" on accessible exams");
        }

        value = element.getAttributeValue("text_find_enabled");
        if (value != null && Boolean.valueOf(value)) {
            logger.error("text_find_enabled cannot be \"true\" on accessible exams");
        }
    }

    @WebValidityCheck(check = WebValidityCheck.Check.EXPOSURE_CONTROLLED)
    public void validateExposureControlled(final Element element, final Logger logger) {
        final String attributeName = "exposure_controlled";
        final String value = element.getAttributeValue(attributeName);
        if ((value != null) && !WebValidityCheck.Check.EXPOSURE_CONTROLLED.contains(value)) {
            logger.error(String.format("Web Validity Check - %s does not match allowed values %s", attributeName, WebValidityCheck.Check.EXPOSURE_CONTROLLED.printAllowedValues()));
        }
    }
}
