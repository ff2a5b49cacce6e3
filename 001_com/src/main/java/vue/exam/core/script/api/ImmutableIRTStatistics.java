package vue.exam.core.script.api;

/**
 * Read-only IRT statistics of an item, as seen by scripts.
 */
public interface ImmutableIRTStatistics extends Scriptable {
}
