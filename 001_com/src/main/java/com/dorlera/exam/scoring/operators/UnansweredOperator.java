/*
 * Matches when no response was given, meaning a null or empty input list; the key is ignored.
 */
package com.dorlera.exam.scoring.operators;

import java.util.List;

class UnansweredOperator implements Operator<List<String>, String> {

	@Override
	public boolean evaluate(List<String> input, String key) {
		return (input == null || input.isEmpty());
	}
	
	static String getOperatorText()
	{
		return "unanswered";
	}

}
