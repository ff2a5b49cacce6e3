package com.dorlera.exam.xfile;

import com.dorlera.util.StringUtil;
import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileRecord;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

/**
 * Exchange file used to read the execution parameters of an exam delivery.
 */
public final class StartupFile extends ExchangeFile {

	private static final Logger LOG = Logger.getLogger(StartupFile.class);

	/**
	 * Name of the field holding the path to an XFP file.
	 */
	public static final String CUS_DEF_FLD_PATH = "Path";

	/**
	 * Name of the field holding the definition record type.
	 */
	public static final String CUS_DEF_FLD_TYPE = "Type";

	/**
	 * Default name of the restart mask file.
	 */
	public static final String DEFAULT_RESTART_MASK_FILE_NAME = "RestartExam.mask";

	/**
	 * This has the same text as EXAM_LANGUAGE_ID_KEY. This one names a field of a definition
	 * record, and the other names a key in the Exam section.
	 */
	public static final String DEF_FLD_EXAM_LANGUAGE_ID = "ExamLanguageID";

	/**
	 * Name of the field holding a definition name.
	 */
	public static final String DEF_FLD_NAME = "Name";

	/**
	 * Name of the field holding a path to an XFP file.
	 */
	public static final String DEF_FLD_PATH = "Path";

	/**
	 * Name of the field holding a version string.
	 */
	public static final String DEF_FLD_VERSION = "Version";

	/**
	 * Name of the section for holding information about section breaks.
	 */
	public static final String SECTION_BREAKS_SECTION = "SectionBreaks";

	/**
	 * Key for the candidate address line 1.
	 */
	public static final String ADDRESS1_KEY = "Address1";

	/**
	 * Key for the candidate address line 2.
	 */
	public static final String ADDRESS2_KEY = "Address2";

	/**
	 * Key for the candidate address line 3.
	 */
	public static final String ADDRESS3_KEY = "Address3";

	/**
	 * The administrator identifier is stored under the key ProctorID in the Exam section.
	 */
	public static final String ADMINISTRATOR_ID_KEY = "ProctorID";

	/**
	 * Key for the application directory.
	 */
	public static final String APPLICATION_DIRECTORY_KEY = "AppDir";

	/**
	 * Key for the number of test attempts on this exam.
	 */
	public static final String ATTEMPT_KEY = "Attempt";

	/**
	 * The value is read as a Long. isValid only warns when it is missing or zero, and fails when
	 * it is negative.
	 */
	public static final String POOLED_BREAK_TIME_REMAINING = "pooledBreakTimeRemaining";

	/**
	 * Key for the candidate's identifier.
	 */
	public static final String CANDIDATE_ID_KEY = "CandidateID";

	/**
	 * Section holding candidate information.
	 */
	public static final String CANDIDATE_SECTION = "Candidate";

	/**
	 * startup key CenterDir.
	 */
	public static final String CENTER_DIRECTORY_KEY = "CenterDir";

	/**
	 * Key for the candidate's city.
	 */
	public static final String CITY_KEY = "City";

	/**
	 * key for the ClientCandidateID from the client being delivered to.
	 */
	public static final String CLIENT_CANDIDATE_ID_KEY = "ClientCandidateID";

	/**
	 * key for the ClientID from the client being delivered to.
	 */
	public static final String CLIENT_ID_KEY = "ClientID";

	/**
	 * key for the ClientName from the client being delivered to.
	 */
	public static final String CLIENT_NAME_KEY = "ClientName";

	/**
	 * key for the ClientOwnerCode from the client being delivered to.
	 */
	public static final String CLIENT_OWNER_CODE_KEY = "ClientOwnerCode";

	/**
	 * Key for the client registration number.
	 */
	public static final String CLIENT_REGISTRATION_NUMBER_KEY = "ClientRegNo";

	/**
	 * This key is optional for validity. isValid logs a missing value but does not fail on it.
	 */
	public static final String CLIENT_SCORE_REPORT_NUMBER = "ClientScoreReportNumber";

	/**
	 * Key for the candidate's country.
	 */
	public static final String COUNTRY_KEY = "Country";

	/**
	 * key for the section containing the custom definitions to be used.
	 */
	public static final String CUSTOM_DEFINITION_SECTION = "CustomDefinitionData";

	/**
	 * key for the section containing custom strings to be used.
	 */
	public static final String CUSTOM_STRINGS_SECTION = "CustomStrings";

	/**
	 * Key for the number of custom definitions within the
	 * CustomDefinitionSection.
	 */
	public static final String CUS_DEF_RECORD_COUNT = "NCustomDefinitions";

	/**
	 * Key for the definition section.
	 */
	public static final String DEFINITION_SECTION = "DefinitionData";

	/**
	 * Name of the field holding a form string.
	 */
	public static final String DEF_FLD_FORM = "Form";

	/**
	 * Name of the field holding a GUID.
	 */
	public static final String DEF_FLD_GUID = "GUID";
	
	/**
	 * Name of the field holding a series code.
	 */
	public static final String DEF_FLD_SERIES = "SeriesCode";
	
	/**
	 * Name of the field holding the encryption key for the xmd file.
	 */
	public static final String DEF_FLD_ENCRYPTION_KEY = "EncryptionKey";
	
	/**
	 * Name of the field holding the InitializationVector for the xmd file.
	 */
	public static final String DEF_FLD_ENCRYPTION_IV = "EncryptionIV";

	/**
	 * Key for the number of definitions within the DefinitionSection.
	 */
	public static final String DEF_RECORD_COUNT = "NDefinitions";

	/**
	 * startup key Driver communications file.
	 */
	public static final String DELIVERY_MANAGER_COMMUNICATION_FILE_KEY = "ReturnCommunicationsFile";

	/**
	 * Key for the driver code.
	 */
	public static final String DRIVER_CODE_KEY = "DriverCode";
	/**
	 * Key for the driver identifier.
	 */
	public static final String DRIVER_ID_KEY = "DriverID";

	/**
	 * Key for the driver script.
	 */
	public static final String DRIVER_SCRIPT_KEY = "DriverScript";

	/**
	 * Key for event directory location.
	 */
	public static final String EVENT_DIRECTORY_KEY = "EventDir";

	/**
	 * Key for the exam file name.
	 */
	public static final String EXAM_FILE_KEY = "ExamFile";

	/**
	 * Key for the exam form.
	 */
	public static final String EXAM_FORM_KEY = "ExamForm";
	/**
	 * Key for the exam language identifier.
	 */
	public static final String EXAM_LANGUAGE_ID_KEY = "ExamLanguageID";

	/**
	 * Key for the language code.
	 */
	public static final String EXAM_LANGUAGE_KEY = "Language";

	/**
	 * Key for the exam name.
	 */
	public static final String EXAM_NAME_KEY = "ExamName";

	/**
	 * Key for the exam section of this file.
	 */
	public static final String EXAM_SECTION = "Exam";

	/**
	 * Key for the series code for the exam.
	 */
	public static final String EXAM_SERIES_CODE_KEY = "SeriesCode";

	/**
	 * Key for the exam series type.
	 */
	public static final String EXAM_SERIES_TYPE_KEY = "ExamSeriesType";

	/**
	 * Both getExamTitle and getTestTitle read this key.
	 */
	public static final String EXAM_TITLE_KEY = "TestTitle";
	/**
	 * Key for the exam version identifier.
	 */
	public static final String EXAM_VERSION_ID_KEY = "ExamVersionID";

	/**
	 * The record count of this section is held under WAIVER_RECORD_COUNT.
	 */
	public static final String WAIVERS_SECTION = "Waivers";

	/**
	 * This shares the text "Count" with PREVIOUS_RESULTS_RECORD_COUNT. Each is named by its own
	 * section's descriptor.
	 */
	public static final String WAIVER_RECORD_COUNT = "Count";

	/**
	 * The record count of this section is held under PREVIOUS_RESULTS_RECORD_COUNT.
	 */
	public static final String PREVIOUS_RESULTS_SECTION = "PreviousResults";

	public static final String PREVIOUS_RESULTS_RECORD_COUNT = "Count" ;

	/**
	 * Key for the candidate's first name.
	 */
	public static final String FIRST_NAME_KEY = "FirstName";

	/**
	 * Key for the number of custom colorschemes within the
	 * CustomColorSchemeSection.
	 */
	public static final String COLOR_RECORD_COUNT = "ColorCount";

	/**
	 * key for the section containing the custom color schemes to be applied.
	 */
	public static final String COLOR_SCHEME_SECTION = "CustomColorScheme";

	/**
	 * Key for the number of custom fonts within the CustomFontSection.
	 */
	public static final String FONT_RECORD_COUNT = "FontCount";

	/**
	 * key for the section containing the custom font size data to be applied.
	 */
	public static final String FONT_SIZE_SECTION = "CustomFontSize";

	/**
	 * Key for the candidate's middle initial.
	 */
	public static final String INITIAL_KEY = "Initial";

	/**
	 * Section holding the item masks.
	 */
	public static final String ITEM_MASKING_SECTION = "ItemMasking";

	/**
	 * Key for the candidate's last name.
	 */
	public static final String LAST_NAME_KEY = "LastName";

	/**
	 * Key for the log file name.
	 */
	public static final String LOG_FILE_KEY = "LogFile";

	/**
	 * Key for the manifest file name.
	 */
	public static final String MANIFEST_FILE_KEY = "ManifestFile";

	/**
	 * Key for the media directory.
	 */
	public static final String MEDIA_DIRECTORY_KEY = "MediaDir";

	/**
	 * Key for the local application directory.
	 */
	public static final String LOCAL_APPLICATION_DIRECTORY_KEY = "LocalAppDir";

	/**
	 * Key for the local media directory.
	 */
	public static final String LOCAL_MEDIA_DIRECTORY_KEY = "LocalMediaDir";

	/**
	 * Key for the local event directory.
	 */
	public static final String LOCAL_EVENT_DIRECTORY_KEY = "LocalEventDir";

	/**
	 * Key for the local results directory.
	 */
	public static final String LOCAL_RESULT_DIRECTORY_KEY = "LocalResultsDir";

	/**
	 * Key for the local temp directory.
	 */
	public static final String LOCAL_TEMP_DIRECTORY_KEY = "LocalTempDir";

	/**
	 * Key for the path to the original result file.
	 */
	public static final String ORIGINAL_RESULT_PATH_KEY = "OriginalResultFilePath";

	/**
	 * Key for the candidate's postal code.
	 */
	public static final String POSTAL_CODE_KEY = "PostalCode";

	/**
	 * Key for the registration identifier.
	 */
	public static final String REGISTRATION_ID_KEY = "RegNo";

	/**
	 * Key for the playback flag.
	 */
	public static final String REPLAY_KEY = "IsPlayback";

	/**
	 * Key for the reprint flag.
	 */
	public static final String REPRINT_KEY = "Reprint";

	/**
	 * Key for the rescore time adjustment flag.
	 */
	public static final String RESCORE_APPLY_TIME_ADJUSTMENTS = "RescoreApplyTimeAdjustments";

	/**
	 * Key for the rescore flag.
	 */
	public static final String RESCORE_KEY = "Rescore";

	/**
	 * Key for the DistractorCount rescore validation flag.
	 */
	public static final String RESCORE_VALIDATE_DISTRACTOR_COUNT = "RescoreValidateDistractorCount";

	/**
	 * Key for the ItemID rescore validation flag.
	 */
	public static final String RESCORE_VALIDATE_ITEMS = "RescoreValidateItems";

	/**
	 * Key for the Response rescore validation flag.
	 */
	public static final String RESCORE_VALIDATE_RESPONSE = "RescoreValidateResponse";

	/**
	 * Key for the SectionID rescore validation flag.
	 */
	public static final String RESCORE_VALIDATE_SECTIONS = "RescoreValidateSections";

	/**
	 * Key for the restart mask file name.
	 */
	public static final String RESTART_MASK_FILE_KEY = "RestartMaskFile";

	/**
	 * Key for the results directory.
	 */
	public static final String RESULT_DIRECTORY_KEY = "ResultsDir";

	/**
	 * Key for the results file name.
	 */
	public static final String RESULT_FILE_KEY = "ResultsFile";

	/**
	 * Key for the result type.
	 */
	public static final String RESULT_TYPE_KEY = "ResultsType";

	/**
	 * Key for the resume flag.
	 */
	public static final String RESUME_KEY = "ResumeExam";

	/**
	 * Key for the review distractor option.
	 */
	public static final String REVIEW_DISTRACTOR_OPTION_KEY = "ReviewDistractorOption";

	/**
	 * Key for the review type.
	 */
	public static final String REVIEW_TYPE_KEY = "ReviewType";

	/**
	 * Key for the candidate's salutation.
	 */
	public static final String SALUTATION_KEY = "Salutation";

	/**
	 * Key for the number of records within the section breaks section.
	 */
	public static final String SECTION_BREAKS_RECORD_COUNT = "SectionBreaksCount";

	/**
	 * Key for the number of records within the support files section.
	 */
	public static final String SUPPORT_FILES_RECORD_COUNT = "NFiles";

	/**
	 * Section holding the support files.
	 */
	public static final String SUPPORT_FILES_SECTION = "SupportFiles";

	/**
	 * Descriptors of the sections of a startup file.
	 */
	public static final SectionDescriptor[] SECTION_DESCRIPTOR = new SectionDescriptor[] {
			new SectionDescriptor(EXAM_SECTION, false, false, null),
			new SectionDescriptor(CANDIDATE_SECTION, false, false, null),
			new SectionDescriptor(CUSTOM_DEFINITION_SECTION, false, true,
					CUS_DEF_RECORD_COUNT),
			new SectionDescriptor(DEFINITION_SECTION, false, true,
					DEF_RECORD_COUNT),
			new SectionDescriptor(FONT_SIZE_SECTION, false, true,
					FONT_RECORD_COUNT),
			new SectionDescriptor(COLOR_SCHEME_SECTION, false, true,
					COLOR_RECORD_COUNT),
			new SectionDescriptor(ITEM_MASKING_SECTION, false, false, null),
			new SectionDescriptor(SECTION_BREAKS_SECTION, false, true,
					SECTION_BREAKS_RECORD_COUNT),
			new SectionDescriptor(CUSTOM_STRINGS_SECTION, false, false, null),
			new SectionDescriptor(SUPPORT_FILES_SECTION, false, true,
					SUPPORT_FILES_RECORD_COUNT),
			new SectionDescriptor(WAIVERS_SECTION, false, true,
					WAIVER_RECORD_COUNT),
			new SectionDescriptor(PREVIOUS_RESULTS_SECTION, false, true,
					PREVIOUS_RESULTS_RECORD_COUNT) };

	/**
	 * key for the delivery sequence.
	 */
	public static final String SEQUENCE_KEY = "Sequence";

	/**
	 * key for the session time override.
	 */
	public static final String SESSION_TIME_OVERRIDE_KEY = "SessionTimeOverride";

	/**
	 * String used to indicate this class as the implementation of an exchange
	 * file.
	 */
	public static final String SIGNATURE_TYPE = "xmd-start";

	/**
	 * Key for the state data file name key.
	 */
	public static final String STATE_FILE_KEY = "StateFile";

	/**
	 * Key for the candidate's state.
	 */
	public static final String STATE_KEY = "State";

	/**
	 * startup key SystemDir.
	 */
	public static final String SYSTEM_DIRECTORY_KEY = "SystemDir";

	/**
	 * startup key TempDir.
	 */
	public static final String TEMP_DIRECTORY_KEY = "TempDir";

	/**
	 * Key for the test center identifier.
	 */
	public static final String TEST_CENTER_ID_KEY = "TCID";

	/**
	 * startup key Driver communications file.
	 */
	public static final String TEST_DRIVER_COMMUNICATION_FILE_KEY = "CommunicationsFile";

	/**
	 * key for time limit adjustment.
	 */
	public static final String TIME_LIMIT_ADJUSTMENT_KEY = "TimeLmtAdjustment";

	/**
	 * Key for the workstation identifier.
	 */
	public static final String WORKSTATION_ID_KEY = "WorkStationID";

	/**
	 * key for determining if the archive is being called for delivery
	 */
	public static final String DELIVERY_ARCHIVE_ENABLED = "IsDeliveryArchiveEnabled";

	/**
	 * Field names for the section CustomDefinitionSection.
	 */
	public static final String[] CUS_DEF_FIELDS = new String[] {
			CUS_DEF_FLD_PATH, CUS_DEF_FLD_TYPE, };

	/**
	 * Field names for the section DefinitionSection.
	 */
	public static final String[] DEF_FIELDS = new String[] { DEF_FLD_PATH,
			DEF_FLD_NAME, DEF_FLD_FORM, DEF_FLD_VERSION,
			DEF_FLD_EXAM_LANGUAGE_ID, DEF_FLD_SERIES, DEF_FLD_GUID,
			DEF_FLD_ENCRYPTION_KEY, DEF_FLD_ENCRYPTION_IV };

	/**
	 * This name is matched against field 0 of a SupportFiles record to find the candidate photo.
	 */
	public static final String CANDIDATE_PHOTO = "Candidate-photo";

	public StartupFile(final String streamName) {
		// This passes the xmd-start signature and the section layout to ExchangeFile for the given
		// stream.
		super(streamName, SIGNATURE_TYPE, SECTION_DESCRIPTOR);
	}

	/**
	 * Getter for the administrator identifier.
	 * 
	 * @return Administrator identifer.
	 */
	public Integer getAdministratorID() {
		return getKeyValueAsInteger(EXAM_SECTION, ADMINISTRATOR_ID_KEY);
	}

	/**
	 * Getter for the application directory.
	 * 
	 * @return Application directory.
	 */
	public String getApplicationDirectory() {
		return getKeyValueAsString(EXAM_SECTION, APPLICATION_DIRECTORY_KEY);
	}

	/**
	 * Getter for the candidate's attempt number.
	 * 
	 * @return Attempt number.
	 */
	public Integer getAttempts() {
		return getKeyValueAsInteger(EXAM_SECTION, ATTEMPT_KEY);
	}

	/**
	 * Retrieves a list of colorscheme names that are available.
	 * 
	 * @return Available colorscheme names.
	 * @throws ExchangeFileException
	 */
	public List<String> getAvailableCustomColorSchemes()
			throws ExchangeFileException {
		List<String> colorSchemes = new ArrayList<String>();
		Iterator i = getCustomColorSchemes();
		while (i.hasNext()) {
			ExchangeFileRecord record = (ExchangeFileRecord) i.next();
			// Field 0 holds the scheme name. Duplicate names are returned as they appear in the
			// file.
			colorSchemes.add(record.getField(0));
		}

		return colorSchemes;
	}

	/**
	 * Retrieves a map of custom fonts that are available. The key is the name
	 * of the font. The value is the point size of the font.
	 * 
	 * @return Fonts available.
	 * @throws ExchangeFileException
	 */
	public Map<String, Integer> getAvailableCustomFonts()
			throws ExchangeFileException {
		Map<String, Integer> nameToSize = new LinkedHashMap<String, Integer>();
		String name = null;
		String size = null;

		try {
			Iterator i = getCustomFonts();
			while (i.hasNext()) {
				ExchangeFileRecord record = (ExchangeFileRecord) i.next();
				name = record.getField(0);
				size = record.getField(1);
				// A duplicate font name overwrites the earlier size. The LinkedHashMap keeps the
				// entry at the position of the first occurrence, so order still follows the file.
				// isValid reports such duplicates.
				nameToSize.put(name, Integer.valueOf(size));
			}
		} catch (NumberFormatException ignore) {
			// Name and size live outside the loop so the message names the record that failed. The
			// map built so far is discarded.
			throw new ExchangeFileException("Size for \"" + name
					+ "\" not an integer: " + size);
		}

		return nameToSize;
	}

	/**
	 * Retrieves the list of restart mask files.
	 * 
	 * @return The list of restart mask file names.
	 */
	public List<String> getAvailableMaskFiles() throws ExchangeFileException {
		List<String> maskFiles = new ArrayList<String>();
		Iterator i = getMaskRecords();

		while (i.hasNext()) {
			// Field 0 of each masking record is taken as the file name, in file order.
			maskFiles.add(((ExchangeFileRecord) i.next()).getField(0));
		}

		return maskFiles;
	}

	/**
	 * Getter for the candidate's first line of their address.
	 * 
	 * @return First line of address.
	 */
	public String getCandidateAddress1() {
		return getKeyValueAsString(CANDIDATE_SECTION, ADDRESS1_KEY);
	}

	/**
	 * Getter for the candidate's second line of their address.
	 * 
	 * @return Second line of address.
	 */
	public String getCandidateAddress2() {
		return getKeyValueAsString(CANDIDATE_SECTION, ADDRESS2_KEY);
	}

	/**
	 * Getter for the candidate's third line of their address.
	 * 
	 * @return Third line of address.
	 */
	public String getCandidateAddress3() {
		return getKeyValueAsString(CANDIDATE_SECTION, ADDRESS3_KEY);
	}

	/**
	 * Getter for the candidate's city.
	 * 
	 * @return Candidate city.
	 */
	public String getCandidateCity() {
		return getKeyValueAsString(CANDIDATE_SECTION, CITY_KEY);
	}

	public String getCandidateCountry() {
		return getKeyValueAsString(CANDIDATE_SECTION, COUNTRY_KEY);
	}

	/**
	 * Getter for the candidate's first name.
	 * 
	 * @return Candidate first name.
	 */
	public String getCandidateFirstName() {
		return getKeyValueAsString(CANDIDATE_SECTION, FIRST_NAME_KEY);
	}

	/**
	 * Getter for the candidate's identifier.
	 * 
	 * @return Candidate identifer.
	 */
	public Integer getCandidateID() {
		return getKeyValueAsInteger(EXAM_SECTION, CANDIDATE_ID_KEY);
	}

	/**
	 * Getter for the candidate's middle initial.
	 * 
	 * @return Candidate middle initial.
	 */
	public String getCandidateInitial() {
		return getKeyValueAsString(CANDIDATE_SECTION, INITIAL_KEY);
	}

	/**
	 * Getter for the candidate's last name.
	 * 
	 * @return Candidate last name.
	 */
	public String getCandidateLastName() {
		return getKeyValueAsString(CANDIDATE_SECTION, LAST_NAME_KEY);
	}

	public ImageIcon getCandidatePhoto() {
		// An IllegalStateException for a registered but missing photo is thrown from here, outside
		// the try, so it reaches the caller.
		File photoFile = getCandidatePhotoFile();
		if (photoFile == null) {
			return null;
		}
		try {
			// If ImageIO fails for any reason, the file-name constructor of ImageIcon is used
			// instead. That constructor loads through the AWT toolkit and does not throw on an
			// unreadable file.
			return new ImageIcon(ImageIO.read(photoFile));
		} catch (Exception ignore) {
			return new ImageIcon(photoFile.getAbsolutePath());
		}
	}

	/**
	 * If a photo is returned, a photo was found at the uri provided by the
	 * driver.
	 * 
	 * @throws IllegalStateException
	 *             if the photo is registered but the file was not found
	 * @return photo or null if none is registered
	 */
	public File getCandidatePhotoFile() {
		ExchangeFileSection supportFiles;
		try {
			supportFiles = getSection(SUPPORT_FILES_SECTION);
		} catch (ExchangeFileException ignore) {
			return null;
		}
		if (supportFiles == null) {
			return null;
		}
		Iterator<ExchangeFileRecord> records = supportFiles.getRecords();
		while (records.hasNext()) {
			ExchangeFileRecord exchangeFileRecord = records.next();
			// Support file records hold the name in field 0 and the location in field 2. The first
			// record named Candidate-photo wins, and later ones are ignored.
			if (CANDIDATE_PHOTO.equals(exchangeFileRecord.getField(0))) {
				String photoLocation = exchangeFileRecord.getField(2);
				// A registered photo with an empty location is treated as no photo, not as an
				// error.
				if (StringUtil.isEmpty(photoLocation)) {
					return null;
				}
				File photoFile = new File(photoLocation);
				// Existence is checked against the file system at call time, so a relative
				// location resolves against the process working directory.
				if (!photoFile.exists()) {
					throw new IllegalStateException(
							"The Candidate Photo was not found at this location: "
									+ photoLocation);
				}
				return photoFile;
			}
		}
		return null;
	}

	public String getCandidatePostalCode() {
		return getKeyValueAsString(CANDIDATE_SECTION, POSTAL_CODE_KEY);
	}

	/**
	 * Getter for the candidate's salutation.
	 * 
	 * @return Candidate salutation.
	 */
	public String getCandidateSalutation() {
		return getKeyValueAsString(CANDIDATE_SECTION, SALUTATION_KEY);
	}

	/**
	 * Getter for the candidate's state.
	 * 
	 * @return Candidate state.
	 */
	public String getCandidateState() {
		return getKeyValueAsString(CANDIDATE_SECTION, STATE_KEY);
	}

	/**
	 * Getter for the center directory.
	 * 
	 * @return Center directory.
	 */
	public String getCenterDirectory() {
		return getKeyValueAsString(EXAM_SECTION, CENTER_DIRECTORY_KEY);
	}

	/**
	 * key for the ClientCandidateID from the client being delivered to.
	 * 
	 * @return the ClientCandidateID
	 */
	public String getClientCandidateID() {
		return getKeyValueAsString(EXAM_SECTION, CLIENT_CANDIDATE_ID_KEY);
	}

	/**
	 * key for the ClientID from the client being delivered to.
	 * 
	 * @return the ClientID
	 */
	public Integer getClientID() {
		return getKeyValueAsInteger(EXAM_SECTION, CLIENT_ID_KEY);
	}

	/**
	 * key for the ClientName from the client being delivered to.
	 * 
	 * @return the ClientName
	 */
	public String getClientName() {
		return getKeyValueAsString(EXAM_SECTION, CLIENT_NAME_KEY);
	}

	/**
	 * key for the ClientOwnerCode from the client being delivered to.
	 * 
	 * @return the ClientOwnerCode
	 */
	public String getClientOwnerCode() {
		return getKeyValueAsString(EXAM_SECTION, CLIENT_OWNER_CODE_KEY);
	}

	/**
	 * Getter for the client registration identifier string.
	 * 
	 * @return Client registration identifier.
	 */
	public String getClientRegistrationID() {
		return getKeyValueAsString(EXAM_SECTION, CLIENT_REGISTRATION_NUMBER_KEY);
	}

	/**
	 * String used to identify the score report.
	 * 
	 * @return the Candidates Client Scorereport Number
	 */
	public String getClientScoreReportNumber() {
		return getKeyValueAsString(EXAM_SECTION, CLIENT_SCORE_REPORT_NUMBER);
	}

	/**
	 * Getter for a custom color scheme. A color scheme is a group of exchange
	 * file records that define what colors are to be used.
	 * 
	 * @return Exchange file records holding color definitions.
	 * @throws ExchangeFileException Thrown if the underlying exchange file
	 *             instance could not get the records.
	 */
	public Iterator<ExchangeFileRecord> getCustomColorSchemes()
			throws ExchangeFileException {
		ExchangeFileSection section = getSection(COLOR_SCHEME_SECTION);
		if (section == null) {
			// An absent section yields an empty iterator, never null, so callers can loop without
			// a null check.
			List<ExchangeFileRecord> list = Collections
					.<ExchangeFileRecord> emptyList();
			return list.iterator();
		}

		return section.getRecords();
	}

	/**
	 * Getter for the custom definition section.
	 * 
	 * @return Exchange file section.
	 * @throws ExchangeFileException
	 */
	public ExchangeFileSection getCustomDefinitionData()
			throws ExchangeFileException {
		return getSection(CUSTOM_DEFINITION_SECTION);
	}

	/**
	 * Getter for the custom font size records.
	 * 
	 * @return Exchange file records holding font names and sizes.
	 * @throws ExchangeFileException
	 */
	public Iterator<ExchangeFileRecord> getCustomFonts()
			throws ExchangeFileException {
		ExchangeFileSection section = getSection(FONT_SIZE_SECTION);
		if (section == null) {
			// An absent font section yields an empty iterator, never null.
			List<ExchangeFileRecord> list = Collections
					.<ExchangeFileRecord> emptyList();
			return list.iterator();
		}

		return section.getRecords();
	}

	/**
	 * Getter for the definition section.
	 * 
	 * @throws ExchangeFileException
	 */
	public ExchangeFileSection getDefinitionData()
			throws ExchangeFileException {
		return getSection(DEFINITION_SECTION);
	}

	/**
	 * startup key Driver communications file.
	 * 
	 * @return the Name of the DriverCommunicationFile
	 */
	public String getDeliveryManagerCommunicationFile() {
		return getKeyValueAsString(EXAM_SECTION,
				DELIVERY_MANAGER_COMMUNICATION_FILE_KEY);
	}

	/**
	 * Getter for the driver code.
	 * 
	 * @return Driver code.
	 */
	public String getDriverCode() {
		return getKeyValueAsString(EXAM_SECTION, DRIVER_CODE_KEY);
	}

	/**
	 * Getter for the driver identifier.
	 * 
	 * @return Driver identifier.
	 */
	public Integer getDriverID() {
		return getKeyValueAsInteger(EXAM_SECTION, DRIVER_ID_KEY);
	}

	/**
	 * Gets the driver script, or an empty driver script element if none is
	 * set.
	 * 
	 * @return String representation of a driver script.
	 */
	public String getDriverScript() {
		String result = getKeyValueAsString(EXAM_SECTION, DRIVER_SCRIPT_KEY);

		// When StringUtil reports the value empty, the empty element "<DriverScript/>" is returned
		// in its place.
		return (StringUtil.isEmpty(result)) ? "<DriverScript/>" : result;
	}

	public String getEncryptionKey(ExchangeFileRecord definition) throws ExchangeFileException {
		// The field position is looked up by name in the DefinitionData section's layout, so the
		// record passed in must be a record of that section.
		return definition.getField(getSection(DEFINITION_SECTION)
				.getFieldIndex(DEF_FLD_ENCRYPTION_KEY));
	}

	public String getEncryptionInitializationVector(ExchangeFileRecord definition) throws ExchangeFileException {
		// This is the same lookup as getEncryptionKey, applied to the initialization vector field.
		return definition.getField(getSection(DEFINITION_SECTION)
				.getFieldIndex(DEF_FLD_ENCRYPTION_IV));
	}

	/**
	 * Getter for the event directory.
	 * 
	 * @return Event directory.
	 */
	public String getEventDirectory() {
		return getKeyValueAsString(EXAM_SECTION, EVENT_DIRECTORY_KEY);
	}

	/**
	 * Getter for the exam archive file name.
	 * 
	 * @return Exam file name.
	 */
	public String getExamFile() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_FILE_KEY);
	}

	/**
	 * Getter for the exam form.
	 * 
	 * @return Exam form.
	 */
	public String getExamForm() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_FORM_KEY);
	}

	/**
	 * Getter for the exam language identifier.
	 * 
	 * @return Exam language identifier.
	 */
	public Integer getExamLanguageID() {
		return getKeyValueAsInteger(EXAM_SECTION, EXAM_LANGUAGE_ID_KEY);
	}

	/**
	 * Getter for the exam name.
	 * 
	 * @return Exam name.
	 */
	public String getExamName() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_NAME_KEY);
	}

	/**
	 * Getter for the series code which identifies the series type.
	 * 
	 * @return Exam series code.
	 */
	public String getExamSeriesCode() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_SERIES_CODE_KEY);
	}

	/**
	 * Getter for the exam series type.
	 * 
	 * @return Exam series type.
	 */
	public String getExamSeriesType() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_SERIES_TYPE_KEY);
	}

	/**
	 * Getter for the exam title.
	 * 
	 * @return Exam title.
	 */
	public String getExamTitle() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_TITLE_KEY);
	}

	/**
	 * Getter for the exam version identifier.
	 * 
	 * @return Exam version identifier.
	 */
	public Integer getExamVersionID() {
		return getKeyValueAsInteger(EXAM_SECTION, EXAM_VERSION_ID_KEY);
	}

	/**
	 * Extracts a particular field given the section that contains it, the key
	 * for the record it is in, and the index for it.
	 * 
	 * @param sectionName Section containing record.
	 * @param recordName Record holding field.
	 * @param fieldIdx Index of field.
	 * @return Value of given field.
	 * @throws ExchangeFileException
	 */
	public String getFieldBySectionAndRecord(final String sectionName,
			final String recordName, final int fieldIdx)
			throws ExchangeFileException {
		String result = null;

		ExchangeFileSection section = getSection(sectionName);
		// This returns null rather than throwing when the section or the named record is absent.
		if (section != null) {
			ExchangeFileRecord record = section.getRecord(recordName);
			if (record != null) {
				result = record.getField(fieldIdx);
			}
		}

		return result;
	}

	/**
	 * Retrieve a boolean from the exchange file by section and key name.
	 * 
	 * @param sectionName
	 * @param keyName
	 * @return value or null
	 */
	private Boolean getKeyValueAsBoolean(final String sectionName,
			final String keyName) {
		String keyValue = getKeyValueAsString(sectionName, keyName);
		Boolean returnValue = null;
		if (keyValue != null) {
			// Boolean.valueOf yields true only for "true" in any letter case. Every other text,
			// such as "yes" or "1", reads as false rather than failing.
			returnValue = Boolean.valueOf(keyValue);
		}
		return returnValue;
	}

	private boolean getKeyValueAsBoolean(final String sectionName,
			final String keyName, boolean defaultValue) {
		Boolean keyValue = getKeyValueAsBoolean(sectionName, keyName);

		// A missing key yields the supplied default, but any text other than "true" still yields
		// false even when the default is true. For example, RescoreValidateItems=yes gives false.
		return (keyValue == null) ? defaultValue : keyValue;
	}

	/**
	 * Retrieve an integer from the exchange file by section and key name.
	 * 
	 * @param sectionName
	 * @param keyName
	 * @throws NumberFormatException if the value is not an integer
	 * @return value or null
	 */
	private Integer getKeyValueAsInteger(final String sectionName,
			final String keyName) {
		String keyValue = getKeyValueAsString(sectionName, keyName);
		Integer returnValue = null;
		if (keyValue != null) {
			// Text that is not a plain decimal integer, including one with surrounding spaces,
			// throws NumberFormatException to the caller. Only a missing record gives null.
			returnValue = Integer.valueOf(keyValue);
		}
		return returnValue;
	}

	/**
	 * Retrieve a long from the exchange file by section and key name.
	 * 
	 * @param sectionName
	 * @param keyName
	 * @return value or null
	 */
	private Long getKeyValueAsLong(final String sectionName, final String keyName) {
		String keyValue = getKeyValueAsString(sectionName, keyName);
		Long returnValue = null;
		if (keyValue != null) {
			// As with the integer reader, non-numeric text throws NumberFormatException and a
			// missing record gives null.
			returnValue = Long.valueOf(keyValue);
		}
		return returnValue;
	}

	/**
	 * Retrieve a string from the exchange file by section and key name.
	 * 
	 * @param sectionName
	 * @param keyName
	 * @return value or null
	 */
	private String getKeyValueAsString(final String sectionName,
			final String keyName) {
		String keyValue = null;
		try {
			// Every getter built on this returns null both when the record is missing and when the
			// section cannot be read, because the ExchangeFileException is swallowed here. Callers
			// cannot tell the two cases apart. Only field 0 of the record is read.
			ExchangeFileSection section = getSection(sectionName);
			ExchangeFileRecord tempRecord = (section == null) ? null : section.getRecord(keyName);
			if (tempRecord != null) {
				keyValue = tempRecord.getField(0);
			}
		} catch (ExchangeFileException ignore) {
		}

		return keyValue;
	}

	/**
	 * Getter for the language code.
	 * 
	 * @return Language code.
	 */
	public String getLanguageCode() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_LANGUAGE_KEY);
	}

	/**
	 * Getter for the local application directory.
	 * 
	 * @return Local application directory.
	 */
	public String getLocalApplicationDirectory() {
		return getKeyValueAsString(EXAM_SECTION, LOCAL_APPLICATION_DIRECTORY_KEY);
	}

	/**
	 * Getter for the local event directory.
	 * 
	 * @return Local event directory.
	 */
	public String getLocalEventDirectory() {
		return getKeyValueAsString(EXAM_SECTION, LOCAL_EVENT_DIRECTORY_KEY);
	}

	/**
	 * Getter for the local media directory.
	 * 
	 * @return Local media directory.
	 */
	public String getLocalMediaDirectory() {
		return getKeyValueAsString(EXAM_SECTION, LOCAL_MEDIA_DIRECTORY_KEY);
	}

	/**
	 * Getter for the local results directory.
	 * 
	 * @return Local results directory.
	 */
	public String getLocalResultsDirectory() {
		return getKeyValueAsString(EXAM_SECTION, LOCAL_RESULT_DIRECTORY_KEY);
	}

	/**
	 * Getter for the local temp directory.
	 * 
	 * @return Local temp directory.
	 */
	public String getLocalTempDirectory() {
		return getKeyValueAsString(EXAM_SECTION, LOCAL_TEMP_DIRECTORY_KEY);
	}

	/**
	 * Getter for the log file name.
	 * 
	 * @return Log file name.
	 */
	public String getLogFileName() {
		return getKeyValueAsString(EXAM_SECTION, LOG_FILE_KEY);
	}

	/**
	 * Getter for the manifest filename.
	 * 
	 * @return Manifest file name.
	 */
	public String getManifestFileName() {
		return getKeyValueAsString(EXAM_SECTION, MANIFEST_FILE_KEY);
	}

	/**
	 * Retrieves a list of item masks as defined by the item masking section.
	 * 
	 * @return Mask records.
	 * @throws ExchangeFileException
	 */
	public Iterator<ExchangeFileRecord> getMaskRecords()
			throws ExchangeFileException {
		ExchangeFileSection maskSection = getSection(ITEM_MASKING_SECTION);

		// An absent masking section yields an iterator over the shared empty record list rather
		// than null.
		return (maskSection == null) ? ExchangeFileSection.EMPTY_RECORDS.iterator() : maskSection.getRecords();
	}

	/**
	 * Getter for the media directory.
	 * 
	 * @return Media directory.
	 */
	public String getMediaDirectory() {
		return getKeyValueAsString(EXAM_SECTION, MEDIA_DIRECTORY_KEY);
	}

	/**
	 * key for the optional path to the original result file to be used for
	 * rescoring purposes.
	 * 
	 * @return the OriginalResultFilePath
	 */
	public String getOriginalResultFilePath() {
		return getKeyValueAsString(EXAM_SECTION, ORIGINAL_RESULT_PATH_KEY);
	}

	public Long getPooledBreakTimeRemaining() {
		return getKeyValueAsLong(EXAM_SECTION, POOLED_BREAK_TIME_REMAINING);
	}

	/**
	 * Getter for the registration identifier.
	 * 
	 * @return Registration identifier.
	 */
	public Integer getRegistrationID() {
		return getKeyValueAsInteger(EXAM_SECTION, REGISTRATION_ID_KEY);
	}

	/**
	 * Key for the rescore time adjustment flag.
	 * 
	 * @return the RescoreApplyTimeAdjustments flag or its default value
	 *         <code>false</code>.
	 */
	public boolean getRescoreApplyTimeAdjustments() {
		return getKeyValueAsBoolean(EXAM_SECTION,
				RESCORE_APPLY_TIME_ADJUSTMENTS, false);
	}

	/**
	 * Key for the DistractorCount rescore validation flag.
	 * 
	 * @return the RescoreValidateDistractorCount flag or its default value
	 *         <code>true</code>.
	 */
	public boolean getRescoreValidateDistractorCount() {
		return getKeyValueAsBoolean(EXAM_SECTION,
				RESCORE_VALIDATE_DISTRACTOR_COUNT, true);
	}

	/**
	 * Key for the ItemID rescore validation flag.
	 * 
	 * @return the RescoreValidateItems flag or its default value
	 *         <code>true</code>.
	 */
	public boolean getRescoreValidateItems() {
		return getKeyValueAsBoolean(EXAM_SECTION, RESCORE_VALIDATE_ITEMS, true);
	}

	/**
	 * Key for the Response rescore validation flag.
	 * 
	 * @return the RescoreValidateResponse flag or its default value
	 *         <code>true</code>.
	 */
	public boolean getRescoreValidateResponse() {
		return getKeyValueAsBoolean(EXAM_SECTION, RESCORE_VALIDATE_RESPONSE,
				true);
	}

	/**
	 * Key for the SectionID rescore validation flag.
	 * 
	 * @return the RescoreValidateSections flag or its default value
	 *         <code>true</code>.
	 */
	public boolean getRescoreValidateSections() {
		return getKeyValueAsBoolean(EXAM_SECTION, RESCORE_VALIDATE_SECTIONS,
				true);
	}

	/**
	 * Getter for the restart mask file name.
	 * 
	 * @return Restart mask file name.
	 */
	public String getRestartMaskFileName() {
		return getKeyValueAsString(EXAM_SECTION, RESTART_MASK_FILE_KEY);
	}

	/**
	 * Result type for this exam.
	 * 
	 * @return the ResultType
	 */
	public String getResultType() {
		return getKeyValueAsString(EXAM_SECTION, RESULT_TYPE_KEY);
	}

	/**
	 * Getter for the result directory.
	 * 
	 * @return Result directory.
	 */
	public String getResultsDirectory() {
		return getKeyValueAsString(EXAM_SECTION, RESULT_DIRECTORY_KEY);
	}

	/**
	 * Getter for the result archive name.
	 * 
	 * @return Result archive name.
	 */
	public String getResultsFileName() {
		return getKeyValueAsString(EXAM_SECTION, RESULT_FILE_KEY);
	}

	/**
	 * Getter for review distractor option, valid from 0 to 3.
	 * 
	 * @return Review distracter option.
	 */
	public Integer getReviewDistractorOption() {
		return getKeyValueAsInteger(EXAM_SECTION, REVIEW_DISTRACTOR_OPTION_KEY);
	}

	/**
	 * Getter for review type, valid from 0 to 2.
	 * 
	 * @return Review type.
	 */
	public Integer getReviewType() {
		return getKeyValueAsInteger(EXAM_SECTION, REVIEW_TYPE_KEY);
	}

	/**
	 * Getter for the sequence.
	 * 
	 * @return this delivery's sequence value
	 */
	public Integer getSequence() {
		return getKeyValueAsInteger(EXAM_SECTION, SEQUENCE_KEY);
	}

	/**
	 * Getter for the session time limit override value.
	 * 
	 * @return Session time limit override, or null if not set.
	 * @throws NumberFormatException If value is not an integer.
	 */
	public Integer getSessionTimeOverride() {
		return getKeyValueAsInteger(EXAM_SECTION, SESSION_TIME_OVERRIDE_KEY);
	}

	/**
	 * Getter for the state file name.
	 * 
	 * @return State file name.
	 */
	public String getStateFileName() {
		return getKeyValueAsString(EXAM_SECTION, STATE_FILE_KEY);
	}

	/**
	 * Getter for the system directory.
	 * 
	 * @return System directory.
	 */
	public String getSystemDirectory() {
		return getKeyValueAsString(EXAM_SECTION, SYSTEM_DIRECTORY_KEY);
	}

	/**
	 * Getter for the temp directory.
	 * 
	 * @return Temp directory.
	 */
	public String getTempDirectory() {
		return getKeyValueAsString(EXAM_SECTION, TEMP_DIRECTORY_KEY);
	}

	/**
	 * Getter for the test center identifier.
	 * 
	 * @return Test center identifier.
	 */
	public Integer getTestCenterID() {
		return getKeyValueAsInteger(EXAM_SECTION, TEST_CENTER_ID_KEY);
	}

	/**
	 * Getter for the test driver communication file.
	 * 
	 * @return Test driver communication file.
	 */
	public String getTestDriverCommunicationFile() {
		return getKeyValueAsString(EXAM_SECTION,
				TEST_DRIVER_COMMUNICATION_FILE_KEY);
	}

	/**
	 * Getter for the test title.
	 * 
	 * @return Test title.
	 */
	public String getTestTitle() {
		return getKeyValueAsString(EXAM_SECTION, EXAM_TITLE_KEY);
	}

	/**
	 * Getter for the time limit adjustment to be applied. This value is used to
	 * adjust the time remaining. It can be either positive or negative.
	 * 
	 * @return Time limit adjustment.
	 */
	public Integer getTimeLimitAdjustment() {
		Integer result = getKeyValueAsInteger(EXAM_SECTION,
				TIME_LIMIT_ADJUSTMENT_KEY);
		// The newer TimeLmtAdjustment key wins whenever it is present. The older key, in minutes,
		// is read only when the newer one is absent.
		if (result == null) {
			/*
			 * try the older value, if that has a value, then convert it from
			 * minutes to seconds
			 */
			result = getKeyValueAsInteger(EXAM_SECTION, "TimeLmtAdjust");
			if (result != null) {
				// For example, TimeLmtAdjust=5 gives 300 and -2 gives -120. This is int
				// arithmetic, so magnitudes above 35,791,394 wrap without error.
				result = Integer.valueOf(result.intValue() * 60);
			}
		}

		return result;
	}

	/**
	 * Getter for the workstation identifier.
	 * 
	 * @return Workstation identifier.
	 */
	public Integer getWorkstationID() {
		return getKeyValueAsInteger(EXAM_SECTION, WORKSTATION_ID_KEY);
	}

	/**
	 * Answers whether delivery archiving is enabled.
	 * 
	 * @return true if archiving is enabled.
	 */
	public Boolean isDeliveryArchivingEnabled() {
		return getKeyValueAsBoolean(EXAM_SECTION, DELIVERY_ARCHIVE_ENABLED,
				false);
	}

	/**
	 * Getter for the reprint indicator.
	 * 
	 * @return Reprint indicator.
	 */
	public Boolean isReprint() {
		return getKeyValueAsBoolean(EXAM_SECTION, REPRINT_KEY);
	}

	/**
	 * Getter for the rescore flag.
	 * 
	 * @return Rescore flag.
	 */
	public Boolean isRescore() {
		return getKeyValueAsBoolean(EXAM_SECTION, RESCORE_KEY);
	}

	/**
	 * Getter for the resume flag.
	 * 
	 * @return Resume flag.
	 */
	public Boolean isResume() {
		return getKeyValueAsBoolean(EXAM_SECTION, RESUME_KEY);
	}

	/**
	 * Validates the startup values, logging every problem found.
	 * 
	 * @return True if valid.
	 */
	public boolean isValid() {
		// All checks run to the end so every problem is logged in one pass. The flag only ever
		// moves from true to false. Each getter re-reads the section on every call.
		boolean isValid = true;

		// A non-integer value in any integer key checked in this method throws
		// NumberFormatException out of isValid rather than returning false. An administrator ID of
		// zero is accepted.
		if (getAdministratorID() == null || getAdministratorID() < 0) {
			LOG.error("Encountered a null or less than zero administrator ID: "
					+ getAdministratorID());
			if (isValid) {
				isValid = false;
			}
		}

		// Directory checks hit the file system at call time, and a relative path resolves against
		// the working directory.
		if ((getApplicationDirectory() == null)
				|| !new File(getApplicationDirectory()).isDirectory()) {
			LOG.error("Encountered a null application directory or the directory does not exist: "
					+ getApplicationDirectory());
			if (isValid) {
				isValid = false;
			}
		}

		// Zero attempts is accepted.
		if (getAttempts() == null || getAttempts() < 0) {
			LOG.error("Encountered a null or less then zero attempt value: "
					+ getAttempts());
			if (isValid) {
				isValid = false;
			}
		}

		// A missing or zero pooled break time only logs a warning. Only a negative value fails.
		if (getPooledBreakTimeRemaining() == null
				|| getPooledBreakTimeRemaining() == 0l) {
			LOG.warn("Encountered a null or less then zero remaining pooled break time value: "
					+ getPooledBreakTimeRemaining());
		} else if (getPooledBreakTimeRemaining() < 0l) {
			LOG.error("Encountered a less then zero remaining pooled break time value: "
					+ getPooledBreakTimeRemaining());
			if (isValid) {
				isValid = false;
			}
		}

		if (getCandidateFirstName() == null || getCandidateFirstName().isEmpty()) {
			LOG.error("Encountered a null or zero length candidate first name: "
					+ getCandidateFirstName());
			if (isValid) {
				isValid = false;
			}
		}

		// The initial must be present but may be empty, unlike the first and last names.
		if (getCandidateInitial() == null) {
			LOG.error("Encountered a null candidate initial: "
					+ getCandidateInitial());
			if (isValid) {
				isValid = false;
			}
		}

		if (getCandidateLastName() == null || getCandidateLastName().isEmpty()) {
			LOG.error("Encountered a null or zero length candidate last name: "
					+ getCandidateLastName());
			if (isValid) {
				isValid = false;
			}
		}

		// The candidate, client, driver, exam language, exam version, registration and test center
		// IDs must be at least 1. The administrator ID, attempts and sequence may be 0.
		if (getCandidateID() == null || getCandidateID() < 1) {
			LOG.error("Encountered a null or less than one candidate ID: "
					+ getCandidateID());
			if (isValid) {
				isValid = false;
			}
		}

		if (getCenterDirectory() == null
				|| !new File(getCenterDirectory()).isDirectory()) {
			LOG.error("Encountered a null center directory or the directory does not exist: "
					+ getCenterDirectory());
			if (isValid) {
				isValid = false;
			}
		}

		if (getClientID() == null || getClientID() < 1) {
			LOG.error("Encountered a null or less than one client ID: "
					+ getClientID());
			if (isValid) {
				isValid = false;
			}
		}

		// The client candidate ID is optional, but when present it may not be empty.
		if (getClientCandidateID() != null && getClientCandidateID().isEmpty()) {
			LOG.error("Encountered a zero length client candidate ID: "
					+ getClientCandidateID());
			if (isValid) {
				isValid = false;
			}
		}

		if (getClientName() == null || getClientName().isEmpty()) {
			LOG.error("Encountered a null or zero length client name: "
					+ getClientName());
			if (isValid) {
				isValid = false;
			}
		}

		// A missing score report number is only logged and does not make the file invalid.
		if (getClientScoreReportNumber() == null) {
			LOG.error("Encountered a null client score report number");
		}

		if (getDeliveryManagerCommunicationFile() == null
				|| getDeliveryManagerCommunicationFile().isEmpty()) {
			LOG.error("Encountered a null or zero length delivery manager communication file name: "
					+ getDeliveryManagerCommunicationFile());
			if (isValid) {
				isValid = false;
			}
		}

		if (getDriverID() == null || getDriverID() < 1) {
			LOG.error("Encountered a null or less than one driver ID: "
					+ getDriverID());
			if (isValid) {
				isValid = false;
			}
		}

		if (getDriverCode() == null || getDriverCode().isEmpty()) {
			LOG.error("Encountered a null or zero length driver code: "
					+ getDriverCode());
			if (isValid) {
				isValid = false;
			}
		}

		if (getEventDirectory() == null
				|| !new File(getEventDirectory()).isDirectory()) {
			LOG.error("Encountered a null event directory or the directory does not exist: "
					+ getEventDirectory());
			if (isValid) {
				isValid = false;
			}
		}

		// The exam file must be an existing regular file, not a directory.
		if (getExamFile() == null || !new File(getExamFile()).isFile()) {
			LOG.error("Encountered a null exam file or the file does not exist: "
					+ getExamFile());
			if (isValid) {
				isValid = false;
			}
		}

		// The exam form is optional, but when present it may not be empty.
		if (getExamForm() != null && getExamForm().isEmpty()) {
			LOG.error("Encountered a zero length exam form: " + getExamForm());
			if (isValid) {
				isValid = false;
			}
		}

		if (getExamLanguageID() == null || getExamLanguageID() < 1) {
			LOG.error("Encountered a null or less than one exam language ID: "
					+ getExamLanguageID());
			if (isValid) {
				isValid = false;
			}
		}

		if (getExamName() == null || getExamName().isEmpty()) {
			LOG.error("Encountered a null or zero length exam name: "
					+ getExamName());
			if (isValid) {
				isValid = false;
			}
		}

		// The series code must be present but may be empty.
		if (getExamSeriesCode() == null) {
			LOG.error("Encountered a null exam series code: "
					+ getExamSeriesCode());
			if (isValid) {
				isValid = false;
			}
		}

		if (getExamSeriesType() == null || getExamSeriesType().isEmpty()) {
			LOG.error("Encountered a null or zero length exam series type: "
					+ getExamSeriesType());
			if (isValid) {
				isValid = false;
			}
		}

		if (getExamTitle() == null || getExamTitle().isEmpty()) {
			LOG.error("Encountered a null or zero length exam title: "
					+ getExamTitle());
			if (isValid) {
				isValid = false;
			}
		}

		if (getExamVersionID() == null || getExamVersionID() < 1) {
			LOG.error("Encountered a null or less than one exam version ID: "
					+ getExamVersionID());
			if (isValid) {
				isValid = false;
			}
		}

		if (getLanguageCode() == null || getLanguageCode().isEmpty()) {
			LOG.error("Encountered a null or zero length language code: "
					+ getLanguageCode());
			if (isValid) {
				isValid = false;
			}
		}

		if (getLogFileName() == null || getLogFileName().isEmpty()) {
			LOG.error("Encountered a null or zero length log file name: "
					+ getLogFileName());
			if (isValid) {
				isValid = false;
			}
		}

		if (getManifestFileName() == null || getManifestFileName().isEmpty()) {
			LOG.error("Encountered a null or zero length manifest file name: "
					+ getManifestFileName());
			if (isValid) {
				isValid = false;
			}
		}

		if (getRegistrationID() == null || getRegistrationID() < 1) {
			LOG.error("Encountered a null or less than one registration ID: "
					+ getRegistrationID());
			if (isValid) {
				isValid = false;
			}
		}

		// The restart mask file name is optional, but when present it may not be empty.
		if (getRestartMaskFileName() != null
				&& getRestartMaskFileName().isEmpty()) {
			LOG.error("Encountered a zero length restart mask file name: "
					+ getRestartMaskFileName());
			if (isValid) {
				isValid = false;
			}
		}

		if (getResultsDirectory() == null
				|| !new File(getResultsDirectory()).isDirectory()) {
			LOG.error("Encountered a null result directory or the directory does not exist: "
					+ getResultsDirectory());
			if (isValid) {
				isValid = false;
			}
		}

		if (getResultsFileName() == null || getResultsFileName().isEmpty()) {
			LOG.error("Encountered a null or zero length result file name: "
					+ getResultsFileName());
			if (isValid) {
				isValid = false;
			}
		}

		if (getResultType() == null || getResultType().isEmpty()) {
			LOG.error("Encountered a null or zero length result type: "
					+ getResultType());
			if (isValid) {
				isValid = false;
			}
		}

		// The review type must be 0 to 2. Only when it is in range are combinations checked: a
		// nonzero review type conflicts with reprint or rescore being true.
		if (getReviewType() == null || getReviewType() < 0
				|| getReviewType() > 2) {
			LOG.error("Encountered a null, less than zero or greater than two review type: "
					+ getReviewType());
			if (isValid) {
				isValid = false;
			}
		} else {
			if ((getReviewType() != 0) && (isReprint() != null) && (isReprint())) {
				LOG.error("Encountered a review type greater than zero and a reprint value of true.");
				if (isValid) {
					isValid = false;
				}
			}

			if ((getReviewType() != 0) && (isRescore() != null) && (isRescore())) {
				LOG.error("Encountered a review type greater than zero and a rescore value of true.");
				if (isValid) {
					isValid = false;
				}
			}
		}

		// The review distractor option must be 0 to 3, and the same combination rule with reprint
		// and rescore applies.
		if (getReviewDistractorOption() == null
				|| getReviewDistractorOption() < 0
				|| getReviewDistractorOption() > 3) {
			LOG.error("Encountered a null, less than zero or greater than three review distractor option: "
					+ getReviewDistractorOption());
			if (isValid) {
				isValid = false;
			}
		} else {
			if ((getReviewDistractorOption() != 0) && (isReprint() != null)
					&& (isReprint())) {
				LOG.error("Encountered a review distracter option greater than zero and a reprint value of true.");
				if (isValid) {
					isValid = false;
				}
			}

			if ((getReviewDistractorOption() != 0) && (isRescore() != null)
					&& (isRescore())) {
				LOG.error("Encountered a review distracter option greater than zero and a rescore value of true.");
				if (isValid) {
					isValid = false;
				}
			}
		}

		try {
			// A missing override and zero both pass. Only a negative value fails.
			if (getSessionTimeOverride() != null
					&& getSessionTimeOverride() < 0) {
				LOG.error("Encountered a null, less than one, or invalid session time override: "
						+ getSessionTimeOverride());
				if (isValid) {
					isValid = false;
				}
			}
		} catch (NumberFormatException ignore) {
			LOG.error("Encountered a null, less than one, or invalid session time override: "
					+ getKeyValueAsString(EXAM_SECTION, SESSION_TIME_OVERRIDE_KEY));
			if (isValid) {
				isValid = false;
			}
		}

		if (getSequence() == null || getSequence() < 0) {
			LOG.error("Encountered a null or less than zero sequence: "
					+ getSequence());
			if (isValid) {
				isValid = false;
			}
		}

		if (getStateFileName() == null || getStateFileName().isEmpty()) {
			LOG.error("Encountered a null or zero length state file name: "
					+ getStateFileName());
			if (isValid) {
				isValid = false;
			}
		}

		if (getSystemDirectory() == null
				|| !new File(getSystemDirectory()).isDirectory()) {
			LOG.error("Encountered a null system directory or the directory does not exist: "
					+ getSystemDirectory());
			if (isValid) {
				isValid = false;
			}
		}

		if (getTempDirectory() == null
				|| !new File(getTempDirectory()).isDirectory()) {
			LOG.error("Encountered a null temp directory or the directory does not exist: "
					+ getTempDirectory());
			if (isValid) {
				isValid = false;
			}
		}

		// This is satisfied by either the TimeLmtAdjustment key or the older TimeLmtAdjust key.
		if (getTimeLimitAdjustment() == null) {
			LOG.error("Encountered a null time limit adjustment.");
			if (isValid) {
				isValid = false;
			}
		}

		if (getTestCenterID() == null || getTestCenterID() < 1) {
			LOG.error("Encountered a null or less than one test center ID: "
					+ getTestCenterID());
			if (isValid) {
				isValid = false;
			}
		}

		// Any integer, including a negative one, is accepted. Only presence is required.
		if (getWorkstationID() == null) {
			LOG.error("Encountered a null workstation ID: "
					+ getWorkstationID());
			if (isValid) {
				isValid = false;
			}
		}

		if (getTestDriverCommunicationFile() == null
				|| getTestDriverCommunicationFile().isEmpty()) {
			LOG.error("Encountered a null or zero length test driver communications file name: "
					+ getTestDriverCommunicationFile());
			if (isValid) {
				isValid = false;
			}
		}

		// Reprint and resume are read as raw text because Boolean.valueOf would silently turn a
		// misspelling into false. Both are required and must be "true" or "false" in any letter
		// case. Rescore, below, may be absent.
		String reprintValue = getKeyValueAsString(EXAM_SECTION, REPRINT_KEY);
		if (reprintValue == null
				|| (!"true".equalsIgnoreCase(reprintValue) && !"false".equalsIgnoreCase(reprintValue))) {
			LOG.error("Encountered a null or invalid reprint value: "
					+ reprintValue);
			if (isValid) {
				isValid = false;
			}
		}

		String rescoreValue = getKeyValueAsString(EXAM_SECTION, RESCORE_KEY);
		if (rescoreValue != null
				&& (!"true".equalsIgnoreCase(rescoreValue) && !"false".equalsIgnoreCase(rescoreValue))) {
			LOG.error("Encountered an invalid rescore value: " + rescoreValue);
			if (isValid) {
				isValid = false;
			}
		}

		String resumeValue = getKeyValueAsString(EXAM_SECTION, RESUME_KEY);
		if (resumeValue == null
				|| (!"true".equalsIgnoreCase(resumeValue) && !"false".equalsIgnoreCase(resumeValue))) {
			LOG.error("Encountered a null or invalid resume value: "
					+ resumeValue);
			if (isValid) {
				isValid = false;
			}
		}

		// Resume cannot be combined with rescore being true, nor, below, with reprint being true.
		if ((isResume() != null) && (isRescore() != null) && (isResume())
				&& (isRescore())) {
			LOG.error("Encountered an invalid combination of resume and rescore equals true.");
			if (isValid) {
				isValid = false;
			}
		}

		if ((isResume() != null) && (isReprint() != null) && (isResume())
				&& (isReprint())) {
			LOG.error("Encountered an invalid combination of resume and reprint equals true.");
			if (isValid) {
				isValid = false;
			}
		}

		try {
			// Duplicate font names fail validation because getAvailableCustomFonts would keep only
			// the last size given for a name.
			if (getCustomFonts() != null) {
				List<String> nameList = new ArrayList<String>();

				Iterator i = getCustomFonts();
				while (i.hasNext()) {
					ExchangeFileRecord record = (ExchangeFileRecord) i.next();
					String name = record.getField(0);
					if (nameList.contains(name)) {
						LOG.error("Encountered a duplicate name (" + name
								+ ") within CustomFontSize.");
						if (isValid) {
							isValid = false;
						}
					} else {
						nameList.add(name);
					}
				}
			}
		} catch (ExchangeFileException ignore) {
			LOG.error("CustomFontSize section could not be read.");
			if (isValid) {
				isValid = false;
			}
		}

		try {
			// Duplicate scheme names fail validation, although getAvailableCustomColorSchemes
			// would return every one of them.
			if (getCustomColorSchemes() != null) {
				List<String> nameList = new ArrayList<String>();

				Iterator i = getCustomColorSchemes();
				while (i.hasNext()) {
					ExchangeFileRecord record = (ExchangeFileRecord) i.next();
					String name = record.getField(0);
					if (nameList.contains(name)) {
						LOG.error("Encountered a duplicate name (" + name
								+ ") within CustomColorScheme.");
						if (isValid) {
							isValid = false;
						}
					} else {
						nameList.add(name);
					}
				}
			}
		} catch (ExchangeFileException ignore) {
			LOG.error("CustomColorScheme section could not be read.");
			if (isValid) {
				isValid = false;
			}
		}

		try {
			ExchangeFileSection supportFiles = getSection(SUPPORT_FILES_SECTION);
			if (supportFiles != null) {
				Iterator<ExchangeFileRecord> records = supportFiles
						.getRecords();
				while (records.hasNext()) {
					ExchangeFileRecord exchangeFileRecord = records.next();
					String URL = exchangeFileRecord.getField(2);
					// Every support file location in field 2 must exist, with relative paths
					// resolved against the working directory. An empty location fails here,
					// although getCandidatePhotoFile treats an empty photo location as no photo.
					if (!new File(URL).exists()) {
						LOG.error("The support file \""
								+ exchangeFileRecord.getField(0)
								+ "\" was not found at this location: " + URL);
						if (isValid) {
							isValid = false;
						}
					}
				}
			}
		} catch (ExchangeFileException ignore) {
			LOG.error("SupportFiles section could not be read.");
			if (isValid) {
				isValid = false;
			}
		}

		return isValid;
	}

	public void setExamForm(String name) throws ExchangeFileException {
		// A null name is rejected with NullPointerException before the Exam section is touched.
		if (name == null) {
			throw new NullPointerException("Null: name");
		}
		getSection(EXAM_SECTION).putRecord(EXAM_FORM_KEY, name);
	}

}
