package vue.exam.core.script.api;

/**
 * Read-only information on the current administration, as seen by scripts.
 */
public interface ImmutableAdministrator extends Scriptable {
}
