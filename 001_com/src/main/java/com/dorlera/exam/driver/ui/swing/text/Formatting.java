package com.dorlera.exam.driver.ui.swing.text;

/**
 * Applies the value of one HTML tag or attribute to a range of a styled text document.
 */
public interface Formatting {

    /**
     * @param document the document to format
     * @param start start offset of the range
     * @param end end offset of the range
     * @param value the tag's or attribute's value
     */
    void apply(StyledTextDocument document, int start, int end, Object value);
}
