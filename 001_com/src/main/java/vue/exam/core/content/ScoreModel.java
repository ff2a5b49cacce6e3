package vue.exam.core.content;

import java.util.NoSuchElementException;

/**
 * The values of the QTI "scoremodel" attribute. Each model names the engine that evaluates it and
 * the type of its parameter node.
 */
public enum ScoreModel {
    SUM_OF_SCORES("SumOfScores", NodeType.SUM_OF_SCORES_PARAMETERS, EvaluationEngineType.VARIABLE_SUMMATION_EVALUATOR),
    SCALED("Scaled", NodeType.SCALED_SCORE_PARAMETERS, EvaluationEngineType.VARIABLE_SCALING_EVALUATOR),
    MAPPED("Mapped", NodeType.MAPPED_PARAMETERS, EvaluationEngineType.MAPPED),
    PASS_FAIL("PassFail", NodeType.PASS_FAIL_PARAMETERS, EvaluationEngineType.PASS_FAIL_EVALUATOR),
    NDA("Nda", NodeType.NDA_PARAMETERS, EvaluationEngineType.NDA_GRADE_EVALUATOR),
    CLONE("Clone", NodeType.CLONE_PARAMETERS, EvaluationEngineType.CLONE_EVALUATOR),
    ARITHMETIC("Arithmetic", NodeType.ARITHMETIC_PARAMETERS, EvaluationEngineType.ARITHMETIC_EVALUATOR),
    /** The grade taken as the sum of the scores; used when the attribute is not valid. */
    TAKEN_GRADE("taken", NodeType.SUM_OF_SCORES_PARAMETERS, EvaluationEngineType.VARIABLE_SUMMATION_EVALUATOR);

    private final String value;
    private final NodeType nodeType;
    private final EvaluationEngineType engine;

    ScoreModel(final String value, final NodeType nodeType, final EvaluationEngineType engine) {
        this.value = value;
        this.nodeType = nodeType;
        this.engine = engine;
    }

    /**
     * The model with the given attribute value, ignoring case.
     *
     * @throws NoSuchElementException if no model has that value
     */
    public static ScoreModel fromString(final String value) {
        for (final ScoreModel model : values()) {
            if (model.value.equalsIgnoreCase(value)) {
                return model;
            }
        }
        throw new NoSuchElementException("Unknown score model: " + value);
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public EvaluationEngineType getEvaluationEngineType() {
        return engine;
    }

    @Override
    public String toString() {
        return value;
    }
}
