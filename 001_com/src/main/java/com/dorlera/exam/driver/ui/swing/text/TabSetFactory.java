package com.dorlera.exam.driver.ui.swing.text;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * Makes a tab set from the tab_stops attribute of a paragraph: tab stops separated by commas or
 * spaces, each a position in pixels with an optional alignment after a colon (left, right,
 * center, decimal or bar), for example "36, 72:right".
 */
public final class TabSetFactory {

    private TabSetFactory() {
    }

    /**
     * @param tabStops the attribute value
     * @return the tab set, in the order given
     * @throws NumberFormatException if a position is not a number
     * @throws IllegalArgumentException if an alignment is unknown
     */
    public static TabSet make(String tabStops) {
        final List<TabStop> stops = new ArrayList<TabStop>();
        for (String stop : tabStops.trim().split("[,\\s]+")) {
            if (stop.isEmpty()) {
                continue;
            }
            final int colon = stop.indexOf(':');
            final float position = Float.parseFloat(colon < 0 ? stop : stop.substring(0, colon));
            final int alignment = colon < 0 ? TabStop.ALIGN_LEFT : alignment(stop.substring(colon + 1));
            stops.add(new TabStop(position, alignment, TabStop.LEAD_NONE));
        }
        return new TabSet(stops.toArray(new TabStop[stops.size()]));
    }

    private static int alignment(String name) {
        switch (name.toLowerCase()) {
            case "left":
                return TabStop.ALIGN_LEFT;
            case "right":
                return TabStop.ALIGN_RIGHT;
            case "center":
                return TabStop.ALIGN_CENTER;
            case "decimal":
                return TabStop.ALIGN_DECIMAL;
            case "bar":
                return TabStop.ALIGN_BAR;
            default:
                throw new IllegalArgumentException("Unknown tab alignment: " + name);
        }
    }
}
