/*
 * Drives a DragDropCanvas holding one token source with tokens A, B and C, two targets and a
 * label, by sending mouse events straight to its drag layer. T2's restriction list names C. Each
 * target's communicator writes every response into a list as "target=token". The tests check where
 * tokens end up, the values of the targets and the responses reported, as well as the shifting and
 * single-use settings and the bounds of the drag layer.
 */
package com.dorlera.exam.module.core.ui.components.dragdrop;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/** Dragging paints the token on the screen device: these tests run under xvfb-run and are skipped when headless. */
class DragDropCanvasTest {
	/**
	 * One entry per response, as "T1=A"; when a target holds no token it reads "T1=".
	 */
	private final List<String> responses = new ArrayList<>();
	/**
	 * Shared by every component; build adds the item text font to it on each call.
	 */
	private final RuntimeConfiguration configuration = new RuntimeConfiguration(List.of());
	private DragDropCanvas canvas;
	private TokenSource source;
	private Token a, b, c;
	private Target t1, t2;
	private JFrame frame;

	/**
	 * Skips every test when there is no display.
	 */
	@BeforeAll
	static void needsDisplay() {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (run under xvfb-run)");
	}

	/**
	 * Sets the ident, sequence, bounds and a bold styled text; with a null ident the styled text
	 * is null too.
	 */
	private static ContentNode node(NodeType type, String ident, int seq, int x, int y, int w, int h) {
		ContentNode node = new ContentNode(type, ident);
		node.setAttribute(DragDropAttributeKey.IDENT, ident);
		node.setAttribute(DragDropAttributeKey.SEQUENCE, seq);
		node.setAttribute(DragDropAttributeKey.STYLED_TEXT, ident == null ? null : "<b>" + ident + "</b>");
		node.setAttribute(DragDropAttributeKey.X, x);
		node.setAttribute(DragDropAttributeKey.Y, y);
		node.setAttribute(DragDropAttributeKey.WIDTH, w);
		node.setAttribute(DragDropAttributeKey.HEIGHT, h);
		return node;
	}

	/**
	 * Initializes the component, adds it to the canvas's component pane and hands it back.
	 */
	private <T extends VisualComponent> T add(T component, ContentNode node) {
		component.initialize(node, configuration, null);
		canvas.getComponentPane().add(component);
		return component;
	}

	/**
	 * Token seq lies at x = seq × 100 inside the source, 80 by 30, so A is at 0, B at 100 and C at
	 * 200. It goes into the source, not onto the canvas pane.
	 */
	private Token token(String ident, int seq) {
		Token token = new Token();
		token.initialize(node(NodeType.TOKEN, ident, seq, seq * 100, 0, 80, 30), configuration, null);
		source.addToken(token);
		return token;
	}

	/**
	 * Passing null hands null as the shifting or single-use attribute. With both null, a token
	 * returned to the source keeps its own slot, and a dropped token leaves the source.
	 */
	private void build(Boolean shifting, Boolean singleUse) {
		configuration.addFont(RuntimeConfiguration.FontCategory.ITEM_TEXT, new Font(Font.DIALOG, Font.PLAIN, 12));
		canvas = new DragDropCanvas();
		canvas.initialize(new ContentNode(NodeType.TEXT, "canvas"), configuration, null);
		ContentNode sourceNode = node(NodeType.SOURCE_WELL, null, 0, 10, 10, 300, 50);
		sourceNode.setAttribute(DragDropAttributeKey.SHIFTING_ENABLED, shifting);
		sourceNode.setAttribute(DragDropAttributeKey.SINGLE_USE_TOKENS, singleUse);
		source = add(new TokenSource(), sourceNode);
		a = token("A", 0);
		b = token("B", 1);
		c = token("C", 2);
		t1 = add(new Target(), node(NodeType.TARGET_WELL, "T1", 0, 10, 100, 120, 40));
		ContentNode t2Node = node(NodeType.TARGET_WELL, "T2", 1, 150, 100, 120, 40);
		t2Node.setAttribute(DragDropAttributeKey.TOKEN_RESTRICTIONS, new ContentNode[] {node(NodeType.TOKEN, "C", 0, 0, 0, 0, 0)});
		t2 = add(new Target(), t2Node);
		// The lambda receives the target ident and then the token ident, as ResponseCommunicator
		// defines.
		for (Target target : List.of(t1, t2)) {
			target.setResponseCommunicator((target1, token) -> responses.add(target1 + "=" + token));
		}
		Label label = add(new Label(), node(NodeType.TEXT, "Drag a token", 0, 10, 200, 200, 30));
		// The canvas is given every component in one list; getTargets and getTokenSources are
		// asserted to pick out t1, t2 and the source.
		canvas.setVisualComponents(List.of(source, a, b, c, t1, t2, label));
		canvas.setInputEnabled(true);
		canvas.calcPreferredSize();
		// shiftingAndMultiUseSettingsHold calls build twice, so any earlier frame is disposed
		// first.
		if (frame != null) {
			frame.dispose();
		}
		frame = new JFrame();
		frame.add(canvas);
		frame.pack();
	}

	@AfterEach
	void dispose() {
		frame.dispose();
	}

	private void drag(Point from, Point to) {
		// The first component of the drag layer takes the events. Its coordinates are the
		// canvas's, since it sits at (0, 0) with the canvas's size, as the last test asserts.
		Component layer = canvas.getComponentsInLayer(VisualComponent.DRAG_LAYER)[0];
		int[] ids = {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED};
		for (int i = 0; i < ids.length; i++) {
			// Pressed at from, then dragged and released at to.
			Point p = i == 0 ? from : to;
			layer.dispatchEvent(new MouseEvent(layer, ids[i], 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		}
	}

	/**
	 * Each point lies on a token: the source is at (10, 10), so A spans x 10 to 90 and y 10 to 40,
	 * which holds (50, 25); B spans 110 to 190 and C spans 210 to 290.
	 */
	private static final Point SLOT_A = new Point(50, 25), SLOT_B = new Point(150, 25), SLOT_C = new Point(250, 25);
	/**
	 * T1 spans x 10 to 130 and T2 spans 150 to 270, both over y 100 to 140. OUTSIDE lies right of
	 * the source's edge at 310 and clear of the label.
	 */
	private static final Point T1 = new Point(70, 120), T2 = new Point(210, 120), OUTSIDE = new Point(350, 250);

	@Test
	void droppedTokensReportResponsesAndDisplacedTokensReturn() {
		build(null, null);
		assertEquals(List.of(t1, t2), canvas.getTargets());
		assertEquals(List.of(source), canvas.getTokenSources());
		drag(SLOT_A, T1);
		assertEquals("A", t1.getValue());
		// Dropping B on T1, which already holds A, puts B there and sends A back to the source
		// pane at its own slot (0, 0).
		drag(SLOT_B, T1);
		assertEquals("B", t1.getValue());
		assertSame(source, a.getTokenHolder());
		assertSame(source.getComponentPane(), a.getParent());
		assertEquals(new Point(0, 0), a.getLocation());
		// Dragging B from T1 to empty space clears T1, reported as "T1=", and B goes back to its
		// slot at (100, 0).
		drag(T1, OUTSIDE);
		assertEquals(new Point(100, 0), b.getLocation());
		// The drop of C on T2, whose restriction list names C, is refused: C goes back to the
		// source and nothing is reported, so only three responses are recorded.
		drag(SLOT_C, T2);
		assertEquals("", t2.getValue());
		assertSame(source, c.getTokenHolder());
		assertEquals(List.of("T1=A", "T1=B", "T1="), responses);
	}

	@Test
	void shiftingAndMultiUseSettingsHold() {
		// With shifting on, taking A out closes the gap: B moves to 0 and C to 100.
		build(true, null);
		drag(SLOT_A, T1);
		assertEquals(new Point(0, 0), b.getLocation());
		assertEquals(new Point(100, 0), c.getLocation());

		// With single use off, A stays in the source while both targets show A; T1's drop layer
		// holds a token other than a itself.
		build(null, false);
		drag(SLOT_A, T1);
		drag(SLOT_A, T2);
		assertSame(source.getComponentPane(), a.getParent());
		assertEquals("A", t1.getValue());
		assertEquals("A", t2.getValue());
		assertNotSame(a, t1.getComponentsInLayer(VisualComponent.DROP_LAYER)[0]);
	}

	@Test
	void dragLayerCoversTheCanvasWhereverItSits() {
		build(null, null);
		// Even with the canvas moved to (20, 20), the drag layer stays at (0, 0) relative to the
		// canvas and covers its whole size.
		canvas.setLocation(20, 20);
		canvas.doLayout();
		assertEquals(new Rectangle(canvas.getSize()), canvas.getComponentsInLayer(VisualComponent.DRAG_LAYER)[0].getBounds());
	}
}
