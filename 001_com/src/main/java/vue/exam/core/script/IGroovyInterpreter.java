/*
 * Declares Groovy source handling on top of GroovyCompiler: validating source against a context
 * map or root class, loading it as a Class, and parsing it from a string or stream into an object.
 */
package vue.exam.core.script;

import com.dorlera.exam.core.script.GroovyCompiler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.codehaus.groovy.control.CompilationFailedException;

public interface IGroovyInterpreter extends GroovyCompiler {

    /**
     * Name of the system loader.
     */
    String SYSTEM = "system";

    void validateClass(String contents, Map context) throws CompilationFailedException, IllegalAccessException, InstantiationException;

    void validateClass(String contents, Class rootClass) throws CompilationFailedException, IllegalAccessException, InstantiationException;


    Class loadClassFromSource(String contents) throws CompilationFailedException;


    /**
     * Unlike loadClassFromSource, parseClass returns an Object and also declares access and
     * instantiation exceptions; the stream overload adds IOException.
     */
    Object parseClass(String contents)
            throws CompilationFailedException, IllegalAccessException, InstantiationException;

    Object parseClass(InputStream stream)
            throws CompilationFailedException, IllegalAccessException, InstantiationException, IOException;


}
