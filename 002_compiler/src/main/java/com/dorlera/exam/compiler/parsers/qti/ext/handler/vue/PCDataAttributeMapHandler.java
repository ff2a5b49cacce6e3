/*
 * Sets an attribute on the current content node. The attribute's name comes from one attribute of
 * the element, and its value is the element's trimmed text. One instance serves every element name
 * given to its constructor, and all of them share one configured attribute name. The mapping
 * happens on close, when the text is complete; open only checks its arguments.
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

/**
 * Handle the elements that simply map the PcData onto an attribute with the
 * name specified by the <code>attributeName</code> attribute on the element.
 */
@AccessibleHandler
final class PCDataAttributeMapHandler extends BaseQTIHandler
{
    /**
     * Name of the element attribute whose value becomes the target attribute name; this is not the
     * target name itself. It is required to be non-null.
     */
    private final String attributeName;

    PCDataAttributeMapHandler(
            final String attributeName,
            final String... elements)
    {
        super(elements);
        Validator.notNull("attributeName", attributeName);
        this.attributeName = attributeName;
    }

    @Override
    public void close(
            Element element,
            QTIParserContext context,
            Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Example: with attributeName "name", an element with name="color" and text " red " sets
        // color to "red" on the current node.
        final String pName = element.getAttributeValue(this.attributeName);
        final String pcData = element.getPCData().trim();

        // A missing or empty name is reported first, and empty text is reported only when the name
        // is present. In either case nothing is set.
        if (StringUtil.isEmpty(pName))
        {
            logger.error(this.attributeName + " attribute is not specified or has an empty value");
        }
        else if (StringUtil.isEmpty(pcData))
        {
            logger.error(element.getQualifiedName()
                    + " element contains no data, unable to set the '" + pName + "' attribute.");
        }
        else
        {
            context.setAttribute(pName, pcData);
        }
    }

    @Override
    public void open(
            Element element,
            QTIParserContext context,
            Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        // No concrete default can be documented, because the target attribute name differs from
        // element to element.
        documentation.setPCDataDefault(
            "determined by the value of the " + this.attributeName + " attribute",
            "--unable to determine default value--");
    }
}
