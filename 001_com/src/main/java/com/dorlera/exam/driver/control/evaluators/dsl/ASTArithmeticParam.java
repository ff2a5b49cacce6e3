/*
 * Tree node for an arithmetic parameter; jjtAccept passes itself to visitor.visit, so the overload
 * taking ASTArithmeticParam handles it with the supplied EvaluationContext.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluationContext;

public class ASTArithmeticParam extends SimpleNode {
    public ASTArithmeticParam(int id) {
        super(id);
    }

    public ASTArithmeticParam(Evaluate p, int id) {
        super(p, id);
    }


    /** Accept the visitor. **/
    @Override
    public Object jjtAccept(EvaluateVisitor visitor, EvaluationContext data) {
		return visitor.visit(this, data);
	}
}
