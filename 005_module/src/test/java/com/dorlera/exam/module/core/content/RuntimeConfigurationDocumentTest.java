/*
 * Reads runtime configuration XML into a RuntimeConfigurationDocument through DocumentReader, then
 * checks the values it sets and the faults it reports. The read helper wraps each body in a
 * runtime_configuration root and names the component "table", so faults carry that name. One test
 * covers a full configuration, one an unavailable language, one the cases that become faults or
 * are skipped, and one the scaling of a tiny icon.
 */
package com.dorlera.exam.module.core.content;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlera.exam.module.ValidationFault;
import com.dorlera.exam.module.core.ViewMode;
import com.dorlera.exam.module.core.content.RuntimeConfiguration.ColorCategory;
import com.dorlera.exam.module.core.content.RuntimeConfiguration.FontCategory;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class RuntimeConfigurationDocumentTest {
	private static List<ValidationFault> read(RuntimeConfigurationDocument document, String body) {
		return DocumentReader.read("table", "<runtime_configuration>" + body + "</runtime_configuration>", document);
	}

	@Test
	void readsConfiguration() {
		RuntimeConfigurationDocument document = new RuntimeConfigurationDocument(null, null);
		// The language code is read with its spaces (" fr ") and comes out as "fr"; the view mode
		// element is upper case and its value lower case.
		List<ValidationFault> faults = read(document, "<language_code> fr </language_code><text_dir>rtl</text_dir>"
				+ "<VIEW_MODE>reviewer</VIEW_MODE><dpi>96</dpi><zoom_factor>1.5</zoom_factor><look_and_feel>metal</look_and_feel>"
				+ "<fonts><font ident='ItemText' face='Dialog' size='14' style='bold'/></fonts>"
				+ "<colors><color ident='contentForegroundColor'>#102030</color></colors>");
		assertEquals(List.of(), faults);
		RuntimeConfiguration configuration = document.getRuntimeConfiguration();
		assertEquals("fr", configuration.getLocale().getLanguage());
		assertFalse(configuration.isLTRText());
		assertEquals(ViewMode.REVIEWER, configuration.getViewMode());
		assertEquals(96, configuration.getDpi());
		// A zoom factor of 1.5 scales 10 to 15.
		assertEquals(15, configuration.scale(10));
		// Font ident 'ItemText' maps to FontCategory.ITEM_TEXT, and style 'bold' maps to
		// Font.BOLD.
		assertEquals(new Font("Dialog", Font.BOLD, 14), configuration.getFont(FontCategory.ITEM_TEXT));
		assertEquals(new Color(0x102030), configuration.getColor(ColorCategory.CONTENT_FOREGROUND));
	}

	@Test
	void unavailableLanguageIsReported() {
		// An unavailable language gives exactly one fault, naming the component and quoting the
		// code as language_code='qq'.
		List<ValidationFault> faults = read(new RuntimeConfigurationDocument(null, null), "<language_code>qq</language_code>");
		assertEquals(1, faults.size());
		assertEquals("table", faults.get(0).getComponentName());
		assertTrue(faults.get(0).getMessage().contains("language_code='qq'"));
	}

	@Test
	void badValuesBecomeFaultsAndUnknownElementsAreSkipped() {
		RuntimeConfigurationDocument document = new RuntimeConfigurationDocument(null, null);
		// Each new document has its own configuration instance, not a shared one.
		assertNotSame(document.getRuntimeConfiguration(), new RuntimeConfigurationDocument(null, null).getRuntimeConfiguration());
		// A dpi nested in an unknown element is skipped without a fault, so dpi stays at its
		// default of 72.
		assertEquals(List.of(), read(document, "<extra><dpi>300</dpi></extra>"));
		assertEquals(72, document.getRuntimeConfiguration().getDpi());
		// Each of these gives exactly one fault prefixed "Runtime Configuration: ": an unknown
		// color ident, a font with ident 'small' and style 'bolder', a non-numeric dpi and an
		// unclosed dpi element.
		for (String bad : new String[] {"<colors><color ident='nosuch'>#000000</color></colors>",
				"<fonts><font ident='small' face='Dialog' size='9' style='bolder'/></fonts>", "<dpi>9x</dpi>", "<dpi>"}) {
			List<ValidationFault> faults = read(new RuntimeConfigurationDocument(null, null), bad);
			assertEquals(1, faults.size(), bad);
			assertTrue(faults.get(0).getMessage().startsWith("Runtime Configuration: "), bad);
		}
	}

	@Test
	void onePixelIconScalesDown() {
		// Halving a 1x1 icon keeps it 1 pixel wide instead of 0.
		ImageIcon icon = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));
		assertEquals(1, RuntimeConfiguration.scaleImageIcon(icon, 0.5).getIconWidth());
	}
}
