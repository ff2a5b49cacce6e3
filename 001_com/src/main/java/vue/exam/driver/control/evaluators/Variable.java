package vue.exam.driver.control.evaluators;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A named, typed value produced by scoring and evaluation. A variable may carry a title, the
 * identifier of the response it scores, and sub-variables (such as MIN and MAX) keyed by name.
 * Equality is identity.
 */
public abstract class Variable {

    private final String name;
    private String title;
    private String respIdent;
    private final Map<String, Variable> subVariables = new LinkedHashMap<String, Variable>();

    protected Variable(final String name) {
        if (name == null) {
            throw new IllegalArgumentException("Null: name");
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract VariableType getType();

    /**
     * @return The value as text, in a form BigDecimal parses for the numeric kinds.
     */
    public abstract String valueAsString();

    /**
     * @return The value as a Boolean, Integer, Double or String.
     */
    public abstract Object objectValue();

    /**
     * @return A variable of the same kind and value under the new name, keeping the title, the
     *         response identifier and the sub-variables.
     */
    public Variable copy(final String newName) {
        final Variable copy = getType().makeVariable(newName, title, valueAsString());
        copy.setRespIdent(respIdent);
        copy.addAllSubVariables(getSubVariables());
        return copy;
    }

    /**
     * @return The sub-variable of that name, or null.
     */
    public Variable getSubVariable(final String subName) {
        return subVariables.get(subName);
    }

    /**
     * Adds the sub-variable, replacing one of the same name.
     */
    public void addSubVariable(final Variable subVariable) {
        subVariables.put(subVariable.getName(), subVariable);
    }

    /**
     * Adds each sub-variable whose name is not present yet; those present are kept.
     */
    public void addAllSubVariables(final Collection<Variable> variables) {
        for (final Variable variable : variables) {
            if (!subVariables.containsKey(variable.getName())) {
                subVariables.put(variable.getName(), variable);
            }
        }
    }

    /**
     * @return A copy of the sub-variables, in the order they were added.
     */
    public Set<Variable> getSubVariables() {
        return new LinkedHashSet<Variable>(subVariables.values());
    }

    public void clearSubVariables() {
        subVariables.clear();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getRespIdent() {
        return respIdent;
    }

    public void setRespIdent(final String respIdent) {
        this.respIdent = respIdent;
    }

    @Override
    public String toString() {
        return name + "=" + valueAsString();
    }
}
