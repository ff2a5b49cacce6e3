package com.dorlera.xfile;

import java.io.IOException;

/**
 * An exchange file could not be read or written: a damaged file, a file of another type, or a
 * bad section or record name. It is an IOException, so it passes through any method that
 * declares IOException.
 */
public class ExchangeFileException extends IOException
{
  private static final long serialVersionUID = 1L;

  public ExchangeFileException(String message)
  {
    super(message);
  }
}
