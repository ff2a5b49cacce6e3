package vue.exam.core.script.api;

import com.dorlera.exam.script.api.ReportingGroupModel;

import java.util.Collection;

/**
 * <p>
 * Defines the interface for the read-only reporting group object used with the
 * driver scripting methods.
 * </p>
 */

public interface ImmutableReportingGroup extends Groupable, ReportingGroupModel {

    /**
     * Gets a variable for the reporting group.
     */
    ImmutableVariable getVariable(String variableName);

    /**
     * Returns a list of the variable names.
     */
    Collection<String> getVariableNames();

    /**
     * Gets the title of the specified reporting group variable.
     */
    String getVariableTitle(String reportingGroupVariableName);

    /**
     * Gets a subvariable string value.
     *
     * @param reportingGroupVariableName the reporting group variable to request from.
     * @param subVariableName            the sub-variable to request from.
     */
    String getSubvariableValue(String reportingGroupVariableName, String subVariableName);

    /**
     * Gets the cut score for this reporting group. This will be null if the property value
     * is unset.
     */
    String getCutScore();

    /**
     * Gets the maximum score that can be obtained for this reporting group. This will be null if
     * the property value is unset.
     */
    String getScoreMax();

    /**
     * Gets the minimum score that can be obtained for this reporting group. This will be null if
     * the property value is unset.
     */
    String getScoreMin();

    /**
     * Returns true if this reporting group is evaluated.
     */
    boolean isEvaluated();

    /**
     * Returns true if this reporting group is scored.
     */
    boolean isScored();

    /**
     * getCutScore, getScoreMax and getScoreMin above return String and may be null when unset.
     * These counts are primitive int and so are never null.
     */
    int getDisplayCount();

    int getSkippedCount();

    int getIncorrectCount();

    /**
     * Returns the count of items in this reporting group that are unscored.
     */
    int getUnscoredCount();
}
