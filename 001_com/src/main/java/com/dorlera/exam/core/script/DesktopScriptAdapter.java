package com.dorlera.exam.core.script;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.script.ScriptException;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Used on desktop (test driver) applications to evaluate scripts.
 *
 */
public final class DesktopScriptAdapter implements ScriptAdapter{

    private final GroovyCompiler groovyCompiler;
    private final JavaScriptCompiler javaScriptCompiler;

    /**
     * Constructs an instance using the supplied groovyCompiler and javaScriptCompiler for evaluation
     *
     * @param groovyCompiler
     *            Groovy compiler. Not null.
     * @param javaScriptCompiler
     *            JavaScript compiler. Not null.
     */
    public DesktopScriptAdapter(@Nonnull GroovyCompiler groovyCompiler, @Nonnull JavaScriptCompiler javaScriptCompiler) {
        // Arguments are stored without checks, so a null compiler fails only when evaluate first
        // uses it.
        this.groovyCompiler = groovyCompiler;
        this.javaScriptCompiler = javaScriptCompiler;
    }

    /*
     * (non-JavaDoc)
     * 
     * @see com.dorlera.exam.core.script.ScriptAdapter#convert(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    @Override
    public String convert(@Nonnull String dynamicOpen, @Nonnull String expression, @Nonnull String dynamicClose) {
        // Nothing is converted on the desktop. Tags and expression stay as written and are
        // evaluated in their original form.
        return dynamicOpen + expression + dynamicClose;
    }

    /*
     * (non-JavaDoc)
     * 
     * @see com.dorlera.exam.core.script.ScriptAdapter#convertScriptClose(java.lang.String)
     */
    @Override
    public String convertScriptClose(@Nonnull String closeExpression) {
        return closeExpression;
    }

    /*
     * (non-JavaDoc)
     * 
     * @see com.dorlera.exam.core.script.ScriptAdapter#convertScriptOpen(java.lang.String)
     */
    @Override
    public String convertScriptOpen(@Nonnull String scriptExpressionStart) {
        return scriptExpressionStart;
    }

    /*
     * (non-JavaDoc)
     *
     * @see com.dorlera.exam.core.script.ScriptAdapter#evaluate(java.lang.String, java.lang.String)
     */
    @Override
    public Object evaluate(@Nonnull String script, @Nullable String type) throws CompilationFailedException, ScriptException {
        // Only a type naming JavaScript goes to the JavaScript engine. Null or any other type runs
        // as Groovy, in the compiler's own default context.
        if(ScriptType.JAVASCRIPT.nameEquals(type)){
            return javaScriptCompiler.evaluate(script);
        }
        return groovyCompiler.evaluate(script);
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
        // Validation belongs to CompilerScriptAdapter; this adapter refuses it.
        throw new UnsupportedOperationException("Validation should be performed at compile time");
    }

}
