package com.dorlera.exam.scoring.dsl;

import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

public final class DSLFormatter {
    /**
     * Matches one newline, tab or space character at a time; carriage returns and other whitespace
     * are kept.
     */
    private static final Pattern NEWLINE_TAB = Pattern.compile("[\\n\\t ]");
    /**
     * Strips at most one leading and one trailing double quote, e.g. "\"abc\"" becomes "abc" and
     * "\"a" becomes "a".
     */
    private static final Pattern QUOTED_STRING = Pattern.compile("^[\"]|[\"]$");

    private DSLFormatter() {
    }

    /**
     * Removes new line, tab and space characters in the given dsl.
     * 
     * @param dsl The input dsl
     * @return DSL with new line, tab and space characters removed.
     */
    public static String removeSkippedTokens(String dsl) {
        return (dsl == null) ? null : NEWLINE_TAB.matcher(dsl).replaceAll("");
    }

    public static String unquote(String string) {
        // Only the quoted text "null", in any letter case, maps to null; an unquoted null string
        // stays as it is.
        String match = (string != null && "\"null\"".equalsIgnoreCase(string)) ? null : string;
        return (match == null) ? null : QUOTED_STRING.matcher(match).replaceAll("");
    }

    /**
     * Checks to see if all start expression tags ('(') have a matching end
     * expression tags (')').
     * 
     * @param dsl The DSL to be validated.
     * @return true if the number of starting expression tags is equal to the
     *         number of end expression tags.
     * @throws IllegalStateException if the counts do not match.
     */
    public static boolean validateExpressionMatch(String dsl) throws IllegalStateException {
        // Only the counts are compared, not the order, so ")(" passes. A null dsl counts as zero
        // of each and passes.
        final int startExpCount = StringUtils.countOccurrencesOf(dsl, "(");
        final int endExpCount = StringUtils.countOccurrencesOf(dsl, ")");
        if (startExpCount != endExpCount) {
            throw new IllegalStateException("Start and End expression tags do not match. \n" + "Start Expression count is: " + startExpCount + "\n"
                    + "End Expression count is  : " + endExpCount);
        }

        // Never returns false; a mismatch always throws.
        return true;
    }
}
