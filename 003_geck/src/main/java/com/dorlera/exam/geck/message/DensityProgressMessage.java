/*
 * Carries a whole-number progress percentage as an INFO message whose text reads like "40 percent
 * done.". Two such messages are ordered by percentage, and any other message by priority only.
 */
package com.dorlera.exam.geck.message;

public class DensityProgressMessage implements Message {

    private final int percentageProgress;


    public DensityProgressMessage (final int percentageProgress) {
        this.percentageProgress = percentageProgress;
    }

    @Override
    public MessageSource getMessageSource() {
        return MessageSource.DENSITY_PROGRESS;
    }

    @Override
    public String getText() {
        return percentageProgress + " percent done.";
    }

    @Override
    public Priority getPriority() {
        return Priority.INFO;
    }
    
    @Override
    public int compareTo(Object o) {
        if (!(o instanceof Message)) {
            throw new IllegalArgumentException("Expected a Message");
        }

        // Example: 40 against 75 returns a negative value. Against a non-progress message, the
        // value 100 for INFO is compared with the other message's priority.
        if (o instanceof DensityProgressMessage) {
            return Integer.valueOf(percentageProgress).compareTo(
             ((DensityProgressMessage) o).getPercentageProgress());
        }
        
        return getPriority().asInt().compareTo(((Message) o).getPriority().asInt());
    }
    
    public int getPercentageProgress () {
        return percentageProgress;
    }
}
