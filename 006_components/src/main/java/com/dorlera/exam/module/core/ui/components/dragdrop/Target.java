package com.dorlera.exam.module.core.ui.components.dragdrop;

import vue.exam.core.content.ContentNode;
import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;
import com.dorlera.exam.module.core.ui.components.dragdrop.response.ResponseCommunicator;
import com.dorlera.util.Validator;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Target holds a reference to a Token until that Token is picked up again. A held Token is centered both
 * horizontally and vertically on the Target.
 * 
 */
public final class Target extends Label implements TokenHolder
{
	/**
	 * Constructor.
	 */
	public Target() 
	{ 
		setName("Target");
		// Restrictions start empty; setTokenRestrictions only appends to this list.
		tokenRestrictions = new ArrayList<String>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.dragdrop.Label#buildComponentFromContentModel()
	 */
	@Override
	public void buildComponentFromContentModel()
	{
		applyBorder();
		applyBounds();
		applyBackgroundColor();
		applyBackgroundImage();
		setSequence((Integer) getContentNode().getAttribute(DragDropAttributeKey.SEQUENCE));
		applyVerticalAlignment();
		applyZOrder();
		setIdent((String) getContentNode().getAttribute(DragDropAttributeKey.IDENT));
		setResponseRequired((Boolean) getContentNode().getAttribute(DragDropAttributeKey.RESPONSE_REQUIRED));
		setText((String) getContentNode().getAttribute(DragDropAttributeKey.STYLED_TEXT));
		// Appends, so building twice duplicates entries. Duplicates do not change canAcceptToken.
		setTokenRestrictions(extractTokenRestrictions());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.dragdrop.TokenHolder#canAcceptToken(com.dorlera.exam.module.core.ui.components.dragdrop.Token)
	 */
	@Override
	public boolean canAcceptToken(final Token dropToken)
	{
		// Restrictions are a blacklist: an empty list accepts every token. An occupied Target
		// still accepts, because dropToken displaces the held token.
		Validator.notNull("token", dropToken);
		return !tokenRestrictions.contains(dropToken.getIdent());
	}

	/**
	 * Center the token on the Target that is holding it.
	 */
	private void centerTokenOnTarget()
	{
		// Integer halves. Example: target 120x40 and token 100x30 give (10,5). A larger token gets
		// negative offsets and overhangs equally on both sides.
		final int wDelta = this.getWidth() - token.getWidth();
		final int hDelta = this.getHeight() - token.getHeight();

		token.setBounds(wDelta / 2, hDelta / 2, token.getWidth(), token.getHeight());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.dragdrop.TokenHolder#dropToken(com.dorlera.exam.module.core.ui.components.dragdrop.Token)
	 */
	@Override
	public void dropToken(final Token dropToken)
	{
		Validator.notNull("dropToken", dropToken);

		// If there is already a token here, send it back to whence it came.
		if (token != null)
		{
			// The displaced token's area is repainted before removal. The token goes back to its
			// original source, not to where the new token came from.
			repaint(token.getX(), token.getY(), token.getWidth(), token.getHeight());
			remove(token);
			token.getOriginalTokenSource().dropToken(token);
		}

		token = dropToken;

		// Centering happens before the token is added, so it appears already in place.
		centerTokenOnTarget();

		// Associate the new token with this Target.
		token.setSequence(getSequence());
		token.setTokenHolder(this);

		// Add the new token to the Target.
		add(dropToken, DROP_LAYER);
		revalidate();

		// Update answer results.
		responseCommunicator.updateResponse(ident, token.getIdent());
	}

	/**
	 * Extract the TokenRestrictions from the contentNode.
	 * 
	 * @return List<String>
	 */
	private List<String> extractTokenRestrictions()
	{
		final List<String> blacklist = new ArrayList<String>();

		// Each restriction node contributes its IDENT attribute to the blacklist.
		final ContentNode nodes[] = (ContentNode[]) getContentNode().getAttribute(
				DragDropAttributeKey.TOKEN_RESTRICTIONS);

		// If the Target specifies no token restrictions, nodes is null.
		if (nodes != null)
		{
			for (int index = 0; index < nodes.length; index++)
			{
				final ContentNode trNode = nodes[index];
				blacklist.add((String) trNode.getAttribute(DragDropAttributeKey.IDENT));
			}
		}

		return blacklist;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.dragdrop.TokenHolder#findTokenAt(java.awt.Point)
	 */
	@Override
	public Token findTokenAt(final Point point)
	{
		Token resultToken = null;

		if (token != null)
		{
			final Rectangle bounds = token.getBounds();

			// The point is in Target coordinates; contains() expects the token's own.
			if (token.contains((point.x - bounds.x), (point.y - bounds.y)))
			{
				resultToken = token;
			}
		}

		return resultToken;
	}

	/**
	 * Getter.
	 * 
	 * @return identifier
	 */
	public String getIdent()
	{
		return ident;
	}

	/**
	 * Getter.
	 * 
	 * @return sequence
	 */
	public int getSequence()
	{
		return sequence;
	}

	/**
	 * Return the unmodifiable List of TokenRestrictions for this Target.
	 * 
	 * @return unmodifiable List
	 */
	public List<String> getTokenRestrictions()
	{
		return Collections.unmodifiableList(tokenRestrictions);
	}

	/**
	 * Return the ident of the held token, or an empty string if there is none.
	 * 
	 * @return value
	 */
	public String getValue()
	{
		// The empty string matches the response sent when the token is picked up.
		return (token != null) ? token.getIdent() : "";
	}

	/**
	 * Getter.
	 * 
	 * @return boolean
	 */
	public boolean isResponseRequired()
	{
		return responseRequired;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.dragdrop.TokenHolder#pickupToken(com.dorlera.exam.module.core.ui.components.dragdrop.Token)
	 */
	@Override
	public Token pickupToken(final Token tokenToPickup)
	{
		Validator.notNull("tokenToPickup", tokenToPickup);

		if (token == null)
		{
			throw new IllegalStateException(String.format(
					"Attempt to remove token ident '%s' from target ident '%s' that had no token",
					tokenToPickup.getIdent(), ident));
		}

		// Tokens are matched by ident, not by reference.
		if (!tokenToPickup.getIdent().equals(token.getIdent()))
		{
			throw new IllegalStateException(String.format(
					"Attempt to remove token ident '%s' from target ident '%s' that holds token ident" + "'%s'.",
					tokenToPickup.getIdent(), ident, token.getIdent()));
		}

		remove(tokenToPickup);
		revalidate();
		token = null;

		// Update answer results.
		responseCommunicator.updateResponse(ident, "");

		return tokenToPickup;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.dragdrop.TokenHolder#shiftTokens()
	 */
	@Override
	public void shiftTokens()
	{
		// this implementation is intentionally empty
	}

	/**
	 * Set the identifier for this Target.
	 * 
	 * @param ident
	 *            ident
	 */
	public void setIdent(final String ident)
	{
		Validator.notNull("ident", ident);
		this.ident = ident;

		// The component name follows the ident, for example "Target:T1".
		setName(toString());
	}

	/**
	 * Set the responseCommunicator.
	 * 
	 * @param responseCommunicator
	 *            The responseCommunicator.
	 */
	public void setResponseCommunicator(final ResponseCommunicator responseCommunicator)
	{
		this.responseCommunicator = responseCommunicator;
	}

	/**
	 * Setter.
	 * 
	 * @param responseRequired
	 *            responseRequired
	 */
	public void setResponseRequired(final Boolean responseRequired)
	{
		// A missing attribute (null) counts as not required.
		this.responseRequired = (responseRequired != null) && responseRequired.booleanValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.AbstractBaseComponent#setRuntimeConfiguration(com.dorlera.exam.module.core.content.RuntimeConfiguration)
	 */
	@Override
	public void setRuntimeConfiguration(final RuntimeConfiguration runtimeConfiguration)
	{
		super.setRuntimeConfiguration(runtimeConfiguration);

		if (token != null)
		{
			// The held token takes the same configuration and is recentred, since the new
			// configuration can change either size.
			token.setRuntimeConfiguration(runtimeConfiguration);
			centerTokenOnTarget();
		}
	}

	/**
	 * Setter.
	 * 
	 * @param sequence
	 *            sequence
	 */
	public void setSequence(final Integer sequence)
	{
		Validator.notNull("sequence", sequence);
		this.sequence = sequence;
	}

	/**
	 * Add some TokenRestrict elements to this Target.
	 * 
	 * @param tokenRestrictions
	 *            TokenRestrictions to add.
	 */
	public void setTokenRestrictions(final List<String> tokenRestrictions)
	{
		// Adds to, never replaces, the existing restrictions. A null list throws from addAll.
		this.tokenRestrictions.addAll(tokenRestrictions);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Target:" + ((ident == null) ? "" : ident);
	}

	// Any token that may be held by this Target.
	private Token token;

	// The idents of tokens that will not be allowed to be dropped onto the Target, if any.
	private List<String> tokenRestrictions;

	// Whether this Target requires a response.
	private boolean responseRequired;

	// The position of this Target defined in the content.
	private int sequence;

	// Identifier.
	private String ident;

	// The ResponseCommunicator for this Target.
	private ResponseCommunicator responseCommunicator;
}
