package vue.exam.core.script.api;

/**
 * Read-only page entry of a section, as seen by scripts.
 */
public interface ImmutablePageEntry extends Scriptable {
}
