/*
 * Lists the non-standard element tags the QTI parser recognises, each constant holding its tag
 * name joined to a fixed namespace prefix to form a qualified name. The constants are built first,
 * and each constructor rejects an empty name and joins the prefix to it. The static block then
 * checks the whole set for repeated qualified names, so one bad entry stops the class from loading
 * at all. The qualified name is exposed only through toString, so callers compare element tags
 * against a constant converted to a string.
 */
package com.dorlera.exam.compiler.parsers.qti.ext.handler.vue;

import com.dorlera.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;

/**
 * Enumeration of all known non-standard QTI elements and their qualified names.
 */
public enum VUEElement
{
	ACCOMMODATION("accommodation"),

	ACCOMMODATION_REFERENCE("accommodationref"),

	ACTION("action"),

	APPLICATION("application"),

	APPLICATION_REFERENCE("applicationref"),

	ASSESSMENT_CONTROL("assessmentcontrol"),

	AVERAGE("average"),

	BACKGROUND("background"),

	BUTTON_IMAGE("buttonimage"),

	CALCULATOR("calculator"),

	CALCULATOR_MODE("calculator_mode"),

	CANDIDATE_PHOTO("candidatephoto"),

	CASE_STUDY_TYPE("case_study_type"),

	CASE_STUDY_TYPE_PARAMETER("case_study_type_parameter"),

	CASE_STUDY_TYPES("case_study_types"),

	CHARACTER_COUNT_VALIDATOR("character_count_validator"),

	CHEATING_OCCURRED("cheating_occurred"),

	CLASS_FILTER("class_filter"),

	COMPARISON_VALIDATOR("comparison_validator"),

	CONDITION("condition"),

	CONFIRMATION_MESSAGE("confirmation_message"),

	CONTENT_AREA("content_area"),

	CONTENT_AREA_CONSTRAINT("content_area_constraint"),

	CONTENT_AREA_CONSTRAINT_REF("content_area_constraint_ref"),

	CONTENT_AREA_KEY("content_area_key"),

	CONTENT_AREA_NAME("content_area_name"),

	CONTENT_AREA_PARAMETER("content_area_parameter"),

	CONTENT_AREAS("content_areas"),

	CONTENT_BALANCER("content_balancer"),

	CONTENT_BALANCER_PARAMETER("content_balancer_parameter"),

	COUNT("count"),

	CONTENT_DECORATOR("contentdecorator"),

	DEFAULT_RANGE("default_range"),

	DROPDOWN_RESPONSE("dropdown_response"),

	DURATION_EVENT("durationevent"),

	ENTRY("entry"),

	EXACT_COUNT("exact_count"),

	EXPERIMENTAL_CONTENT("experimental_content"),

	EXPERIMENTAL_CONTENT_PARAMETER("experimental_content_parameter"),

	FRAME_RANGE("frame_range"),

	GRAPH_TICK("graphtick"),

	GRAPH_TICKS("graphticks"),

	HIGHLIGHT_DECORATOR("highlight_decorator"),

	IDENT_FILTER("ident_filter"),

	INIT_DATA("init_data"),

	INPUT_VALIDATION("input_validation"),

	ITEM_COMPARATOR("item_comparator"),

	ITEM_COMPARATOR_PARAMETER("item_comparator_parameter"),

	ITEM_CONTROL("itemcontrol"),

	ITEM_REFERENCE("itemreference"),

	ITEM_STATE("item_state"),

	LIST("list"),

	LOCATION("location"),

	LOCK_RESPONSE("lock_response"),

	LOFT("loft"),

	LOFT_CONSTRAINTS("loft_constraints"),

	MAP("map"),

	MAT_BUTTON("matbutton"),

	MAT_EXTENSION("mat_extension"),

	MAT_SPREADSHEET("matspreadsheet"),

	MAT_TEXT_DECORATOR("mattext_decorator"),

	MAX_RESPONSE("max_response"),

	/**
	 * The constant name and its tag differ here: name() gives MESSAGE_ACTION while toString gives
	 * the prefix followed by messageevent, so matching must use toString.
	 */
	MESSAGE_ACTION("messageevent"),

	MIN("min"),

	MAX("max"),

	NUMBER_OF_PREVIOUSLY_SEEN_ITEMS_PERMITTED("number_of_previously_seen_items_permitted"),

    NUMBER_OF_ENEMY_ITEM_PAIRS_PERMITTED("number_of_enemy_item_pairs_permitted"),

    OBJECTIVE_REFERENCE("objectivesref"),

	ORDER_BY_CONTENT_AREA("order_by_content_area"),

	OUTCOMES_ITEM_STATE("outcomes_itemstate"),

	OUTCOMES_SCORED("outcomes_scored"),

	PARAMETER("parameter"),

	PATTERN_RESPONSE("pattern_response"),

	PLAY_AUDIO("play_audio"),

	PLAY_VIDEO("play_video"),

	PERCENTAGE("percentage"),

	PRECISION_VALIDATOR("precision_validator"),

	PRECONDITION("precondition"),

	PRINT("print"),

	PRINT_FOOTER("print_footer"),

	PRINT_HEADER("print_header"),

	PRINT_PARAMETER("print_parameter"),

	POINT("point"),

	PRINT_SET("print_set"),

	RANGE("range"),

	RANGE_RANK_ADJUSTER("range_rank_adjuster"),

	RAPID_RESPONSE("rapid_response"),

	RAW_SCORE("raw_score"),

	REGION("region"),

	RENDER_COM_EXTERNAL_ITEM("render_com_external_item"),

	RENDER_DROPDOWN("render_dropdown"),

	RENDER_FLASH_EXTERNAL_ITEM("render_flash_external_item"),

	RENDER_HOT_AREA("render_hotarea"),

	RENDER_HOT_SPOT("render_hotspot"),

	RENDER_ORDERED_LIST("render_ordered_list"),

	RENDER_SPREADSHEET_RESPONSE("render_spreadsheet_response"),

	RENDER_VIDEO_RESPONSE("render_video_response"),

	RENDER_WEB_RESPONSE("render_web_response"),

	REPORTING_GROUP("reporting_group"),

	REPORTING_GROUP_REFERENCE("reporting_groupref"),

	RESPONSE_COMPARISON("response_comparison"),

	RESPONSE_CONTROL("responsecontrol"),

	RESPONSE_EXTENSION("response_extension"),

	RESPONSE_WINDOW("response_window"),

	REVIEW_POINT("review_point"),

	RUBRIC_REFERENCE("rubricref"),

	SCALE_FACTOR("scalefactor"),

	SCORE_ADJACENT_ABSOLUTE("score_adjacent_absolute"),

	SCORE_ADJACENT_RELATIVE("score_adjacent_relative"),

	SCORE_BAR("scorebar"),

	SCORE_COM_RESPONSE("score_com_response"),

	SCORE_FLASH_RESPONSE("score_flash_response"),

	SCORE_GRAPH("scoregraph"),

	SCORE_DICHOTOMOUS("score_dichotomous"),

	SEARCH_STRATEGY("search_strategy"),

	SECTION_CONTROL("sectioncontrol"),

	SELECTION_SET("selectionset"),

	SEQUENCE_PARAMETER("sequence_parameter"),

	SET_VISIBLE("setvisible"),

	SHOW_WINDOW("showwindow"),

	SOURCE_WELL("source_well"),

	SPLIT_PRESENTATION("splitpresentation"),

	SPREADSHEET_RESULT("spreadsheet_result"),

	STANDARD_DEVIATION("standard_deviation"),

	STOPPING_RULE("stopping_rule"),

	SUM("sum"),

	SUPPORT_FILE("support_file"),

	TARGET_WELL("target_well"),

	TEST_INFORMATION("test_information"),

	TEST_RELIABILITY("test_reliability"),

	THETA("theta"),

	TOKEN("token"),

	UNDEFINED_REGION("undefined_region"),

	VARIABLE_COMPARISON("variable_comparison"),

	VARIABLE_INPUT("variableinput"),

	VARIANCE("variance"),

	WEB_MATERIAL("web_material"),

	WEB_RESPONSE_PARAMETER("web_response_parameter"),

	WORD_COUNT_VALIDATOR("word_count_validator"),

	/**
	 * Tags keep their mixed case, and the duplicate check compares exact strings, so a tag that
	 * differs from another only in case would pass it.
	 */
	ZOOM_ORPHIX_2D_MODEL("zoomorphix2Dmodel"),

	ZOOM_ORPHIX_3D_MODEL("zoomorphix3Dmodel");

	/**
	 * Non-standard QTI name space identifier
	 */
	private final static String NAME_SPACE = "pearsonvue:";

    // Fail fast if two constants share the same qualified name.
    static
    {
    	// Enum constants are constructed before this block runs, so values() already holds every
    	// constant here; the set is sized to that count.
    	final Collection<String> qNames = new HashSet<>(values().length);

        for (final VUEElement element : VUEElement.values())
        {
        	// add returns false when the string is already present, so the second constant
        	// carrying a given tag triggers the throw; because it is thrown from a static
        	// initializer, callers see it as an ExceptionInInitializerError on first use of the
        	// class.
        	if (!qNames.add(element.qName))
		    {
			    throw new RuntimeException("Duplicate QTIElement qName: "
					    + element.qName);
		    }
        }
    }

	/**
	 * Qualified name for this {@code QTIElement}.
	 */
    private final String qName;

    /**
	 * Constructor.
	 *
	 * @param name simple unqualified name for the tag/element.
	 */
	VUEElement(final String name)
	{
		// Runs for each constant during class initialisation, so a name that StringUtil.isEmpty
		// reports as empty makes the whole enum fail to load rather than a single lookup.
		if (StringUtil.isEmpty(name))
		{
			throw new IllegalArgumentException("Empty: name");
		}

		// NAME_SPACE is a compile-time constant, so it is inlined and already set here even though
		// enum constructors run before other static fields; for ACCOMMODATION this yields the
		// prefix followed by accommodation.
		this.qName = NAME_SPACE + name;
	}

	@Override
	public String toString()
	{
		// This is the only accessor for the qualified name, so string concatenation and
		// String.valueOf on a constant give the namespaced tag, not the constant name.
		return this.qName;
	}
}
