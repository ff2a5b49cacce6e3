package com.dorlera.exam.driver.control.evaluators.dsl;

import java.util.Map;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.EvaluationEngineType;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * Builds a mapped evaluator expression for a content tree node.
 * 
 */
public class MappedDSLBuilder implements EvaluatorDSLBuilder
{
    /**
     * Set on every build call so the helper methods can append to it. An instance keeps pointing
     * at the last buffer it was given.
     */
    private DSLBuilderBuffer builderBuffer;
    
    /**
     * Creates a mapped evaluator expression and appends it to the builder buffer.
     * @param buffer  The output build buffer.
     * @param evaluatorNode  The tree content node to get evaluator properties for.
     * @param scopeIdent  The expression scope identifier.
     */
    @Override
    public void build(DSLBuilderBuffer buffer, ContentNode evaluatorNode, String scopeIdent)
    {
        EvaluationEngineType evaluatorType = (EvaluationEngineType) evaluatorNode.getAttribute(AttributeKey.EVALUATION_ENGINE);
        
        // Any engine type other than MAPPED, including null, goes to the exception branch.
        if (evaluatorType != null &&
            EvaluationEngineType.MAPPED.equals(evaluatorType))
        {
            builderBuffer = buffer;
            
            // Writes the opening line: a tab, the open token, mapped, the quoted scope, then a
            // newline.
            builderBuffer.addValue(false, "\t")
            		.addToken(false, Evaluate.START_EXPR)
            		.addToken(true, Evaluate.MAPPED_SCORE)
                    .addValue(false,"\""+scopeIdent+"\"")
                    .addValue(false,"\n");
            
            buildMappingTable(evaluatorNode, scopeIdent);
            
            // Closes the mapped expression at one tab of indent.
            endExpr(1);
        }
        else
        {
            throw new RuntimeException("Evaluation node is of engine type '" + evaluatorType + 
                                       "' but should be '" + EvaluationEngineType.MAPPED.toString() + "'");
        }
    }
    
    /**
     * Ends a DSL expression by adding the tokens to end the expression.
     * @param depth  The indent level of the expression tokens.
     */
    private void endExpr(int depth)
    {
        // Writes one tab per depth level before the close token. For example, depth 2 gives two
        // tabs.
        for (int i = 0; i < depth; i++)
        	builderBuffer.addValue(false, "\t");
        
        builderBuffer.addToken(false, Evaluate.END_EXPR)
        	.addValue(false, "\n");
    }

    /**
     * Processes the content entries and creates the DSL expression entries containing the correct
     * variables, evaluation parameters, and mappings necessary for the mapped evaluator.
     * @param evaluator  The parent ContentNode containing the evaluator expressions.
     * @param scope  The expression scope identifier.
     */
    private void buildMappingTable(ContentNode evaluator, String scope)
    {
        ContentNode[] outcomeVars = (ContentNode[]) evaluator.getAttribute(AttributeKey.OUTCOME_VARIABLES);
        ContentNode evaluationParams = (ContentNode) evaluator.getAttribute(AttributeKey.EVALUATION_PARAMETERS);
        
        // Only the first outcome variable is used. An empty array throws
        // ArrayIndexOutOfBoundsException, and a missing attribute throws NullPointerException.
        String alias = (String)outcomeVars[0].getAttribute(AttributeKey.VARIABLE_ALIAS);
        
        VariableType type = (VariableType)outcomeVars[0]
                                 .getAttribute(AttributeKey.VARIABLE_TYPE);
        
        String defaultValue = (String)outcomeVars[0]
                                  .getAttribute(AttributeKey.VARIABLE_DEFAULT_VALUE);
        
        String minValue = (String)outcomeVars[0]
                               .getAttribute(AttributeKey.VARIABLE_MIN_VALUE);
        
        String maxValue = (String)outcomeVars[0]
                               .getAttribute(AttributeKey.VARIABLE_MAX_VALUE);
        
        String title = (String)outcomeVars[0]
                              .getAttribute(AttributeKey.TITLE);
        
        String mappingScale = (String) evaluationParams.getAttribute(AttributeKey.MAPPING_SCALE);
        
        // The check ignores case. A null scale is rejected too, because equalsIgnoreCase(null) is
        // false.
        if ( !"NOMINAL".equalsIgnoreCase(mappingScale) )
        {
            throw new UnsupportedOperationException
                ("Only the nominal mapping scale is currently supported, was given '" + mappingScale + "'");
        }
        
        // Parameters are written in this fixed order, each with its own token kind.
        builderBuffer
        	.addEvaluatorParameter(alias, true, Evaluate.ALIAS)
        	.addEvaluatorParameter(type, true, Evaluate.TYPE)
        	.addEvaluatorParameter(defaultValue, false, Evaluate.DEFAULT_VAL)
        	.addEvaluatorParameter(minValue, false, Evaluate.MIN_VAL)
        	.addEvaluatorParameter(maxValue, false, Evaluate.MAX_VAL)
        	.addEvaluatorParameter(title, true, Evaluate.TITLE);
        
        // Create the DSL string for the evaluation parameters
        DefaultDSLBuilder.buildEvaluationParams(builderBuffer, evaluationParams);

        // Build the find vars function for input variable name filter
        String inputvarname = (String)evaluationParams.getAttribute(AttributeKey.INPUT_VARNAME);
        // The find-vars call is added only when an input variable name filter is set.
        if(inputvarname != null)
        	DefaultDSLBuilder.buildFindVars(builderBuffer, scope, inputvarname);
        
        // Build the mapping table parameter
        Map<String, String> lookupTable = (Map<String, String>)evaluationParams.getAttribute(AttributeKey.LOOKUP_TABLE);
        
        // A missing LOOKUP_TABLE throws NullPointerException. An empty one writes no table
        // section.
        if(!lookupTable.isEmpty())
        {		
        	// The table opens at two tabs of indent, one level deeper than the expression.
        	builderBuffer.addValue(false, "\t", "\t")
        		.addToken(false, Evaluate.START_EXPR)
        		.addToken(false, Evaluate.LOOKUP_TABLE)
        		.addValue(false, "\n");
        	
        	// For each entry in the map, add a key/value parameter pair to the lookup table
        	for(Map.Entry<String, String> e : lookupTable.entrySet())
        	{
        		// Each entry writes its key, then its value. Entries
        		// appear in the map's own iteration order.
        		builderBuffer.addValue(false, "\t")
        			.addEvaluatorParameter(e.getKey(), true, Evaluate.LOOKUP_TABLE_KEY)
        			.addEvaluatorParameter(e.getValue(), true, Evaluate.LOOKUP_TABLE_VALUE);
        	}
        	
        	// Closes the lookup table at two tabs, before endExpr(1) closes the whole expression.
        	endExpr(2);		
        }
    }
}
