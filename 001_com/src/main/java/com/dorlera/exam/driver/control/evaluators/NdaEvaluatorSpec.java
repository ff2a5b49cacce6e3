package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.EvaluateConstants;

import java.util.HashMap;
import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

/**
 * The {@link NdaEvaluatorSpec} encapsulates the data that specifies the 
 * structure of a NDA evaluation. It also has the responsibility of 
 * validation the spec for completeness. 
 * A sparse example is:
 * <pre>
 *  (ndagrade '( :scope "GENERAL" )
 *     :accepted-value "ACCEPTED"
 *     :refused-value  "REFUSED")
 * </pre>
 */
public class NdaEvaluatorSpec extends EvaluatorSpec {
    
    /**
     * When either is null, NDAGradeEvaluator falls back to the AttributeKey default.
     */
    private final String acceptedValue;
    private final String refusedValue;
    public static final String ACCEPTEDVARNAME = "ACCEPTED";
    
    public NdaEvaluatorSpec(final Map<String, String> parameters) {
        super(parameters);
        // Parameter names are the token images of ACCEPTED_VALUE and REFUSED_VALUE in
        // EvaluateConstants.tokenImage.
        this.acceptedValue = getValue(parameters, EvaluateConstants.tokenImage[EvaluateConstants.ACCEPTED_VALUE]);
        this.refusedValue = getValue(parameters, EvaluateConstants.tokenImage[EvaluateConstants.REFUSED_VALUE]);
    }

    /**
     * @return the acceptedValue
     */
    public String getAcceptedValue() {
        return this.acceptedValue;
    }

    /**
     * @return the refusedValue
     */
    public String getRefusedValue() {
        return this.refusedValue;
    }

   

    @Override
    public EvaluationEngineType getEvaluationEngineType() {
        return EvaluationEngineType.NDA_GRADE_EVALUATOR; 
    }

    @Override
    public Map<String, String> getAliases() {
        final Map<String, String> aliases = new HashMap<String, String>();
        // Maps each alias to the evaluator's output variable name. ACCEPTEDVARNAME and
        // NDAGradeEvaluator.ACCEPTED hold the same name.
        aliases.put("GRADE", NDAGradeEvaluator.GRADE);
        aliases.put(ACCEPTEDVARNAME, NDAGradeEvaluator.ACCEPTED);
        
        return aliases;
    }

}
