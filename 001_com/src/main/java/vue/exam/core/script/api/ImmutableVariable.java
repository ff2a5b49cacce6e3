package vue.exam.core.script.api;

import com.dorlera.exam.script.api.VariableModel;

import java.util.Set;

/**
 * <p>
 * Represents a read-only variable definition.
 * </p>
 */
public interface ImmutableVariable extends Scriptable, VariableModel {
    /**
     * Gets this variable's title.
     */
    String getTitle();

    /**
     * getTitle, getName and getType all return strings. objectValue is the only untyped view of
     * the value, and getSubVariable walks a dot-delimited name path from here.
     */
    String getName();

    /**
     * <p>Gets the object representation of the variable value.</p>
     */
    Object objectValue();

    /**
     * Gets the type of variable.
     */
    String getType();

    /**
     * Gets the sub-variable of this variable at the given name path.
     *
     * @param nameMap The variable's name specified as a dot-delimited string representing the name path to the desired
     *                variable.
     */
    ImmutableVariable getSubVariable(String nameMap);

    /**
     * Gets the identifier of the Response object associated with this variable.
     */
    String getRespIdent();

    /**
     * <p>Returns the sub-variables of this variable.</p>
     */
    Set<ImmutableVariable> getSubVariables();
}
