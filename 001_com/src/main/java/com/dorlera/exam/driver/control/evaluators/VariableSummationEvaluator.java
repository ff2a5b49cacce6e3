/*
 * Adds up the variables found for a spec into one SCORE result. Its MIN and MAX sub-variables sum
 * the items' own bounds, and a NORMALIZED sub-variable places the total between them. evaluate
 * must call performConfiguration first: that method sets this instance's rounding mode, precision
 * and result type, which the inner computer reads, and builds the computer with the optional
 * clamping bounds. The computer rounds each item, clamps the total, and produces integer or
 * decimal variables according to the configured type.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * Variable Summation Evaluator
 *
 */
public class VariableSummationEvaluator extends BaseEvaluationEngine {

  private final static String ZERO_POINT_ZERO = "0.0";
  private static final String SCORE = "SCORE";
  private final static String SCORE_MAX = "MAX";
  private final static String SCORE_MIN = "MIN";
  private final static String SCORE_NORMALIZED = "NORMALIZED";
  private static final int DEFAULT_PRECISION = 15;

  private static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;

  /**
   * performConfiguration sets these on each evaluate call and VariableSummationComputer reads
   * them, so they hold the last configuration applied to this instance.
   */
  private RoundingMode roundingMode;
  private int precision;

  private VariableType varType = VariableType.INTEGER;

  public EvaluationEngineType getType() {
    return EvaluationEngineType.VARIABLE_SUMMATION_EVALUATOR;
  }

  private Computer[] performConfiguration(SumOfScoresSpec sumOfScoresSpec) {

    String roundingModeValue = sumOfScoresSpec.getRoundingMode();
    Integer precisionValue = null;
    if (sumOfScoresSpec.getPrecision()!=null) {
      precisionValue =  Integer.valueOf(sumOfScoresSpec.getPrecision());
    }
    this.roundingMode = getRoundingMode(roundingModeValue);
    // Without a configured precision, each item keeps up to 15 decimal places.
    this.precision = (precisionValue == null) ? DEFAULT_PRECISION : precisionValue.intValue();
    Double minimumScore = null;
    Double maximumScore = null;
    String varMin = sumOfScoresSpec.getMinValue();
    String varMax = sumOfScoresSpec.getMaxValue();
    // A missing type, or "Integer" in any case, gives INTEGER results and "Decimal" gives DOUBLE.
    // Any other value is rejected before any summing takes place.
    if ("Integer".equalsIgnoreCase(sumOfScoresSpec.getType())
                    || sumOfScoresSpec.getType() == null) {
      this.varType = VariableType.INTEGER;
    } else if ("Decimal".equalsIgnoreCase(sumOfScoresSpec.getType())) {
      this.varType = VariableType.DOUBLE;
    } else {
      throw new IllegalArgumentException("Variable type " + sumOfScoresSpec.getType()
              + " is unsupported by the Variable Summation Evaluator.");
    }

    if (varMin != null) {
      minimumScore = new Double(varMin);
    }

    if (varMax != null) {
      maximumScore = new Double(varMax);
    }

    return new Computer[]{new VariableSummationComputer(minimumScore, maximumScore)};

  }

  @Override
  public List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec) {
    List<Variable> results = new ArrayList<>();
    SumOfScoresSpec sumOfScoresSpec = (SumOfScoresSpec) evaluatorSpec;
    Computer[] computers = performConfiguration(sumOfScoresSpec);
    results.add(computers[0].compute(evaluationContext.getScopedVariables(evaluatorSpec.getScopeIdent(),
            evaluatorSpec.getVarToFind().getVariableName(), evaluatorSpec.getEvaluationFilter())));
    return results;
  }


  private final class VariableSummationComputer implements Computer {
    private BigDecimal absoluteMinimum;
    private BigDecimal absoluteMaximum;

    /**
     * A null bound leaves the matching field null, which turns off that side of the clamp.
     */
    VariableSummationComputer(  Double min, Double max) {
      if (min != null) {
        this.absoluteMinimum = new BigDecimal(min.toString());
      }

      if (max != null) {
        this.absoluteMaximum = new BigDecimal(max.toString());
      }
    }


    @Override
    public Variable compute(List<Variable> scopedVariables ) {
      BigDecimal sum = new BigDecimal(ZERO_POINT_ZERO);
      BigDecimal minimumSum = new BigDecimal(ZERO_POINT_ZERO);
      BigDecimal maximumSum = new BigDecimal(ZERO_POINT_ZERO);
      BigDecimal normalizedSum;

      // Compute the sum of all our scope variables.
      for (Variable scopedVariable : scopedVariables) {
        // Null entries are skipped. Every other item is rounded to the configured precision before
        // it is added, so at precision 0 with HALF_UP the items 2.5 and 1.4 add up to 3 + 1 = 4.
        if (scopedVariable != null) {
          BigDecimal variableValue = new BigDecimal(scopedVariable.valueAsString());
          BigDecimal itemWeight = new BigDecimal("1.0");
          BigDecimal weightedValue = variableValue.multiply(itemWeight).setScale(precision, roundingMode);
          sum = sum.add(weightedValue);
          Variable minVar = scopedVariable.getSubVariable(SCORE_MIN);
          // An item without a MIN sub-variable adds nothing to the minimum, while an item without
          // MAX counts as a maximum of 1.
          minimumSum = minVar == null ? minimumSum : minimumSum.add(new BigDecimal(minVar.valueAsString()).multiply(itemWeight));
          Variable maxVar = scopedVariable.getSubVariable(SCORE_MAX);
          maximumSum = maxVar == null ? maximumSum.add(new BigDecimal("1.0").multiply(itemWeight))
                  : maximumSum.add(new BigDecimal(maxVar.valueAsString()).multiply(itemWeight));
        }
      }

      // If a minimum is defined and we are lower than it, use it.. If we are over the max use that..
      if ( absoluteMinimum != null && ( sum.compareTo(absoluteMinimum) == -1 ) ) {
        sum = absoluteMinimum;
      } else if (absoluteMaximum != null && ( sum.compareTo(absoluteMaximum) == 1 ) ) {
        sum = absoluteMaximum;
      }

      try {
        // Three items worth 1, 0 and 1 with no MIN or MAX give (2 − 0) / (3 − 0) =
        // 0.666666666666667. An empty list makes the divisor zero, and the resulting
        // ArithmeticException leaves NORMALIZED at 0.0.
        normalizedSum = sum.subtract(minimumSum).divide(maximumSum.subtract(minimumSum), DEFAULT_PRECISION, DEFAULT_ROUNDING_MODE);
      } catch (ArithmeticException ae) {
        normalizedSum = new BigDecimal(ZERO_POINT_ZERO);
      }

      Variable variable;
      // INTEGER output truncates through intValue, so a clamped total of 7.9 is reported as 7.
      // NORMALIZED is a double in both branches.
      if ( varType == VariableType.INTEGER) {
        variable = new IntegerVariable(SCORE, sum.intValue());
        variable.addSubVariable(new IntegerVariable(SCORE_MIN, minimumSum.intValue()));
        variable.addSubVariable(new IntegerVariable(SCORE_MAX, maximumSum.intValue()));
      } else {
        variable = new DoubleVariable(SCORE, sum.doubleValue());
        variable.addSubVariable(new DoubleVariable(SCORE_MIN, minimumSum.doubleValue()));
        variable.addSubVariable(new DoubleVariable(SCORE_MAX, maximumSum.doubleValue()));
      }
      variable.addSubVariable(new DoubleVariable(SCORE_NORMALIZED, normalizedSum.doubleValue()));
      return variable;
    }

    @Override
    public String getVariableName() {
      return SCORE;
    }

  }
}
