package com.dorlera.exam.module.core.content;

import com.dorlera.exam.module.ValidationFault;

import java.util.List;

/**
 * A document that {@link DocumentReader} reads XML into: it makes a handler for each element it
 * knows and validates what was read.
 */
public interface DocumentContext
{
  /**
   * True if the markup of elements without a handler belongs to the content of the enclosing
   * element; false if such elements are skipped with everything inside them.
   */
  boolean areUnhandledElementsContent();

  /**
   * @return the handler of the element, or null for an element the document does not know
   */
  ElementHandler createHandler(String elementName, ElementHandler parentElementHandler);

  String getComponentName();

  void setComponentName(String componentName);

  String getDescription();

  /**
   * @return the XML schema the document is validated against (classpath resource or file), or
   *         null for none
   */
  String getSchemaPath();

  List<ValidationFault> validate();
}
