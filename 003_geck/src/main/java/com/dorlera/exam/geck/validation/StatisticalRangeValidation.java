/*
 * Reports statistical constraints whose ranges are empty or inverted, posting ERROR messages to
 * the queue. Test-information constraints are checked on the range of each of their theta values;
 * every other constraint is checked on its single range.
 */
package com.dorlera.exam.geck.validation;

import com.dorlera.exam.geck.constraint.StatisticalConstraint;
import com.dorlera.exam.geck.constraint.TestInformationConstraint;
import com.dorlera.exam.geck.constraint.TestInformationValue;
import com.dorlera.exam.geck.message.MessageQueue;
import com.dorlera.exam.geck.message.Priority;
import com.dorlera.exam.geck.message.ValidationMessage;
import com.dorlera.exam.geck.util.Range;

import java.math.BigDecimal;
import java.util.List;

public class StatisticalRangeValidation implements Validation
{
	private final MessageQueue queue;

	/**
	 * Public, so callers can match SRV001 messages by this code.
	 */
	public static final String SRV001_MESSAGE_ID = "SRV001";
	private static final String SRV002_MESSAGE_ID = "SRV002";
	
	public StatisticalRangeValidation(MessageQueue queue)
	{
		if(queue == null) {
			throw new NullPointerException("Null: queue");
		}

		this.queue = queue;
	}

	@Override
	public void performValidation(ValidationContext validationContext)
	{
		if(validationContext == null) {
			throw new NullPointerException("Null: validationContext");
		}

		List<StatisticalConstraint> statisticalConstraints =
			validationContext.getStatisticalConstraints();

		for(StatisticalConstraint statisticalConstraint : statisticalConstraints)
		{
			// For these constraints only equal bounds are reported, under SRV001.
			if(!(statisticalConstraint instanceof TestInformationConstraint))
			{
				Range range = statisticalConstraint.getRange();
				BigDecimal min = range.getMin();
				BigDecimal max = range.getMax();
				// compareTo ignores BigDecimal scale, so a min of 1.0 and a max of 1.00 count as
				// equal here, whereas equals would treat them as different.
				if(min.compareTo(max) == 0) {
					this.queue.addMessage(new ValidationMessage(Priority.ERROR, String.format(
						"Range specified on constraint [%s] has same value for min and max: [%s]; this is invalid for statistical constraints.",
						statisticalConstraint.getFunctionName(), min.toString()), SRV001_MESSAGE_ID));
				}
			}
			else
			{
				TestInformationConstraint tiConstraint = 
					(TestInformationConstraint)statisticalConstraint;
				
				for(TestInformationValue testInformationValue : tiConstraint.getTestInformationValues())
				{
					Range range = testInformationValue.getRange();
					BigDecimal min = range.getMin();
					BigDecimal max = range.getMax();
					// Each theta value is checked on its own, so one constraint can add several
					// messages, one per offending theta. Equal bounds give SRV001, and a min above
					// the max, such as 5 against 3, gives SRV002.
					if(min.compareTo(max) == 0) {
						
						this.queue.addMessage(new ValidationMessage(Priority.ERROR, String.format(
							"Range specified on theta [%s] has same value for min and max: [%s]; this is invalid for statistical constraints.",
							testInformationValue.getTheta(), min.toString()), SRV001_MESSAGE_ID));
					}
					else if(min.compareTo(max) > 0)
					{
						this.queue.addMessage(new ValidationMessage(Priority.ERROR, String.format(
							"Range specified on theta [%s] has greater value for min than max: [%s]; this is invalid for statistical constraints.",
							testInformationValue.getTheta(), min.toString()), SRV002_MESSAGE_ID));
							
					}
						
				}
			}
		}
	}
}
