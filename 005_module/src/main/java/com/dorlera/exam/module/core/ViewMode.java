/*
 * Three view modes; valueFromString trims and upper-cases in Locale.US, so " reviewer " yields
 * REVIEWER, and unknown text throws IllegalArgumentException.
 */
package com.dorlera.exam.module.core;

import java.util.Locale;

public enum ViewMode
{
  CANDIDATE("candidate"),
  REVIEWER("reviewer"),
  AUTHOR("author");

  private final String name;

  private ViewMode(String name)
  {
    this.name = name;
  }

  public static ViewMode valueFromString(String name)
  {
    return ViewMode.valueOf(name.trim().toUpperCase(Locale.US));
  }
}
