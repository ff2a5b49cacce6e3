package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates a {@link Node} from a {@link OrderingConstraintImpl}.
 * Note that objects of type {@link OrderingConstraintImpl}
 * do not have their own XML elements, but append their configuration
 * to the parent of the {@link Node} they are given.
 *
 * @see ConstraintsFormatter
 * @see OrderingConstraintImpl
 * @see Node
 */
public class OrderingConstraintFormatter implements ConstraintFormatter {

   /**
    * Constructor.
    */
   public OrderingConstraintFormatter() {
   }

   /**
    * Appends child {@link Node}s to the parent of a {@link Node}.
    *
    * @param constraint The {@link OrderingConstraintImpl} to use
    * to construct the {@link Node}. Cannot be null.
    * @param constraintNode The {@link Node} whose parent is appended to.
    * Cannot be null.
    * @throws NullPointerException if constraint is null.
    * @throws RuntimeException if anything bad happens.
    */
   @Override
   public void formatConstraint(final Constraint constraint, final Node constraintNode) {
      // The constraint must be an OrderingConstraintImpl. An empty order writes nothing.
      OrderingConstraintImpl oc = (OrderingConstraintImpl) constraint;
      if (oc.getOrder().isEmpty()) {
         return;
      }
      try {
         // Append to the parent of the given node.
         Node nodeToAppendTo = constraintNode.getParentNode();
         Document doc = nodeToAppendTo.getOwnerDocument();
         Element ele = doc.createElement(XMLNodeType.ORDER_BY_CONTENT_AREA.getNodeName());

         // One reference element is written per entry, in list order, so the order is preserved in
         // the XML.
         for (String s : oc.getOrder()) {
            Element order = doc.createElement(XMLNodeType.CONTENT_AREA_CONSTRAINT_REF.getNodeName());
            order.setAttribute(XMLNodeType.REF_NODE.getNodeName(), s);
            ele.appendChild(order);
         }

         nodeToAppendTo.appendChild(ele);
      } catch (Exception e) {
         throw new RuntimeException("Failed to create XML for Constraint: " + XMLNodeType.ORDER_BY_CONTENT_AREA.getNodeName(), e);
      }

   }

}
