package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.content.VerticalAlignment;
import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.ui.components.common.StyledTextPane;
import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;
import com.dorlera.util.Validator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Label displays styled text on the activity panel and can draw a highlight around its edges.
 * 
 */
public class Label extends VisualComponent
{
	/**
	 * Transparent overlay in DRAG_LAYER, above the text. doLayout() sizes it to cover the whole
	 * label.
	 */
	private class HighlightLayer extends JPanel
	{
		/**
		 * Constructor.
		 */
		private HighlightLayer()
		{
			super(null);
			setOpaque(false);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		@Override
		public void paintComponent(final Graphics g)
		{
			super.paintComponent(g);

			if (showHighlight)
			{
				final Graphics cg = g.create();
				// Only the width and height of the bounds are used; drawing starts at this layer's
				// own origin.
				paintRect(cg, getBounds(),
						getRuntimeConfiguration().getColor(RuntimeConfiguration.ColorCategory.HIGHLIGHT_FOREGROUND));
				cg.dispose();
			}
		}

		/**
		 * Draw a rectangle the outer edge of the specified rectangle.
		 * 
		 * @param cg
		 *            The graphics context.
		 * @param r
		 *            The rectangle to be emphasized.
		 * @param highlightColor
		 *            The color to draw.
		 */
		private void paintRect(final Graphics cg, final Rectangle r, final Color highlightColor)
		{
			cg.setColor(highlightColor);

			final int w = r.width;
			final int h = r.height;

			// Keeps the frame inside the layer.
			cg.clipRect(0, 0, w, h);

			// A 2-pixel frame on each edge. Example: w=100, h=40 puts the right strip at x=98 and
			// the bottom strip at y=38.
			final int x = w - 2;
			final int y = h - 2;

			cg.fillRect(0, 0, 2, h);
			cg.fillRect(0, y, w, 2);
			cg.fillRect(x, 0, 2, h);
			cg.fillRect(0, 0, w, 2);
		}
	}

	// The highlight layer.
	private HighlightLayer highlightLayer;

	// The text pane to display. Nested inside a GridBagLayout to allow for vertical alignment.
	private StyledTextPane styledText;

	// Indicates whether the highlight is to be shown.
	private boolean showHighlight;

	// Vertical position the text within the label.
	private VerticalAlignment vAlign;

	/**
	 * Constructor.
	 */
	public Label()
	{
		setName("Label");
		this.highlightLayer = new HighlightLayer();
		this.vAlign = VerticalAlignment.MIDDLE;

		// Add the highlight layer.
		add(highlightLayer, DRAG_LAYER);
	}

	/**
	 * Set the constraints for the styledText object in the underlying GridBagLayout.
	 * 
	 */
	private void alignVertically()
	{
		// Anchored at the top unless the alignment is MIDDLE or BOTTOM.
		final GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

		if (VerticalAlignment.MIDDLE.equals(vAlign))
		{
			gbc.anchor = GridBagConstraints.CENTER;
		}
		else if (VerticalAlignment.BOTTOM.equals(vAlign))
		{
			gbc.anchor = GridBagConstraints.SOUTH;
		}

		// Relies on getDefaultContainer() supplying a GridBagLayout. A subclass returning another
		// layout would fail this cast.
		final GridBagLayout layout = (GridBagLayout) getComponentPane().getLayout();
		layout.setConstraints(styledText, gbc);
		getComponentPane().revalidate();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.AbstractBaseComponent#applyRuntimeConfiguration()
	 */
	@Override
	protected void applyRuntimeConfiguration()
	{
		applyBorder();
		scaleBounds();
		applyBackgroundImage();
		// The text pane is absent when the label has no text.
		if (styledText != null)
		{
			styledText.setRuntimeConfiguration(getRuntimeConfiguration());
		}
	}

	/**
	 * Read the vertical alignment attribute from the content node and pass it to setVerticalAlignment().
	 * 
	 */
	protected void applyVerticalAlignment()
	{
		// The attribute is passed through as is; setVerticalAlignment rejects null.
		setVerticalAlignment((VerticalAlignment) getContentNode().getAttribute(DragDropAttributeKey.VERTICAL_ALIGNMENT));
	}

	@Override
	public void buildComponentFromContentModel()
	{
		applyBorder();
		applyBounds();
		applyBackgroundColor();
		applyBackgroundImage();
		// Set before setText, so the lazily created text pane is anchored once, at creation.
		applyVerticalAlignment();
		applyZOrder();
		setText((String) getContentNode().getAttribute(DragDropAttributeKey.STYLED_TEXT));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#doLayout()
	 */
	@Override
	public void doLayout()
	{
		super.doLayout();

		final Rectangle bounds = getBounds();
		// The overlay always spans the full label, whatever its position in the parent.
		highlightLayer.setBounds(0, 0, bounds.width, bounds.height);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dorlera.exam.module.core.ui.components.dragdrop.VisualComponent#getDefaultContainer()
	 */
	@Override
	protected JComponent getDefaultContainer()
	{
		return new JPanel(new GridBagLayout());
	}

	/**
	 * Set the text for this Label. If the Label was defined with no text or empty text then the underlying
	 * StyledTextPane will not be created.
	 * 
	 * @param htmlText
	 *            text to display
	 */
	public void setText(final String htmlText)
	{
		// Null or whitespace-only text is ignored: no pane is created, and any earlier text stays.
		if ((htmlText != null) && (htmlText.trim().length() != 0))
		{
			getStyledTextPane().setContent(htmlText);
		}
	}

	/**
	 * Return the StyledTextPane for this Label. Create the StyledTextPane if it hasn't been created yet.
	 * 
	 * @return StyledTextPane
	 */
	protected StyledTextPane getStyledTextPane()
	{
		// Created and added to the pane at most once, and aligned as soon as it is added.
		if (styledText == null)
		{
			styledText = new StyledTextPane(getRuntimeConfiguration());
			styledText.setEditable(false);
			styledText.setFocusable(false);
			styledText.setOpaque(false);
			styledText.setBorder(BorderFactory.createEmptyBorder());
			getComponentPane().add(styledText);
			alignVertically();
		}

		return styledText;
	}

	/**
	 * If the vertical alignment changes and the styledText component has already been created then reset it. If the
	 * styledText component has not already been created, it will be placed properly when it's created.
	 * 
	 * @param vAlign
	 *            Vertical alignment to set.
	 */
	public void setVerticalAlignment(final VerticalAlignment vAlign)
	{
		Validator.notNull("vAlign", vAlign);

		// An unchanged alignment causes no relayout.
		if (!this.vAlign.equals(vAlign))
		{
			this.vAlign = vAlign;

			if (styledText != null)
			{
				alignVertically();
			}
		}
	}

	/**
	 * Set whether to draw the emphasis highlight.
	 * 
	 * @param showHighlight
	 *            true to draw emphasis.
	 */
	public void showHighlight(final boolean showHighlight)
	{
		this.showHighlight = showHighlight;
		// Only the overlay needs repainting to show or hide the frame.
		highlightLayer.repaint();
	}
}
