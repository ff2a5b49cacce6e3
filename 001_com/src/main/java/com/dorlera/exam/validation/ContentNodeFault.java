package com.dorlera.exam.validation;

import vue.exam.core.content.ContentNode;

/**
 * A feature of a content node that the delivery platform does not support.
 */
public final class ContentNodeFault {

    private final ContentNode node;
    private final String description;

    /**
     * @param node the node at fault
     * @param description what is not supported
     */
    public ContentNodeFault(ContentNode node, String description) {
        this.node = node;
        this.description = description;
    }

    public ContentNode getNode() {
        return node;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description + " [" + node + "]";
    }
}
