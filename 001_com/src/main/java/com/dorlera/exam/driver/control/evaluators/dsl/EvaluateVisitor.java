/*
 * Declares one visit overload for each node class of the evaluator tree, each taking an
 * EvaluationContext and returning an Object, so a single visitor implementation can handle every
 * node kind. The 32 AST overloads line up one for one with the node kinds numbered in
 * EvaluateTreeConstants, and a SimpleNode overload serves as a catch-all.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluationContext;

public interface EvaluateVisitor
{
    /**
     * Java picks the overload from the argument's compile-time type, so a node passed as a plain
     * SimpleNode lands here even when its runtime class has its own overload below.
     */
    public Object visit(SimpleNode node, EvaluationContext data);

    /**
     * The context parameter is typed EvaluationContext rather than Object, so implementations can
     * call its methods, such as addEvaluatorSpec, without casting.
     */
    public Object visit(ASTEvaluate node, EvaluationContext data);

    public Object visit(ASTScaledScore node, EvaluationContext data);

    public Object visit(ASTScaledScoreParam node, EvaluationContext data);

    public Object visit(ASTSumOfScores node, EvaluationContext data);

    public Object visit(ASTSumOfScoresParam node, EvaluationContext data);

    public Object visit(ASTMappedScore node, EvaluationContext data);

    public Object visit(ASTLookupTable node, EvaluationContext data);

    public Object visit(ASTLookupTableEntry node, EvaluationContext data);

    public Object visit(ASTMappedScoreParam node, EvaluationContext data);

    public Object visit(ASTMappingStringParam node, EvaluationContext data);

    public Object visit(ASTPassFailScore node, EvaluationContext data);

    public Object visit(ASTPassFailVariableParam node, EvaluationContext data);

    public Object visit(ASTPassFailCutScoreParam node, EvaluationContext data);

    public Object visit(ASTMultipleVariables node, EvaluationContext data);

    public Object visit(ASTMultipleVariableParam node, EvaluationContext data);

    public Object visit(ASTNumParam node, EvaluationContext data);

    public Object visit(ASTStringParam node, EvaluationContext data);

    public Object visit(ASTDefaultParam node, EvaluationContext data);

    public Object visit(ASTConditionsParam node, EvaluationContext data);

    /**
     * The lowercase class name ASTfindConditions mirrors the findConditions node name. Renaming
     * the class means changing this signature and every implementation of it.
     */
    public Object visit(ASTfindConditions node, EvaluationContext data);

    public Object visit(ASTVarsParam node, EvaluationContext data);

    public Object visit(ASTFindVars node, EvaluationContext data);

    public Object visit(ASTNameMatcher node, EvaluationContext data);

    public Object visit(ASTNda node, EvaluationContext data);

    public Object visit(ASTNdaParam node, EvaluationContext data);

    public Object visit(ASTClone node, EvaluationContext data);

    public Object visit(ASTIncludeSubVarsParam node, EvaluationContext data);

    public Object visit(ASTCloneParam node, EvaluationContext data);

    public Object visit(ASTArithmetic node, EvaluationContext data);

    public Object visit(ASTArithmeticParam node, EvaluationContext data);

    public Object visit(ASTOperandList node, EvaluationContext data);

    public Object visit(ASTOperandEntry node, EvaluationContext data);
}
