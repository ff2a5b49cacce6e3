package vue.exam.driver.ui.swing.text.html;

import com.dorlera.exam.core.script.ScriptAdapter;
import com.dorlera.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.script.ScriptException;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.EditorKit;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.codehaus.groovy.control.CompilationFailedException;

/*
 * An HTML document that pre-parses script (dyn) tags, ${...}
 * interpolations and math blocks, which the Swing HTML parser
 * does not handle on its own, and reads them as special elements.
 */

public final class StyledTextHTMLDocument extends HTMLDocument {

    /**
     * The tag to use within which to identify script sources.
     */
    public static final HTML.Tag SCRIPT_TAG = new HTML.UnknownTag("dyn");

    /**
     * The tag to use within which to identify math expressions.
     */
    public static final HTML.Tag MATH_TAG = new HTML.UnknownTag("math");

    private static final String DECLARED_END = "</" + SCRIPT_TAG.toString() + ">"; // "</dyn>"

    private static final String DECLARED_SCRIPT_CLOSE = "";

    private static final String DECLARED_SCRIPT_OPEN = "";

    /**
     * This is a regex: "<dyn" followed by any attributes. It is reused by the blank replacement.
     */
    private static final String DECLARED_START = "<" + SCRIPT_TAG.toString() + ".*?>"; // "<dyn.*?>"

    private static final String INTERPOLATION_END = "\\}";

    private static final String INTERPOLATION_END_REPLACEMENT = "</" + SCRIPT_TAG.toString() + ">"; // "</dyn>"

    private static final String INTERPOLATION_SCRIPT_CLOSE = "";
    /**
     * With the no-op adapter, "${user.name}" is stored as "return system.user.name".
     */
    private static final String INTERPOLATION_SCRIPT_OPEN = "return system.";
    private static final String INTERPOLATION_START = "\\$\\{";

    private static final String INTERPOLATION_START_REPLACEMENT = "<" + SCRIPT_TAG.toString() + ">"; // "<dyn>"
    private static final String SUBSTITUTION_END = "}";
    private static final String SUBSTITUTION_START = "{";
    /**
     * Keys have the form "{n}", where n is the map size at insertion. Both passes share this map,
     * so keys stay unique and number scripts in the order they are found.
     */
    private final Map<String, String> scripts = new HashMap<>();
    private final Map<String, String> mathExpressions = new HashMap<>();

    /**
     * This allows any characters, or none, between "math" and ">", so a bare <math> is also
     * extracted. DOTALL lets a block span lines.
     */
    private static final Pattern MATH_EXPRESSION_PATTERN = Pattern.compile(
            "[<]math[^>]*?[>].*?[<][/]math[>]", Pattern.DOTALL);

    /**
     * Serial version UID of {@value}.
     */
    private static final long serialVersionUID = -759208128817130353L;

    /*
     *  Adapts the script sources found in the document.
     */
    private final ScriptAdapter scriptAdapter;

    /**
     * Constructs the StyledTextHTMLDocument with the given source as a String.
     *
     * @param source
     *            the document source to make available to the reader, cannot be
     *            {@code null} or empty.
     */
    public StyledTextHTMLDocument(String source) throws BadLocationException, IOException {
        // Convert only concatenates, so scripts are stored as text. Evaluating or validating
        // through this adapter throws.
        this(source, new ScriptAdapter(){
            @Override
            public String convert(@Nonnull String leftDelimiter, @Nonnull String source,
                    @Nonnull String rightDelimiter) {
                return leftDelimiter+source+rightDelimiter;
            }
            @Override
            public String convertScriptClose(@Nonnull String close) {
                return close;
            }
            @Override
            public String convertScriptOpen(@Nonnull String open) {
                return open;
            }
            @Override
            public Object evaluate(@Nonnull String source, @Nullable String type)
                    throws CompilationFailedException, ScriptException {
                throw new UnsupportedOperationException("No op script adapter cannot evaluate scripts");
            }
            @Override
            public void validate(@Nonnull String source, @Nullable String type)
                    throws CompilationFailedException, ScriptException {
                throw new UnsupportedOperationException("No op script adapter cannot evaluate scripts");
            }});
    }

    /**
     * Constructs the StyledTextHTMLDocument with the given source as a String and converts all found scripts with the given adapter.
     *
     * @param source
     *            the document source to make available to the reader, cannot be
     *            {@code null} or empty.
     * @param scriptAdapter the adapter
     * @throws IOException if there is a problem with the data
     * @throws BadLocationException if there is a position error
     */
    public StyledTextHTMLDocument(String source, ScriptAdapter scriptAdapter) throws BadLocationException, IOException {
        // Must be set before preparse runs, because the interpolation pass calls the adapter.
        this.scriptAdapter = scriptAdapter;
        getDocumentProperties().put("i18n", true);
        Reader reader = new StringReader(preparse(source));
        EditorKit editorKit = new HTMLEditorKit();
        // HTMLEditorKit.read gets its callback from getReader, so the reader defined here handles
        // dyn and math tags during this read.
        editorKit.read(reader, this, 0);
    }

    /**
     * De-tabs any script code found in the scripts collection, which is
     * populated during the pre-parse processing.
     */
    private void deTabScripts() {

        if (scripts.isEmpty()) {
            return;
        }

        final String h_tab = "&#09;";
        final String tab = "\t";

        Set<String> keys = scripts.keySet();
        // Put on an existing key only replaces the value, so the map is not structurally changed
        // while iterating.
        for (String key : keys) {
            String script = scripts.get(key);
            script = script.replaceAll(h_tab, tab);
            scripts.put(key, script);
        }
    }

    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        return new StyledTextHTMLReader(pos);
    }

    /*
     * Performs the pre-parse of the source that replaces tags that
     * may not be parsed by the JDK html editor kit.
     */
    private String preparse(String source) {
        // Order matters. Math blocks go first so their text is never read as scripts. Declared dyn
        // tags go before interpolations, because the interpolation pass emits new <dyn> tags that
        // the dyn pass would otherwise match again and store under a second key.
        String parsed = preparseMath(source);
        // preparse dyn tags
        parsed = preparseSymbols(parsed, DECLARED_START, DECLARED_END, DECLARED_SCRIPT_OPEN, DECLARED_SCRIPT_CLOSE, null, null, false);
        // preparse interpolation for dyn tags
        parsed = preparseSymbols(parsed, INTERPOLATION_START, INTERPOLATION_END, INTERPOLATION_SCRIPT_OPEN, INTERPOLATION_SCRIPT_CLOSE, INTERPOLATION_START_REPLACEMENT, INTERPOLATION_END_REPLACEMENT, true);
        // keep the white space between adjacent dyn tags
        parsed = replaceBlanksBetweenScriptsWithNBSP(parsed);
        // de-tab the scripts
        deTabScripts();
        return parsed;
    }

    private String preparseMath(String source) {
        Matcher m = MATH_EXPRESSION_PATTERN.matcher(source);
        int index = 0;
        StringBuilder parsed = new StringBuilder();
        while (m.find()) {
            // The index is taken before the put. The first block becomes <math index="0"/> and is
            // stored under "0".
            final String substitution = "<" + MATH_TAG + " index=\"" + mathExpressions.size() + "\"/>";
            mathExpressions.put(String.valueOf(mathExpressions.size()), m.group());
            parsed.append(source.substring(index, m.start()));
            parsed.append(substitution);
            index = m.end();
        }
        parsed.append(source.substring(index, source.length()));
        return parsed.toString();
    }

    /*
     * Performs the main substitution for the preparse.  When isShorthand is set, the matched symbols are replaced with
     * the adapted symbolOpenReplacement and symbolCloseReplacement and the source is converted by the script adapter;
     * otherwise the matched symbols are kept and the source is wrapped with scriptOpen and scriptClose.
     */
    private String preparseSymbols(String source, String symbolOpen, String symbolClose,
            String scriptOpen, String scriptClose,
            @Nullable String symbolOpenReplacement, @Nullable String symbolCloseReplacement,
            boolean isShorthand) {

        // The lazy DOTALL body ends at the first closing symbol, so a body cannot contain it. For
        // example, "${a}b}" captures only "a".
        Pattern p = Pattern.compile("(" + symbolOpen + ")" + "(.*?)" + "(" + symbolClose +")", Pattern.DOTALL);
        Matcher m = p.matcher(source);
        int index = 0;
        StringBuilder parsed = new StringBuilder();

        while (m.find()) {
            final String substitution = "{" + scripts.size() + "}";
            String source_ = m.group(2);
            saveScriptExpression(source_, substitution, scriptOpen, scriptClose, isShorthand);
            parsed.append(source.substring(index, m.start()));
            // In shorthand mode the delimiters are replaced, so "${x}" becomes "<dyn>{1}</dyn>".
            // Declared tags keep their own opening tag, attributes included.
            parsed.append(isShorthand? scriptAdapter.convertScriptOpen(symbolOpenReplacement) : m.group(1));
            parsed.append(substitution);
            parsed.append(isShorthand? scriptAdapter.convertScriptClose(symbolCloseReplacement) : m.group(3));
            index = m.end();
        }
        parsed.append(source.substring(index, source.length()));
        return parsed.toString();
    }

    /**
     * Saves the script located within the tags so that it may be
     * referenced by {@code substitution}. {@code &quot;} entities are
     * decoded first.
     *
     * @param sourceValue
     *     the script to register in this parser.
     * @param substitution
     *     the key value to associate the script by.
     */
    private void saveScriptExpression(String sourceValue, String substitution, String scriptOpen, String scriptClose, boolean isShorthand) {
        // Declared scripts use empty open and close strings, so their stored source is the body
        // with quotes decoded.
        String source = (sourceValue.contains("&quot;"))? sourceValue.replace("&quot;", "\""):sourceValue;
        scripts.put(substitution, isShorthand ? scriptAdapter.convert(scriptOpen, source, scriptClose) : scriptOpen+source+scriptClose);
    }

    /**
     * replace white space between end delimiter of a preceding dyn tag and a succeeding dyn tag in order not to exclude any white space from the final user view.
     *
     * @param hTML
     *               to be read.
     * @return the res.
     */
    private static String replaceBlanksBetweenScriptsWithNBSP(final String hTML) {

        final String regex = "(" + DECLARED_END + ")" + "(\\s+)" + "(" + DECLARED_START + ")";
        final Pattern p = Pattern.compile(regex, Pattern.DOTALL);
        final Matcher m = p.matcher(hTML);

        int index = 0;
        final StringBuilder parsed = new StringBuilder();
        final String nBSP = "&nbsp;";

        while (m.find()) {
            final String spaces = m.group(2);
            // Each whitespace character becomes one entity, so "\r\n" turns into two &nbsp;.
            // Without this, the whitespace between adjacent dyn tags would be lost from the
            // rendered text.
            String replaced = spaces.replaceAll("[ \\n\\x0B\\f\\r]", nBSP);
            replaced = replaced.replaceAll("\\t", "&#09;");
            parsed.append(hTML.substring(index, m.start()));
            parsed.append(m.group(1));
            parsed.append(replaced);
            parsed.append(m.group(3));
            index = m.end();
        }

        parsed.append(hTML.substring(index, hTML.length()));
        return parsed.toString();
    }

    /**
     * Reader that handles the script and math tags as special
     * elements carrying their source as attributes.
     */
    private final class StyledTextHTMLReader extends HTMLDocument.HTMLReader {

        /**
         * The last element specification in the parse buffer before
         * the current script start tag.
         */
        private DefaultStyledDocument.ElementSpec lastElement;

        /**
         * The attribute set for the script or block.
         */
        private MutableAttributeSet scriptAttributes = new SimpleAttributeSet();

        /**
         * The attribute set for the math block.
         */
        private MutableAttributeSet mathAttributes = new SimpleAttributeSet();

        /**
         * Constructs the StyledTextHTMLReader at the given offset, and registers the script and math tags
         * with their {@code TagAction}s.
         *
         * @see javax.swing.text.html.HTMLDocument.HTMLReader#HTMLReader(int)
         */
        StyledTextHTMLReader(int offset) {
            super(offset);
            registerTag(SCRIPT_TAG, new ScriptTagAction());
            registerTag(MATH_TAG, new MathTagAction());
        }

        private final class MathTagAction extends TagAction {

            @Override
            public void end(final HTML.Tag tag) {
                // The index is the value written into the placeholder by preparseMath.
                String index = (String)mathAttributes.getAttribute("index");
                mathAttributes.addAttribute("math_expression", mathExpressions.get(index));
                StyledTextHTMLReader.this.addSpecialElement(tag, mathAttributes);
                // A fresh set stops the next math block from keeping this block's index.
                mathAttributes = new SimpleAttributeSet();
            }

            @Override
            public void start(final HTML.Tag tag, final MutableAttributeSet attributes) {
                mathAttributes.addAttributes(attributes);
            }
        }

        /**
         * Collects the text between a script start and end tag and adds
         * it as a special element with the saved script as attribute.
         */
        private final class ScriptTagAction extends TagAction {

            /**
             * Adds an attribute only if a script is saved for the given key.
             *
             * @param source
             *              the key used to look up the saved script.
             *
             * @see StyledTextHTMLDocument#scripts
             */
            private void createScriptAttribute(StringBuffer source) {
                // If the text is not a saved key, no script_src is set, but the special element is
                // still added.
                if (!StringUtil.isEmpty(source.toString()) && scripts.containsKey(source.toString())) {
                    Object attribute = scripts.get(source.toString());
                    scriptAttributes.addAttribute("script_src", attribute);
                }
            }

            private StringBuffer createScriptSource() {

                List<ElementSpec> elements = getNextElements();
                StringBuffer source = new StringBuffer();

                // This iterates over a copy because non-text specs are removed from elements
                // inside the loop. Removing them from the list keeps them in parseBuffer.
                for (final DefaultStyledDocument.ElementSpec element : new LinkedList<>(elements)) {

                    if (isValid(element)) {
                        // Pieces are trimmed and joined without a separator, so a key such as
                        // "{3}" split across several specs is rebuilt whole.
                        source.append(new String(element.getArray()).trim());
                    } else {
                        elements.remove(element);
                    }
                }
                // the collected text elements are removed from 'parseBuffer'
                // as their content is kept in the script source.
                parseBuffer.removeAll(elements);
                return source;
            }

            @Override
            public void end(final HTML.Tag tag) {

                // Only the closing tag carries ENDTAG=true. Because start() merges into the same
                // set, the opening tag's attributes also end up on the special element.
                if (scriptAttributes.containsAttribute(HTML.Attribute.ENDTAG, "true")) {
                    StringBuffer source = createScriptSource();
                    createScriptAttribute(source);
                    addSpecialElement(tag, scriptAttributes);
                    // A fresh set stops the next script from inheriting this one's attributes.
                    scriptAttributes = new SimpleAttributeSet();
                }
            }

            /**
             * Gets a list of ElementSpecs following the element that was
             * last before the script start tag.
             *
             * @return the reference for the elements spec.
             */
            private List<ElementSpec> getNextElements() {
                // If lastElement is not in the buffer, indexOf gives -1 and everything from offset
                // 0 is collected.
                int offset = parseBuffer.indexOf(lastElement) + 1;
                int end = parseBuffer.size();
                return new LinkedList<>(parseBuffer.subList(offset, end));
            }

            /**
             * Determines if the given element is a valid script elements specs (non-empty string).
             *
             * @param element
             *               the element to validate.
             * @return  boolean.
             */
            private boolean isValid(DefaultStyledDocument.ElementSpec element) {
                return element.getArray() != null && !"".equals(new String(element.getArray()).trim());
            }

            @Override
            public void start(final HTML.Tag tag, final MutableAttributeSet attributes) {
                scriptAttributes.addAttributes(attributes);
                if (!scriptAttributes.containsAttribute(HTML.Attribute.ENDTAG, "true")) {
                    // For an opening tag, this remembers the last buffered spec so the script text
                    // after it can be found when the closing tag arrives.
                    lastElement = parseBuffer.get(parseBuffer.size() - 1);
                }
            }
        }
    }
}
