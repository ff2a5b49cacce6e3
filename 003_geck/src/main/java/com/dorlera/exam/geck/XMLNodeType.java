/*
 * Maps each element or attribute the constraint XML uses to its literal name, so parsing code can
 * refer to constants instead of raw strings. Callers get the text through getNodeName.
 */
package com.dorlera.exam.geck;

public enum XMLNodeType {

    /**
     * The constants from here to PERCENTAGE, and the last two, use namespace-prefixed names.
     * SCHEMA is the namespace declaration attribute, and SCHEMA_PATH holds the namespace URI value
     * rather than a node name.
     */
    LOFT("pearsonvue:loft"),
    SCHEMA("xmlns:pearsonvue"),
    SCHEMA_PATH("http://www.exam-vendor.example/schemas"),
    CONTENT_AREA_KEY("pearsonvue:content_area_key"),
    LOFT_CONSTRAINTS("pearsonvue:loft_constraints"),
    CONTENT_AREA_CONSTRAINT("pearsonvue:content_area_constraint"),
    CONTENT_AREA_NAME("pearsonvue:content_area_name"),
    EXACT_COUNT("pearsonvue:exact_count"),
    MIN("pearsonvue:min"),
    MAX("pearsonvue:max"),
    AVERAGE("pearsonvue:average"),
    VARIANCE("pearsonvue:variance"),
    RAW_SCORE("pearsonvue:raw_score"),
    COUNT("pearsonvue:count"),
    SUM("pearsonvue:sum"),
    TEST_RELIABILITY("pearsonvue:test_reliability"),
    STANDARD_DEVIATION("pearsonvue:standard_deviation"),
    TEST_INFORMATION("pearsonvue:test_information"),
    ORDER_BY_CONTENT_AREA("pearsonvue:order_by_content_area"),
    CONTENT_AREA_CONSTRAINT_REF("pearsonvue:content_area_constraint_ref"),
    THETA("pearsonvue:theta"),
    PERCENTAGE("pearsonvue:percentage"),

    /**
     * These carry bare, unprefixed names. They must match the literal element or attribute text in
     * the XML exactly, case included.
     */
    A_NODE("a"),
    B_NODE("b"),
    C_NODE("c"),
    CONTENT_AREA("content_area"),
    OF_NODE("of"),
    P_NODE("p"),
    PB_NODE("pb"),
    REF_NODE("ref"),
    THETA_NODE("theta"),
    VALUE_NODE("value"),
    WITH_VALUE_NODE("with_value"),
    /**
     * These two name the limits that the constraint parser passes on to LOFTAnalysisContext and
     * then to MaximumFormOverlap and the enemy-pair setting.
     */
    NUMBER_OF_PREVIOUSLY_SEEN_ITEMS_PERMITTED("pearsonvue:number_of_previously_seen_items_permitted"),
    NUMBER_OF_ENEMY_ITEM_PAIRS_PERMITTED("pearsonvue:number_of_enemy_item_pairs_permitted");

    /**
     * Exact string compared against XML names. Changing it changes which documents parse.
     */
    private final String nodeName;

    XMLNodeType(final String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }
}
