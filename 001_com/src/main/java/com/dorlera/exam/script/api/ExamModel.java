package com.dorlera.exam.script.api;

/**
 * Value Object representing the current exam.
 * This object is by the comet API to the scripting environment
 * to access information about the current exam.
 */
public interface ExamModel {

    /**
     * The client ID for this exam.
     * @return this exam's client ID
     */
    public int getClientId();

    /**
     * The client name associated with this exam.
     * @return the client name
     */
    public String getClientName();
    
    /**
     * The registration ID for this exam
     * @return this exam's registration ID
     */
    @Deprecated
    public String getRegistrationID();

    /**
     * The seriesCode is the unique value that
     * identifies the set of items for this exam.
     * @return The series code
     */
    public String getSeriesCode();

    /**
     * The logical name of the exam
     * @return TheName of the exam
     */
    public String getName();

    /**
     * The title of the exam
     * @return Get the title
     */
    public String getTitle();

    /**
     * The version of this exam.
     * @return The exam version
     */
    public String getVersion();


    /**
     * Gets the language code of the language version of the
     * exam this driver defines.
     * @return the language code of this exam version
     */
    public String getLanguageCode();


	/**
	 * The exam version ID.
	 * @return exam's version ID.
	 */
	public Integer getExamVersionID();

    /**
     * Indicates if this exam is a left to right exam.
     * @return true if language displays left to right otherwise false.
     */
    public boolean isLeftToRight();
}
