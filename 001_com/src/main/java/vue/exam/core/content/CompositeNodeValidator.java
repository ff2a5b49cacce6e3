package vue.exam.core.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Joins validators: an attribute is accepted when any of them accepts it, and the faults of all
 * of them are reported.
 */
public class CompositeNodeValidator implements NodeValidator {

    private final NodeValidator[] validators;

    public CompositeNodeValidator(final NodeValidator[] validators) {
        this.validators = validators.clone();
    }

    @Override
    public boolean accepts(final AttributeKey key) {
        for (final NodeValidator validator : validators) {
            if (validator.accepts(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public NodeFault[] validate(final ContentNode node) {
        final List<NodeFault> faults = new ArrayList<>();
        for (final NodeValidator validator : validators) {
            faults.addAll(Arrays.asList(validator.validate(node)));
        }
        return faults.isEmpty() ? EMPTY_FAULT_LIST : faults.toArray(new NodeFault[0]);
    }
}
