/*
 * Compiles QTI resources from the classpath folder /qti/ and checks the stored nodes by walking
 * attribute paths with node and array. A compile with no errors opens the exam store, and close
 * shuts it after each test. messages collects every message from the compiler, not only errors.
 * The negative cases therefore clear it first and check the entries by index for the "file:line:"
 * prefix and the offending value.
 */
package com.dorlera.exam.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dorlera.exam.geck.XMLNodeType;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.ExamStore;
import vue.exam.core.content.IRTEvaluationType;
import vue.exam.core.content.NodeType;
import vue.exam.core.content.RepositoryExamStore;

/**
 * Selection and ordering, LOFT, adaptive and case-study sections, NDA, reporting groups, filter
 * conditions, preconditions and the exam controls, compiled with QTICompiler and read back.
 */
class QTICompilerSectionsTest {
    @TempDir
    Path dir;

    /**
     * Holds every message, errors and others alike. Tests clear it before a second compile so that
     * the indexes in assertMessage start with that compile.
     */
    private final List<String> messages = new ArrayList<>();
    /**
     * Set only by a compile with no errors, and closed by close after each test.
     */
    private ExamStore store;

    /**
     * Compiles the test resource and returns its error count; with none, opens the exam file.
     */
    private int compile(String source) throws Exception {
        File exam = dir.resolve("exam.dat").toFile();
        QTICompiler compiler = new QTICompiler().setOutputStream(new FileOutputStream(exam))
                .addSource(getClass().getResourceAsStream("/qti/" + source), URI.create("file:///dev/null"), source);
        compiler.addMessageHandler((error, message) -> messages.add(message));
        int errors = compiler.compile().getErrorSum();
        if (errors == 0)
            store = RepositoryExamStore.open(exam, false, Collections.emptyList());
        return errors;
    }

    @AfterEach
    void close() throws Exception {
        if (store != null)
            store.close();
    }

    private ContentNode read(NodeType type, String name) throws Exception {
        return store.readContent(new ContentKey(type, name), false, false);
    }

    /**
     * Follows each key in turn, casting every value to a node. For example, node(s1, SELECTION,
     * ORDER_PARAMETERS) reads the selection node and then its order parameters. A missing node
     * along the path throws.
     */
    private static ContentNode node(ContentNode owner, AttributeKey... path) {
        for (AttributeKey key : path)
            owner = (ContentNode) owner.getAttribute(key);
        return owner;
    }

    /**
     * Collects content names, which is what child and reference nodes are compared by.
     */
    private static List<String> names(Iterable<ContentNode> nodes) {
        List<String> result = new ArrayList<>();
        for (ContentNode node : nodes)
            result.add(node.getContentName());
        return result;
    }

    /**
     * Indexes into an array attribute; a ContentNode[] value also passes the cast to Object[].
     */
    private static Object array(ContentNode owner, AttributeKey key, int index) {
        return ((Object[]) owner.getAttribute(key))[index];
    }

    private void assertMessage(int index, String... parts) {
        // Every part must appear in the message at the given index, and a failure prints the whole
        // list.
        for (String part : parts)
            assertTrue(messages.get(index).contains(part), part + " in " + messages);
    }

    @Test
    void sectionsSelectFromBanksAndOrderByEachOrderType() throws Exception {
        assertEquals(0, compile("selection.xml"), messages.toString());
        ContentNode s1 = read(NodeType.SECTION, "S1");
        // S1's only child is the bank it selects from, B1.
        assertEquals(Arrays.asList("B1"), names(s1.getChildren()));
        assertEquals(Boolean.TRUE, s1.getAttribute(AttributeKey.SELECTION_SET));
        assertEquals(1, node(s1, AttributeKey.SELECTION).getAttribute(AttributeKey.SELECTION_NUMBER));
        // Sections S1 to S5 each use one ordering type, in this order; S5 is also checked for its
        // IRT model.
        NodeType[] orders = { NodeType.RANDOM_ORDERING_PARAMETERS, NodeType.SEQUENTIAL_ORDERING_PARAMETERS,
                NodeType.RANDOM_WEIGHTED_ORDERING_PARAMETERS, NodeType.SCRIPTED_ORDERING, NodeType.VUE_ADAPTIVE_ORDERING };
        for (int i = 0; i < orders.length; i++) {
            ContentNode section = read(NodeType.SECTION, "S" + (i + 1));
            assertEquals(orders[i], node(section, AttributeKey.SELECTION, AttributeKey.ORDER_PARAMETERS).getType());
        }
        assertEquals(IRTEvaluationType.THREE_PARAMETER_LOGISTIC, node(read(NodeType.SECTION, "S5"),
                AttributeKey.SELECTION, AttributeKey.ORDER_PARAMETERS).getAttribute(AttributeKey.IRT_EVALUATION_TYPE));
    }

    @Test
    void loftSectionsStoreConstraintsThatPassTheLOFTSchema() throws Exception {
        assertEquals(0, compile("loft.xml"), messages.toString());
        ContentNode loft = node(read(NodeType.SECTION, "L1"), AttributeKey.SELECTION, AttributeKey.ORDER_PARAMETERS);
        assertEquals(NodeType.LOFT_ORDERING_PARAMETERS, loft.getType());
        assertEquals("area", loft.getAttribute(AttributeKey.CONTENT_AREA_KEY));
        // The LOFT constraints are stored as XML text, written out again under the schema
        // namespace.
        String settings = (String) loft.getAttribute(AttributeKey.LOFT_SETTINGS);
        assertTrue(settings.startsWith("<pearsonvue:loft xmlns:pearsonvue=\"" + XMLNodeType.SCHEMA_PATH.getNodeName() + "\">"),
                settings);
        assertTrue(settings.contains("<pearsonvue:average of=\"p\"><pearsonvue:min>0.5</pearsonvue:min>"), settings);
        // The escapes of & and < in text and in attribute values survive that rewrite.
        assertTrue(settings.contains(">R&amp;D<") && settings.contains("with_value=\"A&lt;B\""), settings);

        messages.clear();
        assertTrue(compile("badloft.xml") > 0);
        assertMessage(0, "badloft.xml:5:", "Error in parsing LOFT XML", "min");
    }

    @Test
    void adaptiveAndCaseStudySectionsKeepTheirSequenceParameters() throws Exception {
        assertEquals(0, compile("adaptive.xml"), messages.toString());
        ContentNode s1 = read(NodeType.SECTION, "S1");
        ContentNode adaptive = node(s1, AttributeKey.SELECTION, AttributeKey.ORDER_PARAMETERS);
        ContentNode comparator = node(adaptive, AttributeKey.ITEM_COMPARATOR);
        assertEquals(NodeType.MAXIMUM_INFORMATION_ITEM_COMPARATOR, comparator.getType());
        assertEquals(IRTEvaluationType.TWO_PARAMETER_LOGISTIC, comparator.getAttribute(AttributeKey.IRT_EVALUATION_TYPE));
        ContentNode stoppingRule = node(adaptive, AttributeKey.STOPPING_RULE);
        assertEquals("COUNT", stoppingRule.getAttribute(AttributeKey.STOPPING_RULE_VARIABLE_NAME));
        assertEquals("GTE", stoppingRule.getAttribute(AttributeKey.OPERATOR));
        // The stopping rule keeps its variable, operator and value as strings, so "10" is text.
        assertEquals("10", stoppingRule.getAttribute(AttributeKey.VALUE));
        ContentNode balancer = node(adaptive, AttributeKey.CONTENT_BALANCER);
        assertEquals(NodeType.RANGE_CONTENT_BALANCER, balancer.getType());
        assertEquals("area", balancer.getAttribute(AttributeKey.CONTENT_AREA_KEY));
        ContentNode experimental = node(s1, AttributeKey.EXPERIMENTAL_CONTENT);
        assertEquals(NodeType.EXPERIMENTAL_CONTENT_FIXED, experimental.getType());
        assertEquals(Arrays.asList("S3"), names(experimental.getChildren()));
        ContentNode adjuster = (ContentNode) array(s1, AttributeKey.RANK_ADJUSTERS, 0);
        assertEquals("difficulty", adjuster.getAttribute(AttributeKey.METADATA_KEY));
        // RANK_ADJUSTER_MAX is stored as an Integer, because assertEquals boxes 5 to an Integer
        // and would fail on a Long.
        assertEquals(5, ((ContentNode) array(adjuster, AttributeKey.RANK_ADJUSTER_RANGES, 0))
                .getAttribute(AttributeKey.RANK_ADJUSTER_MAX));

        ContentNode caseStudy = node(read(NodeType.SECTION, "S2"), AttributeKey.SELECTION, AttributeKey.ORDER_PARAMETERS);
        assertEquals(NodeType.CASE_STUDY_CONTENT_BALANCER, node(caseStudy, AttributeKey.CONTENT_BALANCER).getType());
        assertEquals("short", ((ContentNode) array(caseStudy, AttributeKey.CASE_STUDY_TYPES, 1))
                .getAttribute(AttributeKey.CASE_STUDY_TYPE_KEY));
    }

    @Test
    void ndaSectionsReportingGroupsFilterConditionsAndPreconditions() throws Exception {
        assertEquals(0, compile("nda.xml"), messages.toString());
        ContentNode nda = node(read(NodeType.SECTION, "Intro"), AttributeKey.NDA);
        assertEquals("Yes", nda.getAttribute(AttributeKey.ACCEPTED_SECTION));
        assertEquals("No", nda.getAttribute(AttributeKey.REFUSED_SECTION));
        assertEquals(Arrays.asList("N1"), names(nda.getChildren()));

        ContentNode assessment = read(NodeType.ASSESSMENT, "A4");
        // Reporting groups are stored as references, and the title is read from the separate group
        // node G1.
        assertEquals("G1", ((ContentNode) array(assessment, AttributeKey.REPORTING_GROUPS, 0)).getContentName());
        assertEquals("Group", read(NodeType.REPORTING_GROUP, "G1").getAttribute(AttributeKey.TITLE));
        ContentNode evaluator = (ContentNode) array(assessment, AttributeKey.EVALUATOR, 0);
        assertEquals(NodeType.LOGICAL_OPERATOR,
                node(evaluator, AttributeKey.EVALUATION_PARAMETERS, AttributeKey.PASSING_CONDITION).getType());
        // The evaluator's first objects condition holds an AND whose filters are, in order, a
        // metadata test and an outcomes-scored test.
        ContentNode and = (ContentNode) array((ContentNode) array(evaluator, AttributeKey.OBJECTS_CONDITION, 0),
                AttributeKey.FILTER_CONDITIONS, 0);
        assertEquals(NodeType.AND_OBJECTS, and.getType());
        ContentNode metadata = (ContentNode) array(and, AttributeKey.FILTER_CONDITIONS, 0);
        assertEquals("difficulty", metadata.getAttribute(AttributeKey.METADATA_KEY));
        assertEquals("hard", metadata.getAttribute(AttributeKey.METADATA_VALUE));
        assertEquals(NodeType.OUTCOMES_SCORED, ((ContentNode) array(and, AttributeKey.FILTER_CONDITIONS, 1)).getType());

        ContentNode item = read(NodeType.ITEM, "I1");
        assertEquals("G1", ((ContentNode) array(item, AttributeKey.REPORTING_GROUPS, 0)).getContentName());
        // The item's precondition holds a list of operators, and the first is a variable
        // comparison.
        ContentNode comparison = (ContentNode) array(node(item, AttributeKey.PRECONDITION), AttributeKey.OPERATORS, 0);
        assertEquals(NodeType.VARIABLE_COMPARISON_OPERATOR, comparison.getType());
        assertEquals("GT", comparison.getAttribute(AttributeKey.RELATIONAL_OPERATOR));
        assertEquals("1", comparison.getAttribute(AttributeKey.VALUE));
    }

    @Test
    void controlsReviewPointsTimedEventsButtonActionsAndInputValidationReachTheirNodes() throws Exception {
        assertEquals(0, compile("controls.xml"), messages.toString());
        ContentNode assessment = read(NodeType.ASSESSMENT, "A5");
        assertEquals("linear", assessment.getAttribute(AttributeKey.MODE_OF_NAVIGATION));
        assertEquals(Boolean.TRUE, assessment.getAttribute(AttributeKey.TEXT_FIND_ENABLED));
        assertEquals(Boolean.TRUE, assessment.getAttribute(AttributeKey.SYMBOL_PICKER_ENABLED));
        assertEquals(Boolean.TRUE, read(NodeType.SECTION, "S5").getAttribute(AttributeKey.VIEW_ITEM_COMPLETELY));
        assertEquals(NodeType.REVIEW_POINT, ((ContentNode) array(assessment, AttributeKey.REVIEW_POINTS, 0)).getType());
        ContentNode event = (ContentNode) array(assessment, AttributeKey.DURATION_EVENTS, 0);
        // The trigger keeps its duration text "PT5M" as written.
        assertEquals("PT5M", event.getAttribute(AttributeKey.DURATION_TRIGGER));
        assertEquals("Five minutes left",
                ((ContentNode) array(event, AttributeKey.DURATION_ACTIONS, 0)).getAttribute(AttributeKey.TEXT));

        ContentNode item = read(NodeType.ITEM, "I5");
        assertEquals(Boolean.TRUE, item.getAttribute(AttributeKey.SHUFFLE));
        assertEquals(Boolean.TRUE, item.getAttribute(AttributeKey.SCRATCH_PAD_ALLOWED));
        ContentNode response = (ContentNode) array(item, AttributeKey.ITEMS, 0);
        assertEquals(Boolean.FALSE, response.getAttribute(AttributeKey.SCORED));
        assertEquals(Boolean.FALSE, response.getAttribute(AttributeKey.AFFECTS_COMPLETENESS));
        ContentNode button = (ContentNode) array(node(item, AttributeKey.PAGE), AttributeKey.PAGE_COMPONENTS, 0);
        assertEquals(NodeType.MATERIAL_BUTTON, button.getType());
        ContentNode window = (ContentNode) array(button, AttributeKey.BUTTON_ACTIONS, 0);
        assertEquals("Exhibit", window.getAttribute(AttributeKey.EXHIBIT_WINDOW_NAME));
        assertEquals(NodeType.LOCK_RESPONSE, ((ContentNode) array(button, AttributeKey.BUTTON_ACTIONS, 1)).getType());
        ContentNode validator = node(item, AttributeKey.INPUT_VALIDATION);
        assertEquals(NodeType.WORD_COUNT_INPUT_VALIDATOR, validator.getType());
        assertEquals("LT", validator.getAttribute(AttributeKey.RELATIONAL_OPERATOR));
        // The word limit is stored as the Integer 100.
        assertEquals(100, validator.getAttribute(AttributeKey.LENGTH));

        messages.clear();
        // Exactly two errors. Because messages keeps every message, the index checks below also
        // assume that nothing else comes before these two errors.
        assertEquals(2, compile("badcontrols.xml"));
        assertMessage(0, "badcontrols.xml:7:", "'sometimes'");
        assertMessage(1, "badcontrols.xml:8:", "R9");
    }
}
