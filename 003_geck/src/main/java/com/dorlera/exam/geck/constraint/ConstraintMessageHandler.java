/*
 * Collects constraint messages from the message queue and counts how many times each distinct
 * result was seen, keeping statistical and content-area results in separate maps. Because
 * ConstraintMessage equality covers source, text and outcome, each map holds at most two entries
 * per described constraint, one satisfied and one not. report turns the statistical counts into
 * readable lines; parse messages are ignored.
 */
package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.message.Message;
import com.dorlera.exam.geck.message.MessageHandler;
import com.dorlera.exam.geck.message.MessageSource;
import com.dorlera.exam.geck.message.ParseMessage;

import java.util.HashMap;
import java.util.Map;

public final class ConstraintMessageHandler implements MessageHandler {
    /**
     * Keyed by message equality; the value is how many equal messages have been handled.
     */
    private final Map<ConstraintMessage, Integer> statConstraintMessages;
    private final Map<ConstraintMessage, Integer> caConstraintMessages;

    public ConstraintMessageHandler() {
        statConstraintMessages = new HashMap<ConstraintMessage, Integer>();
        caConstraintMessages = new HashMap<ConstraintMessage, Integer>();
    }

    @Override
    public void handle(Message message) {
        if (message instanceof ConstraintMessage) {
            if (message.getMessageSource().equals(MessageSource.STATISTICAL_CONSTRAINT)) {
                // A first sighting stores 1 and later ones store the previous count plus one; e.g.
                // three equal unsatisfied messages leave a count of 3. Messages of other types or
                // sources are dropped.
                Integer count = statConstraintMessages.get(message);
                statConstraintMessages.put((ConstraintMessage)message, count == null ? 1 : ++count);
            } else if (message.getMessageSource().equals(MessageSource.CONTENT_AREA_CONSTRAINT)) {
                Integer count = caConstraintMessages.get(message);
                caConstraintMessages.put((ConstraintMessage)message, count == null ? 1 : ++count);
            }
        }
    }

    @Override
    public void handleParseMessage(ParseMessage parseMessage) {}

    public String report() {
        StringBuilder sb = new StringBuilder("Constraint satisfaction report: the following trials show the number " +
                "of times a solution was sought for a constraint. " +
                "This may give an indication of which constraints were the most difficult " +
                "and the easiest to satisfy.");

        sb.append(String.format("%nStatistical Constraints:%n"));
        // Only the statistical map is written into the report.
        sb.append(reportForCollection(statConstraintMessages));

        return sb.toString();
    }

    /**
     * HashMap iteration order is not defined, so the lines may come out in any order between runs.
     */
    private static StringBuilder reportForCollection(Map<ConstraintMessage, Integer> messages) {
        StringBuilder sb = new StringBuilder();

        if (!messages.isEmpty()) {
            for (Map.Entry<ConstraintMessage, Integer> entry : messages.entrySet()) {
                ConstraintMessage msg = entry.getKey();
                int count = entry.getValue();

                if (msg.wasSatisfied()) {
                    // Produces e.g. "AverageConstraint {mdKey=..., range=...} was satisfied 4
                    // times" ending with the platform line separator from %n.
                    sb.append(String.format("%s was satisfied %d times%n", msg.getText(), count));
                } else {
                    sb.append(String.format("%s was not satisfied %d times%n", msg.getText(), count));
                }
            }
        }

        return sb;
    }
}
