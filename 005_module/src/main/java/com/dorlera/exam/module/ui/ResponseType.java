package com.dorlera.exam.module.ui;

/**
 * Type of a response given by a response component. The names are those of the driver's response
 * types, which the compiler translates them to by name.
 */
public enum ResponseType
{
  INTEGER,
  LOGICAL_IDENTIFIER,
  STRING
}
