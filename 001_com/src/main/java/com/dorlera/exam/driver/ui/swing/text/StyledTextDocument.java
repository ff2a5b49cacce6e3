/*
 * Builds a Swing styled document from an HTML string by parsing the HTML into a separate
 * HTMLDocument, copying its plain text in under a neutral default style, and then converting the
 * parsed element tree into Swing character and paragraph attributes. The conversion is
 * table-driven: two static maps hold Formatting handlers, one keyed per tag (image, object, math,
 * script) and one global. The constructor walks every parsed element and, for each attribute name,
 * calls the tag-specific handler if there is one and otherwise the global one, over the element's
 * offset range. Handlers write through the overridden setCharacterAttributes, which stretches a
 * run that ends at the document end. Zoom factor, media and default font are per-instance state
 * kept apart from construction, and zoom is applied to the element tree on request.
 */
package com.dorlera.exam.driver.ui.swing.text;

import com.dorlera.core.ui.util.Media;
import com.dorlera.exam.core.script.ScriptAdapter;
import com.dorlera.exam.driver.ui.swing.text.zoom.ZoomCommand;
import com.dorlera.util.Validator;

import java.awt.Color;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.script.ScriptException;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.TabSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.codehaus.groovy.control.CompilationFailedException;

import vue.exam.core.util.ColorParser;
import vue.exam.driver.ui.swing.text.FormattingControlWord;
import vue.exam.driver.ui.swing.text.html.CSSValueConverter;
import vue.exam.driver.ui.swing.text.html.StyledTextHTMLDocument;
import vue.exam.driver.ui.swing.text.zoom.ZoomFactor;

/**
 * Styled text document display model.
 * A very light version of {@link javax.swing.text.html.HTMLDocument}.
 */
public final class StyledTextDocument extends DefaultStyledDocument {
    
    public static final Category LOG = Logger.getLogger( StyledTextDocument.class );
    
    /**
     * Neutral base style built once in the static block; the whole text is inserted with it and
     * every logical style is made to resolve to it, so lookups that a logical style doesn't answer
     * end here rather than at a StyleContext default.
     */
    private final static Style DEFAULT_STYLE;
    
    /** Default font. */
    private FontDescriptor defaultFont = null;

    private Media media = Media.TARGET_SCREEN;

    /**
     * Final and mutated in place by setZoomFactor, so every ZoomCommand receives this same object;
     * it starts at 1, meaning no scaling.
     */
    private final ZoomFactor zoomFactor = new ZoomFactor( 1f );

    private static final long serialVersionUID = 8263438137336271243L;

    /**
     * Handlers keyed by HTML tags, HTML attributes, CSS attributes or plain strings; filled once
     * in the static block and shared by all instances. The constructor uses it for any attribute
     * the element's tag has no entry for in tagToAttribute.
     */
    private static final Map<Object,Formatting> globalAttributes = new HashMap<Object,Formatting>();
    
    /**
     * Per-tag handler maps for IMG, OBJECT, MATH_TAG and SCRIPT_TAG; for an element with one of
     * these tags the constructor checks this map before globalAttributes.
     */
    private static final Map<HTML.Tag,Map<Object,Formatting>> tagToAttribute = 
        new HashMap<HTML.Tag,Map<Object,Formatting>>();
    
    static {

        // IMG handlers copy the image source, the element's span and its width and height onto the
        // element's range as custom character attributes.
        final Map<Object,Formatting> imgAttributes = new HashMap<Object,Formatting>();
        imgAttributes.put( HTML.Attribute.SRC, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {

                // A non-String value throws IllegalArgumentException; the constructor does not
                // catch it, so construction fails.
                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected." );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "image_src", value );
                // Offsets are boxed as Float: an element spanning 10 to 11 gets image_start 10.0
                // and image_end 11.0.
                attributeSet.addAttribute( "image_start", (float) start );
                attributeSet.addAttribute( "image_end", (float) end );

                // replace=false merges into the attributes already on the range, so several
                // handlers on the same element accumulate instead of overwriting each other.
                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        imgAttributes.put( HTML.Attribute.WIDTH, new Formatting() {
            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                // Parses the value's text as an int, e.g. "120" gives 120; text such as "120px"
                // throws NumberFormatException out of the constructor.
                attributeSet.addAttribute( "width", Integer.parseInt( value.toString() ) );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        imgAttributes.put( HTML.Attribute.HEIGHT, new Formatting() {
            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                // Same parsing rule as the width handler, stored under "height".
                attributeSet.addAttribute( "height", Integer.parseInt( value.toString() ) );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );

        // IMG elements now dispatch through imgAttributes before the global table.
        tagToAttribute.put( HTML.Tag.IMG, imgAttributes );

        final Map<Object, Formatting> objectAttributes = new HashMap<Object, Formatting>();
        // Keyed by NameAttribute, which every element carries; the attribute key is never equal to
        // the HTML.Tag value, so this handler runs for each OBJECT element and marks its span
        // whatever the value is.
        objectAttributes.put( StyleConstants.NameAttribute, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "object_start", (float) start );
                attributeSet.addAttribute( "object_end", (float) end );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        objectAttributes.put( "component_index", new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                // Parsed as a Short, so text outside -32768..32767 or non-numeric text throws
                // NumberFormatException.
                attributeSet.addAttribute( "component_index", new Short( value.toString() ) );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        objectAttributes.put( "page", new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                // Stored exactly as received, with no type check.
                attributeSet.addAttribute( "page", value );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );

        tagToAttribute.put( HTML.Tag.OBJECT, objectAttributes );

        // MATH_TAG handlers mirror the OBJECT ones: NameAttribute marks the span, "index" is
        // stored as a Short, and "math_expression" must be a String.
        final Map<Object, Formatting> mathAttributes = new HashMap<Object, Formatting>();mathAttributes.put( StyleConstants.NameAttribute, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "math_start", (float) start );
                attributeSet.addAttribute( "math_end", (float) end );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        mathAttributes.put( "index", new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                // Same Short parsing and failure rule as component_index.
                attributeSet.addAttribute( "index", new Short( value.toString() ) );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // Rejects a non-String with IllegalArgumentException before storing it.
        mathAttributes.put( "math_expression", new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected" );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "math_expression", value );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );

        // Registers the math handlers under the tag constant from StyledTextHTMLDocument, the
        // class that also parses the HTML.
        tagToAttribute.put( StyledTextHTMLDocument.MATH_TAG, mathAttributes );

        final Map<Object,Formatting> scriptAttributes = new HashMap<Object,Formatting>();
        // SRC and the plain "script_src" key both write "script_src", so either spelling in the
        // parsed attributes leads to the same character attribute.
        scriptAttributes.put( HTML.Attribute.SRC, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {

                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected." );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "script_src", value );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // Marks each script element's span with script_start and script_end, as with OBJECT and
        // MATH.
        scriptAttributes.put( StyleConstants.NameAttribute, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "script_start", (float) start );
                attributeSet.addAttribute( "script_end", (float) end );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        scriptAttributes.put( "script_src", new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {

                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected." );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "script_src", value );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // TYPE is stored under "script_type", again requiring a String.
        scriptAttributes.put( HTML.Attribute.TYPE, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {

                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected." );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                attributeSet.addAttribute( "script_type", value );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );

        tagToAttribute.put( StyledTextHTMLDocument.SCRIPT_TAG, scriptAttributes );

        // A private StyleContext supplies the parent "default" style; DEFAULT_STYLE is a child of
        // it.
        final StyleContext sc = new StyleContext();
        DEFAULT_STYLE = sc.addStyle( "DefaultStyle", sc.getStyle( "default" ) );
        // Family "none" and size 0 override whatever the parent style would supply for these two
        // values.
        StyleConstants.setFontFamily( DEFAULT_STYLE, "none" );
        StyleConstants.setFontSize( DEFAULT_STYLE, 0 );

        // ALIGN first looks the lowercased value up as a vertical alignment and stores it as the
        // character attribute "align"; only when that fails does it try the horizontal table and
        // set paragraph alignment. A value in neither table is ignored without error.
        globalAttributes.put( HTML.Attribute.ALIGN, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected." );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();

                // Lowercasing lets "Center" and "CENTER" match the same table entry.
                final String align = (( String ) value).toLowerCase();
                final FormattingControlWord vertical = StyledTextConstants.VERTICAL_ALIGNMENTS.get( align );
                if (vertical != null) {
                    attributeSet.addAttribute( "align", vertical );

                    document.setCharacterAttributes( start, end - start, attributeSet, false );
                }
                else {
                    final Integer horizontal = StyledTextConstants.HORIZONTAL_ALIGNMENTS.get( align );
                    if (horizontal != null) {
                        StyleConstants.setAlignment( attributeSet, horizontal );

                        // Paragraph attributes cover every paragraph the range touches, not just
                        // the element's characters.
                        document.setParagraphAttributes( start, end - start, attributeSet, false );
                    }
                }
            }
        } );
        globalAttributes.put( HTML.Tag.B, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setBold( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // Accepts either a Color or a String passed to ColorParser; a parser failure is rethrown
        // as IllegalArgumentException carrying the offending value.
        globalAttributes.put( HTML.Attribute.COLOR, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();

                Color color;

                if (value instanceof String) {
                    try {
                        color = ColorParser.getColor( (String) value );
                    }
                    catch (final Exception e) {
                        throw new IllegalArgumentException( "String or color value expected. '" + value + "' was received."
                        , e );
                                                    }
                }
                else if (value instanceof Color) {
                    color = ( Color ) value;
                }
                else {
                    throw new IllegalArgumentException( "String or color value expected." );
                                                    }

                StyleConstants.setForeground( attributeSet, color );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // Same rules as COLOR, but the result is the background colour and the error message omits
        // the value.
        globalAttributes.put( HTML.Attribute.BGCOLOR, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();

                Color color;

                if (value instanceof String) {
                    try {
                        color = ColorParser.getColor( (String) value );
                    }
                    catch (final Exception e) {
                        throw new IllegalArgumentException( "String or color value expected.", e );
                    }
                }
                else if (value instanceof Color) {
                    color = ( Color ) value;
                }
                else {
                    throw new IllegalArgumentException( "String or color value expected." );
                }

                StyleConstants.setBackground( attributeSet, color );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( HTML.Tag.EM, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setItalic( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // The value is an AttributeSet of nested attributes; each nested name present in
        // globalAttributes is dispatched over the same range, so a FONT holding COLOR and FACE
        // applies both, and unknown names are skipped.
        globalAttributes.put( HTML.Tag.FONT, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                if (!( value instanceof AttributeSet )) {
                    throw new IllegalArgumentException( "AttributeSet value expected." );
                }

                final AttributeSet attributes = ( AttributeSet ) value;
                final Enumeration enumeration = attributes.getAttributeNames();
                while (enumeration.hasMoreElements()) {
                    final Object name = enumeration.nextElement();
                    // The static map is referenced from inside its own initializer; this is fine
                    // because apply only runs after the static block has filled it.
                    if (globalAttributes.containsKey( name )) {
                        globalAttributes.get( name ).apply( document, start, end, attributes.getAttribute( name ) );
                    }
                }
            }
        } );
        // FACE insists on a String, while CSS FONT_FAMILY below accepts any value through
        // toString.
        globalAttributes.put( HTML.Attribute.FACE, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected." );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setFontFamily( attributeSet, ( String ) value );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( CSS.Attribute.FONT_FAMILY, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setFontFamily( attributeSet, value.toString() );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( CSS.Attribute.FONT_SIZE, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                // Any value whose text is not a plain integer throws NumberFormatException.
                StyleConstants.setFontSize( attributeSet, Integer.parseInt( value.toString() ) );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( CSS.Attribute.TEXT_INDENT, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                // CSSValueConverter turns the CSS text into a float; these indent and margin
                // handlers set paragraph attributes, so they reach whole paragraphs.
                StyleConstants.setFirstLineIndent( attributeSet, CSSValueConverter.toFloat( value.toString() ) );

                document.setParagraphAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( CSS.Attribute.MARGIN_LEFT, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setLeftIndent( attributeSet, CSSValueConverter.toFloat( value.toString() ) );

                document.setParagraphAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( CSS.Attribute.MARGIN_RIGHT, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setRightIndent( attributeSet, CSSValueConverter.toFloat( value.toString() ) );

                document.setParagraphAttributes( start, end - start, attributeSet, false );
            }
        } );
        // A value whose text is exactly "0" sets nothing; any other text, including "0px", goes to
        // the converter and becomes space above.
        globalAttributes.put( CSS.Attribute.MARGIN_TOP, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();

                if (!( "0" ).equals( value.toString() )) {
                    StyleConstants.setSpaceAbove( attributeSet, CSSValueConverter.toFloat( value.toString() ) );

                    document.setParagraphAttributes( start, end - start, attributeSet, false );
                }
            }
        } );
        // Same "0" rule as MARGIN_TOP, setting space below.
        globalAttributes.put( CSS.Attribute.MARGIN_BOTTOM, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();

                if (!( "0" ).equals( value.toString() )) {
                    StyleConstants.setSpaceBelow( attributeSet, CSSValueConverter.toFloat( value.toString() ) );

                    document.setParagraphAttributes( start, end - start, attributeSet, false );
                }
            }
        } );
        globalAttributes.put( HTML.Tag.I, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setItalic( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // Requires a String and parses it as an int font size, so "+1" parses to 1 while "large"
        // throws NumberFormatException.
        globalAttributes.put( HTML.Attribute.SIZE, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                if (!( value instanceof String )) {
                    throw new IllegalArgumentException( "String value expected." );
                }

                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setFontSize( attributeSet, Integer.parseInt( ( String ) value ) );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( HTML.Tag.S, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setStrikeThrough( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( HTML.Tag.STRIKE, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setStrikeThrough( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( HTML.Tag.STRONG, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setBold( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // SUB and SUP set subscript and superscript independently; both can end up on one range.
        globalAttributes.put( HTML.Tag.SUB, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setSubscript( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        globalAttributes.put( HTML.Tag.SUP, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setSuperscript( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );
        // The value is cast to String without a check, so any other type throws
        // ClassCastException; TabSetFactory builds the TabSet applied to the paragraphs.
        globalAttributes.put( "tab_stops", new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();

                final TabSet tabSet = TabSetFactory.make( ( String ) value );
                StyleConstants.setTabSet( attributeSet,tabSet );

                document.setParagraphAttributes( start, end - start, attributeSet, false );
            }
        } );
        // Underline, merged like the other character flags.
        globalAttributes.put( HTML.Tag.U, new Formatting() {

            public void apply( final StyledTextDocument document, final int start, final int end, final Object value ) {
                final MutableAttributeSet attributeSet = new SimpleAttributeSet();
                StyleConstants.setUnderline( attributeSet, true );

                document.setCharacterAttributes( start, end - start, attributeSet, false );
            }
        } );

    }

    /**
     * Creates an empty document with no text, no logical styles and no parsed attributes.
     */
    public StyledTextDocument() throws BadLocationException, IOException { }

    /**
     * Creates a document from the given HTML code.
     * @param html HTML code
     * @throws BadLocationException Specifies a non-existent or invalid location in a document
     * @throws IOException If any I/O error occurs
     */
    public StyledTextDocument( final String html ) throws BadLocationException, IOException {
        // Delegates with no logical styles and NO_OP_SCRIPT_ADAPTER, so HTML that makes the parser
        // call the adapter fails with UnsupportedOperationException.
        this( html, new HashMap<Integer,Style>(), NO_OP_SCRIPT_ADAPTER );
    }
    /**
     * All five methods throw UnsupportedOperationException; it only satisfies the parser's adapter
     * parameter for HTML that needs no scripting.
     */
    private static ScriptAdapter NO_OP_SCRIPT_ADAPTER = new ScriptAdapter() {
        @Override
        public String convert( @Nonnull String prefix, @Nonnull String source, @Nonnull String suffix ) {
            throw new UnsupportedOperationException( "This script adapter should not be used to evaluate expressions" );
        }

        @Override
        public String convertScriptClose( @Nonnull String close ) {
            throw new UnsupportedOperationException( "This script adapter should not be used to evaluate expressions" );
        }

        @Override
        public String convertScriptOpen( @Nonnull String open ) {
            throw new UnsupportedOperationException( "This script adapter should not be used to evaluate expressions" );
        }

        @Override
        public Object evaluate( @Nonnull String source, @Nullable String type )
                throws CompilationFailedException, ScriptException {
            throw new UnsupportedOperationException( "This script adapter should not be used to evaluate expressions" );
        }

        @Override
        public void validate( @Nonnull String source, @Nullable String type )
                throws CompilationFailedException, ScriptException {
            throw new UnsupportedOperationException( "This script adapter should not be used to validate expressions" );
        }
    };
    /**
     * Creates a document from the given HTML code and logical styles.
     * @param html HTML code
     * @param logicalStyles logical styles keyed by their start offset
     * @param scriptAdapter script adapter used while parsing the HTML code
     * @throws BadLocationException Specifies a non-existent or invalid location in a document
     * @throws IOException If any I/O error occurs
     */
    public StyledTextDocument( final String html, final Map<Integer,Style> logicalStyles, final ScriptAdapter scriptAdapter ) throws BadLocationException, IOException {

        Validator.notNull( "html", html );
        Validator.notNull( "logicalStyles", logicalStyles );

        // AbstractDocument reads the "i18n" property to keep bidirectional text structure; it is
        // set before any text goes in.
        getDocumentProperties().put( "i18n", Boolean.TRUE );

        // The HTML is parsed into a separate document; this one only receives its text and, later,
        // attributes derived from its element tree.
        final HTMLDocument document = new StyledTextHTMLDocument( html, scriptAdapter );

        // Dropping a leading newline from the parsed document also shifts its elements, so after
        // the copy below each parsed offset addresses the same character here.
        if (document.getLength() > 0 && "\n".equals( document.getText( 0,1 ) )) {
            document.remove( 0,1 );
        }

        // Inserts at offset 0 of the still empty document, giving the whole text DEFAULT_STYLE as
        // character attributes.
        insertString( getLength(), document.getText( 0, document.getLength() ), DEFAULT_STYLE );

        // Sorting by start offset makes later starts win: with style A at 0 and B at 20, the first
        // pass covers 0 to the end with A, the second covers 20 to the end with B, leaving A on
        // 0..19.
        final SortedMap<Integer,Style> sorted = new TreeMap<Integer, Style>( logicalStyles );
        for (final Integer start : sorted.keySet()) {
            final Style style = logicalStyles.get( start );
            // The caller's Style objects are modified here: their resolve parent becomes
            // DEFAULT_STYLE.
            style.setResolveParent( DEFAULT_STYLE );
            // The style name and logical style are set on the parsed document, while the character
            // attributes are set on this one below.
            document.addStyle( style.getName(), DEFAULT_STYLE );
            document.setLogicalStyle( start, style );

            // Reads from the start offset to the end of the parsed text; a start beyond its length
            // throws BadLocationException.
            final String replace =
            document.getText(
                start
                , document.getLength() - start
            );
            // Replacing a range with identical text is used to re-insert it with the style as its
            // character attributes; both documents have equal length, so the range fits.
            replace( start,replace.length(), replace, style );
        }

        // ElementIterator walks the parsed tree depth-first, visiting the root and then every
        // descendant.
        Element element = document.getDefaultRootElement();

        final ElementIterator elementIterator = new ElementIterator( element );

        for (element = elementIterator.next(); element != null; element = elementIterator.next()) {
            final AttributeSet htmlAttributeSet = element.getAttributes();
            // A NameAttribute that is not an HTML.Tag throws ClassCastException; when it is absent
            // the value is null, no tag map matches, and only the global table can apply.
            final HTML.Tag nameAttribute = ( HTML.Tag ) htmlAttributeSet.getAttribute( StyleConstants.NameAttribute );

            final Enumeration attributeNames = htmlAttributeSet.getAttributeNames();
            while (attributeNames.hasMoreElements()) {
                final Object name = attributeNames.nextElement();

                // Skips the attribute whose key equals the element's own tag and uses the
                // tag-specific handler when both the tag and this attribute name are registered in
                // tagToAttribute.
                if (!name.equals( nameAttribute ) && tagToAttribute.containsKey( nameAttribute ) && tagToAttribute.get( nameAttribute ).containsKey( name )) {
                    final Object attribute = htmlAttributeSet.getAttribute( name );
                    final int startOffset = element.getStartOffset();
                    final int endOffset = element.getEndOffset();
                    final Map<Object,Formatting> map = tagToAttribute.get( nameAttribute );
                    final Formatting formatting = map.get( name );
                    // Handlers receive this document, not the parsed one; the element's offsets
                    // are valid here because both texts are identical.
                    formatting.apply( this, startOffset, endOffset, attribute );
                }
                else if (!name.equals( nameAttribute ) && globalAttributes.containsKey( name )) {
                    final Object attribute = htmlAttributeSet.getAttribute( name );
                    final int endOffset = element.getEndOffset();
                    final int startOffset = element.getStartOffset();
                    final Formatting formatting = globalAttributes.get( name );
                    formatting.apply( this, startOffset, endOffset, attribute );
                }
            }
        }
    }

    /**
     * Goes through the overridden setCharacterAttributes and merges, so other attributes stay and
     * a run ending at the document end is extended by one.
     */
    public void applyHighlightBackgroundColorDecoration( final int startPosition, final int runLength, final Color highlightBackgroundColor ) {
        final MutableAttributeSet attributeSet = new SimpleAttributeSet();
        StyleConstants.setBackground( attributeSet, highlightBackgroundColor );

        setCharacterAttributes( startPosition, runLength, attributeSet, false );
    }

    public void applyZoomFactor( final Element e ) {
        // A null element means start from this document's root.
        if (e == null) {
            applyZoomFactor( getDefaultRootElement() );
        }
        else {
            // Every ZoomCommand runs on the element before its children, so the whole subtree is
            // visited in pre-order with the shared zoomFactor.
            for (final ZoomCommand command : StyledTextConstants.ZOOM_COMMANDS) {
                command.applyZoom( e, zoomFactor, this );
            }
            for (int i = 0; i < e.getElementCount(); i++) {
                applyZoomFactor( e.getElement( i ) );
            }
        }
    }

    /**
     * Returns the default font.
     *
     * @return the default font
     */
    public FontDescriptor getDefaultFont() {
        return defaultFont;
    }

    /**
     * Returns the media.
     *
     * @return the media.
     */
    public Media getMedia() {
        return media;
    }

    /* (non-Javadoc)
     * @see javax.swing.text.AbstractDocument#setCharacterAttributes(int, int, javax.swing.text.AttributeSet, boolean)
     */
    @Override
    public void setCharacterAttributes( final int offset, final int length, final AttributeSet s, final boolean replace ) {
        // When the run ends exactly at getLength(), it is lengthened by one to cover the implicit
        // final newline every AbstractDocument keeps, e.g. offset 4 and length 6 in a 10-character
        // text becomes length 7; other ranges pass through unchanged.
        int newLength = length;
        if (offset + length == getLength()) {
            newLength++;
        }
        super.setCharacterAttributes( offset, newLength, s, replace );
    }

    /**
     * Sets the default font.
     * @param defaultFont the new default font to set
     */
    public void setDefaultFont( final FontDescriptor defaultFont ) {
        this.defaultFont = defaultFont;
    }

    /**
     * @param media the media to set
     */
    public void setMedia( final Media media ) {
        this.media = media;
    }

    /**
     * Sets the zoom factor.
     *
     * @param zf zoom factor
     */
    public void setZoomFactor( final double zf ) {
        // Narrows the double to float and changes the shared ZoomFactor in place; this method
        // touches no element, as applyZoomFactor is what hands the factor to the ZoomCommands.
        zoomFactor.setFactor( ( float ) zf );
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Includes the static handler map, so the output is the same handler listing for every
        // instance.
        return "[StyledTextDocument: defaultFont="+defaultFont+", globalAttributes="+globalAttributes
            +", media="+media+", zoomFactor="+zoomFactor+"]";
    }

}
