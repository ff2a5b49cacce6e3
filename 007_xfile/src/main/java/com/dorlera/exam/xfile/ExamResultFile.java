package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.SectionDescriptor;

/**
 * An xmd-result file. The results of an exam delivery, as the reader finds them by their signature. Its sections are read as the file holds them.
 */
public class ExamResultFile extends ExchangeFile
{
  public static final String SIGNATURE_TYPE = "xmd-result";

  public ExamResultFile(String name)
  {
    super(name, SIGNATURE_TYPE, new SectionDescriptor[0]);
  }
}
