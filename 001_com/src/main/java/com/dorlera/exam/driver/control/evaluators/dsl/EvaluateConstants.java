/*
 * Token kind numbers for the Evaluate DSL, paired with tokenImage, whose entry at each number is
 * that token's display text. The DSL builders look up keywords and parentheses by these numbers
 * and strip the surrounding quotes from the image, so CLONE, which is 18, yields clone. Changing a
 * number or reordering tokenImage changes the emitted text.
 */
package com.dorlera.exam.driver.control.evaluators.dsl;

/**
 * <p>All Evaluate token constants.</p>
 * 
 */
public interface EvaluateConstants {

	/**
	 * Entries 1 to 5 of tokenImage are whitespace and line-break images with no named constant
	 * here, so the keyword numbering begins at 6.
	 */
	int EOF = 0;

	/** :alias */
	int ALIAS = 6;

	/** evaluate */
	int EVALUATE = 7;

	/** find-vars */
	int FIND_VARS = 8;

	/** outcome-var */
	int OUTCOME_VAR = 9;

	/** :precision */
	int PRECISION = 10;

	/** :rounding-mode */
	int ROUNDING_MODE = 11;

	/** nda */
	int NDA = 12;

	/** :accepted-value */
	int ACCEPTED_VALUE = 13;

	/** :refused-value */
	int REFUSED_VALUE = 14;

	/** scaled-score */
	int SCALED_SCORE = 15;

	/** sum-of-scores */
	int SUM_OF_SCORES = 16;

	/** pass-fail */
	int PASS_FAIL = 17;

	/** clone */
	int CLONE = 18;

	/** :include-sub-vars */
	int INCLUDE_SUB_VARS = 19;

	/** arithmetic */
	int ARITHMETIC = 20;

	/** :input-var-name */
	int INPUT_VAR_NAME = 21;

	/** mapped */
	int MAPPED_SCORE = 22;

	/** :mapping-scale */
	int MAPPING_SCALE = 23;

	/** lookup-table */
	int LOOKUP_TABLE = 24;

	/** :lookup-key */
	int LOOKUP_TABLE_KEY = 25;

	/** :lookup-value */
	int LOOKUP_TABLE_VALUE = 26;

	/** :pass-variable-value */
	int PASS_VARIABLE_VALUE = 27;

	/** :fail-variable-value */
	int FAIL_VARIABLE_VALUE = 28;

	/** :cut-score */
	int CUT_SCORE_VALUE = 29;

	/** :conditions */
	int CONDITIONS = 30;

	/** scored */
	int SCORED = 31;

	/** variables */
	int VARIABLES = 32;

	/** variable */
	int VARIABLE = 33;

	/** :var-name */
	int VAR_NAME = 34;

	/** "(" */
	int START_EXPR = 35;

	/** ")" */
	int END_EXPR = 36;

	/** "[" */
	int START_BINDING = 37;

	/** "]" */
	int END_BINDING = 38;

	/** var-integer */
	int VAR_INTEGER = 39;

	/** var-decimal */
	int VAR_DECIMAL = 40;

	/** var-string */
	int VAR_STRING = 41;

	/** var-boolean */
	int VAR_BOOLEAN = 42;

	/** :default-value */
	int DEFAULT_VAL = 43;

	/** :min-value */
	int MIN_VAL = 44;

	/** :max-value */
	int MAX_VAL = 45;

	/** :scale-min-value */
	int SCALE_MIN_VAL = 46;

	/** :scale-max-value */
	int SCALE_MAX_VAL = 47;

	/** :title */
	int TITLE = 48;

	/** :type */
	int TYPE = 49;

	/** :vars */
	int VARS = 50;

	/** name-matcher */
	int NAME_MATCHER = 51;

	/** :operator */
	int OPERATOR = 52;

	/** operands */
	int OPERANDS = 53;

	/**
	 * Numbers 54 to 59 are value tokens whose image is a bracketed name such as <IDENT> rather
	 * than fixed text. Passing them to addToken would therefore write that bracketed name, not an
	 * actual value.
	 */
	int INT_VALUE = 54;

	int DECIMAL_VALUE = 55;

	int SIGNED_NUMBER = 56;

	int BOOLEAN_VALUE = 57;

	int IDENT = 58;

	int STRING_VALUE = 59;

	/* Lexical state. */

	int DEFAULT = 0;

	/* Literal token values. */

	String[] tokenImage = new String[] { "<EOF>", "\" \"", "\"\\t\"",
			"\"\\n\"", "\"\\r\"", "\"\\r\\n\"", "\":alias\"", "\"evaluate\"",
			"\"find-vars\"", "\"outcome-var\"", "\":precision\"",
			"\":rounding-mode\"", "\"nda\"", "\":accepted-value\"",
			"\":refused-value\"", "\"scaled-score\"", "\"sum-of-scores\"",
			"\"pass-fail\"", "\"clone\"", "\":include-sub-vars\"",
			"\"arithmetic\"", "\":input-var-name\"", "\"mapped\"",
			"\":mapping-scale\"", "\"lookup-table\"", "\":lookup-key\"",
			"\":lookup-value\"", "\":pass-variable-value\"",
			"\":fail-variable-value\"", "\":cut-score\"", "\":conditions\"",
			"\"scored\"", "\"variables\"", "\"variable\"", "\":var-name\"",
			"\"(\"", "\")\"", "\"[\"", "\"]\"", "\"var-integer\"",
			"\"var-decimal\"", "\"var-string\"", "\"var-boolean\"",
			"\":default-value\"", "\":min-value\"", "\":max-value\"",
			"\":scale-min-value\"", "\":scale-max-value\"", "\":title\"",
			"\":type\"", "\":vars\"", "\"name-matcher\"", "\":operator\"",
			"\"operands\"", "<INT_VALUE>", "<DECIMAL_VALUE>",
			"<SIGNED_NUMBER>", "<BOOLEAN_VALUE>", "<IDENT>", "<STRING_VALUE>" };

}
