package com.dorlera.exam.core.script;

import groovy.lang.Binding;
import groovy.lang.Script;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Provides access to a Groovy compiler for a given script expression. Also allows direct setting of
 * a script context and provides a way to release resources held in memory by a compiler instance
 *
 */
public interface GroovyCompiler {

    /**
     * Script variable name. GroovyCompilerImpl defines it as null in its default context, so
     * scripts evaluated without a context can read it. JavaScriptCompilerImpl binds the system
     * model under the same name.
     */
    static final String SYSTEM = "system";

    /**
     * @param scriptExpression
     *            Script expression
     * @return Script
     * @throws CompilationFailedException
     */
    Script compile(String scriptExpression) throws CompilationFailedException;

    /**
     * Evaluate the script expression in the supplied context.
     *
     * @param scriptExpression
     *            the script expression.
     * @param context
     *            the context (must be writable).
     * @return the objects resulting from the evaluation of the script expression.
     * @throws CompilationFailedException
     *             if the script can not be compiled.
     */
    Object evaluate(String scriptExpression, Binding context) throws CompilationFailedException;

    /**
     * Evaluate the script expression in the context supplied by the given groovyCompiler.
     *
     * @param scriptExpression
     *            the script expression.
     * @return the objects resulting from the evaluation of the script expression.
     * @throws CompilationFailedException
     *             if the script can not be compiled.
     */
    Object evaluate(String scriptExpression) throws CompilationFailedException;

    /**
     * Release resources held in memory by this compiler.
     */
    void release();

    /**
     * Validates an expression script
     *
     * @param expressionScript
     *            The script to validate
     * @throws CompilationFailedException
     *             if the script can not be compiled.
     */
    void validate(String expressionScript) throws CompilationFailedException;

}
