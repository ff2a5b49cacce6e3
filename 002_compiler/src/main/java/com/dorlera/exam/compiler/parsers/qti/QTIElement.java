/*
 * Maps each constant to the element name as it appears in QTI markup, which toString returns.
 * Names keep their markup spelling, including camel case such as "cheatingOccurred" and a prefix
 * such as "vantage:dimension". Several constant names differ from their element text: OBJECTIVE
 * gives "objectives" and SEQUENCE_PARAMETER gives "order_sequence_parameter". Compare element
 * names with toString, not with name.
 */
package com.dorlera.exam.compiler.parsers.qti;

/**
 * Names of the QTI elements the handlers refer to; toString gives the element name as written in
 * a QTI file.
 */
public enum QTIElement {
    AND_OBJECTS("and_objects"),
    ASSESSMENT("assessment"),
    CHEATING_OCCURRED("cheatingOccurred"),
    CONDITION_VAR("conditionvar"),
    DECVAR("decvar"),
    FIELD_ENTRY("fieldentry"),
    FIELD_LABEL("fieldlabel"),
    MAT_PDF("mat_pdf"),
    NDA("nda"),
    NDA_ITEM_ONE("nda_item_one"),
    NDA_ITEM_THREE("nda_item_three"),
    NDA_ITEM_TWO("nda_item_two"),
    NOT_OBJECTS("not_objects"),
    OBJECTIVE("objectives"),
    OBJECTS_CONDITION("objects_condition"),
    OBJECT_BANK("objectbank"),
    OR_OBJECTS("or_objects"),
    OUTCOMES_METADATA("outcomes_metadata"),
    OUTCOMES_PROCESSING("outcomes_processing"),
    PRESENTATION("presentation"),
    PROCESSING_PARAMETER("processing_parameter"),
    QTI_METADATA("qtimetadata"),
    QTI_METADATA_FIELD("qtimetadatafield"),
    RENDER_CHOICE("render_choice"),
    RESPONSE_EXTENSION("response_extension"),
    RESPONSE_LOCKED("responseLocked"),
    RESPONSE_NUM("response_num"),
    RUBRIC("rubric"),
    SECTION("section"),
    SECTION_REFERENCE("sectionref"),
    SELECTION_EXTENSION("selection_extension"),
    SELECTION_ORDERING("selection_ordering"),
    SEQUENCE_PARAMETER("order_sequence_parameter"),
    SET_VAR("setvar"),
    SOLUTION_MATERIAL("solutionmaterial"),
    SOURCE_BANK_REFERENCE("sourcebank_ref"),
    UNANSWERED("unanswered"),
    VANTAGE_DIMENSION("vantage:dimension"),
    VANTAGE_SCORE_ESSAY_RESPONSE("vantage:scoreEssayResponse"),
    VAR_GT("vargt"),
    VAR_LT("varlt");

    private final String name;

    QTIElement(String name) {
        this.name = name;
    }

    /**
     * Because toString is overridden, string concatenation and String.valueOf give the markup
     * name, while name() still gives the constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
