package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.item.ContentAreaConstraintImpl;
import com.dorlera.exam.geck.item.ContentAreaConstraints;
import com.dorlera.exam.geck.item.Item;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;
import com.dorlera.exam.geck.util.Range;

import java.util.List;
import java.util.Set;

public class ContentAreaRangeValidation implements Validation {
	private final MessageQueue queue;
	public final static String CARV002_MESSAGE_ID = "CARV002";
	public final static String CARV003_MESSAGE_ID = "CARV003";
	public final static String CARV004_MESSAGE_ID = "CARV004";
	public final static String CARV005_MESSAGE_ID = "CARV005";
	
	/**
	 * Initializes the object
	 */
	public ContentAreaRangeValidation(MessageQueue queue) {
		if(queue == null) {
			throw new NullPointerException("Null: queue");
		}
		
		this.queue = queue;
	}
	
	/**
	 * Asserts that the selection count is over / under the bounds specified in the 
	 * content area constraint list. Items to which two constraints both apply would
	 * otherwise be counted twice towards the sum of minimums (CARV001), so the overlap
	 * between each pair of constraints, up to the smaller of their two minimums, is subtracted from that sum.
	 * @param validationContext
	 */
	@Override
	public void performValidation(ValidationContext validationContext) {
		if(validationContext == null) {
			throw new NullPointerException("Null: validationContext");
		}
		
		int selectionNumber = validationContext.getSelectionNumber();
		
		ContentAreaConstraints contentAreaConstraints = validationContext.getContentAreaConstraints();
		
		//find the sums by content area 
		int sumOfMin = 0, sumOfMax = 0;

		List<ContentAreaConstraintImpl> contentAreaConstraintsConstraints = contentAreaConstraints.getConstraints();

		for(ContentAreaConstraintImpl constraint : contentAreaConstraintsConstraints) {
			Range range = constraint.getRange();
			
			// intValue drops any fraction, so 2.9 counts as 2. Negative bounds are only warned
			// about and are still added to the sums.
			int min = range.getMin().intValue();
			
			if(min < 0) {
				String msg = String.format("You have selected a negative number for the minimum of a content area count range: %d.", min);
				queue.addMessage(new ValidationMessage(Priority.WARNING, msg, CARV004_MESSAGE_ID));
			}
			
			sumOfMin += min;
			
			int max = range.getMax().intValue();
			
			if(max < 0) {
				String msg = String.format("You have selected a negative number for the maximum of a content area count range: %d.", max);
				queue.addMessage(new ValidationMessage(Priority.WARNING, msg, CARV005_MESSAGE_ID));
			}
			
			sumOfMax += max;
		}
		
		Set<Item> itemPool = validationContext.getItemPool(); 

		// Each unordered pair is visited once. Example: minimums 5 and 4 with 3 items in both give
		// sumOfMin 9 - 3 = 6. An item covered by three constraints is subtracted once per pair,
		// three times in all.
		for(int i = 0; i < contentAreaConstraintsConstraints.size(); i++) {
			for(int j = i + 1; j < contentAreaConstraintsConstraints.size(); j++) {
				ContentAreaConstraintImpl constraint1 = contentAreaConstraintsConstraints.get(i);
				ContentAreaConstraintImpl constraint2 = contentAreaConstraintsConstraints.get(j);
				
				//items counted by both constraints
				int overlapCount = constraint2.getOverlapCount(constraint1, itemPool);
				int smallerMin = Math.min(constraint1.getRange().getMin().intValue(), constraint2.getRange().getMin().intValue());
				overlapCount = Math.max(0, Math.min(overlapCount, smallerMin));
			
				sumOfMin -= overlapCount;
			}
		}
		
		// Strictly greater, so minimums summing exactly to the selection number pass.
		if(sumOfMin > selectionNumber) {
			queue.addMessage(new ValidationMessage(Priority.ERROR, String.format("Content area contentAreaConstraints require a minimum of %d items to be selected, whereas the selection number is %d", sumOfMin, selectionNumber), "CARV001"));
		}

		//now make sure the items from the specified content areas doesn't exceed the maximum of the total
		if(sumOfMax < selectionNumber && (selectionNumber - sumOfMax) > countIfNotApplicableToConstraints(contentAreaConstraintsConstraints, validationContext.getItemPool())) {
			queue.addMessage(new ValidationMessage(Priority.ERROR, String.format("Content area contentAreaConstraints require a maximum of %d items be selected, whereas the selection number is %d;  there is an insufficient number of items from other content areas which can be selected to satisfy the selection number without violating the specified content area contentAreaConstraints.", sumOfMax, selectionNumber), CARV002_MESSAGE_ID));
		}
		else if(sumOfMax < selectionNumber) {
			queue.addMessage(new ValidationMessage(Priority.WARNING, String.format("Content area contentAreaConstraints require a maximum of %d items be selected, whereas the selection number is %d; this means additional items from unspecified content areas will be selected to satisfy the selection number.", sumOfMax, selectionNumber), CARV003_MESSAGE_ID));
		}
	}

	/**
	 * Returns the count of items in the passed in set of items that don't apply to ANY of the 
	 * content area contentAreaConstraints passed in
	 * @param caConstraints The contentAreaConstraints to compare against 
	 * @param items The items to count
	 */
	private static int countIfNotApplicableToConstraints(List<ContentAreaConstraintImpl> caConstraints, Set<Item> items) {
		int count = 0;
		
		for(Item item : items) {
			if(!isItemApplicableToAny(item, caConstraints)) {
				count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Returns true if the item applies to ANY of the content area contentAreaConstraints. Stops when it finds a single true match.
	 * @param item
	 * @param caConstraints
	 */
	private static boolean isItemApplicableToAny(Item item, List<ContentAreaConstraintImpl> caConstraints) {
		// With no constraints this stays false, so every item counts as unconstrained.
		boolean isApplicable = false;
		
		for(ContentAreaConstraintImpl constraint : caConstraints) {
			if(constraint.isApplicable(item)) {
				isApplicable = true;
				break;
			}
		}
		
		return isApplicable;
	}
	
}
