package com.dorlera.security;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Hazes what is written, so a file is not plain to read: a first line HAZE_MAGIC, then every byte
 * XORed with a rolling key. This hides the text from a casual reader; it is no encryption.
 * HazeInputStream turns it back.
 */
public class HazeOutputStream extends FilterOutputStream
{
  /**
   * The first line of a hazed file.
   */
  static final String HAZE_MAGIC = "HZ1";

  private int key = HazeInputStream.FIRST_KEY;

  public HazeOutputStream(OutputStream out) throws IOException
  {
    super(out);
    out.write((HAZE_MAGIC + "\n").getBytes("US-ASCII"));
  }

  @Override
  public void write(int b) throws IOException
  {
    out.write(b ^ key);
    key = HazeInputStream.nextKey(key);
  }
}
