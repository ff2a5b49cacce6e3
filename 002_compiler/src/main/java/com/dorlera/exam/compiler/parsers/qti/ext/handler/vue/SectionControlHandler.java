/*
 * Normalises the attributes of a section control element and sets them on the current content
 * node. It warns about or drops deprecated and unsupported attributes, renames QTI attribute names
 * to the content model's keys, and maps the reviewer view mode to author. The class also carries
 * annotated check methods that read the raw element and report problems through the logger: one
 * for accessible exams, two web validity checks and one driver exclusion rule. None of them is
 * called from within this class.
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
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.DriverExclusion;
import com.dorlera.exam.module.core.ViewMode;

/**
 * <p>
 * Renamed Attributes:
 * </p>
 * <pre>
 *  "require_complete_item_display" {@link vue.exam.core.content.AttributeKey#VIEW_ITEM_COMPLETELY}
 *  "require_complete_exhibits_display" {@link vue.exam.core.content.AttributeKey#VIEW_EXHIBITS_COMPLETELY}
 *  "navigation_mode" {@link vue.exam.core.content.AttributeKey#MODE_OF_NAVIGATION}
 *  "shuffle_response" {@link vue.exam.core.content.AttributeKey#SHUFFLE}
 * </pre>
 *
 */
final class SectionControlHandler extends BaseQTIHandler {

    SectionControlHandler() {
        super(VUEElement.SECTION_CONTROL.toString());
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

        Map<String, String> attributes = element.getAttributes();

        // deprecated attribute - log warning if its value is non-empty
        String label = attributes.remove("report_elapsed_time");
        if (!StringUtil.isEmpty(label)) {
            logger.warning("The 'report_elapsed_time' attribute on the section element has been deprecated.");
        }

        // The renames must run before setAttributes so that the node receives the content model's
        // key names rather than the QTI names listed in the class comment.
        ElementUtil.renameKey("require_complete_item_display", AttributeKey.VIEW_ITEM_COMPLETELY, attributes);
        ElementUtil.renameKey("require_complete_exhibits_display", AttributeKey.VIEW_EXHIBITS_COMPLETELY, attributes);
        ElementUtil.renameKey("navigation_mode", AttributeKey.MODE_OF_NAVIGATION, attributes);
        ElementUtil.renameKey("shuffle_response", AttributeKey.SHUFFLE, attributes);

        {
            // the window_manager_allowed attribute is not supported
            final String windowManagerAllowed = attributes.remove(AttributeKey.WINDOW_MANAGER_ALLOWED.toString());
            // Only presence matters: any value, even an empty one, logs an error. The attribute
            // has already been removed from the map, so it never reaches the node.
            if (windowManagerAllowed != null) {
                logger.error(String.format("The [%s] attribute is not supported. Please remove from your QTI source and update your DTD.",
                        AttributeKey.WINDOW_MANAGER_ALLOWED.toString()));
            }
        }

        // view mode "reviewer" has been deprecated
        String viewMode = attributes.get(AttributeKey.VIEW_MODE.toString());
        // The comparison ignores case, so "Reviewer" is also replaced with the author view mode's
        // string form.
        if ("reviewer".equalsIgnoreCase(viewMode)) {
            logger.warning("The view_mode \"reviewer\" has been deprecated and should be replaced with \"author\".");
            attributes.put(AttributeKey.VIEW_MODE.toString(), ViewMode.AUTHOR.toString());
        }

        // Everything still left in the map is set on the current node unchanged, including
        // attributes this handler does not inspect.
        context.setAttributes(attributes);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation doc) {
        // Defaults are registered under the QTI attribute names, while their values come from the
        // renamed AttributeKey defaults. For example, shuffle_response shows SHUFFLE's default.
        doc.setDefault("require_complete_item_display",
                        String.valueOf(AttributeKey.VIEW_ITEM_COMPLETELY.getDefault()), null);
        doc.setDefault("require_complete_exhibits_display",
                       String.valueOf(AttributeKey.VIEW_EXHIBITS_COMPLETELY.getDefault()), null);
        doc.setDefault("navigation_mode",
                        String.valueOf(AttributeKey.MODE_OF_NAVIGATION.getDefault()), null);
        doc.setDefault("shuffle_response", String.valueOf(AttributeKey.SHUFFLE.getDefault()), null);
    }

    @AccessibilityCheck(check = AccessibilityCheck.Check.ASMT_SECTION_ITEM_CONTROL)
    private void accessibilityCheck(Element element, Logger logger) {
        String value;

        // Each check passes when the attribute is absent. navigation_mode is compared
        // case-sensitively, so "Linear" is reported as an error. The boolean flags below fail only
        // on a case-insensitive "true", so values such as "yes" pass. Problems are logged rather
        // than thrown, so every violation in one element is reported.
        value = element.getAttributeValue("navigation_mode");
        if (value != null && !"linear".equals(value)) {
            logger.error("navigation_mode must be \"linear\" on accessible exams");
        }
        value = element.getAttributeValue("allow_comments");
        if (value != null && Boolean.valueOf(value).booleanValue()) {
            logger.error("allow_comments cannot be \"true\" on accessible exams");
        }
        value = element.getAttributeValue("scratch_pad_allowed");
        if (value != null && Boolean.valueOf(value).booleanValue()) {
            logger.error("scratch_pad_allowed cannot be \"true\" on accessible exams");
        }
        value = element.getAttributeValue("text_highlighting_enabled");
        if (value != null && Boolean.valueOf(value).booleanValue()) {
            logger.error("text_highlighting_enabled cannot be \"true\" on accessible exams");
        }
        value = element.getAttributeValue("text_strikethrough_enabled");
        if (value != null && Boolean.valueOf(value).booleanValue()) {
            logger.error("text_strikethrough_enabled cannot be \"true\" on accessible exams");
        }
        value = element.getAttributeValue("symbol_picker_enabled");
        if (value != null && Boolean.valueOf(value).booleanValue()) {
            logger.error("symbol_picker_enabled cannot be \"true\" on accessible exams");
        }
        value = element.getAttributeValue("text_find_enabled");
        if (value != null && Boolean.valueOf(value).booleanValue()) {
            logger.error("text_find_enabled cannot be \"true\" on accessible exams");
        }
    }

    @WebValidityCheck(check = WebValidityCheck.Check.STATIC_MINIMUM)
    public void validateStaticMinimum(Element element, Logger logger) {
        final String attributeName = "static_minimum";
        String value = element.getAttributeValue("static_minimum");
        // An absent static_minimum passes. A present value must be one the STATIC_MINIMUM check
        // accepts, and the error message lists the allowed values.
        if (value != null) {
            if (!WebValidityCheck.Check.STATIC_MINIMUM.contains(value)) {
                logger.error(String.format("Web Validity Check - %s does not match allowed values %s",
                        attributeName,
                        WebValidityCheck.Check.STATIC_MINIMUM.printAllowedValues()));
            }
        }
    }


    @WebValidityCheck(check = WebValidityCheck.Check.EXPOSURE_CONTROLLED)
    public void validateExposureControlled(Element element, Logger logger) {
        final String attributeName = "exposure_controlled";
        String value = element.getAttributeValue("exposure_controlled");
        // Follows the same rule as the static minimum check, applied to exposure_controlled
        // against the EXPOSURE_CONTROLLED allowed values.
        if (value != null) {
            if (!WebValidityCheck.Check.EXPOSURE_CONTROLLED.contains(value)) {
                logger.error(String.format(
                        "Web Validity Check - %s does not match allowed values %s",
                        attributeName,
                        WebValidityCheck.Check.EXPOSURE_CONTROLLED.printAllowedValues())
                );
            }
        }
    }

    /**
     * Exclude the ATHENA driver when enter_confirmation is true.
     */
    @DriverExclusion(driver = DriverExclusion.Driver.ATHENA)
    public DriverExclusion.Driver exclude(final Element e,
                                final QTIParserContext qtiParserContext,
                                final Logger logger) {
        // A missing enter_confirmation defaults to "false". Only a case-insensitive "true" returns
        // the ATHENA driver; any other value returns null.
        if(Boolean.valueOf(e.getAttributeValue("enter_confirmation", "false"))) {
            return DriverExclusion.Driver.ATHENA;
        }
        return null;
    }
}
