/*
 * Collects a fault for each variable comparison operator under a node's precondition whose value
 * has leading or trailing whitespace. The check runs in leave(ContentNode) on every node.
 * getNodeFaults returns the shared empty fault list when nothing was found, else an array of the
 * faults in the order found.
 */
package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;

public class WhitespaceDetectingPreconditionValidationVisitor implements ValidationVisitor
{
	private final List<NodeFault> faults = new ArrayList<NodeFault>(0);

	public WhitespaceDetectingPreconditionValidationVisitor()
	{
	}

	public boolean enter(final AttributeKey attributeKey)
	{
		return true;
	}

	public boolean enter(final ContentNode node)
	{
		return true;
	}

	public NodeFault[] getNodeFaults()
	{
		return faults.isEmpty() ? NodeValidator.EMPTY_FAULT_LIST : faults.toArray(new NodeFault[faults.size()]);
	}

	public boolean leave(final AttributeKey attributeKey)
	{
		return true;
	}

	public boolean leave(final ContentNode node)
	{
		Validator.notNull("node", node);
		final ContentNode preconditionNode = (ContentNode) node.getAttribute(AttributeKey.PRECONDITION);
		if (preconditionNode != null)
		{
			// The precondition node must carry an OPERATORS array, since the for-each below
			// dereferences it.
			final ContentNode[] operators = (ContentNode[]) preconditionNode.getAttribute(AttributeKey.OPERATORS);
			for (ContentNode operator: operators)
			{
				// We only care about operators which are variable comparison
				if (operator.getType().equals(NodeType.VARIABLE_COMPARISON_OPERATOR))
				{
					final String value = (String) operator.getAttribute(AttributeKey.VALUE);
					// trim strips every character up to U+0020, so values such as " 5" or "5"
					// followed by a tab differ from their trimmed form and are reported.
					if ((value != null) && (!value.equals(value.trim())))
					{
						faults.add(new NodeFault(true,
							"Leading and/or trailing whitespace characters are not allowed in variable_comparison values under the precondition element.  Value: [" + value + "]."));
					}
				}
			}
		}

		return true;
	}
}
