package com.dorlera.exam.driver.ui.swing.text;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;

/**
 * A change of a document's text that waits until all formatting has been applied. Inserts sort
 * by descending offset, so performing them in order leaves the offsets of the ones still to come
 * valid. Inserts at the same offset keep the order in which they were made.
 */
public abstract class DeferredInsert implements Comparable<DeferredInsert> {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    protected final int offset;
    private final long sequence = SEQUENCE.incrementAndGet();

    protected DeferredInsert(int offset) {
        this.offset = offset;
    }

    /**
     * Changes the document.
     */
    public abstract void perform(DefaultStyledDocument doc) throws BadLocationException, IOException;

    @Override
    public int compareTo(DeferredInsert other) {
        if (offset != other.offset) {
            return offset > other.offset ? -1 : 1;
        }
        return Long.compare(sequence, other.sequence);
    }

    /**
     * Replaces an image's range with its text, or a space when there is none, carrying the icon.
     */
    public static final class DeferredImageInsert extends DeferredInsert {

        private final int length;
        private final String text;
        private final MutableAttributeSet iconAttributes;

        public DeferredImageInsert(int offset, int length, String text, MutableAttributeSet iconAttributes) {
            super(offset);
            this.length = length;
            this.text = text;
            this.iconAttributes = iconAttributes;
        }

        @Override
        public void perform(DefaultStyledDocument doc) throws BadLocationException {
            doc.replace(offset, length, text == null || text.isEmpty() ? " " : text, iconAttributes);
        }
    }

    /**
     * Puts a script's result into the text with the attributes found at its offset. When replace
     * is set the result takes the place of the script's placeholder character; otherwise it is
     * inserted before it.
     */
    public static final class DeferredScriptInsert extends DeferredInsert {

        private final String text;
        private final boolean replace;

        public DeferredScriptInsert(int offset, String text, boolean replace) {
            super(offset);
            this.text = text;
            this.replace = replace;
        }

        @Override
        public void perform(DefaultStyledDocument doc) throws BadLocationException {
            final int at = offset;
            final AttributeSet attributes = doc.getCharacterElement(at).getAttributes().copyAttributes();
            if (replace) {
                doc.replace(at, 1, text, attributes);
            }
            else {
                doc.insertString(at, text, attributes);
            }
        }
    }
}
