/*
 * Collects a LOFT block as XML text and checks it when the block closes. Open resets the
 * accumulator, makes a LOFT ordering-parameters node and writes the opening tag with a namespace
 * declaration; nested pass-through handlers built with the same accumulator then append their
 * elements. Close writes the closing tag, stores the text on that node and attaches the node to
 * the previous node as its ordering parameters. It then runs the text through a constraint
 * validator and then a constraint parser, turning their messages into logger errors, warnings or
 * notes. The text is stored before any checking, so it is kept even when problems are logged.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.qti.QTIDocumentation;
import com.dorlera.exam.compiler.parsers.qti.QTIParserContext;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.BaseQTIHandler;
import com.dorlera.exam.compiler.parsers.qti.ext.handler.LOFTPassThroughAccumulator;
import com.dorlera.exam.compiler.parsers.xml.Element;
import com.dorlera.exam.compiler.treevalidation.AccessibleHandler;
import com.dorlera.exam.geck.Context;
import com.dorlera.exam.geck.ContextFactory;
import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.ContentAreaConstraintsImpl;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.item.ItemSource;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.ParserMessageHandler;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.parse.ConstraintParser;
import com.dorlera.exam.geck.select.Selector;
import com.dorlera.exam.geck.validation.ConstraintValidator;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

@AccessibleHandler
class LOFTHandler extends BaseQTIHandler {

    /**
     * Buffer whose contents between open and close form the XML of one LOFT block.
     */
    private final
    LOFTPassThroughAccumulator loftPassThroughAccumulator;

    LOFTHandler(final LOFTPassThroughAccumulator loftPassThroughAccumulator) {
        super(NodeType.LOFT_ORDERING_PARAMETERS, VUEElement.LOFT.toString());
        this.loftPassThroughAccumulator = loftPassThroughAccumulator;
    }

    @Override
    public void close(Element element, QTIParserContext context, Logger logger) {
        loftPassThroughAccumulator.append("</" + element.getQualifiedName() + ">");
        final String text = loftPassThroughAccumulator.getText();
        final ContentNode loftNode = context.getCurrentContentNode();
        loftNode.setAttribute(AttributeKey.LOFT_SETTINGS, text);
        // The node before the LOFT node receives it as ORDER_PARAMETERS, so the settings text is
        // reachable from there.
        final ContentNode parent = context.getPreviousContentNode();
        parent.setAttribute(AttributeKey.ORDER_PARAMETERS, loftNode);

        ByteArrayInputStream constraints = null;

        Context geckContext = ContextFactory.makeCompilerContext();
        try {
            // The text is read back as UTF-8 bytes, and this one stream feeds both the validator
            // and the parser below.
            constraints = new ByteArrayInputStream(text.getBytes("UTF-8"));
            geckContext.setConstraints(constraints);
        } catch (UnsupportedEncodingException e) {
            logger.error("Problem in parsing LOFT XML: " + e.getLocalizedMessage());
        }

        ConstraintValidator constraintValidator = geckContext.getContextQuery().getValidator();
        constraintValidator.performValidations();
        List<ParseMessage> parsingMessages = constraintValidator.getParsingMessages();

        // Validation messages are logged before parsing starts, so they appear ahead of any parser
        // messages for the same block.
        logParseMessages(logger, parsingMessages);

        int selectionNumber = 1;
        MessageQueue queue = new MessageQueue();
        // the selector is not used here since it is only used to select items from an item pool.
        // ConstraintParser requires a non-null object so we are using a no-op class just to complete the expected argument.
        final Selector selector = new DoNothingSelector();
        ContentAreaConstraints contentAreaConstraints = new ContentAreaConstraintsImpl(1);
        ParserMessageHandler parserMessageHandler = new ParserMessageHandler();
        boolean enforceNotAppealedComputation = true;
        ConstraintParser constraintParser = new ConstraintParser(selectionNumber, queue, selector, contentAreaConstraints, parserMessageHandler, enforceNotAppealedComputation);

        assert constraints != null;
        // The validator may have read the stream through. reset rewinds a ByteArrayInputStream to
        // its mark, which is its start here, so the parser reads the full text again.
        constraints.reset();

        constraintParser.parse(constraints);
        List<ParseMessage> messages = parserMessageHandler.getMessages();
        logParseMessages(logger, messages);
    }

    /**
     * Maps each message to a logger level by priority thresholds, checked from the highest down. A
     * priority at or above ERROR is logged as an error, at or above WARNING as a warning, and at
     * or above INFO as a note; anything lower is dropped. For example, a priority between WARNING
     * and ERROR is logged as a warning.
     */
    private void logParseMessages(Logger logger, List<ParseMessage> parsingMessages) {
        for (ParseMessage parseMessage : parsingMessages) {
            Priority priority = parseMessage.getPriority();
            Integer priorityInt = priority.asInt();
            String parseMessageText = parseMessage.getText();
            if (priorityInt >= Priority.ERROR.asInt()) {
                logger.error("Error in parsing LOFT XML: " + parseMessageText);
            } else if (priorityInt >= Priority.WARNING.asInt()) {
                logger.warning("Warning while parsing LOFT XML: " + parseMessageText);
            } else if (priorityInt >= Priority.INFO.asInt()) {
                logger.note("Info from parsing LOFT XML: " + parseMessageText);
            }
        }
    }

    /**
     * Selector whose setters ignore their input and whose queries report nothing. select returns a
     * new empty list, and both boolean checks return false.
     */
    private class DoNothingSelector implements Selector {
        @Override
        public void setItemComparator(Comparator<Item> comparator) {

        }

        @Override
        public void addItemSource(ItemSource itemSource) {

        }

        @Override
        public void setContentAreaConstraints(ContentAreaConstraints contentAreaConstraint) {

        }

        @Override
        public void setRandom(Random random) {

        }

        @Override
        public void addStatisticalConstraint(StatisticalConstraint statisticalConstraint) {

        }

        @Override
        public List<Item> select(long timeoutSeconds, MaximumFormOverlap maximumFormOverlap, int maxNumberOfEnemyItemsPermitted, boolean writeDebugFiles) throws TimeoutException, InterruptedException, ExecutionException {
            return new ArrayList<Item>();
        }

        @Override
        public boolean containsItemSource(ItemSource itemSource) {
            return false;
        }

        @Override
        public boolean randomIsSet() {
            return false;
        }
    }

    @Override
    public void open(Element element, QTIParserContext context, Logger logger) {
        // Reset comes first so that text from an earlier LOFT block is not carried into this one.
        loftPassThroughAccumulator.reset();
        context.makeContentNode(NodeType.LOFT_ORDERING_PARAMETERS);

        // Accumulate the contents of the <loft> </loft> block; it is stored on the node when the element closes
        loftPassThroughAccumulator.append("<" + element.getQualifiedName() );
        // The declaration on the root tag covers the prefix used in qualified names written by
        // nested handlers, so the text can be parsed on its own at close.
        loftPassThroughAccumulator.append(" xmlns:pearsonvue=\"" + XMLNodeType.SCHEMA_PATH.getNodeName() + "\">");
    }

    @Override
    protected void updateDocumentation(final QTIDocumentation documentation) {
    }
}
