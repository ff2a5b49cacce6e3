package com.dorlera.core.ui.util;

import java.awt.Dimension;
import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Scales font sizes and images from the reference screen ({@link Media#DEFAULT_SCREEN}) to a
 * given resolution.
 */
public final class UserInterfaceUtilities {

    private UserInterfaceUtilities() {
    }

    /**
     * @param size font size for the reference screen
     * @param dpi target resolution
     * @return the size scaled by dpi over the reference resolution, rounded
     */
    public static int getDPIAdjustedFontSize(int size, int dpi) {
        return Math.round(size * (float) dpi / Media.DEFAULT_SCREEN.getDPI());
    }

    /**
     * Scales an icon of the actual size to the target size, given for the media.
     */
    public static ImageIcon scaleImageIcon(ImageIcon icon, Dimension targetSize, Dimension actualSize, Media media) {
        final double dpiFactor = (double) media.getDPI() / Media.DEFAULT_SCREEN.getDPI();
        final int width = (int) Math.round(targetSize.width * dpiFactor);
        final int height = (int) Math.round(targetSize.height * dpiFactor);
        if (width <= 0 || height <= 0 || (width == actualSize.width && height == actualSize.height)) {
            return icon;
        }
        return scaled(icon, width, height);
    }

    /**
     * Scales an icon by the zoom and by the media's resolution over the reference resolution.
     */
    public static ImageIcon scaleImageIcon(ImageIcon icon, double zoom, Media media) {
        final double factor = zoom * media.getDPI() / Media.DEFAULT_SCREEN.getDPI();
        final int width = (int) Math.round(icon.getIconWidth() * factor);
        final int height = (int) Math.round(icon.getIconHeight() * factor);
        if (width <= 0 || height <= 0 || (width == icon.getIconWidth() && height == icon.getIconHeight())) {
            return icon;
        }
        return scaled(icon, width, height);
    }

    private static ImageIcon scaled(ImageIcon icon, int width, int height) {
        final ImageIcon result = new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
        result.setDescription(icon.getDescription());
        return result;
    }
}
