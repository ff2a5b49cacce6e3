/*
 * Describes an exchange file whose signature is "xmd-dif" and gives named access to its sections.
 * Each section has a name constant, usually a "Count" key constant, the per-record key constants
 * and a FIELDS array of those keys. SECTION_DESCRIPTORS pairs each section name with its flags and
 * its count key, and every constructor hands a signature and a descriptor array to ExchangeFile. A
 * file is created empty by name, or created and then filled at once from a stream. After that,
 * each get...Section method passes one fixed section-name string to getSection, so those strings
 * are the only link between callers and the parsed data.
 */
package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * An xmd-dif file.
 */
public class DeliveryInformationFile extends ExchangeFile
{
  //
  //  ActiveProcess section constants
  //
  public static final String ACTIVE_PROCESS_SECTION_NAME = "ActiveProcesses";
  /**
   * Count key of this section. It is the fourth descriptor argument in SECTION_DESCRIPTORS and is
   * left out of the FIELDS array, which lists only per-record keys. Every counted section uses the
   * same "Count" text; each constant is told apart only by the section name it is paired with.
   */
  public static final String ACTIVE_PROCESS_RECORD_COUNT = "Count";
  /**
   * Per-record key of ActiveProcesses; its text equals ADMISSION_SECTION_NAME, but here it is a
   * key inside another section, not a section name.
   */
  public static final String ACTIVE_PROCESS_ADMISSION = "Admission";
  public static final String ACTIVE_PROCESS_ACTION = "Action";
  public static final String ACTIVE_PROCESS_PRODUCT_NAME = "ProductName";
  /**
   * Per-record keys of ActiveProcesses in order, without the count key. The identifier has two
   * underscores, as does EVENT_RESTART__FIELDS, and must be spelled that way by callers.
   */
  public static final String[] ACTIVE_PROCESS__FIELDS = {
    ACTIVE_PROCESS_ADMISSION,
    ACTIVE_PROCESS_ACTION,
    ACTIVE_PROCESS_PRODUCT_NAME
  };

  //
  //  Admission section constants
  //
  public static final String ADMISSION_SECTION_NAME = "Admission";
  public static final String ADMISSION_RECORD_COUNT = "Count";
  /**
   * Admission uses the same three key strings (DateTime, Type, ProctorID) as Entry Monitoring, so
   * only the section name tells their records apart.
   */
  public static final String ADMISSION_DATE_TIME = "DateTime";
  public static final String ADMISSION_TYPE = "Type";
  public static final String ADMISSION_PROCTOR_ID = "ProctorID";
  /**
   * The trailing comma inside the initializer is legal Java and adds no element, so this array has
   * three entries; the same holds for the other FIELDS arrays ending in a comma.
   */
  public static final String[] ADMISSION_FIELDS = {
    ADMISSION_DATE_TIME,
    ADMISSION_TYPE,
    ADMISSION_PROCTOR_ID,
  };

  //
  //  Appointments section constants
  //
  public static final String APPOINTMENTS_SECTION_NAME = "Appointments";
  public static final String APPOINTMENTS_RECORD_COUNT = "Count";
  public static final String APPOINTMENTS_SEQUENCE = "Sequence";
  public static final String APPOINTMENTS_DURATION = "Duration";
  public static final String APPOINTMENTS_STATUS = "Status";
  /**
   * ElapsedTime is also a key of EventGroups and EventItems; each use is scoped by its own section
   * name.
   */
  public static final String APPOINTMENTS_ELAPSED_TIME = "ElapsedTime";
  public static final String[] APPOINTMENTS_FIELDS = {
    APPOINTMENTS_SEQUENCE,
    APPOINTMENTS_DURATION,
    APPOINTMENTS_STATUS,
    APPOINTMENTS_ELAPSED_TIME,
  };

  //
  //  Break section constants
  //
  public static final String BREAK_SECTION_NAME = "Break";
  public static final String BREAK_RECORD_COUNT = "Count";
  public static final String BREAK_DURATION = "Duration";
  public static final String BREAK_CLOCK_ACTION = "ClockAction";
  public static final String BREAK_IS_OPTIONAL = "IsOptional";
  public static final String BREAK_TRIGGER = "Trigger";
  public static final String BREAK_EXCEEDED_ACTION = "ExceededAction";
  public static final String BREAK_IS_DELIVERED = "IsDelivered";
  public static final String BREAK_START_DATE_TIME = "StartDateTime";
  public static final String BREAK_AMOUNT_TAKEN = "AmountTaken";
  public static final String BREAK_PARENT_TYPE = "ParentType";
  public static final String BREAK_PARENT_INDEX = "ParentIndex";
  public static final String BREAK_IS_ACTIVE = "IsActive";
  public static final String BREAK_TIME_LIMIT_ADJUSTMENT = "TimeLimitAdjustment";
  public static final String BREAK_ID = "ID";
  public static final String BREAK_TIME_POOL_ID = "TimePoolID";
  /**
   * The constant says INCLUDE but the key text is "IncludedDisplayTimeRemaining"; the string, not
   * the identifier, is what the file holds.
   */
  public static final String BREAK_INCLUDE_DISPLAY_TIME_REMAINING = "IncludedDisplayTimeRemaining";
  public static final String BREAK_IS_CONFIRMATION_REQUIRED = "IsConfirmationRequired";
  public static final String BREAK_DEDUCT_EXTRA_TIME = "DeductExtraTime";
  public static final String BREAK_DISPLAY_TEXT = "DisplayText";
  /**
   * Eighteen keys, in the same order as the declarations above.
   */
  public static final String[] BREAK_FIELDS = {
    BREAK_DURATION,
    BREAK_CLOCK_ACTION,
    BREAK_IS_OPTIONAL,
    BREAK_TRIGGER,
    BREAK_EXCEEDED_ACTION,
    BREAK_IS_DELIVERED,
    BREAK_START_DATE_TIME,
    BREAK_AMOUNT_TAKEN,
    BREAK_PARENT_TYPE,
    BREAK_PARENT_INDEX,
    BREAK_IS_ACTIVE,
    BREAK_TIME_LIMIT_ADJUSTMENT,
    BREAK_ID,
    BREAK_TIME_POOL_ID,
    BREAK_INCLUDE_DISPLAY_TIME_REMAINING,
    BREAK_IS_CONFIRMATION_REQUIRED,
    BREAK_DEDUCT_EXTRA_TIME,
    BREAK_DISPLAY_TEXT,
  };
  
  //
  //  Color Schemes section constants
  //
  public static final String COLOR_SCHEMES_SECTION_NAME  = "ColorSchemes";
  public static final String COLOR_SCHEMES_RECORD_COUNT  = "Count";
  public static final String COLOR_SCHEMES_NAME          = "Name";
  public static final String COLOR_SCHEMES_FORE_COLOR    = "ForeColor";
  public static final String COLOR_SCHEMES_BACK_COLOR    = "BackColor";
  /**
   * ParentType and ParentIndex appear with identical text in Break, ColorSchemes, DisplayFonts and
   * Section; TriggeredAdminMessages has ParentType only.
   */
  public static final String COLOR_SCHEMES_PARENT_TYPE   = "ParentType";
  public static final String COLOR_SCHEMES_PARENT_INDEX  = "ParentIndex";
  public static final String[] COLOR_SCHEMES_FIELDS = {
    COLOR_SCHEMES_NAME,
    COLOR_SCHEMES_FORE_COLOR,
    COLOR_SCHEMES_BACK_COLOR,
    COLOR_SCHEMES_PARENT_TYPE,
    COLOR_SCHEMES_PARENT_INDEX,
  };

  //
  //  Custom Strings section constants
  //
  public static final String CUSTOM_STRING_SECTION_PREFIX = "CustomStrings-";

  //
  //  DisplayFonts section constants
  //
  public static final String DISPLAY_FONTS_SECTION_NAME  = "DisplayFonts";
  public static final String DISPLAY_FONTS_RECORD_COUNT  = "Count";
  public static final String DISPLAY_FONTS_NAME          = "Name";
  public static final String DISPLAY_FONTS_SIZE          = "Size";
  public static final String DISPLAY_FONTS_PARENT_TYPE   = "ParentType";
  public static final String DISPLAY_FONTS_PARENT_INDEX  = "ParentIndex";
  public static final String[] DISPLAY_FONTS_FIELDS = {
    DISPLAY_FONTS_NAME,
    DISPLAY_FONTS_SIZE,
    DISPLAY_FONTS_PARENT_TYPE,
    DISPLAY_FONTS_PARENT_INDEX,
  };

  //
  //  EntryMonitoring section constants
  //
  public static final String ENTRY_MONITORING_SECTION_NAME = "Entry Monitoring";
  /**
   * The section name above contains a space, unlike the other section names, so any lookup must
   * include that space to match.
   */
  public static final String ENTRY_MONITORING_RECORD_COUNT = "Count";
  public static final String ENTRY_MONITORING_DATE_TIME    = "DateTime";
  public static final String ENTRY_MONITORING_TYPE         = "Type";
  public static final String ENTRY_MONITORING_PROCTOR_ID   = "ProctorID";
  public static final String[] ENTRY_MONITORING_FIELDS = {
    ENTRY_MONITORING_DATE_TIME,
    ENTRY_MONITORING_TYPE,
    ENTRY_MONITORING_PROCTOR_ID,
  };

  //
  //  Event section constants
  //
  public static final String EVENT_SECTION_NAME = "Event";

  /**
   * These Event keys have no count key and no FIELDS array; the Event descriptor passes null as
   * its count name.
   */
  public static final String EVENT_ELAPSED_TIME = "ElapsedTime";
  public static final String EVENT_REGISTRATION_ID = "RegistrationID";
  public static final String EVENT_PROCTOR_ID = "ProctorID";
  public static final String EVENT_DRIVER_SCRIPT = "DriverScript";
  public static final String EVENT_SCREEN_RESOLUTION_H = "ScreenResolutionHorizontal";
  public static final String EVENT_SCREEN_RESOLUTION_V = "ScreenResolutionVertical";
  public static final String EVENT_SCREEN_BITS_PER_PIXEL = "ScreenBitsPerPixel";
  public static final String EVENT_BREAK_SCREEN_TEXT = "BreakScreenDisplayText";
  public static final String EVENT_MINIMUM_MEMORY = "MinimumMemory";
  public static final String EVENT_MINIMUM_PROCESSOR_SPEED = "MinimumProcessorSpeed";

  //
  //  Event Groups section constants
  //
  public static final String EVENT_GROUP_SECTION_NAME = "EventGroups";
  /**
   * EventGroups has both ElapsedTime and TimeUsed keys, as EventItems does.
   */
  public static final String EVENT_GROUP_RECORD_COUNT = "Count";
  public static final String EVENT_GROUP_DURATION = "Duration";
  public static final String EVENT_GROUP_STATUS = "Status";
  public static final String EVENT_GROUP_ELAPSED_TIME = "ElapsedTime";
  public static final String EVENT_GROUP_TIME_USED = "TimeUsed";
  public static final String EVENT_GROUP_TIME_LIMIT_ADJUSTMENT = "TimeLimitAdjustment";
  public static final String EVENT_GROUP_NAME = "Name";
  public static final String[] EVENT_GROUP_FIELDS = {
    EVENT_GROUP_DURATION,
    EVENT_GROUP_STATUS,
    EVENT_GROUP_ELAPSED_TIME,
    EVENT_GROUP_TIME_USED,
    EVENT_GROUP_TIME_LIMIT_ADJUSTMENT,
    EVENT_GROUP_NAME,
  };
  
  //
  //  Event Items section constants
  //
  public static final String EVENT_ITEMS_SECTION_NAME = "EventItems";
  public static final String EVENT_ITEMS_RECORD_COUNT ="Count";
  public static final String EVENT_ITEMS_SEQUENCE ="Sequence";
  public static final String EVENT_ITEMS_IS_SCORED ="IsScored";
  /**
   * Score, MinScore, MaxScore and Grade have the same text as the parameter names in
   * DeliveryManagerCommandFile.
   */
  public static final String EVENT_ITEMS_SCORE ="Score";
  public static final String EVENT_ITEMS_MINIMUM_SCORE ="MinScore";
  public static final String EVENT_ITEMS_MAXIMUM_SCORE ="MaxScore";
  public static final String EVENT_ITEMS_GRADE ="Grade";
  public static final String EVENT_ITEMS_DURATION ="Duration";
  public static final String EVENT_ITEMS_STATUS ="Status";
  public static final String EVENT_ITEMS_ELAPSED_TIME ="ElapsedTime";
  public static final String EVENT_ITEMS_TIME_LIMIT_ADJUSTMENT ="TimeLimitAdjustment";
  public static final String EVENT_ITEMS_TIME_USED ="TimeUsed";
  /**
   * The constant says ADJUSTMENT_PERCENT but the key text is "TimeLimitAdjustPercent".
   */
  public static final String EVENT_ITEMS_TIME_LIMIT_ADJUSTMENT_PERCENT = "TimeLimitAdjustPercent";
  public static final String EVENT_ITEMS_REPEATS ="Repeats";
  public static final String EVENT_ITEMS_RETURN_CODE ="ReturnCode";
  public static final String EVENT_ITEMS_DRIVER_SCRIPT ="DriverScript";
  public static final String EVENT_ITEMS_ILLEGAL_ENTITIES ="PollIllegalEntities";
  /**
   * Sixteen keys. TimeUsed comes before TimeLimitAdjustment here, the reverse of the declaration
   * order, so code that works by position must follow this array, not the constants above.
   */
  public static final String[] EVENT_ITEMS_FIELDS = {
    EVENT_ITEMS_SEQUENCE,
    EVENT_ITEMS_IS_SCORED,
    EVENT_ITEMS_SCORE,
    EVENT_ITEMS_MINIMUM_SCORE,
    EVENT_ITEMS_MAXIMUM_SCORE,
    EVENT_ITEMS_GRADE,
    EVENT_ITEMS_DURATION,
    EVENT_ITEMS_STATUS,
    EVENT_ITEMS_ELAPSED_TIME,
    EVENT_ITEMS_TIME_USED,
    EVENT_ITEMS_TIME_LIMIT_ADJUSTMENT,
    EVENT_ITEMS_TIME_LIMIT_ADJUSTMENT_PERCENT,
    EVENT_ITEMS_REPEATS,
    EVENT_ITEMS_RETURN_CODE,
    EVENT_ITEMS_DRIVER_SCRIPT,
    EVENT_ITEMS_ILLEGAL_ENTITIES,
  };
  
  //
  //  Event Restarts constants
  //
  public static final String EVENT_RESTART_SECTION_NAME = "EventRestarts";
  public static final String EVENT_RESTART_RECORD_COUNT = "Count";
  public static final String EVENT_RESTART_DATE_TIME    = "DateTime";
  public static final String EVENT_RESTART_PROCTOR_ID   = "ProctorID";
  public static final String EVENT_RESTART_ARCHIVE_FILE = "ArchiveFileName";
  /**
   * Three keys, without the count key; note the double underscore in the identifier.
   */
  public static final String[] EVENT_RESTART__FIELDS = {
    EVENT_RESTART_DATE_TIME,
    EVENT_RESTART_PROCTOR_ID,
    EVENT_RESTART_ARCHIVE_FILE,
  };

  //
  //  Installed Drivers section constants
  //
  public static final String INSTALLED_DRIVERS_SECTION_NAME  = "InstalledDrivers";
  public static final String INSTALLED_DRIVERS_RECORD_COUNT  = "Count";
  public static final String INSTALLED_DRIVERS_NAME          = "Name";
  public static final String INSTALLED_DRIVERS_ACTION        = "Action";
  public static final String[] INSTALLED_DRIVERS_FIELDS = {
    INSTALLED_DRIVERS_NAME,
    INSTALLED_DRIVERS_ACTION,
  };

  //
  //  Installed Services section constants
  //
  public static final String INSTALLED_SERVICES_SECTION_NAME  = "InstalledServices";
  public static final String INSTALLED_SERVICES_RECORD_COUNT  = "Count";
  /**
   * InstalledServices has no Name key, unlike InstalledDrivers; its FIELDS array starts with
   * Action.
   */
  public static final String INSTALLED_SERVICES_ACTION = "Action";
  public static final String INSTALLED_SERVICES_STARTUP_TYPE = "StartupType";
  public static final String INSTALLED_SERVICES_STATUS = "Status";
  public static final String INSTALLED_SERVICES_DESCRIPTION = "Description";
  public static final String[] INSTALLED_SERVICES_FIELDS = {
    INSTALLED_SERVICES_ACTION,
    INSTALLED_SERVICES_STARTUP_TYPE,
    INSTALLED_SERVICES_STATUS,
    INSTALLED_SERVICES_DESCRIPTION,
  };

  //
  //  Overrides section constants
  //
  public static final String OVERRIDES_SECTION_NAME  = "Overrides";
  public static final String OVERRIDES_RECORD_COUNT  = "Count";
  public static final String OVERRIDES_PROCTOR_ID = "ProctorID";
  public static final String OVERRIDES_AUTHORIZATION_CODE = "AuthorizationCode";
  public static final String OVERRIDES_ACTION_TYPE = "ActionType";
  public static final String OVERRIDES_DATE_TIME = "DateTime";
  public static final String OVERRIDES_ADJUSTMENT_AMOUNT = "AdjustmentAmount";
  /**
   * The key text is "EarlyExamDeliveryOverrideType", longer than the constant name suggests.
   */
  public static final String OVERRIDES_EARLY_EXAM_OVERRIDE_TYPE = "EarlyExamDeliveryOverrideType";
  public static final String[] OVERRIDES_FIELDS = {
    OVERRIDES_PROCTOR_ID,
    OVERRIDES_AUTHORIZATION_CODE,
    OVERRIDES_ACTION_TYPE,
    OVERRIDES_DATE_TIME,
    OVERRIDES_ADJUSTMENT_AMOUNT,
    OVERRIDES_EARLY_EXAM_OVERRIDE_TYPE,
  };

  //
  //  PreviousResults section constants
  //
  public static final String PREVIOUS_RESULTS_SECTION_NAME  = "PreviousResults";
  public static final String PREVIOUS_RESULTS_RECORD_COUNT  = "Count";
  public static final String PREVIOUS_RESULTS_EVENT_ITEM_ID = "EventItemID";
  /**
   * The key text is "EventItemSequence", not "Sequence". PreviousResults shares EventItemID,
   * EventItemSequence, Score, Grade and ModuleIdentifier with Waivers, which adds ID, Type and
   * EventDate.
   */
  public static final String PREVIOUS_RESULTS_SEQUENCE = "EventItemSequence";
  public static final String PREVIOUS_RESULTS_SCORE = "Score";
  public static final String PREVIOUS_RESULTS_GRADE = "Grade";
  public static final String PREVIOUS_RESULTS_MODULE_IDENTIFIER = "ModuleIdentifier";
  public static final String[] PREVIOUS_RESULTS_FIELDS = {
    PREVIOUS_RESULTS_EVENT_ITEM_ID,
    PREVIOUS_RESULTS_SEQUENCE,
    PREVIOUS_RESULTS_SCORE,
    PREVIOUS_RESULTS_GRADE,
    PREVIOUS_RESULTS_MODULE_IDENTIFIER,
  };
  //
  //  Rescisions section constants
  //
  public static final String RESCISIONS_SECTION_NAME  = "Rescisions";
  /**
   * Rescisions has this one key, no count key and no FIELDS array; its descriptor passes null as
   * the count name.
   */
  public static final String RESCISIONS_RESCINDED  = "Rescinded";

  //
  //  Sections section constants
  //
  public static final String SECTIONS_SECTION_NAME  = "Section";
  /**
   * The section name above is the singular "Section", while the constant and getSectionsSection
   * use the plural, so the file must hold a section named "Section".
   */
  public static final String SECTIONS_RECORD_COUNT  = "Count";
  public static final String SECTIONS_SEQUENCE = "Sequence";
  public static final String SECTIONS_PARENT_TYPE = "ParentType";
  public static final String SECTIONS_PARENT_INDEX = "ParentIndex";
  public static final String[] SECTIONS_FIELDS = {
    SECTIONS_SEQUENCE,
    SECTIONS_PARENT_TYPE,
    SECTIONS_PARENT_INDEX,
  };

  //
  //  Time Adjustments section constants
  //
  public static final String TIME_ADJUSTMENTS_SECTION_NAME  = "TimeAdjustments";
  public static final String TIME_ADJUSTMENTS_RECORD_COUNT  = "Count";
  /**
   * The constant says ADJUSTED but the key text is "TimeLimitAdjustment", the same text Break,
   * EventGroups, EventItems and TimePool use.
   */
  public static final String TIME_ADJUSTMENTS_TIME_LIMIT_ADJUSTED = "TimeLimitAdjustment";
  public static final String TIME_ADJUSTMENTS_DATE_TIME = "DateTime";
  public static final String TIME_ADJUSTMENTS_WORKSTATION = "Workstation";
  /**
   * Both "Workstation" and "WorkstationID" are keys here; "Workstation" is also a key in the
   * Workstations section.
   */
  public static final String TIME_ADJUSTMENTS_WORKSTATION_ID = "WorkstationID";
  public static final String TIME_ADJUSTMENTS_PROCTOR_ID = "ProctorID";
  public static final String[] TIME_ADJUSTMENTS_FIELDS = {
    TIME_ADJUSTMENTS_TIME_LIMIT_ADJUSTED,
    TIME_ADJUSTMENTS_DATE_TIME,
    TIME_ADJUSTMENTS_WORKSTATION,
    TIME_ADJUSTMENTS_WORKSTATION_ID,
    TIME_ADJUSTMENTS_PROCTOR_ID,
  };

  //
  //  Time Pool section constants
  //
  public static final String TIME_POOL_SECTION_NAME  = "TimePool";
  public static final String TIME_POOL_RECORD_COUNT  = "Count";
  public static final String TIME_POOL_ID = "ID";
  public static final String TIME_POOL_DURATION = "Duration";
  public static final String TIME_POOL_AMOUNT_TAKEN = "AmountTaken";
  public static final String TIME_POOL_TIME_LIMIT_ADJUSTMENT = "TimeLimitAdjustment";
  public static final String TIME_POOL_MINIMUM = "Minimum";
  public static final String[] TIME_POOL_FIELDS = {
    TIME_POOL_ID,
    TIME_POOL_DURATION,
    TIME_POOL_AMOUNT_TAKEN,
    TIME_POOL_TIME_LIMIT_ADJUSTMENT,
    TIME_POOL_MINIMUM,
  };

  //
  //  TriggeredAdminMessages section constants
  //

  public static final String TRIGGERED_ADMIN_MESSAGE_SECTION_NAME = "TriggeredAdminMessages";
  /**
   * TriggeredAdminMessages carries ParentType but no ParentIndex, unlike the other sections with
   * parent keys.
   */
  public static final String TRIGGERED_ADMIN_MESSAGE_RECORD_COUNT = "Count";
  public static final String TRIGGERED_ADMIN_MESSAGE_TRIGGER = "Trigger";
  public static final String TRIGGERED_ADMIN_MESSAGE_MESSAGE = "Message";
  public static final String TRIGGERED_ADMIN_MESSAGE_IS_DELIVERED = "IsDelivered";
  public static final String TRIGGERED_ADMIN_MESSAGE_PARENT_TYPE = "ParentType";
  public static final String TRIGGERED_ADMIN_MESSAGE_ACTION_TYPE = "ActionType";
    /**
     * Five per-record keys, in declaration order, without the count key.
     */
    public static final String[] TRIGGERED_ADMIN_MESSAGE_FIELDS = {
    TRIGGERED_ADMIN_MESSAGE_TRIGGER,
    TRIGGERED_ADMIN_MESSAGE_MESSAGE,
    TRIGGERED_ADMIN_MESSAGE_IS_DELIVERED,
    TRIGGERED_ADMIN_MESSAGE_PARENT_TYPE,
    TRIGGERED_ADMIN_MESSAGE_ACTION_TYPE,
  };

  //
  //  Waivers section constants
  //
  public static final String WAIVERS_SECTION_NAME = "Waivers";
  public static final String WAIVERS_RECORD_COUNT = "Count";
  /**
   * Waiver key constants use the prefix WAIVER_ while the section name and count key use WAIVERS_.
   */
  public static final String WAIVER_EVENT_ITEM_ID = "EventItemID";
  public static final String WAIVER_SEQUENCE = "EventItemSequence";
  public static final String WAIVER_ID = "ID";
  public static final String WAIVER_TYPE = "Type";
  public static final String WAIVER_EVENT_DATE = "EventDate";
  public static final String WAIVER_SCORE = "Score";
  public static final String WAIVER_GRADE = "Grade";
  public static final String WAIVER_MODULE_IDENTIFIER = "ModuleIdentifier";
  public static final String[] WAIVERS_FIELDS = {
    WAIVER_EVENT_ITEM_ID,
    WAIVER_SEQUENCE,
    WAIVER_ID,
    WAIVER_TYPE,
    WAIVER_EVENT_DATE,
    WAIVER_SCORE,
    WAIVER_GRADE,
    WAIVER_MODULE_IDENTIFIER,
  };
  
  //
  //  WorkStation section constants
  //
  public static final String WORKSTATION_SECTION_NAME = "Workstations";
  public static final String WORKSTATION_RECORD_COUNT = "Count";
  /**
   * The key text has a hyphen, "Session-Start", unlike the other keys.
   */
  public static final String WORKSTATION_SESSION_START = "Session-Start";
  public static final String WORKSTATION_NAME = "Workstation";
  public static final String WORKSTATION_PWID = "PWID";
  public static final String[] WORKSTATION_FIELDS = {
    WORKSTATION_SESSION_START,
    WORKSTATION_NAME,
    WORKSTATION_PWID,
  };
  
  /**
   * Passed to ExchangeFile by the one-argument constructor and by makeDeliveryInfoFile; the
   * three-argument constructor may take a different value.
   */
  public static final String SIGNATURE_DELIVERY_INFO = "xmd-dif";
  
  
  /**
   * The section descriptors is an array of section definitions - for each section, it has a flag for whether the
   * section is required, whether the section should be digitally signed and for array sections, if the section has
   * a count and if so what that count parameter is called. It are these definitions that drive the reading, writing
   * and validation of the exchange file.
   */
  public static final SectionDescriptor[] SECTION_DESCRIPTORS = 
  {
    new SectionDescriptor(ACTIVE_PROCESS_SECTION_NAME, true, true, ACTIVE_PROCESS_RECORD_COUNT),
    new SectionDescriptor(ADMISSION_SECTION_NAME, true, true, ADMISSION_RECORD_COUNT),
    new SectionDescriptor(APPOINTMENTS_SECTION_NAME, true, true, APPOINTMENTS_RECORD_COUNT),
    new SectionDescriptor(BREAK_SECTION_NAME, false, true, BREAK_RECORD_COUNT),
    new SectionDescriptor(COLOR_SCHEMES_SECTION_NAME, true, true, COLOR_SCHEMES_RECORD_COUNT),
    new SectionDescriptor(CUSTOM_STRING_SECTION_PREFIX, true, false, null),
    new SectionDescriptor(DISPLAY_FONTS_SECTION_NAME, true, true, DISPLAY_FONTS_RECORD_COUNT),
    new SectionDescriptor(ENTRY_MONITORING_SECTION_NAME, true, true, ENTRY_MONITORING_RECORD_COUNT),
    new SectionDescriptor(EVENT_SECTION_NAME, true, false, null),
    new SectionDescriptor(EVENT_GROUP_SECTION_NAME, true, true, EVENT_GROUP_RECORD_COUNT),
    new SectionDescriptor(EVENT_ITEMS_SECTION_NAME, true, true, EVENT_ITEMS_RECORD_COUNT),
    new SectionDescriptor(EVENT_RESTART_SECTION_NAME, true, true, EVENT_RESTART_RECORD_COUNT),
    new SectionDescriptor(INSTALLED_DRIVERS_SECTION_NAME, true, true, INSTALLED_DRIVERS_RECORD_COUNT),
    new SectionDescriptor(INSTALLED_SERVICES_SECTION_NAME, true, true, INSTALLED_SERVICES_RECORD_COUNT),
    new SectionDescriptor(OVERRIDES_SECTION_NAME, true, true, OVERRIDES_RECORD_COUNT),
    new SectionDescriptor(PREVIOUS_RESULTS_SECTION_NAME, true, true, PREVIOUS_RESULTS_RECORD_COUNT),
    new SectionDescriptor(RESCISIONS_SECTION_NAME, true, false, null),
    new SectionDescriptor(SECTIONS_SECTION_NAME, true, true, SECTIONS_RECORD_COUNT),
    new SectionDescriptor(TIME_ADJUSTMENTS_SECTION_NAME, true, true, TIME_ADJUSTMENTS_RECORD_COUNT),
    new SectionDescriptor(TIME_POOL_SECTION_NAME, true, true, TIME_POOL_RECORD_COUNT),
    new SectionDescriptor(TRIGGERED_ADMIN_MESSAGE_SECTION_NAME, true, true, TRIGGERED_ADMIN_MESSAGE_RECORD_COUNT),
    new SectionDescriptor(WAIVERS_SECTION_NAME, true, true, WAIVERS_RECORD_COUNT),
    new SectionDescriptor(WORKSTATION_SECTION_NAME, true, true, WORKSTATION_RECORD_COUNT),
  };


  /**
   * Create an xmd-dif
   * @param name - the name of the as yet uncreated file.
   */
  public DeliveryInformationFile(String name)
  {
    // Registers the signature and the full descriptor set but reads nothing; call read, or use the
    // stream constructor, to load data.
    super(name, SIGNATURE_DELIVERY_INFO, SECTION_DESCRIPTORS);
  }

  /**
   *
   * @param name - the name of the file
   * @param stream - the stream from which the xfile can be read.
   * @exception ExchangeFileException
   * @see #read
   */
  public DeliveryInformationFile(String name, InputStream stream) throws ExchangeFileException
  {
    // Runs first so the signature and descriptors are registered before read parses anything; Java
    // also requires this() to be the first statement.
    this(name);
    // InputStreamReader without a charset decodes with the platform default, so the same bytes can
    // read differently on hosts with other defaults. The stream is not closed here; the caller
    // keeps ownership. If read throws, the exception leaves the constructor and no object is
    // returned.
    read(new BufferedReader(new InputStreamReader(stream)));
  }

  /**
   * Create an Delivery Information File.
   *
   * @param name - the name of the as yet uncreated file.
   */
  public DeliveryInformationFile(String name, String signatureType, SectionDescriptor[] sections)
  {
    // Lets the caller supply both the signature and the descriptor array; with
    // SIGNATURE_DELIVERY_INFO and SECTION_DESCRIPTORS it builds the same file as the one-argument
    // constructor.
    super(name, signatureType, sections);
  }
  
  /**
   * Uses no state of this instance; the result is equivalent to new DeliveryInformationFile(name),
   * an empty file with the xmd-dif signature and SECTION_DESCRIPTORS.
   */
  public DeliveryInformationFile makeDeliveryInfoFile(String name)
  {
    return new DeliveryInformationFile(name, SIGNATURE_DELIVERY_INFO, SECTION_DESCRIPTORS);  
  }

  /**
   * Read the DeliveryInformation from the stream
   * @param reader the reader to read from.
   * @exception ExchangeFileException
   */
  @Override
  public void read(BufferedReader reader) throws ExchangeFileException
  {
    // Delegates unchanged. Because the stream constructor calls read, Java's virtual dispatch
    // means a subclass override of this method would run during construction, before the
    // subclass's own fields are initialised.
    super.read(reader);
  }

  /**
   * Write the DeliveryInformation File to the stream
   * @param writer the writer to write to.
   * @exception ExchangeFileException
   */
  @Override
  public void write(BufferedWriter writer) throws ExchangeFileException
  {
    // Delegates unchanged; all output behaviour comes from ExchangeFile.
    super.write(writer);
  }

  public ExchangeFileSection getActiveProcessesSection() throws ExchangeFileException
  {
    // Like each getter below, passes one section-name constant to getSection and returns its
    // result; any ExchangeFileException from getSection reaches the caller.
    return getSection(ACTIVE_PROCESS_SECTION_NAME);
  }

  public ExchangeFileSection getAppointmentsSection() throws ExchangeFileException
  {
    return getSection(APPOINTMENTS_SECTION_NAME);
  }

  public ExchangeFileSection getBreakSection() throws ExchangeFileException
  {
    // Break is the only section whose descriptor has false as its first flag, so callers should
    // not assume this section was present in the data read.
    return getSection(BREAK_SECTION_NAME);
  }
  
  public ExchangeFileSection getColorSchemesSection() throws ExchangeFileException
  {
    return getSection(COLOR_SCHEMES_SECTION_NAME);
  }

  public ExchangeFileSection getCustomStringsSection(String EventItemID) throws ExchangeFileException
  {
    // Builds the name by plain concatenation: an ID of "12" looks up "CustomStrings-12", and a
    // null ID becomes "CustomStrings-null" under Java string rules. The descriptor lists only the
    // bare prefix.
    return getSection(CUSTOM_STRING_SECTION_PREFIX + EventItemID);
  }

  public ExchangeFileSection getDisplayFontsSection() throws ExchangeFileException
  {
    return getSection(DISPLAY_FONTS_SECTION_NAME);
  }
  
  public ExchangeFileSection getEntryMonitoringSection() throws ExchangeFileException
  {
    // Looks up "Entry Monitoring", space included.
    return getSection(ENTRY_MONITORING_SECTION_NAME);
  }
  
  public ExchangeFileSection getEventSection() throws ExchangeFileException
  {
    // Returns the Event section, whose keys have no count and no FIELDS array.
    return getSection(EVENT_SECTION_NAME);
  }
  
  public ExchangeFileSection getEventGroupsSection() throws ExchangeFileException
  {
    return getSection(EVENT_GROUP_SECTION_NAME);
  }
  
  public ExchangeFileSection getEventItemsSection() throws ExchangeFileException
  {
    return getSection(EVENT_ITEMS_SECTION_NAME);
  }
  
  public ExchangeFileSection getEventRestartsSection() throws ExchangeFileException
  {
    return getSection(EVENT_RESTART_SECTION_NAME);
  }

  public ExchangeFileSection getInstalledDriversSection() throws ExchangeFileException
  {
    return getSection(INSTALLED_DRIVERS_SECTION_NAME);
  }

  public ExchangeFileSection getInstalledServicesSection() throws ExchangeFileException
  {
    return getSection(INSTALLED_SERVICES_SECTION_NAME);
  }
  
  public ExchangeFileSection getOverridesSection() throws ExchangeFileException
  {
    return getSection(OVERRIDES_SECTION_NAME);
  }
  
  public ExchangeFileSection getPreviousResultsSection() throws ExchangeFileException
  {
    return getSection(PREVIOUS_RESULTS_SECTION_NAME);
  }
  
  public ExchangeFileSection getRescisionsSection() throws ExchangeFileException
  {
    // Returns the section holding the single Rescinded key.
    return getSection(RESCISIONS_SECTION_NAME);
  }

  public ExchangeFileSection getSectionsSection() throws ExchangeFileException
  {
    // Looks up the singular name "Section".
    return getSection(SECTIONS_SECTION_NAME);
  }

  public ExchangeFileSection getTimeAdjustmentsSection() throws ExchangeFileException
  {
    return getSection(TIME_ADJUSTMENTS_SECTION_NAME);
  }

  public ExchangeFileSection getTimePoolSection() throws ExchangeFileException
  {
    return getSection(TIME_POOL_SECTION_NAME);
  }

  public ExchangeFileSection getTriggeredAdminMessagesSection() throws ExchangeFileException
  {
    return getSection(TRIGGERED_ADMIN_MESSAGE_SECTION_NAME);
  }
  
  public ExchangeFileSection getWaiversSection() throws ExchangeFileException
  {
    return getSection(WAIVERS_SECTION_NAME);
  }

  public ExchangeFileSection getWorkStationSection() throws ExchangeFileException
  {
    // Looks up "Workstations", whose records use the keys Session-Start, Workstation and PWID.
    return getSection(WORKSTATION_SECTION_NAME);
  }
}
