/*
 * Tree node for a conditions parameter; jjtAccept calls visitor.visit(this, data), so the
 * ASTConditionsParam overload runs with the EvaluationContext.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluationContext;

public class ASTConditionsParam extends SimpleNode {
	public ASTConditionsParam(int id) {
		super(id);
	}

	public ASTConditionsParam(Evaluate p, int id) {
		super(p, id);
	}

	/** Accept the visitor. **/
	@Override
	public Object jjtAccept(EvaluateVisitor visitor, EvaluationContext data) {
		return visitor.visit(this, data);
	}

}
