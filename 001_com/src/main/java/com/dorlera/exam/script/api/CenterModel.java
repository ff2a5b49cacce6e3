package com.dorlera.exam.script.api;

/**
 * Value Object representing a centers information. This object is by the comet API to the scripting environment
 * to access information about a center/location
 */
public interface CenterModel {

    /**
     * Get the center's ID.
     * @return a id
     */
    public String getID();
}
