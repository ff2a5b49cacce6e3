package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;
import com.dorlera.exam.module.services.ResourceLocator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import vue.exam.core.content.ContentNode;
import vue.exam.core.util.ColorParser;

/**
 * Base of the drag and drop components: a layered pane built from a content node, whose content
 * sits in a component pane on the default layer. Bounds, border and images are scaled by the
 * runtime configuration.
 */
public abstract class VisualComponent extends JLayeredPane
{
	/**
	 * Layer of held tokens: above the component pane, below the highlight and drag layers.
	 */
	public static final Integer DROP_LAYER = Integer.valueOf(DEFAULT_LAYER.intValue() + 50);

	private final JComponent componentPane;
	private ContentNode contentNode;
	private RuntimeConfiguration runtimeConfiguration;
	private ResourceLocator resourceLocator;
	private final Rectangle originalBounds = new Rectangle();
	private Image backgroundImage;

	/**
	 * Runs before the subclass's fields are set, so getDefaultContainer() must not use them.
	 */
	protected VisualComponent()
	{
		componentPane = getDefaultContainer();
		componentPane.setOpaque(false);
		add(componentPane, DEFAULT_LAYER);
	}

	/**
	 * @return the container of this component's content; a panel without layout by default
	 */
	protected JComponent getDefaultContainer()
	{
		return new JPanel(null);
	}

	public Container getComponentPane()
	{
		return componentPane;
	}

	/**
	 * Keeps the node, configuration and resource locator, then builds the component from the node.
	 */
	public void initialize(final ContentNode contentNode, final RuntimeConfiguration runtimeConfiguration,
			final ResourceLocator resourceLocator)
	{
		this.contentNode = contentNode;
		this.runtimeConfiguration = runtimeConfiguration;
		this.resourceLocator = resourceLocator;
		buildComponentFromContentModel();
	}

	public abstract void buildComponentFromContentModel();

	/**
	 * Applies a changed runtime configuration: border, scaled bounds and background image.
	 */
	protected void applyRuntimeConfiguration()
	{
		applyBorder();
		scaleBounds();
		applyBackgroundImage();
	}

	public void setRuntimeConfiguration(final RuntimeConfiguration runtimeConfiguration)
	{
		this.runtimeConfiguration = runtimeConfiguration;
		applyRuntimeConfiguration();
	}

	public ContentNode getContentNode()
	{
		return contentNode;
	}

	public RuntimeConfiguration getRuntimeConfiguration()
	{
		return runtimeConfiguration;
	}

	public ResourceLocator getResourceLocator()
	{
		return resourceLocator;
	}

	/**
	 * A line border of the node's color and scaled width; none without a color or width.
	 */
	protected void applyBorder()
	{
		final String color = (String) contentNode.getAttribute(DragDropAttributeKey.BORDER_COLOR);
		final int width = runtimeConfiguration.scale((Integer) contentNode.getAttribute(DragDropAttributeKey.BORDER_WIDTH));
		setBorder(color == null || width <= 0 ? null : BorderFactory.createLineBorder(ColorParser.getColor(color), width));
	}

	/**
	 * Reads the unscaled bounds from the node and sets the scaled ones.
	 */
	protected void applyBounds()
	{
		originalBounds.setBounds((Integer) contentNode.getAttribute(DragDropAttributeKey.X),
				(Integer) contentNode.getAttribute(DragDropAttributeKey.Y),
				(Integer) contentNode.getAttribute(DragDropAttributeKey.WIDTH),
				(Integer) contentNode.getAttribute(DragDropAttributeKey.HEIGHT));
		scaleBounds();
	}

	protected void scaleBounds()
	{
		setBounds(runtimeConfiguration.scale(originalBounds.x), runtimeConfiguration.scale(originalBounds.y),
				runtimeConfiguration.scale(originalBounds.width), runtimeConfiguration.scale(originalBounds.height));
	}

	/**
	 * The node's background color; transparent without one.
	 */
	protected void applyBackgroundColor()
	{
		final String color = (String) contentNode.getAttribute(DragDropAttributeKey.BACKGROUND_COLOR);
		setOpaque(color != null);
		setBackground(color == null ? null : ColorParser.getColor(color));
	}

	/**
	 * The node's background image, found through the resource locator and scaled; skipped when
	 * there is none or its file is not found.
	 */
	protected void applyBackgroundImage()
	{
		final String ident = (String) contentNode.getAttribute(DragDropAttributeKey.BACKGROUND_IMAGE);
		final File file = (ident == null || resourceLocator == null) ? null : resourceLocator.findFile(ident);
		if (file != null)
		{
			setBackgroundImage(runtimeConfiguration.scaleImageIcon(new ImageIcon(file.getPath())).getImage());
		}
	}

	/**
	 * Moves this component to the node's place in its parent's z-order (0 on top), when it has a
	 * parent and the node gives one.
	 */
	protected void applyZOrder()
	{
		final Integer zOrder = (Integer) contentNode.getAttribute(DragDropAttributeKey.Z_ORDER);
		if (zOrder != null && getParent() != null && zOrder.intValue() < getParent().getComponentCount())
		{
			getParent().setComponentZOrder(this, zOrder.intValue());
		}
	}

	/**
	 * @return the unscaled bounds from the node
	 */
	public Rectangle getOriginalBounds()
	{
		return new Rectangle(originalBounds);
	}

	/**
	 * Sets the preferred size to what the content needs.
	 */
	public void calcPreferredSize()
	{
		setPreferredSize(calcMaxExtents());
	}

	/**
	 * @return the size that holds every allowed child of the component pane
	 */
	protected Dimension calcMaxExtents()
	{
		final Dimension extents = new Dimension();
		for (final Component child : componentPane.getComponents())
		{
			if (isAllowedChildComponent(child))
			{
				extents.width = Math.max(extents.width, child.getX() + child.getWidth());
				extents.height = Math.max(extents.height, child.getY() + child.getHeight());
			}
		}
		return extents;
	}

	/**
	 * @return the names of the components allowed in the component pane, for messages
	 */
	protected String getAllowedChildComponents()
	{
		return "VisualComponents";
	}

	protected boolean isAllowedChildComponent(final Component comp)
	{
		return comp instanceof VisualComponent;
	}

	public void setBackgroundImage(final Image image)
	{
		this.backgroundImage = image;
		repaint();
	}

	@Override
	protected void paintComponent(final Graphics g)
	{
		super.paintComponent(g);
		if (backgroundImage != null)
		{
			g.drawImage(backgroundImage, 0, 0, this);
		}
	}

	/**
	 * The component pane fills the whole component.
	 */
	@Override
	public void doLayout()
	{
		componentPane.setBounds(0, 0, getWidth(), getHeight());
	}
}
