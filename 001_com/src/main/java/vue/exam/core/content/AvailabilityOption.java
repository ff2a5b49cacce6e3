package vue.exam.core.content;

/**
 * When the correct response of an item is shown to the candidate.
 */
public enum AvailabilityOption {
    NEVER
}
