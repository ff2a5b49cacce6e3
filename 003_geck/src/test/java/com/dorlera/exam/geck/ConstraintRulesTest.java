/*
 * Checks parsing and constraint rules in-process on contexts built by GeckTestSupport.context,
 * which reads the test pool, sets an EnemyItemsFilter and a Random seeded with 7, and then calls
 * makeFixed. Specifications are wrapped by loft around small bodies, while the item helper builds
 * standalone DefaultItems in area A for rule checks that need no pool. Tests read back parsed
 * ranges and the validator's parse-error flag, call satisfied directly on item lists, and call
 * select, where a null result means no form was found.
 */
package com.dorlera.exam.geck;

import static com.dorlera.exam.geck.GeckTestSupport.SPEC;
import static com.dorlera.exam.geck.GeckTestSupport.SUM_SPEC;
import static com.dorlera.exam.geck.GeckTestSupport.context;
import static com.dorlera.exam.geck.GeckTestSupport.loft;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.item.DefaultItem;
import com.dorlera.exam.geck.item.Item;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The rules that selection rests on: parsing a specification, each kind of statistical constraint,
 * enemy items and the overlap with previously seen items.
 */
class ConstraintRulesTest {

    /**
     * Exactly two of A and none of X, so with a selection number of 2 every form is a pair of A
     * items outside X.
     */
    private static final String A_WITHOUT_X = "<P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "<P:content_area_constraint id=\"x\"><P:content_area_name>X</P:content_area_name><P:exact_count>0</P:exact_count></P:content_area_constraint>";

    /**
     * Takes the arguments in key, value pairs; an odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static Item item(String id, String... keysAndValues) {
        Map<String, String> metadata = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            metadata.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new DefaultItem(id, Arrays.asList(new ContentArea("A")), metadata);
    }

    @Test
    void contentAreaConstraintsTakeExactPercentageAndRangeForms() throws Exception {
        // The three constraints use the exact_count, percentage and min/max forms in turn, with a
        // selection number of 4.
        ContextImpl context = context(loft("<P:loft_constraints>"
                + "<P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
                + "<P:content_area_constraint id=\"b\"><P:content_area_name>B</P:content_area_name><P:percentage>30</P:percentage></P:content_area_constraint>"
                + "<P:content_area_constraint id=\"ax\"><P:content_area_name>A</P:content_area_name><P:content_area_name>x</P:content_area_name>"
                + "<P:min>0</P:min><P:max>1</P:max></P:content_area_constraint>"
                + "</P:loft_constraints>"), 4);
        // Maps each id to "min..max"; the TreeMap sorts the ids so the string comparison does not
        // depend on HashMap order.
        Map<String, String> ranges = new HashMap<>();
        for (ContentAreaConstraintImpl constraint : context.getContextQuery().getContentAreaConstraints().getConstraints()) {
            ranges.put(constraint.getId(), constraint.getRange().getMin() + ".." + constraint.getRange().getMax());
        }
        // 30 percent of 4 items is 1.2, so one or two items
        assertEquals("{a=2..2, ax=0..1, b=1..2}", new TreeMap<>(ranges).toString());
        assertFalse(context.getContextQuery().getValidator().parseErrorsEncountered());
        // an item counts for a constraint of several areas only when it belongs to all of them
        ContentAreaConstraintImpl ax = context.getContextQuery().getContentAreaConstraints().getConstraints().stream()
                .filter(c -> c.getId().equals("ax")).findFirst().get();
        // Only pool items whose identity starts with A are passed, and just one of them must count
        // for ax.
        assertEquals(1, ax.getApplicableCount(context.readItems(GeckTestSupport.pool()).getItemPool().stream()
                .filter(i -> i.getIdentity().startsWith("A")).collect(Collectors.toList())));
    }

    @ParameterizedTest
    @ValueSource(strings = {
        // the reference to b comes before b
        "<P:loft_constraints>"
            + "<P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "<P:order_by_content_area><P:content_area_constraint_ref ref=\"a\"/><P:content_area_constraint_ref ref=\"b\"/></P:order_by_content_area>"
            + "<P:content_area_constraint id=\"b\"><P:content_area_name>B</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "</P:loft_constraints>",
        // not in the schema
        "<P:loft_constraints><P:median of=\"p\"><P:min>0.1</P:min><P:max>0.9</P:max></P:median></P:loft_constraints>",
        // min above max
        "<P:loft_constraints><P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:min>3</P:min><P:max>2</P:max></P:content_area_constraint></P:loft_constraints>",
        // one id twice
        "<P:loft_constraints>"
            + "<P:content_area_constraint id=\"a\"><P:content_area_name>A</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "<P:content_area_constraint id=\"a\"><P:content_area_name>B</P:content_area_name><P:exact_count>2</P:exact_count></P:content_area_constraint>"
            + "</P:loft_constraints>"})
    void faultySpecificationsAreParseErrors(String body) throws Exception {
        // Faults are recorded on the validator rather than thrown, because context returns
        // normally and the flag is checked afterwards.
        assertTrue(context(loft(body), 4).getContextQuery().getValidator().parseErrorsEncountered());
    }

    @Test
    void aCommentAfterTheRootElementIsIgnored() throws Exception {
        // SPEC holds three content area constraints, and the trailing comment must not change that
        // count.
        assertEquals(3, context(SPEC + "<!-- end -->", 4).getContextQuery().getContentAreaConstraints().getConstraints().size());
    }

    @Test
    void eachStatisticalConstraintKind() throws Exception {
        // With a selection number of 2, each constraint must accept I1 with I2 and reject I1 with
        // I3.
        ContextImpl context = context(loft("<P:loft_constraints>"
                + "<P:average of=\"p\"><P:min>0.55</P:min><P:max>0.65</P:max></P:average>"
                + "<P:sum of=\"p\"><P:min>1.1</P:min><P:max>1.3</P:max></P:sum>"
                + "<P:variance of=\"p\"><P:min>0.01</P:min><P:max>0.03</P:max></P:variance>"
                + "<P:count of=\"g\" with_value=\"Y\"><P:min>1</P:min><P:max>2</P:max></P:count>"
                + "<P:raw_score a=\"a\" b=\"b\" c=\"c\" theta=\"0\"><P:min>0.6</P:min><P:max>0.7</P:max></P:raw_score>"
                + "<P:standard_deviation p=\"p\" pb=\"pb\"><P:min>0.28</P:min><P:max>0.30</P:max></P:standard_deviation>"
                + "<P:test_reliability p=\"p\" pb=\"pb\"><P:min>-9</P:min><P:max>-8</P:max></P:test_reliability>"
                + "<P:test_information a=\"a\" b=\"b\" c=\"c\"><P:theta value=\"0\"><P:min>1.05</P:min><P:max>1.15</P:max></P:theta></P:test_information>"
                + "</P:loft_constraints>"), 2);
        // For p, I1 with I2 gives an average of 0.6 and a sum of 1.2, both inside their ranges,
        // while I1 with I3 gives 0.7 and 1.4, outside both.
        Item i1 = item("I1", "p", "0.5", "pb", "0.4", "a", "1", "b", "0", "c", "0", "g", "x");
        // I2's g is lowercase y while the count asks for Y; I1 with I2 meets the count of 1 only
        // if that match ignores case, and I1 with I3 has none.
        Item i2 = item("I2", "p", "0.7", "pb", "0.2", "a", "1", "b", "1", "c", "0", "g", "y");
        Item i3 = item("I3", "p", "0.9", "pb", "0.1", "a", "2", "b", "-1", "c", "0.2", "g", "z");
        List<StatisticalConstraint> constraints = context.getContextQuery().getStatisticalConstraints();
        assertEquals(8, constraints.size());
        for (StatisticalConstraint constraint : constraints) {
            assertTrue(constraint.satisfied(Arrays.asList(i1, i2)), "not met by I1, I2: " + constraint);
            assertFalse(constraint.satisfied(Arrays.asList(i1, i3)), "met by I1, I3: " + constraint);
        }
    }

    /** In doubles 0.1 + 0.2 is just above 0.3, so only the exact sum meets the bound. */
    @Test
    void sumAtItsBoundIsMetByTheExactSum() throws Exception {
        StatisticalConstraint sum = context(loft("<P:loft_constraints><P:sum of=\"p\"><P:min>0.2</P:min><P:max>0.3</P:max></P:sum>"
                + "</P:loft_constraints>"), 2).getContextQuery().getStatisticalConstraints().get(0);
        assertTrue(sum.satisfied(Arrays.asList(item("I1", "p", "0.1"), item("I2", "p", "0.2"))));
    }

    /** A1 and A2 are enemies, and the only pair of A outside X whose average p is in [0.54, 0.56]. */
    @ParameterizedTest
    @ValueSource(ints = {0, 1})
    void enemyItemsAreKeptApartUnlessPairsArePermitted(int pairsPermitted) throws Exception {
        // The permitted number of enemy pairs is set after loft_constraints, and the selection
        // number is 2.
        ContextImpl context = context(loft("<P:loft_constraints>" + A_WITHOUT_X
                + "<P:average of=\"p\"><P:min>0.54</P:min><P:max>0.56</P:max></P:average></P:loft_constraints>"
                + "<P:number_of_enemy_item_pairs_permitted>" + pairsPermitted + "</P:number_of_enemy_item_pairs_permitted>"), 2);
        List<Item> selection = context.select(10);
        if (pairsPermitted == 0) {
            // With no enemy pair permitted, the only pair that meets the average is blocked, so
            // select finds nothing.
            assertNull(selection);
        } else {
            // With one pair permitted, the selection is exactly the enemy pair.
            assertEquals(new HashSet<>(Arrays.asList("A1", "A2")), ids(selection));
        }
    }

    /** The selector draws lp_solve forms until one meets the sum, and successive forms vary. */
    @Test
    void successiveSelectionsVaryAndMeetASumTheSolverDoesNotTake() throws Exception {
        // The context's Random is seeded with 7, yet ten selections from the same context must
        // give at least two different forms.
        ContextImpl context = context(SUM_SPEC, 4);
        Set<Set<String>> forms = new HashSet<>();
        for (int i = 0; i < 10; i++) {
            List<Item> selection = context.select(10);
            Set<String> ids = ids(selection);
            double sum = selection.stream().mapToDouble(item -> Double.parseDouble(item.getMetadataValue("p"))).sum();
            // Each form needs four items, two of them A, a sum strictly inside (2.17, 2.33), and
            // A1 and A2 apart.
            assertTrue(ids.size() == 4 && ids.stream().filter(id -> id.startsWith("A")).count() == 2 && sum > 2.17
                    && sum < 2.33 && !ids.containsAll(Arrays.asList("A1", "A2")), ids + " " + sum);
            forms.add(ids);
        }
        assertTrue(forms.size() > 1, forms.toString());
    }

    /** No pair of A meets the sum: the selection times out and its search thread ends. */
    @Test
    void aTimedOutSelectionStopsItsSearch() throws Exception {
        ContextImpl context = context(loft("<P:loft_constraints>" + A_WITHOUT_X
                + "<P:sum of=\"p\"><P:min>9</P:min><P:max>9.5</P:max></P:sum></P:loft_constraints>"), 2);
        // select with 1 returns null instead of a form.
        assertNull(context.select(1));
        // After a one-second wait, no live thread may have a
        // StatisticalConstraintsSatisfiedSelector frame on its stack, so the search has ended
        // instead of running on after select returned.
        Thread.sleep(1000);
        assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().contains("StatisticalConstraintsSatisfiedSelector")));
    }

    @Test
    void overlapWithPreviouslySeenItemsStaysWithinTheLimit() throws Exception {
        // With a limit of 1 and S1 and S2 seen, a form holding one seen item passes and a form
        // holding both violates.
        MaximumFormOverlap overlap = new MaximumFormOverlap(1, new HashSet<>(Arrays.asList(item("S1"), item("S2"))));
        assertFalse(overlap.isViolated(new HashSet<>(Arrays.asList(item("S1"), item("N1")))));
        assertTrue(overlap.isViolated(new HashSet<>(Arrays.asList(item("S1"), item("S2")))));
        // A null limit lets even a form made only of seen items pass.
        assertFalse(new MaximumFormOverlap(null, overlap.getInitialPreviouslySeenItems())
                .isViolated(overlap.getInitialPreviouslySeenItems()));

        // With all but A5 and B5 seen, any form of 4 holds 2 seen items, one more than SPEC permits.
        ContextImpl context = context(SPEC, 4);
        // These are new DefaultItem objects, not the pool's own; the null result depends on them
        // matching pool items with the same identity.
        Set<Item> seen = new HashSet<>();
        for (String id : new String[] {"A1", "A2", "A3", "A4", "B1", "B2", "B3", "B4"}) {
            seen.add(item(id));
        }
        context.setInitialPreviouslySeenItems(seen);
        assertNull(context.select(10));
    }

    /**
     * Identities of the selected items; a duplicate identity counts once.
     */
    private static Set<String> ids(List<Item> items) {
        Set<String> ids = new HashSet<>();
        for (Item item : items) {
            ids.add(item.getIdentity());
        }
        return ids;
    }
}
