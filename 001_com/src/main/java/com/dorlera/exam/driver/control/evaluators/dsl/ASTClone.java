/*
 * Tree node for the clone form; jjtAccept hands itself to visitor.visit so the ASTClone overload
 * runs with the EvaluationContext.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluationContext;

public class ASTClone extends SimpleNode {
	public ASTClone(int id) {
		super(id);
	}

	public ASTClone(Evaluate p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	@Override
	public Object jjtAccept(EvaluateVisitor visitor, EvaluationContext data) {
		return visitor.visit(this, data);
	}
}
