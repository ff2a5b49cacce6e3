package com.dorlera.exam.module.core.ui.components.dragdrop;

import com.dorlera.exam.module.core.util.CursorUtil;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * DragLayer is responsible for dragging Tokens around, painting them above the other components, and dropping them
 * onto TokenHolders.
 * 
 */
public class DragLayer extends JPanel
{
	// Alpha Composite for dragged Token images.
	private static final Composite ALPHA_COMPOSITE = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f);

	// Used when no Token is dragged and thus offscreen.
	private static final Point ORIGIN = new Point(-1, -1);

	/**
	 * Constructor.
	 */
	public DragLayer()
	{
		// Null layout: children are placed by explicit bounds. Non-opaque, so everything beneath
		// shows through and only the dragged image is drawn by this layer.
		super(null);
		setOpaque(false);

		final DragDropMouseAdapter dragDropMouseAdapter = new DragDropMouseAdapter();
		addMouseListener(dragDropMouseAdapter);
		addMouseMotionListener(dragDropMouseAdapter);
	}

	/**
	 * Create the token image used when dragging.
	 * 
	 * @param imageToken
	 *            imageToken
	 */
	private void buildTokenImage(final Token imageToken)
	{
		// Precondition: no image from an earlier drag. reset() clears it, so a second pickup
		// without a drop or return first throws here.
		if (tokenImage != null)
		{
			throw new IllegalStateException("Expected tokenImage to be null.");
		}

		// Looked up once from the default screen device and reused for every later drag.
		if (graphicsConfig == null)
		{
			final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
			final GraphicsDevice gd = ge.getDefaultScreenDevice();

			graphicsConfig = gd.getDefaultConfiguration();
		}

		// Translucent, so pixels the token leaves unpainted stay see-through. The image is fixed
		// at the token's size at pickup.
		tokenImage = graphicsConfig.createCompatibleImage(imageToken.getWidth(), imageToken.getHeight(),
				Transparency.TRANSLUCENT);
		final Graphics g = tokenImage.getGraphics();
		imageToken.paint(g);
		g.dispose();
	}

	/**
	 * Is it ok to pick up a new Token?
	 * 
	 * @return true if there is not currently a dragged token.
	 */
	protected boolean canPickupToken()
	{
		return (token == null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Container#contains(int, int)
	 */
	@Override
	public boolean contains(final int xIn, final int yIn)
	{
		// Returning false while disabled makes Swing send mouse events to the components beneath
		// instead of this layer.
		if (!inputEnabled)
		{
			return false;
		}

		int x = xIn;
		int y = yIn;

		// Walks down from the component pane, turning the point into each child's coordinates by
		// subtracting the child's position. Over a JScrollBar at any depth the layer declines, so
		// the scroll bar receives the events. The walk stops when getComponentAt returns the
		// component itself (no deeper child) or null.
		Component comp = getChildComponentPane().getComponentAt(x, y);
		while (comp != null)
		{
			x -= comp.getX();
			y -= comp.getY();

			if (comp instanceof JScrollBar)
			{
				return false;
			}

			final Component newComp = comp.getComponentAt(x, y);

			if (comp.equals(newComp))
			{
				break;
			}

			comp = newComp;
		}

		return super.contains(xIn, yIn);
	}

	/**
	 * Return the component pane of the parent VisualComponent, which holds the components on the ActivityPanel.
	 * 
	 * @return the component pane.
	 */
	private Container getChildComponentPane()
	{
		if (null == componentPane)
		{
			// The parent must be a VisualComponent, otherwise this cast throws. The pane is looked
			// up once and cached.
			componentPane = ((VisualComponent) getParent()).getComponentPane();
		}

		return componentPane;
	}

	/**
	 * Are events being processed?
	 * 
	 * @return true if events are processed.
	 */
	protected boolean getInputEnabled()
	{
		return inputEnabled;
	}

	/**
	 * If the component is a Token held by a Target, return the Target. If it is a raw Target return it.
	 * 
	 * @param component
	 *            component
	 * @return Target
	 */
	private static Target getTargetFromComponent(Object component)
	{
		// A Token sitting on a Target counts as that Target, so hovering over an occupied Target
		// still offers a drop. A Token in any other holder yields null.
		if (component instanceof Token)
		{
			final TokenHolder tokenHolder = ((Token) component).getTokenHolder();

			if (tokenHolder instanceof Target)
			{
				component = tokenHolder;
			}
		}

		return (component instanceof Target) ? (Target) component : null;
	}

	/**
	 * Find the token under the point provided. If there is no token under the point return null.
	 * 
	 * @param point
	 *            point
	 * @return Token
	 */
	protected Token getTokenAt(final Point point)
	{
		VisualComponent component = getVisualComponentAt(getChildComponentPane(), point);

		if (component instanceof TokenHolder)
		{
			// findTokenAt expects holder coordinates, not pane coordinates.
			final Point p = SwingUtilities.convertPoint(getChildComponentPane(), point, component);
			component = ((TokenHolder) component).findTokenAt(p);
		}

		return ((component != null) && (component instanceof Token)) ? (Token) component : null;
	}

	/**
	 * Drill down through the component hierarchy to find the VisualComponent the specific point is over. Insets and
	 * viewport positions are taken into account on the way down.
	 * 
	 * @param parent
	 *            the component to start searching from.
	 * @param point
	 *            the current mouse coordinates relative to the parent.
	 * @return the first VisualComponent below the parent that the point is over, or null.
	 */
	private static VisualComponent getVisualComponentAt(final Component parent, final Point point)
	{
		// firstPass lets the walk descend even when the starting component is itself a
		// VisualComponent, so the result is always below it.
		Component comp = parent;
		final Point p = new Point(point);

		boolean firstPass = true;
		while ((null != comp) && (!(comp instanceof VisualComponent) || firstPass))
		{
			if (comp instanceof Container)
			{
				final Container container = (Container) comp;
				final Insets insets = container.getInsets();
				p.x -= insets.left;
				p.y -= insets.top;
			}

			// Maps into view coordinates. Example: view position (0,120) and point (10,30) give
			// (10,150).
			if (comp instanceof JViewport)
			{
				final JViewport viewport = (JViewport) comp;
				final Point viewPosition = viewport.getViewPosition();
				p.x += viewPosition.x;
				p.y += viewPosition.y;
				comp = viewport.getView();
			}

			final Component childComponent = comp.getComponentAt(p);
			// The point is over this component but over none of its children, so no
			// VisualComponent lies under it.
			if (comp.equals(childComponent))
			{
				return null;
			}
			comp = childComponent;
			if (comp != null)
			{
				p.translate(-comp.getX(), -comp.getY());
			}

			firstPass = false;
		}

		// Null when the point fell outside every child.
		return (VisualComponent) comp;
	}

	/**
	 * Mouse isn't on a Token. This is a hook for subclasses.
	 */
	protected void handleCursorOffToken()
	{
		highlightToken(null);
	}

	/**
	 * Mouse is on a Token. This is a hook for subclasses.
	 * 
	 * @param token
	 *            The token the cursor is over.
	 */
	protected void handleCursorOnToken(final Token token)
	{
		highlightToken(token);
	}

	/**
	 * Handle mouse drags.
	 * 
	 * @param e
	 *            MouseEvent
	 */
	protected void handleMouseDragged(final MouseEvent e)
	{
		updateMousePointer(e.getPoint());
	}

	/**
	 * Handle mouse presses only if inputEnabled.
	 * 
	 * @param e
	 *            MouseEvent
	 */
	protected void handleMousePress(final MouseEvent e)
	{
		// Only a left press with input enabled can start a drag.
		if (!SwingUtilities.isLeftMouseButton(e) || !inputEnabled)
		{
			return;
		}

		final Point point = e.getPoint();

		final Token newToken = getTokenAt(point);

		if (newToken != null)
		{
			pickupToken(point, newToken);
		}
	}

	/**
	 * Handle mouse release only if a token is being dragged.
	 * 
	 * @param e
	 *            MouseEvent
	 */
	protected void handleMouseRelease(final MouseEvent e)
	{
		// A release without a drag in progress is ignored.
		if (token == null)
		{
			return;
		}

		final Point point = e.getPoint();
		final Object comp = getVisualComponentAt(getChildComponentPane(), point);

		// A drag returns to the token's original source unless a TokenHolder under the pointer
		// accepts it.
		boolean shouldReturnTokenToSource = true;

		if ((comp != null) && (comp instanceof TokenHolder))
		{
			final TokenHolder destTokenHolder = (TokenHolder) comp;

			if (destTokenHolder.canAcceptToken(token))
			{
				highlightTarget(null);

				final TokenHolder srcTokenHolder = token.getTokenHolder();

				// The source shifts its remaining tokens only when the token leaves it. Dropping
				// back onto the same holder shifts nothing.
				if (!destTokenHolder.equals(srcTokenHolder))
				{
					srcTokenHolder.shiftTokens();
				}

				destTokenHolder.dropToken(token);

				// reset() must follow the drop: it erases the dragged image using the token's
				// sizes before clearing it. The pointer update comes last so the cursor is
				// computed as not dragging.
				reset();
				revalidate();
				updateMousePointer(point);
				shouldReturnTokenToSource = false;
			}
		}

		if (shouldReturnTokenToSource)
		{
			// Must run before reset(), which clears the token that returnToOrigin() needs.
			returnToOrigin();
			reset();
			updateMousePointer(point);
		}
	}

	/**
	 * Dim the previously highlighted Target and highlight the specified one, if any.
	 * 
	 * @param target
	 *            The Target to highlight, or null.
	 */
	private void highlightTarget(final Target target)
	{
		// At most one Target is highlighted. The previous one is always dimmed first.
		if (highlightedTarget != null)
		{
			highlightedTarget.showHighlight(false);
		}

		highlightedTarget = target;

		if (highlightedTarget != null)
		{
			highlightedTarget.showHighlight(true);
		}
	}

	/**
	 * Dim the previously highlighted Token and highlight the specified one, if any.
	 * 
	 * @param token
	 *            The Token to highlight, or null.
	 */
	protected void highlightToken(final Token token)
	{
		// At most one Token is highlighted, as with Targets.
		if (highlightedToken != null)
		{
			highlightedToken.showHighlight(false);
		}

		highlightedToken = token;

		if (highlightedToken != null)
		{
			highlightedToken.showHighlight(true);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(final Graphics g)
	{
		// The image is drawn at the pointer minus the grab point, so the spot grabbed stays under
		// the pointer. Example: grab (12,8) and pointer (100,50) give a top-left of (88,42).
		if (null != token)
		{
			final Graphics2D cg = (Graphics2D) g.create();

			// set composite
			cg.setComposite(ALPHA_COMPOSITE);

			// set location
			cg.translate(location.x - tokenGrabPoint.x, location.y - tokenGrabPoint.y);

			// paint form image onto the graphics device, reduce clip for more speed
			cg.setClip(0, 0, token.getWidth(), token.getHeight());
			cg.drawImage(tokenImage, 0, 0, token.getWidth(), token.getHeight(), null);

			cg.dispose();
		}
	}

	/**
	 * Grab the specified Token.
	 * 
	 * @param point
	 *            Grab point within the touchedToken.
	 * @param newToken
	 *            Clicked Token
	 */
	protected void pickupToken(final Point point, final Token newToken)
	{
		highlightToken(null);

		final TokenHolder tokenHolder = newToken.getTokenHolder();

		// The grab point and image are taken while newToken is still inside its holder, before the
		// holder's pickupToken removes it.
		tokenGrabPoint = SwingUtilities.convertPoint(this, point, newToken);

		buildTokenImage(newToken);

		// Allow the holder to clean up any loose ends.
		token = tokenHolder.pickupToken(newToken);

		// Recorded so updateLocation can erase the area drawn at this size even if the token's
		// size changes during the drag.
		token.setDraggedWidth(token.getWidth());
		token.setDraggedHeight(token.getHeight());

		revalidate();

		updateMousePointer(point);
	}

	/**
	 * Remove the dragged token from view and clear all references to it.
	 */
	private void reset()
	{
		// Moving to ORIGIN erases the last drawn image and draws nothing new. It must run while
		// token is still set, because updateLocation reads its sizes.
		updateLocation(ORIGIN);
		token = null;
		tokenImage = null;
	}

	/**
	 * Return the dragged token to its source.
	 */
	private void returnToOrigin()
	{
		if (null == token)
		{
			throw new IllegalStateException("returnToOrigin called with no dragged token.");
		}

		final TokenSource originalTokenSource = token.getOriginalTokenSource();
		originalTokenSource.dropToken(token); // Returns the touchedToken
												// to its source.
	}

	/**
	 * Set the input enabled flag to the specified value.
	 * 
	 * @param inputEnabled
	 *            boolean
	 */
	public void setInputEnabled(final boolean inputEnabled)
	{
		this.inputEnabled = inputEnabled;
	}

	/**
	 * Update mouse cursor and highlights depending on what the mouse is over.
	 * 
	 * @param point
	 *            Current mouse location.
	 * @param tokenDragged
	 *            true if a token is being dragged.
	 */
	private void updateCursorAndHighlighting(final Point point, final boolean tokenDragged)
	{
		VisualComponent component = getVisualComponentAt(getChildComponentPane(), point);

		if (component instanceof TokenHolder)
		{
			final Point p = SwingUtilities.convertPoint(getChildComponentPane(), point, component);
			final Token childComponent = ((TokenHolder) component).findTokenAt(p);
			if (childComponent != null)
			{
				component = childComponent;
			}
		}

		final Cursor newCursor;
		// While dragging, Targets are highlighted rather than Tokens. Token highlight was cleared
		// at pickup.
		if (tokenDragged)
		{
			final Target target = getTargetFromComponent(component);
			if (target != null && target.canAcceptToken(token))
			{
				newCursor = CursorUtil.CURSOR_DROP_ALLOWED;
				highlightTarget(target);
			}
			else
			{
				newCursor = CursorUtil.CURSOR_DROP_NOT_ALLOWED;
				highlightTarget(null);
			}
		}
		else if ((component != null) && (component instanceof Token))
		{
			newCursor = CursorUtil.CURSOR_GRABBER;
			handleCursorOnToken((Token) component);
		}
		else
		{
			// Neither dragging nor over a touchedToken.
			newCursor = Cursor.getDefaultCursor();
			handleCursorOffToken();
		}

		// setCursor is called only when the cursor actually changes.
		if (!newCursor.equals(cursor))
		{
			cursor = newCursor;
			setCursor(cursor);
		}
	}

	/**
	 * Updates the location that the mouse is dragging, marking only the necessary areas dirty.
	 * 
	 * @param newLocation
	 *            The location of the mouse pointer.
	 */
	private void updateLocation(final Point newLocation)
	{
		// Requires a dragged token and a grab point. Both are dereferenced below.
		if (null == newLocation)
		{
			throw new NullPointerException("Null: newLocation");
		}

		// Undraw the region around the old touchedToken.
		repaint(location.x - tokenGrabPoint.x, location.y - tokenGrabPoint.y, token.getDraggedWidth(),
				token.getDraggedHeight());

		// Update the location.
		location = newLocation;

		// Re-draw the region around the new location.
		if (!newLocation.equals(ORIGIN))
		{
			// ORIGIN (-1,-1) marks "not shown", so nothing is redrawn there.
			repaint(location.x - tokenGrabPoint.x, location.y - tokenGrabPoint.y, token.getWidth(), token.getHeight());
		}
	}

	/**
	 * Update the mouse pointer.
	 * 
	 * @param point
	 *            Location for the mouse.
	 */
	private void updateMousePointer(final Point point)
	{
		final boolean dragging = token != null;

		if (dragging)
		{
			updateLocation(point);
		}

		updateCursorAndHighlighting(point, dragging);
	}

	// A flag that indicates we can handle mouse events.
	private boolean inputEnabled;

	// The last recorded location of the mouse pointer.
	private Point location = ORIGIN;

	// The token currently being dragged, if any.
	private Token token;

	// The position on the dragged token where the user clicked.
	private Point tokenGrabPoint;

	// The image shown while dragging.
	private Image tokenImage;

	// Screen / graphics resources.
	private GraphicsConfiguration graphicsConfig;

	// The current cursor.
	private Cursor cursor;

	// The component pane.
	private Container componentPane;

	// The currently highlighted token.
	private Token highlightedToken;

	// The currently highlighted target.
	private Target highlightedTarget;

	/**
	 * This inner class handles dragging and dropping of tokens over targets.
	 * 
	 */
	private class DragDropMouseAdapter extends MouseAdapter
	{
		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseDragged(final MouseEvent e)
		{
			handleMouseDragged(e);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mouseMoved(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseMoved(final MouseEvent e)
		{
			updateMousePointer(e.getPoint());
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
		 */
		@Override
		public void mousePressed(final MouseEvent e)
		{
			handleMousePress(e);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		@Override
		public void mouseReleased(final MouseEvent e)
		{
			handleMouseRelease(e);
		}
	}
}
