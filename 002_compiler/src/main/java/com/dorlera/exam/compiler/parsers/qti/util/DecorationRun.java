package com.dorlera.exam.compiler.parsers.qti.util;

/**
 * A labelled run of text in a text page component: the component's name, and the start and length
 * of the run in the component's plain text.
 */
public final class DecorationRun {
    private final String componentName;
    private final int start;
    private final int length;

    public DecorationRun(String componentName, int start, int length) {
        this.componentName = componentName;
        this.start = start;
        this.length = length;
    }

    @Override
    public String toString() {
        return "[DecorationRun: " + componentName + " " + start + "+" + length + "]";
    }
}
