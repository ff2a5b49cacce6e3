package com.dorlera.exam.compiler.parsers.qti.util;

import com.dorlera.exam.compiler.Logger;

/**
 * Turns the text of an attribute into the typed value its AttributeKey holds.
 */
public interface AttributeValueConstructor {

    /**
     * Returns the typed value, or null after logging an error when the text does not fit.
     */
    Object makeTypedAttributeValue(String name, String value, Logger logger);
}
