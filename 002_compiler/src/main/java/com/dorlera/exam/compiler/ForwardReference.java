package com.dorlera.exam.compiler;

import java.util.Objects;

import vue.exam.core.content.ContentNode;

/**
 * A reference from an owner node to a node that may be written later, in another source or in an
 * object bank. The compile resolves it once the referenced node can be found; one that never can
 * is a compile error.
 */
public abstract class ForwardReference {
    private final String ownerIdent;
    private final String referencedIdent;

    protected ForwardReference(String ownerIdent, String referencedIdent) {
        this.ownerIdent = ownerIdent;
        this.referencedIdent = referencedIdent;
    }

    public String getOwnerIdent() {
        return ownerIdent;
    }

    public String getReferencedIdent() {
        return referencedIdent;
    }

    /**
     * Finds the referenced node, or returns null while it cannot be found.
     */
    public abstract ContentNode findReferenced(ContentNode owner, Backend backend);

    /**
     * Completes the reference once the referenced node is found.
     *
     * @throws RuntimeException when the referenced node does not fit the reference
     */
    public abstract void resolve(ContentNode owner, ContentNode referenced, Backend backend);

    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass())
            return false;
        ForwardReference other = (ForwardReference) o;
        return ownerIdent.equalsIgnoreCase(other.ownerIdent) && referencedIdent.equalsIgnoreCase(other.referencedIdent)
                && Objects.equals(getKind(), other.getKind());
    }

    /**
     * What besides the two idents tells references apart (e.g. the referenced node type).
     */
    protected Object getKind() {
        return null;
    }

    @Override
    public int hashCode() {
        return ownerIdent.toLowerCase().hashCode() * 31 + referencedIdent.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return ownerIdent + " -> " + (getKind() == null ? "" : getKind() + " ") + referencedIdent;
    }
}
