/*
 * Reads the pass/fail evaluator settings from a parameter map and a list of per-variable maps, and
 * keeps the cut score as text until it is asked for. Entries named GRADE or CUTSCORE supply the
 * output aliases and the cut score's type. The input variable defaults to SCORE in the spec's own
 * scope.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

public class PassFailSpec extends EvaluatorSpec {

  public static final String CUTSCORENAME = "CUTSCORE";

  private final String cutScoreValue;

  private final String passValue;
  private final String failValue;

  private String cutScoreAlias;

  private String cutScoreType;


  private String gradeAlias;
  private final VariableToFind varToFind;


  public PassFailSpec(Map<String, String> parameters, List<Map<String, String>> listOfVariables) {
    super(parameters);
    cutScoreValue = getValue(parameters, ":cut-score");
    passValue = getValue(parameters, ":pass-variable-value");
    failValue = getValue(parameters, ":fail-variable-value");
    // Names must match exactly, including case. Entries with other names are ignored, and a later
    // matching entry overwrites an earlier one.
    for (Map<String,String> entry:listOfVariables) {
      String name = getValue(entry, ":var-name");
      if (name.equals(PassFailEvaluator.GRADE)) {
        gradeAlias = getValue(entry, ":alias");
      } else if (name.equals(PassFailEvaluator.CUT_SCORE)) {
        cutScoreAlias = getValue(entry, ":alias");
        // Without an alias the CUTSCORE entry keeps its own name, which is what lets
        // PassFailEvaluator apply the declared type. With no CUTSCORE entry the alias stays null.
        cutScoreAlias = cutScoreAlias == null ? name : cutScoreAlias;
        cutScoreType = getValue(entry, ":type");
      }
    }

    String scopeToFind = getValue(parameters, "find-vars");
    scopeToFind = (scopeToFind == null) ? this.getScopeIdent() : scopeToFind;

    String nameMatcher = getValue(parameters, "name-matcher");
    nameMatcher = (nameMatcher == null) ? "SCORE" : nameMatcher;
    varToFind = new VariableToFind(scopeToFind, nameMatcher);
  }

  public String getCutScoreName() {
    return cutScoreAlias;
  }

  public String getCutScoreType() {
    return cutScoreType;
  }

  public Double getCutScoreValue() {
    // The text is parsed on every call, so a missing or non-numeric cut score only fails here,
    // when the evaluator asks for it.
    return Double.valueOf(cutScoreValue);
  }

  public String getPassValue() {
    return passValue;
  }

  public String getFailValue() {
    return failValue;
  }

  @Override
  public EvaluationEngineType getEvaluationEngineType() {
    return EvaluationEngineType.PASS_FAIL_EVALUATOR;
  }

  @Override
  public Map<String, String> getAliases() {
    // Both keys are always present, with null values when no alias was configured.
    Map<String, String> aliases = new HashMap<>();
    aliases.put(PassFailEvaluator.GRADE,gradeAlias);
    aliases.put(PassFailEvaluator.CUT_SCORE,cutScoreAlias);
    return aliases;
  }

  @Override
  public VariableToFind getVarToFind() {
    return varToFind;
  }
}
