/*
 * Holds the raw text settings for the scaling evaluator: the input range, the target scale range,
 * precision, rounding mode, alias and default value. Nothing is parsed or defaulted here except
 * the input lookup, which falls back to the spec's own scope and to the name SCORE.
 * VariableScalingEvaluator supplies the numeric defaults.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;

import java.util.HashMap;
import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

public class ScaledScoreSpec extends EvaluatorSpec {
  public static final String SCALEDVARNAME = "SCALED_VALUE";

  private final String maxValue;

  private final String minValue;
  private final String scaleMaxValue;
  private final String scaleMinValue;
  private final String precision;
  private final String roundingMode;
  private final String alias;
  private final String defaultValue;
  private final VariableToFind varToFind;

  public ScaledScoreSpec(Map<String, String> params) {
    super(params);
    minValue = getValue(params, ":min-value");
    maxValue = getValue(params, ":max-value");
    precision = getValue(params, ":precision");
    roundingMode = getValue(params, ":rounding-mode");
    scaleMinValue = getValue(params, ":scale-min-value");
    scaleMaxValue = getValue(params, ":scale-max-value");

    String scopeToFind = getValue(params, "find-vars");
    scopeToFind = (scopeToFind == null) ? this.getScopeIdent() : scopeToFind;
    String nameMatcher = getValue(params, "name-matcher");
    // Unless "name-matcher" overrides it, the variable to scale is looked up by the name SCORE.
    String varNameToFind = nameMatcher == null ? "SCORE" : nameMatcher;
    alias = getValue(params, ":alias");
    defaultValue = getValue(params, ":default-value");

    varToFind = new VariableToFind(scopeToFind, varNameToFind);
  }


  public String getDefaultValue() {
    return defaultValue;
  }

  public String getMaxValue() {
    return maxValue;
  }

  public String getMinValue() {
    return minValue;
  }

  public String getPrecision() {
    return precision;
  }

  public String getRoundingMode() {
    return roundingMode;
  }

  public String getScaleMinValue() {
    return scaleMinValue;
  }

  public String getScaleMaxValue() {
    return scaleMaxValue;
  }

  @Override
  public VariableToFind getVarToFind() {
    return varToFind;
  }

  @Override
  public EvaluationEngineType getEvaluationEngineType() {
    return EvaluationEngineType.VARIABLE_SCALING_EVALUATOR;
  }

  @Override
  public Map<String, String> getAliases() {
    Map<String, String> aliases = new HashMap<>();
    // The alias is keyed by SCALED_VALUE, the name of the variable the scaling computer produces,
    // and it may be null.
    aliases.put(ScaledScoreSpec.SCALEDVARNAME, alias);
    return aliases;
  }

}
