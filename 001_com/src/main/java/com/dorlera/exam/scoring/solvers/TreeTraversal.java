/*
 * Walks a parsed response-rule tree in postorder and encodes it as SAT4J gate constraints,
 * returning the SAT variable that stands for each visited subtree. Comparison leaves look up an
 * existing variable by the pair of their two literals, while logical-operator and
 * response-conditions nodes take a fresh id from the IDProvider and tie it to their children's
 * variables with and, or and not gates. Wrapper nodes pass straight through to one child. A result
 * of -1 marks a subtree with no variable, and parents leave such children out of their gates.
 */
package com.dorlera.exam.scoring.solvers;

import com.dorlera.exam.scoring.dsl.ASTComparisonOperator;
import com.dorlera.exam.scoring.dsl.ASTFindResponseValue;
import com.dorlera.exam.scoring.dsl.ASTLetVar;
import com.dorlera.exam.scoring.dsl.ASTLitteralValue;
import com.dorlera.exam.scoring.dsl.ASTLogicalOperator;
import com.dorlera.exam.scoring.dsl.ASTPredicate;
import com.dorlera.exam.scoring.dsl.ASTRespCond;
import com.dorlera.exam.scoring.dsl.ASTRespConds;
import com.dorlera.exam.scoring.dsl.ASTResponseRuleSet;
import com.dorlera.exam.scoring.dsl.ComparisonValue;
import com.dorlera.exam.scoring.dsl.Node;
import com.dorlera.exam.scoring.dsl.ResponseConditionSpec;
import com.dorlera.exam.scoring.operators.ComparisonOperator;
import com.dorlera.exam.scoring.operators.LogicalOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.sat4j.specs.ContradictionException;
import org.sat4j.tools.GateTranslator;

/**
 * Class used to traverse the AST and convert into the SAT4J gate translator objects.
 */
class TreeTraversal {

    /**
     * Keyed by a two-element list holding valueA's literal then valueB's literal, so the order of
     * the pair matters: [a, b] and [b, a] are different keys.
     */
    private final Map<List<String>, Integer> responseAssignmentToSAT4JIndex;
    /**
     * Supplies the output variable for each logical-operator or ASTRespConds gate; one id is drawn
     * per such visit.
     */
    private final IDProvider iDProvider;
    private final GateTranslator gateTranslator;

    TreeTraversal(Map<List<String>, Integer> responseAssignmentToSAT4JIndex, IDProvider iDProvider,
                  GateTranslator gateTranslator) {
        this.responseAssignmentToSAT4JIndex = responseAssignmentToSAT4JIndex;
        this.iDProvider = iDProvider;
        this.gateTranslator = gateTranslator;
    }

    /**
     * Returns the SAT variable for the subtree rooted at node, -1 when no variable applies, or 0
     * for node types visit does not handle.
     */
    int postorder(Node node) throws ContradictionException {
        // These wrappers carry their expression in the first child only, so any further children
        // are not visited.
        if (node instanceof ASTResponseRuleSet || node instanceof ASTPredicate) {
            return postorder(node.jjtGetChild(0));
        }
        if (node instanceof ASTLetVar || node instanceof ASTRespCond) {
            // The object in the ASTLetVar's first child is not known by the app hence ignored.
            // ASTRespCond's first conditionspec node is ignored in favor of the second child
            return postorder(node.jjtGetChild(1));
        }
        // Child variables are gathered first because a gate can only be built once the ids of its
        // inputs are known.
        int numChildren = node.jjtGetNumChildren();
        List<Integer> childIDs = new ArrayList<>();
        for (int i = 0; i < numChildren; i++) {
            Node childNode = node.jjtGetChild(i);
            if (descendIntoChildNode(childNode)) {
                // invoke postorder on each child since ascendent node's evaluation depends on its children.
                int childNodeIndex = postorder(childNode);
                // Dropping -1 shrinks the gate: an AND over children yielding 3, -1 and 5 becomes
                // and(out, {3, 5}).
                if (childNodeIndex != -1) {
                    childIDs.add(childNodeIndex);
                }
            }
        }
        return visit(node, childIDs);
    }

    /**
     * Comparison, find-response and literal children are never visited here, so a comparison only
     * becomes a variable when a wrapper such as ASTPredicate, ASTLetVar or ASTRespCond points
     * straight at it. ASTRespCond children are kept only when their spec reports a correct
     * condition.
     */
    private boolean descendIntoChildNode(Node childNode) {
        if (childNode instanceof ASTRespCond) {
            ASTRespCond astRespCond = (ASTRespCond) childNode;
            ResponseConditionSpec responseConditionSpec = (ResponseConditionSpec) astRespCond.jjtGetValue();
            return responseConditionSpec.isCorrectCondition();
        } else {
            return !(childNode instanceof ASTComparisonOperator) && !(childNode instanceof ASTFindResponseValue)
                    && !(childNode instanceof ASTLitteralValue);
        }
    }

    private int visit(Node node, List<Integer> childIDs) throws ContradictionException {
        // leaf node
        if (node instanceof ASTComparisonOperator) {
            ComparisonOperator comparisonOperator = (ComparisonOperator) ((ASTComparisonOperator) node).jjtGetValue();
            ComparisonValue valueA = comparisonOperator.getValueA();
            String aLiteral = valueA.getLiteral();
            ComparisonValue valueB = comparisonOperator.getValueB();
            String bLiteral = valueB.getLiteral();

            // Built fresh per lookup so that it compares equal, by List equality, to the keys
            // already in the map.
            List<String> key = new ArrayList<>(2);
            key.add(aLiteral);
            key.add(bLiteral);
            Integer sAT4JIndex = responseAssignmentToSAT4JIndex.get(key);
            if (sAT4JIndex == null) {
                return -1;
            }
            return sAT4JIndex;
        } else if (node instanceof ASTLogicalOperator) {
            LogicalOperator logicalOperator = (LogicalOperator) ((ASTLogicalOperator) node).jjtGetValue();
            LogicalOperator.Type type = logicalOperator.getType();
            // The id is drawn before the empty check, so an operator with no usable children still
            // uses up one id.
            int nextID = this.iDProvider.getNextID();
            if (childIDs.isEmpty()) {
                // not sure if we should fail here or not but avoid IndexOutOfBounds in case there are no children.
                return -1;
            }
            if (type.equals(LogicalOperator.Type.CONJUNCTION)) {
                this.gateTranslator.and(nextID, ItemCorrectnessToSATReductionImpl.getVecIntFromListInt(childIDs));
            } else if (type.equals(LogicalOperator.Type.DISJUNCTION)) {
                this.gateTranslator.or(nextID, ItemCorrectnessToSATReductionImpl.getVecIntFromListInt(childIDs));
            } else {
                // LogicalOperator Type.NEGATION
                this.gateTranslator.not(nextID, childIDs.get(0));
            }
            return nextID;
        } else if (node instanceof  ASTRespConds) {
            // node is a root correctness eval node
            int nextID = this.iDProvider.getNextID();
            this.gateTranslator.or(nextID, ItemCorrectnessToSATReductionImpl.getVecIntFromListInt(childIDs));
            return nextID;
        }
        // Unlike -1, this 0 is not filtered out by postorder, so a parent keeps it in its child
        // list.
        return 0;
    }
}
