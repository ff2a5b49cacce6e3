package com.dorlera.exam.module.core.content.dispatch;

import org.w3c.dom.Element;

/**
 * Visits the elements of a DOM tree, called by {@link DepthFirstXMLNodeDispatcher}.
 */
public interface XMLNodeVisitor
{
  void visit(Element element);
}
