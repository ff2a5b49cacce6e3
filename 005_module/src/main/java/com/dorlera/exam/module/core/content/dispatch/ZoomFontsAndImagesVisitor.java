package com.dorlera.exam.module.core.content.dispatch;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Scales the font sizes (<code>font@size</code>, <code>font-size</code> in <code>style</code>) and
 * image sizes (<code>img@width</code>, <code>img@height</code>) of XHTML content by the zoom of a
 * runtime configuration. Sizes that are not whole numbers are left as they are.
 */
public final class ZoomFontsAndImagesVisitor implements XMLNodeVisitor
{
  private static final Pattern FONT_SIZE = Pattern.compile("(font-size\\s*:\\s*)(\\d+)");
  private final RuntimeConfiguration runtimeConfiguration;

  public ZoomFontsAndImagesVisitor(RuntimeConfiguration runtimeConfiguration)
  {
    this.runtimeConfiguration = runtimeConfiguration;
  }

  public void visit(Element element)
  {
    String name = element.getTagName();
    if("font".equalsIgnoreCase(name))
    {
      scaleAttribute(element, "size");
    }
    else if("img".equalsIgnoreCase(name))
    {
      scaleAttribute(element, "width");
      scaleAttribute(element, "height");
    }
    if(element.hasAttribute("style"))
    {
      Matcher matcher = FONT_SIZE.matcher(element.getAttribute("style"));
      StringBuffer style = new StringBuffer();
      while(matcher.find())
      {
        matcher.appendReplacement(style, "$1" + runtimeConfiguration.scale(Integer.parseInt(matcher.group(2))));
      }
      element.setAttribute("style", matcher.appendTail(style).toString());
    }
  }

  private void scaleAttribute(Element element, String attribute)
  {
    String value = element.getAttribute(attribute).trim();
    if(value.matches("\\d+"))
    {
      element.setAttribute(attribute, String.valueOf(runtimeConfiguration.scale(Integer.parseInt(value))));
    }
  }
}
