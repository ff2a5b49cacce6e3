package vue.exam.core.script.api;

/**
 * Marks an object that the driver scripts may read.
 */
public interface Scriptable {
}
