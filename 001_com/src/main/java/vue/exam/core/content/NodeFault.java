package vue.exam.core.content;

/**
 * A fault found in content: an error, or a warning when {@link #isError()} is false.
 */
public class NodeFault {

    private final boolean error;
    private final boolean fatal;
    private final String description;

    /**
     * A fault that does not stop the compile.
     */
    public NodeFault(final boolean error, final String description) {
        this(error, false, description);
    }

    /**
     * @param error true for an error, false for a warning
     * @param fatal true when the fault makes the content unusable
     * @param description the text reported to the author
     */
    public NodeFault(final boolean error, final boolean fatal, final String description) {
        this.error = error;
        this.fatal = fatal;
        this.description = description;
    }

    public boolean isError() {
        return error;
    }

    public boolean isFatal() {
        return fatal;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return (error ? "Error: " : "Warning: ") + description;
    }
}
