package com.dorlera.security;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads back what HazeOutputStream wrote; only files written by that class can be read. The
 * first line is checked on the first read, which throws an IOException when it is not
 * HazeOutputStream's.
 */
public class HazeInputStream extends FilterInputStream
{
  static final int FIRST_KEY = 0x5A;

  private int key = FIRST_KEY;
  private boolean headerRead;

  public HazeInputStream(InputStream in)
  {
    super(in);
  }

  static int nextKey(int key)
  {
    return (key * 29 + 71) & 0xFF;
  }

  private void readHeader() throws IOException
  {
    if (!headerRead)
    {
      byte[] expected = (HazeOutputStream.HAZE_MAGIC + "\n").getBytes("US-ASCII");
      for (byte b : expected)
      {
        if (in.read() != b)
        {
          throw new IOException("Not a hazed stream");
        }
      }
      headerRead = true;
    }
  }

  @Override
  public int read() throws IOException
  {
    readHeader();
    int b = in.read();
    if (b < 0)
    {
      return b;
    }
    b ^= key;
    key = nextKey(key);
    return b;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException
  {
    readHeader();
    int count = in.read(buffer, offset, length);
    for (int i = 0; i < count; i++)
    {
      buffer[offset + i] ^= key;
      key = nextKey(key);
    }
    return count;
  }

  @Override
  public long skip(long n) throws IOException
  {
    long skipped = 0;
    while (skipped < n && read() >= 0)
    {
      skipped++;
    }
    return skipped;
  }

  @Override
  public boolean markSupported()
  {
    return false;
  }
}
