package com.dorlera.exam.mathequation.util;

import java.awt.Color;

/**
 * Converts colors to the string form the equation components take.
 */
public final class ColorUtil {

    private ColorUtil() {
    }

	/**
	 * Returns the color as <code>"#rrggbb"</code> (alpha is dropped).
	 * 
	 * @param color
	 *            the color, may be null
	 * @return the color string, or null for a null color
	 */
    public static String colorToString(Color color) {
        return color == null ? null : String.format("#%06x", color.getRGB() & 0xFFFFFF);
    }
}
