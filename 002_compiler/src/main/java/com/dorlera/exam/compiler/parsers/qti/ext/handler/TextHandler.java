/*
 * Turns each QTI text element into formatted HTML for a shared StyledTextAccumulator. On open, it
 * moves the width, height, block anchor and first-line indent into the accumulator and registers
 * the element with it before creating a TEXT content node. On close, it joins the buffered XHTML
 * flow with the element's character data and applies the section font. It then wraps the result in
 * the header and footer and appends it, with a style built from the font attributes and any nested
 * page component indexes. The accumulator keeps text across consecutive elements until its styled
 * node is made, so open must run before close.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.strategy.CompositeFontSearchStrategy;
import com.dorlera.exam.compiler.parsers.qti.strategy.FindFirstLineIndentSearchStrategy;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.util.Validator;

import java.util.Map;

import javax.swing.event.ChangeListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.driver.ui.util.Anchor;

@AccessibleHandler
public class TextHandler
    extends BaseQTIHandler
{

    private final StyledTextAccumulator accumulator;

    /**
     * String to append to the end of the text
     */
    private final String footer;

    /**
     * String to prepend to the text
     */
    private final String header;

    /**
     * Captures XHTML flow that can potentially applies to text
     */
    private final XHTMLHandler xhtmlBuffer;

    /**
     * Header and footer are required but may be empty strings; they are added around every block
     * this handler formats.
     */
    protected TextHandler
    (
        StyledTextAccumulator accumulator,
        XHTMLHandler xhtmlBuffer,
        String header,
        String footer,
        String... elements
    )
    {
        super(NodeType.TEXT, elements);
        Validator.notNull("accumulator", accumulator);
        Validator.notNull("header", header);
        Validator.notNull("footer", footer);

        /* Set resources */
        this.accumulator = accumulator;
        this.header = header;
        this.footer = footer;
        this.xhtmlBuffer = xhtmlBuffer;
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger)
    {
        // formatText runs first, so the element still carries fontface and fontsize when the flow
        // font formatting receives it; makeLogicalStyle removes both attributes afterwards.
        String formattedText = formatText(element, context, logger);

        Style logicalStyle = makeLogicalStyle(element, logger);

        /*  The text is handed to the accumulator, which builds the styled text node later.
        */

        ContentNode tempTextNode = context.getCurrentContentNode();
        // Indexes of page components recorded on the current content node become nested indexes of
        // the accumulated text node.
        Integer[] pageComponentIndices = (Integer[])tempTextNode.getAttribute(AttributeKey.PAGE_COMPONENT_INDEXES);
        if (pageComponentIndices == null)
        {
            // The accumulator rejects a null index array, so a missing attribute is mapped to the
            // empty constant instead.
            pageComponentIndices = StyledTextAccumulator.NO_PAGE_COMPONENTS;
        }

        // The label may be null; the accumulator then creates an unlabeled decoration target,
        // which is dropped when targets are registered.
        accumulator.append(formattedText, element.getAttributeValue("label"), logger, logicalStyle, pageComponentIndices);
    }

    /**
     * Returns a formatted String of specialized text data
     */
    protected String formatText(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);
        Validator.notNull("element", element);

        // Buffered XHTML comes before the element's own character data in the combined string.
        String xhtml = WhiteSpaceMutator.mutateParagraphWhiteSpace(xhtmlBuffer.getBuffer());
        String pcData = WhiteSpaceMutator.mutateCDATA(element.getPCData(false));

        /* Construct string to append to text node */
        StringBuilder unformatted = new StringBuilder(xhtml).append(pcData);

        /* Indicate the font characteristics of the current section */
        CompositeFontSearchStrategy.Result flowFont = (CompositeFontSearchStrategy.Result)
            context.performSearch(new CompositeFontSearchStrategy(logger));

        if (flowFont.isValid())
        {
            flowFont.applyFormatting(unformatted, element);
        }

        // Header and footer are added after the font formatting, so that step never sees them.
        return unformatted.insert(0, header).append(footer).toString();
    }

    /**
     * Builds a style from the element's fontface and fontsize attributes, removing them from the element.
     */
    protected static Style makeLogicalStyle(Element element, Logger logger)
    {
        Map<String, String> attributes = element.getAttributes();

        // Removing the attributes keeps later readers of the element's attribute map from seeing
        // them.
        String fontFace = attributes.remove("fontface");
        String fontSize = attributes.remove("fontsize");

        Style style = new LogicalStyle();

        if (fontFace != null)
        {
            StyleConstants.setFontFamily(style, fontFace);
        }
        if (fontSize != null)
        {
            Integer size;
            try
            {
                // For example, "12" gives 12, while "12pt" fails: the error is logged and the
                // style keeps only the font family.
                size = Integer.valueOf(fontSize);
            }
            catch (NumberFormatException nfe)
            {
                logger.error(String.format("Cannot convert font size [%s] to a number", fontSize));
                return style;
            }
            StyleConstants.setFontSize(style, size);
        }

        return style;
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger)
    {
        Validator.notNull("element", element);
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        Map<String, String> attributes = element.getAttributes();

        //  set width and height if defined, and log a warning if defined more than once
        String width = attributes.remove("width");
        if (width != null)
        {
            // A non-numeric value makes parseInt throw; a value of zero or less is logged as an
            // error but is still passed to the accumulator.
            Integer inputW = Integer.parseInt(width);
            if (inputW <= 0) {
                logger.error("Width attribute specified on '" + element.getQualifiedName() + "' must be greater than zero, not " + inputW + '.');
            }
            Integer outputW = accumulator.setComponentWidth(inputW);
            // A warning is given only when an earlier width exists and differs from the new one.
            if (!(outputW == null || outputW.equals(inputW))) {
                logger.warning("Width was specified on consecutive elements. Previous width will be ignored: " + outputW);
            }
        }
        String height = attributes.remove("height");
        if (height != null)
        {
            Integer inputH = Integer.parseInt(height);
            if (inputH <= 0) {
                logger.error("Height attribute specified on '" + element.getQualifiedName() + "' must be greater than zero, not " + inputH + '.');
            }
            Integer outputH = accumulator.setComponentHeight(inputH);
            if (outputH != null)
            {
                logger.warning("Height was specified on consecutive elements. Previous width will be ignored: " + outputH);
            }
        }
        ContentNode blockNode = context.getPreviousContentNode(NodeType.BLOCK);
        Anchor anchor = (Anchor)blockNode.getAttribute(AttributeKey.ANCHOR);
        if (anchor != null) accumulator.setAnchor(anchor);

        // The accumulator ignores a null indent, so when the search finds none, the current indent
        // stays.
        accumulator.setFirstLineIndent((Integer)context.performSearch(new FindFirstLineIndentSearchStrategy()));

        // texttype is ignored; text is always treated as text/html
        attributes.remove("texttype");

        // isPrepared stays true from the first setTextElement until the node is made, so only the
        // first text element of a block records the layout place. makeStyledTextNode later rotates
        // the new component back to that place.
        if (!accumulator.isPrepared()) {
            accumulator.setLayoutPlace(context);
        }
        // The accumulator keeps just the first element of the block, copied with only its label.
        accumulator.setTextElement(element);
        context.makeContentNode(NodeType.TEXT);

    }

    @Override
    protected void updateDocumentation(QTIDocumentation documentation)
    {
        // Records in the generated documentation that texttype is ignored.
        documentation.addComment("texttype", "Despite default of text/plain, compiler creates a text NodeType with texttype of text/html.");
    }

    /**
     * A nameless Style backed by a plain attribute set; it accepts change listeners but never
     * stores or notifies them.
     */
    public static class LogicalStyle extends SimpleAttributeSet implements Style
    {
        @Override
        public String getName()
        {
            return null;
        }

        @Override
        public void addChangeListener(ChangeListener l)
        {
        }

        @Override
        public void removeChangeListener(ChangeListener l)
        {
        }
    }
}
