package com.dorlera.exam.core.script;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.script.ScriptException;

import org.codehaus.groovy.control.CompilationFailedException;

/**
 * Allows implementers to handle scripts appropriately for a given environment
 * <ul>
 * <li>convertScriptOpen() and convertScriptClose() allow for the &lt;dyn&gt; tag to be handled
 * <li>convert() allows for the expression within the &lt;dyn&gt; tags to be converted to an output
 * <li>evaluate() will evaluate the script within a specific context
 * </ul>
 *
 */
public interface ScriptAdapter {

    /**
     * Converts the supplied expression
     *
     * @param dynamicOpen
     *            The opening dynamic tag ('&lt;dyn&gt;')
     * @param expression
     *            The expression between the dynamic tags
     * @param dynamicClose
     *            The closing dynamic tag ('&lt;/dyn&gt;')
     * @return Converted expression
     */
    String convert(@Nonnull String dynamicOpen, @Nonnull String expression, @Nonnull String dynamicClose);

    /**
     * Convert the closing dynamic tag
     *
     * @param closeExpression
     *            The closing dynamic tag ('&lt;/dyn&gt;')
     * @return Converted expression
     */
    String convertScriptClose(@Nonnull String closeExpression);

    /**
     * Convert the opening dynamic tag
     *
     * @param scriptExpressionStart
     *            The opening dynamic tag ('&lt;dyn&gt;')
     * @return Converted expression
     */
    String convertScriptOpen(@Nonnull String scriptExpressionStart);

    /**
     * Evaluate the supplied expression
     *
     * @param expression
     *            The expression to evaluate
     * @param type
     *            The type of scripting language
     * @return Object appropriate for the environment
     * @throws CompilationFailedException
     * @throws ScriptException
     */
    Object evaluate(@Nonnull String expression, @Nullable String type) throws CompilationFailedException, ScriptException;

    /**
     * Validates an expression script for given environment
     *
     * @param expression
     *            The expression to evaluate
     * @param type
     *            The type of scripting language
     * @throws CompilationFailedException
     */
    void validate(@Nonnull String expression, @Nullable String type) throws CompilationFailedException, ScriptException;

}
