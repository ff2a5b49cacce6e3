/*
 * Writes a test information constraint under the given DOM node as one element named by
 * XMLNodeType.TEST_INFORMATION, carrying the a, b and c keys as attributes. It holds one THETA
 * child per TestInformationValue, with the theta as a VALUE attribute and the range passed to
 * ConstraintsFormatter.makeMinMaxNodes.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestInformationConstraintFormatter implements ConstraintFormatter {

	@Override
	public void formatConstraint(final Constraint constraint,
		final Node nodeToAppendTo) {
		TestInformationConstraint c = (TestInformationConstraint) constraint;
		List<String> metaKeys = c.getMetadataKeys();
		TestInformationConstraint tic = c;
		TestInformationValue[] tvals = tic.getTestInformationValues();

		try {
			Document doc = nodeToAppendTo.getOwnerDocument();
			Element ele = doc.createElement(XMLNodeType.TEST_INFORMATION
				.getNodeName());
			ele.setAttribute(XMLNodeType.A_NODE.getNodeName(),
				metaKeys.get(0));
			ele.setAttribute(XMLNodeType.B_NODE.getNodeName(),
				metaKeys.get(1));
			ele.setAttribute(XMLNodeType.C_NODE.getNodeName(),
				metaKeys.get(2));
			for (TestInformationValue tiv : tvals) {
				Element theta = doc.createElement(XMLNodeType.THETA
					.getNodeName());
				// String.valueOf prints the double in Java's standard form, so a theta of 1.5 is
				// written as "1.5" and 2 as "2.0".
				theta.setAttribute(XMLNodeType.VALUE_NODE.getNodeName(),
					String.valueOf(tiv.getTheta()));
				ConstraintsFormatter.makeMinMaxNodes(tiv.getRange(), doc,
					theta);
				ele.appendChild(theta);
			}
			// The outer element is attached only after all its theta children are built.
			nodeToAppendTo.appendChild(ele);
		} catch (Exception e) {
			throw new RuntimeException(
				"Failed to create XML for Constraint: "
					+ XMLNodeType.TEST_INFORMATION.getNodeName(), e);
		}
	}
}
