package com.dorlera.exam.mathequation;

/**
 * The two forms of MathML markup a <code>MathEditor</code> gives back.
 */
public enum MathMLType {
    /** Content markup: the meaning of the formula. */
    CONTENT,
    /** Presentation markup: the layout of the formula. */
    PRESENTATION
}
