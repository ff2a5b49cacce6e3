package com.dorlera.exam.compiler.treevalidation;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

public class Utils {

	private Utils(){}

	/**
	 * remove '.'s and everything afterwards.
	 * 
	 * @param varName
	 *            the string to remove '.'s and sub fields from.
	 * @return the parameter without '.'s and sub fields.
	 */
	static String stripOffSubVariables(String varName) {
		// "Var.sub.x" gives "Var". A name without '.' comes back unchanged.
		String varNameCopy = varName;
		int position = varNameCopy.indexOf('.');
		if (position > -1) {
			varNameCopy = varNameCopy.substring(0, position);
		}
		return varNameCopy;
	}

	static final Set<NodeType> printableNodes = new HashSet<NodeType>(Arrays.asList(NodeType.ASSESSMENT,
			NodeType.SECTION, NodeType.ITEM, NodeType.REPORTING_GROUP));

	/**
	 * A stack of ContentNodes from a tree is rather long and difficult to read
	 * when displayed with "Stack.toString()". This method makes the output shorter
	 * and easier to read.
	 * 
	 * @param stack
	 *            the stack to display
	 * @param allowed
	 *            the node types to include in the output
	 * @return the string representation of the stack elements whose types are
	 *         in the allowed collection.
	 */
	static String stackOfContentNodesToString(Stack<ContentNode> stack, Collection<NodeType> allowed) {
		// Output runs from the top of the stack, innermost node first. The stack is emptied, then
		// rebuilt in its original order.
		StringBuilder builder = new StringBuilder();
		Stack<ContentNode> stack2 = new Stack<ContentNode>();
		builder.append("[");
		while (!stack.isEmpty()) {
			// The node is moved before the type check so filtered-out nodes are still restored.
			stack2.push(stack.pop());
			if (!allowed.contains(stack2.peek().getType())) {
				continue;
			}
			builder.append("<");
			builder.append(stack2.peek().getType());
			builder.append(" ident=\"");
			builder.append(stack2.peek().getName());
			builder.append("\">");
		}
		builder.append("]");
		while (!stack2.isEmpty()) {
			stack.push(stack2.pop());
		}
		return builder.toString();
	}
}
