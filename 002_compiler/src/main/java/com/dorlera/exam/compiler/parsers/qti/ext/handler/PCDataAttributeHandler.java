package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;

/**
 * This class is responsible for converting the PCData of an
 * QTI element to an attribute.
 */
final class PCDataAttributeHandler extends BaseQTIHandler
{
    /**
     * One instance can serve several element names. Each writes its trimmed text to this same
     * attribute name.
     */
    private final String attributeName;

    PCDataAttributeHandler(String attributeName, String... elements)
    {
        super(elements);
        this.attributeName = attributeName;
    }

    /**
     * After Metadata Handler Closes
     *
     * @param element the metadata element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        String pcdata = element.getPCData().trim();
        // A body that is empty or only whitespace is empty after trimming. The attribute is then
        // left unset and an error is logged.
        if (StringUtil.isEmpty(pcdata))
        {
            logger.error(element.getQualifiedName() + " element contains no data, unable to set the '" +
                    attributeName + "' attribute.");
        }
        else
        {
            // This handler makes no node of its own, so the attribute lands on whichever content
            // node is current.
            context.setAttribute(attributeName, pcdata);
        }
    }


    /**
     * Before Metadata Handler Opens
     *
     * @param element the metadata element handled
     * @param context the parser context
     * @param logger  the logger to log messages to
     */
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        // Open only checks its arguments; all conversion happens in close.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    /**
     * Update the QTIDocumentation for each handler.
     *
     * @param documentation the documentation to update
     */
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        // The attribute name must resolve to an AttributeKey. A null default renders as "null".
        documentation.setPCDataDefault("", String.valueOf(AttributeKey.selectorFromString(attributeName).getDefault()));
    }

    @WebValidityCheck(check = WebValidityCheck.Check.FIELD_LABEL)
    public void checkElementAttr(final Element element, final Logger log)
    {
        // Only the field label element is checked. Other elements sharing this handler always
        // pass.
        if(element.toString().equals(QTIElement.FIELD_LABEL.toString()) && !WebValidityCheck.Check.FIELD_LABEL.contains(element.getPCData().trim()))
        {
            log.error(
                    "Web Validity Check - fieldlabel does not match allowed field labels: " +
                    WebValidityCheck.Check.FIELD_LABEL.printAllowedValues());
        }
    }

    @AccessibilityCheck(check = AccessibilityCheck.Check.ELEMENT_NOT_ALLOWED)
    private void accessibilityCheck(Element element, Logger logger)
    {
        // staticinput is reported as an error on accessible exams. Processing is not stopped here.
        if(element.getLocalName().equals("staticinput"))
        {
            logger.error("Element \"" + element.getLocalName() + "\" is not allowed on accessible exams");
        }
    }
}
