/*
 * Writes a content area constraint as an element carrying its id and one name child per content
 * area, followed by one statement of its range: a percentage, an exact count, or min and max. DOM
 * failures are wrapped in a RuntimeException naming the element.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.util.Range;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ContentAreaConstraintFormatter implements ConstraintFormatter {
    @Override
    public void formatConstraint(Constraint constraint, Node nodeToAppendTo) {
        // The cast is outside the try block, so a wrong constraint type throws ClassCastException
        // unwrapped.
        ContentAreaConstraintImpl contentConstraint = (ContentAreaConstraintImpl) constraint;

        try {
            Document doc = nodeToAppendTo.getOwnerDocument();

            Element ele = doc.createElement(XMLNodeType.CONTENT_AREA_CONSTRAINT.getNodeName());
            ele.setAttribute("id", contentConstraint.getId());

            nodeToAppendTo.appendChild(ele);

            for (ContentArea ca : contentConstraint.getContentAreas()) {
                Element areaName = doc.createElement(XMLNodeType.CONTENT_AREA_NAME.getNodeName());
                areaName.appendChild(doc.createTextNode(ca.getContentArea()));

                ele.appendChild(areaName);
            }

            Range range = contentConstraint.getRange();

            // Percentage mode writes only the range's minimum; the maximum is not written.
            if (contentConstraint.getUsePercentage()) {
                Element perc = doc.createElement(XMLNodeType.PERCENTAGE.getNodeName());
                perc.appendChild(doc.createTextNode(range.getMin().toString()));

                ele.appendChild(perc);
            } else if (range.getMin().compareTo(range.getMax()) == 0) {
                Element exact = doc.createElement(XMLNodeType.EXACT_COUNT.getNodeName());
                exact.appendChild(doc.createTextNode(range.getMin().toString()));

                ele.appendChild(exact);
            } else {
                ConstraintsFormatter.makeMinMaxNodes(range, doc, ele);
            }
        } catch (Exception e) {
            throw new RuntimeException(ConstraintFormatter.CONSTRAINT_ERR +
                                       XMLNodeType.CONTENT_AREA_CONSTRAINT.getNodeName(), e);
        }
    }
}
