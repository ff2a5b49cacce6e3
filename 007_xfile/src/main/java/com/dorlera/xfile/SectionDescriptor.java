package com.dorlera.xfile;

/**
 * Declares one section of an exchange file type: its name, whether it is required, whether it is
 * digitally signed, and for array sections the name of the parameter that holds the record count.
 * A name ending in '-' stands for every section whose name starts with it, e.g. "CustomStrings-"
 * for "CustomStrings-12". Neither flag is enforced when a file is read or written.
 */
public final class SectionDescriptor
{
  private final String name;
  private final boolean required;
  private final boolean signed;
  private final String countName;

  public SectionDescriptor(String name, boolean required, boolean signed, String countName)
  {
    this.name = name;
    this.required = required;
    this.signed = signed;
    this.countName = countName;
  }

  public String getName()
  {
    return name;
  }

  public boolean isRequired()
  {
    return required;
  }

  public boolean isSigned()
  {
    return signed;
  }

  /**
   * @return The name of the record-count parameter, or null when the section has none.
   */
  public String getCountName()
  {
    return countName;
  }

  /**
   * @return Whether this descriptor declares the named section, ignoring case.
   */
  boolean matches(String sectionName)
  {
    return name.endsWith("-") ? sectionName.regionMatches(true, 0, name, 0, name.length())
                              : name.equalsIgnoreCase(sectionName);
  }
}
