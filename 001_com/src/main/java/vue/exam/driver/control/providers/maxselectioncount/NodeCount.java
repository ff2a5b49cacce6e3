package vue.exam.driver.control.providers.maxselectioncount;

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
        this.count = count(node);
    }

    private static int count(ContentNode node) {
        if (!NodeUtils.isBranch(node)) {
            return 1;
        }
        final int selectionNumber = NodeUtils.getSelectionNumber(node);
        if (selectionNumber >= 0) {
            return selectionNumber;
        }
        int count = 0;
        for (ContentNode child : node.getChildren()) {
            count += count(child);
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
