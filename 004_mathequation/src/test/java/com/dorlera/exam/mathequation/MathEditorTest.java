/*
 * Tests a MathEditor's rules: it starts empty with no image, MathML round-trips through both
 * getMathMl forms, unknown palette names and font size 77 are rejected, null markup is rejected,
 * the palette name list is unmodifiable, reset empties it, and setFont's size raises the preferred
 * height.
 */
package com.dorlera.exam.mathequation;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Font;

import org.junit.jupiter.api.Test;

class MathEditorTest {
	private static final String MATHML = "<math><mi>a</mi></math>";

	@Test
	void markupTypeAndPaletteRules() {
		MathEditor editor = new MathEditor();
		assertTrue(editor.isEmpty());
		assertNull(editor.getImage());
		editor.setMathMl(MATHML);
		// A null type is expected to give back the same markup as the no-argument form.
		assertEquals(MATHML, editor.getMathMl(null));
		assertEquals(MATHML, editor.getMathMl());
		assertThrows(RuntimeException.class, () -> editor.getPalette(""));
		assertThrows(RuntimeException.class, () -> editor.getPalette("operators"));
		assertThrows(UnsupportedOperationException.class, () -> editor.getPaletteNames().clear());
		assertThrows(RuntimeException.class, () -> editor.setFontSize(77));
		assertThrows(RuntimeException.class, () -> editor.setMathMl(null));
		editor.reset();
		assertTrue(editor.isEmpty());
	}

	@Test
	void setFontPassesItsSize() {
		MathEditor editor = new MathEditor();
		editor.setMathMl(MATHML);
		editor.setFontSize(12);
		int small = editor.getPreferredSize().height;
		editor.setFont(new Font(Font.SERIF, Font.PLAIN, 40));
		assertTrue(editor.getPreferredSize().height > small);
	}
}
