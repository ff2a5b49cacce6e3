package com.dorlera.exam.compiler.parsers.qti.strategy;

import com.dorlera.exam.compiler.Logger;
import com.dorlera.exam.compiler.parsers.xml.Element;

import java.util.List;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;

/**
 * Gathers the font that the elements enclosing the current text element give (fontface and
 * fontsize, or font_face and font_size; the innermost element giving one wins).
 */
public final class CompositeFontSearchStrategy implements QTIParserSearchStrategy {
    private static final String FACE = "fontface";
    private static final String SIZE = "fontsize";

    private final Logger logger;

    public CompositeFontSearchStrategy(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Object search(List<Element> elements, List<ContentNode> nodes) {
        String face = null;
        String size = null;
        // The first element is the text element itself, whose own font is its logical style.
        for (Element element : elements.subList(Math.min(1, elements.size()), elements.size())) {
            if (face == null) {
                face = element.getAttributeValue(FACE, element.getAttributeValue(AttributeKey.FONT_FACE.toString()));
            }
            if (size == null) {
                size = element.getAttributeValue(SIZE, element.getAttributeValue(AttributeKey.FONT_SIZE.toString()));
            }
        }
        if (size != null) {
            try {
                Integer.parseInt(size.trim());
            } catch (NumberFormatException e) {
                logger.error(String.format("Cannot convert font size [%s] to a number", size));
                size = null;
            }
        }
        return new Result(face, size == null ? null : size.trim());
    }

    /**
     * The font found; it applies to text as a font tag for what the text element does not set
     * itself.
     */
    public static final class Result {
        private final String face;
        private final String size;

        private Result(String face, String size) {
            this.face = face;
            this.size = size;
        }

        public boolean isValid() {
            return face != null || size != null;
        }

        public void applyFormatting(StringBuilder text, Element element) {
            StringBuilder tag = new StringBuilder();
            if (face != null && element.getAttributeValue(FACE) == null) {
                tag.append(" face=\"").append(face).append('"');
            }
            if (size != null && element.getAttributeValue(SIZE) == null) {
                tag.append(" size=\"").append(size).append('"');
            }
            if (tag.length() > 0) {
                text.insert(0, "<font" + tag + ">").append("</font>");
            }
        }
    }
}
