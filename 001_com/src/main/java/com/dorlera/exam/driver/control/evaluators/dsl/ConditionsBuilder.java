package com.dorlera.exam.driver.control.evaluators.dsl;

import vue.exam.core.content.AttributeKey;
import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Emits the :conditions lines for a set of content nodes from their OUTCOMES_SCORED filters.
 */
public class ConditionsBuilder {
  String LINE_SEPERATOR = "\n";
  String TAB = "\t";

  public ConditionsBuilder() {

  }

  /**
   * Only the first node's conditions are ever emitted; the other nodes are only inspected.
   */
  public void build(DSLBuilderBuffer buf, ContentNode[] ciNodes) {
    int trueCount = 0;
    int falseCount = 0;

    // more than one item check to see if conditions are
    // present for both true and false
    if (ciNodes.length > 1) {
      // A node without FILTER_CONDITIONS throws here, and so does a SCORED filter whose SCORED
      // attribute is missing when it is unboxed.
      ContentNode filterConditions[];
      for (ContentNode cn : ciNodes) {
        filterConditions = (ContentNode[]) cn
            .getAttribute(AttributeKey.FILTER_CONDITIONS);

        for (ContentNode fc : filterConditions) {
          if (fc.getType() == NodeType.OUTCOMES_SCORED) {
            if ((Boolean) fc.getAttribute(AttributeKey.SCORED)) {
              trueCount++;
            } else {
              falseCount++;
            }
          }
        }
      }

      // conditions exist for complementary true/false conditions
      // this will provide a literal set of items which are scored
      // and there is no need to express the complementary conditions
      // since it will very likely remove valid items (the entire point)
      // of an adaptive test.
      if (trueCount > 0 && falseCount > 0) {
        // When both true and false scored filters occur across the nodes, no conditions are
        // emitted at all.
        return;
      }
    }

    // An empty ciNodes array skips the check above and throws here.
    ContentNode filterConditions[] = (ContentNode[]) ciNodes[0]
        .getAttribute(AttributeKey.FILTER_CONDITIONS);
    for (ContentNode fc : filterConditions) {
      if (fc.getType() == NodeType.OUTCOMES_SCORED) {
        // A scored filter set to true emits two tabs and then :conditions (scored true) on its own
        // line.
        buf.addValue(false, TAB, TAB).addToken(true, Evaluate.CONDITIONS)
            .addToken(false, Evaluate.START_EXPR)
            .addToken(true, Evaluate.SCORED)
            .addValue(false,
                Boolean.toString(
                    (Boolean) fc.getAttribute(AttributeKey.SCORED)))
            .addToken(false, Evaluate.END_EXPR).addValue(false, LINE_SEPERATOR);
      }
    }
  }
}
