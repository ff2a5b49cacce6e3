/*
 * Exercises the script layer. A JavaScript compiler and a Groovy compiler evaluate expressions,
 * and DesktopScriptAdapter chooses between them by MIME type. JavaScriptConverter rewrites
 * property paths into getter calls. CompilerScriptAdapter checks syntax for each language and
 * refuses Groovy once it compiles for the browser. Two further tests check that Groovy keeps
 * separate scripts apart and rebuilds them after release.
 */
package com.dorlera.exam.core.script;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import javax.script.ScriptException;

import groovy.lang.MissingPropertyException;
import groovy.lang.Script;

import org.codehaus.groovy.control.CompilationFailedException;
import org.junit.jupiter.api.Test;

import vue.exam.core.script.api.Action;

class ScriptAdaptersTest {

    @Test
    void compilersEvaluateAndAdaptersDispatchByType() throws Exception {
        final JavaScriptCompilerImpl javaScript = new JavaScriptCompilerImpl(null);
        // The bare name NEXT evaluates to Action.NEXT, so the Action constants can be read by name
        // inside a script.
        assertEquals(Action.NEXT, javaScript.evaluate("NEXT"));

        final DesktopScriptAdapter desktop = new DesktopScriptAdapter(new GroovyCompilerImpl(), javaScript);
        // A null type goes to Groovy, where a string times 3 repeats it.
        assertEquals("aaa", desktop.evaluate("'a' * 3", null));
        assertEquals(42, ((Number) desktop.evaluate("6 * 7", "text/javascript")).intValue());

        // Each property step becomes a getter with a capitalised name, and an index [0] becomes
        // .get(0).
        assertEquals("system.getUser().getFirstName()", JavaScriptConverter.convertToJavaScript("system.user.firstName"));
        assertEquals("system.getAllReportingGroups().get(0)", JavaScriptConverter.convertToJavaScript("system.allReportingGroups[0]"));
        assertEquals("system.getAllReportingGroups().get(0).getName()", JavaScriptConverter.convertToJavaScript("system.allReportingGroups[0].name"));

        final CompilerScriptAdapter compiler = new CompilerScriptAdapter();
        compiler.validate("1 + 2", "text/javascript");
        assertThrows(ScriptException.class, () -> compiler.validate("1 +", "text/javascript"));
        assertThrows(CompilationFailedException.class, () -> compiler.validate("def x = ", null));
        compiler.setCompileForBrowser(true);
        // Once compiling for the browser, even valid Groovy is rejected with a RuntimeException.
        assertThrows(RuntimeException.class, () -> compiler.validate("1 + 2", "text/groovy"));
        // Text between the dyn markers is converted with a system. prefix and a getter.
        assertEquals("system.getUser()", compiler.convert("<dyn>", "user", "</dyn>"));
    }

    @Test
    void groovyKeepsScriptsAndTheirVariablesApart() throws Exception {
        final GroovyCompilerImpl groovy = new GroovyCompilerImpl();
        // "Aa" and "BB" have the same hash code.
        assertEquals("Aa", groovy.evaluate("'Aa'"));
        // Evaluating the second string must give its own value, not the result of the first, even
        // though their hash codes collide.
        assertEquals("BB", groovy.evaluate("'BB'"));
        groovy.evaluate("answer = 1");
        // A variable assigned in one evaluation is not visible to the next one.
        assertThrows(MissingPropertyException.class, () -> groovy.evaluate("answer"));
    }

    @Test
    void groovyReleaseDropsItsCompiledScripts() throws Exception {
        final GroovyCompilerImpl groovy = new GroovyCompilerImpl();
        final Script cached = groovy.compile("1 + 2");
        groovy.release();
        // After release, compiling the same text gives a new Script object, and evaluation still
        // works.
        assertNotSame(cached, groovy.compile("1 + 2"));
        assertEquals(3, groovy.evaluate("1 + 2"));
    }
}
