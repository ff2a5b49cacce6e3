package vue.exam.core.script.api;

import com.dorlera.exam.script.api.SystemModel;

import java.util.LinkedList;
import java.util.List;

import vue.exam.core.util.Duration;

/**
 * <p>
 * This interface defines all the read-only methods/attributes in the <code>SystemModel</code>.
 * </p>
 */


public interface ImmutableSystem extends Scriptable, SystemModel {

    /**
     * These layout and page-entry accessors are deprecated, like ImmutableSection.getPageEntries,
     * so new scripts should not come to depend on page entries.
     */
    @Deprecated
    List<String> getDisplayTextResponses(String layoutID, String reportingGroupID);

    @Deprecated
    LinkedList<ImmutablePageEntry> getPageEntries(String layoutID);

    @Deprecated
    LinkedList<ImmutablePageEntry> getPageEntries();

    @Deprecated
    long getITSOptions();

    @Deprecated
    long getITSTimeExtension();

    /**
     * Returns a collection of all the sections.
     */
    List<ImmutableSection> getAllSections();

    /**
     * Returns a collection of all the reporting groups.
     */
    @Override
    List<ImmutableReportingGroup> getAllReportingGroups();

    Installation getInstallation();

    /**
     * Returns an object providing read-only access to information on the Center the current examinee is assigned to.
     */
    ImmutableCenter getCenterInformation();

    /**
     * Returns an object providing read-only access to information on the Exam associated with the current Assessment.
     */
    ImmutableExam getExamInformation();

    /**
     * Returns an object providing read-only access to information on the Current Administration.
     */
    ImmutableAdministrator getAdministrator();

    ImmutableDelivery getDeliveryInformation();

    ImmutableUser getUser();

    /**
     * getResponse, getReportingGroup, getItem and getSection have matching has* checks below. Use
     * them first when an ID may not exist in the exam definition.
     */
    ImmutableResponse getResponse(String id);

    ImmutableReportingGroup getReportingGroup(String id);

    /**
     * Variables are looked up by scope and ID together, so the same ID may appear under different
     * scopes.
     */
    ImmutableVariable getVariable(String scope, String id);

    ImmutableItem getCurrentItem();

    ImmutableItem getItem(String identifier);

    ImmutableSection getSection(String identifier);

    ImmutableSection getAssessment();

    ImmutableSection getCurrentSection();

    /**
     * Returns the number of rendered pages as a count of the layout elements that are at the top level of the section
     * hierarchy for the current section.
     */
    int getNumberOfPages();

    /**
     * Returns the currently occupied page (1 based).
     * If there is no current section, the return value is -1.
     */
    int getCurrentPageNumber();

    /**
     * Returns the names of the open object banks.
     */
    List<String> getOpenObjectBankNames();

    /**
     * Returns true if color accommodations are enabled.
     */
    boolean hasColorAccommodationsEnabled();

    /**
     * The zoom check pairs with the colour accommodations check above, and each is reported
     * independently.
     */
    boolean hasZoomAccommodationsEnabled();

    /**
     * Gets the driver defined duration override if one exists.
     *
     * @return The duration override expressed in seconds. If no duration override exists then -1 will be returned.
     */
    long getDurationOverride();

    /**
     * Logs an exception to the exam logs (exception.log, script.log) in order to assist in debugging.
     *
     * @param exception An exception to be logged. Included in the event message (and logged) are the current
     *                  containing script name, line number, and the exception stack trace.
     */
    void log(Throwable exception);

    ImmutableDriverScript getDriverScript();

    /**
     * Logs a message to the exam logs (script.log) in order to assist in development.
     *
     * @param message A message to be logged. Included in the event message (and logged) are the current
     *                containing script name and line number.
     */
    void log(String message);

    /**
     * Returns true if there is a response inside the <code>ExamDefinition</code> tree with the specified ID.
     */
    boolean hasResponse(String identifier);

    /**
     * Returns true if there is an item inside the <code>ExamDefinition</code> tree with the specified ID.
     */
    boolean hasItem(String identifier);

    /**
     * Counterpart to getReportingGroup, in the same way that hasItem, hasSection and hasResponse
     * pair with their getters.
     */
    boolean hasReportingGroup(String identifier);

    /**
     * Using the <code>TimingProvider</code>, this method returns a Timing Duration for a specific layout, person,
     * subtest, and section combination.  Modifications to the resulting Duration will be thrown away.
     */
    Duration findAdjustedDuration(String layoutElementID, String personID, String subtestID, String sectionID);

    /**
     * Returns a boolean indicating whether or not the specified section exists in the exam definition.
     */
    boolean hasSection(String identifier);
}
