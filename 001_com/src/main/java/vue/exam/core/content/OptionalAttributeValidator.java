package vue.exam.core.content;

import java.util.Arrays;
import java.util.List;

/**
 * Accepts the given attributes; a node need not have them.
 */
public class OptionalAttributeValidator implements NodeValidator {

    /** The accepted attributes. */
    final List<AttributeKey> keys;

    public OptionalAttributeValidator(final AttributeKey[] keys) {
        this.keys = Arrays.asList(keys.clone());
    }

    @Override
    public boolean accepts(final AttributeKey key) {
        return keys.contains(key);
    }

    @Override
    public NodeFault[] validate(final ContentNode node) {
        return EMPTY_FAULT_LIST;
    }
}
