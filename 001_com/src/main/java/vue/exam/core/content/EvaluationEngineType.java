package vue.exam.core.content;

/**
 * The engines that evaluate outcome variables. {@link #toString()} is the engine's short name;
 * the Spring beans of an engine are named by it ("ArithmeticEvaluator", "ArithmeticBuilder").
 */
public enum EvaluationEngineType {
    ARITHMETIC_EVALUATOR("Arithmetic"),
    CLONE_EVALUATOR("Clone"),
    MAPPED("Mapped"),
    NDA_GRADE_EVALUATOR("NDAGrade"),
    PASS_FAIL_EVALUATOR("PassFail"),
    VARIABLE_SCALING_EVALUATOR("VariableScaling"),
    VARIABLE_SUMMATION_EVALUATOR("VariableSummation");

    private final String shortName;

    EvaluationEngineType(final String shortName) {
        this.shortName = shortName;
    }

    @Override
    public String toString() {
        return shortName;
    }
}
