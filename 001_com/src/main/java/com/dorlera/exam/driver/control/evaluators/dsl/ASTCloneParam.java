/*
 * Tree node for a clone parameter; jjtAccept passes itself to visitor.visit, selecting the
 * ASTCloneParam overload with the given EvaluationContext.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluationContext;

public class ASTCloneParam extends SimpleNode {
	public ASTCloneParam(int id) {
		super(id);
	}

	public ASTCloneParam(Evaluate p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	@Override
	public Object jjtAccept(EvaluateVisitor visitor, EvaluationContext data) {
		return visitor.visit(this, data);
	}
}
