package com.dorlera.exam.geck.constraint;

import com.dorlera.exam.geck.XMLNodeType;
import com.dorlera.exam.geck.util.Range;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates a {@link Node} from a {@link RawScoreStandardDeviationConstraint}.
 * @see ConstraintsFormatter
 * @see RawScoreStandardDeviationConstraint
 * @see ConstraintFormatter
 * @see Node
 */
public class RawScoreStandardDeviationConstraintFormatter implements ConstraintFormatter {

   /**
    * Constructor.
    */
   public RawScoreStandardDeviationConstraintFormatter() {
   }

   /**
    * Creates a child {@link Node} for a {@link Node}.
    *
    * @param constraint
    * The {@link RawScoreStandardDeviationConstraint} to use to make the {@link Node}. Cannot be null.
    * @param nodeToAppendTo
    * The parent {@link Node}.
    * @throws NullPointerException if constraint is null.
    * @throws RuntimeException if anything bad happens.
    */
   @Override
   public void formatConstraint(final Constraint constraint, final Node nodeToAppendTo) {
      // The constraint must be of this type or the cast fails. getMetadataKeys is used because its
      // two entries are the p and pB keys.
      RawScoreStandardDeviationConstraint c = (RawScoreStandardDeviationConstraint) constraint;
      Range minMax = c.getRange();
      List<String> metaKeys = c.getMetadataKeys();
      try {
         Document doc = nodeToAppendTo.getOwnerDocument();
         Element ele = doc.createElement(XMLNodeType.STANDARD_DEVIATION.getNodeName());
         // Index 0 is pKey and index 1 is pBKey.
         ele.setAttribute(XMLNodeType.P_NODE.getNodeName(), metaKeys.get(0));
         ele.setAttribute(XMLNodeType.PB_NODE.getNodeName(), metaKeys.get(1));
         // The element is attached before the min and max children are added to it.
         nodeToAppendTo.appendChild(ele);
         ConstraintsFormatter.makeMinMaxNodes(minMax, doc, ele);

      } catch (Exception e) {
         // Any DOM failure is rethrown as a RuntimeException that keeps the cause.
         throw new RuntimeException("Failed to create XML for Constraint: " + XMLNodeType.STANDARD_DEVIATION.getNodeName(), e);
      }
   }

}
