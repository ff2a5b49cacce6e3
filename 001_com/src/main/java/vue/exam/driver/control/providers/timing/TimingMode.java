package vue.exam.driver.control.providers.timing;

/**
 * The timing modes of the driver.
 */
public enum TimingMode
{
	/**
	 * Reordering these constants changes their ordinals and compareTo order.
	 */
	PRE_SCORE_REVIEW_TIMING,
	POST_SCORE_REVIEW_TIMING,
	COMMENT_REVIEW_TIMING,	
	SECTION_TIMING;
}
