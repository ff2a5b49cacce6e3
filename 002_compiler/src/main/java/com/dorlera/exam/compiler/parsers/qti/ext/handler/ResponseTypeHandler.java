/*
 * Parses a response element into a response_type content node. On open it resets a per-thread
 * flag, creates the node and stores the element's ident on it. It then renames rcardinality to
 * IS_MULTIPLE_RESPONSE and picks RESPONSE_TYPE from the configured list, or from numtype on a
 * response_num element. Whatever raw attributes are left are copied through. The parser calls
 * notifyChildOpened when a child handler opens, which sets the flag, and close logs an error if
 * the flag was never set. A separate accessibility check accepts only three local names.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.ChildHandlerObserver;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIElement;
import com.dorlera.exam.compiler.parsers.qti.QTIElementHandler;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.util.ElementUtil;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.util.Validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.CompositeNodeValidator;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;
import vue.exam.core.content.OptionalAttributeValidator;
import vue.exam.core.content.RequiredAttributeValidator;
import vue.exam.core.util.CaseInsensitiveList;
import vue.exam.driver.control.items.ResponseType;

/**
 * A <code>ResponseTypeHandler</code> is responsible for parsing a response type element.
 */
public final class ResponseTypeHandler extends BaseQTIHandler implements ChildHandlerObserver {

    /**
     * Attribute to store the response type ident on the response_type node.
     */
    public static final AttributeKey IDENT = AttributeKey.addAttributeKey(1439554954, "response_type_ident",
            "Response Type Ident", String.class, "");

    /**
     * NodeType for response_type nodes. Allowed attributes are IDENT, RESPONSE_TYPE, IS_MULTIPLE_RESPONSE,
     * RESPONSE_REQUIRED.
     */
    public static final NodeType NODE_TYPE = NodeType.addNodeType("response_type", "Response Type",
            new CompositeNodeValidator(
                    new NodeValidator[] { new RequiredAttributeValidator(new AttributeKey[] { IDENT,
                            AttributeKey.RESPONSE_TYPE }), new OptionalAttributeValidator(new AttributeKey[] {
                            AttributeKey.IS_MULTIPLE_RESPONSE, AttributeKey.RESPONSE_REQUIRED }) }));

    public static final String TEMPORARY_ELEMENT_PREFIX = "Temp-";

    /**
     * Per-thread flag for the open, notifyChildOpened, close sequence, so parses running on
     * different threads do not share it. initialValue returns false, so close logs an error on a
     * thread where no child was reported.
     */
    private final ThreadLocal<Boolean> childHandlerSeen = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return false;
        }
    };

    /**
     * Lookups go through this wrapper, and the value stored on the node is read back from the list
     * rather than taken from the element. When there is only one entry, that entry is used
     * whatever the element says.
     */
    private final List<String> responseTypes;

    /**
     * @param elementName the response type element name
     * @param responseTypes must match the <code>vue.exam.driver.control.items.ResponseType</code> names
     */
    ResponseTypeHandler(final String elementName, final List<String> responseTypes) {
        super(elementName);
        // Rejecting an empty list here keeps responseTypes.get(0) at the single-type branch from
        // failing.
        Validator.notEmpty("responseTypes", responseTypes);

        this.responseTypes = new CaseInsensitiveList(responseTypes);
    }

    @Override
    public void close(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // True when no notifyChildOpened call came after the last open. Only a missing child is
        // detected here, since the flag does not count children.
        if (childHandlerSeen.get().equals(false)) {
            logger.error(element.getQualifiedName() + " must have one child element.");
        }
    }

    @Override
    public void notifyChildOpened(final QTIElementHandler childHandler, final QTIParserContext context,
            final Logger logger) {

        // Records that at least one child handler opened between this element's open and close.
        childHandlerSeen.set(true);
    }

    @Override
    public void open(final Element element, final QTIParserContext context, final Logger logger) {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // resetting the observer state
        childHandlerSeen.set(false);

        // creating the response_type node
        ContentNode responseType = context.makeContentNode(NODE_TYPE);

        // add the ident attribute
        String ident = ElementUtil.getIdentValue(element, context, logger);
        // The ident is stored under IDENT and then removed from the raw attribute map, so
        // setAttributes does not copy it a second time.
        context.setAttribute(responseType, IDENT, ident);

        // adjust and add the attributes
        Map<String, String> attributes = element.getAttributes();

        // remove the ident attribute
        attributes.remove("ident");

        // processing the IS_MULTIPLE_RESPONSE attribute
        ElementUtil.renameKey("rcardinality", AttributeKey.IS_MULTIPLE_RESPONSE, attributes);

        // processing the RESPONSE_REQUIRED attribute
        String responseRequired = attributes.get(AttributeKey.RESPONSE_REQUIRED.toString());
        // Taken out of the raw map so the plain string is not copied. It is stored further down as
        // a Boolean.
        attributes.remove(AttributeKey.RESPONSE_REQUIRED.toString());

        // processing the RESPONSE_TYPE attribute
        if (responseTypes.size() == 1) {
            // With a single configured type, that type wins. Any numtype attribute is then left in
            // the map and copied as a raw attribute.
            context.setAttribute(responseType, AttributeKey.RESPONSE_TYPE, responseTypes.get(0));
        } else if (QTIElement.RESPONSE_NUM.toString().equals(element.getQualifiedName())) {
            // Reached only for response_num when several types are configured. For example, with
            // types Integer and Decimal and numtype="Decimal", indexOf gives 1 and entry 1 is
            // stored.
            if (attributes.containsKey("numtype")) {
                // getting the attribute value
                String numtype = attributes.remove("numtype");

                // numtype has already been removed from the map at this point. An unknown value is
                // logged and the node gets no RESPONSE_TYPE, even though NODE_TYPE's validator
                // requires it.
                if (responseTypes.contains(numtype)) {
                    // storing the attribute value
                    context.setAttribute(responseType, AttributeKey.RESPONSE_TYPE,
                            responseTypes.get(responseTypes.indexOf(numtype)));
                } else {
                    // Logging does not stop the parse: the remaining attributes are still
                    // processed and copied.
                    logger.error("Unexpected numtype attribute: " + numtype);
                }

            } else {
                // using the default response type (integer)
                context.setAttribute(responseType, AttributeKey.RESPONSE_TYPE,
                        ResponseType.INTEGER.toString());
            }
        } else {
            // unexpected execution order, log an error and move on
            logger.error("Unexpected response type element: " + element.getQualifiedName());
        }

        // Boolean.valueOf yields true only for "true" in any letter case. For example, "yes" is
        // stored as false.
        if (responseRequired != null) {
            context.setAttribute(responseType, AttributeKey.RESPONSE_REQUIRED, Boolean.valueOf(responseRequired));
        }

        // set the remaining attributes
        context.setAttributes(attributes);
    }

    /**
     * Adds nothing to the documentation for response elements.
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }

    /**
     * Matched by exact string against the element's local name, not its qualified name.
     */
    private static final List<String> accessibleResponseTypes = Arrays.asList("response_str", "response_lid",
            "response_num");

    /**
     * Logs an error for any element whose local name is outside the list above. For example, a
     * response element with local name response_xy is rejected on accessible exams.
     */
    @AccessibilityCheck(check = AccessibilityCheck.Check.ELEMENT_NOT_ALLOWED)
    private void accessibilityCheck(final Element element, final Logger logger) {
        if (!accessibleResponseTypes.contains(element.getLocalName())) {
            logger.error("Element \"" + element.getLocalName() + "\" is not allowed on accessible exams");
        }
    }

}
