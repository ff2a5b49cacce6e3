package com.dorlera.exam.module.core.content.dispatch;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Hands every element of a DOM tree to a visitor, depth first: each element before its children,
 * the children in document order.
 */
public final class DepthFirstXMLNodeDispatcher
{
  public void dispatch(Element root, XMLNodeVisitor visitor)
  {
    visitor.visit(root);
    for(Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
    {
      if(child instanceof Element)
      {
        dispatch((Element) child, visitor);
      }
    }
  }
}
