package com.dorlera.exam.script.api;

import com.dorlera.util.Date;

/**
 * Value Object representing a users registration for a given test/exam. This object
 * is by the comet API to the scripting environment to access information about the users
 * registration for the current assessment.
 */
public interface DeliveryModel {

    /**
     * Get the registration ID.
     * @return this registration id
     */
    public String getRegistrationID();

    /**
     * The validation code for the delivery.
     * @return the deliveries validation code
     */
    public String getValidationCode();

    /**
     * Get the delivery date.
     * @return when this delivery occured
     */
    public Date getDeliveryDate();

    /**
     * Get the delivery date formatted with the given pattern.
     * @param pattern formatting pattern
     * @return formatted date
     */
    String getDeliveryDate(String pattern);
}
