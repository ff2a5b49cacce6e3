package vue.exam.core.script.api;

/**
 * Read-only information on the installation the driver runs in, as seen by scripts.
 */
public interface Installation extends Scriptable {
}
