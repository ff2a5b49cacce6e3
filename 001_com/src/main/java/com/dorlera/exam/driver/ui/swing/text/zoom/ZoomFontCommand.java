/*
 * Scales the font size of one text element and writes it back into the document as a character
 * attribute. applyZoom picks the base size: the element's "unadjusted_font_size" attribute if it
 * has one, otherwise the document's default font size. It scales that size by the zoom factor.
 * applyCharacterAttributes then adjusts the result for the media DPI and sets it over the
 * element's whole span. The returned set holds only the new FontSize, or is empty when there is no
 * base size.
 */
package com.dorlera.exam.driver.ui.swing.text.zoom;

import com.dorlera.core.ui.util.UserInterfaceUtilities;
import com.dorlera.exam.driver.ui.swing.text.StyledTextDocument;
import com.dorlera.util.Validator;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import vue.exam.driver.ui.swing.text.zoom.ZoomFactor;

/**
 * Applies Zoom to the font within the Element.
 **/
public class ZoomFontCommand  implements ZoomCommand {

	private static void applyCharacterAttributes(final Element e, final StyledTextDocument doc, final MutableAttributeSet newAttributes, final int zoomedFontSize) {
		final int dpiAdjustedFontSize = UserInterfaceUtilities.getDPIAdjustedFontSize(zoomedFontSize,
																					  doc.getMedia().getDPI());
		newAttributes.addAttribute(StyleConstants.FontSize, dpiAdjustedFontSize);

		final int startOffset = e.getStartOffset();
		final int endOffset = e.getEndOffset();
		// Passing false merges the size into the existing character attributes instead of
		// replacing them, so bold, color and the rest stay on the range; the length end minus
		// start covers every offset of the element.
		doc.setCharacterAttributes(startOffset, endOffset - startOffset, newAttributes, false);
	}

	/**
	 * Inherited from ZoomCommand. Zooms the font, within the Element, by the ZoomFactor.
	 **/
	@Override
	public AttributeSet applyZoom(final Element e, final ZoomFactor zoomFactor, final StyledTextDocument doc) {
		Validator.notNull("e", e);
		Validator.notNull("zoomFactor", zoomFactor);
		Validator.notNull("doc", doc);

		final AttributeSet oldAttributes = e.getAttributes();
		final MutableAttributeSet newAttributes = new SimpleAttributeSet();
		// When present, this attribute must hold an Integer, because the cast below would
		// otherwise throw ClassCastException.
		final Object unadjustedFontSize = oldAttributes.getAttribute("unadjusted_font_size");

		if (unadjustedFontSize == null) {
			// If neither size is available, nothing is written and the empty attribute set is
			// returned.
			if (doc.getDefaultFont() != null) {
				final int zoomedFontSize = zoomFactor.apply(doc.getDefaultFont().getSize().intValue());
				applyCharacterAttributes(e, doc, newAttributes, zoomedFontSize);
			}
		} else {
			final int zoomedFontSize = zoomFactor.apply(((Integer) unadjustedFontSize).intValue());
			applyCharacterAttributes(e, doc, newAttributes, zoomedFontSize);
		}

		return newAttributes;
	}
}
