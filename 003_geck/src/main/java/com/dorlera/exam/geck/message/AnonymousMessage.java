/*
 * Holds a fixed priority and non-empty text as a plain message with source ANONYMOUS. Ordering
 * against any Message compares only the integer values of the two priorities.
 */
package com.dorlera.exam.geck.message;

public class AnonymousMessage implements Message {

    private final Priority priority;

    private final String text;

    /**
     * A null priority or null text throws NullPointerException, and empty text throws
     * IllegalArgumentException, so getText never returns null or an empty string.
     */
    public AnonymousMessage (final Priority priority, final String text) {
        if (priority == null) {
            throw new NullPointerException("Null: priority");
        }

        if (text == null) {
            throw new NullPointerException("Null: text");
        }

        if (text.isEmpty()) {
            throw new IllegalArgumentException("Empty: text");
        }

        this.priority = priority;
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }
    
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof Message)) {
            throw new IllegalArgumentException("Expected a Message");
        }
        
        // Example: an INFO message against an ERROR one compares 100 with 300 and returns a
        // negative value.
        return getPriority().asInt().compareTo(((Message) o).getPriority().asInt());
    }

    @Override
    public MessageSource getMessageSource() {
        return MessageSource.ANONYMOUS;
    }
}
