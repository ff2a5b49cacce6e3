package com.dorlera.exam.script.api;

/**
 * A script variable, which exposes only its value as a string.
 */
public interface VariableModel {

    /**
     * Gets the String value for the variable
     * @return String value of the variable
     */
    public String valueAsString();
}
