/*
 * Abstract validation visitor that checks, for each node of a subclass-chosen type, that every
 * child section can supply at least the count the subclass reads from that node. Subclasses
 * provide the node type, the count and an error format, and leave(ContentNode) triggers the check.
 * Faults accumulate in one private list for the visitor's lifetime, since nothing removes them,
 * and getNodeFaults copies them out. Too few items is recorded as a fault created with true, too
 * many as one created with false and a fixed warning text.
 */
package com.dorlera.exam.compiler.treevalidation;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.NodeValidator;
import vue.exam.driver.control.providers.maxselectioncount.NodeCount;
import vue.exam.driver.control.providers.maxselectioncount.NodeUtils;

/**
 * Visitor used for validating  content node selection for Experimental Content. This class ensures for each node with
 * a specified node type to have valid selection support. Otherwise, they will get reported.
 */

public abstract class ExperimentalContentValidationVisitor implements ValidationVisitor {

    /**
     * May return null, which skips the node entirely.
     */
    abstract Integer getCount(ContentNode node);

    /**
     * Used with String.format and the arguments section name, required count and actual count, in
     * that order.
     */
    abstract String getErrorMsg();

    abstract NodeType getNodeType();

    private final List<NodeFault> faults = new ArrayList<NodeFault>(0);


    /**
     * Answers false for attribute keys, while the node methods answer true; apart from the null
     * check it has no other effect.
     */
    public boolean enter(AttributeKey attributeKey) {
        Validator.notNull("attributeKey", attributeKey);
        return false;
    }

    public boolean leave(AttributeKey attributeKey) {
        Validator.notNull("attributeKey", attributeKey);
        return true;
    }

    public boolean enter(ContentNode node) {
        Validator.notNull("node", node);
        return true;
    }

    public boolean leave(ContentNode node) {
        Validator.notNull("node", node);
        if (this.getNodeType().equals(node.getType())) {
            processExperimentalContentNode(node);
        }
        return true;
    }

    /**
     * Returns the shared empty constant when nothing was recorded, otherwise a fresh array holding
     * the faults.
     */
    public NodeFault[] getNodeFaults() {
        return (faults.isEmpty())
            ? NodeValidator.EMPTY_FAULT_LIST
            : faults.toArray(new NodeFault[faults.size()]);
    }

    void addFault(NodeFault nodeFault) {
        faults.add(nodeFault);
    }

    private void processExperimentalContentNode(ContentNode node) {
        Integer count = getCount(node);
        //The 'count' attribute is optional
        if (count != null) {
            for (ContentNode child : node.getChildren()) {
                validateSection(child, count);
            }
        }
    }

    /**
     * A non-negative selection number is taken as the section's count. A negative one makes the
     * count the sum of the NodeCount values gathered by addChildCounts, which adds nothing for a
     * non-branch, so such a section counts 0.
     */
    private void validateSection(ContentNode node, Integer specifiedCount) {
        Validator.notNull("node", node);
        int selectionNumber = NodeUtils.getSelectionNumber(node);
        List<NodeCount> childCounts = new ArrayList<NodeCount>();
        int count = 0;
        if (selectionNumber >= 0) {
            count = selectionNumber;
        } else {
            addChildCounts(node, childCounts);
        }
        for (NodeCount childCount : childCounts) {
            count += childCount.getCount();
        }

        // Example: with 3 required, a count of 2 records an error, a count of 5 records a warning,
        // and exactly 3 records nothing.
        if (count < specifiedCount) {
            addFault(new NodeFault(true, String.format(
                getErrorMsg(),
                node.getName(), specifiedCount, count)));
        } else if (count > specifiedCount) {
            String warningMsg = "In Section [%s] item count [%s] exceeds experimental content 'select' count [%s].  " +
                "This could lead to less eligible experimental items being selected.";
            addFault(new NodeFault(false, String.format(
                warningMsg,
                node.getName(), count, specifiedCount)));
        }
    }

    /**
     * Appends to the caller's list the NodeCount entries a branch contributes. A branch with a
     * non-negative selection number contributes itself with MAX_COUNT bias. Otherwise each child
     * contributes with MIN_COUNT bias, except that child branches are expanded recursively when
     * the preselection number is zero or negative.
     */
    private static void addChildCounts(ContentNode node, List<NodeCount> totalChildCounts) {
        Validator.notNull("node", node);

        if(!NodeUtils.isBranch(node)) {
            return;
        }

        List<NodeCount> childCounts = new ArrayList<NodeCount>();
        int selectionNumber = NodeUtils.getSelectionNumber(node);
        int preSelectionNumber = NodeUtils.getPreSelectionNumber(node);

        if (selectionNumber < 0) {
            for (ContentNode child : node.getChildren()) {
                if (NodeUtils.isBranch(child) && preSelectionNumber <= 0) {
                    addChildCounts(child, childCounts);
                } else {
                    childCounts.add(new NodeCount(child, NodeCount.Bias.MIN_COUNT));
                }
            }
        } else {
            childCounts.add(new NodeCount(node, NodeCount.Bias.MAX_COUNT));
        }
        // After sorting, a non-negative preselection number keeps only that many leading entries,
        // capped at the list size, so 0 keeps none; a negative value keeps all. For example,
        // preselection 2 over four entries keeps the first two in NodeCount order.
        Collections.sort(childCounts);
        List<NodeCount> preSelected = (preSelectionNumber < 0)
            ? childCounts
            : childCounts.subList(0, Math.min(preSelectionNumber, childCounts.size()));
        totalChildCounts.addAll(preSelected);
    }
}
