/*
 * Checks a set of small helpers only through their visible results: a resource locator, version
 * parsing and ordering, cell references, colour and CSS value parsing, style-attribute parsing,
 * byte-order-mark detection, the temporary-file directory and polygon geometry. Each test gets a
 * JUnit temporary directory, so anything written there is removed after the run. The temp-file
 * block changes the java.io.tmpdir system property, which the whole JVM shares, so it restores the
 * property and re-initialises the directory in a finally block.
 */
package com.dorlera.exam.core.module.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.exam.core.util.CellIdent;
import com.dorlera.exam.core.util.Version;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PushbackInputStream;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vue.exam.core.util.ColorParser;
import vue.exam.core.util.ComputationalGeometry;
import vue.exam.core.util.UTFFileType;
import vue.exam.driver.ui.swing.text.AttributeParser;
import vue.exam.driver.ui.swing.text.html.CSSValueConverter;
import vue.exam.util.TempFileUtil;

class ResourcesAndUtilitiesTest {

    @Test
    void locatorFindsClasspathResourcesAndReturnsNullForMissingOnes(@TempDir Path directory) throws Exception {
        final ResourceLocatorService locator = new ResourceLocatorService(new ExamComponentResourceManager(directory.toFile()));
        // The locator is built over an empty temporary directory, so a hit here needs a
        // components/sample.txt resource visible to the locator; a missing name and an empty name
        // both give null rather than an exception.
        final File found = locator.findFile("components/sample.txt");
        assertEquals("sample.txt", found.getName());
        assertTrue(found.isFile());
        assertNull(locator.findFile("components/missing.txt"));
        assertNull(locator.findFile(""));
    }

    @Test
    void smallUtilitiesDoWhatTheirCallersNeed(@TempDir Path directory) throws Exception {
        // Components compare as numbers, not text: 2 < 10, so 1.2.3 is older than 1.10.0, although
        // plain string order would put "1.2.3" after "1.10.0".
        assertTrue(Version.makeVersion("1.2.3").lessThan(new Version(1, 10, 0)));
        assertEquals(new Version(2, 0, 1), new Version("2-0-1", "-"));
        // Empty text gives null from makeVersion instead of throwing, while the constructor below
        // throws NumberFormatException for the two-part "1.2".
        assertNull(Version.makeVersion(""));
        assertThrows(NumberFormatException.class, () -> new Version("1.2"));

        final CellIdent cell = new CellIdent("AB12");
        // Columns count from zero: A to Z are 0 to 25, AA is 26 and AB is 27; row 12 becomes 11,
        // so rows are zero-based as well.
        assertEquals(27, cell.getColNum());
        assertEquals(11, cell.getRowNum());

        assertEquals(Color.RED, ColorParser.getColor("red"));
        assertEquals(Color.GREEN, ColorParser.getColor("#00ff00"));
        // A hex colour is accepted with or without the leading '#'; an unknown colour name throws.
        assertEquals(Color.BLUE, ColorParser.getColor("0000ff"));
        assertThrows(IllegalArgumentException.class, () -> ColorParser.getColor("mauve"));

        // Points convert to pixels at 4/3: 12pt × 4/3 = 16. Text ending in px is rejected.
        assertEquals(16f, CSSValueConverter.toFloat("12pt"));
        assertThrows(IllegalArgumentException.class, () -> CSSValueConverter.toFloat("12px"));
        // Each channel is written as two lowercase hex digits, so the 5 of green becomes "05".
        assertEquals("#ff0500", CSSValueConverter.toRGBHex(new Color(255, 5, 0)));

        final String whiteSpace = AttributeParser.parseAttributes("white-space: pre-wrap; text-indent: 2pt;").get("white-space");
        assertArrayEquals(new String[] {"pre-wrap"}, AttributeParser.getValues(whiteSpace));
        assertEquals(Arrays.asList(1, 2), AttributeParser.parseInts("tabs: 1, 2"));

        // The pushback buffer of four bytes gives fromStream room to unread what it reads ahead.
        // After the three UTF-8 mark bytes are recognised, the next read returns 'x', so the mark
        // itself is consumed.
        final PushbackInputStream bom = new PushbackInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'x'}), 4);
        assertEquals(UTFFileType.UTF8, UTFFileType.fromStream(bom));
        assertEquals('x', bom.read());
        final PushbackInputStream utf16 = new PushbackInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xFE, (byte) 0xFF, 0, 'y'}), 4);
        assertEquals("UTF-16", UTFFileType.fromStream(utf16).getShortName());
        // FE FF is detected as UTF-16, and the next read gives 0, the first byte after the
        // two-byte mark.
        assertEquals(0, utf16.read());

        final String tmp = System.getProperty("java.io.tmpdir");
        try {
            System.setProperty("java.io.tmpdir", directory.toString());
            TempFileUtil.initTempFileDirectory();
            final File temp = TempFileUtil.createTempFile("compileSource", ".xml");
            assertEquals(TempFileUtil.getTempFileDirectory(), temp.getParentFile());
            assertTrue(new File(TempFileUtil.getTempFileDirectory(), "sub").mkdir());
            TempFileUtil.cleanUp();
            // cleanUp empties the directory of files and of subdirectories, shown by the "sub"
            // directory made above.
            assertEquals(0, TempFileUtil.getTempFileDirectory().list().length);
            assertTrue(TempFileUtil.getTempFileDirectory().delete());
            // Calling cleanUp again after the directory itself has been deleted must not throw.
            TempFileUtil.cleanUp();
        }
        finally {
            System.setProperty("java.io.tmpdir", tmp);
            TempFileUtil.initTempFileDirectory();
        }

        // The bounding-box centre (5,5) of this L shape lies outside it, since both x and y exceed
        // 4, so the found point must lie inside one of the arms.
        final Polygon l = new Polygon(new int[] {0, 10, 10, 4, 4, 0}, new int[] {0, 0, 4, 4, 10, 10}, 6);
        assertTrue(l.contains(ComputationalGeometry.findSinglePointInsideSimplePolygon(l)));
        // Two slots from below reach into the triangle at the top vertex; the slanted one crosses its middle.
        final Polygon slots = new Polygon(new int[] {0, 100, 100, 70, -6, -10, 60, 2, 2, -2, -2, -100, -100},
            new int[] {100, 0, -100, -100, 74, 70, -100, -100, 4, 4, -100, -100, 0}, 13);
        assertTrue(slots.contains(ComputationalGeometry.findSinglePointInsideSimplePolygon(slots)));
        // The shoelace sum of this order is 0 − 1 − 1 + 0 = −2, which is reported as clockwise;
        // the reverse order below gives +2 and is not.
        assertTrue(ComputationalGeometry.pointsAreClockwise(new Point[] {new Point(0, 0), new Point(0, 1), new Point(1, 1), new Point(1, 0)}));
        assertFalse(ComputationalGeometry.pointsAreClockwise(new Point[] {new Point(0, 0), new Point(1, 0), new Point(1, 1), new Point(0, 1)}));
    }
}
