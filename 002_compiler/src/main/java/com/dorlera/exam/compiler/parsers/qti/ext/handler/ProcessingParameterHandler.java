package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Parse the processingparameter element and set its value in the evaluation parameters of the current node.
 */
@AccessibleHandler
final class ProcessingParameterHandler extends BaseQTIHandler {

    ProcessingParameterHandler() {
        super(QTIElement.PROCESSING_PARAMETER.toString());
    }

    /**
     * Set the parameter named by pname to the CDATA in the evaluation parameters of the current node.
     * {@inheritDoc}
     */
    @Override
    public void close(final Element element, QTIParserContext context, Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        /* read the parameter name */

        String pName = element.getAttributeValue(PNAME);
        // A missing or empty pname logs an error and sets nothing.
        if (StringUtil.isEmpty(pName)) {
            logger.error("pname attribute is not specified or has an empty value");
        } else {
            String pcData = element.getPCData();
            // Empty CDATA also logs an error and sets nothing.
            if (StringUtil.isEmpty(pcData)) {
                logger.error(element.getQualifiedName() + " contains no CData, unable to set '" + pName + "' parameter");
            } else {
                /* set the value in the evaluation parameters node */
                ContentNode parent = context.getCurrentContentNode();
                // The CDATA is stored on the current node's evaluation parameters node, keyed by
                // pname. For example, pname "x" with CDATA "5" sets key "x" to the string "5".
                ContentNode parentParamters = (ContentNode) parent.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
                context.setAttribute(parentParamters, pName, pcData);
            }
        }
    }
    
    /**
     * Nothing is done on open; the value is read from the CDATA on close.
     * 
     * {@inheritDoc}
     */
    @Override
    public void open(final Element element, QTIParserContext context, Logger logger) {
        
        // Open only checks its arguments. The value is read on close, once the CDATA has been
        // collected.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation) {
        documentation.setDefault(PNAME, "null", null);
    }
    
    /**
     * Web validity check.
     * @param element 
     * @param logger 
     */
    @WebValidityCheck(check = WebValidityCheck.Check.MAPPING_SCALE)
    public void checkMappingScale(final Element element, Logger logger){
        // Only the mapping_scale parameter is checked. Its CDATA is trimmed first, so surrounding
        // whitespace does not make it fail.
        if ("mapping_scale".equals(element.getAttributeValue(PNAME))){
            if (! WebValidityCheck.Check.MAPPING_SCALE.contains(element.getPCData().trim())){
                logger.error("Web Validity Check - mapping_scale does not match allowed mapping scales: " 
                             + WebValidityCheck.Check.MAPPING_SCALE.printAllowedValues());            
            }
        }
    }
    
    private final static String PNAME = "pname";
    
}
