/*
 * Tests for QTICompiler that compile QTI resources from the classpath folder "/qti/" into exam
 * files in a JUnit temporary directory. Each test then reads the files back through
 * RepositoryExamStore, or checks the messages and events the compiler reported. The compiler
 * helper wires a message handler and an event listener into two lists on the test instance, so
 * assertions see every message and lifecycle event in order. The last test loads the whole class
 * path again in a separate class loader: exam files must read the same without the compiler's
 * classes loaded, and the compiler must still work there afterwards.
 */
package com.dorlera.exam.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.dorlera.exam.compiler.parsers.qti.ext.handler.ResponseTypeHandler;
import com.dorlera.exam.driver.control.evaluators.dsl.EvaluatorDSLBuilderService;
import com.dorlera.exam.scoring.dsl.ResponseRuleSetDSLCreator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.MetadataRecord;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RepositoryExamStore;
import vue.exam.core.content.StreamEncoder;
import vue.exam.core.content.TypeTable;

class QTICompilerTest {
    /**
     * JUnit injects a fresh directory for each test, so names such as exam.dat never collide
     * between tests.
     */
    @TempDir
    Path dir;

    /**
     * Each compiler message, prefixed "error " or "warning " by the handler in compiler(); passed
     * as the failure text of error-count assertions so a failing compile shows its reasons.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Lifecycle events in the order the listener received them, such as "started" then
     * "completed".
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Every source is read from the "/qti/" test resources under a fixed URI, and its file name is
     * the label that later appears at the start of messages, such as "errors.xml:4:".
     */
    private QTICompiler compiler(File output, String... sources) throws IOException {
        QTICompiler compiler = new QTICompiler().setOutputStream(new FileOutputStream(output));
        for (String source : sources) {
            compiler.addSource(getClass().getResourceAsStream("/qti/" + source), URI.create("file:///dev/null"), source);
        }
        // The boolean tells errors from warnings; the prefix lets tests check both kinds in one
        // list.
        compiler.addMessageHandler((error, message) -> messages.add((error ? "error " : "warning ") + message));
        compiler.addEventListener(new CompilerEventListener() {
            public void compileStarted() {
                events.add("started");
            }

            public void compileCompleted() {
                events.add("completed");
            }

            public void compileErrored() {
                events.add("errored");
            }

            // The tests compare events with exact strings, so a cause-carrying error would show up
            // as "errored " followed by the exception text, not as plain "errored".
            public void compileErrored(Exception cause) {
                events.add("errored " + cause);
            }
        });
        return compiler;
    }

    private static ContentNode read(ExamStore store, NodeType type, String name) throws Exception {
        return store.readContent(new ContentKey(type, name), false, false);
    }

    private static List<String> names(Iterable<ContentNode> nodes) {
        List<String> result = new ArrayList<>();
        for (ContentNode node : nodes)
            result.add(node.getContentName());
        return result;
    }

    /**
     * For attributes returned as Object that hold ContentNode arrays; any other value fails the
     * cast with ClassCastException.
     */
    private static List<String> names(Object nodes) {
        return names(Arrays.asList((ContentNode[]) nodes));
    }

    @Test
    void compilesAnAssessmentWithSectionsItemsObjectivesRubricsAndMetadata() throws Exception {
        File exam = dir.resolve("exam.dat").toFile();
        CompileResults results = compiler(exam, "assessment.xml").compile();
        // The compile must report no errors before anything is read back from the file.
        assertEquals(0, results.getErrorSum(), messages.toString());

        ExamStore store = RepositoryExamStore.open(exam, false, Collections.emptyList());
        ContentNode assessment = read(store, NodeType.ASSESSMENT, "A1");
        assertEquals("Arithmetic", assessment.getAttribute(AttributeKey.TITLE));
        assertEquals(Arrays.asList("S1", "S2"), names(assessment.getChildren()));
        assertEquals(Arrays.asList("O1"), names(assessment.getAttribute(AttributeKey.OBJECTIVE_REFERENCES)));
        assertEquals(Arrays.asList("R1"), names(assessment.getAttribute(AttributeKey.RUBRICS)));
        // Assessment metadata is an array of key/value nodes; this source yields one pair,
        // Form=F1.
        ContentNode metadata = ((ContentNode[]) assessment.getAttribute(AttributeKey.ASSESSMENT_METADATA))[0];
        assertEquals("Form", metadata.getAttribute(AttributeKey.METADATA_KEY));
        assertEquals("F1", metadata.getAttribute(AttributeKey.METADATA_VALUE));

        assertEquals(Arrays.asList("I1"), names(read(store, NodeType.SECTION, "S1").getChildren()));
        assertNotNull(read(store, NodeType.SECTION, "S2"));
        assertNotNull(read(store, NodeType.OBJECTIVE, "O1"));
        assertNotNull(read(store, NodeType.RUBRIC, "R1"));
        ContentNode item = read(store, NodeType.ITEM, "I1");
        List<Object> texts = new ArrayList<>();
        // The page's components come back in order: the question text first, then the text of each
        // choice.
        for (ContentNode text : (ContentNode[]) ((ContentNode) item.getAttribute(AttributeKey.PAGE))
                .getAttribute(AttributeKey.PAGE_COMPONENTS))
            texts.add(text.getAttribute(AttributeKey.TEXT));
        assertEquals(Arrays.asList("What is 2 + 2?", "4", "5"), texts);
        // The item's first interaction is a single-response multiple choice with two responses.
        ContentNode choice = ((ContentNode[]) item.getAttribute(AttributeKey.ITEMS))[0];
        assertEquals(NodeType.MULTIPLE_CHOICE_ITEM, choice.getType());
        assertEquals(Boolean.FALSE, choice.getAttribute(AttributeKey.IS_MULTIPLE_RESPONSE));
        assertEquals(Arrays.asList("R1-A", "R1-B"), names(choice.getAttribute(AttributeKey.RESPONSES)));
        store.close();
        // A clean compile fires started then completed, with no error event between them.
        assertEquals(Arrays.asList("started", "completed"), events);
    }

    /**
     * Compiles the source without errors and reads the node back from the exam file.
     */
    private ContentNode compileAndRead(String source, NodeType type, String name) throws Exception {
        File exam = dir.resolve("exam.dat").toFile();
        assertEquals(0, compiler(exam, source).compile().getErrorSum(), messages.toString());
        ExamStore store = RepositoryExamStore.open(exam, false, Collections.emptyList());
        ContentNode node = read(store, type, name);
        store.close();
        return node;
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts)
            assertTrue(text.contains(part), part + " in " + text);
    }

    @Test
    void itemScoringCompilesIntoARuleSetTheRuleSetDSLReads() throws Exception {
        // The I2 rule set, turned back into DSL text, must mention the score variable, the
        // conditions and the values from scoring.xml.
        assertContains(ResponseRuleSetDSLCreator.buildResponseRuleSetDSL(compileAndRead("scoring.xml", NodeType.ITEM, "I2")),
                "SCORE", "\"right\"", "\"range\"", "R1", "\"A\"", "\"5\"");
        // The essay item I3 scores through an evaluation action instead of a comparison: the first
        // action of its first condition has that node type.
        ContentNode essay = ((ContentNode[]) ((ContentNode) compileAndRead("scoring.xml", NodeType.ITEM, "I3")
                .getAttribute(AttributeKey.RESPONSE_RULE_SET)).getAttribute(AttributeKey.RESPONSE_CONDITIONS))[0];
        assertEquals(NodeType.VANTAGE_EVALUATION, ((ContentNode[]) essay.getAttribute(AttributeKey.RESPONSE_ACTIONS))[0].getType());
    }

    @Test
    void outcomesProcessingCompilesIntoEvaluatorsTheEvaluatorDSLReads() throws Exception {
        assertContains(EvaluatorDSLBuilderService.buildEvaluatorDSL(compileAndRead("outcomes.xml", NodeType.ASSESSMENT, "A3")),
                "A3", "PASSED", "70", "SCORE");
    }

    @Test
    void objectBanksSupplyReferencedItems() throws Exception {
        File bank = dir.resolve("bank.dat").toFile();
        // The bank is compiled on its own first, so bank.dat exists before the exams that
        // reference it.
        assertEquals(0, compiler(bank, "bank.xml").compile().getErrorSum(), messages.toString());

        File exam = dir.resolve("exam.dat").toFile();
        assertEquals(0, compiler(exam, "usesbank.xml").addObjectBank(bank.getPath()).compile().getErrorSum(),
                messages.toString());
        // A GMAT bank is registered under an id with a relative file name, and the temporary
        // directory is set as the search root.
        assertEquals(0, compiler(dir.resolve("gmat.dat").toFile(), "usesbank.xml").addGMATObjectBank("B1", "bank.dat")
                .setSearchRoot(dir.toFile()).compile().getErrorSum(), messages.toString());
        assertEquals(1, compiler(dir.resolve("other.dat").toFile(), "usesbank.xml").compile().getErrorSum());
        assertTrue(messages.get(0).contains("usesbank.xml:4:") && messages.get(0).contains("I9"), messages.toString());
    }

    @Test
    void errorsCarryTheSourceLineAndColumn() throws Exception {
        CompileResults results = compiler(dir.resolve("e.dat").toFile(), "errors.xml").compile();
        assertTrue(messages.get(0).startsWith("error errors.xml:4:"), messages.toString());
        assertTrue(messages.get(0).contains("bogus is not allowed here"), messages.toString());
        assertTrue(messages.get(1).startsWith("error errors.xml:5:") && messages.get(1).contains("'maybe'"));
        assertTrue(messages.get(2).startsWith("error errors.xml:6:") && messages.get(2).contains("Duplicate"));
        // The error sum equals the number of messages, so errors.xml produces no warnings.
        assertEquals(messages.size(), results.getErrorSum());
        assertEquals(Arrays.asList("started", "errored"), events);
        // The output file was created when its stream was opened, but a failed compile leaves it
        // empty.
        assertEquals(0, dir.resolve("e.dat").toFile().length());

        // The list persists across both compiles in this test, so it is cleared before the second
        // one.
        messages.clear();
        assertEquals(1, compiler(dir.resolve("m.dat").toFile(), "malformed.xml").compile().getErrorSum());
        assertTrue(messages.get(0).startsWith("error malformed.xml:4:"), messages.toString());
    }

    @Test
    void webValidityChecksRunWhenTheZFASchemaIsChosen() throws Exception {
        // The same assessment.xml that compiles cleanly in the first test fails one web check once
        // ZFA validation is on.
        assertEquals(1, compiler(dir.resolve("w.dat").toFile(), "assessment.xml").setZFAValidationEnabled(true)
                .compile().getErrorSum());
        assertTrue(messages.get(0).startsWith("error assessment.xml:5:") && messages.get(0).contains("fieldlabel"),
                messages.toString());
    }

    @Test
    void theErrorLimitStopsTheCompile() throws Exception {
        // errors.xml holds three errors; with a limit of 1 the compile stops after the first.
        assertEquals(1, compiler(dir.resolve("e.dat").toFile(), "errors.xml").setErrorLimit(1).compile().getErrorSum());
    }

    @Test
    void aCompilerIsNotReusedAndWritesMetadataRecords() throws Exception {
        File exam = dir.resolve("exam.dat").toFile();
        QTICompiler compiler = compiler(exam, "bank.xml").addMetadataRecord(MetadataRecord.makeCustomRecord("client", "X"));
        assertEquals(0, compiler.compile().getErrorSum(), messages.toString());
        // After one compile, both a second compile and any setter throw the reuse exception.
        assertThrows(QTICompiler.QTICompilerReusedException.class, compiler::compile);
        assertThrows(QTICompiler.QTICompilerReusedException.class, () -> compiler.setErrorLimit(3));

        ExamStore store = RepositoryExamStore.open(exam, false, Collections.emptyList());
        MetadataRecord[] records = store.readMetadata();
        assertEquals(1, records.length);
        // The custom record's two arguments come back as its name and its subtype.
        assertEquals("client", records[0].getName());
        assertEquals("X", records[0].getSubtype());
        store.close();
    }

    /** Each node of an exam file as read and encoded again by the class loader that loads this class. */
    public static class ReadAll implements Callable<List<String>> {
        private final File exam;

        public ReadAll(File exam) {
            this.exam = exam;
        }

        /**
         * Lists every "content/<type>/<name>" zip entry, reads its node through the store, encodes
         * it again with an empty type table, and pairs the entry name with the encoded bytes. The
         * strings depend only on the file, so two loaders give equal lists exactly when they read
         * the same bytes.
         */
        public List<String> call() throws Exception {
            List<String> nodes = new ArrayList<>();
            ExamStore store = RepositoryExamStore.open(exam, false, null);
            try (ZipFile zip = new ZipFile(exam)) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String[] path = entry.getName().split("/");
                    // Entries outside "content" are skipped.
                    if (path[0].equals("content")) {
                        ContentNode node = store.readContent(new ContentKey(NodeType.selectorFromString(path[1]),
                                URLDecoder.decode(path[2], StandardCharsets.UTF_8)), false, false);
                        StreamEncoder encoder = new StreamEncoder(node, new TypeTable(new byte[0]));
                        node.stream(encoder);
                        nodes.add(entry.getName() + Arrays.toString(encoder.getData()));
                    }
                }
            }
            store.close();
            return nodes;
        }
    }

    /** Compiles a test source with the compiler of the class loader that loads this class. */
    public static class Compile implements Callable<Integer> {
        private final String source;

        public Compile(String source) {
            this.source = source;
        }

        public Integer call() throws Exception {
            // The output goes to an in-memory buffer; only the error count is returned across the
            // class-loader boundary.
            return new QTICompiler().setOutputStream(new ByteArrayOutputStream())
                    .addSource(Compile.class.getResourceAsStream("/qti/" + source), URI.create("file:///dev/null"), source)
                    .compile().getErrorSum();
        }
    }

    @Test
    void anExamFileReadsWithoutTheCompilersClassesAndTheCompilerRunsAfterwards() throws Exception {
        List<URL> path = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            path.add(new File(entry).toURI().toURL());
        // The parent is the platform loader, not the application loader, so every class on the
        // class path, NodeType included, is loaded again with its own static state.
        ClassLoader fresh = new URLClassLoader(path.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
        String[] sources = { "scoring.xml", "selection.xml", "adaptive.xml", "controls.xml" };
        // One exam file per source, named after it, compiled here in the test's own loader.
        for (String source : sources)
            assertEquals(0, compiler(dir.resolve(source + ".dat").toFile(), source).compile().getErrorSum(), messages.toString());
        // An item holding a node of a type and with a key that only the compiler declares.
        ContentNode typed = new ContentNode(ResponseTypeHandler.NODE_TYPE, null);
        typed.setAttribute(ResponseTypeHandler.IDENT, "R1");
        ContentNode item = new ContentNode(NodeType.ITEM, "T1");
        item.setAttribute(AttributeKey.ITEMS, new ContentNode[] { typed });
        // Written without compiling, so typed.dat holds a node type and key declared only by the
        // compiler's handler.
        ExamStore store = RepositoryExamStore.create(dir.resolve("typed.dat").toFile(), null, null);
        store.writeContent(item);
        store.close();
        // Every file in the directory, the four compiled ones and typed.dat, must read the same
        // through both loaders.
        for (File exam : dir.toFile().listFiles())
            assertEquals(new ReadAll(exam).call(),
                    ((Callable<?>) fresh.loadClass(ReadAll.class.getName()).getConstructor(File.class).newInstance(exam)).call());

        // The type is looked up in the fresh loader, where no compiler class has run yet.
        Object type = fresh.loadClass(NodeType.class.getName()).getMethod("selectorFromString", String.class)
                .invoke(null, "response_rule_set");
        // The object belongs to the other loader's NodeType, so it can only be reached by
        // reflection, not by a cast.
        Method label = type.getClass().getMethod("getLabel");
        // Reading loaded no handler: the type has the label the reader gave it.
        assertEquals("response_rule_set", label.invoke(type));
        // The context loader is switched to the fresh one for the compiles and restored in
        // finally, so later tests run with the usual loader.
        ClassLoader own = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(fresh);
        try {
            for (String source : sources)
                assertEquals(0, ((Callable<?>) fresh.loadClass(Compile.class.getName()).getConstructor(String.class)
                        .newInstance(source)).call());
        } finally {
            Thread.currentThread().setContextClassLoader(own);
        }
        // The same type object now carries the display label, so compiling in the fresh loader
        // changed the label of the type the reader had created.
        assertEquals("Response Rule Set", label.invoke(type));
    }
}
