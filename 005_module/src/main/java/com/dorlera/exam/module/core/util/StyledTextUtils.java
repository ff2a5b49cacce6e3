package com.dorlera.exam.module.core.util;

import com.dorlera.util.XMLUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Appends XHTML fragments to styled documents: b/strong, i/em, u, sub, sup, font (face, size,
 * color), the font-family, font-size and color of a <code>style</code> attribute, br as a line
 * break, p and div as paragraphs, and img (src, width, height) as an icon. Font sizes are points,
 * shown at 96 dpi like the base font; runs of white space count as one blank.
 */
public final class StyledTextUtils
{
  private static final Pattern STYLE = Pattern.compile("(?:^|;)\\s*(font-family|font-size|color)\\s*:\\s*([^;]+)");

  private StyledTextUtils()
  {
  }

  /**
   * The pixel size at 96 dpi of a point size: 12 gives 16.
   */
  public static float toWindowsDPISize(int pointSize)
  {
    return pointSize * 96f / 72f;
  }

  /**
   * Appends the fragment (any number of top-level nodes) at the end of the document, its runs
   * based on the given style.
   */
  public static void appendDocument(StyledDocument document, String xhtmlFragment, AttributeSet base)
    throws BadLocationException, IOException, SAXException
  {
    Element root = XMLUtil.stringToDocument("<fragment>" + xhtmlFragment + "</fragment>", false).getDocumentElement();
    appendChildren(document, root, new SimpleAttributeSet(base));
  }

  private static void appendChildren(StyledDocument document, Node parent, AttributeSet attributes)
    throws BadLocationException
  {
    for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
    {
      if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        document.insertString(document.getLength(), node.getNodeValue().replaceAll("\\s+", " "), attributes);
      }
      else if(node instanceof Element)
      {
        appendElement(document, (Element) node, new SimpleAttributeSet(attributes));
      }
    }
  }

  private static void appendElement(StyledDocument document, Element element, MutableAttributeSet run)
    throws BadLocationException
  {
    String tag = element.getTagName().toLowerCase(Locale.US);
    boolean block = "p".equals(tag) || "div".equals(tag);
    if("br".equals(tag) || (block && !atLineStart(document)))
    {
      document.insertString(document.getLength(), "\n", run);
    }
    if("img".equals(tag))
    {
      appendImage(document, element, run);
      return;
    }
    switch(tag)
    {
      case "b": case "strong": StyleConstants.setBold(run, true); break;
      case "i": case "em": StyleConstants.setItalic(run, true); break;
      case "u": StyleConstants.setUnderline(run, true); break;
      case "sub": StyleConstants.setSubscript(run, true); break;
      case "sup": StyleConstants.setSuperscript(run, true); break;
      default: break;
    }
    if("font".equals(tag))
    {
      applyFont(run, element.getAttribute("face"), element.getAttribute("size"), element.getAttribute("color"));
    }
    Matcher style = STYLE.matcher(element.getAttribute("style"));
    while(style.find())
    {
      String value = style.group(2).trim();
      applyFont(run, style.group(1).equals("font-family") ? value : "", style.group(1).equals("font-size") ? value : "",
        style.group(1).equals("color") ? value : "");
    }
    appendChildren(document, element, run);
    if(block && element.getNextSibling() != null)
    {
      document.insertString(document.getLength(), "\n", run);
    }
  }

  /**
   * Empty values are left out; a size is points ("12", "12pt") or pixels ("16px"); a color is
   * "#rrggbb".
   */
  private static void applyFont(MutableAttributeSet run, String face, String size, String color)
  {
    if(!face.isEmpty())
    {
      StyleConstants.setFontFamily(run, face);
    }
    Matcher number = Pattern.compile("^(\\d+)\\s*(px)?").matcher(size);
    if(number.find())
    {
      int value = Integer.parseInt(number.group(1));
      StyleConstants.setFontSize(run, number.group(2) != null ? value : Math.round(toWindowsDPISize(value)));
    }
    if(color.startsWith("#"))
    {
      StyleConstants.setForeground(run, Color.decode(color));
    }
  }

  /**
   * The image is given its width and height when both are set; an image that cannot be loaded is
   * left out.
   */
  private static void appendImage(StyledDocument document, Element img, MutableAttributeSet run)
    throws BadLocationException
  {
    String src = img.getAttribute("src");
    try
    {
      ImageIcon icon = new ImageIcon(src.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") ? new URL(src) : new File(src).toURI().toURL());
      if(icon.getImageLoadStatus() != MediaTracker.COMPLETE)
      {
        return;
      }
      String width = img.getAttribute("width");
      String height = img.getAttribute("height");
      if(width.matches("\\d+") && height.matches("\\d+"))
      {
        icon = new ImageIcon(icon.getImage().getScaledInstance(Integer.parseInt(width), Integer.parseInt(height), Image.SCALE_SMOOTH));
      }
      StyleConstants.setIcon(run, icon);
      document.insertString(document.getLength(), " ", run);
    }
    catch(IOException ex)
    {
      // A malformed src counts as an image that cannot be loaded.
    }
  }

  private static boolean atLineStart(StyledDocument document) throws BadLocationException
  {
    return document.getLength() == 0 || "\n".equals(document.getText(document.getLength() - 1, 1));
  }
}
