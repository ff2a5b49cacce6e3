package com.dorlera.exam.script.api;

import java.util.LinkedList;

/**
 * A section of the assessment as seen by scripts. Time values are in milliseconds. A section with
 * no limit is reported two different ways: getDuration returns 0 and getTimeRemaining returns
 * null, so callers must test each one on its own terms. Sections can nest through
 * getChildSections. getVariableValue returns an empty string when the variable is missing, not
 * null.
 */
public interface SectionModel {
    /**
     * Gets the name for this section.
     * @return the name
     */
    public String getName();
    
    /**
     * Gets a title for this section.
     * @return the title
     */
    public String getTitle();


    /**
     * Gets the duration of the section in milliseconds. If there is no limit, this returns 0.
     * @return duration value
     */
    public long getDuration();

    /**
     * gets the number of milliseconds left. If there is no limit, this returns null.
     * @return time remaining value
     */
    public Long getTimeRemaining();
    
    /**
     * Returns a list of any child sections underneath this section.
     * @return a list of child sections.
     */
    public LinkedList<? extends SectionModel> getChildSections();
    
    /**
     * Get a model representing a variable with the given name
     * @param name the name of the variable
     * @return model representing the variable
     */
    public VariableModel getVariable(String name);
    
    /**
     * Get the String value for a variable with the given name
     * @param name the name of the variable
     * @return String value of the variable, or the empty string if the variable isn't found
     */
    public String getVariableValue(String name);
    
    /**
     * Gets a score for this section.
     * @return score value
     */
    public String getScore();
    
    /**
     * Gets a grade for this section
     * @return grade value
     */
    public String getGrade();
    
    /**
     * Gets a raw score for this section
     * @return rawScore value
     */
    public String getRawScore();    

    /**
     * Gets the item count for this section
     * @return number of items a section contains
     */
    public int getAnswerableCount();

    /**
     * Gets the number of scored items in this section
     * @return number of scored items
     */
    public int getScoredCount();

    /**
     * Gets the number of correct items in this section
     * @return number of correct items
     */
    public int getCorrectCount();
}
