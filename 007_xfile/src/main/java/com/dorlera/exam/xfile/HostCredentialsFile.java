/*
 * Defines the layout of the host-credentials exchange file: its signature, three sections and the
 * field names used in them. Getters look each section up by name through the inherited getSection.
 * Callers use these constants as section and field keys, so changing a value changes what is read
 * from or written to files.
 */
package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.SectionDescriptor;

public class HostCredentialsFile extends ExchangeFile
{
  public final static String CLIENT_SECTION_NAME = "Client";
  
  public final static String CLIENT_RECORD_COUNT = "Count";
  
  public final static String CLIENT_IS_AUTHORIZATION_REQUIRED = "IsAuthorizationRequired";
  
  public final static String CLIENT_IS_EARLY_EXAM_DELIVERY_ALLOWED = "IsEarlyExamDeliveryAllowed";
  
  /**
   * Ordered field names for the Client section; both values equal the matching SITE_ constants, so
   * Client and Site share these two field names.
   */
  public final static String[] CLIENT_FIELDS = {CLIENT_IS_AUTHORIZATION_REQUIRED, CLIENT_IS_EARLY_EXAM_DELIVERY_ALLOWED};
  
  public final static String HOST_CREDENTIALS_SECTION_NAME = "HostCredentials";
  
  public final static String HOST_CREDENTIALS_HOST_NAME = "Host";
  
  public final static String HOST_CREDENTIALS_PASSWORD = "Password";
  
  public final static String HOST_CREDENTIALS_AUTOMATION_PASSWORD = "AutomationPassword";
  
  public final static String HOST_CREDENTIALS_ID = "ID";
  
  public final static String SITE_SECTION_NAME = "Site";
  
  public final static String SITE_TCID = "TCID";
  
 public final static String SITE_IS_AUTHORIZATION_REQUIRED = "IsAuthorizationRequired";
  
  public final static String SITE_IS_EARLY_EXAM_DELIVERY_ALLOWED = "IsEarlyExamDeliveryAllowed";
  
  public final static String SITE_TIME_CHECK_TOLERANCE = "TimeCheckTolerance";
  
  public final static String SITE_TIME_CHECK = "TimeCheck";
  
  public final static String SIGNATURE_CREDENTIALS =  "host-credentials";

  
  /**
   * Only the Client section names a record-count field, "Count"; the HostCredentials and Site
   * sections pass null for it.
   */
  public final static SectionDescriptor[] SECTION_DESCRIPTOR =
  {
    new SectionDescriptor(CLIENT_SECTION_NAME, true, true, CLIENT_RECORD_COUNT),
    new SectionDescriptor(HOST_CREDENTIALS_SECTION_NAME, false, false, null),
    new SectionDescriptor(SITE_SECTION_NAME, true, false, null)
  };
  
  
  public HostCredentialsFile(String name)
  {
    // The signature string and the descriptors passed here define the format; ExchangeFileReader
    // tries this type among the others it knows.
    super(name, SIGNATURE_CREDENTIALS, SECTION_DESCRIPTOR);
  }

  // --------------------------------------------------------------------------
  
   public ExchangeFileSection getClientSection() throws ExchangeFileException
  {
    // Lookup problems surface as the declared ExchangeFileException, as in the other two getters.
    return getSection(CLIENT_SECTION_NAME);
  }
  
  
  // --------------------------------------------------------------------------
  
  public ExchangeFileSection getHostCredentialsSection() throws ExchangeFileException  
  {
    return getSection(HOST_CREDENTIALS_SECTION_NAME);
  } 

  
   //--------------------------------------------------------------------------
  
   public ExchangeFileSection getSiteSection() throws ExchangeFileException
  {
    return getSection(SITE_SECTION_NAME);
  }
}
