package com.dorlera.xfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A "[name]" section of an exchange file: its records in file order, its field names when its
 * records carry fields, and the name of its record-count parameter when it has one. Record and
 * field names match ignoring case.
 */
public class ExchangeFileSection
{
  public static final List<ExchangeFileRecord> EMPTY_RECORDS = Collections.emptyList();

  private final ExchangeFile owner;
  private final String name;
  private String countName;
  private List<String> fieldNames;
  private final List<ExchangeFileRecord> records = new ArrayList<ExchangeFileRecord>();

  /**
   * The section is not added to the owner; the owner names it in error messages.
   *
   * @param countName The record-count parameter, or null.
   * @param fieldNames The field names, or null for a section of plain key/value records.
   */
  public ExchangeFileSection(ExchangeFile owner, String name, String countName, String[] fieldNames)
  {
    this.owner = owner;
    this.name = name;
    setLayout(countName, fieldNames);
  }

  /**
   * Empties the section and gives it the layout read from a file.
   */
  void reset(String countName, String[] fieldNames)
  {
    records.clear();
    setLayout(countName, fieldNames);
  }

  void setLayout(String countName, String[] fieldNames)
  {
    this.countName = countName;
    this.fieldNames = fieldNames == null ? Collections.<String>emptyList() : Arrays.asList(fieldNames.clone());
  }

  public String getName()
  {
    return name;
  }

  String getCountName()
  {
    return countName;
  }

  /**
   * @return 0 for a section of key/value records.
   */
  public int getFieldCount()
  {
    return fieldNames.size();
  }

  public Iterator<String> getFieldNames()
  {
    return fieldNames.iterator();
  }

  /**
   * @return The index of the field, ignoring case, or -1.
   */
  public int getFieldIndex(String fieldName)
  {
    for (int i = 0; i < fieldNames.size(); i++)
    {
      if (fieldNames.get(i).equalsIgnoreCase(fieldName))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * @return The records in file order, duplicates included.
   */
  public Iterator<ExchangeFileRecord> getRecords()
  {
    return Collections.unmodifiableList(records).iterator();
  }

  public int getRecordCount()
  {
    return records.size();
  }

  /**
   * @return The first record of that name, ignoring case and surrounding blanks, or null.
   */
  public ExchangeFileRecord getRecord(String recordName)
  {
    int index = indexOf(recordName);
    return index < 0 ? null : records.get(index);
  }

  private int indexOf(String recordName)
  {
    for (int i = 0; i < records.size(); i++)
    {
      if (records.get(i).getName().trim().equalsIgnoreCase(recordName.trim()))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Replaces the first record of that name, or else appends one.
   */
  public void putRecord(String recordName, String value) throws ExchangeFileException
  {
    ExchangeFileRecord record = newRecord(recordName, value);
    int index = indexOf(recordName);
    if (index < 0)
    {
      records.add(record);
    }
    else
    {
      records.set(index, record);
    }
  }

  public void appendRecord(String recordName, String value) throws ExchangeFileException
  {
    records.add(newRecord(recordName, value));
  }

  /**
   * Appends a record of fields joined by ','; a null field is "".
   */
  public void appendRecord(String recordName, String[] fields) throws ExchangeFileException
  {
    StringBuilder value = new StringBuilder();
    for (int i = 0; i < fields.length; i++)
    {
      value.append(i == 0 ? "" : ",").append(fields[i] == null ? "" : fields[i]);
    }
    appendRecord(recordName, value.toString());
  }

  private ExchangeFileRecord newRecord(String recordName, String value) throws ExchangeFileException
  {
    if (recordName == null || recordName.trim().isEmpty() || recordName.matches("(?s).*[=\r\n].*"))
    {
      throw owner.logException("Bad record name in [" + name + "]: " + recordName);
    }
    return new ExchangeFileRecord(this, recordName, value == null ? "" : value);
  }
}
