package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.SectionDescriptor;

/**
 * An xmd-manifest file. The manifest of an exam delivery, named by StartupFile's ManifestFile key. Its sections are read as the file holds them.
 */
public class ManifestFile extends ExchangeFile
{
  public static final String SIGNATURE_TYPE = "xmd-manifest";

  public ManifestFile(String name)
  {
    super(name, SIGNATURE_TYPE, new SectionDescriptor[0]);
  }
}
