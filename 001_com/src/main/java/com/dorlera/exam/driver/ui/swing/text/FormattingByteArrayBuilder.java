/*
 * Turns a range of a styled document into one byte array in two passes. It first collects the
 * character runs and paragraphs covering the range. It then turns each run's and paragraph's
 * attributes into a format block and gives equal blocks one shared index; descriptors name that
 * index and carry start and end positions relative to the range start. The marker attributes on
 * the runs add math, object, image and script descriptors, and each script is checked by the
 * ScriptAdapter as it is met. Every section is written as a control word, a short count and its
 * entries, all through the small word, position and text helpers.
 */
package com.dorlera.exam.driver.ui.swing.text;

import com.dorlera.exam.core.script.ScriptAdapter;
import com.dorlera.exam.core.script.ScriptType;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.script.ScriptException;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import vue.exam.driver.ui.swing.text.FormattingControlWord;

/**
 * Writes the formatting of a styled text document as the bytes that ApplyFormatting puts back on
 * the document's plain text. Sections come in the order ApplyFormatting needs: character formats
 * before the runs that name them, paragraph formats before the paragraphs, then math, objects,
 * images and scripts. Empty sections are left out. Positions are character offsets from the start
 * of the range written; text values are preceded by the float {@value #VERSION}.
 */
public final class FormattingByteArrayBuilder {

	/**
	 * Written by text() ahead of every string value, so a reader can tell how the string that
	 * follows is laid out.
	 */
	private static final float VERSION = 1f;

	private FormattingByteArrayBuilder() {
	}

	/**
	 * Returns the length of the plain text that the given styled text HTML gives, which is where
	 * text appended after it starts.
	 *
	 * @throws InvalidHTMLException if the HTML cannot be read
	 */
	public static int calculateRawLength(String html, ScriptAdapter scriptAdapter) throws IOException, BadLocationException, InvalidHTMLException {
		try {
			// The HTML is parsed into a full document with an empty style map, and its length is
			// the plain text length the HTML turns into.
			return new StyledTextDocument(html, new HashMap<Integer, Style>(), scriptAdapter).getLength();
		}
		catch (RuntimeException ex) {
			// A parse failure comes out as a RuntimeException and is rethrown as the checked
			// InvalidHTMLException; String.valueOf turns a null message into the text "null".
			throw new InvalidHTMLException(String.valueOf(ex.getMessage()), ex);
		}
	}

	/**
	 * Writes the formatting of the document between start and end. Each script is validated
	 * with the script adapter first, so a script the adapter refuses stops the writing.
	 */
	public static byte[] buildFormattingByteArray(DefaultStyledDocument doc, int start, int end, ScriptAdapter scriptAdapter)
		throws IOException, ScriptException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		final List<Element> runs = new ArrayList<Element>();
		// Each step jumps to the end of the run found, so every run touching the range is listed
		// once; the first may begin before start and the last may end after end, which the
		// clipping below allows for. An empty range lists no runs.
		for (int position = start; position < end; ) {
			final Element run = doc.getCharacterElement(position);
			runs.add(run);
			position = run.getEndOffset();
		}
		final List<Element> paragraphs = new ArrayList<Element>();
		// The bound is <= rather than <, so the paragraph holding end is still taken when end
		// falls on a paragraph's first offset; even an empty range gets one paragraph.
		for (int position = start; position <= end; ) {
			final Element paragraph = doc.getParagraphElement(position);
			paragraphs.add(paragraph);
			position = paragraph.getEndOffset();
		}

		// ByteBuffer equality compares the bytes left in the buffer, so identical formats meet as
		// one key. Insertion order matches index order, so writing keySet in order puts format n
		// at place n. Example: runs with formats A, B, A get indices 0, 1, 0, and the section
		// holds A then B.
		final Map<ByteBuffer, Integer> characterFormats = new LinkedHashMap<ByteBuffer, Integer>();
		final ByteArrayOutputStream runDescriptors = new ByteArrayOutputStream();
		for (Element run : runs) {
			final int format = indexOf(characterFormats, characterFormat(run.getAttributes()));
			// DataOutputStream does no buffering of its own, so a new wrapper for each run writes
			// straight into runDescriptors and needs no flush.
			final DataOutputStream descriptor = new DataOutputStream(runDescriptors);
			word(descriptor, FormattingControlWord.RUN_DESCRIPTOR);
			// Positions are clipped to the range and shifted to start at zero: a run from 10 to 30
			// in a range from 20 to 40 is written as 0 to 10.
			position(descriptor, FormattingControlWord.RUN_START, Math.max(run.getStartOffset(), start) - start);
			position(descriptor, FormattingControlWord.RUN_END, Math.min(run.getEndOffset(), end) - start);
			word(descriptor, FormattingControlWord.RUN_FONT);
			descriptor.writeShort(format);
			word(descriptor, FormattingControlWord.END);
		}
		// The format table is written before the run descriptors that refer to it by index; a
		// section with no entries writes nothing at all.
		writeSection(out, FormattingControlWord.CHARACTER_FORMATTING, characterFormats.keySet());
		writeSection(out, FormattingControlWord.RUN_DESCRIPTORS, runs.size(), runDescriptors);

		final Map<ByteBuffer, Integer> paragraphFormats = new LinkedHashMap<ByteBuffer, Integer>();
		final ByteArrayOutputStream paragraphDescriptors = new ByteArrayOutputStream();
		for (Element paragraph : paragraphs) {
			final int format = indexOf(paragraphFormats, paragraphFormat(paragraph.getAttributes()));
			final DataOutputStream descriptor = new DataOutputStream(paragraphDescriptors);
			word(descriptor, FormattingControlWord.PARAGRAPH_DESCRIPTOR);
			position(descriptor, FormattingControlWord.PARAGRAPH_START, Math.max(paragraph.getStartOffset(), start) - start);
			// Clipped like runs, since the last paragraph usually ends past end.
			position(descriptor, FormattingControlWord.PARAGRAPH_END, Math.min(paragraph.getEndOffset(), end) - start);
			word(descriptor, FormattingControlWord.PARAGRAPH_FORMAT);
			descriptor.writeShort(format);
			word(descriptor, FormattingControlWord.END);
		}
		writeSection(out, FormattingControlWord.PARAGRAPH_FORMATTING, paragraphFormats.keySet());
		writeSection(out, FormattingControlWord.PARAGRAPH_DESCRIPTORS, paragraphs.size(), paragraphDescriptors);

		final List<ByteBuffer> maths = new ArrayList<ByteBuffer>();
		final List<ByteBuffer> objects = new ArrayList<ByteBuffer>();
		final List<ByteBuffer> images = new ArrayList<ByteBuffer>();
		final List<ByteBuffer> scripts = new ArrayList<ByteBuffer>();
		// A run can carry several markers and then adds one descriptor to each matching list.
		for (Element run : runs) {
			final AttributeSet attributes = run.getAttributes();
			if (attributes.getAttribute("math_start") != null) {
				maths.add(mathDescriptor(attributes, start));
			}
			if (attributes.getAttribute("object_start") != null) {
				objects.add(objectDescriptor(attributes, start));
			}
			if (attributes.getAttribute("image_src") != null) {
				images.add(imageDescriptor(attributes, start));
			}
			if (attributes.getAttribute("script_start") != null) {
				scripts.add(scriptDescriptor(attributes, start, scriptAdapter));
			}
		}
		// Written in this order after the formatting sections; each list is written only if it is
		// not empty.
		writeSection(out, FormattingControlWord.MATH_DESCRIPTORS, maths);
		writeSection(out, FormattingControlWord.OBJECT_DESCRIPTORS, objects);
		writeSection(out, FormattingControlWord.IMAGE_DESCRIPTORS, images);
		writeSection(out, FormattingControlWord.SCRIPT_DESCRIPTORS, scripts);
		out.flush();
		return bytes.toByteArray();
	}

	/**
	 * Only the attributes that are present or set add a control word. Two runs that differ only in
	 * attributes left unset therefore give equal bytes and share one format index.
	 */
	private static ByteBuffer characterFormat(AttributeSet attributes) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		word(out, FormattingControlWord.CHARACTER_FORMAT);
		// StyledTextDocument marks text without a face or size by family "none" and size 0.
		final Object family = attributes.getAttribute(StyleConstants.FontFamily);
		if (family != null && !"none".equals(family)) {
			text(out, FormattingControlWord.CF_FONT, family.toString());
		}
		final Object size = attributes.getAttribute(StyleConstants.FontSize);
		// A size is written only as a positive Integer, which leaves out the size 0 that marks
		// text without a size.
		if (size instanceof Integer && ((Integer) size).intValue() > 0) {
			word(out, FormattingControlWord.CF_SIZE);
			out.writeInt(((Integer) size).intValue());
		}
		flag(out, FormattingControlWord.CF_BOLD, StyleConstants.isBold(attributes));
		flag(out, FormattingControlWord.CF_ITALIC, StyleConstants.isItalic(attributes));
		flag(out, FormattingControlWord.CF_UNDERLINE, StyleConstants.isUnderline(attributes));
		flag(out, FormattingControlWord.CF_STRIKE, StyleConstants.isStrikeThrough(attributes));
		flag(out, FormattingControlWord.CF_SUB, StyleConstants.isSubscript(attributes));
		flag(out, FormattingControlWord.CF_SUPER, StyleConstants.isSuperscript(attributes));
		final Object foreground = attributes.getAttribute(StyleConstants.Foreground);
		if (foreground instanceof Color) {
			word(out, FormattingControlWord.CF_COLOR);
			// getRGB packs alpha and the red, green and blue channels into one int.
			out.writeInt(((Color) foreground).getRGB());
		}
		final Object background = attributes.getAttribute(StyleConstants.Background);
		if (background instanceof Color) {
			word(out, FormattingControlWord.CF_HIGHLIGHT);
			out.writeInt(((Color) background).getRGB());
		}
		word(out, FormattingControlWord.END);
		return ByteBuffer.wrap(bytes.toByteArray());
	}

	/**
	 * Paragraph attributes are written in the same way as character attributes: each one adds
	 * words only when it is present.
	 */
	private static ByteBuffer paragraphFormat(AttributeSet attributes) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		word(out, FormattingControlWord.PARAGRAPH_FORMAT);
		final Object alignment = attributes.getAttribute(StyleConstants.Alignment);
		if (alignment instanceof Integer) {
			// ALIGN_LEFT and any value not matched here are written as left alignment; with no
			// alignment attribute nothing is written.
			switch (((Integer) alignment).intValue()) {
				case StyleConstants.ALIGN_CENTER:
					word(out, FormattingControlWord.PF_ALIGN_CENTER);
					break;
				case StyleConstants.ALIGN_RIGHT:
					word(out, FormattingControlWord.PF_ALIGN_RIGHT);
					break;
				case StyleConstants.ALIGN_JUSTIFIED:
					word(out, FormattingControlWord.PF_ALIGN_JUSTIFIED);
					break;
				default:
					word(out, FormattingControlWord.PF_ALIGN_LEFT);
			}
		}
		// measure writes a value only when it is a Number, as a float, and skips anything else.
		measure(out, FormattingControlWord.PF_SPACE_BEFORE, attributes.getAttribute(StyleConstants.SpaceAbove));
		measure(out, FormattingControlWord.PF_SPACE_AFTER, attributes.getAttribute(StyleConstants.SpaceBelow));
		measure(out, FormattingControlWord.PF_LINE_SPACING, attributes.getAttribute(StyleConstants.LineSpacing));
		measure(out, FormattingControlWord.PF_FIRST_INDENT, attributes.getAttribute(StyleConstants.FirstLineIndent));
		measure(out, FormattingControlWord.PF_LEFT_INDENT, attributes.getAttribute(StyleConstants.LeftIndent));
		measure(out, FormattingControlWord.PF_RIGHT_INDENT, attributes.getAttribute(StyleConstants.RightIndent));
		final Object tabSet = attributes.getAttribute(StyleConstants.TabSet);
		// A tab set is written only when it has tabs: first the count, then one TAB block for each
		// stop holding its position, alignment and leader, closed by END.
		if (tabSet instanceof TabSet && ((TabSet) tabSet).getTabCount() > 0) {
			final TabSet tabs = (TabSet) tabSet;
			word(out, FormattingControlWord.TAB_SET);
			out.writeShort(tabs.getTabCount());
			for (int i = 0; i < tabs.getTabCount(); i++) {
				final TabStop tab = tabs.getTab(i);
				word(out, FormattingControlWord.TAB);
				measure(out, FormattingControlWord.TAB_POSITION, tab.getPosition());
				word(out, FormattingControlWord.TAB_ALIGNMENT);
				out.writeInt(tab.getAlignment());
				word(out, FormattingControlWord.TAB_LEADER);
				out.writeInt(tab.getLeader());
				word(out, FormattingControlWord.END);
			}
		}
		word(out, FormattingControlWord.END);
		return ByteBuffer.wrap(bytes.toByteArray());
	}

	private static ByteBuffer mathDescriptor(AttributeSet attributes, int start) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		word(out, FormattingControlWord.MATH_DESCRIPTOR);
		// math_start and math_end must be Float attributes; both are shifted by start like every
		// other position.
		position(out, FormattingControlWord.MATH_START, (Float) attributes.getAttribute("math_start") - start);
		position(out, FormattingControlWord.MATH_END, (Float) attributes.getAttribute("math_end") - start);
		shortValue(out, FormattingControlWord.MATH_INDEX, attributes.getAttribute("index"));
		final Object expression = attributes.getAttribute("math_expression");
		if (expression != null) {
			text(out, FormattingControlWord.MATH_EXPRESSION, expression.toString());
		}
		word(out, FormattingControlWord.END);
		return ByteBuffer.wrap(bytes.toByteArray());
	}

	private static ByteBuffer objectDescriptor(AttributeSet attributes, int start) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		word(out, FormattingControlWord.OBJECT_DESCRIPTOR);
		position(out, FormattingControlWord.OBJECT_START, (Float) attributes.getAttribute("object_start") - start);
		position(out, FormattingControlWord.OBJECT_END, (Float) attributes.getAttribute("object_end") - start);
		// The index is written only when component_index is a Number.
		shortValue(out, FormattingControlWord.OBJECT_INDEX, attributes.getAttribute("component_index"));
		final Object page = attributes.getAttribute("page");
		if (page != null) {
			text(out, FormattingControlWord.OBJECT_PAGE, page.toString());
		}
		// Alignment is written only when the align attribute holds a FormattingControlWord, and
		// then as that word's short.
		alignment(out, FormattingControlWord.OBJECT_ALIGNMENT, attributes.getAttribute("align"));
		word(out, FormattingControlWord.END);
		return ByteBuffer.wrap(bytes.toByteArray());
	}

	private static ByteBuffer imageDescriptor(AttributeSet attributes, int start) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		word(out, FormattingControlWord.IMAGE_DESCRIPTOR);
		// The image_src check made by the caller makes sure the source written below is not null;
		// image_start and image_end must be Floats.
		position(out, FormattingControlWord.IMAGE_START, (Float) attributes.getAttribute("image_start") - start);
		position(out, FormattingControlWord.IMAGE_END, (Float) attributes.getAttribute("image_end") - start);
		text(out, FormattingControlWord.IMAGE_SOURCE, attributes.getAttribute("image_src").toString());
		final Object width = attributes.getAttribute("width");
		// Width and height are written only when they are Integer attributes.
		if (width instanceof Integer) {
			word(out, FormattingControlWord.WIDTH);
			out.writeInt(((Integer) width).intValue());
		}
		final Object height = attributes.getAttribute("height");
		if (height instanceof Integer) {
			word(out, FormattingControlWord.HEIGHT);
			out.writeInt(((Integer) height).intValue());
		}
		alignment(out, FormattingControlWord.IMAGE_ALIGNMENT, attributes.getAttribute("align"));
		word(out, FormattingControlWord.END);
		return ByteBuffer.wrap(bytes.toByteArray());
	}

	private static ByteBuffer scriptDescriptor(AttributeSet attributes, int start, ScriptAdapter scriptAdapter) throws IOException, ScriptException {
		final Object source = attributes.getAttribute("script_src");
		final Object type = attributes.getAttribute("script_type");
		// Validation comes before any bytes are written, so a ScriptException thrown here leaves
		// this descriptor unbuilt and aborts the whole build. A null type is passed on as null.
		if (source != null) {
			scriptAdapter.validate(source.toString(), type == null ? null : type.toString());
		}
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		word(out, FormattingControlWord.SCRIPT_DESCRIPTOR);
		position(out, FormattingControlWord.SCRIPT_START, (Float) attributes.getAttribute("script_start") - start);
		position(out, FormattingControlWord.SCRIPT_END, (Float) attributes.getAttribute("script_end") - start);
		// A script without script_src gets positions and a type but no source.
		if (source != null) {
			text(out, FormattingControlWord.SCRIPT_SOURCE, source.toString());
		}
		// An untyped script runs as Groovy; its type is written so that validators see it.
		text(out, FormattingControlWord.SCRIPT_TYPE, type == null ? ScriptType.GROOVY.getName() : type.toString());
		word(out, FormattingControlWord.END);
		return ByteBuffer.wrap(bytes.toByteArray());
	}

	/**
	 * A new format takes the map size before it is added, so indices run 0, 1, 2 with no gaps and
	 * match the keySet order.
	 */
	private static int indexOf(Map<ByteBuffer, Integer> formats, ByteBuffer format) {
		Integer index = formats.get(format);
		if (index == null) {
			index = formats.size();
			formats.put(format, index);
		}
		return index.intValue();
	}

	private static void writeSection(DataOutputStream out, FormattingControlWord section, Iterable<ByteBuffer> entries) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int count = 0;
		for (ByteBuffer entry : entries) {
			// Every entry comes from ByteBuffer.wrap of a complete array, so array() holds exactly
			// that entry's bytes.
			bytes.write(entry.array());
			count++;
		}
		writeSection(out, section, count, bytes);
	}

	private static void writeSection(DataOutputStream out, FormattingControlWord section, int count, ByteArrayOutputStream entries) throws IOException {
		// A count of zero writes neither the section word nor the count, which is how empty
		// sections are left out.
		if (count > 0) {
			word(out, section);
			out.writeShort(count);
			entries.writeTo(out);
		}
	}

	private static void word(DataOutputStream out, FormattingControlWord word) throws IOException {
		// Each control word takes two bytes, big-endian as DataOutputStream writes them.
		out.writeShort(word.asShort());
	}

	/**
	 * A flag word stands for true; for false nothing is written.
	 */
	private static void flag(DataOutputStream out, FormattingControlWord word, boolean set) throws IOException {
		if (set) {
			word(out, word);
		}
	}

	/**
	 * Positions are written as floats even though they are character offsets.
	 */
	private static void position(DataOutputStream out, FormattingControlWord word, float position) throws IOException {
		word(out, word);
		out.writeFloat(position);
	}

	private static void measure(DataOutputStream out, FormattingControlWord word, Object value) throws IOException {
		if (value instanceof Number) {
			position(out, word, ((Number) value).floatValue());
		}
	}

	private static void shortValue(DataOutputStream out, FormattingControlWord word, Object value) throws IOException {
		if (value instanceof Number) {
			word(out, word);
			// shortValue keeps only the low 16 bits: 70000 is written as 4464.
			out.writeShort(((Number) value).shortValue());
		}
	}

	private static void alignment(DataOutputStream out, FormattingControlWord word, Object value) throws IOException {
		if (value instanceof FormattingControlWord) {
			word(out, word);
			out.writeShort(((FormattingControlWord) value).asShort());
		}
	}

	private static void text(DataOutputStream out, FormattingControlWord word, String value) throws IOException {
		word(out, word);
		out.writeFloat(VERSION);
		// writeUTF writes a two-byte length followed by modified UTF-8, and it throws
		// UTFDataFormatException when the encoded text is longer than 65535 bytes.
		out.writeUTF(value);
	}
}
