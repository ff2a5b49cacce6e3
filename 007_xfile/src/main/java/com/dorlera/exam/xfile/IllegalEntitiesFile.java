/*
 * Describes the illegal-entities list exchange file under the signature "xmd-iel": a processes
 * section and a services section, each holding counted records, plus a version section. The name
 * arrays give the field order for each counted section. The getters fetch sections by name through
 * the inherited getSection, so these constants are the only link between code and file contents.
 */
package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

public class IllegalEntitiesFile extends ExchangeFile
{
  public final static String ILLEGAL_PROCESSES_SECTION_NAME = "IllegalProcesses";
  
  public final static String ILLEGAL_PROCESSES_RECORD_COUNT = "Count";
  
  public final static String ILLEGAL_PROCESSES_NAME = "Name";
  
  public final static String ILLEGAL_PROCESSES_ACTION = "Action";
  
  public final static String ILLEGAL_PROCESSES_MESSAGE = "Message";
  
  /**
   * Process records hold name, action and message in this order.
   */
  public final static String[] ILLEGAL_PROCESSES_FIELDS = { 
                                                            ILLEGAL_PROCESSES_NAME,
                                                            ILLEGAL_PROCESSES_ACTION,
                                                            ILLEGAL_PROCESSES_MESSAGE
                                                           };
  
  public final static String ILLEGAL_SERVICES_SECTION_NAME = "IllegalServices";
  
  /**
   * Both counted sections use the same count field name, "Count"; they are told apart by section
   * name.
   */
  public final static String ILLEGAL_SERVICES_RECORD_COUNT = "Count";
  
  public final static String ILLEGAL_SERVICES_NAME = "Name";
  
  public final static String ILLEGAL_SERVICES_ACTION = "Action";
  
  public final static String ILLEGAL_SERVICES_ALLOWABLE_STARTUP_TYPES = "AllowableStartupTypes";
  
  public final static String ILLEGAL_SERVICES_ALLOWABLE_STATES = "AllowableStates";
  
  public final static String ILLEGAL_SERVICES_MESSAGE = "Message";
  
  /**
   * Service records add the allowable startup types and states between action and message.
   */
  public final static String[] ILLEGAL_SERVICES_FIELDS = { 
                                                           ILLEGAL_SERVICES_NAME,
                                                           ILLEGAL_SERVICES_ACTION,
                                                           ILLEGAL_SERVICES_ALLOWABLE_STARTUP_TYPES,
                                                           ILLEGAL_SERVICES_ALLOWABLE_STATES,
                                                           ILLEGAL_SERVICES_MESSAGE
                                                         };
  
  public final static String VERSION_INFORMATION_SECTION_NAME = "VersionInformation";
  
  /**
   * The field name contains a space and is used exactly as written.
   */
  public final static String VERSION_INFORMATION_IEL_VERSION = "IEL Version";
  
  public final static String SIGNATURE_IEL = "xmd-iel";
  
  /**
   * The two list sections name their count fields; the version section passes null because it has
   * none.
   */
  public final static SectionDescriptor[] SECTION_DESCRIPTORS =
  {
    new SectionDescriptor(ILLEGAL_PROCESSES_SECTION_NAME, false, true, ILLEGAL_PROCESSES_RECORD_COUNT),
    new SectionDescriptor(ILLEGAL_SERVICES_SECTION_NAME, false, true, ILLEGAL_SERVICES_RECORD_COUNT),
    new SectionDescriptor(VERSION_INFORMATION_SECTION_NAME, false, false, null)
  };
  
  public IllegalEntitiesFile(String name)
  {
    // ExchangeFileReader includes this type among the formats it tries.
    super(name, SIGNATURE_IEL, SECTION_DESCRIPTORS);
  }
  
  public ExchangeFileSection getIllegalProcessesSection() throws ExchangeFileException
  {
    return getSection(ILLEGAL_PROCESSES_SECTION_NAME);
  }
  
  public ExchangeFileSection getIllegalServicesSection() throws ExchangeFileException
  {
    return getSection(ILLEGAL_SERVICES_SECTION_NAME);
  }  
  
  public ExchangeFileSection getVersionInformationSection() throws ExchangeFileException
  {
  return getSection(VERSION_INFORMATION_SECTION_NAME);
  }
}
