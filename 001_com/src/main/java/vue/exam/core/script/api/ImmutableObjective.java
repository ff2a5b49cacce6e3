package vue.exam.core.script.api;

/**
 * Read-only objective of an item, as seen by scripts.
 */
public interface ImmutableObjective extends Scriptable {
}
