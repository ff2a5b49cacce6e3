package com.dorlera.exam.module.core.ui.components.common;

import javax.swing.text.Element;
import javax.swing.text.LabelView;

/**
 * View of a text run of the styled text components.
 */
public class PVLabelView extends LabelView {
    public PVLabelView( Element elem ){
        super( elem );
    }
}
