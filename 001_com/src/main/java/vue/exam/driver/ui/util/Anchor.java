package vue.exam.driver.ui.util;

/**
 * Where a component sits in the space it is given. The horizontal part is the HTML alignment of
 * the component's text.
 */
public enum Anchor {

    NORTH_WEST("left"),
    NORTH("center"),
    NORTH_EAST("right"),
    WEST("left"),
    CENTER("center"),
    EAST("right"),
    SOUTH_WEST("left"),
    SOUTH("center"),
    SOUTH_EAST("right");

    private final String horizontalAlignment;

    Anchor(String horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * @return "left", "center" or "right"
     */
    public String getHorizontalAlignment() {
        return horizontalAlignment;
    }
}
