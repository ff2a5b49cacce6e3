/*
 * Writes a sum constraint under the given DOM node as an element named by XMLNodeType.SUM, with
 * the single metadata key as its OF attribute, then passes the range to
 * ConstraintsFormatter.makeMinMaxNodes.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.util.Range;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SumConstraintFormatter implements ConstraintFormatter {

	@Override
	public void formatConstraint(final Constraint constraint,
		final Node nodeToAppendTo) {
		// The cast and getRange run outside the try, so a wrong type or an unconfigured constraint
		// fails unwrapped.
		SumConstraint c = (SumConstraint) constraint;
		Range minMax = c.getRange();
		List<String> metaKeys = c.getMetadataKeys();

		try {
			Document doc = nodeToAppendTo.getOwnerDocument();
			Element ele = doc.createElement(XMLNodeType.SUM.getNodeName());
			ele.setAttribute(XMLNodeType.OF_NODE.getNodeName(),
				metaKeys.get(0));
			nodeToAppendTo.appendChild(ele);
			ConstraintsFormatter.makeMinMaxNodes(minMax, doc, ele);
		} catch (Exception e) {
			throw new RuntimeException(
				"Failed to create XML for Constraint: "
					+ XMLNodeType.SUM.getNodeName(), e);
		}
	}
}
