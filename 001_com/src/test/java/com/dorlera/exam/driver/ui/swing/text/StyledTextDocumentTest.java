/*
 * Checks how StyledTextDocument turns HTML into characters and attributes. Inline styles become
 * character attributes and paragraph alignment becomes a paragraph attribute. Images, ${...}
 * expressions and math each become a single space that carries its source as attributes. A zoom
 * factor is also checked to scale font sizes from the default font.
 */
package com.dorlera.exam.driver.ui.swing.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.core.ui.util.Media;
import com.dorlera.exam.core.script.CompilerScriptAdapter;

import java.awt.Color;
import java.util.HashMap;

import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

import vue.exam.driver.ui.swing.text.FormattingControlWord;

class StyledTextDocumentTest {

    @Test
    void htmlBecomesStyledTextAndZooms() throws Exception {
        final String html = "<html><body><p align=\"center\"><b>B</b><i>I</i><u>U</u>x<sub>2</sub><sup>3</sup>"
            + "<font face=\"Arial\" size=\"14\" color=\"red\">F</font></p>"
            + "<p>i<img src=\"a.gif\" width=\"10\" align=\"top\">s${user.name}m<math display=\"inline\"><mi>x</mi></math></p></body></html>";
        final StyledTextDocument doc = new StyledTextDocument(html, new HashMap<Integer, Style>(), new CompilerScriptAdapter());

        // Offsets used below: 0 to 6 are B, I, U, x, 2, 3 and F, 7 is the newline, 9 is the image
        // space, 11 the expression space and 13 the math space.
        assertEquals("BIUx23F\ni s m ", doc.getText(0, doc.getLength()));
        assertTrue(StyleConstants.isBold(attributes(doc, 0)));
        assertTrue(StyleConstants.isItalic(attributes(doc, 1)));
        assertTrue(StyleConstants.isUnderline(attributes(doc, 2)));
        assertTrue(StyleConstants.isSubscript(attributes(doc, 4)));
        assertTrue(StyleConstants.isSuperscript(attributes(doc, 5)));
        assertEquals("Arial", StyleConstants.getFontFamily(attributes(doc, 6)));
        assertEquals(14, StyleConstants.getFontSize(attributes(doc, 6)));
        assertEquals(Color.RED, StyleConstants.getForeground(attributes(doc, 6)));
        assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(doc.getParagraphElement(0).getAttributes()));

        final AttributeSet image = attributes(doc, 9);
        assertEquals("a.gif", image.getAttribute("image_src"));
        // The width is stored as an Integer, not as the string from the HTML.
        assertEquals(10, image.getAttribute("width"));
        assertEquals(FormattingControlWord.VA_TOP, image.getAttribute("align"));
        // The ${user.name} expression is stored as a script that returns system.user.name.
        assertEquals("return system.user.name", attributes(doc, 11).getAttribute("script_src"));
        assertEquals("<math display=\"inline\"><mi>x</mi></math>", attributes(doc, 13).getAttribute("math_expression"));

        // A default font of 10 with zoom factor 2 gives the bold B, which has no size of its own
        // in the HTML, a size of 20.
        doc.setDefaultFont(new FontDescriptor("Serif", 10, false, false));
        doc.setMedia(Media.DEFAULT_SCREEN);
        doc.setZoomFactor(2);
        doc.applyZoomFactor(null);
        assertEquals(20, StyleConstants.getFontSize(attributes(doc, 0)));
    }

    @Test
    void bareMathBlockKeepsItsExpression() throws Exception {
        // Without a display attribute, the math markup is kept exactly as written on the space
        // after m.
        final StyledTextDocument doc = new StyledTextDocument("<html><body><p>m<math><mi>x</mi></math></p></body></html>",
            new HashMap<Integer, Style>(), new CompilerScriptAdapter());
        assertEquals("m ", doc.getText(0, doc.getLength()));
        assertEquals("<math><mi>x</mi></math>", attributes(doc, 1).getAttribute("math_expression"));
    }

    private static AttributeSet attributes(StyledTextDocument doc, int offset) {
        return doc.getCharacterElement(offset).getAttributes();
    }
}
