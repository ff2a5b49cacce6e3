/*
 * Builds a pool of test items from an XML specification and writes it out through a formatter.
 * writeItemPool drives the run: it parses the specification, checked against a schema on the
 * classpath, into item specs and metadata specs. It then creates count items per item spec, with
 * sequential IDs and freshly drawn random metadata, and prints the formatted pool to the given
 * stream. Progress notes and every parser warning or error go to the shared message queue. Both
 * streams are closed by the end of a run, so one instance serves one run.
 */
package com.dorlera.exam.geck.util.itempool;

import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.DefaultItem;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.ParseMessage;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.util.MathUtils;
import com.dorlera.exam.geck.util.Range;
import com.dorlera.exam.geck.write.format.Formatter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.xerces.jaxp.validation.XMLSchemaFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Generates an item pool from an XML pool specification.
 *
 */
public class ItemPoolGenerator {
	private final InputStream xmlPoolDefinition;
	private final MessageQueue messageQueue;
	private final Formatter<Item> formatter;
	/**
	 * Resolved through the system class loader, so the schema must be on the classpath under
	 * exactly this path.
	 */
	private final static String SCHEMA_PATH = "com/dorlera/exam/geck/util/itempool/itemPoolSpecification.xsd";
	/**
	 * Decimal places kept in every generated metadata value, rounding half up; for example
	 * 0.123456789 becomes 0.12345679.
	 */
	private final static int SCALE = 8;

	public ItemPoolGenerator(InputStream xmlPoolDefinition, Formatter<Item> formatter, MessageQueue messageQueue) {
		if(xmlPoolDefinition == null) {
			throw new NullPointerException("Null: xmlPoolDefinition");
		}
		if(formatter == null) {
			throw new IllegalArgumentException("Null: formatter");
		}
		if(messageQueue == null) {
			throw new NullPointerException("Null: messageQueue");
		}
		this.xmlPoolDefinition = xmlPoolDefinition;
		this.formatter = formatter;
		this.messageQueue = messageQueue;
	}


	
	/**
	 * Reads the whole specification before creating any item, so metadata elements apply to every
	 * item wherever they appear among the items elements. Closes the stream it is given, whether
	 * parsing succeeds or fails.
	 */
	protected Set<Item> parsePoolSpecification(InputStream xmlPoolDefinition) throws SAXException, ParserConfigurationException, IOException, XPathExpressionException {
		messageQueue.addMessage(Priority.INFO, "Parsing the pool specification file...");
		
		List<ItemSpec> itemSpecs = new ArrayList<ItemPoolGenerator.ItemSpec>();
		List<MetadataSpec> metadataSpecs = new ArrayList<ItemPoolGenerator.MetadataSpec>();

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// do not resolve external entities or DTDs from the input document
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
	
			SchemaFactory schemaFactory = new XMLSchemaFactory();
	
			URL resource = ClassLoader.getSystemClassLoader().getResource(SCHEMA_PATH);
			factory.setSchema(schemaFactory.newSchema(resource));
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Problems are recorded rather than rethrown, so warnings and recoverable validation
			// errors only reach the queue and parsing carries on; callers must inspect the queue
			// to learn the specification was invalid.
			builder.setErrorHandler(new ErrorHandler() {
	
				public void warning(SAXParseException exception) throws SAXException {
					messageQueue.addMessage(new ParseMessage(Priority.WARNING, exception.getMessage(), exception.getLineNumber(), exception.getColumnNumber()));
				}
	
				public void error(SAXParseException exception) throws SAXException {
					messageQueue.addMessage(new ParseMessage(Priority.ERROR, exception.getMessage(), exception.getLineNumber(), exception.getColumnNumber()));
				}
	
				public void fatalError(SAXParseException exception) throws SAXException {
					messageQueue.addMessage(new ParseMessage(Priority.FATAL, exception.getMessage(), exception.getLineNumber(), exception.getColumnNumber()));
				}
			});
	
	
			Document doc = builder.parse(xmlPoolDefinition);
	
			// Only direct children of the root are read; DOM child lists include whitespace text
			// nodes, so this check fires only for a root with no content at all, and those text
			// nodes fall through the name checks below.
			NodeList nodes = doc.getDocumentElement().getChildNodes();

			if (nodes.getLength() == 0) {
				throw new IllegalArgumentException("No items or metadataSpecs specified.");
			}

			XPath query = XPathFactory.newInstance().newXPath();

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if ("metadata".equals(node.getNodeName())) {
					// XPath string evaluation yields an empty string for a missing attribute,
					// which the emptiness checks in the spec constructors rely on.
					String name = query.evaluate("@name", node);
					String min = query.evaluate("range/@min", node);
					String max = query.evaluate("range/@max", node);
					String distribution = query.evaluate("range/@distribution", node);
					String mean = query.evaluate("normal_distribution/@mean", node);
					String stdDev = query.evaluate("normal_distribution/@std_dev", node);

					// A non-empty range minimum selects a range spec; otherwise the element
					// becomes a NormalMetadataSpec, e.g. one with only a normal_distribution of
					// mean 50 and std_dev 10.
					metadataSpecs.add(min != null && !min.isEmpty() ? new MetadataRangeSpec(name, min, max, distribution) : new NormalMetadataSpec(name, mean, stdDev));
				}
				else if ("items".equals(node.getNodeName())){
					// Non-numeric text throws NumberFormatException; a count below 1 is rejected
					// by ItemSpec.
					int count = new Integer(query.evaluate("@count", node));

					NodeList caNodes = (NodeList) query.evaluate("content_area", node, XPathConstants.NODESET);

					List<ContentArea> contentAreas = new ArrayList<ContentArea>(caNodes.getLength());

					for (int j = 0; j < caNodes.getLength(); j++) {
						Node caNode = caNodes.item(j);
						contentAreas.add(new ContentArea(caNode.getTextContent()));
					}

					itemSpecs.add(new ItemSpec(count, contentAreas));
				}
			}
		}
		finally {
			xmlPoolDefinition.close();
		}
		
		messageQueue.addMessage(Priority.INFO, "Finished parsing item pool specification file.");
		messageQueue.addMessage(Priority.INFO, "Generating item pool file...");
		
		Set<Item> items = new HashSet<Item>();
		
		// One counter across all item specs keeps IDs unique: a first spec of two items in areas A
		// and B and a second of one item in area C give A-B-0, A-B-1 and C-2.
		int numberStack = 0;
		for (ItemSpec spec : itemSpecs) {
			for (int i = 0; i < spec.count; i++) {
				// Metadata is drawn per item, so items from one spec share content areas but get
				// independent random values.
				items.add(new DefaultItem(spec.makeID(numberStack++), spec.contentAreas, generateMetadata(metadataSpecs)));
			}
		}
		
		messageQueue.addMessage(Priority.INFO, "Finished generating item pool.");
		
		return items;
	}

	private static Map<String, String> generateMetadata(List<MetadataSpec> mdSpecs) {
		Random random = new Random();

		Map<String, String> metadata = new HashMap<String, String>();

		for (MetadataSpec spec : mdSpecs) {
			// Names are map keys, so when two specs share a name the later one in document order
			// overwrites the earlier value.
			metadata.put(spec.getName(), spec.getValue(random));
		}

		return metadata;
	}

	/**
	 * Writes objects to an output stream and closes the stream when done
	 * @param outputStream
	 * @throws IOException
	 * @throws SAXException
	 * @throws XPathExpressionException
	 * @throws ParserConfigurationException
	 */
	public void writeItemPool(OutputStream outputStream) throws IOException, SAXException, XPathExpressionException, ParserConfigurationException {
		messageQueue.addMessage(Priority.INFO, "Writing the new item pool...");

		// Parsing runs inside the try below, so a parse failure still closes outputStream.
		PrintWriter printWriter = new PrintWriter(outputStream);


		try {
			Set<Item> items = parsePoolSpecification(xmlPoolDefinition);
			// One call for the whole pool, so a template can wrap all items in one root element.
			printWriter.print(formatter.format(new ArrayList<Item>(items)));
		}
		finally {
			// Closing the writer also closes outputStream, even when parsing or formatting throws.
			printWriter.close();
		}
		// PrintWriter swallows write failures and only sets an error flag, so this check turns a
		// failed write into an IOException; it is reached only when the try block completed.
		if (printWriter.checkError()) {
			throw new IOException("Failed to write the item pool.");
		}

		messageQueue.addMessage(Priority.INFO, "Item pool generation complete.");
	}

	private static interface MetadataSpec {
		String getName();

		String getValue(Random random);
	}

	/**
	 * Draws from a Range between the given bounds, uniformly or through the range's
	 * normal-distribution method, as the distribution attribute selects.
	 */
	private static class MetadataRangeSpec implements MetadataSpec {
		private enum Distribution {
			UNIFORM,
			NORMAL;
		}

		private final String name;
		private final Range range;
		private final Distribution distribution;

		MetadataRangeSpec(String name, String min, String max, String distribution) {
			if (name == null) {
				throw new NullPointerException("Null: name");
			}

			if (name.isEmpty()) {
				throw new IllegalArgumentException("Empty: name");
			}

			if (max == null) {
				throw new NullPointerException("Null: max");
			}

			if (max.isEmpty()) {
				throw new IllegalArgumentException("Empty: max");
			}

			if (distribution == null) {
				throw new NullPointerException("Null: distribution");
			}

			if (distribution.isEmpty()) {
				throw new IllegalArgumentException("Empty: distribution");
			}

			this.name = name;
			this.range = new Range(min, max);
			// Case-insensitive: uniform, Uniform and UNIFORM all select UNIFORM; any other word
			// makes valueOf throw IllegalArgumentException.
			this.distribution = Distribution.valueOf(distribution.toUpperCase());
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue(Random random) {
			BigDecimal value = Distribution.UNIFORM.equals(this.distribution)
					? range.randomWithinRange(random).setScale(SCALE, RoundingMode.HALF_UP)
					: range.randomWithinRangeNormalDistribution(random).setScale(SCALE, RoundingMode.HALF_UP);

			return value.toString();
		}
	}

	private static class NormalMetadataSpec implements MetadataSpec {
		private final String name;
		private final Double mean;
		private final Double stdDev;

		private NormalMetadataSpec(String name, String mean, String stdDev) {
			if (name == null) {
				throw new NullPointerException("Null: name");
			}

			if (name.isEmpty()) {
				throw new IllegalArgumentException("Empty: name");
			}

			if (mean == null) {
				throw new NullPointerException("Null: mean");
			}

			if (mean.isEmpty()) {
				throw new IllegalArgumentException("Empty: mean");
			}

			if (stdDev == null) {
				throw new NullPointerException("Null: stdDev");
			}

			if (stdDev.isEmpty()) {
				throw new IllegalArgumentException("Empty: stdDev");
			}

			this.name = name;
			this.mean = Double.valueOf(mean);
			this.stdDev = Double.valueOf(stdDev);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getValue(Random random) {
			// The double from MathUtils.nextCentral is converted exactly to BigDecimal and only
			// then rounded to SCALE places.
			return new BigDecimal(MathUtils.nextCentral(random, this.mean, this.stdDev)).setScale(SCALE, RoundingMode.HALF_UP).toString();
		}
	}


	/**
	 * One items element: how many items to create and the content areas they all belong to.
	 */
	private static class ItemSpec {
		private final int count;
		private final List<ContentArea> contentAreas;

		private ItemSpec(int count, List<ContentArea> contentAreas) {
			if(count < 1) {
				throw new IllegalArgumentException("count must be greater than zero.");
			}
			if (contentAreas == null) {
				throw new NullPointerException("Null: contentAreas");
			}

			this.count = count;
			this.contentAreas = contentAreas;
		}

		public int getCount() {
			return count;
		}

		public List<ContentArea> getContentAreas() {
			return contentAreas;
		}

		/**
		 * Each content area's text followed by a hyphen, then the number; with no content areas
		 * the ID is just the number, e.g. 7.
		 */
		public String makeID(int increment) {
			StringBuilder sb = new StringBuilder();

			for (ContentArea contentArea : contentAreas) {
				sb.append(contentArea.getContentArea()).append("-");
			}

			return String.format("%s%d", sb, increment);
		}
	}
}
