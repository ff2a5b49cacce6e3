package vue.exam.core.content;

/**
 * Checks the content nodes of one {@link NodeType}. A validator says which attributes a node of
 * its type may have, and reports the faults of a node.
 */
public interface NodeValidator {

    /** The result of a node without faults. */
    NodeFault[] EMPTY_FAULT_LIST = new NodeFault[0];

    /**
     * Whether a node of the type may have the attribute. {@link NodeType#validate(ContentNode)}
     * reports every attribute that its validator does not accept.
     */
    boolean accepts(AttributeKey key);

    /**
     * Reports the faults of a node other than attributes that are not accepted.
     *
     * @return the faults, or {@link #EMPTY_FAULT_LIST}
     */
    NodeFault[] validate(ContentNode node);
}
