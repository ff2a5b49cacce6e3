package com.dorlera.exam.module.core.content;

import org.xml.sax.Attributes;

/**
 * Applies one XML element: {@link #begin} at its start tag, {@link #setContent} with its trimmed
 * text and then {@link #end} at its end tag.
 */
public interface ElementHandler
{
  void begin(String elementName, Attributes attributes);

  void setContent(String content);

  void end();
}
