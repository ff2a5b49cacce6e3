package vue.exam.core.script.api;

import com.dorlera.exam.script.api.SectionModel;

import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import vue.exam.core.util.Duration;

/**
 * <p>
 * Defines the interface for the read-only section object used with the driver scripting.
 * </p>
 *
 * @see SectionModel
 */

public interface ImmutableSection extends Groupable, SectionModel {
    /**
     * <p>This method returns a collection of read-only {@link ImmutablePageEntry}s.</p>
     *
     * @deprecated
     */
    @Deprecated
    LinkedList<ImmutablePageEntry> getPageEntries();

    /**
     * <p>This method returns a read-only {@link ImmutablePageEntry}.</p>
     *
     * @deprecated
     */
    @Deprecated
    ImmutablePageEntry getPageEntry(String identifier);

    /**
     * The override narrows the return type to LinkedList<ImmutableSection>, so scripts walking
     * child sections stay on the read-only type.
     */
    @Override
    LinkedList<ImmutableSection> getChildSections();

    String getCutScore();

    int getAnsweredCount();

    int getDeliveredCount();

    int getSkippedCount();

    int getDisplayCount();

    int getIncorrectCount();

    int getUnscoredCount();

    /**
     * Returns the title of a section variable.
     */
    String getVariableTitle(String sectionVariable);

    /**
     * Returns the section variable with the given name.
     */
    ImmutableVariable getVariable(String sectionVariable);

    /**
     * Returns the names of the section's variables.
     */
    Set<String> getVariableNames();

    ImmutableItem getItem(String itemID);

    /**
     * <p>Once a section has been closed, returns the value of a property from the clients section score file.</p>
     */
    @Deprecated
    String getScore(String propertyID);

    /**
     * Both time accessors return boxed Long, so callers must allow for null before unboxing.
     */
    Long getTimeUsed();

    Long getTotalTimeUsed();

    /**
     * <p>Returns the metadata value associated with the section.</p>
     */
    String getMetadataValue(String sectionMetadata);

    Map<String, Object> getMetadata();

    String getScoreMax();

    String getScoreMin();

    boolean isScored();

    boolean isEvaluated();

    /**
     * getSelectedCount returns a boxed Integer. Check hasSelectedCount first rather than unboxing
     * the result directly.
     */
    boolean hasSelectedCount();

    Integer getSelectedCount();

    Duration getSegmentedDuration();

    /**
     * Returns the total number of seconds allocated to the delivery for this section.
     */
    Long getTotalDuration();

    /**
     * Returns the total number of seconds remaining for the delivery if it has been timed.
     * Otherwise, null will be returned. It does not matter whether timing information pertains to a section, subsection,
     * or the entire assessment.
     */
    Long getTotalTimeRemaining();

    ImmutableSection getParent();

    /**
     * Returns true if this {@link ImmutableSection} is an ancestor of the specified section. If it is
     * itself then return false.
     */
    boolean isAncestor(ImmutableSection section);
}
