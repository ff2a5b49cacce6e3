package com.dorlera.exam.module.ui.markup;

/**
 * A region of positions, from start (included) to end (excluded).
 */
public final class MarkupRegion
{
  private final int start;
  private final int end;

  public MarkupRegion(int start, int end)
  {
    this.start = start;
    this.end = end;
  }

  public int getStart()
  {
    return this.start;
  }

  public int getEnd()
  {
    return this.end;
  }
}
