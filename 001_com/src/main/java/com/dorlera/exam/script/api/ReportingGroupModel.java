package com.dorlera.exam.script.api;

/**
 * ReportingGroup model for script hook phase
 *
 */
public interface ReportingGroupModel {

    /**
     * Get the title for the reporting group.
     */
    String getTitle();

    /**
     * Get the name for the reporting group.
     */
    String getName();

    /**
     * Get a model representing a variable with the given name
     *
     * @param name the name of the variable
     * @return model representing the variable
     */
    VariableModel getVariable(String name);

    /**
     * Get the String value for a variable with the given name
     *
     * @param name the name of the variable
     * @return String value of the variable
     */
    String getVariableValue(String name);

    /**
     * Gets a score for this reporting group.
     * @return score value
     */
    String getScore();
    
    /**
     * Gets a grade for this reporting group
     * @return grade value
     */
    String getGrade();
    
    /**
     * Gets a raw score for this reporting group
     * @return rawScore value
     */
    String getRawScore();

    /**
     * Gets the item count for this reporting group
     * @return number of items a section contains
     */
    int getItemCount();

    /**
     * Gets the number of scored items in this reporting group
     * @return number of scored items
     */
    int getScoredCount();

    /**
     * Gets the number of correct items in this reporting group
     * @return number of correct items
     */
    int getCorrectCount();

}
