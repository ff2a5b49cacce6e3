/*
 * Grades an input score against a cut score and returns a GRADE string, set to the pass or fail
 * text, and a CUTSCORE number. evaluate runs performConfiguration, which stores the context in a
 * field and builds one PassFailCalculator shared by the grade and cut-score computers. It then
 * calls those computers in that order, so the list holds GRADE and then CUTSCORE. The grade
 * computer reads the stored context, so it gives the right answer only after performConfiguration
 * has run for the current call.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.StringVariable;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * Pass Fail Evaluator
 *
 */
public final class PassFailEvaluator extends BaseEvaluationEngine {
  public static final String CUT_SCORE = "CUTSCORE";
  public static final String GRADE = "GRADE";

  public EvaluationEngineType getType() {
    return EvaluationEngineType.PASS_FAIL_EVALUATOR;
  }


  private Computer[] performConfiguration(EvaluationContext evaluationContext, PassFailSpec passFailSpec) {
    setEvaluationContext(evaluationContext);

    // DOUBLE is the fallback when the spec gives the cut score another alias or has no CUTSCORE
    // entry, because in both cases the name check below fails.
    VariableType cutScoreVarType = VariableType.DOUBLE;
    //use the declared type only when the cut score keeps its default name
    if (CUT_SCORE.equalsIgnoreCase(passFailSpec.getCutScoreName())) {
      cutScoreVarType = VariableType.selectorFromString(passFailSpec.getCutScoreType());
    }

    VariableToFind inputVar = passFailSpec.getVarToFind();

    Double cutScore = passFailSpec.getCutScoreValue();
    String passVarValue = passFailSpec.getPassValue();
    // A missing pass or fail text falls back to the literal "pass" or "fail", so the grade text is
    // never null.
    if (passVarValue == null) {
      passVarValue = "pass";
    }
    String failVarValue = passFailSpec.getFailValue();
    if (failVarValue == null) {
      failVarValue = "fail";
    }
    PassFailCalculator calculator = new PassFailCalculator(inputVar, cutScore, cutScoreVarType, passVarValue,
            failVarValue);
    return new Computer[] {new GradeComputer(calculator), new CutScoreComputer(calculator)};
  }

  private  void setEvaluationContext(EvaluationContext evaluationContext) {
    this.evaluationContext  = evaluationContext;
  }

  /**
   * GradeComputer reads this during compute, and it holds whichever context the most recent
   * evaluate call passed in.
   */
  private EvaluationContext evaluationContext;

  @Override
  public List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec spec) {
    List<Variable> results = new ArrayList<>();
    Computer[] computers = performConfiguration(evaluationContext, (PassFailSpec) spec);
    for (Computer computer : computers) {
      results.add(computer.compute(evaluationContext.getScopedVariables(spec.getScopeIdent(),
              spec.getVarToFind().getVariableName(),spec.getEvaluationFilter())));
    }
    return results;
  }

  /**
   * Holds the configured cut score and outcome texts and decides the grade. One instance is shared
   * by both computers built in an evaluate call, so the reported cut score and the one used for
   * grading come from the same values.
   */
  private static final class PassFailCalculator{

    private final Double cutScore;
    private final VariableType cutScoreVarType;
    private final String passVarValue;
    private final String failVarValue;
    private final VariableToFind inputVar;


    PassFailCalculator( VariableToFind inputVar, Double cutScore, VariableType cutScoreVarType, String passVarValue,
            String failVarValue) {
      this.inputVar = inputVar;
      this.cutScore = cutScore;
      this.cutScoreVarType = cutScoreVarType;
      this.passVarValue = passVarValue;
      this.failVarValue = failVarValue;
    }


    private String calculatePassFailValue(EvaluationContext evaluationContext) {
      // The input is looked up again in the context by scope and name on each call. A missing
      // variable stops the evaluation with a RuntimeException instead of producing a grade.
      Variable inputVariable = evaluationContext.evaluate(inputVar.getScopeIdent(), inputVar.getVariableName());
      if (inputVariable == null) {
        throw new RuntimeException("Unable to calculate variable '" + inputVar + "' for node");
      }


      // An INTEGER cut score is truncated before the comparison, so a cut of 69.9 becomes 69 and
      // an input of 69.5 passes. Under DOUBLE the same input fails against 69.9.
      if (VariableType.INTEGER.equals(cutScoreVarType)) {
        BigDecimal inputVariableValue = new BigDecimal(inputVariable.valueAsString());
        BigDecimal cutScoreValue = new BigDecimal(cutScore.intValue());
        // Only a strictly lower input fails, and an equal value passes whatever its scale, because
        // compareTo treats 70 and 70.0 as equal.
        return inputVariableValue.compareTo(cutScoreValue) == -1 ? failVarValue : passVarValue;
      } else {
        BigDecimal inputVariableValue = new BigDecimal(inputVariable.valueAsString());
        BigDecimal cutScoreValue = new BigDecimal(cutScore.toString());
        return inputVariableValue.compareTo(cutScoreValue) == -1 ? failVarValue : passVarValue;
      }
    }
    private Double getCutScore() {
      return cutScore;
    }
    private VariableType getCutScoreVarType() {
      return cutScoreVarType;
    }
  }


  /**
   * Create the Grade variable
   */
  private final class GradeComputer implements Computer {
    private final PassFailCalculator proxy;

    GradeComputer(PassFailCalculator proxy) {
      this.proxy = proxy;
    }

    @Override
    public Variable compute(List<Variable> scopedVariables) {
      return new StringVariable(GRADE, proxy.calculatePassFailValue(evaluationContext));
    }

    @Override
    public String getVariableName() {
      return GRADE;
    }

  }

  /**
   * Create the CutScore variable
   */

  private final class CutScoreComputer implements Computer {
    private final PassFailCalculator proxy;

    CutScoreComputer(PassFailCalculator proxy) {
      this.proxy = proxy;
    }

    @Override
    public Variable compute(List<Variable> scopedVariables) {
      // Reports the cut score in the type used for grading. INTEGER truncates 70.9 to 70, and any
      // other type gives a DoubleVariable built from text such as "70.9".
      if (VariableType.INTEGER.equals(proxy.getCutScoreVarType())) {
        return new IntegerVariable(CUT_SCORE, proxy.getCutScore().intValue());
      } else {
        return new DoubleVariable(CUT_SCORE, Double.toString(proxy.getCutScore().doubleValue()));
      }

    }
    @Override
    public String getVariableName() {
      return CUT_SCORE;
    }
  }
}
