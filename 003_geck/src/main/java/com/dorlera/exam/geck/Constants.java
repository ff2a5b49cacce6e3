package com.dorlera.exam.geck;

/**
 * Contains a list of public constant strings types used throughout Loft 
 *
 */
public class Constants {

	private Constants() {
	}

	/**
	 * Shared message texts, so the wording stays the same wherever they are used.
	 */
	public static final String COULD_NOT_MAKE_A_SELECTION_THAT_SATISFIED_THE_CONTENT_AREA_CONSTRAINTS = "Could not make a selection that satisfied the content area constraints.";
	public static final String COULD_NOT_MAKE_A_SELECTION_THAT_SATISFIED_THE_CONSTRAINTS = "Could not make a selection that satisfied the constraints.";
	/**
	 * Unlike the two above, this text has no trailing period.
	 */
	public static final String A_SELECTION_COULD_NOT_BE_MADE = "A selection could not be made";
}
