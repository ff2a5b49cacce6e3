/*
 * Reports whether a candidate accepted an NDA, producing a GRADE string and an ACCEPTED boolean
 * from the scope's boolean NDA_ACCEPTED variable. evaluate first checks that this variable exists,
 * then builds one InternalCalculator that GradeComputer and AcceptedComputer share, so both
 * outputs read the same accepted flag. The grade is the refused value when the flag is false,
 * otherwise the accepted value, which may name another variable as ${NAME} to be read from the
 * context.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.util.Validator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.BooleanVariable;
import vue.exam.driver.control.evaluators.StringVariable;
import vue.exam.driver.control.evaluators.Variable;

/**
 * This evaluation engine reports the result of a candidate checking the box to accept an nda.
 * A simple example of the spec is,
 *
 * <pre>
 *   (ndagrade '( :scope "GENERAL" )
 *     :accepted-value "ACCEPTED"
 *     :refused-value  "REFUSED")
 * </pre>
 */
public final class NDAGradeEvaluator
extends BaseEvaluationEngine {
    /** Accepted variable name. */
    public static final String ACCEPTED  = "ACCEPTED";
    public static final String GRADE = "GRADE";

    /** Well known type for this evaluation model. */
    public static EvaluationEngineType getType() {
        return EvaluationEngineType.NDA_GRADE_EVALUATOR;
    }
    
    private static Computer[] performConfiguration(EvaluationContext evaluationContext, 
                                                   NdaEvaluatorSpec ndaEvaluatorSpec) {
        final String acceptedValue = ndaEvaluatorSpec.getAcceptedValue();
        final String refusedValue = ndaEvaluatorSpec.getRefusedValue();
        final InternalCalculator calculator = new InternalCalculator(evaluationContext, acceptedValue, refusedValue,
                                                                     ndaEvaluatorSpec);

        // GRADE comes first and ACCEPTED second, and evaluate adds results in this order.
        return new Computer[] { new GradeComputer(calculator), new AcceptedComputer(calculator)};
    }

    @Override
    public List<Variable> evaluate(EvaluationContext evaluationContext, EvaluatorSpec evaluatorSpec) {
        final List<Variable> results = new ArrayList<>();
        final List<Variable> scopedVars = evaluationContext.getScopedVariables(evaluatorSpec.getScopeIdent(),
                                                                           "NDA_ACCEPTED", evaluatorSpec.getEvaluationFilter());
        // With no NDA_ACCEPTED variable in scope there is nothing to report, and returning here
        // also keeps InternalCalculator from calling get(0) on an empty list.
        if (scopedVars.isEmpty())
            return results;

        // Each computer ignores the list passed to compute and reads everything through the shared
        // calculator, so that list only matters as an argument here.
        for (Computer computer : performConfiguration(evaluationContext, (NdaEvaluatorSpec)evaluatorSpec))
            results.add(computer.compute(evaluationContext.getScopedVariables(evaluatorSpec.getScopeIdent(),
                                                                              evaluatorSpec.getVarToFind().getVariableName(), evaluatorSpec.getEvaluationFilter())));

        return results;
    }

    private static final class InternalCalculator {
        private final BooleanVariable accepted;
        private      String acceptedValue;
        private      String refusedValue;
        private final EvaluationContext evaluationContext;
        private final NdaEvaluatorSpec evaluatorSpec;

        InternalCalculator(EvaluationContext evaluationContext,
                           final String acceptedValue,
                           final String refusedValue,
                           NdaEvaluatorSpec spec) {
            // AttributeKey defaults are set first; a spec value replaces a default only when it is
            // non-null (see the checks below).
            this.acceptedValue = AttributeKey.ACCEPTED_VALUE.getDefault().toString();
            this.refusedValue = AttributeKey.REFUSED_VALUE.getDefault().toString();
            // Uses only the first NDA_ACCEPTED variable found; the cast throws ClassCastException
            // if that variable is not a BooleanVariable.
            this.accepted = (BooleanVariable) evaluationContext.getScopedVariables(spec.getScopeIdent(),
                                                                                   "NDA_ACCEPTED", spec.getEvaluationFilter()).get(0);
            evaluatorSpec = spec;
            Validator.notNull("accepted", this.accepted);

            if (acceptedValue != null)
                this.acceptedValue = acceptedValue;
            if (refusedValue != null)
                this.refusedValue = refusedValue;

            this.evaluationContext = evaluationContext;
        }

        public String computeGradeValue() {
            // Only the accepted value goes through ${...} substitution; the refused value is
            // always returned as written.
            return (isNdaAccepted()? getAcceptedValueOrVariable() : refusedValue);
        }

        private String getAcceptedValueOrVariable() {
            // matches() requires the whole string to fit, so "${SCORE}" yields group "SCORE" and
            // is resolved, while "PASS ${SCORE}" or a name containing a space is returned
            // unchanged as literal text.
            final Pattern pattern = Pattern.compile("\\$\\{(\\S+)\\}");
            final Matcher matcher = pattern.matcher(acceptedValue);
            final String grade;

            if (matcher.matches()) {
                String inputVarName = matcher.group(1);
                Validator.notEmpty("inputVarName", inputVarName);
                // The referenced variable is looked up in the spec's own scope, and its string
                // form becomes the grade.
                grade = evaluationContext.evaluate(evaluatorSpec.getScopeIdent(), inputVarName).valueAsString();
            } else
                grade = acceptedValue;

            return grade;
        }

        public boolean isNdaAccepted() {
            // Unboxes the variable's object value, which must be a Boolean here; a null value
            // would throw NullPointerException.
            return (boolean)accepted.objectValue();
        }
    }

    private static final class AcceptedComputer
    implements Computer {
        private final InternalCalculator proxy;

        AcceptedComputer(InternalCalculator proxy) {
            this.proxy = proxy;
        }

        @Override
        public Variable compute(List<Variable> scopedVariables) {
            // Recomputes the flag on each call rather than caching it, so it matches what the
            // grade computer saw for the same variable.
            return new BooleanVariable(ACCEPTED, proxy.isNdaAccepted());
        }

        @Override
        public String getVariableName() {
            return ACCEPTED;
        }
    }

    private static final class GradeComputer
    implements Computer {
        private final InternalCalculator proxy;

        GradeComputer(InternalCalculator proxy) {
            this.proxy = proxy;
        }

        @Override
        public Variable compute(List<Variable> scopedVariables) {
            return new StringVariable(GRADE, proxy.computeGradeValue());
        }

        @Override
        public String getVariableName() {
            return GRADE;
        }
    }
}
