package com.dorlera.exam.module.core.util;

import java.awt.Cursor;
import java.awt.GraphicsEnvironment;
import java.awt.dnd.DragSource;

/**
 * Cursors of the drag and drop components. With a display the drop cursors are the platform's
 * drag and drop cursors; headless (where those are null) they are predefined cursors. None is
 * null.
 */
public final class CursorUtil
{
  public static final Cursor CURSOR_GRABBER = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
  public static final Cursor CURSOR_DROP_ALLOWED =
    GraphicsEnvironment.isHeadless() || DragSource.DefaultMoveDrop == null
      ? Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) : DragSource.DefaultMoveDrop;
  public static final Cursor CURSOR_DROP_NOT_ALLOWED =
    GraphicsEnvironment.isHeadless() || DragSource.DefaultMoveNoDrop == null
      ? Cursor.getDefaultCursor() : DragSource.DefaultMoveNoDrop;

  private CursorUtil()
  {
  }
}
