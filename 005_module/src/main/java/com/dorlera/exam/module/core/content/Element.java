package com.dorlera.exam.module.core.content;

/**
 * An XML element a document context knows by name.
 */
public interface Element
{
  String getName();
}
