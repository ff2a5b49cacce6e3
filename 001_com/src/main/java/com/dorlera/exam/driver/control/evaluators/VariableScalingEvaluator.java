/*
 * Maps one input variable linearly from a configured value range onto a scale range and returns it
 * as SCALED_VALUE, with SCALE_MIN and SCALE_MAX sub-variables. evaluate builds a single
 * VariableScalingComputer from the ScaledScoreSpec with defaults filled in, runs it once and
 * returns a one-element list. The computer looks up the input through the evaluation context it
 * was given and checks that the value lies within the value range. It then rounds the result to
 * the configured precision, and the precision also decides between an integer and a decimal
 * result.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.Variable;

public final class VariableScalingEvaluator extends BaseEvaluationEngine {
  public static final String SCALED_VALUE = "SCALED_VALUE";

  public static final String SCALE_MIN = "SCALE_MIN";
  public static final String SCALE_MAX = "SCALE_MAX";
  public static final int DEFAULT_PRECISION = 0;
  public static final RoundingMode DEFAULT_ROUNDING_MODE = RoundingMode.HALF_UP;


  private static Computer[] performConfiguration(EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec) {

    ScaledScoreSpec spec = (ScaledScoreSpec)evaluatorSpec;
    String roundingModeValue = spec.getRoundingMode();
    RoundingMode roundingMode = getRoundingMode(roundingModeValue);
    // The default precision of 0 produces a whole-number IntegerVariable result.
    int precision = spec.getPrecision() == null ? DEFAULT_PRECISION : Integer.valueOf(spec.getPrecision()).intValue();

    String varMin = spec.getMinValue() == null ? "0.0" : spec.getMinValue();
    // The default range is 0 to 100, and Java's double parsing accepts the trailing d. The scale
    // bounds have no default, so the spec must supply both.
    String varMax = spec.getMaxValue() == null ? "100.0d" : spec.getMaxValue();
    String varScaledMin = spec.getScaleMinValue();
    String varScaledMax = spec.getScaleMaxValue();
    Double minimumScore = new Double(varMin);
    Double maximumScore = new Double(varMax);
    Double scaledMinimumScore = new Double(varScaledMin);
    Double scaledMaximumScore = new Double(varScaledMax);

    return new Computer[]{new VariableScalingComputer(spec.getVarToFind(), minimumScore,
            maximumScore, scaledMinimumScore, scaledMaximumScore, precision, roundingMode, evaluationContext )};
  }

  @Override
  public List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec) {
    List<Variable> results = new ArrayList<>();
    Computer[] computers = performConfiguration(evaluationContext, evaluatorSpec);
    results.add(computers[0].compute(evaluationContext.getScopedVariables(evaluatorSpec.getScopeIdent(),
            evaluatorSpec.getVarToFind().getVariableName(),evaluatorSpec.getEvaluationFilter())));
    return results;
  }

  public EvaluationEngineType getType() {
    return EvaluationEngineType.VARIABLE_SCALING_EVALUATOR;
  }

  private static final class VariableScalingComputer implements Computer{

    private final Integer precision;
    private final BigDecimal max;
    private final BigDecimal min;
    private final BigDecimal scaleMin;
    private final BigDecimal scaleMax;
    private final RoundingMode roundingMode;
    private final VariableToFind variableToFind;
    private final EvaluationContext evaluationContext;

    VariableScalingComputer(VariableToFind variableToFind, Double min, Double max, Double scaleMin, Double scaleMax, Integer precision, RoundingMode roundingMode, EvaluationContext evaluationContext) {
      this.variableToFind = variableToFind;
      // Converting through toString keeps the decimal form, so 0.1 enters the arithmetic as
      // exactly 0.1.
      this.min = new BigDecimal(min.toString());
      this.max = new BigDecimal(max.toString());
      this.scaleMin = new BigDecimal(scaleMin.toString());
      this.scaleMax = new BigDecimal(scaleMax.toString());
      this.precision = precision;
      this.roundingMode = roundingMode;
      this.evaluationContext = evaluationContext;
    }

    @Override
    public Variable compute(List<Variable> scopedVariables ) {
      Variable inputVariable = evaluationContext.evaluate(variableToFind.getScopeIdent(),
              variableToFind.getVariableName());
      if (inputVariable == null) {
        throw new RuntimeException("Unable to compute scaled value; input variable '" + variableToFind
                + "' not defined for evaluation of variable scaling.");
      }

      BigDecimal inputVariableValue = new BigDecimal(inputVariable.valueAsString());

      // The range check is inclusive, so inputs equal to min or max are scaled. Any value outside
      // the range stops the evaluation instead of being extrapolated.
      if (inputVariableValue.doubleValue() < min.doubleValue()
              || inputVariableValue.doubleValue() > max.doubleValue()) {
        throw new RuntimeException("The value (" + inputVariableValue + ") for input variable '" + variableToFind
                + "' is outside of the min (" + min + ") and max (" + max + ") range for scaling.");
      }

      // (((B - A)/(D - C))*(V-C)) + A  where:
      // A = min of scale range
      // B = max of scale range
      // C = min of variable range
      // D = max of variable range
      // V = variable value

      BigDecimal numerator = scaleMax.subtract(scaleMin);
      BigDecimal denominator = max.subtract(min);
      // The ratio is kept to 15 decimal places; for example, a scale of 0 to 1 over a range of 0
      // to 3 gives 0.333333333333333. Equal min and max make the divisor zero, and BigDecimal then
      // throws an ArithmeticException.
      BigDecimal scale = numerator.divide(denominator, 15, BigDecimal.ROUND_HALF_UP);
      BigDecimal scaledValue = scaleMin.add(scale.multiply(inputVariableValue.subtract(min))).setScale(15, BigDecimal.ROUND_HALF_UP);

      // With a value range of 0 to 100, a scale of 200 to 800 and an input of 33.3, the result is
      // 200 + 6 × 33.3 = 399.8, which HALF_UP rounding at precision 0 turns into 400.
      scaledValue = scaledValue.setScale(precision, roundingMode);
      Variable scaled;

      // Precision 0 gives integer variables and truncates the scale bounds through intValue. Any
      // other precision gives doubles.
      if (precision == 0) {
        scaled = new IntegerVariable(SCALED_VALUE, scaledValue.intValue()) ;
        scaled.addSubVariable(new IntegerVariable(SCALE_MIN, scaleMin.intValue()));
        scaled.addSubVariable(new IntegerVariable(SCALE_MAX, scaleMax.intValue()));
      } else {
        scaled = new DoubleVariable(SCALED_VALUE, scaledValue.doubleValue());
        scaled.addSubVariable(new DoubleVariable(SCALE_MIN, scaleMin.doubleValue()));
        scaled.addSubVariable(new DoubleVariable(SCALE_MAX, scaleMax.doubleValue()));
      }
      return scaled;
    }

    @Override
    public String getVariableName() {
      return SCALED_VALUE;
    }
  }
}
