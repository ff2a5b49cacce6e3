/*
 * Runs the console programs in their own JVMs through GeckTestSupport.run and checks their exit
 * codes, their merged output and the files they write into a fresh temporary directory. Most
 * selection tests go through select, which fixes the specification, the test pool, the output file
 * and a selection number of 4, then appends the options for the job. The forms helper turns CSV
 * output into row groups keyed by candidate and run, with every row padded to fixed columns. Two
 * checks run in-process instead: density estimation on a fixed context, and BankersSequence.main
 * with System.out captured.
 */
package com.dorlera.exam.geck;

import static com.dorlera.exam.geck.GeckTestSupport.SPEC;
import static com.dorlera.exam.geck.GeckTestSupport.SUM_SPEC;
import static com.dorlera.exam.geck.GeckTestSupport.UNSATISFIABLE_SPEC;
import static com.dorlera.exam.geck.GeckTestSupport.context;
import static com.dorlera.exam.geck.GeckTestSupport.pool;
import static com.dorlera.exam.geck.GeckTestSupport.run;
import static com.dorlera.exam.geck.GeckTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.exam.geck.GeckTestSupport.Run;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.math.BankersSequence;
import com.dorlera.exam.geck.select.DensityCalculator;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.w3c.dom.Document;

/**
 * One test per job of the three programs, run from their start where they end in System.exit.
 */
class ConsoleApplicationJobsTest {

    /**
     * Passed to run as the main class of each forked JVM.
     */
    private static final String CONSOLE = ConsoleApplication.class.getName();

    /**
     * Drives -generateItemPool: p is drawn uniformly in [0.3, 0.9] and pb from a normal
     * distribution, with three items in A and two items in both B and X, five items in all.
     */
    private static final String POOL_SPEC = "<?xml version=\"1.0\"?><item_pool_specification>"
            + "<metadata name=\"p\"><range min=\"0.3\" max=\"0.9\" distribution=\"uniform\"/></metadata>"
            + "<metadata name=\"pb\"><normal_distribution mean=\"0.3\" std_dev=\"0.05\"/></metadata>"
            + "<items count=\"3\"><content_area>A</content_area></items>"
            + "<items count=\"2\"><content_area>B</content_area><content_area>X</content_area></items>"
            + "</item_pool_specification>";

    /**
     * Each test gets its own directory, and run uses it as the working directory, so relative
     * names such as forms.csv and TIME.csv resolve here.
     */
    @TempDir
    Path dir;

    /**
     * Writes the specification to spec.xml and builds the shared argument list; the extra options
     * are appended last, so a test adds job flags without repeating the pool and output settings.
     */
    private Run select(String spec, String output, String... more) throws Exception {
        List<String> args = new ArrayList<>(Arrays.asList("-specificationFileName", write(dir, "spec.xml", spec).toString(),
                "-itemPoolFileName", pool(), "-formOutputFileName", output, "-selectionNumber", "4"));
        args.addAll(Arrays.asList(more));
        return run(dir, CONSOLE, args.toArray(new String[0]));
    }

    /**
     * Rows of a CSV form file, grouped by "candidate,run". The file has a column for X only when a
     * form holds an item of X; without it, each row gets a 0 in its place.
     */
    private Map<String, List<String[]>> forms(String csv) throws Exception {
        List<String> lines = Files.readAllLines(dir.resolve(csv));
        // The X column is optional in the header, which is why each row is padded below before any
        // column is read.
        assertTrue(lines.get(0).matches("Candidate,Run,Identity,Content area A,Content area B(,Content area X)?,p"), lines.get(0));
        Map<String, List<String[]>> forms = new LinkedHashMap<>();
        for (String line : lines.subList(1, lines.size())) {
            List<String> cells = new ArrayList<>(Arrays.asList(line.split(",")));
            // Inserting "0" at index 5 gives every row the same layout: 0 candidate, 1 run, 2
            // identity, 3 A, 4 B, 5 X, 6 p.
            if (!lines.get(0).contains("X")) {
                cells.add(5, "0");
            }
            // LinkedHashMap keeps the groups in the order their first rows appear, which the
            // key-order assertion in the selection test depends on.
            forms.computeIfAbsent(cells.get(0) + "," + cells.get(1), k -> new ArrayList<>()).add(cells.toArray(new String[0]));
        }
        return forms;
    }

    /**
     * Reads column 2, the identity, from each row; a repeated identity counts once.
     */
    private static Set<String> identities(List<String[]> form) {
        Set<String> ids = new HashSet<>();
        for (String[] row : form) {
            ids.add(row[2]);
        }
        return ids;
    }

    /**
     * -h exits with 0 and prints both the usage line and the format of an item line.
     */
    @Test
    void helpPrintsUsageAndItemFormat() throws Exception {
        Run run = run(dir, CONSOLE, "-h");
        assertEquals(0, run.exitCode);
        assertTrue(run.output.contains("Usage: java com.dorlera.exam.geck.ConsoleApplication"));
        assertTrue(run.output.contains("contentAreaMemberships=<content area 1>"));
    }

    /**
     * The empty string runs without -itemPoolOutputFile and so checks the default name
     * itemPool.txt; the .txt and .xml names must both read back through the same readItems call.
     */
    @ParameterizedTest
    @ValueSource(strings = {"gen.txt", "gen.xml", ""})
    void generateItemPoolWritesAPoolThatReadsBack(String output) throws Exception {
        Path spec = write(dir, "poolSpec.xml", POOL_SPEC);
        Run run = output.isEmpty()
                ? run(dir, CONSOLE, "-generateItemPool", spec.toString())
                : run(dir, CONSOLE, "-generateItemPool", spec.toString(), "-itemPoolOutputFile", output);
        assertEquals(0, run.exitCode, run.output);
        String written = dir.resolve(output.isEmpty() ? "itemPool.txt" : output).toString();
        Set<String> ids = new HashSet<>();
        for (Item item : new ContextImpl().readItems(written).getItemPool()) {
            ids.add(item.getIdentity());
            // Each generated p must stay below the range max of 0.9.
            assertTrue(Double.parseDouble(item.getMetadataValue("p")) < 0.9);
        }
        // Identities join the content areas of an item with a hyphen and number the items across
        // both groups, so B-X items continue from 3.
        assertEquals(new HashSet<>(Arrays.asList("A-0", "A-1", "A-2", "B-X-3", "B-X-4")), ids);
    }

    @Test
    void selectionMeetsTheConstraintsForEveryCandidateAndList() throws Exception {
        // Two candidates with two item lists each give four forms.
        Run run = select(SPEC, "forms.csv", "-numberOfCandidates", "2", "-numberOfItemListsPerCandidate", "2");
        assertEquals(0, run.exitCode, run.output);
        Map<String, List<String[]>> forms = forms("forms.csv");
        assertEquals(Arrays.asList("1,1", "1,2", "2,1", "2,2"), new ArrayList<>(forms.keySet()));
        for (List<String[]> form : forms.values()) {
            assertEquals(4, form.size());
            int a = 0, x = 0;
            double sum = 0;
            for (int i = 0; i < form.size(); i++) {
                String[] row = form.get(i);
                a += Integer.parseInt(row[3]);
                x += Integer.parseInt(row[5]);
                sum += Double.parseDouble(row[6]);
                // ordered by content area A, then B
                assertEquals(i < 2 ? "1" : "0", row[3]);
            }
            // Per form these follow SPEC: exactly two items of A, at most one of X, and an average
            // p in [0.5, 0.7] over the four rows.
            assertEquals(2, a);
            assertTrue(x <= 1);
            assertTrue(sum / 4 >= 0.5 && sum / 4 <= 0.7, "average p " + sum / 4);
            assertFalse(identities(form).containsAll(Arrays.asList("A1", "A2")), "enemies A1 and A2 together");
        }
        // A candidate's second list may share at most one item with the first, which matches
        // SPEC's limit of one previously seen item.
        for (String candidate : new String[] {"1", "2"}) {
            Set<String> shared = identities(forms.get(candidate + ",1"));
            shared.retainAll(identities(forms.get(candidate + ",2")));
            assertTrue(shared.size() <= 1, "second list repeats " + shared);
        }
        // Four forms give five lines; the failed single-run case below gives two, so there is one
        // line beyond the timing rows.
        assertEquals(5, Files.readAllLines(dir.resolve("TIME.csv")).size());
    }

    /**
     * The output extension picks the format: .xml output reads back as an item pool of four items,
     * and any other name gives text with a candidate and run header and one line starting with "["
     * per item.
     */
    @ParameterizedTest
    @ValueSource(strings = {"forms.xml", "forms.txt"})
    void selectionOutputFormatFollowsTheFileName(String output) throws Exception {
        assertEquals(0, select(SPEC, output).exitCode);
        if (output.endsWith("xml")) {
            assertEquals(4, new ContextImpl().readItems(dir.resolve(output).toString()).getItemPool().size());
        } else {
            List<String> lines = Files.readAllLines(dir.resolve(output));
            assertEquals("# Candidate 1, Run 1", lines.get(0));
            assertEquals(4, lines.stream().filter(l -> l.startsWith("[")).count());
        }
    }

    @Test
    void previouslySeenItemsLimitTheOverlap() throws Exception {
        // A3 has a leading space and there is a blank line; exactly one of A1 to A4 beside A5 is
        // found only if all four are read as seen.
        Path seen = write(dir, "seen.txt", "A1\nA2\n A3\n\nA4\n");
        assertEquals(0, select(SPEC, "forms.csv", "-previouslySeenItemsFile", seen.toString()).exitCode);
        Set<String> form = identities(forms("forms.csv").get("1,1"));
        assertTrue(form.contains("A5"));
        form.retainAll(Arrays.asList("A1", "A2", "A3", "A4"));
        assertEquals(1, form.size());
    }

    /**
     * The first call only bounds its two results: the first strictly between 0 and 1, the second
     * positive.
     */
    @Test
    void densityIsEstimatedPlainAndInRatioToContentAreaSatisfaction() throws Exception {
        ContextImpl context = context(SUM_SPEC, 4);
        ContextQuery query = context.getContextQuery();
        double[] density = context.makeDensityCalculator().calculateDensity(1, true, context.getMaximumFormOverlap(),
                query.getStatisticalConstraints(), query.getContentAreaConstraints(), itemsOf(context));
        assertTrue(density[0] > 0 && density[0] < 1 && density[1] > 0, Arrays.toString(density));

        // The statistical density samples for at least 60 s; interrupting the caller ends it early
        // with the samples drawn so far.
        DensityCalculator calculator = context.makeStatisticalDensityCalculator();
        Set<Item> items = itemsOf(context);
        // A one-element array lets the lambda hand its result to this thread, and join makes the
        // write visible; if the caller has not ended, the entry stays null and the assertion
        // fails.
        double[][] statistical = new double[1][];
        Thread caller = new Thread(() -> statistical[0] = calculator.calculateStatisticalDensity(1,
                query.getStatisticalConstraints(), query.getContentAreaConstraints(), 4, items));
        caller.start();
        // A 1.5 s sleep, then an interrupt, ends sampling well before its 60 s minimum; join waits
        // at most 10 s.
        Thread.sleep(1500);
        caller.interrupt();
        caller.join(10000);
        // 26 of the 62 forms that lp_solve may draw meet the sum. Twice the 95% half-width keeps a
        // sound run from failing one time in twenty.
        assertTrue(Math.abs(statistical[0][0] - 26.0 / 62) <= 2 * statistical[0][1], Arrays.toString(statistical[0]));
    }

    /**
     * Reads the pool file afresh on each call, so each caller gets its own item set.
     */
    private static Set<Item> itemsOf(ContextImpl context) throws Exception {
        return context.readItems(pool()).getItemPool();
    }

    /**
     * Both answers exit with 0: the result is reported in the log, not in the exit code.
     */
    @ParameterizedTest
    @ValueSource(booleans = {true, false})
    void checkSatisfiabilityLogsTheAnswer(boolean satisfiable) throws Exception {
        Path spec = write(dir, "spec.xml", satisfiable ? SUM_SPEC : UNSATISFIABLE_SPEC);
        Run run = run(dir, CONSOLE, "-checkSatisfiability", "-specificationFileName", spec.toString(),
                "-itemPoolFileName", pool(), "-selectionNumber", "4");
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains(satisfiable ? "The constraints are satisfiable." : "The constraints are not satisfiable."),
                run.output);
        // the constraint satisfaction report
        assertEquals(satisfiable, run.output.contains("SumConstraint {key=p, range=[2.17, 2.33]} was satisfied 1 times"));
    }

    @Test
    void aFailedSelectionKeepsItsTimingRows() throws Exception {
        // The failed selection exits with 1, yet the TIME.csv rows written so far remain.
        assertEquals(1, select(UNSATISFIABLE_SPEC, "forms.csv", "-t", "1").exitCode);
        assertEquals(2, Files.readAllLines(dir.resolve("TIME.csv")).size());
    }

    @Test
    void validationsStopARunWithTheirErrors() throws Exception {
        // With -v the min-equals-max average in UNSATISFIABLE_SPEC is reported as an error and the
        // run stops before any form file is written.
        Run run = select(UNSATISFIABLE_SPEC, "forms.csv", "-v", "-t", "1");
        assertEquals(1, run.exitCode);
        assertTrue(run.output.contains("has same value for min and max: [0.95]"), run.output);
        assertTrue(run.output.contains("validation errors were encountered. Terminating."));
        assertFalse(Files.exists(dir.resolve("forms.csv")));
    }

    @Test
    void xmlMessagesDebugLevelAndLogFile() throws Exception {
        // -xmlM writes messages under a root element named geck; with -g the log file run.log
        // contains DEBUG entries.
        Run run = select(SPEC, "forms.csv", "-xmlM", "messages.xml", "-g", "-log", "run.log");
        assertEquals(0, run.exitCode, run.output);
        Document messages = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dir.resolve("messages.xml").toFile());
        assertEquals("geck", messages.getDocumentElement().getNodeName());
        assertTrue(messages.getDocumentElement().getTextContent().contains("Parsing completed."));
        assertTrue(new String(Files.readAllBytes(dir.resolve("run.log")), StandardCharsets.UTF_8).contains("DEBUG"));
    }

    /**
     * Each case replaces one input with a missing file; the two inputs report the missing file in
     * different wording.
     */
    @ParameterizedTest
    @ValueSource(strings = {"-itemPoolFileName", "-specificationFileName"})
    void missingInputFileEndsWithExitCode1(String option) throws Exception {
        String spec = write(dir, "spec.xml", SPEC).toString();
        Run run = run(dir, CONSOLE, "-specificationFileName", option.equals("-specificationFileName") ? "none.xml" : spec,
                "-itemPoolFileName", option.equals("-itemPoolFileName") ? "none.txt" : pool(),
                "-formOutputFileName", "forms.csv", "-selectionNumber", "4");
        assertEquals(1, run.exitCode);
        assertTrue(run.output.contains(option.equals("-itemPoolFileName")
                ? "Item pool file does not exist: none.txt" : "none.xml file not found"), run.output);
    }

    @Test
    void performanceTestingAndBankersSequence() throws Exception {
        Path spec = write(dir, "spec.xml", SPEC);
        // PerformanceTesting runs in a forked JVM with two trials and reports an average form
        // generation time.
        Run run = run(dir, PerformanceTesting.class.getName(), "-specificationFileName", spec.toString(),
                "-itemPoolFileName", pool(), "-selectionNumber", "4", "-trials", "2");
        assertEquals(0, run.exitCode, run.output);
        assertTrue(run.output.contains("Form generation time took, on average, "), run.output);

        // System.out is swapped for a buffer and restored in finally, so a failure in main cannot
        // leave later output captured.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            BankersSequence.main(new String[] {"3"});
        } finally {
            System.setOut(out);
        }
        // For 3 the sequence is ordered by the number of ones: 000, then each single one from the
        // left, then pairs, then 111.
        assertEquals(Arrays.asList("000", "100", "010", "001", "110", "101", "011", "111"),
                Arrays.asList(printed.toString().trim().split("\\s+")));
    }
}
