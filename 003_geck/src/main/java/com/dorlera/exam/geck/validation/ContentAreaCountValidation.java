package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.MaximumFormOverlap;
import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;

import java.util.Set;

/**
 * Checks that the pool holds enough items for each content area constraint's minimum and for the
 * total item count, allowing for previously seen items.
 */
public class ContentAreaCountValidation implements Validation {
	private final MessageQueue queue;
	public final static String CACV003_MESSAGE_ID = "CACV003";
	public final static String CACV001_MESSAGE_ID = "CACV001";
	/**
	 * Used both for the warning when a count equals its minimum and for the previously-seen-items
	 * error below.
	 */
	public final static String CACV002_MESSAGE_ID = "CACV002";

	/**
	 * Instantiates the object
	 */
	public ContentAreaCountValidation(MessageQueue queue) {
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
		
		Set<Item> itemPool = validationContext.getItemPool();
		
		ContentAreaConstraints caConstraints = validationContext.getContentAreaConstraints();
		/**
		 * 1. For each content area constraint, count the number of items
		 * in the pool to which the constraint applies
		 */
		performContentAreaCountValidation(itemPool, caConstraints);
		
		/**
		 * 2. Compare the total item count of the spec against the pool size
		 * and the previously seen items
		 */
		performTotalItemCountValidation(validationContext, itemPool, caConstraints);
	}

	/**
	 * Ensures the number of items in the pool may satisfy the 
	 * constraints
	 * @param itemPool
	 * @param caConstraints
	 */
	private void performContentAreaCountValidation(
			Set<Item> itemPool, ContentAreaConstraints caConstraints) {
		for(ContentAreaConstraintImpl constraint : caConstraints.getConstraints()) {
			int count = countIf(constraint, itemPool);
			
			// toBigInteger truncates: a minimum of 2.7 becomes 2, so a count of 2 yields the
			// warning rather than the error.
			int min = constraint.getRange().getMin().toBigInteger().intValue();
			
			// Only the lower bound is checked here. A count above the minimum adds no message.
			if(count < min) {
				reportCACV001Error(constraint, count, min);
			} else if(count == min) {
				reportCACV002Error(constraint, count, min);
			}
		}
	}

	/**
	 * Reports an error when fewer items apply to the constraint than its lower bound.
	 * @param constraint The constraint
	 * @param count The number of items to which the constraint applies
	 * @param min The lower bound
	 */
	private void reportCACV001Error(ContentAreaConstraintImpl constraint, int count, int min) {
		String error = String.format("A constraint [%s] for at least [%d] items was specified, but there are only [%d] items in the pool which are applicable to this constraint.", constraint, min, count);
		
		ValidationMessage msg = new ValidationMessage(Priority.ERROR, error, CACV001_MESSAGE_ID);
		queue.addMessage(msg);
	}

	/**
	 * Reports a warning when the number of items to which the constraint applies
	 * is exactly equal to its lower bound, so every one of these items must be
	 * selected. In effect, no randomization will occur for them within a generated form.
	 * @param constraint The constraint
	 * @param count The number of items to which the constraint applies
	 * @param min The lower bound
	 */
	private void reportCACV002Error(ContentAreaConstraintImpl constraint, int count, int min) {
		String error = String.format("A constraint [%s] for at least [%d] items was specified. There are only only [%d] items in the pool which are applicable to this constraint. This satisfies the constraint, but each of these items will always be selected.", constraint, min, count);
		
		ValidationMessage msg = new ValidationMessage(Priority.WARNING, error, CACV002_MESSAGE_ID);
		queue.addMessage(msg);
	}

	/**
	 * Makes sure the total item count does not exceed the pool size,
	 * taking previously seen items into account.
	 * @param caConstraints
	 */
	private void performTotalItemCountValidation(ValidationContext validationContext,
			Set<Item> itemPool,	ContentAreaConstraints caConstraints) {
		int totalItemCount = caConstraints.getTotalItemCount();
		int itemPoolSize = itemPool.size();
		MaximumFormOverlap maximumFormOverlap = validationContext.getMaximumFormOverlap();
		// Null means no limit on previously seen items, and the second check is skipped.
		Integer numberOfPreviouslySeenItemsPermitted = maximumFormOverlap.getNumberOfPreviouslySeenItemsPermitted();
		
		if(totalItemCount > itemPoolSize) {
			String error = String.format("CACV003  A total item count of [%d] was specified, but there are only [%d] items in the pool.", totalItemCount, itemPoolSize);
			
			ValidationMessage msg = new ValidationMessage(Priority.ERROR, error, CACV003_MESSAGE_ID);
			queue.addMessage(msg);
		}
		else {
			int numberOfPreviouslySeenItems = maximumFormOverlap.getInitialPreviouslySeenItems().size();
	
			if(numberOfPreviouslySeenItemsPermitted != null) {
				// Selectable items are the unseen ones plus the permitted seen ones. With a pool
				// of 100, 30 seen and 10 permitted, up to 80 items fit, so a total of 81 is an
				// error.
				if(totalItemCount > (itemPoolSize - numberOfPreviouslySeenItems + numberOfPreviouslySeenItemsPermitted)) {
					String error = String.format("CACV002  A total item count of [%d] was specified, but there are only [%d] items in the pool, the number of previously seen items is [%d], and the maximum number of previously seen items allowed in this form is [%d].",
							totalItemCount, itemPoolSize, numberOfPreviouslySeenItems, numberOfPreviouslySeenItemsPermitted);
				
					ValidationMessage msg = new ValidationMessage(Priority.ERROR, error, CACV002_MESSAGE_ID);
					queue.addMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Returns the number of items in the passed in set to which {@code constraint} applies
	 * @param constraint The content area constraint
	 * @param itemPool The set of {@link Item}s
	 * @return The number of items in {@code itemPool} to which {@code constraint} applies
	 */
	private static int countIf(ContentAreaConstraintImpl constraint, Set<Item> itemPool) {
		int count = 0;
		
		for(Item item : itemPool) {
			if(constraint.isApplicable(item)) {
				count++;
			}
		}
		
		return count;
	}
}
