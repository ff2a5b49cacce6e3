package com.dorlera.xfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One "name=value" line of a section. In a section with field names the value holds the fields
 * joined by ','; otherwise the whole value is the one field.
 */
public class ExchangeFileRecord
{
  private final ExchangeFileSection section;
  private final String name;
  private final String value;

  ExchangeFileRecord(ExchangeFileSection section, String name, String value)
  {
    this.section = section;
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  String getValue()
  {
    return value;
  }

  /**
   * @return The field at that index, or null when there is none (an index of -1 included).
   */
  public String getField(int index)
  {
    List<String> fields = getFields();
    return (index < 0 || index >= fields.size()) ? null : fields.get(index);
  }

  /**
   * @return In a section with field names, exactly one value per name: the last field keeps any
   *         further commas and missing fields are "". Otherwise the whole value alone.
   */
  public List<String> getFields()
  {
    int fieldCount = section.getFieldCount();
    if (fieldCount == 0)
    {
      return Collections.singletonList(value);
    }
    List<String> fields = new ArrayList<String>(Arrays.asList(value.split(",", fieldCount)));
    while (fields.size() < fieldCount)
    {
      fields.add("");
    }
    return fields;
  }
}
