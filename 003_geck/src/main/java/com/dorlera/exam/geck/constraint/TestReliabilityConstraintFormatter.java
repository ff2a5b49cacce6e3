/*
 * Writes a test reliability constraint under the given DOM node as one element named by
 * XMLNodeType.TEST_RELIABILITY, with the p and pB keys as attributes, then passes the range and
 * that element to ConstraintsFormatter.makeMinMaxNodes.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.util.Range;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestReliabilityConstraintFormatter implements ConstraintFormatter {

	@Override
	public void formatConstraint(final Constraint constraint,
		final Node nodeToAppendTo) {
		// The cast and reads sit outside the try, so a wrong constraint type or an unconfigured
		// one fails with its own exception rather than the wrapped RuntimeException.
		TestReliabilityConstraint c = (TestReliabilityConstraint) constraint;
		Range minMax = c.getRange();
		List<String> metaKeys = c.getMetadataKeys();

		try {
			Document doc = nodeToAppendTo.getOwnerDocument();
			Element ele = doc.createElement(XMLNodeType.TEST_RELIABILITY
				.getNodeName());
			ele.setAttribute(XMLNodeType.P_NODE.getNodeName(),
				metaKeys.get(0));
			ele.setAttribute(XMLNodeType.PB_NODE.getNodeName(),
				metaKeys.get(1));
			nodeToAppendTo.appendChild(ele);
			ConstraintsFormatter.makeMinMaxNodes(minMax, doc, ele);
		} catch (Exception e) {
			throw new RuntimeException(
				"Failed to create XML for Constraint: "
					+ XMLNodeType.TEST_RELIABILITY.getNodeName(), e);
		}
	}
}
