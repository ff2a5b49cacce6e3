package vue.exam.driver.control.providers.maxselectioncount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dorlera.util.Validator;

import vue.exam.core.content.ContentNode;

/**
 * The number of items a node delivers: an item delivers one, a section with a selection number
 * delivers that many, and any other section what its children deliver. Counts order from the
 * smallest.
 */
public final class NodeCount implements Comparable<NodeCount> {

    /**
     * Whether the count is the least or the most the node can deliver. Without pre-selection
     * (see {@link NodeUtils#getPreSelectionNumber(ContentNode)}) both give the same count.
     */
    public enum Bias {
        MIN_COUNT,
        MAX_COUNT
    }

    private final ContentNode node;
    private final Bias bias;
    private final int count;

    public NodeCount(ContentNode node, Bias bias) {
        Validator.notNull("node", node);
        Validator.notNull("bias", bias);
        this.node = node;
        this.bias = bias;
        this.count = count(node, bias);
    }

    private static int count(ContentNode node, Bias bias) {
        if (!NodeUtils.isBranch(node)) {
            return 1;
        }
        final int selectionNumber = NodeUtils.getSelectionNumber(node);
        if (selectionNumber >= 0) {
            return selectionNumber;
        }
        List<Integer> childCounts = new ArrayList<>();
        for (ContentNode child : node.getChildren()) {
            childCounts.add(count(child, bias));
        }
        final int preSelectionNumber = NodeUtils.getPreSelectionNumber(node);
        if (preSelectionNumber >= 0 && preSelectionNumber < childCounts.size()) {
            Collections.sort(childCounts);
            if (bias == Bias.MAX_COUNT) {
                Collections.reverse(childCounts);
            }
            childCounts = childCounts.subList(0, preSelectionNumber);
        }
        int count = 0;
        for (int childCount : childCounts) {
            count += childCount;
        }
        return count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public int compareTo(NodeCount other) {
        return Integer.compare(count, other.count);
    }

    @Override
    public String toString() {
        return "[NodeCount: node=" + node.getName() + ", bias=" + bias + ", count=" + count + "]";
    }
}
