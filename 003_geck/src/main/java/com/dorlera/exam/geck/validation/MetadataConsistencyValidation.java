package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;
import com.dorlera.exam.geck.util.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/**
 * Checks that every item in the pool has each metadata key used by the statistical
 * constraints (keys are compared case-insensitively). The values are not validated
 * at this point -- for example, if the constraint is 'grade = fourth', we check that
 * every item has a metadata key 'grade'. We don't check that the value itself is in
 * fact the string 'fourth'.
 */
public class MetadataConsistencyValidation implements Validation
{
	private final MessageQueue queue;

	public MetadataConsistencyValidation(MessageQueue queue) {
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

		// Holds the union of the metadata keys used by all constraints. With no constraints it
		// stays empty and no item is reported.
		Set<String> requiredMetadataKeys = new CaseInsensitiveSet();
		for(StatisticalConstraint statisticalConstraint : 
								validationContext.getStatisticalConstraints()) {
			requiredMetadataKeys.addAll(statisticalConstraint.getMetadataKeys());
		}

		Collections.unmodifiableCollection(requiredMetadataKeys);

		for(Item item : validationContext.getItemPool()) {
			Set<String> foundKeys = item.getMetadataKeys();
			// A fresh copy is made per item, so removing that item's keys never shrinks the shared
			// required set.
			Set<String> missing = new CaseInsensitiveSet(requiredMetadataKeys);
			missing.removeAll(foundKeys);
			// One MCV001 error is raised per item, listing all of its missing keys together.
			if(!missing.isEmpty()) {
				String error = String.format(
					"Item [%s] is missing the following metadata keys which are used by statistical constraints: %s",
					item.getIdentity(), new ArrayList(missing));
				this.queue.addMessage(new ValidationMessage(Priority.ERROR, error, 
									  "MCV001"));
			}
		}
	}
}
