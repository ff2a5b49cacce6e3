/*
 * A checked exception that carries only a detail message.
 */
package com.dorlera.exam.geck.parse;

public class CharacterDelimitedFormatException extends Exception {
	private static final long serialVersionUID = 2985351602925914578L;

	public CharacterDelimitedFormatException(String message) {
		super(message);
	}
}
