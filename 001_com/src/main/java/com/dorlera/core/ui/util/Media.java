package com.dorlera.core.ui.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * The media text and images are laid out for, with its resolution in dots per inch.
 */
public enum Media {

    /**
     * The screen the program runs on; 96 DPI when there is no screen.
     */
    TARGET_SCREEN {
        @Override
        public int getDPI() {
            return GraphicsEnvironment.isHeadless() ? DEFAULT_DPI : Toolkit.getDefaultToolkit().getScreenResolution();
        }
    },

    /**
     * The reference screen that sizes are given for: 96 DPI.
     */
    DEFAULT_SCREEN {
        @Override
        public int getDPI() {
            return DEFAULT_DPI;
        }
    };

    private static final int DEFAULT_DPI = 96;

    /**
     * @return resolution in dots per inch
     */
    public abstract int getDPI();
}
