/*
 * Tree node for the nda form; jjtAccept hands itself to visitor.visit, so the overload taking
 * ASTNda runs with the EvaluationContext.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

import com.dorlera.exam.driver.control.evaluators.EvaluationContext;

public class ASTNda extends SimpleNode {
  public ASTNda(int id) {
    super(id);
  }

  public ASTNda(Evaluate p, int id) {
    super(p, id);
  }


  /** Accept the visitor. **/
  @Override
  public Object jjtAccept(EvaluateVisitor visitor, EvaluationContext data) {
    return visitor.visit(this, data);
  }

}
