package com.dorlera.exam.driver.control.evaluators;

import com.dorlera.exam.driver.control.evaluators.dsl.VariableToFind;
import com.dorlera.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vue.exam.core.content.EvaluationEngineType;

/**
 * The {@link MappedSpec} encapsulates the data that specifies the structure of a mapped evaluation. 
 * It also has the responsibility of validation the spec for completeness. A sparse example is:
 * <pre>
 *   (mapped '( :scope "GENERAL")
 *     :mapping-scale "INTERPOLATIVE"
 *     :lookup-key "100" :lookup-value "0"
 *     :lookup-key "200" :lookup-value "25"
 *     :lookup-key "300" :lookup-value "50"
 *     :lookup-key "400" :lookup-value "75"
 *     :lookup-key "500" :lookup-value "100")
 * </pre>
 */

public class MappedSpec extends EvaluatorSpec {

    /**
     * Keys (lower-cased) and values as written in the spec, with their surrounding quotes removed.
     */
    private final Map<String, String> lookupTable;
    private final String mappingScale;
    private static final String LOOKUP_KEY =":lookup-key";
    private static final String LOOKUP_VALUE =":lookup-value";    
    /**
     * Must equal MappedEvaluator.MAPPED_VALUE, the name the computers give their result, or the
     * alias will not apply.
     */
    private static final String MAPPEDVARNAME = "MAPPED_VALUE";
    
    private final String type;
    private final String alias;
    private final String roundingMode;
    private final String precision;
    private final VariableToFind varToFind;
    
    public MappedSpec(final Map<String, String> parameters, List<Pair<String,String>> pairs) {
        super(parameters);
        this.lookupTable = convertToMap(pairs);
        this.mappingScale = getValue(parameters, ":mapping-scale");
        this.alias = getValue(parameters, ":alias");
        this.type  = getValue(parameters, ":type");
        this.precision = getValue(parameters, ":precision");
        this.roundingMode = getValue(parameters, ":rounding-mode");
	String scopeToFind = getValue(parameters, "find-vars");
	// Without find-vars the variable is sought in this spec's own scope. Without name-matcher its
	// name is "SCORE".
	scopeToFind = (scopeToFind == null) ? this.getScopeIdent(): scopeToFind;
	String nameMatcher = getValue(parameters, "name-matcher");
	nameMatcher = (nameMatcher == null) ? "SCORE": nameMatcher;
	this.varToFind = new VariableToFind(scopeToFind, nameMatcher);
	
    }


    @Override
    public VariableToFind getVarToFind() {
	return this.varToFind;
    }
    
    @Override
    public EvaluationEngineType getEvaluationEngineType() {
        return EvaluationEngineType.MAPPED;
    }

    @Override
    public Map<String, String> getAliases() {
        final Map<String, String> aliases = new HashMap<String, String>();
        aliases.put(MAPPEDVARNAME, this.alias);
        return aliases;
    }

    

    /**
     * @return the mappingScale
     */
    public String getMappingScale() {
        return mappingScale;
    }

    
    public String getMappingAliasType() {
        return type;
    }

    
    public String getRoundingMode() { return roundingMode; }

    public String getPrecision() { return precision; }

    public Map<String,String> getLookupTable() {
        return this.lookupTable;
    }

    private static Map<String,String> convertToMap(List<Pair<String,String>> pairs) {
        // Entries must alternate :lookup-key then :lookup-value, so an odd count cannot pair up. A
        // pair whose names are out of order is skipped without error.
        if (pairs.size() % 2 != 0) {
            throw new IllegalArgumentException(
                "The lookup table must contain a matching number of keys to values.");
        }

        Map<String,String> lookupTable = new HashMap<String, String>();
        for (int i = 0; i < pairs.size();i+=2) {
            if (pairs.get(i).getLeft().equalsIgnoreCase(LOOKUP_KEY) && pairs.get(i+1).getLeft().equalsIgnoreCase(LOOKUP_VALUE)) {
		// Drops the first and last character, the quotes, so "\"100\"" becomes "100". Text shorter
		// than two characters throws StringIndexOutOfBoundsException.
		String key = pairs.get(i).getRight().substring(1, pairs.get(i).getRight().length() - 1);
		String value = pairs.get(i+1).getRight().substring(1, pairs.get(i+1).getRight().length() - 1);
                // A repeated key keeps the last value given. Keys are lower-cased, as the nominal
                // lookup lower-cases its search term.
                lookupTable.put(key.toLowerCase(), value);
            }
        }

        return lookupTable;
    }
}
