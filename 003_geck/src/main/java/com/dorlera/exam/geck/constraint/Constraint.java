package com.dorlera.exam.geck.constraint;

/**
 * A grouping term for this package.  All constraints derive from this interface.
 */
public interface Constraint {
    /**
     * Formatting picks each constraint's formatter by its concrete class.
     */
    String getTypeName();
}
