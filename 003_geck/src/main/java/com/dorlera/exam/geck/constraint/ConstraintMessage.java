/*
 * Immutable record of one constraint check: where it came from, the text describing the constraint
 * and whether it was satisfied. The constructor accepts only the two constraint sources and a
 * non-empty text. Equality and hash cover all three fields, so a handler can count repeated
 * identical results by using messages as map keys, while compareTo orders constraint messages by
 * outcome and falls back to priority for other message types.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.message.Message;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.message.Priority;

public class ConstraintMessage implements Message {
    private final MessageSource messageSource;
    private final String message;
    private final boolean satisfied;

    public ConstraintMessage(MessageSource messageSource, String message, boolean satisfied) {
        if (messageSource == null) {
            throw new IllegalArgumentException("Null: messageSource");
        }

        if (!MessageSource.CONTENT_AREA_CONSTRAINT.equals(messageSource) &&
                !MessageSource.STATISTICAL_CONSTRAINT.equals(messageSource)) {
            throw new IllegalArgumentException(
                    "Required a message source of either content area constraint or statistical constraint");
        }

        if (message == null) {
            throw new IllegalArgumentException("Null: message");
        }

        if (message.isEmpty()) {
            throw new IllegalArgumentException("Empty: message");
        }

        this.messageSource = messageSource;
        this.message = message;
        this.satisfied = satisfied;
    }

    @Override
    public MessageSource getMessageSource() {
        return messageSource;
    }

    public boolean wasSatisfied() {
        return satisfied;
    }

    @Override
    public String getText() {
        return message;
    }

    @Override
    public Priority getPriority() {
        // Every constraint message has TRACE priority, which is the value compared against
        // non-constraint messages in compareTo.
        return Priority.TRACE;
    }

    @Override
    public int compareTo(Object o) {
        if (!(o instanceof Message)) {
            throw new IllegalArgumentException("Expected a Message");
        }

        if (o instanceof ConstraintMessage) {
            // Boolean ordering puts false first, so an unsatisfied message sorts before a
            // satisfied one; text and source are ignored here, so two different constraints with
            // the same outcome compare as 0.
            return Boolean.valueOf(satisfied).compareTo(((ConstraintMessage) o).wasSatisfied());
        } else {
            return getPriority().asInt().compareTo(((Message) o).getPriority().asInt());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConstraintMessage that = (ConstraintMessage) o;

        return satisfied == that.satisfied && message.equals(that.message)
                && messageSource == that.messageSource;

    }

    @Override
    public int hashCode() {
        // Source and text are non-null by construction, so the hash needs no null checks.
        int result = messageSource.hashCode();
        result = 31 * result + message.hashCode();
        result = 31 * result + (satisfied ? 1 : 0);
        return result;
    }
}
