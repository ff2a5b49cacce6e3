package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import java.util.regex.Pattern;

/**
 * Whitespace of QTI text as HTML shows it: each run of whitespace is one space.
 */
final class WhiteSpaceMutator {
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");
    private static final Pattern AROUND_PARAGRAPH_TAGS = Pattern.compile("\\s*(</?p(\\s[^>]*)?>)\\s*",
            Pattern.CASE_INSENSITIVE);

    private WhiteSpaceMutator() {
    }

    /**
     * Makes each run of whitespace in character data one space.
     */
    static String mutateCDATA(String text) {
        return WHITESPACE.matcher(text).replaceAll(" ");
    }

    /**
     * Makes each run of whitespace in XHTML one space, and drops whitespace next to paragraph tags,
     * where HTML shows none.
     */
    static String mutateParagraphWhiteSpace(String xhtml) {
        return AROUND_PARAGRAPH_TAGS.matcher(mutateCDATA(xhtml)).replaceAll("$1");
    }
}
