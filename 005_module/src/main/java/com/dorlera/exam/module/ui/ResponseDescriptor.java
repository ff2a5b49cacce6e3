package com.dorlera.exam.module.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describes one response of a response component: its ident, its type and, for logical
 * identifiers, the values it may take.
 */
public class ResponseDescriptor
{
  private final String ident;
  private final ResponseType type;
  private final List<String> choices;

  public ResponseDescriptor(String ident, ResponseType type, List<String> choices)
  {
    this.ident = ident;
    this.type = type;
    this.choices = Collections.unmodifiableList(new ArrayList<String>(choices));
  }

  public String getIdent()
  {
    return this.ident;
  }

  public ResponseType getType()
  {
    return this.type;
  }

  public List<String> getAllChoices()
  {
    return this.choices;
  }
}
