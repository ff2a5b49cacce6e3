/*
 * Decodes a binary stream of short control words and applies it to a Swing DefaultStyledDocument
 * as named styles, attribute runs and embedded content. The static applyFormatting reads top-level
 * blocks in a loop and hands each one to a reader. Character blocks build styles "c.N" under
 * "DefaultStyle" and paragraph blocks build "p.N"; run and paragraph descriptors then apply those
 * styles to ranges by name, so they only find styles built by an earlier block or an earlier call
 * on the same document. Math and object placeholders are written into the document at once. Image
 * and script inserts are queued in a sorted set and run last, after the override colours and the
 * monospaced special-character pass. The instance form passes its stored font, zoom, media and
 * adapters to the static form.
 */
package com.dorlera.exam.driver.ui.swing.text;

import com.dorlera.core.ui.util.Media;
import com.dorlera.core.ui.util.UserInterfaceUtilities;
import com.dorlera.exam.core.script.ScriptAdapter;
import com.dorlera.exam.driver.ui.swing.text.image.ImageResolver;
import com.dorlera.util.Validator;

import java.awt.Color;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import org.codehaus.groovy.control.CompilationFailedException;

import vue.exam.driver.ui.swing.text.FormattingControlWord;
import vue.exam.driver.ui.swing.text.html.StyledTextHTMLDocument;
import vue.exam.driver.ui.swing.text.zoom.ZoomFactor;

/**
 *
 * ApplyFormatting class uses the reduced formatting information from the formatting List
 *
 * The list of control words used in the formatting field can be found in the FormattingControlWord enumeration
 *
 */
public class ApplyFormatting {

	/**
	 * Characters that formatSpecialCharacters switches to a monospaced font, processed in the
	 * order they are added here; each full pass rescans the whole document text.
	 */
	private static final List<Character> SPECIAL_CHARACTERS = new ArrayList<>();
	/**
	 * Consulted only for characters taken from SPECIAL_CHARACTERS, so a key here has an effect
	 * only if it is also in that list.
	 */
	private static final Map<Character, Character> SPECIAL_CHARACTER_REPLACEMENT; 

	static {
		SPECIAL_CHARACTERS.add('\u0096');//en dash in windows cp1252
		SPECIAL_CHARACTERS.add('\u2011');//non-breaking hyphen
		SPECIAL_CHARACTERS.add('\u2012');//figure dash
		SPECIAL_CHARACTERS.add('\u2013');//en-dash
		SPECIAL_CHARACTERS.add('\u2022');//bullet
		SPECIAL_CHARACTERS.add('\u2192');//right arrow
		SPECIAL_CHARACTERS.add('\u2264');//less than or equal
		SPECIAL_CHARACTERS.add('\u2265');//greater than or equal

		SPECIAL_CHARACTER_REPLACEMENT = new HashMap<>();
		SPECIAL_CHARACTER_REPLACEMENT.put('\u0096', '\u2212');//windows cp-1252 en dash to minus sign
	}

	/**
	 * Stays null until setDefaultFont is called; while null, DefaultStyle gets no font attributes,
	 * and CF_SUB/CF_SUPER change size only after a CF_SIZE in the same descriptor.
	 */
	private FontDescriptor defaultFont;
	private final ImageResolver imageResolver;
	/**
	 * Its DPI drives font-size adjustment, indent scaling, tab positions and the final zoom
	 * scaling of images.
	 */
	private Media media = Media.TARGET_SCREEN;
	private final ScriptAdapter scriptAdapter;
	/**
	 * A factor of 1.0 leaves font sizes and image dimensions unscaled.
	 */
	private ZoomFactor zoomFactor = new ZoomFactor(1.0f);

	public ApplyFormatting(ScriptAdapter scriptAdapter, ImageResolver imageResolver) {
		this.imageResolver = imageResolver;
		this.scriptAdapter = scriptAdapter;
	}

	/**
	 * Merges the colour over the whole document (replace is false), so fonts and other attributes
	 * stay in place; a null colour leaves the document untouched.
	 */
	private static void applyBackgroundColor(DefaultStyledDocument doc, Color color) {
		if (color != null) {
			final MutableAttributeSet as = new SimpleAttributeSet();
			StyleConstants.setBackground(as, color);
			doc.setCharacterAttributes(0, doc.getLength(), as, false);
		}
	}

	/**
	 * Applied after all descriptors, so a non-null colour here overrides every per-style CF_COLOR
	 * and the default colour set on each style.
	 */
	private static void applyForeColor(DefaultStyledDocument doc, Color foreColor) {
		if (foreColor != null) {
			final MutableAttributeSet as = new SimpleAttributeSet();
			StyleConstants.setForeground(as, foreColor);
			doc.setCharacterAttributes(0, doc.getLength(), as, false);
		}
	}

	/**
	 * Reads defaultFont, zoomFactor and media at call time, so setters must run before this call
	 * to affect it.
	 */
	public void applyFormatting(final byte[] formatting,
								final DefaultStyledDocument doc,
								final Color defaultForeColor,
								final Color overridingForegroundColor,
								final Color overridingBackgroundColor,
								boolean replace,
								boolean leftToRight) {
		applyFormatting(formatting,
						doc,
						imageResolver,
						defaultFont,
						zoomFactor,
						media,
						scriptAdapter,
						defaultForeColor,
						overridingForegroundColor,
						overridingBackgroundColor,
						replace,
						leftToRight);
	}

	/**
	 * A null formatting array does nothing. Run and paragraph descriptors receive !replace, so
	 * replace=true merges styles over existing attributes and replace=false swaps them in; script
	 * descriptors receive replace unchanged. Any failure, including a truncated stream, surfaces
	 * as a RuntimeException.
	 */
	public static void applyFormatting(final byte[] formatting,
									   final DefaultStyledDocument doc,
									   final ImageResolver imageResolver,
									   FontDescriptor defaultFont,
									   ZoomFactor zoomFactor,
									   Media media,
									   ScriptAdapter scriptAdapter,
									   final Color defaultForeColor,
									   final Color overridingForegroundColor,
									   final Color overridingBackgroundColor,
									   boolean replace,
									   boolean leftToRight) {
		if (formatting != null) {
			DataInputStream stream = null;
			// Image and script inserts are performed in DeferredInsert's own ordering, whatever
			// order their descriptors appear in the stream.
			final SortedSet<DeferredInsert> deferredInserts = new TreeSet<>();
			try {
				ByteArrayInputStream bais = new ByteArrayInputStream(formatting);
				stream = new DataInputStream(bais);
				// Always zero here; every reader adds it to stream positions, so those positions
				// are absolute document offsets.
				final int offset = 0;
				// For a ByteArrayInputStream, available() is the count of unread bytes, so the
				// loop stops once the whole array has been consumed.
				while (stream.available() > 0) {
					final short controlWord = stream.readShort();
					// A control word that maps to none of these cases is passed over without
					// reading any payload, and the next short is taken as the following control
					// word.
					switch (FormattingControlWord.fromShort(controlWord)) {
						case CHARACTER_FORMATTING:
						{
							readCharacterFormatting(doc,
													defaultFont,
													zoomFactor,
													defaultForeColor,
													media,
													stream);
						}
							break;
						case RUN_DESCRIPTORS:
						{
							readRunDescriptors(doc,
												offset,
												stream,
												!replace);
						}
							break;
						case PARAGRAPH_FORMATTING:
						{
							readParagraphFormatting(doc,
													media,
													offset,
													stream,
													leftToRight);
						}
							break;
						case PARAGRAPH_DESCRIPTORS:
						{
							readParagraphDescriptors(doc,
													 offset,
													 stream,
													 !replace);
						}
							break;
						case IMAGE_DESCRIPTORS:
						{
							readImageDescriptors(doc,
												 zoomFactor,
												 media,
												 imageResolver,
												 offset,
												 stream,
												 deferredInserts);
						}
							break;
						case MATH_DESCRIPTORS:
						{
							readMathDescriptors(doc,
												offset,
												stream);
						}
							break;
						case OBJECT_DESCRIPTORS:
						{
							readObjectDescriptors(doc,
												  offset,
												  stream);
						}
							break;
						case SCRIPT_DESCRIPTORS:
						{
							readScriptDescriptors(scriptAdapter,
												  offset,
												  stream,
												  replace,
												  deferredInserts);
						}
							break;
					}
				}

				// Post-processing of the document
				applyForeColor(doc, overridingForegroundColor);
				applyBackgroundColor(doc, overridingBackgroundColor);
				formatSpecialCharacters(doc);

				// Deferred inserts are performed last, after all other formatting has been applied.
				performDeferredInserts(doc,
										deferredInserts);
			}
			catch (final Exception ex) {
				// Checked IOException and BadLocationException from the readers, and runtime
				// exceptions from scripts or unknown control words, all leave here as one
				// unchecked type.
				throw new RuntimeException(ex);
			}
			finally {
				// A failure to close is only logged, so it cannot replace an exception already
				// thrown from the try block.
				try {
					if (stream != null) {
						stream.close();
					}
				}
				catch (IOException ex) {
					StyledTextDocument.LOG.error("Failed to close DataInputStream", ex);
				}
			}
		}
	}

	/**
	 * A null result is logged and becomes the literal text "ERROR". A thrown exception is logged
	 * with the source flattened to one line by replacing newlines, then rethrown as
	 * IllegalStateException, which aborts the whole applyFormatting call.
	 */
	private static String evaluateScript(final ScriptAdapter scriptAdapter,
										 final String source,
										 @Nullable final String type) {
		try {
			Object interpreted = scriptAdapter.evaluate(source,
														type);
			if (interpreted == null) {
				StyledTextDocument.LOG.error("Scripting exception, the script evaluation returned null");
				StyledTextDocument.LOG.error(source.replaceAll("\n", " <new line> "));
			}
			String result = interpreted == null
							? "ERROR"
							: interpreted.toString();
			return result;
		} 
		catch (CompilationFailedException ex) {
			StyledTextDocument.LOG.error("Scripting exception, the script evaluation returned error");
			StyledTextDocument.LOG.error(source.replaceAll("\n", " <new line> "));
			throw new IllegalStateException(ex);
		}
		catch (Exception ex) {
			StyledTextDocument.LOG.error("Scripting exception, the script evaluation returned error");
			StyledTextDocument.LOG.error(source.replaceAll("\n", " <new line> "));
			throw new IllegalStateException(ex);
		}
	}

	private static void formatSpecialCharacters(DefaultStyledDocument doc) throws BadLocationException {
		//Render special characters in a monospaced font; on XP alias the CP-1252 en dash to the minus sign
		final String osName = System.getProperty("os.name").toLowerCase();
		final boolean isXP = osName.contains("xp");
		for (final Character c : SPECIAL_CHARACTERS) {
			// A fresh text snapshot is taken for each character. Replacements swap one character
			// for one, so positions in the snapshot stay valid while the loop edits the document.
			String temp = doc.getText(0, doc.getLength());
			int position = temp.indexOf(c);
			while (position >= 0) {
				// Copies the character's current attributes and changes only the family, so
				// passing replace=true keeps size, colour and the other attributes.
				MutableAttributeSet a = new SimpleAttributeSet(doc.getCharacterElement(position).getAttributes().copyAttributes());
				StyleConstants.setFontFamily(a, "monospaced");
				doc.setCharacterAttributes(position, 1, a, true);
				if (isXP && SPECIAL_CHARACTER_REPLACEMENT.containsKey(c)) {
					String toReplace = "" + SPECIAL_CHARACTER_REPLACEMENT.get(c);
					doc.replace(position, 1, toReplace, a); //atomic operation, so no modification to string
				}
				// The search resumes one past the last match in the snapshot, so each occurrence
				// is visited once.
				position = temp.indexOf(c, position + 1);
			}
		}
	}

	public FontDescriptor getDefaultFont() {
		return defaultFont;
	}

	public void setDefaultFont(FontDescriptor defaultFont) {
		this.defaultFont = defaultFont;
	}

	public Media getMedia() {
		return media;
	}

	public void setMedia(Media media) {
		this.media = media;
	}

	public ZoomFactor getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(ZoomFactor zoomFactor) {
		this.zoomFactor = zoomFactor;
	}

	/**
	 * Runs each queued insert in the set's sorted order; every perform call edits the document
	 * that later inserts see.
	 */
	static void performDeferredInserts(DefaultStyledDocument doc,
									   SortedSet<DeferredInsert> deferredInserts) throws BadLocationException, IOException {
		for (DeferredInsert di : deferredInserts) {
			di.perform(doc);
		}
	}

	/**
	 * DefaultStyle is created, and filled from defaultFont, only if the document does not yet have
	 * it; a later call reuses it unchanged. Styles "c.0" to "c.count-1" are reused when they
	 * already exist, so attributes from an earlier call persist unless overwritten, for example a
	 * previous CF_BOLD stays bold.
	 */
	private static void readCharacterFormatting(DefaultStyledDocument doc,
												FontDescriptor defaultFont,
												ZoomFactor zoomFactor,
												Color defaultColor,
												Media media,
												final DataInputStream stream) throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException("Null:stream");
		}
		// there is a "global" DefaultStyle that has the base font characteristics
		Style defaultStyle = doc.getStyle("DefaultStyle");
		if (defaultStyle == null) {
			defaultStyle = doc.addStyle("DefaultStyle", null);
			if (defaultFont != null) {
				if (defaultStyle.getAttribute(StyleConstants.FontFamily) == null) {
					StyleConstants.setFontFamily(defaultStyle, defaultFont.getFace().toLowerCase());
				}
				if (defaultStyle.getAttribute(StyleConstants.FontSize) == null) {
					int trueUnadjustedFontSize = defaultFont.getSize();
					// The raw point size is stored next to the adjusted size, so the style still
					// records the size that was sent before zoom and DPI were applied.
					defaultStyle.addAttribute("unadjusted_font_size", trueUnadjustedFontSize);
					// The size is scaled by the zoom factor first, then converted for the media's
					// DPI.
					StyleConstants.setFontSize(defaultStyle, UserInterfaceUtilities.getDPIAdjustedFontSize(zoomFactor.apply(defaultFont.getSize()), media.getDPI()));
				}
				// Italic and bold are only ever set to true here; a false value leaves the
				// attribute absent, so it resolves as not set.
				if (defaultStyle.getAttribute(StyleConstants.Italic) == null && defaultFont.isItalic()) {
					StyleConstants.setItalic(defaultStyle, defaultFont.isItalic());
				}
				if (defaultStyle.getAttribute(StyleConstants.Bold) == null && defaultFont.isBold()) {
					StyleConstants.setBold(defaultStyle, defaultFont.isBold());
				}
			}
		}
		// readShort is signed, so a zero or negative count defines no styles.
		final int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			Integer trueUnadjustedFontSize = null;
			final String name = "c." + i;
			// by default, the style has the following characteristics
			Style currentStyle = doc.getStyle(name);
			if (currentStyle == null) {
				currentStyle = doc.addStyle(name, defaultStyle);
			}
			// Resets the colour at the start of each descriptor, so a reused style drops a colour
			// from an earlier call unless CF_COLOR sets it again.
			StyleConstants.setForeground(currentStyle, defaultColor);
			short cword;
			// Each style descriptor is a list of control words ending with END; words that carry
			// data read their payload inside the matching case.
			while ((cword = stream.readShort()) != FormattingControlWord.END.asShort()) {
				int intData;
				switch (FormattingControlWord.fromShort(cword)) {
					case CHARACTER_FORMAT:
					case CF_FAMILY:
						break;
					case CF_COLOR:
						// new Color(int) uses the low 24 bits as RGB and is always opaque;
						// 0xFF0000 gives pure red.
						intData = stream.readInt();
						StyleConstants.setForeground(currentStyle, new Color(intData));
						break;
					case CF_FONT:
						// The float in front of the font name is read only to keep the stream
						// aligned, then discarded.
						stream.readFloat();
						final String stringData = stream.readUTF();
						StyleConstants.setFontFamily(currentStyle, stringData);
						break;
					case CF_SIZE:
						intData = stream.readInt();
						// Recorded so that a CF_SUB or CF_SUPER later in this descriptor takes
						// three points off this size and not the default font's.
						trueUnadjustedFontSize = intData;
						currentStyle.addAttribute("unadjusted_font_size", trueUnadjustedFontSize);
						StyleConstants.setFontSize(currentStyle, UserInterfaceUtilities.getDPIAdjustedFontSize(zoomFactor.apply(intData), media.getDPI()));
						break;
					case CF_BOLD:
						StyleConstants.setBold(currentStyle, true);
						break;
					case CF_ITALIC:
						StyleConstants.setItalic(currentStyle, true);
						break;
					case CF_STRIKE:
						StyleConstants.setStrikeThrough(currentStyle, true);
						break;
					// Sub- and superscript text is three points smaller than the size from a
					// CF_SIZE earlier in the same descriptor, otherwise than the default font,
					// and keeps its size when neither is known;
					// size 12 gives 9 before zoom and DPI adjustment. A CF_SIZE after CF_SUB
					// overrides this.
					case CF_SUB:
					{
						// trueUnadjustedFontSize will only be null if there was not a font-size directive sent from the server
						if (trueUnadjustedFontSize != null || defaultFont != null) {
							int subSize = (trueUnadjustedFontSize == null
											? defaultFont.getSize()
											: trueUnadjustedFontSize) - 3;
							currentStyle.addAttribute("unadjusted_font_size", subSize);
							StyleConstants.setFontSize(currentStyle, UserInterfaceUtilities.getDPIAdjustedFontSize(zoomFactor.apply(subSize), media.getDPI()));
						}
						StyleConstants.setSubscript(currentStyle, true);
					}
						break;
					case CF_SUPER:
					{
						// trueUnadjustedFontSize will only be null if there was not a font-size directive sent from the server
						if (trueUnadjustedFontSize != null || defaultFont != null) {
							int supSize = (trueUnadjustedFontSize == null
											? defaultFont.getSize()
											: trueUnadjustedFontSize) - 3;
							currentStyle.addAttribute("unadjusted_font_size", supSize);
							StyleConstants.setFontSize(currentStyle, UserInterfaceUtilities.getDPIAdjustedFontSize(zoomFactor.apply(supSize), media.getDPI()));
						}
						StyleConstants.setSuperscript(currentStyle, true);
					}
						break;
					case CF_UNDERLINE:
						StyleConstants.setUnderline(currentStyle, true);
						break;
					case CF_HIGHLIGHT:
					{
						intData = stream.readInt();
						StyleConstants.setBackground(currentStyle, new Color(intData));
					}
						break;
					case END:
						trueUnadjustedFontSize = null;
						break;
					default:
						// An unknown word aborts the whole formatting pass, because its payload
						// length cannot be known.
						throw new IllegalArgumentException("Unrecognized control word");
				}
			}
		}
	}

	/**
	 * For each image, collects position, source, alignment and size words until END, then resolves
	 * the icon, scales it and queues a DeferredImageInsert over the range from start to end.
	 */
	private static void readImageDescriptors(DefaultStyledDocument doc,
											 ZoomFactor zoomFactor,
											 Media media,
											 ImageResolver imageResolver,
											 int offset,
											 final DataInputStream stream,
											 final Collection<DeferredInsert> deferredInserts) throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException("Null: stream");
		}
		final int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			// The image is assembled only when END follows at least one other word inside the
			// loop, so a descriptor that is only END queues nothing.
			short cword = stream.readShort();
			// default values
			float start = 0.0f;
			float end = 0.0f;
			// With no IMAGE_SOURCE word, the empty string is what gets passed to the resolver.
			String source = "";
			// values that we need initialized for use below
			int width = 0;
			int height = 0;
			MutableAttributeSet imageAttributes = new SimpleAttributeSet();
			while (cword != FormattingControlWord.END.asShort()) {
				switch (FormattingControlWord.fromShort(cword)) {
					case IMAGE_DESCRIPTOR: {
						break;
					}
					case IMAGE_START: {
						start = stream.readFloat();
						break;
					}
					case IMAGE_END: {
						end = stream.readFloat();
						break;
					}
					case IMAGE_ALIGNMENT: {
						short alignment = stream.readShort();
						imageAttributes.addAttribute("align", alignment);
						break;
					}
					case IMAGE_SOURCE: {
						@SuppressWarnings("unused")
						float size = stream.readFloat();
						source = stream.readUTF();
						break;
					}
					case WIDTH: {
						width = stream.readInt();
						imageAttributes.addAttribute("unadjusted_width", width);
						// The zoomed size goes into the attributes; the raw width stays in the
						// local variable and drives the target-size calculation below.
						imageAttributes.addAttribute("width", zoomFactor.apply(width));
						break;
					}
					case HEIGHT: {
						height = stream.readInt();
						imageAttributes.addAttribute("unadjusted_height", height);
						imageAttributes.addAttribute("height", zoomFactor.apply(height));
						break;
					}
					default: {// unrecognized control word
						throw new IllegalArgumentException("Unrecognized control word");
					}
				}
				cword = stream.readShort();
				if (cword == FormattingControlWord.END.asShort()) { // done processing image, so assemble it.
					ImageIcon image = imageResolver.resolve(source);
					int iconWidth = image.getIconWidth();
					int iconHeight = image.getIconHeight();
					ImageIcon scaledImage = image;
					double compoundZoom = 1.0d;
					// No resize happens when the requested size matches the icon exactly, or when
					// neither width nor height was given (both zero).
					if (width != image.getIconWidth() || height != image.getIconHeight()) {
						if (width > 0 || height > 0) { // need to adjust the size of the image.
							Dimension targetSize = null;
							Dimension actualSize = new Dimension(iconWidth, iconHeight);
							if (width > 0 && height > 0) {
								targetSize = new Dimension(width, height);
							} 
							else if (width > 0) {	// only width value given
								// Keeps the aspect ratio using integer division. An icon of
								// 200x100 with width 50 gives height 100*50/200 = 25.
								int targetHeight = (iconHeight * width) / iconWidth;
								targetSize = new Dimension(width, targetHeight);
							} 
							else if (height > 0) {	// only height value given
								int targetWidth = (iconWidth * height) / iconHeight;
								targetSize = new Dimension(targetWidth, height);
							}
							// The first scaling fits the target at default-screen resolution; the
							// zoom and media scaling at the next setIcon is applied on top of it.
							scaledImage = UserInterfaceUtilities.scaleImageIcon(image, targetSize, actualSize, Media.DEFAULT_SCREEN);
						}
					}
					// The unscaled icon is kept in the attributes next to the scaled one set as
					// the icon.
					imageAttributes.addAttribute("unadjusted_image", image);
					compoundZoom *= zoomFactor.getFactor();
					StyleConstants.setIcon(imageAttributes, UserInterfaceUtilities.scaleImageIcon(scaledImage, compoundZoom, media));
					imageAttributes.addAttribute("zoom_factor", zoomFactor.getFactor());
					// Start and length are floats truncated to int, so 3.9 becomes 3.
					int insertion = (int) (start + offset);
					// Boolean.valueOf is true only for "true", ignoring case; only then does the
					// inserted text become the image's description rather than empty.
					final boolean insertAlt = Boolean.valueOf(System.getProperty("javax.accessibility.screen_reader_present"));
					final String insertedText = insertAlt
												? image.getDescription()
												: "";
					deferredInserts.add(new DeferredInsert.DeferredImageInsert(insertion,
														 (int) (end - start),
														 insertedText,
														 imageAttributes));
				}
			} // loop to process all attributes for a single image
		}
	}

	/**
	 * Each finished descriptor replaces its range with one lambda character carrying the component
	 * and MathML attributes. The replace happens at once, so a range of 10 to 15 shrinks from five
	 * characters to one and shifts later text left by four before the next descriptor's positions
	 * are used.
	 */
	private static void readMathDescriptors(DefaultStyledDocument doc,
											int offset,
											final DataInputStream stream) throws BadLocationException,
																				 IOException {
		if (stream == null) {
			throw new IllegalArgumentException("Null: stream");
		}
		final int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			short cword = stream.readShort();
			// default values
			float start = 0.0f;
			float end = 0.0f;
			MutableAttributeSet objectAttributes = new SimpleAttributeSet();
			while (cword != FormattingControlWord.END.asShort()) {
				switch (FormattingControlWord.fromShort(cword)) {
					case MATH_DESCRIPTOR: {
						// Attributes from every word are collected in objectAttributes and written
						// together when END is reached.
						objectAttributes.addAttribute(StyledTextHTMLDocument.MATH_TAG, "MathML");
						break;
					}
					case MATH_INDEX: {
						short index = stream.readShort();
						objectAttributes.addAttribute("index", index);
						break;
					}
					case MATH_EXPRESSION: {
						@SuppressWarnings("unused")
						float size = stream.readFloat();
						String expression = stream.readUTF();
						objectAttributes.addAttribute("math_expression", expression);
						break;
					}
					case MATH_START: {
						start = stream.readFloat();
						break;
					}
					case MATH_END: {
						end = stream.readFloat();
						break;
					}
					default: {// unrecognized control word
						throw new IllegalArgumentException(String.format("Unrecognized control word [%d]", cword));
					}
				}
				cword = stream.readShort();
				if (cword == FormattingControlWord.END.asShort()) { // done with this object
					StyleConstants.setComponent(objectAttributes, StyledTextConstants.DEFAULT_COMPONENT);
					int insertion = (int) (start + offset);
					doc.replace(insertion, (int) (end - start), "\u03bb", objectAttributes);
				}
			} // loop to process all attributes for a single math expression
		}
	}

	/**
	 * Works like readMathDescriptors: each object replaces its range at once with one lambda
	 * placeholder, carrying the component index, page and alignment read from the stream.
	 */
	private static void readObjectDescriptors(DefaultStyledDocument doc,
											  int offset,
											  final DataInputStream stream) throws BadLocationException,
																				   IOException {
		if (stream == null) {
			throw new IllegalArgumentException("Null: stream");
		}
		final int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			short cword = stream.readShort();
			// default values
			float start = 0.0f;
			float end = 0.0f;
			MutableAttributeSet objectAttributes = new SimpleAttributeSet();
			while (cword != FormattingControlWord.END.asShort()) {
				switch (FormattingControlWord.fromShort(cword)) {
					case OBJECT_DESCRIPTOR: {
						break;
					}
					case OBJECT_INDEX: {
						short index = stream.readShort();
						objectAttributes.addAttribute("component_index", index);
						break;
					}
					case OBJECT_PAGE: {
						// The leading float is read only to stay aligned with the stream before
						// the page string.
						stream.readFloat();
						String pageID = stream.readUTF();
						objectAttributes.addAttribute("page", pageID);
						break;
					}
					case OBJECT_START: {
						start = stream.readFloat();
						break;
					}
					case OBJECT_END: {
						end = stream.readFloat();
						break;
					}
					case OBJECT_ALIGNMENT: {
						short alignment = stream.readShort();
						objectAttributes.addAttribute("align", alignment);
						break;
					}
					default: {// unrecognized control word
						throw new IllegalArgumentException(String.format("Unrecognized control word [%d]", cword));
					}
				}
				cword = stream.readShort();
				if (cword == FormattingControlWord.END.asShort()) { // done with this object
					StyleConstants.setComponent(objectAttributes, StyledTextConstants.DEFAULT_COMPONENT);
					int insertion = (int) (start + offset);
					doc.replace(insertion, (int) (end - start), "\u03bb", objectAttributes);
				}
			} // loop to process all attributes for a single object
		}
	}

	/**
	 * Applies "p." plus the format index to each range; format defaults to 0, so a descriptor
	 * without PARAGRAPH_FORMAT uses "p.0".
	 */
	private static void readParagraphDescriptors(DefaultStyledDocument doc,
												 int offset,
												 final DataInputStream stream,
												 boolean replace) throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException("Null:stream");
		}
		final int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			float start = 0.0f;
			float end = 0.0f;
			short format = 0;
			short cword = stream.readShort();
			while (cword != FormattingControlWord.END.asShort()) {
				switch (FormattingControlWord.fromShort(cword)) {
					case PARAGRAPH_DESCRIPTOR:
						break;
					case PARAGRAPH_START:
						start = stream.readFloat();
						break;
					case PARAGRAPH_END:
						end = stream.readFloat();
						break;
					case PARAGRAPH_FORMAT:
						format = stream.readShort();
						break;
					default:
						throw new IllegalArgumentException("Unrecognized control word");
				}
				cword = stream.readShort();
				if (cword == FormattingControlWord.END.asShort()) {
					doc.setParagraphAttributes((int) (start + offset),
											   (int) (end - start),
											   doc.getStyle("p." + format),
											   replace);
				}
			}
		}
	}

	/**
	 * Builds styles "p.0" to "p.count-1" under DefaultStyle. Unlike readCharacterFormatting, it
	 * calls addStyle without first looking for an existing style of that name.
	 */
	private static void readParagraphFormatting(DefaultStyledDocument doc,
												Media media,
												int offset,
												final DataInputStream stream,
												boolean leftToRight) throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException("Null:stream");
		}
		// there is a "global" DefaultStyle that has the base font characteristics
		final Style defaultStyle = doc.getStyle("DefaultStyle");
		final int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			Style style = doc.addStyle("p." + i, defaultStyle);
			final List<TabStop> tabStops = new ArrayList<TabStop>();
			short cword = stream.readShort();
			while (cword != FormattingControlWord.END.asShort()) {
				switch (FormattingControlWord.fromShort(cword)) {
					case PARAGRAPH_FORMAT:
						break;
					case PF_ALIGN_CENTER:
						StyleConstants.setAlignment(style, StyleConstants.ALIGN_CENTER);
						break;
					case PF_ALIGN_JUSTIFIED:
						StyleConstants.setAlignment(style, StyleConstants.ALIGN_JUSTIFIED);
						break;
					case PF_ALIGN_LEADING:
						// Leading and trailing resolve to left or right from the text direction;
						// left, right and center ignore it.
						StyleConstants.setAlignment(style, leftToRight
														   ? StyleConstants.ALIGN_LEFT
														   : StyleConstants.ALIGN_RIGHT);
						break;
					case PF_ALIGN_LEFT:
						StyleConstants.setAlignment(style, StyleConstants.ALIGN_LEFT);
						break;
					case PF_ALIGN_RIGHT:
						StyleConstants.setAlignment(style, StyleConstants.ALIGN_RIGHT);
						break;
					case PF_ALIGN_TRAILING:
						StyleConstants.setAlignment(style, leftToRight
														   ? StyleConstants.ALIGN_RIGHT
														   : StyleConstants.ALIGN_LEFT);
						break;
					case PF_SPACE_AFTER:
						// Spacing values are used as read, while the three indent cases below are
						// scaled for the media DPI.
						StyleConstants.setSpaceBelow(style, stream.readFloat());
						break;
					case PF_SPACE_BEFORE:
						StyleConstants.setSpaceAbove(style, stream.readFloat());
						break;
					case PF_LINE_SPACING:
						StyleConstants.setLineSpacing(style, stream.readFloat());
						break;
					case PF_FIRST_INDENT:
						StyleConstants.setFirstLineIndent(style, scaleForDPI(media, stream.readFloat()));
						break;
					case PF_LEFT_INDENT:
						StyleConstants.setLeftIndent(style, scaleForDPI(media, stream.readFloat()));
						break;
					case PF_RIGHT_INDENT:
						StyleConstants.setRightIndent(style, scaleForDPI(media, stream.readFloat()));
						break;
					case TAB_SET:
					{
						// Declared outside the per-tab loop, so a tab that omits a word reuses the
						// value from the tab before it.
						float position = 0.0f;
						int alignment = 0;
						int leader = 0;
						final short tabCount = stream.readShort();
						for (int j = 0; j < tabCount; j++) {
							// Reuses cword for the nested tab words; once the tabs are read, the
							// outer loop reads its next word below.
							cword = stream.readShort();
							while (cword != FormattingControlWord.END.asShort()) {
								switch (FormattingControlWord.fromShort(cword)) {
									case TAB:
										break;
									case TAB_POSITION:
										position = stream.readFloat();
										break;
									case TAB_ALIGNMENT:
										alignment = stream.readInt();
										break;
									case TAB_LEADER:
										leader = stream.readInt();
										break;
									default:
										throw new IllegalArgumentException(String.format("Unrecognized control word: %s (%d)",
																						 FormattingControlWord.fromShort(cword),
																						 cword));
								}
								cword = stream.readShort();
								if (cword == FormattingControlWord.END.asShort()) {
									// need to apply the DPI conversion of the offset
									float tabLocation = scaleForDPI(media, position + offset);
									tabStops.add(new TabStop((int) (tabLocation + .5),
															 alignment,
															 leader));
								}
							}
						}
					}
						break;
					default:
						throw new IllegalArgumentException("Unrecognized control word");
				}
				cword = stream.readShort();
				// Tabs from every TAB_SET in this descriptor collect in one list, applied as one
				// TabSet when the descriptor ends; without tabs the style gets no TabSet.
				if (cword == FormattingControlWord.END.asShort()
					&& !tabStops.isEmpty()) {
					TabStop[] tabs = tabStops.toArray(new TabStop[tabStops.size()]);
					StyleConstants.setTabSet(style,
											 new TabSet(tabs));
				}
			}
		}
	}

	private static void readRunDescriptors(DefaultStyledDocument doc,
										   int offset,
										   final DataInputStream stream,
										   boolean replace) throws IOException {
		if (stream == null) {
			throw new IllegalArgumentException("Null:stream");
		}
		final int count = stream.readShort();
		for (int i = 0; i < count; i++) {
			// default values
			float start = 0.0f;
			float end = 0.0f;
			short font = 0;
			short cword = stream.readShort();
			while (cword != FormattingControlWord.END.asShort()) {
				switch (FormattingControlWord.fromShort(cword)) {
					case RUN_DESCRIPTOR:
						break;
					case RUN_START:
						start = stream.readFloat();
						break;
					case RUN_END:
						end = stream.readFloat();
						break;
					case RUN_FONT:
						font = stream.readShort();
						break;
					default:
						throw new IllegalArgumentException("Unrecognized control word");
				}
				cword = stream.readShort();
				if (cword == FormattingControlWord.END.asShort()) {
					// The style is looked up by name, so it must have been built by an earlier
					// CHARACTER_FORMATTING block on this document.
					Style style = doc.getStyle("c." + font);
					doc.setCharacterAttributes((int) (start + offset),
											   (int) (end - start),
											   style,
											   replace);
				}
			}
		}
	}

	/**
	 * Each script is evaluated as soon as its descriptor is read, but its text is only queued, as
	 * a DeferredScriptInsert at start.
	 */
	private static void readScriptDescriptors(final ScriptAdapter scriptAdapter,
											  final int offset,
											  final DataInputStream stream,
											  final boolean replace,
											  final SortedSet<DeferredInsert> deferredInserts) throws IOException {
		Validator.notNull("stream",
						  stream);
		final int numberOfScripts = stream.readShort();
		for (int i = 0; i < numberOfScripts; i++) {
			short cword = stream.readShort();
			// default values
			int start = 0;
			String script = "";
			// nullable values
			String type = null;
			// Unlike the other readers, evaluation happens after this loop, so a descriptor that
			// is only END still evaluates the empty default script at offset position zero.
			while (cword != FormattingControlWord.END.asShort()) {
				switch (FormattingControlWord.fromShort(cword)) {
					case SCRIPT_DESCRIPTOR: {
						break;
					}
					case SCRIPT_START: {
						// The float position is truncated to int before the offset is added; the
						// end position is read and discarded.
						start = offset + (int) stream.readFloat();
						break;
					}
					case SCRIPT_END: {
						stream.readFloat();
						break;
					}
					case SCRIPT_SOURCE: {
						stream.readFloat();
						script = stream.readUTF();
						break;
					}
					case SCRIPT_TYPE: {
						stream.readFloat();
						type = stream.readUTF();
						break;
					}
					default: {// unrecognized control word
						throw new IllegalArgumentException("Unrecognized control word");
					}
				}
				cword = stream.readShort();
			}
			String result = evaluateScript(scriptAdapter,
										   script,
										   type);
			// Tab characters in the result are written as the text "&#09;" before the insert is
			// queued.
			String converted = result.replaceAll("\t", "&#09;");
			deferredInserts.add(new DeferredInsert.DeferredScriptInsert(start,
																		converted,
																		replace));
		}
	}

	/**
	 * Scales a value by the ratio of the media DPI to the default screen DPI; at twice the default
	 * DPI, 10 becomes 20. The 1.0f factor keeps integer division from truncating the ratio.
	 */
	private static float scaleForDPI(Media media,
									 float position) {
		if (media.getDPI() == Media.DEFAULT_SCREEN.getDPI()) {
			return position;
		}
		return position * ((1.0f * media.getDPI()) / Media.DEFAULT_SCREEN.getDPI());
	}
}
