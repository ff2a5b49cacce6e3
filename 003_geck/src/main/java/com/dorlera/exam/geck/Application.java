/*
 * Sets up logging and holds the run settings for the application. Loading the class installs a
 * console appender at INFO, and the constructor gives the default context a DefaultMessageHandler
 * and an EnemyItemsFilter. initialize parses the command line through the GetOpt parser, copies
 * the four run values into fields, and only then applies the debug level and log file, so anything
 * logged during parsing reaches only the console.
 */
package com.dorlera.exam.geck;

import com.dorlera.exam.geck.item.EligibilityFilter;
import com.dorlera.exam.geck.item.EnemyItemsFilter;
import com.dorlera.exam.geck.message.DefaultMessageHandler;

import java.io.IOException;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Application {

    protected static final Logger LOG = Logger.getLogger(Application.class);
    /**
     * Timestamp, level padded to five characters, message and newline; the console and file
     * appenders share it.
     */
    protected static final String LOG_PATTERN = "%d{ISO8601}: %-5p: %m%n";
    static {
        BasicConfigurator.configure(new ConsoleAppender(new PatternLayout(LOG_PATTERN)));
        Logger.getRootLogger().setLevel(Level.INFO);
    }
    /**
     * Can only widen logging. If the file cannot be opened, the IOException is logged and the run
     * continues with console output only.
     */
    protected static void configureLogger(boolean debug, String logFileName){
        if(debug) {
            Logger.getRootLogger().setLevel(Level.DEBUG);
        }
        if(logFileName != null){
            try {
                Logger.getRootLogger().addAppender(new FileAppender(new PatternLayout(LOG_PATTERN), logFileName));
            } catch (IOException e) {
                LOG.log(Level.ERROR, e);
            }
        }
    }
    /**
     * An empty string counts as supplied; only null fails.
     */
    protected static boolean fileArgSupplied(ArgParser.Option opt, String fileName) {
        if (fileName == null) {
            LOG.error(String.format("Missing required file for argument %s", opt));
            return false;
        }
        return true;
    }
    private final GetOpt argParser = new ArgParser();
    private ConsoleContext context = new ContextImpl();
    private final EligibilityFilter eligibilityFilter;
    private String itemPoolFileName;
    private int selectionNumber;
    private int selectionTimeoutSeconds;
    private String specificationFileName;

    public Application() {
        // These go onto the context created with the field, and a context passed later to
        // setContext gets nothing from here.
        this.context.addMessageHandler(new DefaultMessageHandler());
        eligibilityFilter = new EnemyItemsFilter();
        this.context.setEligibilityFilter(eligibilityFilter);
    }

    GetOpt getArgParser() {
        return argParser;
    }

    ConsoleContext getContext() {
        return context;
    }

    public EligibilityFilter getEligibilityFilter() {
        return eligibilityFilter;
    }

    String getItemPoolFileName() {
        return itemPoolFileName;
    }

    int getSelectionNumber() {
        return selectionNumber;
    }

    int getSelectionTimeoutSeconds() {
        return selectionTimeoutSeconds;
    }

    String getSpecificationFileName() {
        return specificationFileName;
    }

    /**
     * Until this runs, the getters return null or 0. Parse errors propagate before the logger is
     * reconfigured.
     */
    void initialize(String[] args) {
        getArgParser().parse(args);
        setSpecificationFileName(getArgParser().getSpecificationFileName());
        setItemPoolFileName(getArgParser().getItemPoolFileName());
        setSelectionNumber(getArgParser().getSelectionNumber());
        setSelectionTimeoutSeconds(getArgParser().getSelectionTimeoutSeconds());
        configureLogger(getArgParser().isDebug(), getArgParser().getLogFileName());
    }

    public void setContext(ConsoleContext context) {
        this.context = context;
    }

    public void setItemPoolFileName(String itemPoolFileName) {
        this.itemPoolFileName = itemPoolFileName;
    }

    public void setSelectionNumber(int selectionNumber) {
        this.selectionNumber = selectionNumber;
    }

    void setSelectionTimeoutSeconds(int selectionTimeoutSeconds) {
        this.selectionTimeoutSeconds = selectionTimeoutSeconds;
    }

    public void setSpecificationFileName(String specificationFileName) {
        this.specificationFileName = specificationFileName;
    }

}
