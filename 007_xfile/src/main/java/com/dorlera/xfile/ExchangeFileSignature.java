package com.dorlera.xfile;

import com.dorlera.util.Date;

/**
 * The first line of an exchange file: its type, the version of that type, and when it was
 * written.
 */
public class ExchangeFileSignature
{
  private String type;
  private int version;
  private Date timestamp;

  ExchangeFileSignature(String type)
  {
    this.type = type;
  }

  public String getType()
  {
    return type;
  }

  void setType(String type)
  {
    this.type = type;
  }

  public int getVersion()
  {
    return version;
  }

  public void setVersion(int version)
  {
    this.version = version;
  }

  /**
   * @return When the file was written, or null if it never was.
   */
  public Date getTimestamp()
  {
    return timestamp;
  }

  public void setTimestamp(Date timestamp)
  {
    this.timestamp = timestamp;
  }
}
