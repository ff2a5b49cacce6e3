package vue.exam.core.script.api;

/**
 * Marks a read-only group of items seen by scripts, such as a section or a reporting group.
 */
public interface Groupable extends Scriptable {
}
