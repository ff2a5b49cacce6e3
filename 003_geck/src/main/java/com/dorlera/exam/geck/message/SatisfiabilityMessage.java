package com.dorlera.exam.geck.message;

public class SatisfiabilityMessage implements Message {

    private final boolean satisfied;

    public SatisfiabilityMessage (final boolean satisfied) {
        this.satisfied = satisfied;
    }

    @Override
    public MessageSource getMessageSource() {
        // There is no source of its own for satisfiability.
        return MessageSource.ANONYMOUS;
    }

    @Override
    public String getText() {
        return satisfied ? "The constraints are satisfiable." : "The constraints are not satisfiable.";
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

        // Two satisfiability messages order unsatisfiable first. Against any other message, only
        // priority is compared.
        if (o instanceof SatisfiabilityMessage) {
            return Boolean.compare(satisfied, ((SatisfiabilityMessage) o).isSatisfied());
        }

        return getPriority().asInt().compareTo(((Message) o).getPriority().asInt());
    } 

    public boolean isSatisfied () {
        return satisfied;
    }
}
