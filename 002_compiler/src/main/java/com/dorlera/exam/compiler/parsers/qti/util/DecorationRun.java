package com.dorlera.exam.compiler.parsers.qti.util;

/**
 * A labelled run of text inside a text page component: the component's name, and the start and
 * length of the run in the component's raw text.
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

    public String getComponentName() {
        return componentName;
    }

    public int getLength() {
        return length;
    }

    public int getStart() {
        return start;
    }

    @Override
    public String toString() {
        return componentName + "[" + start + "+" + length + "]";
    }
}
