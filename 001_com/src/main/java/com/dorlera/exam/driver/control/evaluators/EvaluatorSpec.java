/*
 * Base for evaluator specs. It reads the scope identifier and the variable-to-find settings from a
 * parameter map. Subclasses supply the engine type and the name-to-alias map that
 * EvaluationContextImpl turns into a dictionary.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;
import com.dorlera.exam.scoring.dsl.DSLFormatter;

import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

public abstract class EvaluatorSpec {
	public static final String SCOREVARNAME = "SCORE";
	public static final String GRADEVARNAME = "GRADE";
	private String scopeIdent;
	private final VariableToFind varToFind;

	/**
	 * Reads ':scopeIdent' for the scope, and 'find-vars' plus 'name-matcher' for the variable to
	 * find, each through getValue.
	 */
	protected EvaluatorSpec(final Map<String, String> parameters) {
		super();
        this.scopeIdent = getValue(parameters, ":scopeIdent");
        final String scopeToFind = getValue(parameters, "find-vars");
        final String nameMatcher = getValue(parameters, "name-matcher");
		varToFind = new VariableToFind(scopeToFind, nameMatcher);
	}

	VariableToFind getVarToFind() {
		return varToFind;
	}

	/**
	 * Passes both the key and the value found through DSLFormatter.unquote.
	 */
	static String getValue(final Map<String, String> parameters, String key) {
        return DSLFormatter.unquote(parameters.get(DSLFormatter
                .unquote(key)));
    }

	abstract EvaluationEngineType getEvaluationEngineType();

	abstract Map<String, String> getAliases();

	public String getScopeIdent() {
		return this.scopeIdent;
	}

	protected void setScopeIdent(String scopeIdent) {
		this.scopeIdent = scopeIdent;

	}
	
	public EvaluationFilter getEvaluationFilter() {
        return new EmptyEvaluationFilter();
    }
}
