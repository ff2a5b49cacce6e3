/*
 * Shared contract: a source, text and priority, plus raw Comparable ordering.
 */
package com.dorlera.exam.geck.message;

public interface Message extends Comparable {

    MessageSource getMessageSource();
    
    String getText();
    
    Priority getPriority();
}
