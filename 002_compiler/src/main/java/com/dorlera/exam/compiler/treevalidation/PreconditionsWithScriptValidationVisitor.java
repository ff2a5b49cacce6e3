package com.dorlera.exam.compiler.treevalidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.driver.ui.swing.text.FormattingControlWord;

/**
 * Objects of this class visit a tree of nodes and produce warnings if the tree
 * contains both preconditions and one or more risky scripts.
 *
 * To successfully visit a tree, first create a new
 * PreconditionsWithScriptValidationVisitor object, then pass the object
 * into a tree traversal method. When finished traversing, access any
 * warnings with the getNodeFaults method.
 */
public class PreconditionsWithScriptValidationVisitor implements ValidationVisitor {

	/**
	 * Matched as substrings of script text. Positions in this list are what
	 * locatedRiskyScriptIndex stores.
	 */
	private static final List<String> riskyScripts = new ArrayList<String>(Arrays.asList("Assessment.AnswerableCount"));
	private List<Integer> locatedRiskyScriptIndex;
	private static final NodeFault[] EMPTY_NODE_FAULTS = new NodeFault[0];
	private Stack<ContentNode> preconditionLocationNodeStack;
	private int preconditionCount;
	private Stack<ContentNode> scriptLocationNodeStack;
	private Stack<ContentNode> nodeStack;
	/**
	 * A single flag, not a count: leaving any Print attribute clears it even if an outer Print is
	 * still open.
	 */
	private boolean printAttributeIsBeingIgnored;

	public PreconditionsWithScriptValidationVisitor() {
		preconditionLocationNodeStack = new Stack<ContentNode>();
		locatedRiskyScriptIndex = new LinkedList<Integer>();
		preconditionCount = 0;
		scriptLocationNodeStack = new Stack<ContentNode>();
		nodeStack = new Stack<ContentNode>();
		printAttributeIsBeingIgnored = false;
	}

	/**
	 * Collect location information for text formatting and preconditions
	 * attributes. Do not accept Print attributes.
	 */
	@Override
	public boolean enter(AttributeKey attributeKey) {
		if (AttributeKey.PRINT.equals(attributeKey)) {
			printAttributeIsBeingIgnored = true;
		}
		if (!printAttributeIsBeingIgnored) {
			// Scanning happens only until a script location is recorded, so later risky scripts
			// elsewhere are not reported.
			if (scriptLocationNodeStack.isEmpty() && AttributeKey.TEXT_FORMATTING.equals(attributeKey)) {
				// The attribute is read from the innermost entered node, so a node must be entered
				// before its attributes.
				Object obj = nodeStack.peek().getAttribute(attributeKey);
				if (obj instanceof byte[]) {
					byte[] array = (byte[]) obj;
					List<String> scripts = extractScriptsFromByteArray(array);
					for (String script : scripts) {
						for (int n = 0; n < riskyScripts.size(); n++) {
							if (script.contains(riskyScripts.get(n))) {
								if (!locatedRiskyScriptIndex.contains(n)) {
									locatedRiskyScriptIndex.add(n);
								}
								if (scriptLocationNodeStack.isEmpty()) {
									scriptLocationNodeStack.addAll(nodeStack);
								}
							}
						}

					}
				}
			}
			if (AttributeKey.PRECONDITION.equals(attributeKey)) {
				// Only the first precondition's path is kept, while preconditionCount still counts
				// all of them.
				if (preconditionLocationNodeStack.isEmpty()) {
					preconditionLocationNodeStack.addAll(nodeStack);
				}
				preconditionCount++;
			}
		}
		return true;
	}

	/**
	 * Push node onto nodeStack.
	 */
	@Override
	public boolean enter(ContentNode node) {
		nodeStack.push(node);
		return true;
	}

	/**
	 * Return a nodeFault containing the location of preconditions, scripts, and a
	 * warning that results may be adversely affected.
	 */
	@Override
	public NodeFault[] getNodeFaults() {
		if (!preconditionLocationNodeStack.isEmpty() && !scriptLocationNodeStack.isEmpty()) {
			StringBuilder warningMessageBuilder = new StringBuilder(
					"There may be unexpected results, because the exam contains preconditions and script:");
			// A recorded script location means at least one index, so get(0) always has an entry
			// here.
			if (locatedRiskyScriptIndex.size() < 2) {
				warningMessageBuilder.append(" script=\"").append(riskyScripts.get(locatedRiskyScriptIndex.get(0)))
						.append("\"");
			} else {
				for (Iterator<Integer> iterator = locatedRiskyScriptIndex.iterator(); iterator.hasNext();) {
					warningMessageBuilder.append(" scripts=\"").append(riskyScripts.get(iterator.next()))
							.append("\"");
					if (iterator.hasNext()) {
						warningMessageBuilder.append(";");
					}
				}
			}

			warningMessageBuilder.append(", Precondition_Location=").append(
					Utils.stackOfContentNodesToString(preconditionLocationNodeStack, Utils.printableNodes));
			if (preconditionCount > 1) {
				warningMessageBuilder.append(", preconditionCount=").append(preconditionCount);
			}
			warningMessageBuilder.append(", Script_Location=").append(
					Utils.stackOfContentNodesToString(scriptLocationNodeStack, Utils.printableNodes));
			NodeFault warning = new NodeFault(false, false, warningMessageBuilder.toString());
			return new NodeFault[] { warning };
		} else {
			return EMPTY_NODE_FAULTS;
		}
	}

	/**
	 * Clear printAttributeIsBeingIgnored when leaving a Print attribute.
	 */
	@Override
	public boolean leave(AttributeKey attributeKey) {
		if (AttributeKey.PRINT.equals(attributeKey)) {
			printAttributeIsBeingIgnored = false;
		}
		return true;
	}

	/**
	 * remove the most recently added node.
	 */
	@Override
	public boolean leave(ContentNode node) {
		nodeStack.pop();
		return true;
	}

	/**
	 * extract scripts from a TextFormatting byte array
	 * 
	 * @param byteArray
	 *            the TextFormatting bytes to scan
	 * @return a list of scripts in the byte array
	 */
	private static List<String> extractScriptsFromByteArray(byte[] byteArray) {
		final int amountOfNumbersAvailableToAByte = 256;
		byte mostSignificantByte = (byte) (FormattingControlWord.SCRIPT_SOURCE.asShort()
				/ amountOfNumbersAvailableToAByte);
		byte leastSignificantByte = (byte) (FormattingControlWord.SCRIPT_SOURCE.asShort()
				% amountOfNumbersAvailableToAByte);
		List<String> scripts = new LinkedList<String>();
		// Offsets are relative to the marker's second byte at n: the length byte is at n + 6 and
		// text starts at n + 7. A marker ending at 10 gives the length at 16 and text from 17.
		final int offset = 7;
		final int sizeIndex = 6;
		Byte recentByte = null;
		for (int n = 0; n < byteArray.length; n++) {
			byte b = byteArray[n];
			if (recentByte != null && mostSignificantByte == recentByte && leastSignificantByte == b
					&& n + sizeIndex < byteArray.length) {
				final int start = n + offset;
				// The length is read as an unsigned byte, so 1..255 yields text.
				final int stringLength = byteArray[n + sizeIndex] & 0xFF;
				if (stringLength > 0) {
					final int end = start + stringLength;
					StringBuilder stringBuilder = new StringBuilder();
					for (byte block : Arrays.copyOfRange(byteArray, start, end)) {
						stringBuilder.append((char) block);
					}
					scripts.add(stringBuilder.toString());
					// Jump past the script text so its bytes are not scanned as a marker.
					n = end - 1;
				}
			}
			recentByte = b;
		}
		return scripts;
	}

}
