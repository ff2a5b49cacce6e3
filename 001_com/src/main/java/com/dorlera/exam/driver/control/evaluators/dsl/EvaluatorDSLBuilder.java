package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.ContentNode;

/**
 * Writes the DSL expression of one evaluator node; one implementation per engine type.
 */
public interface EvaluatorDSLBuilder {

    /**
     * Appends the expression for the evaluator node to the buffer.
     *
     * @param buffer The output buffer.
     * @param evaluatorNode The evaluator content node.
     * @param scopeIdent The scope (assessment, section or reporting group name).
     * @throws RuntimeException if the node's engine type is not the builder's own.
     */
    void build(DSLBuilderBuffer buffer, ContentNode evaluatorNode, String scopeIdent);
}
