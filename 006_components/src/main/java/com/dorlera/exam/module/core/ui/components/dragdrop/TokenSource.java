package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;
import com.dorlera.util.Validator;

import java.awt.Point;

/**
 * Holds tokens in fixed positions and takes them back. Tokens sit in the component pane, where
 * the drag layer finds them when the source is the canvas itself. The positions are kept by a
 * {@link DragDropTokenPositionManager}.
 */
public class TokenSource extends VisualComponent implements TokenHolder
{
	private final TokenPositionManager positionManager = new DragDropTokenPositionManager();

	public TokenSource()
	{
		setName("TokenSource");
	}

	@Override
	public void buildComponentFromContentModel()
	{
		applyBorder();
		applyBounds();
		applyBackgroundColor();
		applyBackgroundImage();
		applyZOrder();
		setShiftingEnabled((Boolean) getContentNode().getAttribute(DragDropAttributeKey.SHIFTING_ENABLED));
		setSingleUseTokens((Boolean) getContentNode().getAttribute(DragDropAttributeKey.SINGLE_USE_TOKENS));
	}

	/**
	 * Adds a token at its own bounds and sequence, so initialize it first.
	 */
	public void addToken(final Token token)
	{
		positionManager.addToken(token);
		token.setOriginalTokenSource(this);
		token.setTokenHolder(this);
		getComponentPane().add(token, 0);
	}

	/**
	 * Only tokens that came from this source come back to it.
	 */
	@Override
	public boolean canAcceptToken(final Token token)
	{
		return token.getOriginalTokenSource() == this;
	}

	/**
	 * Puts the token back into a position; a copy of a multi-use token is dropped.
	 */
	@Override
	public void dropToken(final Token token)
	{
		Validator.notNull("token", token);
		positionManager.returnTokenToPosition(token);
		if (positionManager.isSingleUseTokens())
		{
			token.setTokenHolder(this);
			getComponentPane().add(token, 0);
		}
		revalidate();
		repaint();
	}

	@Override
	public Token findTokenAt(final Point point)
	{
		return positionManager.findTokenAt(point);
	}

	@Override
	public Token pickupToken(final Token token)
	{
		final Token pickedUp = positionManager.pickupToken(token);
		if (pickedUp == token)
		{
			getComponentPane().remove(token);
			repaint();
		}
		return pickedUp;
	}

	@Override
	public void shiftTokens()
	{
		positionManager.shiftTokens();
		repaint();
	}

	/**
	 * @param shiftingEnabled null keeps the current setting (off at first)
	 */
	public void setShiftingEnabled(final Boolean shiftingEnabled)
	{
		if (shiftingEnabled != null)
		{
			positionManager.setShiftingEnabled(shiftingEnabled.booleanValue());
		}
	}

	/**
	 * @param singleUseTokens null keeps the current setting (on at first)
	 */
	public void setSingleUseTokens(final Boolean singleUseTokens)
	{
		if (singleUseTokens != null)
		{
			positionManager.setSingleUseTokens(singleUseTokens.booleanValue());
		}
	}

	@Override
	public void setRuntimeConfiguration(final RuntimeConfiguration runtimeConfiguration)
	{
		super.setRuntimeConfiguration(runtimeConfiguration);
		positionManager.setRuntimeConfiguration(runtimeConfiguration);
	}
}
