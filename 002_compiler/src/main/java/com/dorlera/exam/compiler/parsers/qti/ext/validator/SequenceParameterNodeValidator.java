/*
 * Defines the two attribute keys a sequence parameter node may carry: one node, or a node array.
 * It accepts only those keys and checks that a node has at least one of them.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeValidator;

/**
 * Validates a sequence parameter node: it holds its value either as one node or as an array of
 * nodes.
 */
public final class SequenceParameterNodeValidator implements NodeValidator {

    /**
     * Each key's id is the hash code of its name string, so the id stays fixed for a given name.
     */
    public static final AttributeKey PARAMETER_VALUE = AttributeKey.addAttributeKey("parameter_value".hashCode(),
            "parameter_value", "Parameter Value", ContentNode.class, null);

    public static final AttributeKey PARAMETER_VALUE_ARRAY = AttributeKey.addAttributeKey(
            "parameter_value_array".hashCode(), "parameter_value_array", "Parameter Value Array", ContentNode[].class,
            null);

    @Override
    public boolean accepts(AttributeKey key) {
        return PARAMETER_VALUE.equals(key) || PARAMETER_VALUE_ARRAY.equals(key);
    }

    @Override
    public NodeFault[] validate(ContentNode node) {
        // A node with neither value gets one fault flagged true. A node with both values passes.
        if (node.getAttribute(PARAMETER_VALUE) == null && node.getAttribute(PARAMETER_VALUE_ARRAY) == null) {
            return new NodeFault[] { new NodeFault(true, node.getType() + " has no parameter value") };
        }
        return EMPTY_FAULT_LIST;
    }
}
