package vue.exam.core.content;

/**
 * Reports a node that has children. It accepts no attribute; join it with other validators for
 * that.
 */
public class HasNoChildrenNodeValidator implements NodeValidator {

    @Override
    public boolean accepts(final AttributeKey key) {
        return false;
    }

    @Override
    public NodeFault[] validate(final ContentNode node) {
        if (node.getChildren().iterator().hasNext()) {
            return new NodeFault[] { new NodeFault(true, node + " must not have children") };
        }
        return EMPTY_FAULT_LIST;
    }
}
