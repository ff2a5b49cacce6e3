package com.dorlera.exam.compiler.treevalidation;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;

/**
 * Visits the written content tree after references are resolved. For each node: enter(node); when
 * it returns true, for each attribute enter(key), the node values of the attribute, leave(key);
 * then the node's referenced children; leave(node) runs even when enter returned false.
 */
public interface ValidationVisitor {

    boolean enter(ContentNode node);

    boolean leave(ContentNode node);

    boolean enter(AttributeKey attributeKey);

    boolean leave(AttributeKey attributeKey);

    NodeFault[] getNodeFaults();
}
