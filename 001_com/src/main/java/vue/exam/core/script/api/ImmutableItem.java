package vue.exam.core.script.api;

import com.dorlera.exam.script.api.ItemModel;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import vue.exam.driver.control.providers.timing.TimingMode;

/**
 * <p>
 * Defines the interface for the read-only item object used with the driver scripting.
 * </p>
 */
public interface ImmutableItem extends Scriptable, ItemModel {
    int getMaxResponses();

    String getFirstResponseValue();

    /**
     * Gets the elapsed processing time of the item in milliseconds.
     */
    long getElapsedTime(TimingMode... timingMode);

    String getName();

    String getTitle();

    /**
     * The version string is separate from getMasterGUID and getRevisionGUID below. Nothing on this
     * interface ties the string to either UUID.
     */
    String getVersion();

    /**
     * Gets the name-value value map of the metadata.  Modifications to this map are thrown away.
     */
    Map<String, Object> getMetadata();

    /**
     * Gets the value of a variable.
     */
    String getVariableValue(String variableName);

    /**
     * Gets the title of a response variable.
     */
    String getVariableTitle(String variableName);

    /**
     * Gets a list of the variable definitions for this item. Modifications to this collection will be thrown out.
     */
    Set<ImmutableVariable> getVariables();

    /**
     * Gets the {@link ImmutableResponseRuleSet} object for this item if one exists, otherwise return null.
     */
    ImmutableResponseRuleSet getResponseRuleSet();

    /**
     * Gets the parent {@link ImmutableSection} of this {@link ImmutableItem} if one exists, otherwise null.
     */
    ImmutableSection getParent();

    /**
     * Gets the IRT statistics object for this {@link ImmutableItem}.
     */
    ImmutableIRTStatistics getIRTStatistics();

    /**
     * Gets a list of objective for this item. Modifications to this collection will be thrown out.
     */
    List<ImmutableObjective> getObjectives();

    /**
     * <p>
     * Gets a read only {@link ImmutableResponse} object for a specified response id, or null if
     * the response does not exist.
     * </p>
     */
    ImmutableResponse getResponse(String responseIdentifier);

    /**
     * <p>
     * Gets a read only {@link ImmutableResponse} objects for all the known responses on this item at this time.
     * If no responses, then an empty array will be returned.
     * </p>
     */
    ImmutableResponse[] getResponses();

    /**
     * Checks to determine whether this item has already been presented to the candidate.
     */
    boolean isPresented();

    /**
     * Returns true if the item has been answered.
     */
    boolean isAnswered();

    /**
     * Returns true if this Item has been logically skipped by the ItemSelection Algorithm in this delivery.
     */
    boolean isSkipped();

    /**
     * <p>
     * Checks to determine whether the item is correct. For many item responses, the correctness is reported
     * by a response variable on the item.
     * </p>
     */
    boolean isCorrect();

    /**
     * isComplete is declared apart from isAnswered, isSkipped and isCorrect. None of them is
     * defined here in terms of the others, so do not assume one implies another.
     */
    boolean isComplete();

    /**
     * Gets the maximum amount of processing time that is specified for this item.
     */
    long getMaxProcessingTime();

    /**
     * Gets the UUID for the master version of this item.
     * This value is associated with all revisions of this item, unlike
     * the getRevisionGUID method which is unique for every revision.
     * This value may be null.
     */
    UUID getMasterGUID();

    /**
     * Gets the UUID for this revision of this item.
     * This value is unique for every revision of an item, unlike
     * the getMasterGUID method which is shared by all revisions.
     */
    UUID getRevisionGUID();

    boolean isFullScreen();

    /**
     * Returns audit data for this item.
     * Modifications to this map will be thrown out.
     */
    Map<String, Object> getAuditData();
}
