package com.dorlera.exam.driver.ui.swing.text.image;

import java.io.IOException;

import javax.swing.ImageIcon;

/**
 * Finds the image that an image source of a styled text names.
 */
public interface ImageResolver {

    /**
     * @param source the image source, as written in the formatting
     * @return the image
     * @throws IOException if the image cannot be read
     */
    ImageIcon resolve(String source) throws IOException;
}
