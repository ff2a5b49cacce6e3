/*
 * Holds a variable declaration read from rule-set parameters and turns it into a typed variable
 * plus its bounds. The constructor checks its three inputs, resolves the type and copies the
 * parameters it knows. build then dispatches on that type to one of four builders, while
 * buildBounds hands the raw min and max strings on unchanged.
 */
package com.dorlera.exam.scoring.dsl;

import com.dorlera.exam.scoring.VariableBounds;

import java.util.Map;
import java.util.regex.Pattern;

import vue.exam.driver.control.evaluators.BooleanVariable;
import vue.exam.driver.control.evaluators.DoubleVariable;
import vue.exam.driver.control.evaluators.IntegerVariable;
import vue.exam.driver.control.evaluators.StringVariable;
import vue.exam.driver.control.evaluators.Variable;
import vue.exam.driver.control.evaluators.VariableType;

/**
 * A small class abstracting the specification of a variable.
 *
 * Consider this a light-weight value object whose method
 * {@link #build()} returns an actual Variable.
 */
public class VarSpec {
    /**
     * Names of the sub-variables that carry a numeric variable's minimum and maximum.
     */
    private static final String MIN_VARIABLE_NAME = "MIN";
    private static final String MAX_VARIABLE_NAME = "MAX";

    /**
     * Removes the first occurrence of var-, so a type written as var-integer is looked up as
     * integer.
     */
    private static final Pattern VAR_PREFIX = Pattern.compile("var-");

    private final String name;
    private final String title;
    private final String respIdent;
    private final String defaultValue;
    private final String minValue;
    private final String maxValue;
    private final VariableType varType;

    /**
     * The varParams keys keep their leading colon, for example :title or :min-value; keys not read
     * here are ignored.
     */
    public VarSpec(String varName, String varType, Map<String, String> varParams) {
        if (varName == null) {
            throw new IllegalArgumentException("Null: varName");
        }
        if (varType == null) {
            throw new IllegalArgumentException("Null: varType");
        }
        if (varParams == null) {
            throw new IllegalArgumentException("Null: varParams");
        }

        name = varName;
        this.varType = VariableType.selectorFromString(VAR_PREFIX.matcher(varType).replaceFirst(""));
        title = varParams.get(":title");
        final String praramDefaultValue = varParams.get(":default-value");
        // A missing default becomes 0 for every type and is then unquoted: a quoted abc becomes
        // abc, and a quoted null in any letter case becomes null.
        defaultValue = DSLFormatter.unquote((praramDefaultValue == null) ? "0" : praramDefaultValue);
        minValue = varParams.get(":min-value");
        maxValue = varParams.get(":max-value");
        respIdent = varParams.get(":resp-ident");
    }

    private void addTitleAndRespIdent(Variable variable) {
        if (title != null) {
            variable.setTitle(title);
        }
        if (respIdent != null) {
            variable.setRespIdent(respIdent);
        }
    }

    /**
     * Any type other than the four handled here throws.
     */
    public Variable build() {
        if (VariableType.BOOLEAN == varType) {
            return buildBoolVar();
        }
        if (VariableType.INTEGER == varType) {
            return buildIntVar();
        }
        if (VariableType.DOUBLE == varType) {
            return buildDblVar();
        }
        if (VariableType.STRING == varType) {
            return buildStrVar();
        }

        throw new IllegalStateException("Unsupported variable type: " + varType);
    }

    private BooleanVariable buildBoolVar() {
        BooleanVariable variable = new BooleanVariable(name, defaultValue);
        addTitleAndRespIdent(variable);
        return variable;
    }

    public VariableBounds buildBounds() {
        return new VariableBounds(varType, minValue, maxValue);
    }

    private DoubleVariable buildDblVar() {
        DoubleVariable variable = new DoubleVariable(name, defaultValue);
        // The bounds are parsed here, so a min or max that is not a valid number throws
        // NumberFormatException when the variable is built.
        if (minValue != null) {
            variable.addSubVariable(new DoubleVariable(MIN_VARIABLE_NAME, Double.parseDouble(minValue)));
        }
        if (maxValue != null) {
            variable.addSubVariable(new DoubleVariable(MAX_VARIABLE_NAME, Double.parseDouble(maxValue)));
        }
        addTitleAndRespIdent(variable);
        return variable;
    }

    private IntegerVariable buildIntVar() {
        IntegerVariable variable = new IntegerVariable(name, defaultValue);
        // Integer bounds must parse as int; a min of 2.5, for example, throws
        // NumberFormatException.
        if (minValue != null) {
            variable.addSubVariable(new IntegerVariable(MIN_VARIABLE_NAME, Integer.parseInt(minValue)));
        }
        if (maxValue != null) {
            variable.addSubVariable(new IntegerVariable(MAX_VARIABLE_NAME, Integer.parseInt(maxValue)));
        }
        addTitleAndRespIdent(variable);
        return variable;
    }

    private StringVariable buildStrVar() {
        StringVariable variable = new StringVariable(name, defaultValue);
        addTitleAndRespIdent(variable);
        return variable;
    }
}
