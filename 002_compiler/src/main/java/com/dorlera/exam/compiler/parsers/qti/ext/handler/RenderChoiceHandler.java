/*
 * Converts a render choice element into a multiple choice item node. open reads what the enclosing
 * response type node already holds: the multiple response flag, response type, exam identifier and
 * local required flag. It creates the item under that identifier, moves the identifier and
 * required flag off the response type node, applies the element's attributes with choice_align
 * renamed, and adds the item to the enclosing item node's ITEMS array. Two checks reject hidden
 * choice buttons on accessible exams and allow_choice_focus values outside the allowed set.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.exam.compiler.treevalidation.WebValidityCheck;
import com.dorlera.util.Validator;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

final class RenderChoiceHandler extends BaseQTIHandler
{
    RenderChoiceHandler()
    {
        super(NodeType.MULTIPLE_CHOICE_ITEM, QTIElement.RENDER_CHOICE.toString());
    }
    
    /**
     * close only validates its arguments; all the work happens in open.
     */
    @Override
    public void close(final Element element, 
                      QTIParserContext context, 
                      Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
    }
    
    @Override
    public void open(final Element      element, 
                     QTIParserContext context, 
                     Logger             logger)
    {        
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        
        /* capture information previously added to the node */
        ContentNode responseTypeNode = context.getCurrentContentNode();
        // These values are read from the response type node captured before the new choice node is
        // made.
        Boolean isMultipleChoice = 
                (Boolean)responseTypeNode.getAttribute(AttributeKey.IS_MULTIPLE_RESPONSE);
        String   responseType    =  (String)responseTypeNode.getAttribute(AttributeKey.RESPONSE_TYPE);
        String ident = (String)responseTypeNode.getAttribute(ResponseTypeHandler.IDENT);
        // Only a required flag set directly on the response type node is taken, since it is read
        // with getLocalAttribute.
        Boolean isRequired = (Boolean)responseTypeNode.getLocalAttribute(AttributeKey.RESPONSE_REQUIRED);
        /* Make a multiple choice node and give it the exam identifier */
        ContentNode renderChoice = context.makeContentNode(NodeType.MULTIPLE_CHOICE_ITEM, ident);
        
        /* Remove the attributes moved to the MultipleChoiceItem node */
        
        responseTypeNode.removeAttribute(AttributeKey.RESPONSE_REQUIRED);
        // Removing the identifier and required flag leaves them only on the multiple choice node.
        responseTypeNode.removeAttribute(ResponseTypeHandler.IDENT);
        
        /* put the information into the new node */
        context.setAttribute(renderChoice, AttributeKey.IS_MULTIPLE_RESPONSE, isMultipleChoice);
        context.setAttribute(renderChoice, AttributeKey.RESPONSE_TYPE,        responseType);
        // A missing required flag is left unset instead of being stored as null.
        if ( isRequired != null )
        {
            context.setAttribute(renderChoice, AttributeKey.RESPONSE_REQUIRED,  isRequired);
        }
        
        // The element's attributes are applied through the context after ElementUtil renames the
        // choice_align key to the weight distribution key.
        Map <String, String> attributes = element.getAttributes();
        
        /* choice_align is stored as the weight distribution */
        
        ElementUtil.renameKey("choice_align", AttributeKey.WEIGHT_DISTRIBUTION, attributes);
        
        /* Add the attributes */
        context.setAttributes(attributes);
        
        /* Add render choice item to item node for future processing */
        ContentNode item = context.getPreviousContentNode(NodeType.ITEM);
        // The item is the nearest previous ITEM node, so a render choice is expected inside an
        // item.
        context.addToAttributeArray(item, AttributeKey.ITEMS, renderChoice);
    }
    
    @AccessibilityCheck(check=AccessibilityCheck.Check.CHOICE_BUTTON)
    private void checkShowChoiceButtonAttribute(final Element element, Logger logger){
        String showChoiceButtonStr = element.getAttributeValue(ATTR_NAME_SHOW_CHOICE_BUTTON);
        // Boolean.valueOf is true only for "true" in any letter case, so show_choice_button="TRUE"
        // passes while "false", "no" or "1" are each logged as errors; an absent attribute passes.
        if (showChoiceButtonStr != null){
            if (Boolean.valueOf(showChoiceButtonStr) == false){
                logger.error("You cannot hide radio buttons or check boxes.");
            }
        }
    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {        
    }
    
    @WebValidityCheck(check = WebValidityCheck.Check.ALLOW_CHOICE_FOCUS)
    public void validateAllowChoice(final Element element, Logger logger)
    {
        String attributeName = "allow_choice_focus";
        String value = element.getAttributeValue("allow_choice_focus");
        // An absent allow_choice_focus passes; a present value must be one of the allowed values,
        // which the error message lists.
        if (value != null)
        {
            if (!WebValidityCheck.Check.ALLOW_CHOICE_FOCUS.contains(value))
            {
                logger.error(String.format("Web Validity Check - %s does not match allowed values %s", 
                             attributeName, 
                             WebValidityCheck.Check.ALLOW_CHOICE_FOCUS.printAllowedValues())); 
            }
        }
    }
    
    /**
     * Attribute read by the accessibility check on choice buttons.
     */
    private final static String ATTR_NAME_SHOW_CHOICE_BUTTON = "show_choice_button";
}
