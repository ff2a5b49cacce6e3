package vue.exam.core.script.api;

/**
 * Read-only driver script, as seen by scripts.
 */
public interface ImmutableDriverScript extends Scriptable {
}
