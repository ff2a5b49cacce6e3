/*
 * Holds the parameters of an arithmetic step as raw strings read from keys such as ":precision"
 * and ":operator", plus the operand list with each operand unquoted through DSLFormatter.
 * ArithmeticEvaluator reads these getters and does the numeric conversion of precision and
 * rounding mode itself.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.scoring.dsl.DSLFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

public class ArithmeticSpec extends EvaluatorSpec {

    private final String type;
    private final String alias;
    private final String operator;
    private final String precision;
    private final String roundingMode;
    private final List<String> operands;

    public ArithmeticSpec(Map<String, String> parameters, List<String> operandList) {
        super(parameters);

        this.alias = getValue(parameters, ":alias");
        this.type = getValue(parameters, ":type");
        this.precision = getValue(parameters, ":precision");
        this.roundingMode = getValue(parameters, ":rounding-mode");
        this.operator = getValue(parameters, ":operator");

        // Operand order is kept because the evaluator folds left to right, which matters for
        // subtract and divide.
        operands = new ArrayList<>(operandList.size());
        for (String operand : operandList) {
            operands.add(DSLFormatter.unquote(operand));
        }
    }

    public static final String ARITHMETIC_VAR_NAME = "ARITHMETIC_RESULT";


    public String getType() {
        return type;
    }

    public String getPrecision() {
        return precision;
    }

    public String getRoundingMode() {
        return roundingMode;
    }

    @Override
    public EvaluationEngineType getEvaluationEngineType() {
        return EvaluationEngineType.ARITHMETIC_EVALUATOR;
    }

    @Override
    public Map<String, String> getAliases() {
        Map<String, String> aliases = new HashMap<String, String>();
        // The key equals ArithmeticEvaluator.ARITHMETIC_RESULT, so the alias names the computed
        // result.
        aliases.put( ARITHMETIC_VAR_NAME, alias);
        return aliases;
    }

    @Override
    public EvaluationFilter getEvaluationFilter() {
        // ArithmeticEvaluator never selects scoped variables, so it has no use for a filter.
        return null;
    }

    public List<String> getOperands() {
        return operands;
    }

    public String getOperator() {
        return operator;
    }
}
