package vue.exam.core.util;

/**
 * A span of time in milliseconds, as handed to scripts for timed sections.
 */
public final class Duration {

    private final long milliseconds;

    public Duration(long milliseconds) {
        this.milliseconds = milliseconds;
    }

    public long getMilliseconds() {
        return milliseconds;
    }

    @Override
    public String toString() {
        return milliseconds + "ms";
    }
}
