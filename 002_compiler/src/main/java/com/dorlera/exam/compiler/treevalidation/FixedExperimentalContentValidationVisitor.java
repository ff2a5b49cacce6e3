package com.dorlera.exam.compiler.treevalidation;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Checks that each section of a fixed experimental content delivers the number of items its
 * selection_number asks for.
 */
public class FixedExperimentalContentValidationVisitor extends ExperimentalContentValidationVisitor {

    @Override
    Integer getCount(ContentNode node) {
        return (Integer) node.getLocalAttribute(AttributeKey.SELECTION_NUMBER);
    }

    @Override
    String getErrorMsg() {
        return "In Section [%s] fixed experimental content 'select' count [%s] exceeds the item count [%s].";
    }

    @Override
    NodeType getNodeType() {
        return NodeType.EXPERIMENTAL_CONTENT_FIXED;
    }
}
