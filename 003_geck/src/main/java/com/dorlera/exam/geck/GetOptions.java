/*
 * Wraps an Apache Commons CLI parser so the program can read its command-line settings through
 * typed getters. The constructor registers every recognised option, and parse must run before any
 * getter that calls checkParsed, because those getters read the CommandLine that parse stores.
 * Getters return raw strings, ints with a sentinel default, or File objects that are checked or
 * created on the filesystem before being returned. printHelp uses only the registered options, so
 * it works before or without parsing.
 */
package com.dorlera.exam.geck;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class GetOptions implements GetOpt {

    private final HelpFormatter helpFormatter;

    private final Options opts;

    private final CommandLineParser parser;

    /**
     * Null until parse succeeds. A later parse call replaces it, so getters always reflect the
     * most recent argument array.
     */
    private CommandLine cmd;

    public GetOptions() {
        helpFormatter = new HelpFormatter();
        opts = new Options();
        // Getters look values up by these short names ("g", "D", "pSIF" and so on), so renaming a
        // short name here means changing the matching getter. The long names are what the help
        // text shows.
        opts.addOption("g", "debug", false, "Enables debug-level logging.")
            .addOption("l", "log", true, "When supplied, writes logging information to the file specified by <arg>.")
            .addOption("h", "help", false, "Print this help message.")
            .addOption("V", "v", false, "Enables validations to be run before a selection is made.")
            .addOption("D", "calculateDensity", true, "Estimate the density of all forms which satisfy the constraints in the space of all possible forms of the size indicated by the selection number. The parameter to this argument is the time in seconds to let the calculation run.")
            .addOption("C", "inRatioToCASat", false, "Calculate density without ensuring the content area constraints are satisfied")
            .addOption("s", "specificationFileName", true, "Path to the XML file containing the LOFT constraints to use during selection.")
            .addOption("p", "itemPoolFileName", true, "Use the specified file as the item pool. This file contains a representation of each item in the pool.")
            .addOption("b", "generateItemPool", true, "Build an item pool file. This switch expects a path to a file which describes the specifications -- how to build -- an item pool file which may be later consumed by the -itemPoolFileName command line option.")
            .addOption("d", "itemPoolOutputFile", true, "When the -generateItemPool is used, this option directs the output file location.")
            .addOption("o", "formOutputFileName", true, "Write the item selection to the specified file.")
            .addOption("n", "selectionNumber", true, "Integer; number of items to select from the pool.")
            .addOption("a", "trials", true, "The number of attempts or trials to limit to which to limit the search algorithm when attempting to make a selection.")
            .addOption("t", "timeOut", true, "Sets the timeout on the selection process; value is in seconds; default value is 60")
            .addOption("x", "xmlM", true, "writes a structured XML file containing messages whose priorities are higher than TRACE and DEBUG.")
            .addOption("u", "numberOfItemListsPerCandidate", true, "is the number of item lists to be generated for a candidate.")
            .addOption("pSIF", "previouslySeenItemsFile", true, "Path to the file listing previously seen items.");
        parser = new GnuParser();
    }

    /**
     * Guard used by most getters. It turns a query made before parse into an IllegalStateException
     * rather than a NullPointerException on cmd.
     */
    private void checkParsed() {
        if (cmd == null){
            throw new IllegalStateException("You must first parse the arguments before you query them.");
        }
    }

    @Override
    public int getDensityCalculationTimeout() {
        checkParsed();
        String val = cmd.getOptionValue("D");
        // An absent -D yields -1. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException, for example "-D 30s".
        return val == null ? -1 : Integer.valueOf(val);
    }

    @Override
    public String getFormOutputFileName() {
        checkParsed();
        return cmd.getOptionValue("o");
    }

    /**
     * Requires -d to have been supplied, since new File(null) throws NullPointerException. A
     * missing file is created empty. An IOException prints the message and ends the JVM with
     * status 1.
     */
    @Override
    public File getGeneratedItemPoolFile() {
        checkParsed();
        String val = cmd.getOptionValue("d");
        File generatedItemPoolFile = new File(val);
        if (!generatedItemPoolFile.exists()){
            boolean success = false;
            try {
                success = generatedItemPoolFile.createNewFile();
            } catch (IOException ex){
                System.err.println(ex.getMessage());
                System.exit(1);
            }
            // A false result only prints a warning. Control still reaches the canWrite check,
            // which fails for a file that does not exist and so throws IllegalArgumentException.
            if (!success){
                System.err.println(String.format("Could not create file [%s] for the generated item pool output", val));
            }
        }
        if (!generatedItemPoolFile.canWrite()){
            throw new IllegalArgumentException(String.format(
                "File %s specified for argument [-b/--generateItemPool] cannot be opened for writing.", val
            ));
        }
        return generatedItemPoolFile;
    }

    @Override
    public String getItemPoolFileName() {
        checkParsed();
        return cmd.getOptionValue("p");
    }

    /**
     * Unlike the output-file getters, this never creates anything. The path given to -b must
     * already exist, or an IllegalArgumentException is thrown.
     */
    @Override
    public File getItemPoolSpecFile() {
        checkParsed();
        String val = cmd.getOptionValue("b");
        File itemPoolSpec = new File(val);
        if (!itemPoolSpec.exists()){
            throw new IllegalArgumentException(String.format(
                "File %s specified for argument [-b/--generateItemPool] does not exist", val
            ));
        }
        return itemPoolSpec;
    }

    @Override
    public String getLogFileName() {
        checkParsed();
        return cmd.getOptionValue("l");
    }

    @Override
    public int getSelectionNumber() {
        checkParsed();
        String value = cmd.getOptionValue("n");
        // -1 marks "not supplied", so callers must treat negative values as unset. For example,
        // running with no -n returns -1.
        return value == null ? -1 : Integer.valueOf(value);
    }

    @Override
    public int getSelectionTimeoutSeconds() {
        checkParsed();
        String value = cmd.getOptionValue("t");
        return value == null ? -1 : Integer.valueOf(value);
    }

    @Override
    public String getSpecificationFileName() {
        checkParsed();
        return cmd.getOptionValue("s");
    }

    @Override
    public int getTrials() {
        checkParsed();
        String val = cmd.getOptionValue("a");
        return val == null ? -1 : Integer.valueOf(val);
    }

    /**
     * Same create-then-check-writable sequence as getGeneratedItemPoolFile, applied to the -x
     * path. A null path, when -x is absent, fails in the File constructor.
     */
    @Override
    public File getXmlMessageFile() {
        checkParsed();
        String arg = cmd.getOptionValue("x");
            File output = new File(arg);
            if (!output.exists()){
                boolean success = false;
                try {
                    success = output.createNewFile();
                } catch (IOException ex) {
                    System.err.println(ex.getMessage());
                    System.exit(1);
                }
                if (!success){
                    System.err.println(String.format("Could not create file [%s] for the generated item pool output", arg));
                }
            }
            if (!output.canWrite()) {
                throw new IllegalArgumentException(String.format(
                    "File %s specified for argument -xmlM cannot be opened for writing.", arg
                ));
            }
            return output;
    }

    @Override
    public boolean isCalculateDensity() {
        checkParsed();
        // Density calculation is switched on by the presence of -D alone. Its value is read
        // separately by getDensityCalculationTimeout.
        return cmd.hasOption("D");
    }

    @Override
    public boolean isDebug() {
        checkParsed();
        return cmd.hasOption("g");
    }

    @Override
    public boolean isInRatioToCASat() {
        checkParsed();
        return cmd.hasOption("C");
    }

    @Override
    public String getPreviouslySeenItemsFile() {
        checkParsed();
        return cmd.getOptionValue("pSIF");
    }

    /**
     * Returns a constant and skips checkParsed, so it can be called before parse.
     */
    @Override
    public boolean isCheckSatisfiability() {
        return false;
    }

    @Override
    public int getNumberOfItemListsPerCandidate() {
        checkParsed();
        String val = cmd.getOptionValue("u");
        // The default here is 1, not -1, so an absent -u still means one list per candidate.
        return val == null ? 1 : Integer.valueOf(val);
    }

    @Override
    public int getNumberOfCandidates() {
        // Constant result that does not depend on parsed arguments.
        return 0;
    }

    @Override
    public boolean isValidate() {
        checkParsed();
        return cmd.hasOption("V");
    }

    /**
     * Commons CLI's checked ParseException, for example for an unknown option, is rethrown
     * unchecked as IllegalArgumentException with the original as its cause. On failure cmd keeps
     * its previous value.
     */
    @Override
    public void parse(String[] args) {
        try {
            cmd = parser.parse(opts, args);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void printHelp() {
        helpFormatter.printHelp("geckConsole", opts);
    }

}
