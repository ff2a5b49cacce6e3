package com.dorlera.core.ui.screen;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A screen size to show an exam in: the full screen, or a width and height in pixels named
 * "<i>width</i>x<i>height</i>" (e.g. "1024x768").
 */
public final class ScreenDimension {

    /**
     * The whole screen.
     */
    public static final ScreenDimension FULL_SCREEN = new ScreenDimension("Full Screen");

    private static final Pattern SIZE = Pattern.compile("(\\d+)x(\\d+)", Pattern.CASE_INSENSITIVE);

    private final String name;

    private ScreenDimension(final String name) {
        this.name = name;
    }

    /**
     * Returns the dimension with the name.
     *
     * @param name "Full Screen" or "<i>width</i>x<i>height</i>"
     * @return the dimension
     * @throws IllegalArgumentException if the name is neither
     */
    public static ScreenDimension forName(final String name) {
        if (FULL_SCREEN.name.equalsIgnoreCase(name)) {
            return FULL_SCREEN;
        }
        Matcher matcher = SIZE.matcher(name == null ? "" : name.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Unknown screen dimension: " + name);
        }
        return new ScreenDimension(Integer.parseInt(matcher.group(1)) + "x" + Integer.parseInt(matcher.group(2)));
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ScreenDimension && name.equals(((ScreenDimension) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
