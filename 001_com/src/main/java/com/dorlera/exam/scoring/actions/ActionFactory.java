/*
 * Turns an action spec into the matching Action by its name, unquoted and compared
 * case-insensitively, so "SET!" selects SetAction. Each of the six names "set!", "set-max!", "+",
 * "-", "*" and "/" maps to its own class.
 */
package com.dorlera.exam.scoring.actions;

import com.dorlera.exam.scoring.dsl.DSLFormatter;

/**
 * Static wrapper class for creating Action objects of the appropriate type.
 **/
public final class ActionFactory {

	private ActionFactory() {
		// Disallow instantiation.
	}

	public static Action create(final ActionSpec spec) {
		// The name is unquoted again for each comparison; the checks are tested in order and the
		// first match wins.
		if ("set!".equalsIgnoreCase(DSLFormatter.unquote(spec.getActionName()))) {
			return new SetAction(spec);
		}
		if ("set-max!".equalsIgnoreCase(DSLFormatter.unquote(spec.getActionName()))) {
			return new SetMaxAction(spec);
		}
		if ("+".equalsIgnoreCase(DSLFormatter.unquote(spec.getActionName()))) {
			return new AddAction(spec);
		}
		if ("-".equalsIgnoreCase(DSLFormatter.unquote(spec.getActionName()))) {
			return new SubtractAction(spec);
		}
		if ("*".equalsIgnoreCase(DSLFormatter.unquote(spec.getActionName()))) {
			return new MulitplyAction(spec);
		}
		if ("/".equalsIgnoreCase(DSLFormatter.unquote(spec.getActionName()))) {
			return new DivideAction(spec);
		}
		// Any other name fails here, and the message shows the raw name with its quotes.
		throw new IllegalArgumentException(String.format("Action not supported %s", spec.getActionName()));
	}
}
