/*
 * Pairs a component name with a message about its configuration; both are fixed at construction.
 */
package com.dorlera.exam.module;

/**
 * A fault found in an exam component's configuration.
 */
public final class ValidationFault
{
  private final String componentName;
  private final String message;

  public ValidationFault(String componentName, String message)
  {
    this.componentName = componentName;
    this.message = message;
  }

  public String getComponentName()
  {
    return this.componentName;
  }

  public String getMessage()
  {
    return this.message;
  }

  @Override
  public String toString()
  {
    // Gives "name: message"; a null field prints as "null".
    return this.componentName + ": " + this.message;
  }
}
