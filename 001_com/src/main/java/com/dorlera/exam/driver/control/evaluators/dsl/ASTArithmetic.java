/*
 * Tree node for the arithmetic form; jjtAccept calls visitor.visit(this, data), so the visitor
 * overload for ASTArithmetic runs with the given EvaluationContext.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluationContext;

public class ASTArithmetic extends SimpleNode {
  public ASTArithmetic(int id) {
    super(id);
  }

  public ASTArithmetic(Evaluate p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  @Override
  public Object jjtAccept(EvaluateVisitor visitor, EvaluationContext data) {
    return visitor.visit(this, data);
  }
}
