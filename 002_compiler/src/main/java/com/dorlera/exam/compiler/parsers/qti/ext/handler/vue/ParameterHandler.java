package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.parsers.qti.ext.validator.SequenceParameterNodeValidator;

import vue.exam.core.content.AttributeKey;

/**
 * Holds the key under which a parameter element's handler stores a node array on its sequence
 * parameter.
 */
final class ParameterHandler {
    static final AttributeKey PARAMETER_ATTRIBUTE = SequenceParameterNodeValidator.PARAMETER_VALUE_ARRAY;

    private ParameterHandler() {
    }
}
