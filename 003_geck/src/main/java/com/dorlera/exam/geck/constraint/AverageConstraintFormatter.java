/*
 * Writes an AverageConstraint as an element under the given node, with its single metadata key as
 * an attribute and min and max children from its range. DOM failures are rethrown as a
 * RuntimeException naming the element type.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.util.Range;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Helper class for formatting average constraint to XML.
 */
public class AverageConstraintFormatter implements ConstraintFormatter {
    @Override
    public void formatConstraint(Constraint constraint, Node nodeToAppendTo) {
        AverageConstraint c = (AverageConstraint) constraint;

        // Both getters call checkConfigured, so an unconfigured constraint throws
        // IllegalStateException here, outside the try block, and is not wrapped.
        Range minMax = c.getRange();

        List<String> metaKeys = c.getMetadataKeys();

        try {
            Document doc = nodeToAppendTo.getOwnerDocument();

            Element avg = doc.createElement(XMLNodeType.AVERAGE.getNodeName());
            avg.setAttribute(XMLNodeType.OF_NODE.getNodeName(), metaKeys.get(0));

            nodeToAppendTo.appendChild(avg);

            ConstraintsFormatter.makeMinMaxNodes(minMax, doc, avg);
        } catch (Exception e) {
            throw new RuntimeException("Failed to create XML for Constraint: " + XMLNodeType.AVERAGE.getNodeName(), e);
        }
    }
}
