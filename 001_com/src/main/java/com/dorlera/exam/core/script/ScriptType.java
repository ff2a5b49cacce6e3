package com.dorlera.exam.core.script;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The script languages a script may be written in. A script without a type is Groovy.
 *
 */
public enum ScriptType {

    /**
     * JavaScript, as written in &lt;dyn type="text/javascript"&gt;.
     */
    JAVASCRIPT("text/javascript", "javascript", "js"),

    GROOVY("text/groovy", "groovy");

    private final List<String> names;

    ScriptType(String... names) {
        this.names = Arrays.asList(names);
    }

    /**
     * Returns the MIME name, as written in &lt;dyn type="..."&gt;, such as "text/groovy".
     */
    public String getName() {
        return names.get(0);
    }

    /**
     * Tells whether the given type name names this script type, ignoring case. Null names none.
     *
     * @param name
     *            type name, such as "text/javascript"
     * @return true if the name is one of this type's names
     */
    public boolean nameEquals(@Nullable String name) {
        return name != null && names.contains(name.trim().toLowerCase());
    }
}
