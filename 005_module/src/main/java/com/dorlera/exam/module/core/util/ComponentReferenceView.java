package com.dorlera.exam.module.core.util;

import javax.swing.text.ComponentView;
import javax.swing.text.Element;

/**
 * View of a component embedded in styled text (an element carrying
 * <code>StyleConstants.ComponentAttribute</code>).
 */
public class ComponentReferenceView extends ComponentView
{
  public ComponentReferenceView(Element elem)
  {
    super(elem);
  }
}
