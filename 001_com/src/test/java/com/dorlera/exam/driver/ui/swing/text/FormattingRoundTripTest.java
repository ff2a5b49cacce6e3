/*
 * Checks that formatting survives being encoded into bytes and replayed onto a plain copy of the
 * same text. A StyledTextDocument parses HTML, and FormattingByteArrayBuilder encodes its runs and
 * paragraphs over a range. ApplyFormatting then writes those bytes onto a DefaultStyledDocument
 * that holds only the extracted characters. The target receives those characters before any
 * formatting is applied, so the encoded offsets line up with the source's.
 */
package com.dorlera.exam.driver.ui.swing.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.core.ui.util.Media;
import com.dorlera.exam.core.script.CompilerScriptAdapter;
import com.dorlera.exam.core.script.DesktopScriptAdapter;
import com.dorlera.exam.core.script.GroovyCompilerImpl;
import com.dorlera.exam.core.script.JavaScriptCompilerImpl;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

class FormattingRoundTripTest {

    @Test
    void formattingBytesPutTheRunsAndParagraphsBack() throws Exception {
        // Covers right alignment, bold, italic with underline, strike, superscript, a font run and
        // a left margin, plus three embedded objects: inline math, an image and a JavaScript dyn
        // block.
        final String html = "<html><body><p align=\"right\">a <b>b</b> <i><u>c</u></i> <s>d</s> x<sup>2</sup>"
            + " <font face=\"Arial\" size=\"14\" color=\"#00ff00\">e</font></p>"
            + "<p style=\"margin-left: 12pt\">m<math display=\"inline\"><mi>x</mi></math>"
            + " i<img src=\"a.gif\" width=\"10\"> <dyn type=\"text/javascript\">6*7</dyn></p></body></html>";
        final CompilerScriptAdapter compiler = new CompilerScriptAdapter();
        // The same CompilerScriptAdapter is handed to the document and to the byte builder below.
        final StyledTextDocument source = new StyledTextDocument(html, new HashMap<Integer, Style>(), compiler);
        // Encodes the whole document, from offset 0 to its length.
        final byte[] formatting = FormattingByteArrayBuilder.buildFormattingByteArray(source, 0, source.getLength(), compiler);

        final String text = source.getText(0, source.getLength());
        final DefaultStyledDocument target = new DefaultStyledDocument();
        // The target starts with the bare characters and null attributes, so any style found later
        // can only have come from the bytes.
        target.insertString(0, text, null);
        // Scripts are evaluated through Groovy and JavaScript compilers, and every image source is
        // resolved to a blank 20 by 10 icon, so no image file is read.
        final ApplyFormatting apply = new ApplyFormatting(new DesktopScriptAdapter(new GroovyCompilerImpl(), new JavaScriptCompilerImpl(null)),
            src -> new ImageIcon(new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB), src));
        // A Serif 12 default font and the default screen media are set before the bytes are
        // applied.
        apply.setDefaultFont(new FontDescriptor("Serif", 12, false, false));
        apply.setMedia(Media.DEFAULT_SCREEN);
        apply.applyFormatting(formatting, target, Color.BLACK, null, null, true, true);

        // Math, image and dyn each stand as one space in the source text, which gives the
        // placeholders after m and after i.
        assertEquals("a b c d x2 e\nm  i   ", text);
        assertEquals("a b c d x2 e\nm\u03bb i  42", target.getText(0, target.getLength()));
        // Attributes are compared only across the first paragraph, up to the m that starts the
        // second, where both texts still match offset for offset.
        for (int offset = 0; offset < text.indexOf('m'); offset++) {
            final AttributeSet expected = source.getCharacterElement(offset).getAttributes();
            final AttributeSet actual = target.getCharacterElement(offset).getAttributes();
            assertEquals(StyleConstants.isBold(expected), StyleConstants.isBold(actual), "bold at " + offset);
            assertEquals(StyleConstants.isItalic(expected), StyleConstants.isItalic(actual), "italic at " + offset);
            assertEquals(StyleConstants.isUnderline(expected), StyleConstants.isUnderline(actual), "underline at " + offset);
            assertEquals(StyleConstants.isStrikeThrough(expected), StyleConstants.isStrikeThrough(actual), "strike at " + offset);
            assertEquals(StyleConstants.isSuperscript(expected), StyleConstants.isSuperscript(actual), "superscript at " + offset);
            // Where the source has no foreground, the colour passed to applyFormatting, black, is
            // expected instead.
            final Color color = (Color) expected.getAttribute(StyleConstants.Foreground);
            assertEquals(color == null ? Color.BLACK : color, StyleConstants.getForeground(actual), "colour at " + offset);
        }
        final AttributeSet font = target.getCharacterElement(text.indexOf('e')).getAttributes();
        assertEquals("Arial", StyleConstants.getFontFamily(font));
        assertEquals(14, StyleConstants.getFontSize(font));
        assertEquals(StyleConstants.ALIGN_RIGHT, StyleConstants.getAlignment(target.getParagraphElement(0).getAttributes()));
        // The 12pt left margin is expected to arrive as a left indent of 16.
        assertEquals(16f, StyleConstants.getLeftIndent(target.getParagraphElement(text.indexOf('m')).getAttributes()));
        // The character right after the i of the second paragraph is the image placeholder, which
        // must carry an icon.
        assertNotNull(StyleConstants.getIcon(target.getCharacterElement(text.indexOf('i', text.indexOf('m')) + 1).getAttributes()));
    }

    @Test
    void superscriptWithoutDefaultFontIsApplied() throws Exception {
        final CompilerScriptAdapter compiler = new CompilerScriptAdapter();
        final StyledTextDocument source = new StyledTextDocument("<html><body><p>x<sup>2</sup></p></body></html>",
            new HashMap<Integer, Style>(), compiler);
        final DefaultStyledDocument target = new DefaultStyledDocument();
        target.insertString(0, source.getText(0, source.getLength()), null);
        // With null for both the script adapter and the icon source, and no default font or media
        // set, the 2 at offset 1 must still come out superscripted.
        new ApplyFormatting(null, null).applyFormatting(
            FormattingByteArrayBuilder.buildFormattingByteArray(source, 0, source.getLength(), compiler),
            target, Color.BLACK, null, null, true, true);
        assertTrue(StyleConstants.isSuperscript(target.getCharacterElement(1).getAttributes()));
    }
}
