package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.SectionDescriptor;

/**
 * An xmd-dmcomm file.
 */
public class DeliveryManagerCommandFile extends ExchangeFile
{
  //
  //   Commands Section constants
  //
  public static final String K_BREAK_READY = "BreakReady";
  /**
   * These two keys are declared with the Commands constants, next to K_BREAK_READY. The keys below
   * belong with Parameters.
   */
  public static final String SESSION_TIME_REMAINING_PARAMETER = "SessionTimeRemaining";
  public static final String SESSION_TIME_EXPIRED_PARAMETER = "SessionTimeExpired";

  //
  //   Parameters Section 
  //
  public static final String BREAK_ID_PARAMETER  = "BreakID";
  public static final String EXAM_TIME_REMAINING_KNOWN = "ExamTimeRemainingKnown";
  public static final String GRADE_PARAMETER = "Grade";
  public static final String SCORE_PARAMETER = "Score";
  public static final String MIN_SCORE_PARAMETER = "MinScore";
  public static final String MAX_SCORE_PARAMETER = "MaxScore";
  public static final String RETURN_CODE_COMMAND = "ReturnCode";
  public static final String SECTION_TIME_REMAINING_PARAMETER = "SectionTimeRemaining";
  public static final String SESSION_TIME_ADJUSTMENT_PARAMETER = "SessionTimeAdjustment";
  public static final String SESSION_TIME_USED_PARAMETER = "SessionTimeUsed";
  public static final String SESSION_TOTAL_TIME_PARAMETER = "SessionTotalTime";
  

  /**
   * Section constants
   */
  public static final String COMMAND_SECTION_NAME = "Commands";
  public static final String PARAMETERS_SECTION_NAME = "Parameters";
  
  /**
   * This constant is private, unlike the delivery file's signature constant, so other classes
   * cannot read it.
   */
  private static final String SIGNATURE_TYPE = "xmd-dmcomm";
  

  /**
   * The section descriptors is an array of section definitions - for each section, it has a flag for whether the
   * section is required, whether the section should be digitally signed and for array sections if the section has 
   * a count and if so what that count parameter is called. It are these definitions that drive the reading, writing 
   * and validation of the exchange file.
   */
  public static final SectionDescriptor[] SECTION_DESCRIPTORS = 
  {
    new SectionDescriptor(COMMAND_SECTION_NAME, false, false, null),
    new SectionDescriptor(PARAMETERS_SECTION_NAME, false, false, null)
  };
  
  

  /**
   * Create a Delivery Manager Command file
   * @param name - the name of the as yet uncreated file.
   */
  public DeliveryManagerCommandFile(String name)
  {
    // Both descriptors pass false for both flags and null for the count key.
    super(name, SIGNATURE_TYPE, SECTION_DESCRIPTORS);
  }
}
