package com.dorlera.exam.geck;

import com.dorlera.exam.geck.item.EnemyItemsFilter;
import com.dorlera.exam.geck.message.DefaultMessageHandler;
import com.dorlera.exam.geck.parse.ItemPoolParseResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Shared inputs of the 003 tests: the test pool, LOFT specifications written with the prefix that
 * XMLNodeType holds, contexts made as ConsoleApplication makes them, and forked program runs.
 */
final class GeckTestSupport {

    private static final String PREFIX = XMLNodeType.LOFT.getNodeName().replace("loft", "");

    /**
     * The specification that most tests use with a selection number of 4: two items of A, one or
     * two of B, at most one of X, an average p in [0.5, 0.7], items ordered A then B, and at most
     * one previously seen item.
     */
    static final String SPEC = loft("<P:loft_constraints>"
            + "<P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "<P:content_area_constraint id=\"b\"><P:content_area_name>B</P:content_area_name><P:min>1</P:min><P:max>2</P:max></P:content_area_constraint>"
            + "<P:content_area_constraint id=\"x\"><P:content_area_name>X</P:content_area_name><P:min>0</P:min><P:max>1</P:max></P:content_area_constraint>"
            + "<P:average of=\"p\"><P:min>0.5</P:min><P:max>0.7</P:max></P:average>"
            + "</P:loft_constraints>"
            + "<P:order_by_content_area><P:content_area_constraint_ref ref=\"a\"/><P:content_area_constraint_ref ref=\"b\"/></P:order_by_content_area>"
            + "<P:number_of_previously_seen_items_permitted>1</P:number_of_previously_seen_items_permitted>");

    /** Two items of A whose average p is 0.95 (with min equal to max, which -v rejects): no form has it. */
    static final String UNSATISFIABLE_SPEC = loft("<P:loft_constraints>"
            + "<P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "<P:average of=\"p\"><P:min>0.95</P:min><P:max>0.95</P:max></P:average>"
            + "</P:loft_constraints>");

    /**
     * Two items of A and two of B with an average p in [0.45, 0.6], which lp_solve takes as a row of
     * its model, and a sum of p in [2.17, 2.33], which it does not: 26 of the 62 forms that meet the
     * rows (and keep the enemies A1 and A2 apart) meet the sum.
     */
    static final String SUM_SPEC = loft("<P:loft_constraints>"
            + "<P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "<P:content_area_constraint id=\"b\"><P:content_area_name>B</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "<P:average of=\"p\"><P:min>0.45</P:min><P:max>0.6</P:max></P:average>"
            + "<P:sum of=\"p\"><P:min>2.17</P:min><P:max>2.33</P:max></P:sum>"
            + "</P:loft_constraints>");

    private GeckTestSupport() {
    }

    /** A LOFT document around body, in which "P:" stands for the prefix. */
    static String loft(String body) {
        String ns = PREFIX.substring(0, PREFIX.length() - 1);
        return "<?xml version=\"1.0\"?>\n<" + PREFIX + "loft xmlns:" + ns + "=\"" + XMLNodeType.SCHEMA_PATH.getNodeName()
                + "\">" + body.replace("P:", PREFIX) + "</" + PREFIX + "loft>";
    }

    static String pool() throws Exception {
        return Paths.get(GeckTestSupport.class.getResource("pool.txt").toURI()).toString();
    }

    static Path write(Path dir, String name, String text) throws Exception {
        return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A fixed context over the test pool, configured in the order ConsoleApplication.main uses. */
    static ContextImpl context(String spec, int selectionNumber) throws Exception {
        ContextImpl context = new ContextImpl();
        context.addMessageHandler(new DefaultMessageHandler());
        context.setEligibilityFilter(new EnemyItemsFilter());
        context.setRandom(new Random(7));
        ItemPoolParseResult result = context.readItems(pool());
        context.addItems(result.getItemPool());
        context.setSelectionNumber(selectionNumber);
        context.setConstraints(new ByteArrayInputStream(spec.getBytes(StandardCharsets.UTF_8)));
        context.makeFixed();
        return context;
    }

    /** Exit code and merged stdout/stderr of a program run in its own JVM. */
    static final class Run {
        final int exitCode;
        final String output;

        Run(int exitCode, String output) {
            this.exitCode = exitCode;
            this.output = output;
        }
    }

    /** Runs mainClass with the test class path in its own JVM, with dir as working directory. */
    static Run run(Path dir, String mainClass, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        File log = dir.resolve("run-output.txt").toFile();
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(log).start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("Timed out: " + command);
        }
        return new Run(process.exitValue(), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }
}
