/*
 * Wraps an already-loaded ExchangeFile and forwards each overridden ExchangeFile method to it. On
 * top of that it adds section and field-name listings and an HTML export. writeHTML ties these
 * together: it takes the section names from getSectionNames and sorts them. For each section it
 * reads the field names and records from the wrapped file to build one table, then writes the
 * whole page as UTF-8 in a single step. The static writeHTMLFromResultsFile chains
 * ExchangeFileReader.read, this wrapper and writeHTML to turn a file on disk into a report.
 */
package com.dorlera.exam.xfile;

import com.dorlera.xfile.ExchangeFile;
import com.dorlera.xfile.ExchangeFileException;
import com.dorlera.xfile.ExchangeFileRecord;
import com.dorlera.xfile.ExchangeFileSection;
import com.dorlera.xfile.ExchangeFileSignature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ExchangeFileEx extends ExchangeFile
{
  /**
   * The declared charset must agree with the UTF-8 writer used in writeHTML, or non-ASCII section
   * and field text would display wrongly in a browser.
   */
  private static final String META_CHARSET = "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">";
  private static final String PRE_HTML_TITLE_HEADER = "<html><head>" + META_CHARSET + "<title>";
  /**
   * Stylesheet for the report: an underlined h4 heading per section and bordered monospace tables
   * indented 50px with gray header cells. It also defines the nowrap class used on heading cells
   * and the wide class that caps long values at 400px and wraps them.
   */
  private static final String POST_HTML_TITLE_HEADER ="</title><style type = \"text/css\">" +
                                                      "* {font-family: sans-serif;margin: 0;padding: 0;}" +
                                                      "div.tabContents h4 {text-decoration:underline;margin:10px}" +
                                                      "table {font-family: Courier New, sans-serif;font-size: 10pt;margin-left:50px;" +
                                                      "border-collapse:collapse;border: 1px solid black;}" +
                                                      "td {text-align: left;vertical-align: top;padding: 2px;}" +
                                                      "th {background-color:gray;color:white;padding: 3px;" +
                                                      "text-align: left;}div.nowrap {white-space: nowrap;}" +
                                                      "div.wide {width: 400px;white-space: -moz-pre-wrap;" +
                                                      "white-space: pre;white-space: pre-line;word-wrap: break-word;}" +
                                                      "</style></head><body>";
  
  private static final String POST_HTML_HEADER = "</body></html>";
  /**
   * Field values longer than this many characters get the wide wrapping div; a 61-character value
   * is wrapped, a 60-character one is not.
   */
  private static final int WIDE_COLUMN_COUNT = 60;
  /**
   * Every overriding method here reads or changes this wrapped instance rather than state held by
   * the superclass part.
   */
  private final ExchangeFile proxy;
  /**
   * Orders sections by case-sensitive String comparison of their names; the casts require both
   * arguments to be ExchangeFileSection instances, otherwise ClassCastException is thrown.
   */
  private static class ExchangeFileSectionComparator implements Comparator
  {
    public int compare (Object o1, Object o2)
    {
      ExchangeFileSection section1 = (ExchangeFileSection) o1;
      ExchangeFileSection section2 = (ExchangeFileSection) o2;
          
      return section1.getName().compareTo(section2.getName());
    }
  }
  
  public ExchangeFileEx(ExchangeFile exchangeFile)
  {
    // The superclass only receives the wrapped file's name; passing a null file fails here with
    // NullPointerException before proxy is set.
    super(exchangeFile.getName());
    proxy = exchangeFile;
  }
  // --------------------------------------------------------------------------
  
  public int getMaxLineLth()
  {
    return proxy.getMaxLineLth();
  }

  // --------------------------------------------------------------------------
  public String getName()
  {
    return proxy.getName();
  }

  // --------------------------------------------------------------------------
  public synchronized ExchangeFileSection getSection(String name)
  {
    
    // The checked ExchangeFileException from the lookup is rethrown as an unchecked
    // RuntimeException with the original as its cause, so callers need no throws clause.
    try
    {
      return proxy.getSection(name);
    }
    catch(ExchangeFileException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Copies the section's field-name iterator into a new list in iteration order; a lookup failure
   * surfaces as RuntimeException, as in getSection.
   */
  public List<String> getSectionFieldNames(String sectionName)
  { 
    List<String> fieldNames = new ArrayList();
    
    try
    {
      ExchangeFileSection section = proxy.getSection(sectionName);
      Iterator<String> sectionNames = section.getFieldNames();
      while(sectionNames.hasNext())
      {
        fieldNames.add(sectionNames.next());
      }
      return fieldNames; 
    }
    catch(ExchangeFileException ex)
    {
      throw new RuntimeException(ex);
    }
  }
  
  /**
   * Collects the names of the sections the wrapped file returns for an empty wildcard pattern,
   * keeping that order; writeHTML renders exactly these names after re-sorting them.
   */
  public List<String> getSectionNames()
  {
     List<String> sectionNames = new LinkedList();
    List<ExchangeFileSection> sections = getSections("", true);
    for(ExchangeFileSection section : sections)
    {    
      sectionNames.add(section.getName());
    }  
    
     return sectionNames;
  }
  
  // --------------------------------------------------------------------------
  
  public synchronized List<ExchangeFileSection> getSections(String pattern, 
                                                            boolean isWildcard)
  {
    // Like getSection and removeSections, this is synchronized on the wrapper object, not on the
    // wrapped file, so it only serializes calls made through this wrapper.
    return proxy.getSections(pattern, isWildcard);
  }
  
  // --------------------------------------------------------------------------
  public ExchangeFileSignature getSignature()
  {
    return proxy.getSignature();
  }

  // --------------------------------------------------------------------------
  public String getType()
  {
    return proxy.getType();
  }

  // --------------------------------------------------------------------------
  public ExchangeFileException logException(String message) 
  {
    return proxy.logException(message);
  }

  // --------------------------------------------------------------------------
  public ExchangeFileException logIOException(String message) 
  {
    return proxy.logIOException(message);
  }

  // --------------------------------------------------------------------------
  public void putSection(ExchangeFileSection section)
  {
    proxy.putSection(section);
  }  

  // --------------------------------------------------------------------------
  public void read(BufferedReader in) throws ExchangeFileException
  {
    proxy.read(in);
  }

  // --------------------------------------------------------------------------
  public void read(File file) throws ExchangeFileException
  {
    proxy.read(file);
  }

  // --------------------------------------------------------------------------
  public void removeSection(ExchangeFileSection section)
  {
    proxy.removeSection(section);
  }  

  // --------------------------------------------------------------------------
  public synchronized void removeSections(String pattern, boolean isWildcard)
  {
    proxy.removeSections(pattern, isWildcard);
  }  

  // --------------------------------------------------------------------------
  public void setMaxLineLth(int maxLineLth)
  {
    proxy.setMaxLineLth(maxLineLth);
  }

  // --------------------------------------------------------------------------
  public void write(BufferedWriter out) throws ExchangeFileException
  {
    proxy.write(out);
  }

  // --------------------------------------------------------------------------
  private String getFileName()
  {
    // Keeps the text after the last backslash of the name; for "C:\results\exam1.xf" it yields
    // "exam1.xf". A name without backslashes, including one using forward slashes, is returned
    // whole.
    String[] name = getName().split("\\\\");
    return name[name.length - 1];
  }

  // --------------------------------------------------------------------------
  private static String escapeHtml(String text)
  {
    // A null input comes back as null, not as an empty string.
    if(null == text)
    {
      return text;
    }
    // Quotes are escaped too, so the result can sit inside an attribute value. For example, a<b &
    // "c" becomes a&lt;b &amp; &quot;c&quot;.
    StringBuilder escaped = new StringBuilder(text.length());
    for(int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch(c)
      {
        case '&':  escaped.append("&amp;");  break;
        case '<':  escaped.append("&lt;");   break;
        case '>':  escaped.append("&gt;");   break;
        case '"':  escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;");  break;
        default:   escaped.append(c);
      }
    }
    return escaped.toString();
  }
  
   /**
    * The whole page is built in memory before the output is opened, so a failure while building
    * leaves an existing output file untouched. Opening the FileOutputStream later replaces any
    * previous contents.
    */
   public void writeHTML(File file) throws IOException
  {
    if(null == file)
    {
      throw new IllegalArgumentException("Null: file");
    }  
    if(file.isDirectory())
    {
      throw new IllegalArgumentException("Not A File: file");
    }
    
    StringBuilder htmlContent = new StringBuilder(); 
    // The page title is the escaped last backslash-separated segment of the name.
    htmlContent.append(PRE_HTML_TITLE_HEADER).append(escapeHtml(getFileName())).append(POST_HTML_TITLE_HEADER);
    String divContent = "<div class=\"tabContents\"";
    List<String> sectionNames = getSectionNames();
    // Case-insensitive order, so "alpha" sorts before "Beta" although plain String order would put
    // "Beta" first.
    Collections.sort(sectionNames, String.CASE_INSENSITIVE_ORDER);
    for(String sectionName : sectionNames)
    {
      htmlContent.append(divContent);
      // The escaped section name serves both as the div id and as the visible heading.
      htmlContent.append(" id=\"").append(escapeHtml(sectionName)).append("\"").append("><h4>").append(escapeHtml(sectionName));
      htmlContent.append("</h4> <table border=\"1\">");
   
      // The field count picks the header layout: a section with defined fields gets one column per
      // field name, otherwise a single Value column follows Key.
      int sectionFieldCount = proxy.getSection(sectionName).getFieldCount();
      List<String> fieldNames = getSectionFieldNames(sectionName);
      
      // column headings
      
      htmlContent.append("<thead><tr>").append("<th>Key</th>");
      if(sectionFieldCount > 0)
      {
        for(String sectionFieldName : fieldNames)
        {
          htmlContent.append("<th><div class=\"nowrap\">").append(escapeHtml(sectionFieldName)).append("</div></th>");
        }
      }
      else
      {
        htmlContent.append("<th>Value</th>");
      }
      htmlContent.append("</tr></thead>");
      
      htmlContent.append("<tbody>");
    
      Iterator<ExchangeFileRecord> recordIterator = proxy.getSection(sectionName).getRecords();

      while(recordIterator.hasNext())
      {
       ExchangeFileRecord record = recordIterator.next();
       // Each row starts with the record name under the Key column, then one cell per value in the
       // record's own field order.
       htmlContent.append("<tr>").append("<td>").append(escapeHtml(record.getName())).append("</td>");
       for(String fieldValue : record.getFields())    
        {  
          htmlContent.append("<td>");
          // An empty value still gets a space so the cell has content.
          if(fieldValue.length() == 0)
          {
            htmlContent.append(" ");
          }
          else  
          {
            if(fieldValue.length() > WIDE_COLUMN_COUNT)
            {
              htmlContent.append("<div class=\"wide\">");
              htmlContent.append(escapeHtml(fieldValue));
              htmlContent.append("</div>");
            }
            else
            {
              htmlContent.append(escapeHtml(fieldValue));
            }
          }
          htmlContent.append("</td>");
        } 
        htmlContent.append("</tr>");
      }
      // The trailing br separates consecutive section blocks.
      htmlContent.append("</tbody></table></div><br>");
    } 
    htmlContent.append(POST_HTML_HEADER);
    // The writer is closed in finally so the file handle is released even when write fails; a
    // close error still propagates.
    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8")); 
    try
    {
      writer.write(htmlContent.toString());
    }
    finally
    {
      writer.close();
    }
  }
  
  /**
   * When no format in ExchangeFileReader accepts the input, read returns null and the constructor
   * below fails with NullPointerException on getName; IOExceptions from reading or writing pass
   * straight through.
   */
  public static void writeHTMLFromResultsFile(File inputFile, File outputFile) throws IOException
  {
    ExchangeFile exchangeFile = ExchangeFileReader.read(inputFile);
    ExchangeFileEx exFileEx = new ExchangeFileEx(exchangeFile);
    exFileEx.writeHTML(outputFile);   
  }
}
