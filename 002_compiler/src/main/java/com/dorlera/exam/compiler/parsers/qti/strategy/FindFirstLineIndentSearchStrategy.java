package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.List;

import vue.exam.core.content.ContentNode;

/**
 * Finds the first-line indent (in characters) that the innermost element giving an
 * {@value #INDENT} attribute sets, or null when none does or the value is no whole number.
 */
public final class FindFirstLineIndentSearchStrategy implements QTIParserSearchStrategy {
    static final String INDENT = "indent";

    @Override
    public Object search(List<Element> elements, List<ContentNode> nodes) {
        for (Element element : elements) {
            String indent = element.getAttributeValue(INDENT);
            if (indent != null) {
                try {
                    return Integer.valueOf(indent.trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
