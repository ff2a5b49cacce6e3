package com.dorlera.exam.module.core.ui.components.dragdrop;

import java.awt.Point;

/**
 * A component tokens can be dropped on and picked up from.
 */
public interface TokenHolder
{
	boolean canAcceptToken(Token token);

	void dropToken(Token token);

	/**
	 * @param point a point in the holder's coordinates
	 * @return the token held at that point, or null
	 */
	Token findTokenAt(Point point);

	/**
	 * @return the token that is dragged: the one given or a new instance of it
	 */
	Token pickupToken(Token token);

	/**
	 * Called when a token has left the holder.
	 */
	void shiftTokens();
}
