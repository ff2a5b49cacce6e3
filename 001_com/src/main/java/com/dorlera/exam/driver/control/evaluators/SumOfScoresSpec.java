/*
 * Holds the text settings for the summation evaluator: output alias and type, default value,
 * clamping bounds, precision, rounding mode, an optional filter and the input lookup. Only the
 * filter and the lookup are built here. VariableSummationEvaluator parses the rest and applies its
 * defaults, such as INTEGER for a missing type and 15 for a missing precision.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

public class SumOfScoresSpec extends EvaluatorSpec {

  private final String alias;
  private final String defaultValue;

  private final String maxValue;
  private final String minValue;
  private final String precision;
  private final String roundingMode;
  private final EvaluationFilter filter;
  private final String type;

  private final VariableToFind varToFind;



  public SumOfScoresSpec(Map<String, String> parameters) {
    super(parameters);
    this.alias = getValue(parameters, ":alias");
    this.type = getValue(parameters, ":type");
    this.defaultValue = getValue(parameters, ":default-value");
    this.minValue = getValue(parameters, ":min-value");
    this.maxValue = getValue(parameters, ":max-value");
    this.precision = getValue(parameters, ":precision");
    this.roundingMode = getValue(parameters, ":rounding-mode");
    // The presence of the "scored" key is enough to select a one-entry filter that carries its
    // value. Without the key an EmptyEvaluationFilter is used, so getEvaluationFilter never
    // returns null.
    if (parameters.containsKey("scored")) {
      LinkedHashMap<String, String> filterMap = new LinkedHashMap<>();
      filterMap.put("scored", getValue(parameters, "scored"));
      filter = new EvaluationFilterImpl(filterMap);
    }  else{
      filter = new EmptyEvaluationFilter();
    }
    String scopeToFind = getValue(parameters, "find-vars");
    scopeToFind = (scopeToFind == null) ? this.getScopeIdent() : scopeToFind;

    String nameMatcher = getValue(parameters, "name-matcher");
    // Unless "name-matcher" overrides it, the variables to sum are looked up by the name SCORE.
    nameMatcher = (nameMatcher == null) ? "SCORE" : nameMatcher;

    this.varToFind = new VariableToFind(scopeToFind, nameMatcher);
  }

  public String getDefaultValue() {
    return defaultValue;
  }
  @Override
  public EvaluationEngineType getEvaluationEngineType() {
    return EvaluationEngineType.VARIABLE_SUMMATION_EVALUATOR;
  }

  @Override
  public Map<String, String> getAliases() {
    Map<String, String> aliases = new HashMap<>();
    // The alias is keyed by SCORE, the name of the summed result variable.
    aliases.put("SCORE", this.alias);
    return aliases;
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

  public String getType() {
    return type;
  }

  @Override
  public VariableToFind getVarToFind() {
    return varToFind;
  }

  @Override
  public EvaluationFilter getEvaluationFilter() {
    return filter;
  }

}
