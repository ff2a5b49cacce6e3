/*
 * Copies one variable found through the evaluation context into a new variable named CLONE_VALUE,
 * optionally rounding a DOUBLE value to a given number of decimal places and keeping or dropping
 * its sub-variables. evaluate stores the context in a field, builds a single CloneComputer from
 * the spec and passes it the scoped variables. The computer ignores that list and looks up the
 * spec's variable by scope and name through the stored context, so the field must be set before
 * compute runs.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * This engine clones the contents of an input (found) variable.
 */
public final class CloneEvaluator extends BaseEvaluationEngine {

    public static final String CLONE_VALUE = "CLONE_VALUE";
    private EvaluationContext evaluationContext;

    public EvaluationContext getEvaluationContext() {
        return evaluationContext;
    }

    @Override
    public List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec spec) {

        this.evaluationContext = evaluationContext;
        List<Variable> results = new ArrayList<Variable>();
        CloneEvaluatorSpec cloneEvaluatorSpec = (CloneEvaluatorSpec) spec;

        for (Computer computer : performConfiguration(cloneEvaluatorSpec)) {
            // Scoped variables are fetched with the spec's filter even though
            // CloneComputer.compute does not read them.
            results.add(computer.compute(evaluationContext.getScopedVariables(spec.getScopeIdent(), spec.getVarToFind().getVariableName(), spec.getEvaluationFilter())));
        }

        return results;
    }

    private Computer[] performConfiguration(CloneEvaluatorSpec cloneEvaluatorSpec) {

        // A missing precision stays null and means no rounding, unlike arithmetic, which defaults
        // to 0; a non-numeric string throws NumberFormatException.
        Integer precision = cloneEvaluatorSpec.getPrecision() == null ? null : Integer.valueOf(cloneEvaluatorSpec.getPrecision());
        String roundingMode = cloneEvaluatorSpec.getRoundingMode();
        // Only "true" in any letter case turns sub-variables on; absent or other values turn them
        // off.
        Boolean includeSubVars = cloneEvaluatorSpec.getIncludeSubVarsValue() != null && Boolean.parseBoolean(cloneEvaluatorSpec.getIncludeSubVarsValue());
        return new Computer[]{new CloneComputer(cloneEvaluatorSpec.getVarToFind(), precision, roundingMode, includeSubVars)};
    }

    /**
     * Non-static so that compute can reach the evaluation context stored on the enclosing
     * evaluator.
     */
    private final class CloneComputer implements Computer {

        private final VariableToFind varToFind;
        private final Integer precision;
        private final String roundingMode;
        private final boolean includeSubVariables;

        CloneComputer(VariableToFind varToFind, Integer precision, String roundingMode, boolean includeSubVariables) {
            this.varToFind = varToFind;
            this.precision = precision;
            this.roundingMode = roundingMode;
            this.includeSubVariables = includeSubVariables;
        }

        @Override
        public Variable compute(List<Variable> scopedVariables) {

            Variable inputVariable = getEvaluationContext().evaluate(varToFind.getScopeIdent(), varToFind.getVariableName());

            return copyFoundVariable(inputVariable);
        }

        @Override
        public String getVariableName() {
            return CLONE_VALUE;
        }

        private Variable copyFoundVariable(Variable variable) {

            if (variable == null) {

                // A missing input variable gives a null result, which evaluate adds to its list as
                // is.
                return null;
            }

            Variable result;

            if (VariableType.DOUBLE.equals(variable.getType())) {

                if (precision == null) {

                    result = variable.copy(CLONE_VALUE);
                }
                else {

                    // Rounds through the string form: 2.345 with precision 2 and no rounding mode
                    // (HALF_UP) becomes 2.35; the new variable starts without sub-variables, so
                    // they are added back only when requested.
                    BigDecimal tempValue = new BigDecimal(variable.valueAsString());
                    tempValue = tempValue.setScale(precision, getRoundingMode(roundingMode));
                    result = new DoubleVariable(CLONE_VALUE, tempValue.toString());

                    if (includeSubVariables) {

                        result.addAllSubVariables(variable.getSubVariables());
                    }
                }
            }
            else {

                result = variable.copy(CLONE_VALUE);
            }

            // This applies after every branch, so the flag decides whether sub-variables survive
            // however the result was built.
            if (!includeSubVariables) {

                result.clearSubVariables();
            }

            return result;
        }
    }
}
