package com.dorlera.exam.compiler;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * A reference from an owner to the node of a type and name, held as a child of the owner or in one
 * of its attributes. It resolves when the compile or one of its object banks holds that node.
 */
public final class NodeForwardReference extends ForwardReference {
    private final NodeType type;
    private final AttributeKey key;

    public NodeForwardReference(String ownerIdent, String referencedIdent, NodeType type, AttributeKey key) {
        super(ownerIdent, referencedIdent);
        this.type = type;
        this.key = key;
    }

    @Override
    public ContentNode findReferenced(ContentNode owner, Backend backend) {
        return backend.lookup(type, getReferencedIdent());
    }

    @Override
    protected Object getKind() {
        return key == null ? type.toString() : type + " in " + key;
    }

    @Override
    public void resolve(ContentNode owner, ContentNode referenced, Backend backend) {
        if (!type.equals(referenced.getType())) {
            throw new IllegalStateException(getOwnerIdent() + " references " + getReferencedIdent() + " as a " + type
                    + ", but it is a " + referenced.getType());
        }
    }
}
