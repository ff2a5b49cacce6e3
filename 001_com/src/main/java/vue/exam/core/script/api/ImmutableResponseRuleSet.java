package vue.exam.core.script.api;

/**
 * Read-only response rule set of an item, as seen by scripts.
 */
public interface ImmutableResponseRuleSet extends Scriptable {
}
