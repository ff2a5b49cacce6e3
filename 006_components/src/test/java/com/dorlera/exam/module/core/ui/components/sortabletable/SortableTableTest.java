/*
 * Builds a SortableTable from a two-column model: a text column 120 pixels wide and a numeric
 * column, over three unsorted rows. Cells are read through prepareRenderer, taking the
 * StyledTextPane inside the panel that comes back. The tests check header and body text, sorting
 * by header clicks and the message logged for it, highlights and strikethroughs addressed by model
 * offsets, and tables with no header rows or no body rows.
 */
package com.dorlera.exam.module.core.ui.components.sortabletable;

import static org.junit.jupiter.api.Assertions.*;

import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.ui.components.common.StyledTextPane;
import com.dorlera.exam.module.core.ui.components.sortabletable.SortableTableModel.HeaderRow;
import com.dorlera.exam.module.core.ui.components.sortabletable.SortableTableModel.TableColumnData;
import com.dorlera.exam.module.ui.markup.MarkupRegion;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.JTableHeader;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SortableTableTest {
	/**
	 * Collects the messages the table passes to the consumer given to make, such as the sort
	 * announcement.
	 */
	private final List<String> log = new ArrayList<>();
	private SortableTable table;
	private final RuntimeConfiguration configuration = new RuntimeConfiguration(List.of());

	/**
	 * Cells with no background of their own.
	 */
	private static List<TableColumnData> row(String... cells) {
		List<TableColumnData> row = new ArrayList<>();
		for (String cell : cells) {
			row.add(new TableColumnData(cell, null));
		}
		return row;
	}

	@BeforeEach
	void make() {
		// Rows in model order: Carol/30, alice/5, Bob/100.
		SortableTableModel model = new SortableTableModel(List.of(new HeaderRow(row("<b>Name</b>", "Score"))),
				List.of(row("Carol", "30"), row("alice", "5"), row("Bob", "100")),
				List.of(new ColumnGroup("120", SortType.TEXT, null), new ColumnGroup(null, SortType.NUMERIC, null)));
		configuration.addFont(RuntimeConfiguration.FontCategory.ITEM_TEXT, new Font(Font.DIALOG, Font.PLAIN, 12));
		table = SortableTable.make(null, configuration, model, log::add);
		// Without a size the header rectangles would have no width for clickHeader to aim at.
		table.setSize(300, 200);
		table.getTableHeader().setSize(300, 30);
		table.doLayout();
	}

	/**
	 * Goes through prepareRenderer for a view row, so the current sort order and any highlights
	 * apply.
	 */
	private StyledTextPane body(int viewRow, int column) {
		return pane(table.prepareRenderer(table.getCellRenderer(viewRow, column), viewRow, column));
	}

	/**
	 * Returns the first StyledTextPane child of the renderer panel, or null when it has none.
	 */
	private static StyledTextPane pane(Component panel) {
		for (Component child : ((Container) panel).getComponents()) {
			if (child instanceof StyledTextPane) {
				return (StyledTextPane) child;
			}
		}
		return null;
	}

	/**
	 * Clicks 5 pixels into the column's header rectangle, sending press, release and click.
	 */
	private void clickHeader(int column) {
		JTableHeader header = table.getTableHeader();
		int x = header.getHeaderRect(column).x + 5;
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
			header.dispatchEvent(new MouseEvent(header, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1));
		}
	}

	@Test
	void showsHeaderAndRows() {
		JComponent header = (JComponent) table.getTableHeader().getDefaultRenderer()
				.getTableCellRendererComponent(table, null, false, false, -1, 0);
		// The header renderer shows "<b>Name</b>" as the plain text "Name".
		assertEquals("Name", pane(header).getText());
		assertEquals("Carol", body(0, 0).getText());
		assertEquals("100", body(2, 1).getText());
		// The column group's width "120" makes the column 120 pixels wide.
		assertEquals(120, table.getColumnModel().getColumn(0).getWidth());
	}

	@Test
	void headerClickSortsSortableColumn() {
		// A numeric sort gives 5, 30, 100, where a text sort would give "100", "30", "5". The log
		// names the column from 1, so column 1 is "column 2".
		clickHeader(1);
		assertEquals("5", body(0, 1).getText());
		assertEquals("100", body(2, 1).getText());
		assertEquals(List.of("Table sorted by column 2 in ascending order"), log);
		// The collator orders alice, Bob, Carol regardless of case; a plain String comparison
		// would put Bob and Carol before alice.
		clickHeader(0);
		assertEquals("alice", body(0, 0).getText());
		assertEquals("Bob", body(1, 0).getText());
	}

	@Test
	void highlightAndStrikethroughMarkup() {
		// Model offsets: the header takes 0 and 1, body row 0 is 2 and 3, body row 1 is 4 and 5.
		table.addHighlight(Color.YELLOW, new MarkupRegion(2, 4));
		// Region (2, 4) covers offsets 2 and 3, so cell (0, 1), at offset 3, is yellow.
		assertEquals(Color.YELLOW, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground());
		// Narrowing the region to (2, 3) keeps offset 2, cell (0, 0), and drops offset 3, cell (0,
		// 1).
		table.changeHighlight(Color.YELLOW, new MarkupRegion(2, 4), new MarkupRegion(2, 3));
		assertEquals(Color.YELLOW, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());
		assertNotEquals(Color.YELLOW, table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1).getBackground());
		table.removeHighlight(new MarkupRegion(2, 3));
		assertNotEquals(Color.YELLOW, table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground());

		// Offset 4 is body row 1, column 0, the "alice" cell; the strikethrough is read from its
		// first character.
		table.addStrikethrough(new MarkupRegion(4, 5));
		assertTrue(StyleConstants.isStrikeThrough(body(1, 0).getStyledDocument().getCharacterElement(0).getAttributes()));
		table.removeStrikethrough(new MarkupRegion(4, 5));
		assertFalse(StyleConstants.isStrikeThrough(body(1, 0).getStyledDocument().getCharacterElement(0).getAttributes()));
	}

	@Test
	void tablesWithoutHeaderOrBodyRowsConfigure() {
		// One sortable text column. The first table has no header rows and the second no body
		// rows, and each is still built and answers for its cells.
		List<ColumnGroup> columns = List.of(new ColumnGroup(null, SortType.TEXT, null));
		table = SortableTable.make(null, configuration, new SortableTableModel(List.of(), List.of(row("Carol")), columns), log::add);
		assertEquals("Carol", body(0, 0).getText());
		table = SortableTable.make(null, configuration, new SortableTableModel(List.of(new HeaderRow(row("Name"))), List.of(), columns), log::add);
		assertEquals(0, table.getRowCount());
	}
}
