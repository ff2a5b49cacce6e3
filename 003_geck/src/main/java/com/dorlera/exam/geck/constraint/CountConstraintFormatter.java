package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.util.Range;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates {@link Node}s from {@link CountConstraint}s.
 *
 * @see ConstraintsFormatter
 * @see CountConstraint
 * @see ConstraintFormatter
 * @see Node
 */
public class CountConstraintFormatter implements ConstraintFormatter {

   /**
    * Constructor.
    */
   public CountConstraintFormatter() {
   }

   /**
    * Appends child {@link Node}s to a {@link Node}.
    *
    * @param constraint The {@link CountConstraint} to use to make the
    * {@link Node}. Cannot be null.
    * @param nodeToAppendTo The {@link Node} to append to.
    * @throws NullPointerException if constraint is null.
    * @throws RuntimeException if anything bad happens.
    */
   @Override
   public void formatConstraint(final Constraint constraint, final Node nodeToAppendTo) {
      // The constraint must be a CountConstraint or the cast fails. getRange and
      // getMetadataKeysAndValues run outside the try block, so an unconfigured constraint throws
      // IllegalStateException unwrapped.
      CountConstraint c = (CountConstraint) constraint;
      Range minMax = c.getRange();
      List<String> metaKeys = c.getMetadataKeysAndValues();
      try {

         Document doc = nodeToAppendTo.getOwnerDocument();
         Element ele = doc.createElement(XMLNodeType.COUNT.getNodeName());

         // Index 0 is the key and index 1 is the value, in the order returned by
         // getMetadataKeysAndValues.
         ele.setAttribute(XMLNodeType.OF_NODE.getNodeName(), metaKeys.get(0));
         ele.setAttribute(XMLNodeType.WITH_VALUE_NODE.getNodeName(), metaKeys.get(1));

         // The element is attached first, and the min and max children are then added to it.
         nodeToAppendTo.appendChild(ele);
         ConstraintsFormatter.makeMinMaxNodes(minMax, doc, ele);

      } catch (Exception e) {
         // Any DOM failure is rethrown as a RuntimeException that keeps the cause.
         throw new RuntimeException("Failed to create XML for Constraint: " + XMLNodeType.COUNT.getNodeName(), e);
      }

   }

}
