package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

/**
 * Class representing an X-File corresponding to Status file interface from Test Driver to Data Manager
 *
 */
public class StatusFile extends ExchangeFile
{
	/**
	 * Name of the Status section.
	 */
	public final static String STATUS_SECTION_NAME = "Status";

	/**
	 * Name of the Workstation field.
	 */
	public final static String STATUS_WORKSTATION = "Workstation";

	/**
	 * Name of the Candidate Name field.
	 */
	public final static String STATUS_CANDIDATE_NAME = "CandidateName";

	/**
	 * Name of the Delivery Item field.
	 */
	public final static String STATUS_DELIVERY_ITEM_TYPE = "DeliveryItemType";

	/**
	 * Name of the State field.
	 */
	public final static String STATUS_STATE = "State";

	/**
	 * Name of the Time Remaining field.
	 */
	public final static String STATUS_TIME_REMAINING = "TimeRemaining";

	/**
	 * Name of the Priority field.
	 */
	public final static String STATUS_PRIORITY = "Priority";

	/**
	 * Name of the Summon field.
	 */
	public final static String STATUS_SUMMON = "Summon";

	/**
	 * Name of the Exam Series field.
	 */
	public final static String STATUS_EXAM_SERIES = "ExamSeries";

	/**
	 * Name of the Exam Title field.
	 */
	public final static String STATUS_EXAM_TITLE = "ExamTitle";

	/**
	 * Name of the Notes field.
	 */
	public final static String STATUS_EXAM_NOTES = "Notes";

	/**
	 * Internal signature for the descriptor
	 */
	public static final String SIGNATURE_STATUS = "dm-status";

	/**
	 * Definition of the sections for the Status interface
	 */
	public static final SectionDescriptor[] SECTION_DESCRIPTORS =
	{
			new SectionDescriptor(STATUS_SECTION_NAME, false, false, null)
	};

	/**
	 * Basic constructor
	 * @param name The name (and path) fo the file to create
	 */
	public StatusFile(String name)
	{
		// The "dm-status" signature and the one-entry SECTION_DESCRIPTORS array are shared by
		// every instance. This array declares "Status" as the only section this file type
		// describes, so any new section needs a new descriptor here.
		super(name, SIGNATURE_STATUS, SECTION_DESCRIPTORS);
	}

	/**
	 * Convenience method to get the status section
	 * @return The status section
	 * @throws ExchangeFileException There was an error communicating with the file.
	 */
	public ExchangeFileSection getStatus() throws ExchangeFileException
	{
		// The section is looked up by STATUS_SECTION_NAME, so renaming that constant changes which
		// section is read. Any ExchangeFileException from getSection reaches the caller unchanged.
		return getSection(STATUS_SECTION_NAME);
	}
}
