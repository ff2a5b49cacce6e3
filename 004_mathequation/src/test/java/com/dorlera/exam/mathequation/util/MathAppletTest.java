/*
 * Starts MathApplet instances through a stub applet context and reaches the editor and palette
 * tabs through the BorderLayout of the applet's first component. The tests cover the tab layout,
 * MathML round trips, font size parameters and the image bytes. They are skipped when there is no
 * display.
 */
package com.dorlera.exam.mathequation.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dorlera.exam.mathequation.MathEditor;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** An applet needs a display: these tests run under xvfb-run and are skipped when headless. */
class MathAppletTest {
	private static final String MATHML = "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>";

	@BeforeAll
	static void needsDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
	}

	/**
	 * Starts an applet through a stub whose only parameter is fontSize; every other parameter,
	 * base and context is null. It calls init before start, the order an applet host uses.
	 */
	private static MathApplet start(final String fontSize) {
		MathApplet applet = new MathApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return "fontSize".equals(name) ? fontSize : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		applet.start();
		return applet;
	}

	/**
	 * Assumes the applet's first child is its dialog panel.
	 */
	private static JPanel dialog(MathApplet applet) {
		return (JPanel) applet.getComponent(0);
	}

	/**
	 * Sets the same MATHML before measuring, so heights are compared on equal content; this
	 * replaces any markup the applet held.
	 */
	private static int editorHeight(MathApplet applet) {
		BorderLayout layout = (BorderLayout) dialog(applet).getLayout();
		applet.SetMathML(MATHML);
		return ((MathEditor) layout.getLayoutComponent(BorderLayout.CENTER)).getPreferredSize().height;
	}

	@Test
	void initShowsEditorAndPaletteTabs() {
		MathApplet applet = start("18");
		JPanel panel = dialog(applet);
		assertEquals("DialogPanel", panel.getName());
		BorderLayout layout = (BorderLayout) panel.getLayout();
		MathEditor editor = (MathEditor) layout.getLayoutComponent(BorderLayout.CENTER);
		JTabbedPane tabs = (JTabbedPane) layout.getLayoutComponent(BorderLayout.SOUTH);
		// One tab per palette name, the first titled with the first name.
		assertEquals(editor.getPaletteNames().size(), tabs.getTabCount());
		assertEquals(editor.getPaletteNames().get(0), tabs.getTitleAt(0));
	}

	@Test
	void mathMLRoundTrips() {
		MathApplet applet = start(null);
		applet.SetMathML(MATHML);
		assertEquals(MATHML, applet.GetMathML());
		assertEquals(MATHML, applet.GetMathMLContent());
	}

	@Test
	void setFontSizeApplies() {
		MathApplet applet = start(null);
		int before = editorHeight(applet);
		applet.SetFontSize("40");
		assertTrue(editorHeight(applet) > before);
	}

	@Test
	void badFontSizeKeepsDefault() {
		// Both a non-numeric size and 77, which MathEditorTest expects setFontSize to reject, must
		// leave the editor at the default height.
		int defaultHeight = editorHeight(start(null));
		assertEquals(defaultHeight, editorHeight(start("large")));
		assertEquals(defaultHeight, editorHeight(start("77")));
	}

	@Test
	void getImageReturnsPng() throws Exception {
		MathApplet applet = start(null);
		applet.SetMathML(MATHML);
		// ImageIO.read returns null for bytes it cannot decode, hence the null check before the
		// width.
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(applet.GetImage()));
		assertNotNull(image);
		assertTrue(image.getWidth() > 0);
	}
}
