/*
 * Resolves a forward reference from an owner node to a metadata node stored in an array attribute
 * of the owner under the given key, matched by the metadata node's name. findReferenced scans that
 * array for the name, getKind reports the key as the kind of reference, and resolve rejects a
 * match whose owner name differs from the one given at construction.
 */
package com.dorlera.exam.compiler;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * References a metadata node held in an owner's metadata attribute by the metadata node's name.
 */
public final class MetadataContentKeyReference extends ForwardReference {
    private final String ownerName;
    private final AttributeKey key;

    public MetadataContentKeyReference(String ownerIdent, String ownerName, String metadataName, AttributeKey key) {
        super(ownerIdent, metadataName);
        this.ownerName = ownerName;
        this.key = key;
    }

    @Override
    public ContentNode findReferenced(ContentNode owner, Backend backend) {
        Object value = owner.getAttribute(key);
        if (value instanceof ContentNode[]) {
            for (ContentNode node : (ContentNode[]) value) {
                // The first node in array order whose name equals the referenced ident is
                // returned; when the attribute is unset or not a ContentNode array, null leaves
                // the reference unresolved.
                if (getReferencedIdent().equals(node.getName()))
                    return node;
            }
        }
        return null;
    }

    @Override
    protected Object getKind() {
        return key;
    }

    @Override
    public void resolve(ContentNode owner, ContentNode referenced, Backend backend) {
        if (!ownerName.equals(owner.getName())) {
            throw new IllegalStateException("Metadata " + getReferencedIdent() + " does not belong to " + owner.getName());
        }
    }
}
