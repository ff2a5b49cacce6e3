package vue.exam.driver.ui.swing.text.zoom;

/**
 * A zoom factor for text and images; 1 leaves sizes unchanged.
 */
public final class ZoomFactor {

    private float factor;

    public ZoomFactor(float factor) {
        this.factor = factor;
    }

    /**
     * @param size a size in points or pixels
     * @return the size times the factor, rounded
     */
    public int apply(int size) {
        return Math.round(size * factor);
    }

    public float getFactor() {
        return factor;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    @Override
    public String toString() {
        return String.valueOf(factor);
    }
}
