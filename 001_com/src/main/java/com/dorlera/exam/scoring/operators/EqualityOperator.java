/*
 * Tests whether any response in a list equals a key after the response is normalised. Non-breaking
 * spaces become plain spaces, then white space is stripped, trimmed or collapsed per the setting,
 * and the comparison is then made with or without case. Only the responses are normalised; the key
 * is compared exactly as given.
 */
package com.dorlera.exam.scoring.operators;

import com.dorlera.util.StringUtil;

import java.util.List;
import java.util.regex.Pattern;

import vue.exam.driver.control.evaluators.WhiteSpace;

public final class EqualityOperator implements Operator<List<String>, String> {

    private final boolean caseSensitivity;
    private final WhiteSpace whiteSpaceSetting;

    /**
     * The non-breaking space character is what you get when you type the &nbsp symbol in an HTML page. If someone uses
     * &nbsp in an item, it is treated as a regular space for scoring purposes.
     */
    private static final Pattern NON_BREAKING_SPACE = Pattern.compile("\u00A0");

    EqualityOperator(final boolean caseSensitivity, final WhiteSpace whiteSpace) {
        this.caseSensitivity = caseSensitivity;
        this.whiteSpaceSetting = whiteSpace;
    }

    private static String convertNonBreakingSpacesToSpaces(final String input) {
        return NON_BREAKING_SPACE.matcher(input).replaceAll(" ");
    }

    @Override
    public boolean evaluate(final List<String> input, final String key) {
        // The first matching response returns true; an empty list, or one with no match, falls
        // through to false.
        if (!input.isEmpty()) {
            for (final String stringToMatch1 : input) {
                String stringToMatch2 = stringToMatch1;
                String key2 = key;

                // convert all non-breaking spaces (<char> 160) to regular spaces (<char> 32)
                stringToMatch2 = convertNonBreakingSpacesToSpaces(stringToMatch2);

                // Runs after the non-breaking-space conversion so the white-space setting also
                // applies to spaces that began as U+00A0.
                stringToMatch2 = modifyWhiteSpace(stringToMatch2);

                if (caseSensitivity) {
                    if (key2.equals(stringToMatch2)) {
                        return true;
                    }
                } else {
                    if (key2.equalsIgnoreCase(stringToMatch2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static String getOperatorText() {
        return "=";
    }

    /**
     * Any setting other than the three handled here, including null, leaves the string unchanged.
     */
    private String modifyWhiteSpace(final String input) {

        String modified = input;

        if (whiteSpaceSetting == WhiteSpace.REMOVE_ALL) {
            modified = StringUtil.stripWhitespace(modified);
        } else if (whiteSpaceSetting == WhiteSpace.REMOVE_LEADING_AND_TRAILING) {
            // String.trim removes characters up to U+0020 from both ends, so " Paris " becomes
            // "Paris".
            modified = input.trim();
        } else if (whiteSpaceSetting == WhiteSpace.NORMALIZE) {
            modified = StringUtil.normalizeWhitespace(modified);
        }

        return modified;
    }
}
