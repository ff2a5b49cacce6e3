package com.dorlera.exam.module.core.ui.components.common;

import javax.swing.text.Element;
import javax.swing.text.ParagraphView;

/**
 * Paragraph view of the styled text components.
 */
public class PVParagraphView extends ParagraphView {
    public PVParagraphView( Element elem ){
        super( elem );
    }
}
