package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import com.dorlera.core.ui.util.Media;
import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.strategy.PageNodeSearchStrategy;
import com.dorlera.exam.compiler.parsers.qti.strategy.QTIParserSearchStrategy;
import com.dorlera.exam.compiler.parsers.qti.util.DecorationRun;
import com.dorlera.exam.compiler.parsers.qti.util.ElementHandlerRegistry;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.core.script.ScriptAdapter;
import com.dorlera.exam.driver.ui.swing.text.FormattingByteArrayBuilder;
import com.dorlera.exam.driver.ui.swing.text.InvalidHTMLException;
import com.dorlera.exam.driver.ui.swing.text.StyledTextDocument;
import com.dorlera.util.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.jetbrains.annotations.Nullable;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;
import vue.exam.driver.ui.util.Anchor;

/**
 * An implementation of StyledTextAccumulator. This implementation acts a centralized conversion point from the QTI
 * XML formatting scheme to the Swing HTML formatting scheme.
 *
 */
public final class StyledTextAccumulatorImpl implements StyledTextAccumulator
{
    private static final String CLOSE_BODY;
    private static final String CLOSE_HTML;
    private static final Pattern OBJECT;
    private static final String OPEN_BODY;
    private static final String OPEN_HTML;

    private static final Pattern SPAN;

    static
    {
        OPEN_HTML = "<html>";
        CLOSE_HTML = "</html>";
        OPEN_BODY = "<body align=\"%s\">";
        CLOSE_BODY = "</body>";
        // COMMENTS mode drops whitespace and treats each # up to the line end as a comment, so
        // every comment string must end in a newline or the pattern text after it is swallowed.
        // DOTALL lets the span body cross line breaks. Group 1 is the class value, which cannot
        // contain either quote character. Spans without a class attribute do not match.
        SPAN = Pattern.compile("" +
            "# Find a span tag followed by anything that is not a close bracket \n" +
            "<span[^>]+" +
            "# ...the class attribute (we want this pattern to not match if no class attribute is present)\n" +
            "#    followed by some form of =\" or =' \n" +
            "class\\s*=\\s*['\"]" +
            "# ...this memory group (1) contains the class attribute value\n" +
            "([^\"']+)" +
            "# ...and close the attribute value followed by anything up to the close of the open tag\n" +
            "['\"][^>]*?>" +
            "# ...now include any old garbage up to and including the close tag.\n" +
            ".*?</span[^>]*?>", Pattern.COMMENTS | Pattern.DOTALL);
        // Matches only the literal start of an object tag, case-sensitively. The comment line is
        // dropped by COMMENTS mode.
        OBJECT = Pattern.compile("" +
            "# Find an object tag start \n" +
            "<object", Pattern.COMMENTS | Pattern.DOTALL);

    }

    private Anchor anchor;
    private final PageComponentAccumulator componentAccumulator;
    private Integer componentHeight;
    private Integer componentWidth;
    /**
     * Filled by append and emptied by registerDecorationTargets. The bottom elements are the
     * targets of the first append, which makeStyledTextNode shifts by the indent.
     */
    private final Stack<DecorationTarget> decorationTargets = new Stack<DecorationTarget>();
    /**
     * Number of targets at the bottom of decorationTargets that the first append created.
     */
    private int firstBlockTargetCount;
    /**
     * Indentation (in characters) to add to the beginning of the paragraph
     */
    private Integer firstLineIndent = 0;
    private int layoutPlace;
    private final ScriptAdapter scriptAdapter;
    private Integer minHeight;
    private Integer minWidth;
    /**
     * Collects indexes from every append until reset, including appends of empty text.
     */
    private final LinkedList<Integer> nestedPageComponentIndeces = new LinkedList<Integer>();
    private final String strategyName;
    private final StringBuilder textBuffer = new StringBuilder();
    private Element textElement;
    /**
     * Keyed by the raw offset at which each appended block begins. It is passed to
     * StyledTextDocument together with the buffer.
     */
    private final Map<Integer, Style> textStyleDefaults = new HashMap<Integer, Style>(1);

    /*------------------------------------------------------------------------------------------------------------------
    | Constructors                                                                                                      |
    ------------------------------------------------------------------------------------------------------------------*/

    /**
     * Constructor
     *
     * @param    strategyName Name of the strategy in PageComponentAccumulator to add the text node to
     * @param    componentAccumulator Component accumulator to use
     *
     * @throws    IllegalArgumentException If componentAccumulator is null
     * @throws    IllegalArgumentException If strategyName is null
     */
    public StyledTextAccumulatorImpl(String strategyName, PageComponentAccumulator componentAccumulator, ScriptAdapter scriptAdapter)
    {
        Validator.notNull("strategyName", strategyName);
        Validator.notNull("componentAccumulator", componentAccumulator);
        this.strategyName = strategyName;
        this.componentAccumulator = componentAccumulator;
        this.scriptAdapter = scriptAdapter;
    }

    /**
     * Appends the text to the internal buffer. No page components may intersect this block of text.
     */
    @Override
    public void append(String text, String label, Logger logger)
    {
        append(text, label, logger, null, NO_PAGE_COMPONENTS);
    }

    /**
     * Appends the text to the internal buffer
     *
     * @param    textStyleDefaults Base attributes to associate with this block of text
     *
     * @throws    IllegalArgumentException If text is null
     * @throws   IllegalArgumentException If pageComponentIndeces is null
     */
    @Override
    public void append(String text, String label, Logger logger, @Nullable Style textStyleDefaults, Integer[] pageComponentIndeces)
    {
        Validator.notNull("text", text);
        Validator.notNull("pageComponentIndeces", pageComponentIndeces);
        // Indexes are recorded before the empty-text check, so even an empty block contributes its
        // nested page components.
        nestedPageComponentIndeces.addAll(Arrays.asList(pageComponentIndeces));

        if (text.length() < 1) {
            return;
        }

        /* Calculate existing buffer length */
        try
        {
            // Measured before the new text is added, this is where the new block starts. It is
            // taken from the wrapped buffer, which carries the first-line indentation once the
            // buffer is non-empty.
            int rawBufferLength = FormattingByteArrayBuilder.calculateRawLength(getTextBuffer(), scriptAdapter);

            for (DecorationTarget target : createDecorationTargets(label, rawBufferLength, text, scriptAdapter))
            {
                decorationTargets.push(target);
            }
            if (textBuffer.length() == 0)
            {
                firstBlockTargetCount = decorationTargets.size();
            }
            // Reached only if target creation succeeded. On a logged failure the text and its
            // style are dropped, but its page component indexes stay.
            textBuffer.append(text);
            if (textStyleDefaults != null)
            {
                this.textStyleDefaults.put(rawBufferLength, textStyleDefaults);
            }
        }
        catch (IOException ioe)
        {
            logger.error(ioe);
        }
        catch (BadLocationException ble)
        {
            logger.error(ble);
        }
        catch(InvalidHTMLException htmlEx) {
            logger.error(String.format("An invalid HTML element has been encountered [%s]. This is most likely caused by a missing close tag in your HTML formatting.", htmlEx.getMessage()));
        }
    }



    /**
     * Makes one target per span with a class attribute, labelled by the class value and positioned
     * at rawBufferLength plus the span's raw start within text. Scanning resumes at each match's
     * end, so matches never overlap.
     */
    static List<DecorationTarget> createDecorationTargets(int rawBufferLength, String text, ScriptAdapter scriptAdapter)
        throws IOException, BadLocationException
    {
        List<DecorationTarget> decorationTargets = new ArrayList<DecorationTarget>();

        Matcher spanMatcher = SPAN.matcher(text);
        for (int matchPointer = 0; spanMatcher.find(matchPointer); matchPointer = spanMatcher.end())
        {
            int start = spanMatcher.start();
            int end = spanMatcher.end();

            String classAttr = spanMatcher.group(1);
            String span = text.substring(start, end);
            int preMatchOffset = FormattingByteArrayBuilder.calculateRawLength(text.substring(0, start), scriptAdapter);
            int rawTextLength = FormattingByteArrayBuilder.calculateRawLength(span, scriptAdapter);
            int inclusiveRawLength = FormattingByteArrayBuilder.calculateRawLength(text.substring(0, end), scriptAdapter);
            // This equals inclusive minus preMatch minus span, so the start works out to inclusive
            // minus the span's own length, counted back from the span's end in the joined text. A
            // prefix of 5, a span of 3 and a joined length of 9 give offset 1 and a start of 6.
            int offset = (inclusiveRawLength - (preMatchOffset + rawTextLength));
            decorationTargets.add(
                    new DecorationTarget(classAttr, rawBufferLength + preMatchOffset + offset, rawTextLength)
            );
        }
        return decorationTargets;
    }

    /**
     * @param    label Optional label of the text element
     */
    private static List<DecorationTarget> createDecorationTargets(String label, int rawBufferLength, String text, ScriptAdapter scriptAdapter)
        throws BadLocationException, IOException
    {
        // The first target covers the whole text under label, which may be null. Such a target is
        // skipped at registration.
        List<DecorationTarget> decorationTargets = new ArrayList<DecorationTarget>();
        int rawTextLength = FormattingByteArrayBuilder.calculateRawLength(text, scriptAdapter);
        decorationTargets.add(new DecorationTarget(label, rawBufferLength, rawTextLength));
        try
        {
            // Failures in the span scan leave as RuntimeException, so the catch clauses in append
            // see only failures from the whole-text measurement above.
            decorationTargets.addAll(createDecorationTargets(rawBufferLength, text, scriptAdapter));
            return decorationTargets;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private String generateBodyOpen()
    {
        // Without an anchor the body carries no align attribute.
        return anchor == null ? "<body>" : String.format(OPEN_BODY, anchor.getHorizontalAlignment());
    }

    private String generateIndentation()
    {
        StringBuilder indentation = new StringBuilder();

        // Adds one non-breaking space per indent character: an indent of 3 gives three, and 0
        // gives none.
        for (int i = 0; i < firstLineIndent; i++)
        {
            indentation.append("&nbsp;");
        }
        
        return indentation.toString();
    }

    /**
     * Locates the most recently processed text node. Can be null.
     */
    private static ContentNode getPreviousTextNode(QTIParserContext context)
    {
        Validator.notNull("context", context);

        QTIParserSearchStrategy strategy = new PageNodeSearchStrategy();
        ContentNode pageNode = (ContentNode)context.performSearch(strategy);
        if (pageNode == null)
        {
            return null;
        }

        ContentNode[] pageComponents = (ContentNode[])pageNode.getAttribute(AttributeKey.PAGE_COMPONENTS);
        if (pageComponents == null)
        {
            return null;
        }

        ContentNode textNode = null;

        // Scans from the end so the most recently added TEXT component wins.
        for (int i = (pageComponents.length - 1); i >= 0; i--)
        {
            if (NodeType.TEXT.equals(pageComponents[i].getType()))
            {
                textNode = pageComponents[i];
                break;
            }
        }

        return textNode;
    }

    /**
     * Returns the contents of the internal buffer. Will never be null.
     */
    @Override
    public String getTextBuffer()
    {
        // An empty buffer yields neither the HTML wrapper nor the indentation prefix.
        if (textBuffer.length() == 0) {
            return "";
        }
        StringBuilder cache = new StringBuilder(OPEN_HTML);
        cache.append(generateBodyOpen());
        cache.append(generateIndentation());
        // Object tags are numbered on every call over the whole buffer, so indexes run from 0 in
        // document order.
        cache.append(indexObjectTags(this.textBuffer.toString()));
        cache.append(CLOSE_BODY);
        cache.append(CLOSE_HTML);
        return cache.toString();
    }

    /**
     * Adds a running component_index attribute to every object tag.
     */
    private static StringBuilder indexObjectTags(String html)
    {
        int index = 0;
        StringBuilder indexed = new StringBuilder(html);
        Matcher objectIndexer = OBJECT.matcher(indexed);
        String insertion;
        // find(int) resets the matcher and reads the builder as it is now, so the inserted text is
        // visible. The pointer moves past the tag start and then past the insertion. For example,
        // "<object>" ends at 7, the insertion is 20 characters, and the next search begins at 27.
        for (int matchPointer = 0; objectIndexer.find(matchPointer); matchPointer += insertion.length())
        {
            matchPointer = objectIndexer.end();
            insertion = String.format(" %s=\"%d\"", "component_index", index++);
            indexed.insert(objectIndexer.end(), insertion);
        }
        return indexed;
    }

    /**
     * Clears resources
     */
    @Override
    public void init()
    {
        reset();
    }

    /**
     * Returns true if this accumulator is ready to make a node.
     */
    @Override
    public boolean isPrepared()
    {
        return (textElement != null);
    }

    /**
     * Ends and commits the current block of text that has been accumulated.
     *
     * @param    context QTIParserContext used to store ContentNodes
     * @param    logger Logger to use
     *
     * @throws    IllegalArgumentException If context is null
     * @throws    IllegalArgumentException If logger is null
     * @throws    IllegalStateException    If not in prepared state
     */
    @Override
    public void makeStyledTextNode(QTIParserContext context, Logger logger)
    {
        Validator.notNull("context", context);
        Validator.notNull("logger", logger);

        if (!isPrepared())
        {
            throw new IllegalStateException("Not in prepared state");
        }

        String ident;
        ident = textElement.getAttributeValue(
            "label",
            context.createUniqueNodeName()
        );

        ContentNode pageComponent = new ContentNode(NodeType.TEXT, ident);
        int index = BasePageComponentHandler.addToPageComponents(context, logger, pageComponent);

        /* Keep track of the page component */
        componentAccumulator.addComponent(index, pageComponent, strategyName);
        // Placed in its block, then moved back before the components placed after its first text element.
        BasePageComponentHandler.addPageComponentIndexToBlock(context, logger, BasePageComponentHandler.getStrategy(strategyName), pageComponent);
        Integer[] placed = getLayoutIndexes(context);
        Collections.rotate(Arrays.asList(placed).subList(layoutPlace, placed.length), 1);

        // TEXT, formatting and optional attributes are set on the last TEXT component of the page.
        ContentNode textNode = getPreviousTextNode(context);
        try{
            // Parses the full wrapped buffer, with the style defaults keyed by block offset.
            DefaultStyledDocument styledTextDocument = new StyledTextDocument(this.getTextBuffer(), this.textStyleDefaults, scriptAdapter);

            context.setAttribute(
                    textNode,
                    AttributeKey.TEXT,
                    styledTextDocument.getText(0, styledTextDocument.getLength())
            );
            byte[] text_formatting = FormattingByteArrayBuilder.buildFormattingByteArray(styledTextDocument, 0, styledTextDocument.getLength(), scriptAdapter);
            context.setAttribute(
                    textNode,
                    AttributeKey.TEXT_FORMATTING,
                    text_formatting
            );
            this.setOptionalAttribute(context, textNode, styledTextDocument);
        }
        catch(Exception ex){
            logger.error("Unable to create text node: " + ex.toString());
        }

        ContentNode item = context.getPreviousContentNode(NodeType.ITEM);
        String itemName = (item == null ? null : item.getName());

        // Only the first block's targets were measured against an empty buffer, which has no
        // indentation prefix. Later blocks were measured on a buffer already carrying it, so only
        // these are shifted.
        for (int i = 0; i < firstBlockTargetCount; i++) {
            decorationTargets.get(i).startPos += this.firstLineIndent;
        }

        DecorationTarget.registerDecorationTargets(decorationTargets, itemName, textNode.getName(), logger);

        /* Reset resources */
        reset();
    }

    /**
     * The page component indexes of the block that the strategy finds, or none.
     */
    private Integer[] getLayoutIndexes(QTIParserContext context)
    {
        ContentNode block = (ContentNode) context.performSearch(BasePageComponentHandler.getStrategy(strategyName));
        Integer[] placed = block == null ? null : (Integer[]) block.getAttribute(AttributeKey.PAGE_COMPONENT_INDEXES);
        return placed == null ? NO_PAGE_COMPONENTS : placed;
    }

    @Override
    public void setLayoutPlace(QTIParserContext context)
    {
        layoutPlace = getLayoutIndexes(context).length;
    }

    /**
     * Reset the instance variable
     */
    private void reset()
    {
        textBuffer.delete(0, textBuffer.length());
        anchor = null;
        componentHeight = null;
        componentWidth = null;
        minHeight = null;
        minWidth = null;
        textElement = null;
        firstLineIndent = 0;
        firstBlockTargetCount = 0;
        decorationTargets.clear();
        layoutPlace = 0;
        this.textStyleDefaults.clear();
        this.nestedPageComponentIndeces.clear();
    }

    /**
     * Sets the anchor to use in the node.
     *
     * @param    anchor Anchor to use.
     *
     * @return    The old value of the attribute
     *
     * @throws    IllegalArgumentException If anchor is null
     */
    @Override
    public Anchor setAnchor(Anchor anchor)
    {
        Validator.notNull("anchor", anchor);
        Anchor previous = this.anchor;
        this.anchor = anchor;
        return previous;
    }

    /**
     * Sets the height to use in the node.
     *
     * @param    componentHeight New height of the text component.
     *
     * @return    The old componentHeight used or null
     *
     * @throws    IllegalArgumentException If componentHeight is null
     */
    @Override
    public Integer setComponentHeight(Integer componentHeight)
    {
        Validator.notNull("componentHeight", componentHeight);
        Integer previous = this.componentHeight;
        this.componentHeight = componentHeight;
        return previous;
    }

    /**
     * Sets the width to use in the node.
     *
     * @param    componentWidth New width of the text component.
     *
     * @return    The old componentWidth used or null
     *
     * @throws    IllegalArgumentException If componentWidth is null
     */
    @Override
    public Integer setComponentWidth(Integer componentWidth)
    {
        Validator.notNull("componentWidth", componentWidth);
        Integer previous = this.componentWidth;
        this.componentWidth = componentWidth;
        return previous;
    }

    /**
     * Sets the indentation (in characters) of the first line of the paragraph
     */
    @Override
    public Integer setFirstLineIndent(Integer firstLineIndent)
    {
        // Null leaves the indent unchanged and returns it. Negative values are rejected.
        if (firstLineIndent == null) {
            return this.firstLineIndent;
        }
        Validator.notNegative("firstLineIndent", firstLineIndent);

        Integer previous = this.firstLineIndent;
        this.firstLineIndent = firstLineIndent;
        return previous;
    }

    /**
     * Sets the minimum height to use in the node.
     *
     * @param    minHeight New minimumHeight of the text component.
     *
     * @return    The old minimumHeight used or null
     *
     * @throws    IllegalArgumentException If minHeight is null
     */
    @Override
    public Integer setMinHeight(Integer minHeight)
    {
        Validator.notNull("minHeight", minHeight);
        Integer previous = this.minHeight;
        // Keeps the larger value, so 100 followed by 80 leaves 100. The previous value is returned
        // even when it is kept.
        if (previous == null || previous < minHeight) {
            this.minHeight = minHeight;
        }
        return previous;
    }

    /**
     * Sets the minimum width to use in the node.
     *
     * @param    minWidth New minimumWidth of the text component.
     *
     * @return    The old minimumWidth used or null
     *
     * @throws    IllegalArgumentException If minWidth is null
     */
    @Override
    public Integer setMinWidth(Integer minWidth)
    {
        Validator.notNull("minWidth", minWidth);
        Integer previous = this.minWidth;
        // Uses the same larger-wins rule as setMinHeight.
        if (previous == null || previous < minWidth) {
            this.minWidth = minWidth;
        }
        return previous;
    }

    private void setOptionalAttribute(
        QTIParserContext context,
        ContentNode textNode,
        DefaultStyledDocument styledDocument
    )
    {
        if (minWidth != null)
        {
            // Widens minWidth by the paragraph indents before storing it. This runs once per node,
            // since reset clears minWidth afterwards.
            adjustMinimumWidthBasedOnParagraphFormatting(styledDocument, 0, styledDocument.getLength());
            context.setAttribute(textNode, AttributeKey.MIN_WIDTH, minWidth);
        }
        if (minHeight != null)
        {
            context.setAttribute(textNode, AttributeKey.MIN_HEIGHT, minHeight);
        }
        if (componentHeight != null)
        {
            context.setAttribute(textNode, AttributeKey.HEIGHT, componentHeight);
        }
        if (componentWidth != null)
        {
            context.setAttribute(textNode, AttributeKey.WIDTH, componentWidth);
        }
        if (!this.nestedPageComponentIndeces.isEmpty()) {
            context.setAttribute(
                textNode, AttributeKey.PAGE_COMPONENT_INDEXES,
                nestedPageComponentIndeces.toArray(new Integer[nestedPageComponentIndeces.size()])
            );
        }
    }

    /**
     * Sets the X/HTML element that initialized the current block of text
     *
     * @param    element TextElement to use
     * @throws    IllegalArgumentException If element is null
     */
    @Override
    public void setTextElement(Element element)
    {
        Validator.notNull("element", element);

        // Only the first element of a block is kept until reset, and the copy keeps only its
        // label attribute.
        if (textElement == null) {
            Map<String, String> attributes = new HashMap<String, String>(1);
            String label = element.getAttributeValue("label", null);
            if (label != null) {
                attributes.put("label", label);
            }
            textElement = new Element(
                    element.getURI(),
                    element.getLocalName(),
                    element.getQualifiedName(),
                    attributes,
                    1,
                    1
            );
        }
    }


    /**
     * Adds the largest left indent and the largest right indent found in the range, even when they
     * come from different paragraphs. Left 10 with right 0 and left 4 with right 6 add 16. The sum
     * is truncated, so 15.75 adds 15.
     */
    private void adjustMinimumWidthBasedOnParagraphFormatting(DefaultStyledDocument doc, int start, int end){
        int startOffset = start;
        List<AttributeSet> paragraphAttributes = new ArrayList<AttributeSet>();
        while(true){
            javax.swing.text.Element paragraph = doc.getParagraphElement(startOffset);

            int endOffset = (paragraph.getEndOffset() >= end)
                    ? end
                    : paragraph.getEndOffset();

            AttributeSet attributes = paragraph.getAttributes();
            // Paragraphs with equal attribute sets are counted once.
            if(!paragraphAttributes.contains(attributes)){
                paragraphAttributes.add(attributes);
            }
            // Moves on to the next paragraph until the range end is reached.
            if(endOffset < end)
            {
                startOffset = endOffset;
                continue;
            }
            break;
        }
        float leftMostIndent = 0f;
        float rightMostIndent = 0f;
        for(Object paragraphAttribute : paragraphAttributes)
        {
            AttributeSet attributes = (AttributeSet)paragraphAttribute;
            Integer alignment = (Integer)attributes.getAttribute(StyleConstants.Alignment);
            if(attributes.isDefined(StyleConstants.LeftIndent)) {
                float tempIndent = StyleConstants.getLeftIndent(attributes);
                if(leftMostIndent < tempIndent) {
                    leftMostIndent = tempIndent;
                }
            }
            if(attributes.isDefined(StyleConstants.RightIndent))
            {
                float tempIndent = StyleConstants.getRightIndent(attributes);
                if(rightMostIndent < tempIndent) {
                    rightMostIndent = tempIndent;
                }
            }
        }
        this.minWidth += (int)(leftMostIndent + rightMostIndent);
    }


    public float scaleForDPI(float position)
    {
        Media media = Media.TARGET_SCREEN;
        // At the default DPI the position is returned unchanged. Otherwise it is scaled by the DPI
        // ratio, so 120 against 96 multiplies by 1.25. The 1F factor makes that division floating
        // point.
        if(media.getDPI() == Media.DEFAULT_SCREEN.getDPI()) {
            return position;
        }
        else {
            return (position * (1F * media.getDPI() / Media.DEFAULT_SCREEN.getDPI()));
        }
    }

    private static class StyledTextUtil {
    }


    /**
     *  A target is a region of a styled text element that is to receive decoration
     */
    protected static final class DecorationTarget
    {

        /*------------------------------------------------------------------------------------------------------------------
        | Instance Variables                                                                                                |
        ------------------------------------------------------------------------------------------------------------------*/

        private final int length;
        /**
         * Not final, because makeStyledTextNode shifts the first block's targets by the indent.
         */
        private int startPos;
        private final String targetLabel;

        /*------------------------------------------------------------------------------------------------------------------
        | Constructors                                                                                                      |
        ------------------------------------------------------------------------------------------------------------------*/

        private DecorationTarget(String targetLabel, int startPos, int length)
        {
            this.targetLabel = targetLabel;
            this.startPos = startPos;
            this.length = length;
        }

        String getLength()
        {
            return Integer.toString(length);
        }

        String getStartPos()
        {
            return Integer.toString(startPos);
        }

        String getTargetLabel()
        {
            return targetLabel;
        }

        private boolean isLabeled()
        {
            return (targetLabel != null);
        }

        /**
         *  @param    itemName        name of the item associated with this target
         *  @param    componentName    name of the content node associated with this target
         */
        @SuppressWarnings("unchecked")
        private static void registerDecorationTargets(Stack<DecorationTarget> decorationTargets, String itemName, String componentName, Logger logger)
        {
            // Without an owning item nothing is registered and the stack is left as it is.
            if (itemName == null) {
                return;
            }

            Validator.notNull("componentName", componentName);
            Validator.notNull("logger", logger);

            // Shared registry map from item name to the labels decorated in that item.
            Map<String, List<String>> itemToLabels = (Map<String, List<String>>) ElementHandlerRegistry.get("item_to_labels");
            if (itemToLabels == null)
            {
                itemToLabels = new HashMap<String, List<String>>();
                itemToLabels.put(itemName, new ArrayList<String>());
                ElementHandlerRegistry.put("item_to_labels", itemToLabels);
            }

            List<String> labels = itemToLabels.get(itemName);
            if (labels == null)
            {
                labels = new ArrayList<String>();
                itemToLabels.put(itemName, labels);
            }

            // Pops in reverse push order, so each item's label list gets the last block's spans
            // first. The same label may appear more than once.
            while (!decorationTargets.empty())
            {
                DecorationTarget target = decorationTargets.pop();
                // Whole-text targets from elements without a label are dropped. Span targets
                // always carry their class value.
                if (!target.isLabeled())
                {
                    continue;
                }

                // Runs are stored in the same registry, keyed directly by the label text, and they
                // accumulate across components and items.
                List<DecorationRun> runs = (List<DecorationRun>) ElementHandlerRegistry.get(target.getTargetLabel());
                if (runs == null)
                {
                    runs = new ArrayList<DecorationRun>();
                    ElementHandlerRegistry.put(
                        target.getTargetLabel(), runs
                    );
                }

                runs.add(new DecorationRun(componentName, target.startPos, target.length));
                labels.add(target.getTargetLabel());
            }
        }

        /*------------------------------------------------------------------------------------------------------------------
        | Overriding Methods                                                                                                |
        ------------------------------------------------------------------------------------------------------------------*/

        @Override
        public String toString()
        {
            return "[DecorationTarget: targetLabel=\"" + targetLabel + "\"; " +
                "startPos=" + startPos + "; " + "length=" + length + "]";
        }
    }
}
