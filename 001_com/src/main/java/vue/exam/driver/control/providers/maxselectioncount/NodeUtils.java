package vue.exam.driver.control.providers.maxselectioncount;

import com.dorlera.util.Validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Reads the selection settings of sections for counting how many items they deliver.
 */
public final class NodeUtils {

    private NodeUtils() {
    }

    /**
     * @return true if the node is, or refers to, a section or assessment, which select among
     *         their children; items are leaves
     */
    public static boolean isBranch(ContentNode node) {
        Validator.notNull("node", node);
        return NodeType.SECTION.equals(node.getContentType()) || NodeType.ASSESSMENT.equals(node.getContentType());
    }

    /**
     * @return the selection number of the node's SELECTION, or -1 if it has none
     */
    public static int getSelectionNumber(ContentNode node) {
        Validator.notNull("node", node);
        final ContentNode selection = (ContentNode) node.getAttribute(AttributeKey.SELECTION);
        final Object number = selection == null ? null : selection.getAttribute(AttributeKey.SELECTION_NUMBER);
        return number == null ? -1 : ((Integer) number).intValue();
    }

    /**
     * The number of children chosen before selection. The content model has no attribute for it,
     * so every node answers -1 (none).
     */
    public static int getPreSelectionNumber(ContentNode node) {
        Validator.notNull("node", node);
        return -1;
    }
}
