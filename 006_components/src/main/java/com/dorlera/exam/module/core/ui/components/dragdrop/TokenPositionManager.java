/*
 * Keeps the positions of a token source's tokens. TokenSource forwards to it every add, pickup,
 * return and shift, the runtime configuration, and the shifting and single-use settings.
 */
package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;

import java.awt.Point;

/**
 * Keeps the positions of the tokens of a token source.
 */
public interface TokenPositionManager
{
	void addToken(Token token);

	Token findTokenAt(Point point);

	boolean isSingleUseTokens();

	boolean isTokenPresent(Token token);

	/**
	 * TokenSource removes a token from its pane only when this returns that same instance.
	 */
	Token pickupToken(Token token);

	void returnTokenToPosition(Token token);

	void setRuntimeConfiguration(RuntimeConfiguration runtimeConfiguration);

	void setShiftingEnabled(boolean shiftingEnabled);

	void setSingleUseTokens(boolean singleUseTokens);

	void shiftTokens();
}
