/*
 * Accepts a processing parameter element only when its pname is passing_condition, so other pname
 * values are left to other handlers. No content node is made. close only logs an error when the
 * element has text, because this parameter is expected to be empty.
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

/**
 * Converts the QTI processing parameter tag to it's proper
 * ContentNode representation. This class <b>only handles the pname with value
 * of passing_condition</b>.
 *
 */
@AccessibleHandler
final class ConditionProcessingParameterHandler extends BaseQTIHandler {
    /**
     * This value is shared by the canHandle check and the documented condition, keeping the two in
     * step.
     */
    private static final String PASSING_CONDITION = "passing_condition";

    ConditionProcessingParameterHandler() {
        super(QTIElement.PROCESSING_PARAMETER.toString());
    }

    @Override
    public boolean canHandle(final Element element) {
        Validator.notNull("element", element);
        // A missing pname yields null here. Calling equals on the constant then returns false
        // rather than failing.
        final String pName = element.getAttributeValue("pname");

        // Both the tag name and the pname must match; for example, a processing parameter with
        // pname="cutscore" is rejected.
        return super.canHandle(element) && PASSING_CONDITION.equals(pName);
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        if(!StringUtil.isEmpty(element.getPCData())) {
            logger.error("Expected PCData to be empty.");
        }
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
        documentation.setDefault("pname", "null", null);
        // Records in the documentation that this handler applies only under the pname condition.
        documentation.addCondition("pname=" + PASSING_CONDITION);
    }
}
