/*
 * Drives a command-line run. main reads the options through initialize, then either generates an
 * item pool and exits, or loads the item pool, the enemies and any previously seen items into the
 * context. It then opens the specification stream and fixes the context. Next it can estimate
 * density or check satisfiability, and it validates the parse results, the items and the
 * constraints. Finally it selects forms for each candidate, logs each selection's duration to a
 * CSV file and writes the forms out. Read and validation failures log an error and exit with
 * status 1.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.Message;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.XMLMessagePersister;
import com.dorlera.exam.geck.parse.ItemPoolParseResult;
import com.dorlera.exam.geck.parse.PropertiesItemPoolReader;
import com.dorlera.exam.geck.select.DensityCalculator;
import com.dorlera.exam.geck.util.itempool.ItemPoolGenerator;
import com.dorlera.exam.geck.validation.ConstraintValidator;
import com.dorlera.exam.geck.validation.ItemValidator;
import com.dorlera.exam.geck.write.CSVItemWriter;
import com.dorlera.exam.geck.write.ItemWriter;
import com.dorlera.exam.geck.write.PropertiesItemWriter;
import com.dorlera.exam.geck.write.XMLSelectionWriter;
import com.dorlera.exam.geck.write.format.Formatter;
import com.dorlera.exam.geck.write.format.ItemPropertiesFormatter;
import com.dorlera.exam.geck.write.format.TemplateFormatter;
import com.dorlera.exam.geck.write.format.TemplateID;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Controls interactions with the command line
 * 
 *
 */

public class ConsoleApplication extends Application {
	/**
	 * The platform line separator, used to end each line of the help text.
	 */
	private static final String ENDL = System.getProperty("line.separator");
	private boolean calculateDensity;
	private boolean inRatioToCASat;
	private int densityCalculationTimeout;
	private String formOutputFileName;
	private File generatedItemPool;
	private File xmlMessageFile;
	private File itemPoolSpecification;
	/**
	 * initialize replaces this default of true with the parser's value, which decides whether
	 * validate runs the full constraint validations.
	 */
	private boolean validate = true;
	private String previouslySeenItemsFile;
	private boolean checkSatisfiability;
	private int numberOfItemListsPerCandidate;
	/**
	 * initialize overwrites this default of 1; the value sets how many candidates the selection
	 * loop in main produces forms for.
	 */
	private int numberOfCandidates = 1;

	/**
	 * Main method for the application.
	 * @param args Array of string arguments representing command line input
	 * @throws IOException if there is a need to read from the file system and
	 * this fails for some reason
	 */
	public static void main(String args[]) throws IOException {
		LOG.info("Running 6/5/2013 Build 1 version.");
		// The help is printed and the process ends with status 0 before any context is built;
		// shouldPrintHelpMsg decides when this happens.
		if (shouldPrintHelpMsg(args)) {
			printHelp();
			System.exit(0);
		}

		ConsoleApplication loftCLI = new ConsoleApplication();
		// initialize has to run before getContext and the option fields are used, because it fills
		// those fields from the argument parser.
		loftCLI.initialize(args);
		ConsoleContext context = loftCLI.getContext();
		// Each run gives the context a new Random created with the no-argument constructor.
		context.setRandom(new Random());

		// When an XML message file was named, the queue also hands its messages to a persister
		// writing to that file's absolute path.
		if (loftCLI.xmlMessageFile != null) {
			context.getMessageQueue().addMessageHandler(
					new XMLMessagePersister(loftCLI.xmlMessageFile
							.getAbsolutePath()));
		}

		// Pool generation is a separate mode: if a pool specification was given, the pool is
		// written and the run ends with status 0 without any selection.
		if (loftCLI.generateItemPool()) {
			System.exit(0);
		}

		String itemPoolFileName = loftCLI.getItemPoolFileName();
		// The pool file name has to be supplied and the file has to exist; either failure ends the
		// run with status 1.
		if (fileArgSupplied(ArgParser.Option.iPFN, itemPoolFileName) == false) {
			System.exit(1);
			return;
		}

		if (new File(itemPoolFileName).exists() == false) {
			LOG.error("Item pool file does not exist: " + itemPoolFileName);
			System.exit(1);
			return;
		}

		ItemPoolParseResult result;
		try {
			// Any exception raised while parsing the pool is caught here, logged, and ends the
			// run.
			result = context.readItems(itemPoolFileName);
		} catch (Exception ex) {
			LOG.error(
					"There was a problem in reading the items from the item pool.  GECK will terminate.",
					ex);
			System.exit(1);
			return;
		}
		Set<Item> items = result.getItemPool();
		Map<Item, List<Item>> enemies = result.getEnemies();
		// Each enemy list from the parse result is attached to its item before the items are added
		// to the context.
		for (Item item : enemies.keySet()) {
			item.addEnemies(enemies.get(item));
		}

		context.addItems(items);

		// Previously seen items are read only when a file was named, and only after parsing,
		// because the read takes the parsed item set.
		if (loftCLI.previouslySeenItemsFile != null) {
			try {
				context.readPreviouslySeenItems(items,
						loftCLI.previouslySeenItemsFile);
			} catch (IOException e) {
				String message = String.format("Error in reading %s: %s",
						loftCLI.previouslySeenItemsFile, e.getMessage());
				LOG.error(message, e);
				System.exit(1);
				return;
			}
		}

		if (fileArgSupplied(ArgParser.Option.sFN,
				loftCLI.getSpecificationFileName()) == false) {
			System.exit(1);
			return;
		}

		InputStream constraints;
		try {
			constraints = new FileInputStream(
					loftCLI.getSpecificationFileName());
		} catch (FileNotFoundException ex) {
			LOG.error(loftCLI.getSpecificationFileName()
					+ " file not found: " + ex.getMessage());
			System.exit(1);
			return;
		}

		// The selection number and the constraints are set before makeFixed. The statistical
		// constraints, the maximum form overlap and the content area constraints are read only
		// after it.
		int selectionNumber = loftCLI.getSelectionNumber();
		context.setSelectionNumber(selectionNumber);
		context.setConstraints(constraints);
		context.makeFixed();
		List<StatisticalConstraint> statisticalConstraints = context
				.getContextQuery().getStatisticalConstraints();
		MaximumFormOverlap maximumFormOverlap = context
				.getMaximumFormOverlap();
		ContentAreaConstraints contentAreaConstraints = context
				.getContextQuery().getContentAreaConstraints();

		// Density is estimated only on request. With the ratio option it is measured against forms
		// that meet the content area constraints; otherwise it is measured against all forms of
		// the right size.
		if (loftCLI.calculateDensity) {
			if (loftCLI.inRatioToCASat) {
				loftCLI.calculateStatisticalDensity(statisticalConstraints,
						contentAreaConstraints, selectionNumber, items);
			} else {
				loftCLI.calculateDensity(maximumFormOverlap,
						statisticalConstraints, contentAreaConstraints, items);
			}
		}
		// An unsatisfiable result returns from main at once, so no validation or selection
		// follows.
		if (loftCLI.checkSatisfiability) {
			boolean constraintsAreSatisfiable = loftCLI
					.checkSatisfiability(maximumFormOverlap,
							statisticalConstraints, contentAreaConstraints, items);
			if (constraintsAreSatisfiable == false) {
				return;
			}
		}

		// Parse errors reported by the context's validator stop the run before item and constraint
		// validation.
		if (context.getContextQuery().getValidator().parseErrorsEncountered()) {
			System.exit(1);
		}

		if (loftCLI.validateItems() == false) {
			System.exit(1);
		}

		// The same selection timeout serves this validation and each selection below.
		if (loftCLI.validate(loftCLI.getSelectionTimeoutSeconds()) == false) {
			System.exit(1);
		}

		// Forms are selected only when an output file name was given; otherwise the run ends after
		// validation.
		if (loftCLI.formOutputFileName != null) {
			List<List<List<Item>>> formsForCandidateList = new ArrayList<>();
			PrintWriter out1 = null;
			// TIME.csv is created in the working directory. It gets one row per selection: the
			// 1-based candidate, the 1-based run and the seconds taken.
			out1 = new PrintWriter(new BufferedWriter(new FileWriter("TIME.csv")));
			out1.println("Candidate,Run,Duration (in seconds)");

			// The outer loop runs over candidates and the inner loop over each candidate's forms.
			// The result nests as candidate, then form, then items.
			for (int j = 0; j < loftCLI.getNumberOfCandidates(); j++) {
				List<List<Item>> formsForCandidate = new ArrayList<>();
				for (int i = 0; i < loftCLI.getNumberOfItemListsPerCandidate(); i++) {
					List<Item> selectedItems;
					try {
						long startTime = System.nanoTime();
						selectedItems = context.select(loftCLI.getSelectionTimeoutSeconds());
						long endTime = System.nanoTime();
						// Converts nanoseconds to seconds; for example, 2,500,000,000 ns becomes
						// 2.5.
						double duration = ((double) (endTime - startTime)) / 1000000000.0;
						out1.println((j + 1) + "," + (i + 1) + "," + duration);
					} catch (Exception e) {
						// A selection exception closes the timing file and ends the run with
						// status 1.
						LOG.error(e);
						out1.close();
						System.exit(1);
						return;
					}
					if (selectedItems == null) {
						LOG.error("A selection could not be made.");
						LOG.info("Ran 6/5/2013 Build 1 version.");
						out1.close();
						System.exit(1);
					}
					// Every item of the new form is recorded in the overlap object before the next
					// form for this candidate is selected.
					for (Item item : selectedItems) {
						maximumFormOverlap.addPreviouslySeenItem(item);
					}
					// A form is kept when density was requested or the form output name passes the
					// argument check; otherwise the run ends with status 1.
					if (loftCLI.calculateDensity == true
							|| fileArgSupplied(ArgParser.Option.fOFN,
									loftCLI.formOutputFileName)) {
						formsForCandidate.add(selectedItems);
					} else {
						System.exit(1);
						return;
					}
				}
				formsForCandidateList.add(formsForCandidate);
				// The overlap object is reset once this candidate's forms are all selected, before
				// the next candidate's loop begins.
				maximumFormOverlap.reset();
			}
			out1.close();
			// All candidates' forms are written in one call, after the timing file has been
			// closed.
			writeSelectionResults(loftCLI.formOutputFileName,
					context.getMessageQueue(), formsForCandidateList);
		}
		LOG.info("Ran 6/5/2013 Build 1 version.");
	}

	/**
	 * Fixes the context again, asks DensityCalculator whether the constraints are satisfiable over
	 * the pool, logs the verdict, and returns it so main can decide whether to stop.
	 */
	private boolean checkSatisfiability(
			MaximumFormOverlap maximumFormOverlap,
			List<StatisticalConstraint> statisticalConstraints,
			ContentAreaConstraints contentAreaConstraints, Set<Item> itemPool) {
		getContext().makeFixed();
		boolean isSatisfiable = DensityCalculator.constraintsAreSatisfiable(
				maximumFormOverlap, statisticalConstraints,
				contentAreaConstraints, itemPool, getContext().getMessageQueue());
		if (isSatisfiable) {
			LOG.info("The constraints are satisfiable.");
		} else {
			LOG.info("The constraints are not satisfiable.");
		}
		return isSatisfiable;
	}

	/**
	 * Picks the writer from the ending of the output path. A path ending in "xml" gets the XML
	 * selection writer, one ending in ".csv" gets the CSV writer, and any other, such as
	 * forms.txt, gets the properties writer. An I/O error logs and ends the run with status 1.
	 */
	private static void writeSelectionResults(final String outputFilePath,
			final MessageQueue queue, List<List<List<Item>>> formsForCandidate) {
		try {
			final OutputStream os = new FileOutputStream(outputFilePath);
			final ItemWriter itemWriter;

			// The test is for "xml" without a dot, so a name such as formsxml also picks the XML
			// writer.
			if (outputFilePath.endsWith("xml")) {
				itemWriter = new XMLSelectionWriter(queue);
			} else if (outputFilePath.endsWith(".csv")) {
				itemWriter = new CSVItemWriter();
			} else {
				itemWriter = new PropertiesItemWriter();
			}

			itemWriter.writeForms(os, formsForCandidate);

			os.flush();
			os.close();
		} catch (IOException ex) {
			LOG.error("Input/output error: " + ex);
			System.exit(1);
		}
	}

	/**
	 * Builds an item validator from the context and returns its verdict; main exits with status 1
	 * when the verdict is false.
	 */
	private boolean validateItems() {
		ItemValidator itemValidator = getContext().makeItemValidator();
		return itemValidator.isValid();
	}

	/**
	 * Fixes the context, builds the statistical density calculator, runs it for
	 * densityCalculationTimeout and reports the result. If the calculator still has worker threads
	 * running after it returns, that is logged.
	 */
	private void calculateStatisticalDensity(
			List<StatisticalConstraint> statisticalConstraints,
			ContentAreaConstraints contentAreaConstraints, long selectionNumber,
			Set<Item> itemPool) {
		getContext().makeFixed();
		DensityCalculator densityCalculator = getContext()
				.makeStatisticalDensityCalculator();
		LOG.info("Calculating density of forms that satisfy all constraints from the set of all forms that satisfy the content area constraints...");
		double[] calculatedDensity = densityCalculator
				.calculateStatisticalDensity(densityCalculationTimeout,
						statisticalConstraints, contentAreaConstraints,
						selectionNumber, itemPool);
		reportDensity(calculatedDensity, true);
		if (densityCalculator.threadsExecuting()) {
			LOG.info("Waiting for worker threads to complete");
		}
	}

	private static void reportDensity(double[] calculatedDensity) {
		reportDensity(calculatedDensity, false);
	}

	/**
	 * Expects a two-element array: index 0 holds the density and index 1 its accuracy. For
	 * example, {0.02, 0.005} logs "Density = 0.02 plus or minus 0.005", while a density of 0 with
	 * accuracy 0.005 logs "Density < 0.005". The flag only changes the label.
	 */
	private static void reportDensity(double[] calculatedDensity,
			boolean isStatisticalDensity) {
		double density = calculatedDensity[0];
		double accuracy = calculatedDensity[1];
		String densityStr = isStatisticalDensity ? "Statistical density"
				: "Density";
		if (density > 0) {
			LOG.info(densityStr + " = " + density + " plus or minus "
					+ accuracy);
		} else {
			LOG.info(densityStr + " < " + accuracy);
		}
		LOG.info(densityStr + " calculation is complete.");
	}

	/**
	 * Like calculateStatisticalDensity, but it uses the plain density calculator, also passes the
	 * maximum form overlap, and measures against all forms with the correct number of items.
	 */
	private void calculateDensity(
			MaximumFormOverlap maximumFormOverlap,
			List<StatisticalConstraint> statisticalConstraints,
			ContentAreaConstraints contentAreaConstraints, Set<Item> itemPool) {
		getContext().makeFixed();
		DensityCalculator densityCalculator = getContext()
				.makeDensityCalculator();
		LOG.info("Calculating density of forms that satisfy all constraints from the set of all forms (with the correct number of items)...");
		double[] calculatedDensity = densityCalculator.calculateDensity(
				densityCalculationTimeout, maximumFormOverlap,
				statisticalConstraints, contentAreaConstraints, itemPool);
		reportDensity(calculatedDensity);
	}

	/**
	 * The formatter follows the generated pool's file name: a name ending in "xml" gets the QTI
	 * item template, and any other name gets the properties formatter.
	 */
	private Formatter<Item> makeItemFormatter(File itemPoolFile) {
		if (itemPoolFile.getAbsolutePath().endsWith("xml")) {
			return new TemplateFormatter<Item>(TemplateID.QTI_ITEM, getContext()
					.getMessageQueue());
		}
		return new ItemPropertiesFormatter();
	}

	/**
	 * Returns true only when a pool specification was given and the pool was written; false means
	 * main goes on to selection. A directory given as the specification throws
	 * IllegalArgumentException, and read, parse or write errors end the run with status 1.
	 */
	private boolean generateItemPool() throws IllegalArgumentException {
		if (itemPoolSpecification != null) {
			if (itemPoolSpecification.isDirectory()) {
				throw new IllegalArgumentException(
						String.format(
								"Item pool specification file [%s] was a directory; expected regular file.",
								itemPoolSpecification.getAbsoluteFile()
										.getAbsolutePath()));
			}
			ItemPoolGenerator poolGen = null;
			try {
				poolGen = getContext().makeItemPoolGenerator(
						new FileInputStream(itemPoolSpecification),
						makeItemFormatter(generatedItemPool));
			} catch (FileNotFoundException ex) {
				LOG.error("FileNotFoundException: " + ex.getMessage());
				System.exit(1);
			}

			// Try-with-resources closes the output stream whether or not writing succeeds.
			try (FileOutputStream poolOut = new FileOutputStream(generatedItemPool)) {
				poolGen.writeItemPool(poolOut);
			} catch (IOException ex) {
				LOG.error("IOException: " + ex.getMessage());
				System.exit(1);
			} catch (SAXException ex) {
				LOG.error("SAXException: " + ex.getMessage());
				System.exit(1);
			} catch (XPathExpressionException ex) {
				LOG.error("XPathExpressionException: " + ex.getMessage());
				System.exit(1);
			} catch (ParserConfigurationException ex) {
				LOG.error("ParserConfigurationException: " + ex.getMessage());
				System.exit(1);
			}
			return true;
		}
		return false;
	}

	/**
	 * The base class handles the arguments first. Each field is then copied from the argument
	 * parser, replacing the field defaults.
	 */
	@Override
	void initialize(String[] args) {
		super.initialize(args);
		formOutputFileName = getArgParser().getFormOutputFileName();
		itemPoolSpecification = getArgParser().getItemPoolSpecFile();
		generatedItemPool = getArgParser().getGeneratedItemPoolFile();
		xmlMessageFile = getArgParser().getXmlMessageFile();
		calculateDensity = getArgParser().isCalculateDensity();
		inRatioToCASat = getArgParser().isInRatioToCASat();
		densityCalculationTimeout = getArgParser()
				.getDensityCalculationTimeout();
		validate = getArgParser().isValidate();
		previouslySeenItemsFile = getArgParser()
				.getPreviouslySeenItemsFile();
		checkSatisfiability = getArgParser().isCheckSatisfiability();
		numberOfItemListsPerCandidate = getArgParser()
				.getNumberOfItemListsPerCandidate();
		numberOfCandidates = getArgParser().getNumberOfCandidates();
	}

	private static void printHelp() {
		String helpMsg = new StringBuilder()
				.append("Usage: java com.dorlera.exam.geck.ConsoleApplication [-options]"
						+ " [-generateItemPool < file path> -itemPoolOutputFile < file path> "
						+ "-g -log <filename>]").append(ENDL)
				.append(" | [-specificationFileName specificationXMLFileName -itemPoolFileName itemPoolFileName "
						+ "-formOutputFileName formOutputFileName -selectionNumber selectionNumber "
						+ "-g -log <filename>]").append(ENDL)
				.append(" | [-specificationFileName specificationXMLFileName -itemPoolFileName itemPoolFileName "
						+ "-selectionNumber selectionNumber -calculateDensity <samplingTimeInSeconds> [-inRatioToCASat] "
						+ "-g -log <filename>]").append(ENDL).append(ENDL)
				.append("where").append(ENDL)
				.append(" -g enables debug logging").append(ENDL)
				.append(" -log writes a log file rather than just printing to the console").append(ENDL)
				.append(" -generateItemPool is the path to an item pool specification file. When this argument is ")
				.append("supplied, the only action this program will take is to generate the item pool, other ")
				.append("arguments (except for -itemPoolOutputFile) will be ignored.")
				.append(ENDL)
				.append(" -itemPoolOutputFile is the path to the file where the generated item pool file is to be ")
				.append("written. This is an optional argument and when not supplied will default to the file ")
				.append("itemPool.txt in the user's current working directory. ").append(ENDL)
				.append(" -previouslySeenItemsFile is the path to the file containing a list of previously seen items. ")
				.append(ENDL)
				.append(" specificationXMLFileName is a file that specifies the LOFT section properties").append(ENDL)
				.append(" itemPoolFileName         is a file containing the item pool").append(ENDL)
				.append(" formOutputFileName       is the name of the output file that will contain the generated form")
				.append(ENDL)
				.append(" selectionNumber          is the number of items to be selected for the form").append(ENDL)
				.append(" samplingTimeInSeconds    is the number of seconds to be spent in calculating the density.  ")
				.append("The larger, the more accurate the density estimate.  At *least* 60 seconds is recommended.").append(ENDL)
				.append(" -inRatioToCASat          means to calculate density assuming the content area constraints are satisfied").append(ENDL)
				.append("and where options include:").append(ENDL)
				.append("-v turns on constraint validations").append(ENDL)
				.append("-xmlM <fileName -> writes a structured XML file containing messages whose priorities are higher than TRACE and DEBUG.").append(ENDL)
				.append(" -? -help -h  print this help message").append(ENDL)
				.append("Note that when the -generateItemPool").toString();

				System.out.println(helpMsg);
				// The item file format description is printed after the usage text.
				PropertiesItemPoolReader.describeItemFileFormat();
	}

	/**
	 * Help is never shown when -generateItemPool or -checkSatisfiability appears anywhere.
	 * Otherwise it is shown when there are fewer than 8 arguments or the first is -?, -help or -h.
	 * For example, four arguments without those two flags print help. The length test comes first,
	 * so an empty array never reaches args[0].
	 */
	private static boolean shouldPrintHelpMsg(String[] args) {
		return !Arrays.asList(args).contains("-generateItemPool")
					&& !Arrays.asList(args).contains("-checkSatisfiability")
					&& (args.length < 8 || "-?".equals(args[0].trim()) 
					|| "-help".equals(args[0].trim()) 
					|| "-h".equals(args[0].trim()));
	}

	/**
	 * sanityCheck runs every time, but the full validations run only when the validate option is
	 * set. ERROR and FATAL messages are logged at their own level and counted, and any count above
	 * zero returns false.
	 */
	private boolean validate(int timeout) {
		ConstraintValidator validator = getContext().getContextQuery()
				.getValidator();
		validator.sanityCheck();
		if (validate) {
			validator.performValidations(timeout);

			int valErrors = 0;
			for (Message msg : validator.getValidationMessages()) {
				Priority priority = msg.getPriority();
				if (Priority.ERROR.equals(priority) || Priority.FATAL.equals(priority)) {
					if (Priority.ERROR.equals(priority)) {
						LOG.error(msg.getText());
					} else {
						LOG.fatal(msg.getText());
					}
					valErrors++;
				}
			}

			if (valErrors > 0) {
				// Chooses the wording from the count: 1 gives "[1] validation error was
				// encountered", and 3 gives "[3] validation errors were encountered".
				LOG.error(String.format(
						"[%d] validation error%s encountered. Terminating.",
						valErrors, valErrors == 1 ? " was" : "s were"));
				return false;
			}
		}
		return true;
	}

	/**
	 * The number of forms selected for each candidate, set from the parser in initialize.
	 */
	public int getNumberOfItemListsPerCandidate() {
		return numberOfItemListsPerCandidate;
	}

	public int getNumberOfCandidates() {
		return numberOfCandidates;
	}
}
