/*
 * Checks content area constraints pairwise and queues an error for every pair that shares a
 * content area, is comparable and is in conflict. It only reports: nothing is thrown for a
 * conflict and the constraints are left unchanged.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.item.ContentArea;
import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;

public class ContentAreaConflictValidation implements Validation {
	private final MessageQueue queue;
	public final static String MESSAGE_ID = "CACV001";
	
	/**
	 * Initializes the object
	 */
	public ContentAreaConflictValidation(MessageQueue queue) {
		if(queue == null) {
			throw new NullPointerException("Null: queue");
		}
		this.queue = queue;
	}
	@Override
	public void performValidation(ValidationContext validationContext) {
		if(validationContext == null) {
			throw new NullPointerException("Null: validationContext");
		}
		
		ContentAreaConstraints constraints = validationContext.getContentAreaConstraints();
		/**
		 * Compare each content area constraint with every other one; where both
		 * share a content area, are comparable and their ranges conflict, add a
		 * message naming both offending constraints.
		 */
		for(ContentAreaConstraintImpl firstConstraint : constraints.getConstraints()) {
			for(ContentAreaConstraintImpl secondConstraint : constraints.getConstraints()) {
				// Pairs are skipped by equals, not identity, so two equal constraints are never
				// compared; every other pair is visited in both orders and can be reported once
				// each way.
				if(firstConstraint.equals(secondConstraint)) {
					continue;
				}
				
				for(ContentArea firstCa : firstConstraint.getContentAreas()) {
					for(ContentArea secondCa : secondConstraint.getContentAreas()) {
						// Checked per shared content area, so constraints overlapping in two areas
						// can yield two messages for the same pair.
						if(!firstCa.equals(secondCa) || !firstConstraint.isComparable(secondConstraint)) {
							continue;
						}
						
						boolean inConflict = firstConstraint.isInConflict(secondConstraint);
						
						if(inConflict) {
							queue.addMessage(new ValidationMessage(Priority.ERROR, String.format("[%s] and [%s] are in conflict with each other with respect to the ranges required for content area [%s]: %s and %s respectively.", firstConstraint, secondConstraint, firstCa, firstConstraint.getRange(), secondConstraint.getRange()), MESSAGE_ID));
						}
					}
				}
			}
		}
	}

}
