/*
 * Command-line benchmark that times repeated form selection. main checks the argument count, lets
 * the inherited initialize parse the options, and then reads the item pool once. It then runs the
 * configured number of trials, each with a newly built context. The total elapsed wall-clock time
 * is divided by the trial count and logged. Any missing file, exception or empty selection ends
 * the JVM with status 1.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.item.EnemyItemsFilter;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.DefaultMessageHandler;
import com.dorlera.exam.geck.parse.ItemPoolParseResult;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * A class for running performance tests of the system. It reads an item pool,
 * then runs the selection a given number of times and reports the average time.
 */
public class PerformanceTesting extends Application {

    private static final String ENDL = System.getProperty("line.separator");

    private int trials;

    public static void main(String[] args) {
        if (shouldPrintHelpMsg(args)) {
            printHelp();
            System.exit(0);
        }

        PerformanceTesting loftCLI = new PerformanceTesting();
        loftCLI.initialize(args);

        // The item pool and specification paths are checked before timing starts, so a bad path
        // fails fast. The exit is followed by return so the compiler sees that the method ends
        // here.
        if (!fileArgSupplied(ArgParser.Option.iPFN, loftCLI.getItemPoolFileName())) {
            System.exit(1);
            return;
        }

        ItemPoolParseResult parseResult = loftCLI.getContext().readItems(loftCLI.getItemPoolFileName());
        Set<Item> items = parseResult.getItemPool();

        if (!fileArgSupplied(ArgParser.Option.sFN, loftCLI.getSpecificationFileName())) {
            System.exit(1);
            return;
        }

        // The timed span covers the whole loop body: context setup, opening and handing over the
        // constraint file, and selection, not just select.
        Date startTime = new Date();

        for(int i=0; i < loftCLI.trials; i++ ) {

            /*
             * Now we have an item pool and constraints. Time to do a selection; but first, configure
             * the context provider.
             */
            loftCLI.setContext(new ContextImpl());
            loftCLI.getContext().addMessageHandler(new DefaultMessageHandler());
            loftCLI.getContext().setEligibilityFilter(new EnemyItemsFilter());
            loftCLI.getContext().setRandom(new Random());
            loftCLI.getContext().addItems(items);

            loftCLI.getContext().setSelectionNumber(loftCLI.getSelectionNumber());

            InputStream constraints;
            try {
                // The file is reopened each trial because every new context is given its own
                // stream.
                constraints = new FileInputStream(loftCLI.getSpecificationFileName());
            } catch (FileNotFoundException ex) {
                LOG.error(loftCLI.getSpecificationFileName() + " file not found: " + ex.getMessage());
                System.exit(1);
                return;
            }
            loftCLI.getContext().setConstraints(constraints);
            loftCLI.getContext().makeFixed();
            List<Item> selectedItems;
            try {
                selectedItems = loftCLI.getContext().select(loftCLI.getSelectionTimeoutSeconds());
            } catch (Exception e){
                LOG.error(e);
                System.exit(1);
                return;
            }
            // Unlike the other failure paths, there is no return after exit here.
            if (selectedItems == null) {
                LOG.error("A selection could not be made.");
                System.exit(1);
            }
        }
        Date endTime = new Date();
        // Average seconds per trial. For example, 12000 ms over 4 trials gives 12000 / 4 / 1000 =
        // 3.0. With 0 trials the loop is skipped and 0.0 / 0.0 gives NaN.
        double seconds = (double)(endTime.getTime() - startTime.getTime()) / (double)loftCLI.trials / 1000.0;
        LOG.info("Form generation time took, on average, " + seconds + " seconds.");

        System.exit(0);
    }

    @Override
    void initialize(String[] args) {
        super.initialize(args);
        this.trials = getArgParser().getTrials();
    }

    private static void printHelp() {
        String helpMsg
                = "Usage: java com.dorlera.exam.geck.PerformanceTesting [-options] "
                + "[-specificationFileName specificationXMLFileName -itemPoolFileName itemPoolFileName -selectionNumber selectionNumber -trials trials -g -log <filename>]" + ENDL
                + ENDL
                + "where" + ENDL
                + " -g enables debug logging" + ENDL
                + " -log writes a log file rather than just printing to the console" + ENDL
                + " specificationXMLFileName is a file that specifies the LOFT section properties" + ENDL
                + " itemPoolFileName         is a file containing the item pool" + ENDL
                + " selectionNumber          is the number of items to be selected for the form" + ENDL
                + " trials                   is the number of times to generate a form" + ENDL
                + "and where options include:" + ENDL
                + " -? -help -h  print this help message" + ENDL;
        System.out.println(helpMsg);

    }

    /**
     * Short-circuiting on the length test means args[0] is only read when at least 8 arguments
     * exist, so an empty array cannot cause an index error. Eight is enough for the four required
     * option/value pairs.
     */
    private static boolean shouldPrintHelpMsg(String[] args) {
        return args.length < 8 || "-?".equals(args[0].trim()) || "-help".equals(args[0].trim())
                || "-h".equals(args[0].trim());
    }

}
