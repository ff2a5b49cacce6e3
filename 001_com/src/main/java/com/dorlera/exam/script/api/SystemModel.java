package com.dorlera.exam.script.api;

import com.dorlera.util.Date;

import java.text.DateFormat;
import java.util.List;

import vue.exam.core.script.api.Action;

/**
 * Value Object containing a system snapshot used for scripting/logic
 * level decisions. This object is by the comet API to the scripting environment
 * to access information about the current assessment.
 */
public interface SystemModel {

    /**
     * Get the current user.
     *
     * @return the user
     */
    public UserModel getUser();
    
    /**
     * Returns the exam details model.
     * @return the exam details model instance.
     */
    public ExamModel getExamInformation();

    /**
     * Get the center associated with the current user.
     * @return the center model
     */
    public CenterModel getCenterInformation();
    
    /**
     * Get the delivery information associated with the current user's test session.
     * @return the delivery model
     */
    public DeliveryModel getDeliveryInformation();

    /**
     * Get the translation label for the given action.
     * @param action the action being translated
     * @return the translation label
     */
    public String getActionLabel(Action action);
    
    /**
     * Returns the top level section for this assessment
     * @return the section model
     */
    public SectionModel getAssessment();

    /**
     * Returns the current section
     * @return the section model for the current section
     */
    public SectionModel getCurrentSection();
    
    /**
     * Returns the named section
     * @param name name of the section
     * @return the section model for the section
     */
    public SectionModel getSection(String name);
    
    /**
     * Returns the named score for the given section.
     * @deprecated Use {@link #getSection(String)} and {@link SectionModel#getScore()} instead
     * @param sectionName the name of the section
     * @param scoreName the name of the score
     * @return score value for the specified score name.
     */
    @Deprecated
    String getSectionScore(final String sectionName, final String scoreName);
    
    /**
     * Get a model representing a variable with the given name
     * @param scope the scope of the variable
     * @param name the name of the variable
     * @return model representing the variable
     */
    public VariableModel getVariable(final String scope, final String name);
    
    /**
     * @return A model representation of the item that is currently being displayed to the user,
     * or null if there is no current item.
     */
    public ItemModel getCurrentItem();
    
    /**
     * @param id the id of the item
     * @return A model representation of the requested item
     */
    public ItemModel getItem(String id);
    
    /**
     * Formats a Date to a String using the default Locale and DateFormat, as configured by the system admin
     * @param date the date to format
     * @return a String representation of the given date
     */
    public String formatDate(Date date);
    
    /**
     * Formats a Date to a String using the default Locale and the given DateFormat
     * @param date the date to format
     * @param dateFormat the format to use
     * @return a String representation of the given date
     */
    public String formatDate(Date date, DateFormat dateFormat);

    /**
     * Formats the current Date to a String using the specified pattern and Locale
     * @param pattern the SimpleDateFormat pattern to use
     * @param language the language component of the Locale to use
     * @param country the country component of the Locale to use
     * @return a String representation of the current date
     */
    public String formatCurrentDate(String pattern, String language, String country);

    /**
     * Gets a reporting group based on the specified name.
     * @param name name of the reporting group to get.
     * @return a ReportingGroupModel.
     */
    public ReportingGroupModel getReportingGroup(String name);

    /**
     * Get all reporting groups.
     * @return a List of ReportingGroupModel.
     */
    public List<? extends ReportingGroupModel> getAllReportingGroups();

}
