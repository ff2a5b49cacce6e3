/*
 * Reads an XML constraint document, validates it against a schema on the classpath, and turns its
 * elements into constraint objects for a Selector. parse builds a DOM with the schema attached and
 * walks it with a TreeWalker through setConstraintInfo. That method sends each recognised element
 * to a handler and treats any other element as a container to descend into. Outside syntax-only
 * mode, the statistical handlers fetch constraint beans from the Spring BeanFactory, configure
 * them and register them with the selector. Content area constraints are collected by id and
 * handed over only after the walk. Problems go to the MessageQueue, and a registered
 * ParserMessageHandler counts them so parse can end with a single fatal summary.
 */
package com.dorlera.exam.geck.parse;

import com.dorlera.exam.geck.BeanType;
import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.constraint.AverageConstraint;
import com.dorlera.exam.geck.constraint.CountConstraint;
import com.dorlera.exam.geck.constraint.RawScoreStandardDeviationConstraint;
import com.dorlera.exam.geck.constraint.RawTestScoreConstraint;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.constraint.SumConstraint;
import com.dorlera.exam.geck.constraint.TestInformationConstraint;
import com.dorlera.exam.geck.constraint.TestInformationValue;
import com.dorlera.exam.geck.constraint.TestReliabilityConstraint;
import com.dorlera.exam.geck.constraint.VarianceConstraint;
import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.ParserMessageHandler;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.select.ContentAreaComparator;
import com.dorlera.exam.geck.select.Selector;
import com.dorlera.exam.geck.util.Range;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.validation.SchemaFactory;

import org.apache.xerces.jaxp.validation.XMLSchemaFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses a configuration document. After parsing, the {@link Selector} can be used to get the desired item set.
 */
public class ConstraintParser implements Parser, BeanFactoryAware
{
	/**
	 * The path to the XML Schema in the classpath.
	 */
	public static final String SCHEMA_PATH = "com/dorlera/exam/geck/parse/loft.xsd";

	/**
	 * All the statistical constraints, also fed to the Selector.
	 */
    private final List<StatisticalConstraint> statisticalConstraints = new ArrayList<StatisticalConstraint>();

    /**
     * Built up while parsing, then fed to the Selector.
     */
    private final Map<String, ContentAreaConstraintImpl> idToContentAreaConstraint;

    /**
     * Shared collection passed in by the caller; parse adds each collected content area constraint
     * to it and then sets it on the selector.
     */
    private final ContentAreaConstraints contentAreaConstraints;

    /**
     * Registered on the queue only while parse runs; its error count and collected messages drive
     * the fatal summary at the end of parse.
     */
    private final ParserMessageHandler messageHandler;

	/**
	 * The Selector to be fed.
	 */
	private final Selector selector;

    /**
     * Receives every info, error and fatal message, and is also handed to the schema error
     * handler, so validation problems land in the same place.
     */
    private final MessageQueue queue;

    /**
     * How many items we want to select.
     */
	private int selectionNumber;

    /**
     * Ids of content area constraints in the order the ordering element lists them; an id is added
     * only if it was already defined when that element is reached.
     */
    private final List<String> ordering = new ArrayList<String>();
	/**
	 * Supplies constraint beans by name; set through setBeanFactory and only used outside
	 * syntax-only mode.
	 */
	private BeanFactory factory;

	/**
	 * From the number of previously seen items permitted element.
	 */
    private Integer numberOfPreviouslySeenItemsPermitted;

	/**
	 * From the number of enemy item pairs permitted element.
	 */
	private int maxNumberOfEnemyItemPairs;

	/**
	 * From the content area key elements.
	 */
	private List<String> contentAreaKeys;

	/**
	 * From the ordering expression.
	 */
	private Comparator<Item> itemComparator;

	/**
	 * If true, we only check the syntax of the configuration document. Otherwise, we actually parse it completely.
	 */
	private final boolean checkSyntaxOnly;

    /**
     * Full parse mode: delegates with checkSyntaxOnly false, so a bean factory must be set before
     * parse reaches a statistical element.
     */
    public ConstraintParser(
	    final int selectionNumber,
	    final MessageQueue queue,
	    final Selector selector,
	    final ContentAreaConstraints contentAreaConstraints,
	    final ParserMessageHandler parserMessageHandler)
	{
		this(selectionNumber, queue, selector, contentAreaConstraints, parserMessageHandler, false);
	}

	/**
	 * Rejects a non-positive selection number, since percentages of it become item counts, and
	 * rejects null collaborators up front so parse never has to check them.
	 */
	public ConstraintParser(
	    final int selectionNumber,
	    final MessageQueue queue,
	    final Selector selector,
	    final ContentAreaConstraints contentAreaConstraints,
	    final ParserMessageHandler parserMessageHandler,
	    final boolean checkSyntaxOnly)
	{
		if (selectionNumber <= 0)
		    throw new IllegalArgumentException("selectionNumber must be greater than zero.)");

		if (queue == null)
		    throw new NullPointerException("Null: queue");

		if (selector == null)
		    throw new NullPointerException("Null: selector");
		
		if (contentAreaConstraints == null)
		    throw new NullPointerException("Null: contentAreaConstraints");

		if (parserMessageHandler == null)
		    throw new NullPointerException("Null: parserMessageHandler");

		idToContentAreaConstraint = new HashMap<String, ContentAreaConstraintImpl>();
        this.selector = selector;
		this.selectionNumber = selectionNumber;
        this.contentAreaConstraints = contentAreaConstraints;
	    this.queue = queue;
	    messageHandler = parserMessageHandler;
	    this.checkSyntaxOnly = checkSyntaxOnly;
	}

	@Override
	public Selector getSelector()
	{
		// The comparator exists only if an ordering element was parsed; without one, the
		// selector's comparator is left untouched.
		if (itemComparator != null)
		    selector.setItemComparator(itemComparator);

		return selector;
	}

	/**
	 * Parse the configuration document, using the {@link MessageQueue} for reporting "everything" found in it.
	 * If there was a validation error of some sort, the constraints may be in a bad state.
	 *
	 * @param constraints the configuration document
	 */
	@Override
	public void parse(final InputStream constraints)
	{
		// Per-document results are reset here, so a second parse starts with empty keys, no
		// previously-seen limit and zero enemy pairs.
		contentAreaKeys = new ArrayList<String>();
		numberOfPreviouslySeenItemsPermitted = null;
		maxNumberOfEnemyItemPairs = 0;

		// The handler is attached before the first message so it counts everything from this
		// parse; each exit path below detaches it again.
		queue.addMessageHandler(messageHandler);

		queue.addMessage(Priority.INFO, "Constraint parsing begun.");

		final SchemaFactory schemaFactory = new XMLSchemaFactory();

		// The schema is looked up through the system class loader, not through the loader of this
		// class.
		final URL resource = ClassLoader.getSystemClassLoader().getResource(SCHEMA_PATH);

		final DocumentBuilderFactory localFactory = DocumentBuilderFactory.newInstance();

		Document doc;

		try
		{
			localFactory.setNamespaceAware(true); // never forget this!
			// no DOCTYPE, so no external entities can be resolved
			localFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Attaching the schema makes the builder validate while parsing, and validation
			// problems are passed to the error handler set below.
			localFactory.setSchema(schemaFactory.newSchema(resource));

			final DocumentBuilder builder = localFactory.newDocumentBuilder();
			builder.setErrorHandler(new ParserErrorHandler(queue));
			doc = builder.parse(constraints);
		}
		catch (SAXException ex)
		{
			// A SAXException that reaches here ends parsing with a fatal message; the handler is
			// detached first so it does not keep counting later queue traffic.
			queue.addMessage(Priority.FATAL, "SAX problem: " + ex.getMessage());
			queue.removeMessageHandler(messageHandler);
			return;
		}
		catch (IOException ex)
		{
			queue.addMessage(Priority.FATAL, "Input/output problem: " + ex.getMessage());
			queue.removeMessageHandler(messageHandler);
			return;
		}
		catch (Exception e)
		{
			// Any other failure, such as a builder configuration error, may carry a null message,
			// so the exception's string form is used instead.
			String errorStr = e.getMessage();
			if (errorStr == null)
			    errorStr = e.toString();
			queue.addMessage(Priority.FATAL, errorStr);
			queue.removeMessageHandler(messageHandler);
			return;
		}

		// The document element is taken as the root for the walk.
		final Node root = doc.getDocumentElement();

		final NodeFilter all = new AllElements();

		// The walk needs DOM Level 2 Traversal; without it the document cannot be processed, so
		// parsing stops with a fatal message.
		if(!doc.getImplementation().hasFeature("Traversal", "2.0"))
		{
			queue.addMessage(Priority.FATAL, "Cannot traverse configuration document.");
			queue.removeMessageHandler(messageHandler);
			return;
		}

		// Only element nodes are shown and entity references are expanded, so the walker moves
		// from element to element.
		final TreeWalker tw = ((DocumentTraversal)doc).createTreeWalker(root, NodeFilter.SHOW_ELEMENT, all, true);

		try
        {
			// Recurses from the root; an IllegalArgumentException, which includes
			// NumberFormatException from number parsing, ends the walk at that element but keeps
			// everything collected so far.
			setConstraintInfo(tw);
        }
        catch (IllegalArgumentException e)
        {
            queue.addMessage(new ParseMessage(Priority.ERROR, new SAXParseException(String.format("An error was encountered during constraint parsing: %s", e.getLocalizedMessage()), null)));
        }

        // Content area constraints are handed over only after the whole walk, in the map's
        // iteration order, so a duplicated id contributes only its last definition.
        for (final ContentAreaConstraintImpl contentAreaConstraint : idToContentAreaConstraint.values())
        	contentAreaConstraints.addConstraint(contentAreaConstraint);

		selector.setContentAreaConstraints(contentAreaConstraints);

        queue.addMessage(Priority.INFO, "Parsing completed.");

		queue.removeMessageHandler(messageHandler);

		// Errors are counted after the handler is detached; for example, two errors give "[2]
		// errors were encountered during constraint parsing.  1. <first text>  2. <second text>"
		// as one fatal message.
		final int errorCount = messageHandler.getErrorCount();
		if (errorCount > 0)
		{
			String text = String.format("[%d] error%s encountered during constraint parsing.",
			    errorCount, errorCount > 1 ? "s were" : " was");
			int index = 1;
			final List<ParseMessage> messages = messageHandler.getMessages();
			for (final ParseMessage message : messages)
			{
				final Priority priority = message.getPriority();
				// Only messages at ERROR priority or higher are numbered into the summary;
				// anything below ERROR is left out.
				if (priority.asInt() >= Priority.ERROR.asInt())
				{
					text += "  ";
					text += index;
					text += ". ";
					text += message.getText();
					++index;
				}
			}

			queue.addMessage(Priority.FATAL, text);
		}
	}

	/**
	 * Collects the texts of n's min and max children into a Range; a missing child leaves its
	 * bound null, and if a child repeats, the last one wins.
	 */
	private static Range createRange(final Node n)
	{
		String minStr = null;
		String maxStr = null;

		final NodeList children = n.getChildNodes();

		for (int i = 0; i < children.getLength(); ++i)
		{
			final Node child = children.item(i);
			final String childName = child.getNodeName();

			if (XMLNodeType.MIN.getNodeName().equals(childName))
			    minStr = child.getTextContent();
			else if (XMLNodeType.MAX.getNodeName().equals(childName))
				maxStr = child.getTextContent();
		}

		return new Range(minStr, maxStr);
	}

	/**
	 * The range and the of attribute are read before the syntax-only return, so syntax-only mode
	 * still performs those lookups. Otherwise an average bean is fetched, configured and
	 * registered with both the selector and this parser's list.
	 */
	private void handlePearsonVUEAverage(final Node n)
	{
		final Range range = createRange(n);
        final String key = n.getAttributes().getNamedItem("of").getTextContent();

        if (checkSyntaxOnly)
        	return;

        final AverageConstraint constraint = (AverageConstraint) factory.getBean(BeanType.AverageConstraint.getBeanName());
        constraint.configure(range, key);
        selector.addStatisticalConstraint(constraint);
        statisticalConstraints.add(constraint);
	}

	/**
	 * Builds one content area constraint from exact_count, min/max or percentage children plus
	 * content area names, reports problems without stopping, and stores the result under its id
	 * attribute.
	 */
	private void handlePearsonVUEContentAreaConstraint(final Node n)
	{
		final NamedNodeMap attributes = n.getAttributes();

		final String id = attributes.getNamedItem("id").getTextContent();

		final List<ContentArea> cas = new ArrayList<ContentArea>();

		String count = null;
		String minStr = null;
        String maxStr = null;
        String percentageStr = null;
        final NodeList children = n.getChildNodes();
        // Set when an exact_count child is seen, so the constraint records that it was declared
        // exact rather than derived.
        boolean declaredAsExact = false;

        for (int i = 0; i < children.getLength(); ++i)
        {
        	final Node child = children.item(i);
        	final String childName = child.getNodeName();

        	if (XMLNodeType.EXACT_COUNT.getNodeName().equals(childName))
        	{
        		count = child.getTextContent();
        		declaredAsExact = true;
        	}
        	else if (XMLNodeType.MIN.getNodeName().equals(childName))
        		minStr = child.getTextContent();
        	else if (XMLNodeType.MAX.getNodeName().equals(childName))
        		maxStr = child.getTextContent();
        	else if (XMLNodeType.PERCENTAGE.getNodeName().equals(childName))
        		percentageStr = child.getTextContent();
        	else if (XMLNodeType.CONTENT_AREA_NAME.getNodeName().equals(childName))
        	{
        		final ContentArea ca = new ContentArea(child.getTextContent());

        		// Equality here is ContentArea's own; a repeated name is reported and left out of
        		// the list.
        		if (cas.contains(ca))
        		{
        			final String errorMsg = String.format("Found duplicate content area [%s] for content_area_constraint with id [%s]", ca.getContentArea(), id);
        			queue.addMessage(new ParseMessage(Priority.ERROR, new SAXParseException(errorMsg, null)));
        		}
        		else
            		cas.add(new ContentArea(child.getTextContent()));
        	}
        }

        // An exact count overrides any min, max or percentage children, and a percentage overrides
        // min and max.
        if (count != null)
            minStr = maxStr = count;
        else if (percentageStr != null)
        {
        	// A malformed value throws NumberFormatException, which parse catches as an
        	// IllegalArgumentException, ending the walk.
        	final double percentage = Double.parseDouble(percentageStr);

			if (percentage > 100)
			{
            	queue.addMessage(new ParseMessage(Priority.ERROR, new SAXParseException(String.format("A percentage constraint for a content area was [%s]; cannot be more " +
					"than 100 percent of the selection number.", percentageStr), null)));
				return;
			}
			else if (percentage <= 0)
			{
            	queue.addMessage(new ParseMessage(Priority.ERROR, new SAXParseException(String.format("A percentage constraint for a content area was [%s]; please " +
					"supply a value greater than 0.0 and less than or equal to 100.0", percentageStr), null)));
				return;
			}

            // The percentage becomes an item count of the selection number; for example, 15% of 30
            // is 4.5, giving min 4 and max 5, while 50% of 30 is 15.0, giving 15 for both.
            final double rawNum = (percentage / 100.0) * selectionNumber;
        	final int roundedNum = (int)Math.round(rawNum);

    		// Whole up to floating-point error, so 10% of 30 (3.0000000000000004) is exact.
    		if (Math.abs(rawNum - roundedNum) < 1e-9)
            	minStr = maxStr = String.valueOf(roundedNum);
        	else
            {
            	minStr = String.valueOf((int)Math.floor(rawNum));
        	    maxStr = String.valueOf((int)Math.ceil(rawNum));
            }
        }

        // If no count, percentage, min or max child was given, the null string makes
        // Integer.valueOf throw NumberFormatException, which parse catches.
        final Integer min = Integer.valueOf(minStr);
        final Integer max = Integer.valueOf(maxStr);

        // These range checks only report; the constraint is still built and stored below.
        if (min > max)
        	queue.addMessage(new ParseMessage(Priority.ERROR, String.format("min [%s] can not be greater than max [%s]", minStr, maxStr), -1, -1));

        if (min < 0)
        	queue.addMessage(new ParseMessage(Priority.ERROR, String.format("min [%s] for content area constraint should be non-negative.", minStr), -1, -1));

        if (max < 0)
        	queue.addMessage(new ParseMessage(Priority.ERROR, String.format("max [%s] for content area constraint should be non-negative.", maxStr), -1, -1));

		final Range range = new Range(minStr, maxStr);

		// A repeated id is reported, and the put at the end replaces the earlier constraint under
		// that id.
		if (idToContentAreaConstraint.containsKey(id))
			queue.addMessage(new ParseMessage(Priority.ERROR, new SAXParseException(String.format("Found duplicate content_area_constraint id [%s]", id), null)));

	    // The flags record whether a percentage child was present and whether exact_count was
	    // used; both are true when both children appear.
	    final ContentAreaConstraintImpl constraint = new ContentAreaConstraintImpl(id, range,
	    	percentageStr != null, declaredAsExact, cas.toArray(new ContentArea[cas.size()]));

		// do some validation here; check for duplicates, etc
		for (final Map.Entry<String, ContentAreaConstraintImpl> priorEntry : idToContentAreaConstraint.entrySet())
		{
			final ContentAreaConstraintImpl prior = priorEntry.getValue();

			// Each earlier constraint is compared; an equal one is reported as a duplicate, and
			// the content area check is skipped for that pair.
			if (constraint.equals(prior))
			{
				queue.addMessage(
					new ParseMessage(Priority.ERROR, new SAXParseException(String.format("Content area constraint %s is a duplicate of %s", constraint, prior), null)));
			    continue;
			}

			// Mutual containsAll means both cover the same content areas regardless of order, so a
			// pair that is not equal yet covers the same areas is reported as differing only in
			// range.
			if (constraint.getContentAreas().containsAll(prior.getContentAreas()) &&
				prior.getContentAreas().containsAll(constraint.getContentAreas()))
			{
				queue.addMessage(new ParseMessage(Priority.ERROR, new SAXParseException(String.format("Found constraint [id %s - %s] which differs only in range from another" +
				    " constraint [id %s - %s]", id, constraint, priorEntry.getKey(), prior), null)));
			}
		}

		idToContentAreaConstraint.put(id, constraint);
	}

	/**
	 * Like the other statistical handlers, but a count also needs the with_value attribute, which
	 * is passed to the bean unparsed.
	 */
	private void handlePearsonVUECount(final Node n)
	{
		final Range range = createRange(n);
        final String key = n.getAttributes().getNamedItem("of").getTextContent();
        final String val = n.getAttributes().getNamedItem("with_value").getTextContent();

        if (checkSyntaxOnly)
        	return;

        final CountConstraint constraint = (CountConstraint) factory.getBean(BeanType.CountConstraint.getBeanName());
        constraint.configure(range, key, val);
        selector.addStatisticalConstraint(constraint);
        statisticalConstraints.add(constraint);
	}

    /**
     * Turns the listed constraint references into the item comparator; a reference must name a
     * content area constraint parsed earlier in the document, since lookup uses the map as filled
     * so far.
     */
    private void handlePearsonVUEOrderByContentArea(final Node n)
	{
		final NodeList children = n.getChildNodes();

		for (int i = 0; i < children.getLength(); ++i)
		{
			final Node child = children.item(i);
			final String childName = child.getNodeName();

			if (XMLNodeType.CONTENT_AREA_CONSTRAINT_REF.getNodeName().equals(childName))
			{
				final String constraintRef = child.getAttributes().getNamedItem("ref").getTextContent();
				if (idToContentAreaConstraint.containsKey(constraintRef))
					ordering.add(constraintRef);
				else
					queue.addMessage(new ParseMessage(Priority.ERROR,
						new SAXParseException(String.format("Element %s references content_area_constraint [%s] which does not exist.", childName, constraintRef), null)));
			}
		}

		// The array follows the order of the ordering list, and unknown references were never
		// added to it, so every slot holds a constraint.
		final ContentAreaConstraintImpl[] constraints = new ContentAreaConstraintImpl[ordering.size()];
		for (int i = 0; i < ordering.size(); ++i)
			constraints[i] = idToContentAreaConstraint.get(ordering.get(i));

		itemComparator = new ContentAreaComparator(constraints);
	}

    /**
     * Same pattern as the other statistical handlers: range and of attribute, then a bean
     * configured and registered unless only syntax is checked.
     */
    private void handlePearsonVUESum(final Node n)
	{
        final Range range = createRange(n);
        final String key = n.getAttributes().getNamedItem("of").getTextContent();

        if (checkSyntaxOnly)
        	return;

        final SumConstraint constraint = (SumConstraint) factory.getBean(BeanType.SumConstraint.getBeanName());
        constraint.configure(range, key);
        selector.addStatisticalConstraint(constraint);
        statisticalConstraints.add(constraint);
	}

    /**
     * Reads the a, b and c attribute names and one TestInformationValue per theta child, each with
     * its own value attribute and min/max range.
     */
    private void handlePearsonVUETestInformation(final Node node)
	{
        final String aKey = node.getAttributes().getNamedItem("a").getTextContent();
        final String bKey = node.getAttributes().getNamedItem("b").getTextContent();
        final String cKey = node.getAttributes().getNamedItem("c").getTextContent();

        final NodeList childNodes = node.getChildNodes();

        List<TestInformationValue> testInformationValueList = new ArrayList<TestInformationValue>();
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			final Node childNode = childNodes.item(i);
			final String nodeName = childNode.getNodeName();

			if (XMLNodeType.THETA.getNodeName().equals(nodeName))
			{
				// A non-numeric value attribute throws NumberFormatException, which parse catches
				// as an IllegalArgumentException.
				final double theta = Double.parseDouble(childNode.getAttributes().getNamedItem("value").getTextContent());
				final Range range = createRange(childNode);
				testInformationValueList.add(new TestInformationValue(theta, range));
			}
		}

		// Here the syntax-only check wraps the bean work instead of returning early; the effect is
		// the same as in the other handlers.
		if (!checkSyntaxOnly)
		{
			final TestInformationConstraint constraint =
				(TestInformationConstraint) factory.getBean(BeanType.TestInformationConstraint.getBeanName());
			constraint.configure(
				aKey, bKey, cKey, testInformationValueList.toArray(new TestInformationValue[testInformationValueList.size()]));
			selector.addStatisticalConstraint(constraint);
			statisticalConstraints.add(constraint);
		}
	}

    /**
     * Reads its range and the p and pb attribute names, then configures a reliability bean with
     * them unless only syntax is checked.
     */
    private void handlePearsonVUETestReliability(final Node n)
	{
        final Range range = createRange(n);
        final String pKey = n.getAttributes().getNamedItem("p").getTextContent();
        final String pBKey = n.getAttributes().getNamedItem("pb").getTextContent();

        if (checkSyntaxOnly)
        	return;

        final TestReliabilityConstraint constraint = (TestReliabilityConstraint) factory.getBean(BeanType.TestReliabilityConstraint.getBeanName());
        constraint.configure(range, pKey, pBKey);
        selector.addStatisticalConstraint(constraint);
        statisticalConstraints.add(constraint);
	}

    /**
     * Variance follows the same range-plus-of-attribute pattern as average and sum.
     */
    private void handlePearsonVUEVariance(final Node n)
	{
		final Range range = createRange(n);
        final String key = n.getAttributes().getNamedItem("of").getTextContent();

        if (checkSyntaxOnly)
        	return;

        final VarianceConstraint constraint = (VarianceConstraint) factory.getBean(BeanType.VarianceConstraint.getBeanName());
        constraint.configure(range, key);
        selector.addStatisticalConstraint(constraint);
        statisticalConstraints.add(constraint);
	}

	/**
	 * Processes the walker's current node: a recognised element goes to its handler, which reads
	 * that element's children itself, so they are not walked; any other element is treated as a
	 * container and each child is visited recursively.
	 */
	private void setConstraintInfo(final TreeWalker tw)
	{
		final Node n = tw.getCurrentNode();
		final String nodeName = n.getNodeName();

		if (XMLNodeType.CONTENT_AREA_CONSTRAINT.getNodeName().equals(nodeName))
			handlePearsonVUEContentAreaConstraint(n);
		else if (XMLNodeType.AVERAGE.getNodeName().equals(nodeName))
			handlePearsonVUEAverage(n);
		else if (XMLNodeType.VARIANCE.getNodeName().equals(nodeName))
			handlePearsonVUEVariance(n);
		else if (XMLNodeType.RAW_SCORE.getNodeName().equals(nodeName))
			handlePearsonVUERawScore(n);
		else if (XMLNodeType.COUNT.getNodeName().equals(nodeName))
			handlePearsonVUECount(n);
		else if (XMLNodeType.SUM.getNodeName().equals(nodeName))
			handlePearsonVUESum(n);
		else if (XMLNodeType.TEST_RELIABILITY.getNodeName().equals(nodeName))
			handlePearsonVUETestReliability(n);
		else if (XMLNodeType.STANDARD_DEVIATION.getNodeName().equals(nodeName))
			handlePearsonVUEStandardDeviation(n);
		else if (XMLNodeType.TEST_INFORMATION.getNodeName().equals(nodeName))
			handlePearsonVUETestInformation(n);
		else if (XMLNodeType.ORDER_BY_CONTENT_AREA.getNodeName().equals(nodeName))
			handlePearsonVUEOrderByContentArea(n);
		else if (XMLNodeType.CONTENT_AREA_KEY.getNodeName().equals(nodeName))
			handlePearsonVUEContentAreaKey(n);
		else if (XMLNodeType.NUMBER_OF_PREVIOUSLY_SEEN_ITEMS_PERMITTED.getNodeName().equals(nodeName))
			handlePearsonVUENumberOfPreviouslySeenItemsPermitted(n);
		else if (XMLNodeType.NUMBER_OF_ENEMY_ITEM_PAIRS_PERMITTED.getNodeName().equals(nodeName))
			handlePearsonVUENumberOfEnemyItemsPermitted(n);
		else
			// assume the element is a container
			for (Node child = tw.firstChild(); child != null; child = tw.nextSibling())
				setConstraintInfo(tw);

		// Restores the walker to n, because the recursive calls leave it on a child; the caller's
		// nextSibling then continues from n, just as this method's own loop continues from each
		// child its recursion reset to.
		tw.setCurrentNode(n);
	}

	/**
	 * The text must parse as an int; surrounding whitespace makes Integer.parseInt fail, which
	 * ends the walk through the IllegalArgumentException catch in parse.
	 */
	private void handlePearsonVUENumberOfEnemyItemsPermitted(final Node n)
	{
		final String textContent = n.getTextContent();
		maxNumberOfEnemyItemPairs = Integer.parseInt(textContent);
	}

	private void handlePearsonVUENumberOfPreviouslySeenItemsPermitted(final Node n)
	{
		final String textContent = n.getTextContent();
		// The value is boxed into the field that parse resets to null, so the field stays null
		// when this element is absent.
		numberOfPreviouslySeenItemsPermitted = Integer.parseInt(textContent);
	}

	private void handlePearsonVUEContentAreaKey(final Node n)
	{
		// Keys are appended in document order to the list parse created at its start.
		contentAreaKeys.add(n.getTextContent());
	}

	/**
	 * The theta attribute is parsed as a BigDecimal only inside the configure call, so in
	 * syntax-only mode it is never read.
	 */
	private void handlePearsonVUERawScore(final Node n)
	{
		final NamedNodeMap map = n.getAttributes();
		final String aKey = map.getNamedItem("a").getTextContent();
        final String bKey = map.getNamedItem("b").getTextContent();
        final String cKey = map.getNamedItem("c").getTextContent();
        final Range range = createRange(n);

        if (checkSyntaxOnly)
        	return;

        final RawTestScoreConstraint constraint = (RawTestScoreConstraint) factory.getBean(BeanType.RawTestScoreConstraint.getBeanName());
        constraint.configure(
        		aKey, bKey, cKey, new BigDecimal(map.getNamedItem("theta").getTextContent()), range);
        selector.addStatisticalConstraint(constraint);
        statisticalConstraints.add(constraint);
	}

    /**
     * Reads its range and the p and pb attribute names, like the reliability handler, but
     * configures a standard deviation bean.
     */
    private void handlePearsonVUEStandardDeviation(final Node n)
	{
        final Range range = createRange(n);
        final String pKey = n.getAttributes().getNamedItem("p").getTextContent();
        final String pBKey = n.getAttributes().getNamedItem("pb").getTextContent();

        if (checkSyntaxOnly)
        	return;

        final RawScoreStandardDeviationConstraint constraint =
        	(RawScoreStandardDeviationConstraint) factory.getBean(BeanType.RawScoreStandardDeviationConstraint.getBeanName());
        constraint.configure(range, pKey, pBKey);
        selector.addStatisticalConstraint(constraint);
        statisticalConstraints.add(constraint);
	}

	/**
	 * @return non-null if target element exists
	 */
	public Integer getNumberOfPreviouslySeenItemsPermitted()
	{
	    return numberOfPreviouslySeenItemsPermitted;
	}

	public int getMaxNumberOfEnemyItemPairs()
	{
	    return maxNumberOfEnemyItemPairs;
	}

	/**
	 * FILTER_SKIP rather than FILTER_REJECT drops a non-element node but still lets the walker
	 * consider its children.
	 */
	private static class AllElements implements NodeFilter
	{
		@Override
		public short acceptNode(final Node n)
		{
			if (n.getNodeType() == Node.ELEMENT_NODE)
			    return NodeFilter.FILTER_ACCEPT;
			else
			    return NodeFilter.FILTER_SKIP;
		}
	}

	@Override
	public List<StatisticalConstraint> getStatisticalConstraints()
    {
		// Returns the live list that the handlers append to, not a copy.
		return statisticalConstraints;
	}

	@Override
	public ContentAreaConstraints getContentAreaConstraints()
	{
	    return contentAreaConstraints;
	}

	@Override
	public List<String> getOrdering()
    {
		// Live list of constraint ids, in the order the ordering element gave them.
		return ordering;
	}

	/**
	 * Called by Spring when this parser is a bean; it must run before a full parse reaches a
	 * statistical element.
	 */
	public void setBeanFactory(final BeanFactory beanFactory) throws BeansException
    {
	    factory = beanFactory;
    }

	public List<String> getContentAreaKeys()
    {
		// Null until the first parse; afterwards, the list from the most recent parse.
		return contentAreaKeys;
	}
}
