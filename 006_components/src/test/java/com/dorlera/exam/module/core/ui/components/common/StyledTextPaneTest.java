/*
 * Checks that StyledTextPane shows an XHTML fragment with the runtime configuration's font,
 * foreground and zoom, that it re-styles when the configuration changes, that a CSS background
 * color does not become the text color, and that a fragment which is not well formed throws.
 * Attributes are read from the character run holding a given piece of text.
 */
package com.dorlera.exam.module.core.ui.components.common;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StyledTextPaneTest {
	/**
	 * Item text in a 12-point Dialog font, the content foreground blue, at the given zoom factor.
	 */
	private static RuntimeConfiguration configuration(double zoom) {
		RuntimeConfiguration configuration = new RuntimeConfiguration(List.of());
		configuration.addFont(RuntimeConfiguration.FontCategory.ITEM_TEXT, new Font(Font.DIALOG, Font.PLAIN, 12));
		configuration.addColor(RuntimeConfiguration.ColorCategory.CONTENT_FOREGROUND, Color.BLUE);
		configuration.setZoomFactor(zoom);
		return configuration;
	}

	/**
	 * Returns the attributes of the character element holding the first character of the first
	 * occurrence of text.
	 */
	private static AttributeSet at(StyledTextPane pane, String text) {
		return pane.getStyledDocument().getCharacterElement(pane.getText().indexOf(text)).getAttributes();
	}

	@Test
	void showsFragmentWithConfiguredFontsAndZoom(@TempDir Path dir) throws Exception {
		// A real 4 by 4 PNG in the temporary directory, so that the img tag has a file to load.
		File png = dir.resolve("dot.png").toFile();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		StyledTextPane pane = new StyledTextPane(configuration(2.0));
		pane.setContent("Plain <b>bold</b> <font size=\"10\">ten</font><br/><i>x</i><img src=\"" + png + "\" width=\"5\" height=\"4\"/>");

		// The br becomes "\n", and the image takes one character at the end of the text, which is
		// where the icon is looked up below.
		assertEquals("Plain bold ten\nx ", pane.getText());
		assertEquals(16f, pane.getFont().getSize2D());
		assertEquals(Color.BLUE, pane.getForeground());
		assertTrue(StyleConstants.isBold(at(pane, "bold")));
		assertFalse(StyleConstants.isBold(at(pane, "Plain")));
		assertTrue(StyleConstants.isItalic(at(pane, "x")));
		assertEquals(27, StyleConstants.getFontSize(at(pane, "ten")));
		Icon icon = StyleConstants.getIcon(pane.getStyledDocument().getCharacterElement(pane.getText().length() - 1).getAttributes());
		// The img width of 5 is scaled by the zoom factor: 5 × 2.0 = 10.
		assertEquals(10, icon.getIconWidth());

		// Changing the configuration re-styles the content already shown without another
		// setContent; the size of "ten" falls from 27 to 13.
		pane.setRuntimeConfiguration(configuration(1.0));
		assertEquals(13, StyleConstants.getFontSize(at(pane, "ten")));
	}

	@Test
	void backgroundColorIsNotTheTextColor() {
		StyledTextPane pane = new StyledTextPane(configuration(1.0));
		pane.setContent("<span style=\"background-color: #ff0000\">x</span>");
		// A background-color style must not be applied as the foreground of the text.
		assertNotEquals(Color.RED, StyleConstants.getForeground(at(pane, "x")));
	}

	@Test
	void fragmentMustBeWellFormed() {
		StyledTextPane pane = new StyledTextPane(configuration(1.0));
		// The unclosed br makes the fragment not well formed, and setContent reports this with a
		// RuntimeException carrying this message.
		RuntimeException error = assertThrows(RuntimeException.class, () -> pane.setContent("a<br>b"));
		assertEquals("Error setting content on text pane", error.getMessage());
	}
}
