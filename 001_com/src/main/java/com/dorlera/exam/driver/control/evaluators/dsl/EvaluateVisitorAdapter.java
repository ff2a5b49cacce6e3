/*
 * Walks a parsed evaluator tree and collects the evaluator specifications stored on its nodes into
 * the EvaluationContext. Structural and parameter nodes only forward the visit to their children
 * through childrenAccept and return its result. The seven evaluator nodes (scaled score, sum of
 * scores, mapped, pass/fail, NDA, clone and arithmetic) first visit their children, then cast the
 * value attached to the node to their spec type, register it with addEvaluatorSpec and return the
 * node itself. Because the children come first, a spec nested inside an evaluator node is added
 * before that node's own spec.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.ArithmeticSpec;
import com.dorlera.exam.driver.control.evaluators.CloneEvaluatorSpec;
import com.dorlera.exam.driver.control.evaluators.EvaluationContext;
import com.dorlera.exam.driver.control.evaluators.MappedSpec;
import com.dorlera.exam.driver.control.evaluators.NdaEvaluatorSpec;
import com.dorlera.exam.driver.control.evaluators.PassFailSpec;
import com.dorlera.exam.driver.control.evaluators.ScaledScoreSpec;
import com.dorlera.exam.driver.control.evaluators.SumOfScoresSpec;

/**
 * Being final, this class cannot be subclassed to change how specs are collected; a different walk
 * needs its own EvaluateVisitor implementation.
 */
public final class EvaluateVisitorAdapter implements EvaluateVisitor
{
    @Override
    public Object visit(SimpleNode node, EvaluationContext data)
    {
        // Fallback for nodes whose static type is only SimpleNode; it adds no spec itself and only
        // recurses.
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTEvaluate node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTScaledScore node, EvaluationContext data)
    {
        // Children are visited first and their return value is discarded; the spec comes from this
        // node's own value, not from anything the children return.
        node.childrenAccept(this, data);
        // The cast throws ClassCastException if the node's value is of another type; a null value
        // passes the cast and is handed to addEvaluatorSpec as null.
        ScaledScoreSpec scaledScoreSpec = (ScaledScoreSpec) node.jjtGetValue();
        data.addEvaluatorSpec(scaledScoreSpec);
        // Returns the node itself, unlike the pass-through visits, which return whatever
        // childrenAccept returns.
        return node;
    }

    @Override
    public Object visit(ASTScaledScoreParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTSumOfScores node, EvaluationContext data)
    {
        node.childrenAccept(this, data);
        SumOfScoresSpec sumOfScoresSpec = (SumOfScoresSpec) node.jjtGetValue();
        data.addEvaluatorSpec(sumOfScoresSpec);
        return node;
    }

    @Override
    public Object visit(ASTSumOfScoresParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTMappedScore node, EvaluationContext data)
    {
        node.childrenAccept(this, data);
        MappedSpec mappedSpec = (MappedSpec) node.jjtGetValue();
        data.addEvaluatorSpec(mappedSpec);
        return node;
    }

    @Override
    public Object visit(ASTLookupTable node, EvaluationContext data)
    {
        // Lookup tables and their entries register nothing here; in this walk only the seven
        // evaluator node kinds add to the context.
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTLookupTableEntry node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTMappedScoreParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTMappingStringParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTPassFailScore node, EvaluationContext data)
    {
        node.childrenAccept(this, data);
        PassFailSpec passFailSpec = (PassFailSpec) node.jjtGetValue();
        data.addEvaluatorSpec(passFailSpec);
        return node;
    }

    @Override
    public Object visit(ASTPassFailVariableParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTPassFailCutScoreParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTMultipleVariables node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTMultipleVariableParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTNumParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTStringParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTDefaultParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTConditionsParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTfindConditions node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTVarsParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTFindVars node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTNameMatcher node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTNda node, EvaluationContext data)
    {
        node.childrenAccept(this, data);
        NdaEvaluatorSpec ndaEvaluatorSpec = (NdaEvaluatorSpec) node.jjtGetValue();
        data.addEvaluatorSpec(ndaEvaluatorSpec);
        return node;
    }

    @Override
    public Object visit(ASTNdaParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTClone node, EvaluationContext data)
    {
        node.childrenAccept(this, data);
        CloneEvaluatorSpec cloneEvaluatorSpec = (CloneEvaluatorSpec) node.jjtGetValue();
        data.addEvaluatorSpec(cloneEvaluatorSpec);
        return node;
    }

    @Override
    public Object visit(ASTCloneParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTArithmetic node, EvaluationContext data)
    {
        node.childrenAccept(this, data);
        // The arithmetic spec is registered after its parameters, operand list and entries have
        // been visited, so any spec nested among the operands is added first.
        ArithmeticSpec spec = (ArithmeticSpec) node.jjtGetValue();
        data.addEvaluatorSpec(spec);
        return node;
    }

    @Override
    public Object visit(ASTArithmeticParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTOperandList node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTOperandEntry node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }

    /**
     * Declared last, yet dispatched like the other parameter nodes; the order of methods in the
     * class has no effect on which overload is chosen.
     */
    @Override
    public Object visit(ASTIncludeSubVarsParam node, EvaluationContext data)
    {
        return node.childrenAccept(this, data);
    }
}
