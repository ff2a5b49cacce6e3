/*
 * Writes inline XHTML found in QTI content back out as markup text into a caller-supplied
 * StringBuffer. Open writes the opening tag, and close writes the element's remaining text and
 * then the closing tag. The OpenCloseListener callbacks flush pending element text whenever
 * another element opens or closes, so text and tags reach the buffer in document order. Text is
 * cleared from an element once written, so nothing is emitted twice. getBuffer drains the result.
 * A nested enum lists the element names handled and lets p check its style attribute through
 * StyleValidator, which logs unsupported CSS directives.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTICommentEnum;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@AccessibleHandler
public class XHTMLHandler extends BaseQTIHandler implements OpenCloseListener {

	/**
	 * The buffer is shared with the caller. This handler only appends to it, and getBuffer empties
	 * it.
	 */
	private final StringBuffer buffer;


	XHTMLHandler(StringBuffer aBuffer) {
		// With no extra names, only the 13 names from XHTMLElement are handled.
		this(aBuffer, EMPTY_ARGS);
	}


	protected XHTMLHandler(StringBuffer aBuffer, String... elementNames) {
		// The superclass receives the enum names followed by the extra names. For example, 13 enum
		// names plus {"x", "y"} give 15 handled names.
		super(arrayConcat(XHTMLElement.getElementNames(), elementNames));
		this.buffer = aBuffer;
	}


	/**
	 * Clearing the element's text after appending it keeps the same text from being written twice
	 * when the element is flushed again by a later event. The text is taken untrimmed, so the
	 * spaces between markup stay.
	 */
	protected void accumulateXHTML(Element fromWhichElement) {
		this.append(fromWhichElement.getPCData(false));
		fromWhichElement.setPCData("");
	}


	public void append(String text) {
		this.buffer.append(text);
	}


	/**
	 * Copies a then b into a new array of combined length. For example, {"b", "em"} and {"x"} give
	 * {"b", "em", "x"}. Empty arrays are allowed, but null ones are rejected.
	 */
	protected static String[] arrayConcat(String[] a, String[] b) {
		Validator.notNull("a", a);
		Validator.notNull("b", b);
		String[] result = new String[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}


	protected String asCloseTag(Element element) {
		// Uses the qualified name, so any prefix is kept. An element p yields "</p>".
		return LEFT_BRACKET_CLOSE + element.getQualifiedName() + RIGHT_BRACKET;
	}


	protected String asOpenTag(Element element) {
		Validator.notNull("element", element);
		StringBuilder tag = new StringBuilder(LEFT_BRACKET_OPEN).append(element.getQualifiedName());

		// Attributes whose names start with "xml:" are dropped. The rest are written in the map's
		// key order as name="value", with the value inserted as given. For example, p with
		// style="text-align:center" and xml:lang="en" becomes <p style="text-align:center">.
		for (String attribute : element.getAttributes().keySet()) {
			if (attribute.startsWith("xml:")) {
				continue;
			}
			tag.append(SPACE).append(attribute).append(V_OPEN).append(element.getAttributeValue(attribute))
			.append(V_CLOSE);
		}

		tag.append(RIGHT_BRACKET);
		return tag.toString();
	}


	@Override
	public void close(Element element, QTIParserContext context, Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);
		// Validation applies only when the local name matches an enum entry. Extra names handled
		// by a subclass get no attribute check, and forElement returns null for them.
		XHTMLElement xhtmlElement = XHTMLElement.forElement(element);
		if (xhtmlElement != null) {
			xhtmlElement.validateAttributes(element.getAttributes(), logger);
		}
		// The element's own trailing text is flushed first so that it precedes the closing tag.
		accumulateXHTML(element);
		buffer.append(asCloseTag(element));
	}


	@Override
	public void elementClosed(Element element, QTIParserContext context, Logger logger) {
		accumulateXHTML(element);
	}


	@Override
	public void elementOpening(Element element, QTIParserContext context, Logger logger) {
		// Before a new element opens, the text collected so far on the previous element is written
		// out.
		accumulateXHTML(context.getPreviousElement());
	}


	/**
	 * Synchronized, and resets the length to 0 after reading. Each call therefore returns only
	 * what was appended since the previous call.
	 */
	public synchronized String getBuffer() {
		String bufferString = buffer.toString();
		buffer.setLength(0);
		return (bufferString);
	}


	@Override
	public void open(Element element, QTIParserContext context, Logger logger) {
		Validator.notNull("element", element);
		Validator.notNull("context", context);
		Validator.notNull("logger", logger);
		// The element's id value is registered with the context before any output is written.
		context.registerIdentity(element.getAttributeValue(ID_ATTRIBUTE_NAME));
		// Keeps document order. For <p>Hello <b>x</b></p>, opening b first flushes "Hello " from
		// p, then writes "<b>".
		accumulateXHTML(context.getPreviousElement());
		buffer.append(asOpenTag(element));
	}


	@Override
	protected void updateDocumentation(final QTIDocumentation documentation) {
		documentation.setDefault("class", "null", QTICommentEnum.AUTH_DEF_NOT_REQUIRED.getComment());
		documentation.setDefault("dir", "null", QTICommentEnum.AUTH_DEF_NOT_REQUIRED.getComment());
		documentation.setDefault("id", "null", QTICommentEnum.AUTH_DEF_NOT_REQUIRED.getComment());
		documentation.setDefault("lang", "null", QTICommentEnum.AUTH_DEF_NOT_REQUIRED.getComment());
		documentation.setDefault("xml:lang", "null", QTICommentEnum.AUTH_DEF_NOT_REQUIRED.getComment());
		documentation.setDefault("face", "null", null);
		documentation.setDefault("color", "null", null);
		documentation.setDefault("bgcolor", "null", null);
		documentation.setDefault("size", "null", null);
		documentation.setDefault("tab_stops", "null", "Need to determine default [aragraph tab stops (if any).");
		documentation.setDefault("align", "null", "Need to determine default paragraph alignment (if any).");
		documentation.addComment("title", QTICommentEnum.AUTH_DEF_NOT_REQUIRED.getComment());
		documentation.addComment("style", QTICommentEnum.AUTH_DEF_NOT_REQUIRED.getComment());
		documentation.addComment("onmousemove", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("ondblclick", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onmouseout", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onkeyup", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onkeydown", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onkeypress", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onmouseover", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onmouseup", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onclick", QTICommentEnum.DTD_INVALID.getComment());
		documentation.addComment("onmousedown", QTICommentEnum.DTD_INVALID.getComment());
		documentation.setDefault("type", "null", "text/groovy typically used");
	}

	private static final String LEFT_BRACKET_CLOSE = "</";
	private static final String LEFT_BRACKET_OPEN = "<";
	private static final String RIGHT_BRACKET = ">";
	private static final String SPACE = " ";
	/**
	 * '"' + "" is char-plus-String concatenation, so it yields the one-character string of a quote
	 * rather than a number.
	 */
	private static final String V_CLOSE = '"' + "";
	private static final String V_OPEN = '=' + "\"";
	private static final String[] EMPTY_ARGS = new String[0];
	private static final String ID_ATTRIBUTE_NAME = "id";


	/**
	 * Checks the CSS of a style attribute and reports problems through the logger without stopping
	 * the parse.
	 */
	private static class StyleValidator {

		/**
		 * Any directive outside these seven names is reported as unsupported.
		 */
		private static final Set<String> SUPPORTED_DIRECTIVES = new HashSet<String>(Arrays.asList(
				"text-indent", "margin-left", "margin-right", "white-space", "margin-top", "margin-bottom", "text-align"
				));


		/**
		 * A null style means the attribute is absent and is ignored. An empty style logs an error
		 * but is still parsed. Each unknown directive logs one error; for example,
		 * "color:red;text-align:center" reports color. After that, the white-space and text-indent
		 * values get their own checks.
		 */
		private static void validate(final String css, final Logger logger) {
			if (css == null) {
				return;
			}

			if (css.isEmpty()) {
				logger.error("No style directives found in style attribute.");
			}

			Map<String, String> directives = vue.exam.driver.ui.swing.text.AttributeParser.parseAttributes(css);
			for (String directive : directives.keySet()) {
				if (!SUPPORTED_DIRECTIVES.contains(directive)) {
					logger.error(String.format("Found unsupported style directive [%s], supported are [%s]", directive, SUPPORTED_DIRECTIVES));
				}
			}

			validateWhiteSpace(directives.get("white-space"), logger);
			validateTextIndent(directives.get("text-indent"), logger);
		}


		/**
		 * Only the single value pre-wrap is accepted. "white-space:normal" logs an error, and two
		 * values log an extra error about the count.
		 */
		private static void validateWhiteSpace(final String whiteSpaceDirective, final Logger logger) {
			if (whiteSpaceDirective == null) {
				return;
			}

			String[] values = vue.exam.driver.ui.swing.text.AttributeParser.getValues(whiteSpaceDirective);
			if (values.length > 1) {
				logger.error(String.format("Expected only one value for the white-space directive, but found [%s]", whiteSpaceDirective));
			}

			if (!"pre-wrap".equals(values[0])) {
				logger.error(String.format("Found unsupported white-space directive [%s], currently only [white-space:pre-wrap] is supported", whiteSpaceDirective));
			}
		}


		/**
		 * Negative lengths only log a warning, not an error. "-10px" warns, while "-5%" is exempt
		 * because it ends with "%".
		 */
		private static void validateTextIndent(final String textIndentDirective, final Logger logger) {
			if (textIndentDirective == null) {
				return;
			}

			// Recommend that negative values should be avoided
			String[] values = vue.exam.driver.ui.swing.text.AttributeParser.getValues(textIndentDirective);
			for (String value : values) {
				if (value.startsWith("-") && !value.endsWith("%")) {
					logger.warning(String.format("We recommend that text-indent directives should not be negative; you specified a value of [%s].  Negative values may act unreliably.", value));
				}
			}
		}
	}


	/**
	 * Each constant carries the local element name it matches. validateAttributes is a per-element
	 * hook that only P overrides.
	 */
	private enum XHTMLElement {
		B("b"), DYN("dyn"), EM("em"),
		FONT("font"), I("i"), S("s"),
		SPAN("span"), STRIKE("strike"),
		STRONG("strong"), SUB("sub"),
		SUP("sup"), U("u"),
		/**
		 * P alone checks attributes, passing its style value to StyleValidator.
		 */
		P("p") {
			@Override protected void validateAttributes(
					final Map<String, String> attributeMap, final Logger logger) {
				String css = attributeMap.get("style");
				StyleValidator.validate(css, logger);
			}
		};

		private final String elementName;

		/**
		 * Scans the constants in declaration order and compares local names exactly, so case
		 * matters. It returns null when there is no match.
		 */
		private static XHTMLElement forElement(final Element element) {
			String name = element.getLocalName();

			for (XHTMLElement elem : XHTMLElement.values()) {
				if (elem.getName().equals(name)) {
					return elem;
				}
			}

			return null;   // not one of the known XHTML elements
		}


		/**
		 * Names come out in declaration order, from "b" through "p".
		 */
		private static String[] getElementNames() {
			XHTMLElement[] values = XHTMLElement.values();
			String[] names = new String[values.length];

			for (int i = 0; i < values.length; i++) {
				names[i] = values[i].getName();
			}

			return names;
		}


		private String getName() {
			return this.elementName;
		}


		protected void validateAttributes(final Map<String, String> attributeMap, final Logger logger) {
			// Default is no-op; override in each enum value as needed.
		}


		/**
		 * An empty name is rejected when the enum class is initialized.
		 */
		XHTMLElement(final String elementName) {
			Validator.notEmpty("elementName", elementName);
			this.elementName = elementName;
		}
	}
}
