/*
 * Declares a constraint that also supplies an ordered list of strings.
 */
package com.dorlera.exam.geck.constraint;

import java.util.List;

public interface OrderingConstraint extends Constraint {

   List<String> getOrder();
}
