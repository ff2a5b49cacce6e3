/*
 * Each constant carries four flags telling which sides of the table's outer border are drawn. The
 * getters only read them back.
 */
package com.dorlera.exam.module.core.ui.components.sortabletable;

/**
 * Sides of the table's outer border that are drawn, as the HTML frame attribute names them.
 */
public enum TableFrameType {
    /**
     * No side is drawn.
     */
    VOID(false, false, false, false),
    ABOVE(true, false, false, false),
    BELOW(false, false, true, false),
    HSIDES(true, false, true, false),
    LHS(false, true, false, false),
    RHS(false, false, false, true),
    VSIDES(false, true, false, true),
    /**
     * BOX and BORDER carry the same flags, so both draw all four sides.
     */
    BOX(true, true, true, true),
    BORDER(true, true, true, true);

    private final boolean top;
    private final boolean left;
    private final boolean bottom;
    private final boolean right;

    /**
     * The arguments run top, left, bottom, right; BELOW, for example, sets only the third one,
     * bottom.
     */
    TableFrameType(boolean top, boolean left, boolean bottom, boolean right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public boolean isTop() {
        return top;
    }

    public boolean isLeft() {
        return left;
    }

    public boolean isBottom() {
        return bottom;
    }

    public boolean isRight() {
        return right;
    }
}
