package vue.exam.core.script.api;

import com.dorlera.exam.script.api.DeliveryModel;

/**
 * <p>
 * Defines the interface for the read-only delivery object used with the driver scripting.
 * </p>
 */
public interface ImmutableDelivery extends Scriptable, DeliveryModel {
    /**
     * Returns the number of delivery attempts the candidate has had for the assessment.
     */
    int getAttempts();

    /**
     * Returns the pooled break time remaining in milliseconds.
     */
    long getPooledBreakTimeRemaining();

    /**
     * Returns the pooled break time remaining for the given section as an HMS string (e.g. 00:45).
     */
    String getPooledBreakTimeRemaining(String sectionID);

    String getClientRegistrationID();
}
