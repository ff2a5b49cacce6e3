package com.dorlera.exam.core.script;

import javax.script.ScriptException;

/**
 * JavaScriptCompilerImpl evaluates with the system model and every Action constant bound as
 * globals.
 */
public interface JavaScriptCompiler {

    /**
     * Evaluate the supplied JavaScript.
     *
     * @param scriptExpression
     *            the JavaScript expression.
     * @return the objects resulting from the evaluation of the script expression.
     * @throws ScriptException
     *             if the script can not be compiled.
     */
    Object evaluate(String scriptExpression) throws ScriptException;
}
