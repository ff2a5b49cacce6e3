package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibilityCheck;
import com.dorlera.util.StringUtil;
import com.dorlera.util.Validator;

import java.util.Map;
import java.util.NoSuchElementException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Generic handler for parameters children of a generic parent (no children).
 * <p/>
 * The storage location is specified by a combination of
 * <ul>
 * <li>The ContentNode type of the parent</li>
 * <li>The type of AttributeKey in which to place the value of the parameterName.</li>
 * </ul>
 * After registration of the handler with the spring bean definition,
 * it will be only be able to parse parameters of the parent
 * whose objective is defined in the spring bean definition file.
 * <p/>
 * The AttributeKey stores a Map<String, String> that contains all the
 * parameters.  Key = parameter value, Value = parameter PCData.
 */
public class GenericParameterHandler extends BaseQTIHandler {

    /**
     * NodeType to match the segment fo the handler.
     */
    private final NodeType nodeType;

    /**
     * Key to consume, in order to load the segment node contentNode.
     */
    private final AttributeKey attributeKey;

    /**
     * Unique key... used as the name of the attribute.
     */
    private final String keyName;

    /**
     * Value of the key that must be unique.
     */
    private String keyValue;


    /**
     * Constructor specifying the content node type and attribute key that the
     * parameter corresponds to, together with the key, value pairs.
     *
     * @param parameterName tag parser is registered for.
     * @param keyName       key name when consuming the attribute.
     * @param nodeType      - ContentNode's NodeType the parameter belongs to.
     * @param key           AttributeKey of type Map<String, String> where the parameter should be stored.
     */
    GenericParameterHandler(final String parameterName, final String keyName,
        final NodeType nodeType, final AttributeKey key) {
        // Registers under parameterName, the element name this instance parses.
        super(parameterName);

        // Validate required attributes.
        Validator.notEmpty("keyName", keyName);
        // Bad configuration fails here when the handler is built, not while parsing.
        Validator.notNull("nodeType", nodeType);
        Validator.notNull("attributeKey", key);

        this.nodeType = nodeType;
        this.attributeKey = key;
        this.keyName = keyName;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public void close(final Element element, final QTIParserContext context,
        final Logger logger) {

        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Configuration problems inside this block become logged errors and are not thrown out of
        // close.
        try {
            // The owning node is looked up by nodeType. A null result is reported as a
            // configuration error.
            ContentNode contentNode =
                context.getPreviousContentNode(nodeType);

            if (contentNode == null) {
                throw new IllegalArgumentException("Can not find " +
                    nodeType.getLabel() +
                    ".  Check the spring file for the QTI parser.");
            }

            // The map must already be on the owner, because this handler never creates it. A value
            // that is not a Map fails this cast and is caught below.
            Map<String, String> map =
                (Map<String, String>)contentNode.getAttribute(
                    attributeKey);

            if (map == null) {
                throw new IllegalArgumentException("AttributeKey " +
                    attributeKey.getLabel() +
                    " is not a valid attribute of " +
                    nodeType.getLabel() +
                    ".  Check the spring file for the QTI parser.");
            }

            // The trimmed text is stored under the key value read in open. For example, with
            // keyName "name", an element whose "name" attribute is "x" and whose text is " 5 "
            // stores "x" -> "5". Map.put replaces an earlier value, so a repeated key keeps the
            // last text.
            String parameterValue = element.getPCData().trim();

            // The map is updated in place, unless open found no key value
            if (!StringUtil.isEmpty(this.keyValue)) {
                map.put(this.keyValue, parameterValue);
            }

        } catch (NoSuchElementException nsee) {
            // NoSuchElementException is reported as a bad selector in the configuration.
            logger.error("Invalid NodeType selector " +
                nodeType.getLabel() +
                ", and/or AttributeKey selector " +
                attributeKey.getLabel() +
                ". Check the spring file for the QTI parser.");

        } catch (ClassCastException ice) {
            // Covers an attribute value that is not a Map.
            logger.error("AttributeKey " + attributeKey.getLabel() +
                " is expected to be of type Map<String,String>.  Check the spring file for the QTI parser.");

        } catch (IllegalArgumentException iae) {
            // The messages built above are logged exactly as written.
            logger.error(iae.getMessage());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void open(final Element element, final QTIParserContext context,
        final Logger logger) {

        // keyValue is instance state that lives from open to the matching close, so the two calls
        // must come in pairs for each element.
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        // Get attributes
        Map<String, String> attributeMap = element.getAttributes();

        // Load and remove the key value
        this.keyValue = attributeMap.remove(keyName);

        // A missing or empty key attribute is logged, but parsing goes on.
        if (StringUtil.isEmpty(keyValue)) {
            logger.error(keyName + " is not an attribute specified on the current element.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {

        // Document the objective
        documentation.setDefault("element", "null", null);
        // Documents the configuration values as having no default.
        documentation.setDefault("keyName", "null", null);
        documentation.setDefault("nodeType", "null", null);
        documentation.setDefault("attributeKey", "null", null);
    }

    /**
     * Check for the illegal element on accessible tests.
     *
     * @param element the element.
     * @param logger  the logger.
     */
    @AccessibilityCheck(check = AccessibilityCheck.Check.ELEMENT_NOT_ALLOWED)
    public void accessibilityCheck(final Element element, final Logger logger) {
        // Only the local name web_response_parameter is rejected on accessible exams, matched
        // exactly and with case. Every other parameter name passes.
        if (element.getLocalName().equals("web_response_parameter")) {
            logger.error("Element \""
                + element.getLocalName()
                + "\" is not allowed on accessible exams");
        }
    }
}
