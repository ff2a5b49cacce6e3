package com.dorlera.exam.module.core.content;

/**
 * Vertical position of content within its area.
 */
public enum VerticalAlignment
{
  TOP,
  MIDDLE,
  BOTTOM
}
