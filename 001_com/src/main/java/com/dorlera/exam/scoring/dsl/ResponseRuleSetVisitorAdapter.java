/*
 * Walks a parsed rule-set tree with a scoring context, registering variables and response
 * conditions in the context and evaluating predicates bottom-up. Most node types only visit their
 * children; the real work happens in the declaration, condition, predicate, logical and comparison
 * visits. Each of those visits its children first, so a parent reads values that its children have
 * already stored in their nodes. A node value that holds an operator when the walk reaches it is
 * replaced by the evaluated result, and that result is what the parent then reads.
 */
package com.dorlera.exam.scoring.dsl;

import com.dorlera.exam.scoring.ScoringContext;
import com.dorlera.exam.scoring.operators.ComparisonOperator;
import com.dorlera.exam.scoring.operators.LogicalOperator;

public class ResponseRuleSetVisitorAdapter implements ResponseRuleSetVisitor {

    @Override
    public Object visit(SimpleNode node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTResponseRuleSet node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTLetVar node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTVarBindings node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    /**
     * Each declaration adds its built variable and bounds to the context before its children are
     * visited; a value that is not a VarSpec stops the walk with an exception.
     */
    @Override
    public Object visit(ASTDecvar node, ScoringContext data) {
        // The jjtVal for this node had better be a VarSpec!
        Object jjtVal = node.jjtGetValue();
        if (!(jjtVal instanceof VarSpec)) {
            throw new IllegalStateException("Expected a VarSpec, found: " + jjtVal);
        }

        VarSpec varSpec = (VarSpec) jjtVal;
        data.bindVariable(varSpec.build(), varSpec.buildBounds());

        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTRespConds node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    /**
     * The spec is added to the context before the children run; the predicate child then writes
     * its result into that same spec object, taken again from this node.
     */
    @Override
    public Object visit(ASTRespCond node, ScoringContext data) {
        ResponseConditionSpec respCond = (ResponseConditionSpec) node.jjtGetValue();
        data.addResponseCondition(respCond);
        node.childrenAccept(this, data);

        return node;
    }

    @Override
    public Object visit(ASTVarTitleParam node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTRespCondParamBinding node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTRespCondParam node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    /**
     * Only the first child's value is used, so a predicate takes the result of its first operand;
     * that value must be a Boolean when the parent is a response condition.
     */
    @Override
    public Object visit(ASTPredicate node, ScoringContext data) {
        // fill in the jjtVal of the child nodes
        node.childrenAccept(this, data);
        // take the jjtVal of the first 'real' operand and make that the value
        // of this predicate node 
        node.jjtSetValue(((SimpleNode) node.children[0]).jjtGetValue());

        // If we're part of a ASTRespCond, then set the respCond's predVal.
        if (node.parent instanceof ASTRespCond) {
            ASTRespCond respCondNode = (ASTRespCond) node.parent;
            ResponseConditionSpec respCond = (ResponseConditionSpec) respCondNode.jjtGetValue();
            respCond.setPredicateValue((Boolean) node.jjtGetValue());
        }
        return node;
    }

    @Override
    public Object visit(ASTFindResponseValue node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTCaseSensitivity node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTWhiteSpace node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTLitteralValue node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTAction node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTActionValue node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    /**
     * Operands are passed as the string form of each child's value, so a child that evaluated to
     * Boolean true adds "true". The node value, which holds the LogicalOperator on entry, is then
     * replaced by the evaluation result.
     */
    @Override
    public Object visit(ASTLogicalOperator node, ScoringContext data) {
        // evaluate all the child subexpressions
        node.childrenAccept(this, data);
        LogicalOperator logicalOperator = (LogicalOperator) node.jjtGetValue();
        // default method is to populate the operands as a simple boolean evaluation
        // of the children nodes;  subclasses can override this behaviour.
        for (Node childNode : node.children) {
            // the child node's jjt value will have been populated in the
            // childrenAccept call above.
            String operand = ((SimpleNode) childNode).jjtGetValue().toString();
            logicalOperator.addOperand(operand);
        }
        node.jjtSetValue(logicalOperator.evaluate());
        return node;
    }

    /**
     * The ComparisonOperator stored in the node value is evaluated against the scoring context,
     * which supplies the response values, and its result replaces the operator in the node value.
     */
    @Override
    public Object visit(ASTComparisonOperator node, ScoringContext data) {
        // evaluate all the child expressions
        node.childrenAccept(this, data);
        ComparisonOperator predicate = (ComparisonOperator) node.jjtGetValue();
        node.jjtSetValue(predicate.evaluate(data));
        return node;
    }

    @Override
    public Object visit(ASTActionName node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTVarName node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTVarParam node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTVarRespParam node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTVarNumParam node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

    @Override
    public Object visit(ASTVarDefaultParam node, ScoringContext data) {
        return node.childrenAccept(this, data);
    }

}
