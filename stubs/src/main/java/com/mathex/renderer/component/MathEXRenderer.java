/*
 * Stand-in for the commercial MathEX renderer (com.mathex), which no registry serves: it keeps the
 * presentation MathML it is given and draws its token text plainly (see PlainMathComponent).
 */
package com.mathex.renderer.component;

public class MathEXRenderer extends PlainMathComponent {

    public String getMmlPresent() {
        return getMarkup();
    }

    public void setMmlPresent(String presentation) {
        setMarkup(presentation == null ? "" : presentation);
    }

    /** No effect: the plain drawing has no baseline to align. */
    public void setAutoAlign(boolean autoAlign) {
    }

    /** No effect: the stand-in anti-aliases every size while anti-aliasing is on. */
    public void setAntiAliasFontSize(String size) {
    }
}
