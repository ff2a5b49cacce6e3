package com.dorlera.exam.geck.util;

import java.util.Locale;

/**
 * A string label that equals any case variant of itself.  It keeps its original spelling for
 * {@link #toString()}.
 */
final class CaseInsensitiveLabel {

    private final String label;

    private final String key;

    /**
     * Constructor
     * @param label The label; may not be null.
     */
    CaseInsensitiveLabel(String label) {
        if(label == null){
            throw new NullPointerException("Null: label");
        }
        this.label = label;
        this.key = label.toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CaseInsensitiveLabel && key.equals(((CaseInsensitiveLabel) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return label;
    }
}
