package vue.exam.core.content;

/**
 * The platforms that deliver exam content.
 */
public final class Platform {

    private Platform() {
        // Holder of DeliveryPlatform only.
    }

    /**
     * The delivery drivers: ATHENA is the desktop driver, MINERVA the web (browser) driver.
     */
    public enum DeliveryPlatform {
        ATHENA,
        MINERVA
    }
}
