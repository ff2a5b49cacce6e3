/*
 * Writes a configured VarianceConstraint into a DOM tree as one variance element whose attribute
 * names its metadata key, with min and max child nodes added by ConstraintsFormatter.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.util.Range;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A class to format a VarianceConstraint as a Node into an XML Document that is the result of
 * Guideline Parsing.
 */
public class VarianceConstraintFormatter implements ConstraintFormatter {
    @Override
    public void formatConstraint(Constraint constraint, Node nodeToAppendTo) {
        VarianceConstraint c = (VarianceConstraint)constraint;
        // getRange and getMetadataKeys run before the try block, so the IllegalStateException for
        // an unconfigured constraint and the ClassCastException from the cast propagate unwrapped.
        Range minMax = c.getRange();
        List<String> metaKeys = c.getMetadataKeys();
        try {
            Document doc= nodeToAppendTo.getOwnerDocument();
            Element ele = doc.createElement(XMLNodeType.VARIANCE.getNodeName());
            ele.setAttribute(XMLNodeType.OF_NODE.getNodeName(), metaKeys.get(0));
            nodeToAppendTo.appendChild(ele);
            ConstraintsFormatter.makeMinMaxNodes(minMax, doc, ele);
        }
        catch (Exception e) {
            throw new RuntimeException("Failed to create XML for Constraint: "
                    + XMLNodeType.VARIANCE.getNodeName(), e);
        }
    }
}
