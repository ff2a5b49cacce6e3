package com.dorlera.exam.geck.constraint;

import org.w3c.dom.Node;

/**
 * Interface for formatting objects to XML
 */
interface ConstraintFormatter {
    /**
     * Prefix for wrapped formatting errors; the failing node's name follows it.
     */
    String CONSTRAINT_ERR = "Failed to create XML for Constraint: ";

    /**
     * Uses the formatter to create an XML node.
     * @param constraint to format
     * @param nodeToAppendTo node to which the constraint should be appended
     */
    void formatConstraint(Constraint constraint, Node nodeToAppendTo);
}
