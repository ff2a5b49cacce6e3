package com.dorlera.exam.compiler.parsers.qti.ext.handler;

/**
 * Collects the text of a LOFT element and the elements inside it, as the LOFT handlers write it
 * back out, for the LOFT handler to read at its end.
 */
public final class LOFTPassThroughAccumulator {
    private final StringBuilder text = new StringBuilder();

    public void append(String part) {
        text.append(part);
    }

    public String getText() {
        return text.toString();
    }

    public void reset() {
        text.setLength(0);
    }
}
