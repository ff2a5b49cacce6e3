package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Finds the font that the elements enclosing the current one set (font_face, font_size and
 * font_style, the innermost setting of each winning).
 */
public final class CompositeFontSearchStrategy implements QTIParserSearchStrategy {
    private final Logger logger;

    /**
     * The font found: applyFormatting wraps text in a span with the font settings that the text's
     * own element does not set itself (fontface, fontsize).
     */
    public static final class Result {
        private final String face;
        private final Integer size;
        private final String style;

        private Result(String face, Integer size, String style) {
            this.face = face;
            this.size = size;
            this.style = style;
        }

        public boolean isValid() {
            return face != null || size != null || style != null;
        }

        public void applyFormatting(StringBuilder text, Element element) {
            StringBuilder css = new StringBuilder();
            if (face != null && element.getAttributeValue("fontface") == null)
                css.append("font-family: ").append(face).append("; ");
            if (size != null && element.getAttributeValue("fontsize") == null)
                css.append("font-size: ").append(size).append("pt; ");
            if (style != null)
                css.append("font-style: ").append(style).append("; ");
            if (css.length() > 0) {
                text.insert(0, "<span style=\"" + css.toString().trim() + "\">").append("</span>");
            }
        }
    }

    public CompositeFontSearchStrategy(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Object search(List<Element> elements, List<ContentNode> nodes) {
        String face = null;
        String size = null;
        String style = null;
        for (Element element : elements.subList(Math.min(1, elements.size()), elements.size())) {
            face = face != null ? face : element.getAttributeValue(AttributeKey.FONT_FACE.toString());
            size = size != null ? size : element.getAttributeValue(AttributeKey.FONT_SIZE.toString());
            style = style != null ? style : element.getAttributeValue(AttributeKey.FONT_STYLE.toString());
        }
        Integer points = null;
        if (size != null) {
            try {
                points = Integer.valueOf(size.trim());
            } catch (NumberFormatException e) {
                logger.warning("Font size " + size + " is not a whole number; it is ignored");
            }
        }
        return new Result(face, points, style);
    }
}
