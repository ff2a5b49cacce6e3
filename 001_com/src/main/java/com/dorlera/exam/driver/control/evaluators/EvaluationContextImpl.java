/*
 * Runs registered evaluator specs and reports their outcome variables under aliases, with bounds
 * applied where the dictionary has any. Each evaluate() or evaluateScope() call first rebuilds one
 * EngineDictionary per spec from that spec's alias map. Then, for each chosen spec, it gets the
 * engine for the spec's type from EvaluatorFactory, runs it with this context, and maps the
 * returned variables through that spec's dictionary. The spec-level and single-variable evaluate
 * methods rely on dictionaries already built, so one of the two configuring calls must come first.
 * Evaluation items are kept separately per scope identifier and read back through an
 * EvaluationFilter.
 */
package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.scoring.VariableBounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import vue.exam.driver.control.evaluators.Variable;

public class EvaluationContextImpl implements EvaluationContext {
	/**
	 * addScopedItem appends to the stored list itself, so a list given to setScopedItems must
	 * support add.
	 */
	private final Map<String, List<EvaluationItem>> scopedItems = new HashMap<String,
			List<EvaluationItem>>();
    private final List<EvaluatorSpec> evaluatorSpecs =
    		new ArrayList<EvaluatorSpec>();
	/**
	 * configure rebuilds this on each evaluate or evaluateScope call. Lookups take the first
	 * matching dictionary.
	 */
	private final Collection<EngineDictionary> dictionaries;

	public EvaluationContextImpl() {
		this.dictionaries = new ArrayList<EngineDictionary>();
	}

	@Override
	public void addEvaluatorSpec(final EvaluatorSpec evaluatorSpec) {
		evaluatorSpecs.add(evaluatorSpec);
	}

	/**
	 * Returns the first dictionary whose spec has exactly this scope identifier (case-sensitive,
	 * unlike evaluateScope) and that maps the alias to a name, ignoring case; null if none does.
	 */
	private EngineDictionary dictionaryForAlias(final String scopeIdent, final String alias) {
    	EngineDictionary result = null;
    	for (final EngineDictionary engineDictionary : this.dictionaries) {
			if (engineDictionary.getSpec().getScopeIdent().equals(scopeIdent) &&
					engineDictionary.lookupName(alias) != null) {
				result = engineDictionary;
				break;
			}
		}
    	return result;
	}

    /**
     * Discards and rebuilds every dictionary, one per spec in registration order. A null alias
     * value makes the name its own alias, e.g. SCORE -> null becomes SCORE -> SCORE, so the
     * variable is still reported under its own name.
     */
    private void configure() {
        this.dictionaries.clear();
        for (final EvaluatorSpec spec : evaluatorSpecs) {
            final EngineDictionary dictionary = new EngineDictionary(spec);
            final Map<String, String> map = spec.getAliases();
            for (final Map.Entry<String, String> entry : map.entrySet()) {
                dictionary.addAlias(entry.getKey(),
                        entry.getValue() == null ? entry.getKey() : entry
                                .getValue());
            }
            this.dictionaries.add(dictionary);
        }
    }

    /**
     * Evaluate all specs.
     * 
     * @return The list of outcome {@link Variable}s with aliases.
     */
    @Override
	public List<Variable> evaluate() {
		final List<Variable> results = new ArrayList<Variable>();
        // Any failure, from configure or from an engine, is rethrown wrapped in
        // EvaluationException.
        try {
			configure();
            for (final EvaluatorSpec spec : evaluatorSpecs) {
				results.addAll(evaluate(spec));
			}
            return results;
        } catch (final Exception ex) {
            throw new EvaluationException(ex);
        }
    }
    
    @Override
	public List<Variable> evaluateScope(String scopeIdent) {
    	final List<Variable> results = new ArrayList<Variable>();
        try {
			configure();
            for (final EvaluatorSpec spec : evaluatorSpecs) {
            	// Scope identifiers match here ignoring case.
            	if (spec.getScopeIdent().equalsIgnoreCase(scopeIdent)) {
				results.addAll(evaluate(spec));
            	}
			}
            return results;
        } catch (final Exception ex) {
            throw new EvaluationException(ex);
        }
	}

    /**
     * Runs one spec and returns its outcome variables renamed to aliases. The dictionary is found
     * by spec equality, so configure must have run since the spec was added, or a
     * NullPointerException is thrown.
     */
    public List<Variable> evaluate(final EvaluatorSpec spec) {
		final List<Variable> results = new ArrayList<Variable>();

		final Evaluator evaluator = EvaluatorFactory
				.createEvaluator(spec.getEvaluationEngineType());
		    
		// Get all outcome variables the spec produced.
        final List<Variable> specOutcomeVars = evaluator.evaluate(this, spec);

        // We look for the spec in the dictionaries and then process the
        // variables that it returned.

        EngineDictionary dictionary = null;

        for (final EngineDictionary engineDictionary : dictionaries) {
            if (engineDictionary.getSpec().equals(spec)) {
                dictionary = engineDictionary;
                break;
            }
        }

        if (dictionary == null) {
            throw new NullPointerException(
                    "dictionaries have not been set for the evaluator specs.");
        }

        // Convert the variable names into aliases and add to return
        // collection.

        for (final Variable variable : specOutcomeVars) {
            // asAliased gives null for a name with no alias (case-insensitive lookup), the same
            // variable when the alias equals the name, or a copy renamed to the alias.
            final Variable unbound = dictionary.asAliased(variable);
            if (unbound == null) {
				continue; // Variables without an alias are not reported.
        	}

            // Bounds are looked up by the lowercased alias name.
            final VariableBounds bounds = dictionary.getBounds(unbound.getName());
            final Variable reported =
            		bounds == null ? unbound : bounds.boundVariable(unbound);
            
            results.add(reported);
        }
        return results;
    }

    @Override
	public Variable evaluate(final String scopeIdent, String varToFind) {
    	
		// The text before the first dot names the variable and the second part, if present, names
		// a sub-variable; e.g. SCORE.raw finds SCORE then its sub-variable raw. Further parts are
		// ignored, and an empty or all-dot name makes nextToken throw NoSuchElementException.
		final StringTokenizer tokenized = new StringTokenizer(varToFind, ".");
    	final String searchableName = tokenized.nextToken();
		final EngineDictionary dictionary = dictionaryForAlias(scopeIdent, searchableName);

    	if (dictionary == null) {
    		throw new IllegalArgumentException("Unknown Variable: " + searchableName);
    	}
    	
		// The whole spec is re-evaluated, and the variable reported under the alias is used.
		final List<Variable> results = evaluate(dictionary.getSpec());
		if (results != null && !results.isEmpty()) {
			// When no result carries the searched name (ignoring case), the first result is
			// returned instead.
			Variable found = results.get(0);
			for (final Variable variable : results) {
				if (searchableName.equalsIgnoreCase(variable.getName())) {
					found = variable;
					break;
				}
			}
			if (tokenized.hasMoreElements()) {
				return found.getSubVariable(tokenized.nextToken());
			} else {
				return found;
			}
		} else {
			throw new IllegalArgumentException("No evaluator for variable " + searchableName);
		}
	}

	/**
	 * @return A list of Variables matching the ident and filter.
	 */
    @Override
	public List<Variable> getScopedVariables(final String scopeIdent, final String vname,
			EvaluationFilter filter) {
		// Keeps variables named vname, ignoring case, from the scope's items that pass the filter.
		// An unknown scope gives an empty list without calling the filter.
		final List<Variable> result = new ArrayList<Variable>();
        if (scopedItems.get(scopeIdent) != null) {
            final List<EvaluationItem> filteredScopedItems = filter
					.filter(scopedItems.get(scopeIdent));
			for (final EvaluationItem item : filteredScopedItems) {
				for (final Variable variable : item
						.getVariables()) {
					if (variable.getName().equalsIgnoreCase(vname)) {
						result.add(variable);
					}
				}
			}
        }
		return result;
	}

    @Override
    public void setScopedItems(final String scopeIdent,
            final List<EvaluationItem> evaluationItem) {
        scopedItems.put(scopeIdent, evaluationItem);
    }

	public void addScopedItem(final String scopeIdent, final EvaluationItem scopedItem) {
		if (scopedItems.containsKey(scopeIdent)) {
			scopedItems.get(scopeIdent).add(scopedItem);
		} else {
			final List<EvaluationItem> items = new ArrayList<EvaluationItem>();
			items.add(scopedItem);
			scopedItems.put(scopeIdent, items);
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see specs added later.
	 */
	protected List<EvaluatorSpec> getEvaluatorSpecs() {
		return evaluatorSpecs;
	}
	
}
