/*
 * Holds the default font of a styled text as four fixed values read back through getters; the size
 * is an Integer in points rather than an int, so a descriptor can be made with no size at all
 * (null), and toString prints all four fields in one bracketed line.
 */
package com.dorlera.exam.driver.ui.swing.text;

/**
 * The default font of a styled text: face, size in points, bold and italic.
 */
public final class FontDescriptor {

    private final String face;
    private final Integer size;
    private final boolean bold;
    private final boolean italic;

    public FontDescriptor(String face, Integer size, boolean bold, boolean italic) {
        this.face = face;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
    }

    public String getFace() {
        return face;
    }

    public Integer getSize() {
        return size;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    @Override
    public String toString() {
        return "[FontDescriptor: face=" + face + ", size=" + size + ", bold=" + bold + ", italic=" + italic + "]";
    }
}
