/*
 * Holds the clone step's parameters as raw strings read from ":alias", ":precision",
 * ":rounding-mode" and ":include-sub-vars"; CloneEvaluator converts precision, rounding mode and
 * the sub-variable flag when it builds its computer.
 */
package com.dorlera.exam.driver.control.evaluators;

import java.util.HashMap;
import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

public class CloneEvaluatorSpec extends EvaluatorSpec {

    /**
     * Same text as CloneEvaluator.CLONE_VALUE, so the alias attaches to the cloned variable's
     * name.
     */
    private static final String CLONE_VALUE = "CLONE_VALUE";
    public String getIncludeSubVarsValue() {
        return includeSubVars;
    }

    private final String includeSubVars;
    private final String alias;
    private final String roundingMode;
    private final String precision;

    public CloneEvaluatorSpec(Map<String, String> parameters) {
        super(parameters);
        this.alias = getValue(parameters, ":alias");
        this.precision = getValue(parameters, ":precision");
        this.roundingMode = getValue(parameters, ":rounding-mode");
        this.includeSubVars = getValue(parameters, ":include-sub-vars");
    }

    @Override
    public EvaluationEngineType getEvaluationEngineType() {
        return EvaluationEngineType.CLONE_EVALUATOR;
    }

    @Override
    public Map<String, String> getAliases() {
        Map<String, String> aliases = new HashMap<String, String>();
        // The alias is keyed by the clone result name, giving the copied variable its visible
        // name.
        aliases.put(CLONE_VALUE, alias);
        return aliases;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    public String getPrecision() {
        return precision;
    }
}
