package vue.exam.core.content;

import java.util.ArrayList;
import java.util.List;

/**
 * Accepts the given attributes and reports each of them that a node does not have itself.
 */
public class RequiredAttributeValidator extends OptionalAttributeValidator {

    public RequiredAttributeValidator(final AttributeKey[] keys) {
        super(keys);
    }

    @Override
    public NodeFault[] validate(final ContentNode node) {
        final List<NodeFault> faults = new ArrayList<>();
        for (final AttributeKey key : keys) {
            if (node.getLocalAttribute(key) == null) {
                faults.add(new NodeFault(true, "Required attribute '" + key + "' is missing on " + node));
            }
        }
        return faults.isEmpty() ? EMPTY_FAULT_LIST : faults.toArray(new NodeFault[0]);
    }
}
