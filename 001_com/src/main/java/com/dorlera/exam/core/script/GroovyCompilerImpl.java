package com.dorlera.exam.core.script;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.InvokerHelper;

/**
 * A Groovy compiler, backed by a concurrent cache of compiled scripts. Note that this compiler is
 * extremely unsophisticated by virtue of relying on hashing of compiled scripts. A script whose hash
 * is taken by a different script is compiled again on every use.
 *
 */
public class GroovyCompilerImpl implements GroovyCompiler{

    /**
     * Keyed by the normalized-source hash; sources with the same normalized text share one Script. "x
     * ==  1" and "x == 1" both hash as "x == 1".
     */
    protected final Map<Integer, Script> scriptCache = new ConcurrentHashMap<Integer, Script>();
    private final Map<Script, String> scriptSources = Collections.synchronizedMap(new IdentityHashMap<Script, String>());
    protected final Binding immutableSystemContext = new Binding();

    public GroovyCompilerImpl() {
        // Defining system, even as null, lets scripts read it instead of failing with
        // MissingPropertyException.
        immutableSystemContext.setProperty(SYSTEM, null);
    }

    /*
     * (non-JavaDoc)
     *
     * @see com.dorlera.exam.core.script.GroovyCompiler#compile(java.lang.String)
     */
    @Override
    public Script compile(String scriptExpression) throws CompilationFailedException{
        if(scriptExpression == null){
            throw new IllegalArgumentException("Null: source");
        }
        int scriptHash = computeSourceHash(scriptExpression);
        String normalizedSource = scriptExpression.replaceAll("\\s{2,}", " ");
        Script script = scriptCache.get(scriptHash);
        if(script != null && !normalizedSource.equals(scriptSources.get(script))){
            // A different source with the same hash is compiled but not cached.
            return new GroovyShell().parse(scriptExpression);
        }
        // Two threads may both parse the same source; the later put replaces the earlier entry.
        if(script == null){
            script = new GroovyShell().parse(scriptExpression);
            scriptSources.put(script, normalizedSource);
            scriptCache.put(scriptHash, script);
        }
        return script;
    }

    /**
     * Computes a hash which represents the normalized source.
     *
     * @param source
     *            The source to hash
     */
    protected static int computeSourceHash(String source) {
        // Runs of two or more whitespace characters become one space. Single tabs or newlines
        // stay, so "a\tb" and "a b" hash differently.
        return source.replaceAll("\\s{2,}", " ").hashCode();
    }

    /*
     * (non-JavaDoc)
     *
     * @see com.dorlera.exam.core.script.GroovyCompiler#evaluate(java.lang.String,
     *      groovy.lang.Binding)
     */
    @Override
    public Object evaluate(String scriptExpression, Binding context) throws CompilationFailedException{
        if(scriptExpression == null){
            throw new IllegalArgumentException("Null: source");
        }
        if(context == null){
            throw new IllegalArgumentException("Null: context");
        }
        Script script = compile(scriptExpression);
        // The cached Script is shared, so each evaluation runs a new instance of its class with
        // this binding.
        return InvokerHelper.createScript(script.getClass(), context).run();
    }

    /*
     * (non-JavaDoc)
     *
     * @see com.dorlera.exam.core.script.GroovyCompiler#evaluate(java.lang.String)
     */
    @Override
    public Object evaluate(String scriptExpression) throws CompilationFailedException{
        if(scriptExpression == null){
            throw new IllegalArgumentException("Null: source");
        }
        return evaluate(scriptExpression, new Binding(new HashMap<Object, Object>(immutableSystemContext.getVariables())));
    }

    /*
     * (non-JavaDoc)
     *
     * @see com.dorlera.exam.core.script.GroovyCompiler#release()
     */
    @Override
    public void release(){
        for(Script cachedScript : scriptCache.values()){
            // Unregisters each script class from the Groovy runtime.
            InvokerHelper.removeClass(cachedScript.getClass());
        }
        scriptCache.clear();
        scriptSources.clear();
    }

    /*
     * (non-JavaDoc)
     *
     * @see com.dorlera.exam.core.script.GroovyCompiler#validate(java.lang.String)
     */
    @Override
    public void validate(String expressionScript) throws CompilationFailedException{
        // Validation is compilation, so a validated script is also cached.
        compile(expressionScript);
    }

}
