/*
 * Prepares script expressions at compile time in one of two modes, chosen by setCompileForBrowser.
 * In browser mode, dyn tags become JavaScript dyn tags, expressions are rewritten by
 * JavaScriptConverter and prefixed with system., and only JavaScript passes validation. Otherwise,
 * tags and expressions pass through unchanged and Groovy is validated too. Evaluation is never
 * supported here. The mode is a plain field, so set it before the convert or validate calls that
 * depend on it.
 */
package com.dorlera.exam.core.script;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.script.Compilable;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Script adapter which is used during compilation. 
 *
 */
public final class CompilerScriptAdapter implements ScriptAdapter{

    /**
     * Defaults to false, so a new adapter passes text through unchanged and accepts Groovy.
     */
    private boolean compileForBrowser;
    private final GroovyCompiler groovyCompiler = new GroovyCompilerImpl();
    /**
     * Looked up by name from the javax.script registry and cast, so the engine found must
     * implement Compilable.
     */
    private final Compilable javaScriptCompiler = (Compilable) new ScriptEngineManager().getEngineByName("js");
    
    static final String JAVASCRIPT_PREFIX = "system.";
    static final String JAVASCRIPT_OPEN = "<dyn type=\"text/javascript\">";
    static final String JAVASCRIPT_CLOSE = "</dyn>";

    /*
     * (non-JavaDoc)
     * 
     * @see com.dorlera.exam.core.script.ScriptAdapter#convert(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public String convert(@Nonnull String dynamicOpen, @Nonnull String expression, @Nonnull String dynamicClose) {
      // In browser mode, the dynamicOpen and dynamicClose arguments are dropped and only the
      // prefixed, converted expression is returned.
      return (compileForBrowser ? JAVASCRIPT_PREFIX + JavaScriptConverter.convertToJavaScript(expression) : dynamicOpen + expression + dynamicClose);
  }

    /*
     * (non-JavaDoc)
     * 
     * @see com.dorlera.exam.core.script.ScriptAdapter#convertScriptClose(java.lang.String)
     */
    @Override
    public String convertScriptClose(@Nonnull String closeExpression) {
        return (compileForBrowser ? JAVASCRIPT_CLOSE : closeExpression);
    }

    /*
     * (non-JavaDoc)
     * 
     * @see com.dorlera.exam.core.script.ScriptAdapter#convertScriptOpen(java.lang.String)
     */
    @Override
    public String convertScriptOpen(@Nonnull String scriptExpressionStart) {
        return (compileForBrowser ? JAVASCRIPT_OPEN : scriptExpressionStart);
    }

    /*
     * (non-JavaDoc)
     *
     * @see com.dorlera.exam.core.script.ScriptAdapter#evaluate(java.lang.String, java.lang.String)
     */
    @Override
    public Object evaluate(@Nonnull String script, @Nullable String type) throws CompilationFailedException, ScriptException {
        throw new UnsupportedOperationException("Compiler script adapter cannot evaluate script expressions");
    }

    /**
     * @param compileForBrowser
     *            the compileForBrowser to set
     */
    public void setCompileForBrowser(boolean compileForBrowser) {
        this.compileForBrowser = compileForBrowser;
    }

    /*
     * (non-JavaDoc)
     * 
     * @see
     * com.dorlera.exam.core.script.ScriptAdapter#validate(java
     * .lang.String, java.lang.String)
     */
    @Override
    public void validate(@Nonnull String expression, @Nullable String type) throws CompilationFailedException, ScriptException {
        // A JavaScript type is checked in either mode by compiling it with the javax.script
        // engine, so a syntax error surfaces as ScriptException. Any other type is treated as
        // Groovy, which browser mode rejects outright.
        if(ScriptType.JAVASCRIPT.nameEquals(type)){
            javaScriptCompiler.compile(expression);
        } else if (compileForBrowser) {
            throw new RuntimeException("Groovy scripts are not allowed in this environment");
        } else {
            groovyCompiler.validate(expression);
        }
    }
}
