package com.dorlera.xfile;

import com.dorlera.util.Date;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * A sectioned text file that the exam programs hand each other. Its layout:
 * <pre>
 * #+type,version,yyyy/MM/dd HH:mm:ss      the signature; the time is GMT
 * [Section]
 * #fields=Field1,Field2                   only in a section whose records carry fields
 * Count=1                                 only in a section with a record-count parameter
 * name=value                              fields are joined by ','
 * </pre>
 * Blank lines and lines starting with '#' or ';' are skipped. In a value "\n" and "\r" stand for
 * line breaks and "\\" for a backslash. The descriptors name the file's sections; a section the
 * file holds but no descriptor names is kept as well.
 */
public class ExchangeFile
{
  private static final Logger LOG = Logger.getLogger(ExchangeFile.class);

  /**
   * Starts the first line of every file.
   */
  static final String PREFIX = "#+";

  private static final String FIELDS_PREFIX = "#fields=";

  private static final String TIMESTAMP_FORMAT = "yyyy/MM/dd HH:mm:ss";

  private final String name;
  private final ExchangeFileSignature signature;
  private final SectionDescriptor[] descriptors;
  private final List<ExchangeFileSection> sections = new ArrayList<ExchangeFileSection>();
  private int maxLineLth;

  /**
   * A file with no type and no declared sections.
   */
  public ExchangeFile(String name)
  {
    this(name, null, new SectionDescriptor[0]);
  }

  /**
   * @param signatureType The type that the first line of the file must name.
   * @param descriptors The sections of this type.
   */
  public ExchangeFile(String name, String signatureType, SectionDescriptor[] descriptors)
  {
    this.name = name;
    this.signature = new ExchangeFileSignature(signatureType);
    this.descriptors = descriptors;
  }

  public String getName()
  {
    return name;
  }

  public String getType()
  {
    return signature.getType();
  }

  public ExchangeFileSignature getSignature()
  {
    return signature;
  }

  /**
   * @return The longest line wanted, 0 for no limit; it is kept only.
   */
  public int getMaxLineLth()
  {
    return maxLineLth;
  }

  public void setMaxLineLth(int maxLineLth)
  {
    this.maxLineLth = maxLineLth;
  }

  /**
   * @return The first section of that name, ignoring case, or null when the file has none.
   * @throws ExchangeFileException for a null name
   */
  public ExchangeFileSection getSection(String sectionName) throws ExchangeFileException
  {
    if (sectionName == null)
    {
      throw logException("Null: section name");
    }
    for (ExchangeFileSection section : sections)
    {
      if (section.getName().equalsIgnoreCase(sectionName))
      {
        return section;
      }
    }
    return null;
  }

  /**
   * @param pattern null or "" for every section
   * @param isWildcard true: names starting with the pattern, or matching it with '*' and '?';
   *          false: the name itself. Case is ignored.
   * @return The matching sections in file order.
   */
  public List<ExchangeFileSection> getSections(String pattern, boolean isWildcard)
  {
    List<ExchangeFileSection> found = new ArrayList<ExchangeFileSection>();
    for (ExchangeFileSection section : sections)
    {
      if (matches(section.getName(), pattern, isWildcard))
      {
        found.add(section);
      }
    }
    return found;
  }

  private static boolean matches(String sectionName, String pattern, boolean isWildcard)
  {
    if (pattern == null || pattern.isEmpty())
    {
      return true;
    }
    if (!isWildcard)
    {
      return sectionName.equalsIgnoreCase(pattern);
    }
    if (pattern.indexOf('*') < 0 && pattern.indexOf('?') < 0)
    {
      return sectionName.regionMatches(true, 0, pattern, 0, pattern.length());
    }
    String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
    return Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(sectionName).matches();
  }

  /**
   * Replaces the section of the same name, or else appends it.
   */
  public void putSection(ExchangeFileSection section)
  {
    for (int i = 0; i < sections.size(); i++)
    {
      if (sections.get(i).getName().equalsIgnoreCase(section.getName()))
      {
        sections.set(i, section);
        return;
      }
    }
    sections.add(section);
  }

  /**
   * @param section The section to remove; null is ignored.
   */
  public void removeSection(ExchangeFileSection section)
  {
    sections.remove(section);
  }

  public void removeSections(String pattern, boolean isWildcard)
  {
    sections.removeAll(getSections(pattern, isWildcard));
  }

  public ExchangeFileException logException(String message)
  {
    LOG.error(name + ": " + message);
    return new ExchangeFileException(name + ": " + message);
  }

  public ExchangeFileException logIOException(String message)
  {
    LOG.error(name + ": I/O error: " + message);
    return new ExchangeFileException(name + ": " + message);
  }

  /**
   * Reads the file, whose first line must name this file's type. The sections read replace the
   * sections held; a section already held under a name the file holds is kept as the same object,
   * filled anew.
   *
   * @throws ExchangeFileException for a file of another type, a damaged file or a read error
   */
  public void read(BufferedReader in) throws ExchangeFileException
  {
    try
    {
      readSignature(in.readLine());
      List<ExchangeFileSection> held = new ArrayList<ExchangeFileSection>(sections);
      sections.clear();
      ExchangeFileSection section = null;
      int count = -1;
      String line;
      while ((line = in.readLine()) != null)
      {
        String text = line.trim();
        if (text.startsWith("[") && text.endsWith("]"))
        {
          checkCount(section, count);
          section = startSection(text.substring(1, text.length() - 1).trim(), held);
          count = -1;
        }
        else if (section != null && text.startsWith(FIELDS_PREFIX))
        {
          String[] fieldNames = text.substring(FIELDS_PREFIX.length()).split(",", -1);
          for (int i = 0; i < fieldNames.length; i++)
          {
            fieldNames[i] = fieldNames[i].trim();
          }
          section.setLayout(section.getCountName(), fieldNames);
        }
        else if (!text.isEmpty() && !text.startsWith("#") && !text.startsWith(";"))
        {
          int equals = line.indexOf('=');
          if (section == null || equals < 0)
          {
            throw logException("Damaged line: " + line);
          }
          String recordName = line.substring(0, equals).trim();
          if (recordName.equalsIgnoreCase(section.getCountName()))
          {
            count = parseCount(line.substring(equals + 1).trim());
          }
          else
          {
            section.appendRecord(recordName, unescape(line.substring(equals + 1)));
          }
        }
      }
      checkCount(section, count);
    }
    catch (ExchangeFileException ex)
    {
      throw ex;
    }
    catch (IOException ex)
    {
      throw logIOException(ex.getMessage());
    }
  }

  private void readSignature(String line) throws ExchangeFileException
  {
    if (line == null || !line.startsWith(PREFIX))
    {
      throw logException("No exchange file signature");
    }
    String[] parts = line.substring(PREFIX.length()).split(",", 3);
    String type = parts[0].trim();
    if (getType() != null && !getType().equals(type))
    {
      // Not logged as an error: readers find a file's type by trying each type in turn.
      LOG.debug(name + ": signature type " + type + " is not " + getType());
      throw new ExchangeFileException(name + ": signature type " + type + " is not " + getType());
    }
    try
    {
      signature.setType(type);
      signature.setVersion(parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
      signature.setTimestamp(parts.length > 2 ? new Date(timestampFormat().parse(parts[2].trim()).getTime()) : null);
    }
    catch (NumberFormatException | ParseException ex)
    {
      throw logException("Damaged signature: " + line);
    }
  }

  private ExchangeFileSection startSection(String sectionName, List<ExchangeFileSection> held)
  {
    String countName = null;
    for (SectionDescriptor descriptor : descriptors)
    {
      if (descriptor.matches(sectionName))
      {
        countName = descriptor.getCountName();
        break;
      }
    }
    ExchangeFileSection section = null;
    for (Iterator<ExchangeFileSection> i = held.iterator(); i.hasNext() && section == null;)
    {
      ExchangeFileSection candidate = i.next();
      if (candidate.getName().equalsIgnoreCase(sectionName))
      {
        section = candidate;
        i.remove();
        section.reset(countName, null);
      }
    }
    if (section == null)
    {
      section = new ExchangeFileSection(this, sectionName, countName, null);
    }
    sections.add(section);
    return section;
  }

  private int parseCount(String value) throws ExchangeFileException
  {
    try
    {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException ex)
    {
      throw logException("Damaged record count: " + value);
    }
  }

  private void checkCount(ExchangeFileSection section, int count)
  {
    if (section != null && count >= 0 && count != section.getRecordCount())
    {
      LOG.warn(name + ": [" + section.getName() + "] says " + count + " records but holds " + section.getRecordCount());
    }
  }

  private static String unescape(String value)
  {
    StringBuilder text = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      char next = i + 1 < value.length() ? value.charAt(i + 1) : 0;
      if (c == '\\' && (next == '\\' || next == 'n' || next == 'r'))
      {
        text.append(next == 'n' ? '\n' : next == 'r' ? '\r' : '\\');
        i++;
      }
      else
      {
        text.append(c);
      }
    }
    return text.toString();
  }

  /**
   * Reads the file, in the platform's default charset.
   */
  public void read(File file) throws ExchangeFileException
  {
    try (BufferedReader in = new BufferedReader(new FileReader(file)))
    {
      read(in);
    }
    catch (ExchangeFileException ex)
    {
      throw ex;
    }
    catch (IOException ex)
    {
      throw logIOException(ex.getMessage());
    }
  }

  /**
   * Writes the file and flushes the writer, which stays open. Names and values are written as
   * given, except that line breaks become "\n" and "\r".
   */
  public void write(BufferedWriter out) throws ExchangeFileException
  {
    try
    {
      out.write(PREFIX + (getType() == null ? "" : getType()) + "," + signature.getVersion()
          + (signature.getTimestamp() == null ? "" : "," + timestampFormat().format(signature.getTimestamp())));
      out.newLine();
      for (ExchangeFileSection section : sections)
      {
        out.write("[" + section.getName() + "]");
        out.newLine();
        if (section.getFieldCount() > 0)
        {
          out.write(FIELDS_PREFIX + String.join(",", (Iterable<String>) section::getFieldNames));
          out.newLine();
        }
        if (section.getCountName() != null)
        {
          out.write(section.getCountName() + "=" + section.getRecordCount());
          out.newLine();
        }
        for (Iterator<ExchangeFileRecord> i = section.getRecords(); i.hasNext();)
        {
          ExchangeFileRecord record = i.next();
          out.write(record.getName() + "=" + record.getValue().replace("\n", "\\n").replace("\r", "\\r"));
          out.newLine();
        }
      }
      out.flush();
    }
    catch (IOException ex)
    {
      throw logIOException(ex.getMessage());
    }
  }

  private static DateFormat timestampFormat()
  {
    DateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format;
  }
}
