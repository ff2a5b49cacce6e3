package com.dorlera.exam.geck;

import java.io.File;

/**
 * A read-only view of the parsed command line. Some file options come back as names (String) and
 * others as File objects.
 */
public interface GetOpt
{

    /**
     * Parses the command line arguments.
     *
     * @param args The arguments from the command line.
     */
    void parse(String[] args);

    /**
     * Prints out the command line arguments and the descriptions
     */
    void printHelp();

    int getSelectionTimeoutSeconds();

    int getDensityCalculationTimeout();

    int getTrials();

    String getItemPoolFileName();

    String getSpecificationFileName();

    File getItemPoolSpecFile();

    int getSelectionNumber();

    File getGeneratedItemPoolFile();

    String getFormOutputFileName();

    String getLogFileName();

    boolean isDebug();

    boolean isCalculateDensity();

    public boolean isInRatioToCASat();

    public boolean isValidate();

    public File getXmlMessageFile();

    /**
     * This returns a file name, which matches readPreviouslySeenItems(Set, String).
     */
    public String getPreviouslySeenItemsFile();

    public boolean isCheckSatisfiability();

    public int getNumberOfCandidates();

    public int getNumberOfItemListsPerCandidate();

} // End interface GetOpt
