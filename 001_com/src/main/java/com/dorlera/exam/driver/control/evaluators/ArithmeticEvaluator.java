/*
 * Turns an arithmetic spec into one computer that folds a list of operand strings left to right
 * with a single binary BigDecimal operation, then rounds the result to the configured precision.
 * Operands written as ${name} are replaced by the named variable's value from the evaluation
 * context before computing. performConfiguration stores the context and scope in fields that
 * resolveOperand reads, so it must run before operands are resolved. evaluate calls it on each
 * invocation and returns a list holding the one result variable.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.util.Validator;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.Variable;

/**
 * This class implements math operations.
 */
public class ArithmeticEvaluator extends BaseEvaluationEngine {

    /**
     * Name of the result variable; ArithmeticSpec maps the same string to its alias.
     */
    public static final String ARITHMETIC_RESULT = "ARITHMETIC_RESULT";
    /**
     * Set by performConfiguration and read by resolveOperand, so these fields hold the values of
     * the most recent evaluation.
     */
    private EvaluationContext evaluationContext;
    private String scopeIdent;

    public ArithmeticEvaluator() {

    }

    @Override
    public List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec spec) {

        List<Variable> results =  new ArrayList<Variable>();

        Computer[] computerArray = performConfiguration(evaluationContext, spec);

        Computer computer = computerArray[0];
        // Operands are already resolved to literal strings, so the computer needs no scoped
        // variables and gets null.
        results.add(computer.compute(null));
        return results;
    }

    /**
     * fromString throws NoSuchElementException for unknown names, and the switch covers all six
     * constants, so a recognised operator always yields an operation; divide and multiply get the
     * math context because they round at each step.
     */
    private static ArithmeticOperation buildArithmeticOperation(String operatorName, MathContext mathContext) {

        Validator.notNull("name", operatorName);
        Validator.notNull("mathContext", mathContext);

        ArithmeticEvaluator.Operator operator = ArithmeticEvaluator.Operator.fromString(operatorName);

        ArithmeticOperation operation = null;

        switch (operator) {

            case ADD:
                operation = new AddArithmeticOperation();
                break;

            case DIVIDE:
                operation = new DivideArithmeticOperation(mathContext);
                break;

            case MAX:
                operation = new MaxArithmeticOperation();
                break;

            case MIN:
                operation = new MinArithmeticOperation();
                break;

            case MULTIPLY:
                operation = new MultiplyArithmeticOperation(mathContext);
                break;

            case SUBTRACT:
                operation = new SubtractArithmeticOperation();
                break;
        }

        return operation;
    }

    public EvaluationEngineType getType() {

        return EvaluationEngineType.ARITHMETIC_EVALUATOR;
    }

    protected Computer[] performConfiguration(EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec) {
        this.evaluationContext = evaluationContext;
        ArithmeticSpec arithmeticEvaluatorSpec = (ArithmeticSpec) evaluatorSpec;

        this.scopeIdent = arithmeticEvaluatorSpec.getScopeIdent();
        String operator = arithmeticEvaluatorSpec.getOperator();
        List<String> operands = resolveOperands(arithmeticEvaluatorSpec.getOperands());

        String roundingMode =  arithmeticEvaluatorSpec.getRoundingMode();
        // A missing precision becomes 0, which makes the result an IntegerVariable and makes
        // division drop fractions; a non-numeric string throws NumberFormatException.
        Integer precision = (arithmeticEvaluatorSpec.getPrecision() == null) ? 0 : Integer.valueOf(arithmeticEvaluatorSpec.getPrecision());

        // The precision is later applied through setScale as a count of decimal places, not as
        // significant digits.
        MathContext mathContext = getMathContext(roundingMode, precision);

        ArithmeticOperation arithmeticOperation = buildArithmeticOperation(operator, mathContext);
        return new Computer[] {new ArithmeticComputer(arithmeticOperation, mathContext,  operands)};
    }

    private List<String> resolveOperands(List<String> operands) {

        List<String> retList = new ArrayList<>(operands.size());

        for (String operand : operands) {

            retList.add(resolveOperand(operand));
        }

        return retList;
    }

    private String resolveOperand(String operand) {

        String retVal = operand;
        // The whole operand must be ${name} with no whitespace inside the braces: "${score}"
        // yields "score", while a plain number such as "2.5" passes through unchanged.
        Pattern pattern = Pattern.compile("\\$\\{(\\S+)\\}");

        Matcher matcher = pattern.matcher(operand);

        if (matcher.matches()) {

            // get variable name to find
            String inputVarName = matcher.group(1);

            Validator.notEmpty("inputVarName", inputVarName);

            // The variable is looked up in the spec's scope and its string form must later parse
            // as a BigDecimal.
            retVal = evaluationContext.evaluate(scopeIdent, inputVarName).valueAsString();
        }

        return retVal;
    }
    
    /**
     * A null or empty rounding mode falls back to HALF_UP through getRoundingMode.
     */
    protected static MathContext getMathContext(String roundingMode, int precision) {
        RoundingMode mode = getRoundingMode(roundingMode);
        return new MathContext(precision, mode);
    }

    private static final class AddArithmeticOperation implements ArithmeticOperation {

        @Override
        public BigDecimal performOperation(BigDecimal op1, BigDecimal op2) {
            return op1.add(op2);
        }
    }

    private static class DivideArithmeticOperation implements ArithmeticOperation {

        private final MathContext context;

        DivideArithmeticOperation(MathContext context) {
            this.context = context;
        }

        @Override
        public BigDecimal performOperation(BigDecimal op1, BigDecimal op2) {

            // note: division cannot be done BigDecimal when the result has a repeating non-terminating decimal value
            // ie. 2/3 = .66666666666667

            // if the operation has no precision, then we remove the fractional part of the result
            if (context.getPrecision() == 0) {
                // The quotient is rounded once to a whole number: 7/2 gives 4 and 249/100 gives 2
                // with HALF_UP.
                return op1.divide(op2, 0, context.getRoundingMode());
            }
            // With a non-zero precision the quotient is first taken to 34 significant digits,
            // which keeps non-terminating results such as 2/3 from throwing, then set to the
            // scale: 2/3 with precision 2 and HALF_UP gives 0.67.
            BigDecimal quotient = op1.divide(op2, MathContext.DECIMAL128);
            int precision = context.getPrecision();
            return quotient.setScale(precision, context.getRoundingMode());
        }
    }

    private static final class MaxArithmeticOperation implements ArithmeticOperation {

        @Override
        public BigDecimal performOperation(BigDecimal op1, BigDecimal op2) {
            return op1.max(op2);
        }
    }

    private static final class MinArithmeticOperation implements ArithmeticOperation {

        @Override
        public BigDecimal performOperation(BigDecimal op1, BigDecimal op2) {
            return op1.min(op2);
        }
    }

    private static final class MultiplyArithmeticOperation implements ArithmeticOperation {

        private final MathContext context;

        MultiplyArithmeticOperation(MathContext context) {
            this.context = context;
        }

        @Override
        public BigDecimal performOperation(BigDecimal op1, BigDecimal op2) {
            // The product is exact before rounding: 1.25 * 1.1 = 1.375, which precision 2 with
            // HALF_UP makes 1.38.
            BigDecimal product = op1.multiply(op2);
            int precision = context.getPrecision();
            return product.setScale(precision, context.getRoundingMode());
        }
    }

    private static final class SubtractArithmeticOperation implements ArithmeticOperation {

        @Override
        public BigDecimal performOperation(BigDecimal op1, BigDecimal op2) {
            return op1.subtract(op2);
        }
    }

    public static class ArithmeticComputer implements Computer {

        private final MathContext mathContext;
        private final ArithmeticOperation operation;
        private final List<String> operands;

        public ArithmeticComputer(ArithmeticOperation operation, MathContext mathContext, List<String> operands) {

            Validator.notNull("operation", operation);
            Validator.notNull("mathContext", mathContext);
            Validator.notNull("operands", operands);

            this.operation = operation;
            this.mathContext = mathContext;
            this.operands = operands;
        }

        @Override
        public Variable compute(List<Variable> scopedVariables) {

            BigDecimal arithmeticResult = null;

            // The first operand seeds the result and each later one is combined with the running
            // value, so subtract over 10, 3, 2 gives (10 - 3) - 2 = 5, and divide and multiply
            // round after every step.
            for (String operand : operands) {
                BigDecimal val;

                try {
                    val = operandStringToBigDecimal(operand);

                } catch (Exception ex) {
                    // Any parse failure is rethrown with the offending operand in the message.
                    throw new RuntimeException("Could not perform arithmetic operation on operand [" + operand + "] because " + ex.getMessage(), ex);
                }

                arithmeticResult = arithmeticResult == null ? val : operation.performOperation(arithmeticResult, val);
            }

            // Only an empty operand list leaves the result null here.
            if (arithmeticResult == null) {
                throw new IllegalStateException("This is impossible -- exam should not have compiled if no operands were present");
            }

            // This final rounding applies to every operator, so add over 1.005 and 2 with
            // precision 2 and HALF_UP gives 3.01.
            arithmeticResult = arithmeticResult.setScale(mathContext.getPrecision(), mathContext.getRoundingMode());

            // Precision 0 yields an IntegerVariable from intValue; any other precision yields a
            // DoubleVariable from the decimal string, such as "3.01".
            return mathContext.getPrecision() == 0 ? new IntegerVariable(ARITHMETIC_RESULT, arithmeticResult.intValue()) : new DoubleVariable(ARITHMETIC_RESULT, arithmeticResult.toString());
        }

        @Override
        public String getVariableName() {
            return ArithmeticEvaluator.ARITHMETIC_RESULT;
        }

        private static BigDecimal operandStringToBigDecimal(String operand) {
            String val = operand;
            // Accepts forms such as "-1.5" or "1E3" and throws NumberFormatException for anything
            // else.
            return new BigDecimal(val);
        }
    }

    private interface ArithmeticOperation {

        BigDecimal performOperation(BigDecimal op1, BigDecimal op2);
    }

    /**
     * The constructor checks each name but does not keep it, so fromString compares against the
     * constant names themselves, ignoring case after trimming: " Multiply " matches MULTIPLY.
     */
    public enum Operator {

        ADD("add"),
        DIVIDE("divide"),
        MAX("max"),
        MIN("min"),
        MULTIPLY("multiply"),
        SUBTRACT("subtract");

        Operator(String name) {

            Validator.notNull("name", name);
        }

        static Operator fromString(String name) {

            Validator.notNull("name", name);

            String trimmedName = name.trim();

            for (Operator element : values()) {
                if (element.toString().equalsIgnoreCase(trimmedName)) {
                    return element;
                }
            }

            throw new NoSuchElementException("Operation does not match (add | subtract | multiply | divide | min | max)");
        }
    }

}
