package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;
import com.dorlera.util.Validator;

/**
 * Token represents a draggable token in the drag and drop component.
 * 
 */
public class Token extends Label
{
	/**
	 * Constructor.
	 */
	public Token()
	{
		setName("Token");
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
		// The sequence attribute is required; null is rejected.
		setSequence((Integer) getContentNode().getAttribute(DragDropAttributeKey.SEQUENCE));
		applyVerticalAlignment();
		applyZOrder();
		setIdent((String) getContentNode().getAttribute(DragDropAttributeKey.IDENT));
		setText((String) getContentNode().getAttribute(DragDropAttributeKey.STYLED_TEXT));
	}

	/**
	 * getter.
	 * 
	 * @return integer
	 */
	int getDraggedHeight()
	{
		// -1 until the token is first picked up. DragLayer records the size at pickup to erase the
		// old drag image.
		return draggedHeight;
	}

	/**
	 * getter.
	 * 
	 * @return integer
	 */
	int getDraggedWidth()
	{
		return draggedWidth;
	}

	/**
	 * Getter.
	 * 
	 * @return identifier for this token.
	 */
	public String getIdent()
	{
		return ident;
	}

	/**
	 * Getter.
	 * 
	 * @return originalTokenSource
	 */
	public TokenSource getOriginalTokenSource()
	{
		return originalTokenSource;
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
	 * Getter.
	 * 
	 * @return tokenHolder
	 */
	public TokenHolder getTokenHolder()
	{
		return tokenHolder;
	}

	/**
	 * Return a new Token built from the same content node, with the same token source and holder as this Token.
	 * 
	 * @return Token
	 */
	public Token newInstance()
	{
		// A fresh, unparented component built from the same content node. It shares the source and
		// holder, and its dragged size stays -1.
		final Token token = new Token();
		token.initialize(getContentNode(), getRuntimeConfiguration(), getResourceLocator());
		token.setOriginalTokenSource(getOriginalTokenSource());
		token.setTokenHolder(getTokenHolder());

		return token;
	}

	/**
	 * Setter.
	 * 
	 * @param draggedHeight
	 *            draggedHeight, if resized
	 */
	void setDraggedHeight(final int draggedHeight)
	{
		this.draggedHeight = draggedHeight;
	}

	/**
	 * Setter.
	 * 
	 * @param draggedWidth
	 *            draggedWidth, if resized
	 */
	void setDraggedWidth(final int draggedWidth)
	{
		this.draggedWidth = draggedWidth;
	}

	/**
	 * Sets the required identifier for this Token.
	 * 
	 * @param ident
	 *            ident
	 */
	public void setIdent(final String ident)
	{
		Validator.notNull("ident", ident);

		this.ident = ident;
		// The component name follows the ident, for example "Token:A".
		setName(toString());
	}

	/**
	 * Setter.
	 * 
	 * @param originalTokenSource
	 *            originalTokenSource
	 */
	public void setOriginalTokenSource(final TokenSource originalTokenSource)
	{
		// Must be set before the token can be dragged or displaced. DragLayer.returnToOrigin and
		// Target.dropToken dereference it.
		this.originalTokenSource = originalTokenSource;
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
	 * Setter.
	 * 
	 * @param tokenHolder
	 *            tokenHolder
	 */
	public void setTokenHolder(final TokenHolder tokenHolder)
	{
		// Set by Target.dropToken. DragLayer reads it at pickup and calls it, so it must be
		// non-null by then.
		this.tokenHolder = tokenHolder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "Token:" + ((ident == null) ? "" : ident);
	}

	// The tokenSource that created this Token.
	private TokenSource originalTokenSource;

	// The TokenHolder holding this Token.
	private TokenHolder tokenHolder;

	// The width and height of the token when dragging began.
	private int draggedWidth = -1;
	/**
	 * -1 marks "never dragged".
	 */
	private int draggedHeight = -1;

	// The position of this Token defined in the content.
	private int sequence;

	// Identifier unique to the Token.
	private String ident;
}
