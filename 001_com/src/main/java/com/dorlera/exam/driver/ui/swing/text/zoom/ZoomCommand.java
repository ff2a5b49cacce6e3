package com.dorlera.exam.driver.ui.swing.text.zoom;

import com.dorlera.exam.driver.ui.swing.text.StyledTextDocument;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;

import vue.exam.driver.ui.swing.text.zoom.ZoomFactor;

/**
 * Applies a zoom factor to one kind of attribute of a document element.
 */
public interface ZoomCommand {

    /**
     * @param e the element to zoom
     * @param zoomFactor the zoom factor
     * @param doc the document the element belongs to
     * @return the attributes set on the element
     */
    AttributeSet applyZoom(Element e, ZoomFactor zoomFactor, StyledTextDocument doc);
}
