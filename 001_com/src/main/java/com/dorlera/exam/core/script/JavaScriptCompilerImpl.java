/*
 * Evaluates JavaScript through a javax.script engine created once per instance. The engine has the
 * supplied system model bound as system and each Action constant bound under its own name.
 */
package com.dorlera.exam.core.script;

import com.dorlera.exam.script.api.SystemModel;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import vue.exam.core.script.api.Action;

/**
 * A JavaScript compiler backed by a javax.script engine, with the system model and all actions bound.
 *
 */
public final class JavaScriptCompilerImpl implements JavaScriptCompiler{

    private final ScriptEngine engine;

    public JavaScriptCompilerImpl(SystemModel system) {
        ScriptEngineManager manager = new ScriptEngineManager();
        engine = manager.getEngineByName("javascript");
        engine.put("system", system);
        // Lets scripts refer to each action by its bare constant name.
        for(Action step : Action.values()){
            engine.put(step.name(), step);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dorlera.exam.core.script.JavaScriptCompiler#evaluate(java.lang.String)
     */
    @Override
    public Object evaluate(String scriptExpression) throws ScriptException {
        // Every call runs in this same engine, so globals that one script defines stay visible to
        // later calls.
        return engine.eval(scriptExpression);
    }

}
