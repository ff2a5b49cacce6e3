/*
 * Tags the kind of each message; PARSE selects the parse path in dispatch.
 */
package com.dorlera.exam.geck.message;

public enum MessageSource {
    
    ANONYMOUS,
    PARSE,
    VALIDATION,
    CONTENT_AREA_CONSTRAINT,
    STATISTICAL_CONSTRAINT,
    DENSITY,
    DENSITY_PROGRESS
}
