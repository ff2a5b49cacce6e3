/*
 * Writes a raw test score constraint into a DOM tree as one element named by XMLNodeType.RAW_SCORE
 * under the given node, then passes the constraint's range and that element to
 * ConstraintsFormatter.makeMinMaxNodes.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.util.Range;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RawTestScoreConstraintFormatter implements
	ConstraintFormatter {

	@Override
	public void formatConstraint(final Constraint constraint,
		final Node nodeToAppendTo) {
		// The cast and both reads sit outside the try, so a wrong constraint type fails with its
		// own exception rather than the wrapped one.
		RawTestScoreConstraint c = (RawTestScoreConstraint) constraint;
		Range minMax = c.getRange();
		List<String> metaKeys = c.getMetadataKeysAndValues();

		try {
			Document doc = nodeToAppendTo.getOwnerDocument();
			Element ele = doc.createElement(XMLNodeType.RAW_SCORE
				.getNodeName());
			// Entries 0 to 3 map in order to the A, B, C and THETA attributes; a list shorter than
			// four throws IndexOutOfBoundsException, which the catch wraps.
			ele.setAttribute(XMLNodeType.A_NODE.getNodeName(),
				metaKeys.get(0));
			ele.setAttribute(XMLNodeType.B_NODE.getNodeName(),
				metaKeys.get(1));
			ele.setAttribute(XMLNodeType.C_NODE.getNodeName(),
				metaKeys.get(2));
			ele.setAttribute(XMLNodeType.THETA_NODE.getNodeName(),
				metaKeys.get(3));
			nodeToAppendTo.appendChild(ele);
			ConstraintsFormatter.makeMinMaxNodes(minMax, doc, ele);
		} catch (Exception e) {
			throw new RuntimeException(
				"Failed to create XML for Constraint: "
					+ XMLNodeType.RAW_SCORE.getNodeName(), e);
		}
	}
}
