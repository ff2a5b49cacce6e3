package com.dorlera.exam.module.core.content;

/**
 * Base of the element handlers: keeps the element the handler was made for.
 */
public abstract class BaseElementHandler implements ElementHandler
{
  private final Element element;

  protected BaseElementHandler(Element element)
  {
    this.element = element;
  }

  public Element getElement()
  {
    return this.element;
  }
}
