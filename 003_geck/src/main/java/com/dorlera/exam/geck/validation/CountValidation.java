/*
 * Rejects count constraints that use contentAreaMemberships as a metadata key, queuing an error
 * for each occurrence and leaving every constraint in place; other statistical constraint types
 * are not inspected.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.constraint.CountConstraint;
import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;

import java.util.List;

public class CountValidation implements Validation {
	private final MessageQueue queue;
	private final static String CV001_MESSAGE_ID = "CV001";
	
	public CountValidation(MessageQueue queue) {
		if(queue == null) {
			throw new NullPointerException("Null: queue");
		}
		
		this.queue = queue;
	}
	
	@Override
	public void performValidation(ValidationContext validationContext) {
		/**
		 * don't allow "contentAreaMemberships" be used as a key for pearsonvue:count.  Force
		 * it to be used with pearsonvue:content_area.
		 */
		List<StatisticalConstraint> statisticalConstraints = validationContext.getStatisticalConstraints();
		
		for(StatisticalConstraint statisticalConstraint : statisticalConstraints) {
			if(statisticalConstraint instanceof CountConstraint) {
				List<String> keys = statisticalConstraint.getMetadataKeys();
				
				for(String key : keys) {
					// No break after a match, so a key listed twice in one constraint, or used in
					// several constraints, yields one error each time.
					if("contentAreaMemberships".equals(key)) {
						String msg = "\"contentAreaMemberships\" cannot be used as a key for pearsonvue:count.  Use pearsonvue:content_area instead to specify content area counts.";
						queue.addMessage(new ValidationMessage(Priority.ERROR, msg, CV001_MESSAGE_ID));
					}
				}
			}
		}
	}
}
