package com.dorlera.exam.compiler.parsers.qti.ext.handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Normalises the white space of text element content as HTML does: a run of white space is one
 * space, except inside paragraphs styled white-space:pre-wrap, whose spaces and line breaks are
 * kept.
 */
final class WhiteSpaceMutator {

    private static final Pattern WHITE_SPACE = Pattern.compile("\\s+");

    /**
     * Group 1 is the open tag, group 2 the paragraph's content.
     */
    private static final Pattern PRE_WRAP_PARAGRAPH = Pattern.compile(
        "(<p\\b[^>]*white-space\\s*:\\s*pre-wrap[^>]*>)(.*?)(?=</p\\s*>)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private WhiteSpaceMutator() {
    }

    /**
     * Collapses each run of white space to one space.
     */
    static String mutateCDATA(String text) {
        return text == null ? "" : WHITE_SPACE.matcher(text).replaceAll(" ");
    }

    /**
     * Collapses white space as mutateCDATA does, outside pre-wrap paragraphs; inside them each
     * line break becomes a break tag and each space after another one a non-breaking space.
     */
    static String mutateParagraphWhiteSpace(String xhtml) {
        if (xhtml == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        Matcher matcher = PRE_WRAP_PARAGRAPH.matcher(xhtml);
        int end = 0;
        while (matcher.find()) {
            result.append(mutateCDATA(xhtml.substring(end, matcher.start()))).append(matcher.group(1));
            String kept = matcher.group(2).replace("\r\n", "\n").replace("\t", " ").replace("\n", "<br>");
            result.append(kept.replace("  ", " &nbsp;"));
            end = matcher.end();
        }
        return result.append(mutateCDATA(xhtml.substring(end))).toString();
    }
}
