package vue.exam.core.content;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of exam content: a {@link NodeType}, a name (null for a node held inline by another
 * node), typed attributes in the order they were set, and ordered children. The children are
 * {@link NodeType#REFERENCE} nodes that name other content by type and name.
 * <p>
 * Two nodes are equal only when they are the same object.
 */
public class ContentNode {

    private final NodeType type;
    private final String name;
    private final NodeType contentType;
    private final Map<AttributeKey, Object> attributes = new LinkedHashMap<>();
    private final List<ContentNode> children = new ArrayList<>();

    /** The node that holds this one as an attribute value, or null. */
    private ContentNode holder;

    /**
     * @param type the node type
     * @param name the node name, or null for an inline node
     */
    public ContentNode(final NodeType type, final String name) {
        Validator.notNull("type", type);
        this.type = type;
        this.name = name;
        this.contentType = type;
    }

    /**
     * Makes a {@link NodeType#REFERENCE} node that names the content with the given key.
     */
    public ContentNode(final ContentKey target) {
        Validator.notNull("target type", target.getType());
        this.type = NodeType.REFERENCE;
        this.name = target.getName();
        this.contentType = target.getType();
    }

    /**
     * The node's own value for the key; else, for an inherited key, the value of the node that
     * holds this one; else the key's default.
     */
    public Object getAttribute(final AttributeKey key) {
        final Object value = attributes.get(key);
        if (value != null) {
            return value;
        }
        if (key.isInherited() && holder != null) {
            return holder.getAttribute(key);
        }
        return key.getDefault();
    }

    /**
     * The node's own value for the key, or null.
     */
    public Object getLocalAttribute(final AttributeKey key) {
        return attributes.get(key);
    }

    /**
     * Sets the node's own value; null removes it. A node (or each node of an array) given as the
     * value is held by this node and inherits from it.
     */
    public void setAttribute(final AttributeKey key, final Object value) {
        Validator.notNull("key", key);
        if (value == null) {
            attributes.remove(key);
            return;
        }
        attributes.put(key, value);
        if (value instanceof ContentNode) {
            ((ContentNode) value).holder = this;
        } else if (value instanceof ContentNode[]) {
            for (final ContentNode node : (ContentNode[]) value) {
                if (node != null) {
                    node.holder = this;
                }
            }
        }
    }

    public void removeAttribute(final AttributeKey key) {
        attributes.remove(key);
    }

    /**
     * The node's own attributes in the order they were set; read only.
     */
    public Map<AttributeKey, Object> getAttributeMap() {
        return Collections.unmodifiableMap(attributes);
    }

    public NodeType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    /**
     * The type of the content this node names: the target's type for a reference, else the
     * node's own type.
     */
    public NodeType getContentType() {
        return contentType;
    }

    /**
     * The name of the content this node names; for a reference it is the target's name.
     */
    public String getContentName() {
        return name;
    }

    public void addChild(final ContentNode child) {
        Validator.notNull("child", child);
        children.add(child);
    }

    public Iterable<ContentNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    /**
     * Writes the node, its attributes and its children to the encoder.
     */
    public void stream(final StreamEncoder encoder) throws StreamException {
        encoder.writeString(type.toString());
        encoder.writeString(name);
        if (type == NodeType.REFERENCE) {
            encoder.writeString(contentType.toString());
        }
        encoder.writeInt(attributes.size());
        for (final Map.Entry<AttributeKey, Object> entry : attributes.entrySet()) {
            encoder.writeKey(entry.getKey());
            encoder.writeValue(entry.getValue());
        }
        encoder.writeInt(children.size());
        for (final ContentNode child : children) {
            child.stream(encoder);
        }
    }

    @Override
    public String toString() {
        return type == NodeType.REFERENCE ? type + "->" + contentType + ":" + name : type + ":" + name;
    }
}
