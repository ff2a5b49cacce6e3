package com.dorlera.exam.geck.message;

public class SatisfiabilityMessage implements Message {

    public SatisfiabilityMessage (final boolean satisfied) {
    	// This can be useful information: should we log a message if the u constraints are not satisfiable.
    	System.err.println("Implement SatisfiabilityMessage.");
    }

    @Override
    public MessageSource getMessageSource() {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Priority getPriority() {
        return null;
    }
    
    @Override
    public int compareTo(Object o) {
      return 0;
    } 
}
