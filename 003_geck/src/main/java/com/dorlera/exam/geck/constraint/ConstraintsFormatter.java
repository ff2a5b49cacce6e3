/*
 * Builds an XML document describing a set of constraints, dispatching each constraint to a
 * per-class ConstraintFormatter held in a static map. formatConstraints creates the root element
 * with a schema attribute, one content area key child per key and a constraints container, and
 * each formatter then appends its own element to that container. Optional counts for previously
 * seen items and enemy item pairs are added to the root after the constraints. makeMinMaxNodes is
 * shared by formatters that write a range as min and max children.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.util.Range;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Formatter for XML
 */
public final class ConstraintsFormatter {
    private ConstraintsFormatter() {}

    /**
     * Keyed by exact runtime class and filled once in the static initializer; putting the same key
     * again replaces the earlier entry, so each class maps to one formatter.
     */
    private static final Map<Class<? extends Constraint>, ConstraintFormatter> FormatterMap;

    static {
        FormatterMap = new HashMap<>();

        FormatterMap.put(AverageConstraint.class, new AverageConstraintFormatter());
        FormatterMap.put(ContentAreaConstraintImpl.class, new ContentAreaConstraintFormatter());
        FormatterMap.put(CountConstraint.class, new CountConstraintFormatter());
        FormatterMap.put(SumConstraint.class, new SumConstraintFormatter());
        FormatterMap.put(SumConstraint.class, new SumConstraintFormatter());
        FormatterMap.put(OrderingConstraintImpl.class, new OrderingConstraintFormatter());
        FormatterMap.put(RawScoreStandardDeviationConstraint.class, new RawScoreStandardDeviationConstraintFormatter());
        FormatterMap.put(RawTestScoreConstraint.class, new RawTestScoreConstraintFormatter());
        FormatterMap.put(SumConstraint.class, new SumConstraintFormatter());
        FormatterMap.put(TestInformationConstraint.class, new TestInformationConstraintFormatter());
        FormatterMap.put(TestReliabilityConstraint.class, new TestReliabilityConstraintFormatter());
        FormatterMap.put(VarianceConstraint.class, new VarianceConstraintFormatter());
    }

    /**
     * Nodes for min and max on various range-based nodes.
     * @param minMax range object to be formatted for XML.
     * @param doc the root XML document
     * @param root node to which the min-max nodes should be added
     */
    public static void makeMinMaxNodes(Range minMax, Document doc, Element root) {
        Element min = doc.createElement(XMLNodeType.MIN.getNodeName());
        // Bounds are written with their toString, so the text matches how the range values print.
        min.appendChild(doc.createTextNode(minMax.getMin().toString()));
        root.appendChild(min);

        Element max = doc.createElement(XMLNodeType.MAX.getNodeName());
        max.appendChild(doc.createTextNode(minMax.getMax().toString()));
        root.appendChild(max);

    }

    /**
     * Formats a list of constraints to a single XML document
     * @param constraints to format
     * @param contentKeys for the root node
     * @return formatted XML doc
     */
    public static Document formatConstraints(List<Constraint> constraints, List<String> contentKeys) {
        // Passing null for both counts leaves those elements out of the document.
        return formatConstraints(constraints, contentKeys, null, null);
    }

    /**
     * Formats a list of constraints to a single XML document
     * @param constraints to format
     * @param contentKeys for the root node
     * @param numberOfPreviouslySeenItemsPermitted number of previously seen items permitted, or null to omit
     * @param numberOfEnemyItemsPermitted number of enemy item pairs permitted, or null to omit
     * @return formatted XML doc
     */
    public static Document formatConstraints(List<Constraint> constraints, List<String> contentKeys,
                                             Integer numberOfPreviouslySeenItemsPermitted,
                                             Integer numberOfEnemyItemsPermitted) {

        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            // Returns the constraints container, not the root, so constraint elements are appended
            // inside it.
            Element constraintsNode = formatDocumentRoot(doc, contentKeys);

            formatConstraintList(constraints, constraintsNode);

            if (numberOfPreviouslySeenItemsPermitted != null) {
                Element numberOfPreviouslySeenItemsPermittedElement = doc.createElement(
                        XMLNodeType.NUMBER_OF_PREVIOUSLY_SEEN_ITEMS_PERMITTED.getNodeName());
                numberOfPreviouslySeenItemsPermittedElement.appendChild(doc.createTextNode(
                        String.valueOf(numberOfPreviouslySeenItemsPermitted)));
                // The document's only child is the root built by formatDocumentRoot, so this scan
                // finds it and appends the count after the constraints container; e.g. a value of
                // 2 yields an element whose text is "2".
                NodeList childNodes = doc.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    if (childNode.getNodeName().equals(XMLNodeType.LOFT.getNodeName())) {
                        childNode.appendChild(numberOfPreviouslySeenItemsPermittedElement);
                        break;
                    }
                }
            }
            // Same placement as above, appended after the previously seen items element when both
            // counts are given.
            if (numberOfEnemyItemsPermitted != null) {
                Element numberOfEnemyItemsPermittedElement = doc.createElement(
                        XMLNodeType.NUMBER_OF_ENEMY_ITEM_PAIRS_PERMITTED.getNodeName());
                numberOfEnemyItemsPermittedElement.appendChild(doc.createTextNode(
                        String.valueOf(numberOfEnemyItemsPermitted)));
                NodeList childNodes = doc.getChildNodes();
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Node childNode = childNodes.item(i);
                    if (childNode.getNodeName().equals(XMLNodeType.LOFT.getNodeName())) {
                        childNode.appendChild(numberOfEnemyItemsPermittedElement);
                        break;
                    }
                }
            }


            return doc;
        } catch (Exception e) {
            throw new RuntimeException(ConstraintFormatter.CONSTRAINT_ERR +
                                       XMLNodeType.LOFT.getNodeName(), e);
        }
    }

    /**
     * The root is attached before the key check, but the document is discarded when that check
     * throws.
     */
    private static Element formatDocumentRoot(Document doc, List<String> contentKeys) {
        Element root = doc.createElement(XMLNodeType.LOFT.getNodeName());
        root.setAttribute(XMLNodeType.SCHEMA.getNodeName(), XMLNodeType.SCHEMA_PATH.getNodeName());

        doc.appendChild(root);

        if (contentKeys == null || contentKeys.isEmpty()) {
            throw new RuntimeException("No content keys provided for XML formatting.");
        }

        for (String s : contentKeys) {
            Element contentAreaKey = doc.createElement(XMLNodeType.CONTENT_AREA_KEY.getNodeName());
            contentAreaKey.appendChild(doc.createTextNode(s));

            root.appendChild(contentAreaKey);
        }

        Element constraintsNode = doc.createElement(XMLNodeType.LOFT_CONSTRAINTS.getNodeName());
        root.appendChild(constraintsNode);

        return constraintsNode;
    }

    private static void formatConstraintList(List<Constraint> constraints, Node nodeToAppendTo) {
        // Lookup uses the exact class, so a constraint whose class is not registered, including a
        // subclass of a registered one, finds no entry.
        for (Constraint c : constraints) {
            ConstraintFormatter cf = FormatterMap.get(c.getClass());
            cf.formatConstraint(c, nodeToAppendTo);
        }
    }
}
