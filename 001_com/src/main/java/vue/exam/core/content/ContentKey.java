package vue.exam.core.content;

import com.dorlera.util.Validator;

import java.util.Objects;

/**
 * The key of content in an {@link ExamStore}: a node type and a node name. A key made from a name
 * alone matches content of any type with that name.
 */
public final class ContentKey {

    private final NodeType type;
    private final String name;

    public ContentKey(final String name) {
        this(null, name);
    }

    public ContentKey(final NodeType type, final String name) {
        Validator.notNull("name", name);
        this.type = type;
        this.name = name;
    }

    /** The node type, or null for a key made from a name alone. */
    public NodeType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof ContentKey && Objects.equals(type, ((ContentKey) other).type)
                && name.equals(((ContentKey) other).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name);
    }

    @Override
    public String toString() {
        return type == null ? name : type + ":" + name;
    }
}
