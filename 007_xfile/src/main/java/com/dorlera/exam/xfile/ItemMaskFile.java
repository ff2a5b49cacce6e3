package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.SectionDescriptor;

/**
 * An xmd-mask file. Items masked from a delivery, such as StartupFile's restart mask file. Its sections are read as the file holds them.
 */
public class ItemMaskFile extends ExchangeFile
{
  public static final String SIGNATURE_TYPE = "xmd-mask";

  public ItemMaskFile(String name)
  {
    super(name, SIGNATURE_TYPE, new SectionDescriptor[0]);
  }
}
