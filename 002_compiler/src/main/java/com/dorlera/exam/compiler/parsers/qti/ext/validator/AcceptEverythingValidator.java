package com.dorlera.exam.compiler.parsers.qti.ext.validator;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeFault;
import vue.exam.core.content.NodeValidator;

/**
 * Accepts every node of its type, whatever attributes and children it has.
 */
public final class AcceptEverythingValidator implements NodeValidator {

    @Override
    public boolean accepts(AttributeKey key) {
        return true;
    }

    @Override
    public NodeFault[] validate(ContentNode node) {
        return EMPTY_FAULT_LIST;
    }
}
