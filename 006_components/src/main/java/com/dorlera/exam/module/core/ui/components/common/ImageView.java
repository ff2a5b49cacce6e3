package com.dorlera.exam.module.core.ui.components.common;

import javax.swing.text.Element;
import javax.swing.text.IconView;

/**
 * View of an image (an icon run) in the styled text components.
 */
public class ImageView extends IconView {
    public ImageView( Element elem ){
        super( elem );
    }
}
