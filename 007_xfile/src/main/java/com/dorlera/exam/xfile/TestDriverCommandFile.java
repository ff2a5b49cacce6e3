package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.SectionDescriptor;

/**
 * Representation of the command file written by Test Drivers to communicate with the driver
 *
 */
public class TestDriverCommandFile extends ExchangeFile 
{
    /**
     * Name of the Commands section.
     */
    public final static String COMMAND_SECTION_NAME = "Commands";

    /**
     * Name of the Parameters section.
     */
    public final static String PARAMETERS_SECTION_NAME = "Parameters";

    /**
     * Command name for resuming a paused session.
     */
    public final static String BREAK_RESUME_COMMAND = "BreakResume";

    /**
     * Command name for starting a break.
     */
    public final static String BREAK_TEST_COMMAND = "BreakTest";

    /**
     * Command name for extending the exam time.
     */
    public final static String EXTEND_TIME_COMMAND = "ExtendTime";

    /**
     * Command name for stopping a test.
     */
    public final static String STOP_TEST_COMMAND = "StopTest";

    /**
     * Name of the parameter representing break time remaining from a candidate's pool.
     */
    public final static String POOLED_BREAK_TIME_REMAINING = "PooledBreakTimeRemaining";

    /**
     * Name of the parameter representing break time to be removed from the test's queue.
     */
    public final static String UNAPPLIED_BREAK_TIME_REMAINING = "TimeToDeduct";

    /**
     * Internal signature of the command file descriptor
     */
    private static final String SIGNATURE_TYPE = "xmd-comm";
    
    /**
     * Command section descriptor
     */
    private static final SectionDescriptor[] SECTION_DESCRIPTORS =
    {
        new SectionDescriptor(COMMAND_SECTION_NAME, false, false, null),
        new SectionDescriptor(PARAMETERS_SECTION_NAME, false, false, null)
    };
  
  /**
   * Basic constructor
   * @param name The name (and path) of the file
   */
  public TestDriverCommandFile(String name)
  {
      // This constructor fixes the layout: the "xmd-comm" signature and two sections, Commands
      // followed by Parameters, both declared with the same descriptor flags. The command and
      // parameter name constants are not referenced anywhere in this class.
      super(name, SIGNATURE_TYPE, SECTION_DESCRIPTORS);
  }
}
