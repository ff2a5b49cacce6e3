/*
 * Turns command-line arguments into settings read back through the GetOpt getters. Each Option
 * constant pairs a flag string with two hooks: execOptionAction runs as soon as the flag is seen,
 * and getArgAction builds an ArgAction for each value that follows it, whose exec writes into this
 * parser's fields. parse walks the array once, remembering the most recent flag so that every
 * non-flag token goes to it as a value. Options that take no value return NoAction, so values
 * after them are dropped. Fields that no argument reaches keep their initial values, such as a
 * 60-second selection timeout and one candidate.
 */
package com.dorlera.exam.geck;

import java.io.File;
import java.io.IOException;

public class ArgParser implements GetOpt {

    /**
     * The string given to each constant is the exact token matched in args. Matching is
     * case-sensitive and whole-token, so "-G" or "-g=1" is not a flag but a value for the previous
     * flag.
     */
    enum Option {
        /**
         * Flag-only options act in execOptionAction and return NoAction for values, so "-g foo"
         * sets debug and ignores "foo".
         */
        debugPrinting("-g") {
            @Override
            public void execOptionAction(ArgParser parser) {
                parser.setDebug(true);
            }

            @Override
            protected ArgAction getArgAction(String arg) {
                return new NoAction();
            }
        },
        validationOn("-v") {
            @Override
            public void execOptionAction(ArgParser parser) {
                parser.setValidate(true);
            }

            @Override
            protected ArgAction getArgAction(String arg) {
                return new NoAction();
            }
        },
        inRatioToCASatOption("-inRatioToCASat") {
            @Override
            public void execOptionAction(ArgParser parser) {
                parser.setInRatioToCASat(true);
            }

            @Override
            protected ArgAction getArgAction(String arg) {
                return new NoAction();
            }
        },
        /**
         * The value is checked twice: getArgAction rejects null or empty, and setArg repeats the
         * check. setArg reads opt.option for its message, so setOption must run first, as the
         * chain below does.
         */
        log("-log") {
            @Override
            public void execOptionAction(ArgParser parser) {

            }

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }
                if (arg.isEmpty()) {
                    throw new IllegalArgumentException("Empty: arg.isEmpty()");
                }
                return new ArgAction() {
                    private String arg;
                    private Option opt;

                    @Override
                    public ArgAction setArg(String arg) {
                        if (arg == null || arg.isEmpty()) {
                            throw new IllegalArgumentException(String.format("A log file must be provided for the [%s] option.", opt.option));
                        } else {
                            this.arg = arg;
                            return this;
                        }
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        this.opt = opt;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        if (parser == null) {
                            throw new NullPointerException("Null: parser");
                        }
                        parser.setLogFileName(this.arg);
                    }
                }.setOption(this)
                    .setArg(arg);
            }
        },
        /**
         * Stores the value as given, with no emptiness or existence check.
         */
        sFN("-specificationFileName") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                // setOption only null-checks its argument and keeps nothing.
                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.setSpecificationFileName(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Same pattern as -specificationFileName; the path is kept as a String, not a File.
         */
        pSIF("-previouslySeenItemsFile") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.setPreviouslySeenItemsFile(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Stored unchecked; Application copies it out through getItemPoolFileName after parse.
         */
        iPFN("-itemPoolFileName") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.setItemPoolFileName(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Unlike the plain file-name options, this one resolves the value to a File. It fails at
         * parse time with IllegalArgumentException naming the value and flag if the file does not
         * exist.
         */
        GIP("-generateItemPool") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }
                if (arg.isEmpty()) {
                    throw new IllegalArgumentException("Empty: arg.isEmpty()");
                }

                return new ArgAction() {
                    private String arg;
                    private Option opt;

                    @Override
                    public ArgAction setArg(String arg) {
                        if (arg == null || arg.isEmpty()) {
                            throw new IllegalArgumentException("An item pool specification file must be provided.");
                        } else {
                            this.arg = arg;
                            return this;
                        }
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        this.opt = opt;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        if (parser == null) {
                            throw new NullPointerException("Null: parser");
                        }
                        File itemPoolSpec;
                        // A relative path is resolved against the working directory, as
                        // java.io.File does.
                        itemPoolSpec = new File(arg);
                        if (!(itemPoolSpec.exists())) {
                            throw new IllegalArgumentException(String.format(
                                    "File %s specified for argument [%s] does not exist",
                                    this.arg,
                                    this.opt));
                        }
                        parser.setItemPoolSpecFile(itemPoolSpec);
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Creates the output file when it is missing, then requires it to be writable before
         * storing it.
         */
        IPOF("-itemPoolOutputFile") {
            @Override
            public void execOptionAction(ArgParser parser) {
            }

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }
                if (arg.isEmpty()) {
                    throw new IllegalArgumentException("Empty: arg.isEmpty()");
                }
                return new ArgAction() {
                    private String arg;
                    private Option opt;

                    @Override
                    public void exec(ArgParser parser) {
                        if (parser == null) {
                            throw new NullPointerException("Null: parser");
                        }
                        // If createNewFile throws, the message goes to stderr and the JVM exits
                        // with status 1. If it returns false, only a warning is printed, and the
                        // writability check below decides.
                        File file = new File(arg);
                        if (!(file.exists())) {
                            boolean success = false;
                            try {
                                success = file.createNewFile();
                            } catch (IOException ex) {
                                System.err.println(ex.getMessage());
                                System.exit(1);
                            }
                            if (!success) {
                                System.err.println(String.format("Could not create file [%s] for the generated item pool output", this.arg));
                            }
                        }
                        // A path that still does not exist also fails here, because File.canWrite
                        // returns false for missing files.
                        if (!file.canWrite()) {
                            throw new IllegalArgumentException(String.format(
                                    "File %s specified for argument [%s] cannot be opened for writing.",
                                    this.arg,
                                    this.opt));
                        }
                        parser.setGeneratedItemPoolFile(file);
                    }

                    @Override
                    public ArgAction setArg(String arg) {
                        if (arg == null || arg.isEmpty()) {
                            throw new IllegalArgumentException("An path for the generated item pool file must be provided.");
                        } else {
                            this.arg = arg;
                            return this;
                        }
                    }

                    // Stores opt without a null check; it is used only in the error message above.
                    @Override
                    public ArgAction setOption(Option opt) {
                        this.opt = opt;
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * exec writes the private field directly, which works because the enum is nested inside
         * ArgParser.
         */
        fOFN("-formOutputFileName") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.formOutputFileName = this.arg;
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Integer.parseInt throws NumberFormatException for a value such as "5a". parse does not
         * catch it, so it reaches the caller.
         */
        sN("-selectionNumber") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.selectionNumber = Integer.parseInt(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Parsed like -selectionNumber; a non-integer value throws NumberFormatException.
         */
        ts("-trials") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.trials = Integer.parseInt(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Overwrites the default of 1 with the parsed integer.
         */
        nOILPC("-numberOfItemListsPerCandidate") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.numberOfItemListsPerCandidate = Integer.parseInt(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Overwrites the default of 1 with the parsed integer.
         */
        nOC("-numberOfCandidates") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.numberOfCandidates = Integer.parseInt(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },

        /**
         * The value both enables density calculation and sets the timeout, so "-calculateDensity
         * 30" gives true and 30. Given with no value, neither happens, because execOptionAction is
         * empty and the timeout stays -1.
         */
        cD("-calculateDensity") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.setCalculateDensity(true);
                        parser.densityCalculationTimeout = Integer.parseInt(this.arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Flag only. The private setter is reachable because the enum is nested.
         */
        cS("-checkSatisfiability") {
            @Override
            public void execOptionAction(ArgParser parser) {
                parser.setCheckSatisfiability(true);
            }

            @Override
            protected ArgAction getArgAction(String arg) {
                return new NoAction();
            }
        },
        /**
         * Sets the selection timeout in seconds; without -t the field keeps its default of 60.
         */
        t("-t") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        parser.setSelectionTimeoutSeconds(Integer.parseInt(this.arg));
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        },
        /**
         * Same create-then-check-writable steps as -itemPoolOutputFile. The error names -xmlM, and
         * the stored File is built anew from the value.
         */
        xmlMessages("-xmlM") {
            @Override
            public void execOptionAction(ArgParser parser) {}

            @Override
            protected ArgAction getArgAction(String arg) {
                if (arg == null) {
                    throw new NullPointerException("Null: arg");
                }

                return new ArgAction() {
                    private String arg;

                    @Override
                    public ArgAction setArg(String arg) {
                        this.arg = arg;
                        return this;
                    }

                    @Override
                    public void exec(ArgParser parser) {
                        File output = new File(arg);
                        if (!(output.exists())) {
                            boolean success = false;
                            try {
                                success = output.createNewFile();
                            } catch (IOException ex) {
                                System.err.println(ex.getMessage());
                                System.exit(1);
                            }
                            if (!success) {
                                System.err.println(String.format("Could not create file [%s] for the generated item pool output", this.arg));
                            }
                        }
                        if (!output.canWrite()) {
                            throw new IllegalArgumentException(String.format(
                                    "File %s specified for argument -xmlM cannot be opened for writing.",
                                    this.arg));
                        }
                        parser.xmlMessageFile = new File(arg);
                    }

                    @Override
                    public ArgAction setOption(Option opt) {
                        if (opt == null) {
                            throw new NullPointerException("Null: opt");
                        }
                        return this;
                    }
                }.setOption(this).setArg(arg);
            }
        };

        /**
         * Linear search over all constants. Returns null for any token that is not exactly a flag
         * string, including null, and parse then treats that token as a value.
         */
        public static Option fromString(String arg) {
            for (Option opt : Option.values()) {
                if (opt.option.equals(arg)) {
                    return opt;
                }
            }
            return null;
        }
        private final String option;

        Option(String option) {
            this.option = option;
        }

        /**
         * Called once for each occurrence of the flag, before any of its values.
         */
        public abstract void execOptionAction(ArgParser parser);

        /**
         * Called once per following value, so each value gets its own fresh ArgAction.
         */
        protected abstract ArgAction getArgAction(String arg);

        /**
         * Returns the flag string, so USAGE and the error messages print "-trials" rather than the
         * constant name.
         */
        @Override
        public String toString() {
            return this.option;
        }

    }

    /**
     * setOption and setArg return the action so construction can be chained: the constants call
     * setOption, then setArg, and parse then calls exec.
     */
    protected interface ArgAction {

        void exec(ArgParser parser);

        ArgAction setArg(String arg);

        ArgAction setOption(Option opt);
    }

    /**
     * Shared result for flag-only options. Every method ignores its input, so values after such
     * flags are discarded.
     */
    private static class NoAction implements ArgAction {

        @Override
        public void exec(ArgParser parser) {}

        @Override
        public ArgAction setArg(String arg) {
            return this;
        }

        @Override
        public ArgAction setOption(Option opt) {
            return this;
        }
    }

    /**
     * Used as the exception message when the first argument is not a flag. It is built from the
     * constants' toString, so changing a flag string updates it.
     */
    private static final String USAGE = String.format("Required args: %s specificationXMLFileName %s itemPoolFileName %s formOutputFileName %s selectionNumber",
            Option.sFN,
            Option.iPFN,
            Option.fOFN,
            Option.sN);
    private String formOutputFileName;
    private String itemPoolFileName;
    private File itemPoolSpecFile;
    /**
     * Defaults to the file itemPool.txt in the working directory, until -itemPoolOutputFile
     * supplies a path.
     */
    private File generatedItemPoolFile = new File(System.getProperty("user.dir"), "itemPool.txt");

    @Override
    public File getGeneratedItemPoolFile() {
        return generatedItemPoolFile;
    }

    public void setGeneratedItemPoolFile(File generatedItemPoolFile) {
        this.generatedItemPoolFile = generatedItemPoolFile;
    }
    /**
     * Stays 0 until -selectionNumber supplies a value.
     */
    private int selectionNumber;
    private int trials;
    private String specificationFileName;
    private boolean debug;
    private String logFileName;

    @Override
    public String getLogFileName() {
        return logFileName;
    }

    public void setLogFileName(String logFileName) {
        this.logFileName = logFileName;
    }
    private boolean calculateDensity;
    /**
     * Stays -1 unless -calculateDensity is given a value.
     */
    private int densityCalculationTimeout = -1;
    private boolean inRatioToCASat;
    private boolean validate;
    private File xmlMessageFile;
    private String previouslySeenItemsFile;
    /**
     * Default used when -t is absent.
     */
    private int selectionTimeoutSeconds = 60;
    private boolean checkSatisfiability;
    /**
     * This field and the one below default to 1 when their options are absent.
     */
    private int numberOfItemListsPerCandidate = 1;
    private int numberOfCandidates = 1;

    @Override
    public File getXmlMessageFile() {
        return xmlMessageFile;
    }

    @Override
    public int getSelectionTimeoutSeconds() {
        return selectionTimeoutSeconds;
    }

    public void setSelectionTimeoutSeconds(int selectionTimeoutSeconds) {
        this.selectionTimeoutSeconds = selectionTimeoutSeconds;
    }

    @Override
    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    @Override
    public boolean isCalculateDensity() {
        return this.calculateDensity;
    }

    public void setCalculateDensity(boolean calculateDensity) {
        this.calculateDensity = calculateDensity;
    }

    @Override
    public int getDensityCalculationTimeout() {
        return this.densityCalculationTimeout;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String getFormOutputFileName() {
        return formOutputFileName;
    }

    @Override
    public String getItemPoolFileName() {
        return itemPoolFileName;
    }

    @Override
    public File getItemPoolSpecFile() {
        return itemPoolSpecFile;
    }

    @Override
    public int getSelectionNumber() {
        return selectionNumber;
    }

    @Override
    public int getTrials() {
        return trials;
    }

    @Override
    public String getSpecificationFileName() {
        return specificationFileName;
    }

    /**
     * A token that matches a flag becomes the current option and runs its flag hook at once; any
     * other token goes to the current option as a value. For "-trials 3 7 -g x", -trials becomes
     * current, "3" and then "7" each set trials, leaving 7, -g sets debug, and "x" goes to
     * NoAction. Calling parse twice keeps earlier values for fields the second call does not
     * touch.
     */
    @Override
    public void parse(String[] args) {
        Option currentOption = null;
        for (String arg : args) {
            Option foundOption = Option.fromString(arg);
            // Keeps the previous option when the token is a value, so several values can follow
            // one flag.
            currentOption = foundOption == null ? currentOption : foundOption;
            if (foundOption != null) {
                foundOption.execOptionAction(this);
            } else if (currentOption == null) {
                // A value before any flag has no option to receive it.
                throw new IllegalArgumentException(USAGE);
            } else {
                currentOption.getArgAction(arg).exec(this);
            }
        }
    }

    /**
     * Prints nothing; usage text is reported only through the exception in parse.
     */
    @Override
    public void printHelp() {
    }

    public void setItemPoolFileName(String itemPoolFileName) {
        this.itemPoolFileName = itemPoolFileName;
    }

    public void setItemPoolSpecFile(File itemPoolSpecFile) {
        this.itemPoolSpecFile = itemPoolSpecFile;
    }

    public void setSelectionNumber(int selectionNumber) {
        this.selectionNumber = selectionNumber;
    }

    public void setTrials(int trials) {
        this.trials = trials;
    }

    public void setSpecificationFileName(String specificationFileName) {
        this.specificationFileName = specificationFileName;
    }

    @Override
    public boolean isInRatioToCASat() {
        return this.inRatioToCASat;
    }

    public void setInRatioToCASat(boolean inRatioToCASat) {
        this.inRatioToCASat = inRatioToCASat;
    }

    @Override
    public String getPreviouslySeenItemsFile() {
        return this.previouslySeenItemsFile;
    }

    @Override
    public boolean isCheckSatisfiability() {
        return this.checkSatisfiability;
    }

    /**
     * Private, so only the -checkSatisfiability flag sets it.
     */
    private void setCheckSatisfiability(boolean checkSatisfiability) {
        this.checkSatisfiability = checkSatisfiability;
    }

    @Override
    public int getNumberOfItemListsPerCandidate() {
        return this.numberOfItemListsPerCandidate;
    }

    @Override
    public int getNumberOfCandidates() {
        return this.numberOfCandidates;
    }

    public void setPreviouslySeenItemsFile(String previouslySeenItemsFile) {
        this.previouslySeenItemsFile = previouslySeenItemsFile;
    }
}
