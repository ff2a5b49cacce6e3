package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.scoring.VariableBounds;
import com.dorlera.util.Validator;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import vue.exam.driver.control.evaluators.Variable;

/**
 * The <code>EngineDictionary</code> class manages the bookkeeping for the
 * process of a dictionary. Its lifecycle is tied to the scope of an evaluation
 * spec.
 */
public final class EngineDictionary {
    /**
     * The spec whose aliases this dictionary holds. EvaluationContextImpl pairs dictionaries with
     * specs by calling equals on this field.
     */
    private final EvaluatorSpec spec;
    /**
     * Keys are stored exactly as given. Lookups through lookupIgnoreCase match them regardless of
     * case.
     */
    private final Map<String, String> aliasToName = new HashMap<String, String>();
    private final Map<String, String> nameToAlias = new HashMap<String, String>();
    /**
     * Keys are lower-cased, and a name and its alias share one bounds instance.
     */
    private final Map<String, VariableBounds> nameToBounds = new HashMap<String, VariableBounds>();
    private final Map<String, String> nameToTitle = new HashMap<String, String>();

    public EngineDictionary(final EvaluatorSpec spec) {
        this.spec = spec;
    }

    /**
     * Get the spec.
     * 
     * @return The EvaluatorSpec.
     */
    public EvaluatorSpec getSpec() {
        return spec;
    }

    /**
     * Add bi-directional lookups of variable name to alias and alias to name.
     */
    public void addAlias(final String vname, final String alias) {
        if (vname == null) {
            throw new IllegalArgumentException("Null: vname");
        }
        if (alias == null) {
            throw new IllegalArgumentException("Null: alias");
        }

        // The last pairing wins in each map. Rebinding an alias to a new name leaves the old
        // name-to-alias entry in place.
        aliasToName.put(alias, vname);
        nameToAlias.put(vname, alias);
    }

    /**
     * Add bounds for the variables identified by name or alias.
     * 
     * Variable names and aliases are assumed to not be case sensitive.
     * 
     * @param variableName
     *            The variable name
     * @param variableAlias
     *            An optional variable alias.
     * @param variableBounds
     *            The bounds
     */
    public void addBounds(final String variableName, final String variableAlias,
            final VariableBounds variableBounds) {
        Validator.notNull("variableName", variableName);
        Validator.notNull("variableBounds", variableBounds);

        nameToBounds.put(variableName.toLowerCase(Locale.US), variableBounds);
        // The alias entry is skipped only when it equals the name exactly. A case-only difference
        // still writes it, under the same lower-cased key.
        if (variableAlias != null && !variableName.equals(variableAlias)) {
            nameToBounds.put(variableAlias.toLowerCase(Locale.US), variableBounds);
        }
    }

    /**
     * Add a title for the variable.
     * 
     * @param vname
     *            The alias or name.
     * @param title
     *            The title.
     */
    void addTitle(final String vname, final String title) {
        Validator.notNull("vname", vname);
        Validator.notNull("title", title);

        nameToTitle.put(vname, title);
    }

    /**
     * Convert name of a variable to its alias.
     * 
     * @param v
     *            The variable to convert.
     * @return A Variable with the converted name.
     */
    public Variable asAliased(final Variable v) {
        if (v == null) {
            throw new IllegalArgumentException("Null: v");
        }

        final String vname = v.getName();
        final String alias = lookupAlias(vname);

        // No alias gives null, and the caller then drops the variable. An alias equal to the name
        // (case-sensitive) returns v itself. Otherwise it returns a copy renamed to the alias.
        return alias == null ? null : alias.equals(vname) ? v : v
                .copy(alias);

    }

    public Collection<String> getAliases() {
        return nameToAlias.values();
    }

    /**
     * Lookup bounds for a variable.
     * 
     * @param varName
     *            Name of variable to get bounds for.
     * @return The bounds or null.
     * @throws IllegalArgumentException
     *             If varName is null.
     */
    public VariableBounds getBounds(final String varName) {
        Validator.notEmpty("varName", varName);

        final String lowerName = varName.toLowerCase(Locale.US);
        return nameToBounds.get(lowerName);
    }

    /**
     * Determine if a variable has a title.
     * 
     * @param variable
     *            Name or alias
     * @return true if so.
     */
    boolean hasTitle(final String variable) {
        Validator.notNull("variable", variable);

        if (nameToTitle.containsKey(variable)) {
            return true;
        }
        // Falls back to treating the argument as an alias, since titles may be keyed by the
        // underlying name.
        final String vname = lookupName(variable);
        return vname != null && nameToTitle.containsKey(vname);
    }

    /**
     * Determine if a variable is aliased.
     * 
     * @param vname
     *            The variable name
     * @return true if so.
     */
    public boolean isAliased(final String vname) {
        final String alias = lookupAlias(vname);
        // True only when an alias exists and differs from vname by exact comparison.
        return alias == null ? false : !alias.equals(vname);
    }

    /**
     * Lookup the alias for the given the name of a variable.
     * 
     * @param vname
     *            The name of the variable
     * @return The alias or null.
     */
    String lookupAlias(final String vname) {
        return lookupIgnoreCase(vname, nameToAlias);
    }

    /**
     * Get the value whose key matches the search key, ignoring case.
     * 
     * @param searchKey
     *            The key to search for.
     * @param map
     *            The map to search.
     * @return The value or null.
     */
    private static String lookupIgnoreCase(final String searchKey,
            final Map<String, String> map) {

        // This is a linear scan. If several keys differ only in case, HashMap iteration order
        // decides which one matches. A null or unmatched searchKey leaves matchingKey null, and
        // get(null) returns null because addAlias never stores null keys.
        String matchingKey = null;
        for (final String key : map.keySet()) {
            if (key.equalsIgnoreCase(searchKey)) {
                matchingKey = key;
                break;
            }
        }
        return map.get(matchingKey);
    }

    /**
     * Lookup the name of an aliased variable.
     * 
     * @param alias
     *            The alias for the variable.
     * @return The name or null.
     */
    public String lookupName(final String alias) {
        return lookupIgnoreCase(alias, aliasToName);
    }

    /**
     * Get a title for an variable.
     * 
     * @param variable
     *            The name of the variable.
     * @return The title.
     */
    String lookupTitle(final String variable) {
        Validator.notNull("variable", variable);

        // Tries the exact key first, then goes through the alias-to-name map. Returns null when
        // neither has a title.
        if (nameToTitle.containsKey(variable)) {
            return nameToTitle.get(variable);
        }
        final String vname = lookupName(variable);
        return vname == null ? null : nameToTitle.get(vname);
    }

}
