/*
 * Reads an exchange file from disk without knowing its format. It first checks whether the file is
 * plain or encrypted, then tries each known ExchangeFile subtype in a fixed order until one
 * parses. The encrypted flag from isEncrypted decides, for every attempt, whether the stream
 * passes through HazeInputStream, and each attempt reopens the file from its start through the
 * shared read helper. write is the reverse path: it stamps the signature time, optionally wraps
 * the output in HazeOutputStream and lets the ExchangeFile serialize itself.
 */
package com.dorlera.exam.xfile;

import com.dorlera.security.HazeInputStream;
import com.dorlera.security.HazeOutputStream;
import com.dorlera.util.Date;
import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class ExchangeFileReader
{
  private ExchangeFileReader()
  {
  }
  
  /**
   * Plain files begin with this two-character marker on the first line; any other start is taken
   * as encrypted.
   */
  private final static String PREFIX = "#+";
  
  /**
   * Returns the first format that reads without ExchangeFileException. It returns null when the
   * file is empty, when its first line is shorter than two characters, or when no format accepts
   * it. The order matters: a file that several formats would accept is returned as the earliest of
   * them. IOExceptions raised while opening or closing the file in an attempt are not caught and
   * end the search.
   */
  public static ExchangeFile read(File inputFile) throws IOException
  {
    boolean encrypted;
    
    try
    {
      encrypted = isEncrypted(inputFile);
    }
    catch(IOException ex)
    {
      // An empty file or too-short first line is reported as null rather than as an exception.
      return null;
    }
    
    // Stays null until an attempt succeeds; every later block checks it, so no further formats are
    // tried after a match.
    ExchangeFile exchangeFile = null;
      
    // try each known file type in turn until one reads successfully
    try
    {
      // A parse failure throws ExchangeFileException, which is swallowed so the next format gets
      // its turn.
      exchangeFile = readStartupFile(inputFile, encrypted);
    }
    catch(ExchangeFileException ex)
    {
      // fine as long as we get something
    }
      
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readResultFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      }
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readManifestFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      }
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readItemMaskFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      }
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readDeliveryManagerCommandFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      }
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readTestDriverCommandFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      }
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readDeliveryInformationFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      } 
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readHostCredentialsFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      } 
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readStatusFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      } 
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readControlFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      } 
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readIllegalEntitiesListFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      } 
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readAssetInformationFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      } 
    }
    if(null == exchangeFile)
    {
      try
      {
        exchangeFile = readItemUpdateFile(inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      }
    }
    if(null == exchangeFile)
    {
      try
      {
        // The last candidate is built inline and read through the same helper as the others.
        exchangeFile = read(new AttributesInformationFile(inputFile.getAbsolutePath()), inputFile, encrypted);
      }
      catch(ExchangeFileException ex)
      {
        // fine as long as we get something
      }
    }
    
    // Null here means no format accepted the file.
    return exchangeFile;
  }
  
  
  // --------------------------------------------------------------------------
  
  public static boolean isEncrypted(File file) throws IOException
  {
    BufferedReader reader = null;
    boolean isEncrypted = false;
    
    try
    {
      // FileReader uses the platform default charset; only the first line is inspected, so an
      // encrypted file is recognised just by not starting with the marker.
      reader = new BufferedReader(new FileReader(file));
      String signature = reader.readLine();
      // A missing first line (empty file) or one shorter than the marker, such as a lone "#",
      // raises IOException instead of producing a guess.
      if(null == signature || signature.length() < PREFIX.length())
      {
        throw new IOException("Empty or malformed file");
      }
      
      // For a first line "#+abc" the prefix matches and the result is false; a line starting "AB"
      // gives true.
      isEncrypted = ! (PREFIX.equals(signature.substring(0, PREFIX.length())));
    }
    finally
    {
      // Close errors are ignored so they cannot replace the result or the exception from the body.
      try
      {
        if(null != reader)
        {
          reader.close();
        }
      }
      catch(IOException ignored)
      {
      }
    }
    
    return isEncrypted;
  }
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readStartupFile(File file, boolean encrypted) throws IOException
  {
    // Each read helper builds a fresh instance named by the absolute path and parses into it, so
    // attempts do not share parsed state.
    ExchangeFile startupFile = new StartupFile(file.getAbsolutePath());
    
    return read(startupFile, file, encrypted);
  }


  // --------------------------------------------------------------------------
  
  private static ExchangeFile readResultFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile resultFile = new ExamResultFile(file.getAbsolutePath());
    
    return read(resultFile, file, encrypted);      
  }
  
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readManifestFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile manifestFile = new ManifestFile(file.getAbsolutePath());
    
    return read(manifestFile, file, encrypted);      
  }

  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readItemMaskFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile itemMaskFile = new ItemMaskFile(file.getAbsolutePath());
    
    return read(itemMaskFile, file, encrypted);      
  }
  
  
  // --------------------------------------------------------------------------
 
  private static ExchangeFile readItemUpdateFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile itemUpdatefile = new ItemUpdateFile(file.getAbsolutePath());
    
    return read(itemUpdatefile, file, encrypted);      
  }
  
  
  // --------------------------------------------------------------------------
   
  private static ExchangeFile readDeliveryManagerCommandFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile communicationFile = new DeliveryManagerCommandFile(file.getAbsolutePath());
    
    return read(communicationFile, file, encrypted);      
  }
  
  
  // --------------------------------------------------------------------------
   
  private static ExchangeFile readTestDriverCommandFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile communicationFile = new TestDriverCommandFile(file.getAbsolutePath());
    
    return read(communicationFile, file, encrypted);      
  }
  
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readDeliveryInformationFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile delvInfoFile = new DeliveryInformationFile(file.getAbsolutePath());
    
    return read(delvInfoFile, file, encrypted);
  }
  
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readHostCredentialsFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile hostCredetialsFile = new HostCredentialsFile(file.getAbsolutePath());
    
    return read(hostCredetialsFile, file, encrypted);
  }
  
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readStatusFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile statusFile = new StatusFile(file.getAbsolutePath());
    
    return read(statusFile, file, encrypted);
  }
  
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readControlFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile controlFile = new ControlFile(file.getAbsolutePath());
    
    return read(controlFile, file, encrypted);
  }
  
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readIllegalEntitiesListFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile illegalEntities = new IllegalEntitiesFile(file.getAbsolutePath());
    
    return read(illegalEntities, file, encrypted);
  }
  
  
  // --------------------------------------------------------------------------
  
  private static ExchangeFile readAssetInformationFile(File file, boolean encrypted) throws IOException
  {
    ExchangeFile assetInfo = new AssetInformationFile(file.getAbsolutePath());
    
    return read(assetInfo, file, encrypted);
  }
   

  // --------------------------------------------------------------------------
  
  /**
   * Read an exchange file.
   * @param exchangeFile  The ExchangeFile instance
   * @param file          Disk file which is source of this ExchangeFile
   * @param encrypted     true if this file is encrypted
   * @return              The given ExchangeFile, after it has been read
   * @throws IOException  If data error
   */
  public static ExchangeFile read(ExchangeFile exchangeFile, File file, boolean encrypted) throws IOException
  {
    // Stays null unless exchangeFile.read completes; the instance passed in is returned, now
    // filled.
    ExchangeFile result = null;
    
    BufferedReader reader = null;
    
    try
    {
      if(encrypted)
      {
        // The encrypted case reads the bytes through HazeInputStream; both paths use
        // InputStreamReader with the platform default charset.
        reader = new BufferedReader(new InputStreamReader(new HazeInputStream(new FileInputStream(file))));
      }
      else
      {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      }
      
      // An ExchangeFileException from parsing propagates to the caller after the reader is closed
      // in finally.
      exchangeFile.read(reader);
      
      result = exchangeFile;
    }  
    finally
    {
      // Unlike in isEncrypted, a failure while closing here propagates.
      if(null != reader)
      {
        reader.close();
      }
    }
    
    return result;
  }
    
  // --------------------------------------------------------------------------
  
  public static void write(ExchangeFile exchangeFile, File outputFile, boolean encrypted) throws IOException
  {
    // Null arguments and a directory target are rejected before anything is opened or modified.
    if(null == exchangeFile)
    {
      throw new IllegalArgumentException("Null: exchangeFile");
    }  
    if(null == outputFile)
    {
      throw new IllegalArgumentException("Null: outputFile");
    }  
    if(outputFile.isDirectory())
    {
      throw new IllegalArgumentException("Is Directory: outputFile");
    }  
    
    BufferedWriter out = null;
    
    try
    {
      // The timestamp is set on the passed object before serializing, so the caller's signature
      // changes even if the write later fails.
      exchangeFile.getSignature().setTimestamp(Date.now());
      
      if(encrypted)
      {
        // Encrypted output is buffered beneath the Haze layer, plain output just gets the buffer;
        // both writers use the platform default charset.
        out = new BufferedWriter(new OutputStreamWriter(new HazeOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)))));
      }
      else
      {
       out = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(outputFile)))); 
      }
      
      exchangeFile.write(out);
      // Closing inside the try lets flush or close failures surface as IOException; the close in
      // finally then has no effect, since closing a closed BufferedWriter does nothing.
      out.close();
    }
    catch(ExchangeFileException ex)
    {
      // Only the message is carried over; the original exception is not attached as the cause.
      throw new IOException(ex.getMessage());
    }
    finally
    {
      // Covers the paths where an exception skipped the explicit close; errors from it are ignored
      // so they cannot hide the first failure.
      try
      {
        if(null != out)
        {
          out.close();
        }
      }
      catch(IOException ignored)
      {
      }
    }
  }  
}
