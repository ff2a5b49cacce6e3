package com.dorlera.exam.module.core.ui.components.sortabletable;

import com.dorlera.exam.module.core.content.VerticalAlignment;

import java.awt.Color;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * The content and settings of a sortable table: header rows, body rows of XHTML cells, one column
 * group per column, colors and geometry. Rows and columns are fixed once made.
 */
public class SortableTableModel extends AbstractTableModel {
    private final List<HeaderRow> headerRows;
    private final List<List<TableColumnData>> rows;
    private final List<ColumnGroup> columnGroups;
    private Color backgroundColor;
    private Color rolloverColor;
    private int borderWidth;
    private int cellPadding;
    private int cellSpacing;
    private TableFrameType tableFrameType;
    private TableRuleType ruleType;

    /**
     * @param headerRows the header rows; the first one is shown
     * @param rows the body rows, each with one cell per column
     * @param columnGroups one per column
     */
    public SortableTableModel(List<HeaderRow> headerRows, List<List<TableColumnData>> rows, List<ColumnGroup> columnGroups) {
        this.headerRows = headerRows;
        this.rows = rows;
        this.columnGroups = columnGroups;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnGroups.size();
    }

    @Override
    public TableColumnData getValueAt(int row, int column) {
        return rows.get(row).get(column);
    }

    /**
     * @return the table's background, or null for the runtime configuration's content background
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * @return the cell's own background (a header cell's when header is true), or null for the
     *         table's
     */
    public Color getBackgroundColor(boolean header, int viewRow, int dataRow, int column) {
        TableColumnData data = header ? (headerRows.isEmpty() ? null : headerRows.get(0).getColumnData().get(column)) : getValueAt(dataRow, column);
        return data == null ? null : data.getBackgroundColor();
    }

    public List<ColumnGroup> getColumnGroups() {
        return columnGroups;
    }

    public boolean isColumnSortable(int column) {
        return columnGroups.get(column).getSortType() != null;
    }

    /**
     * @return the background of a sortable column's header under the mouse, or null for none
     */
    public Color getRolloverColor() {
        return rolloverColor;
    }

    public void setRolloverColor(Color rolloverColor) {
        this.rolloverColor = rolloverColor;
    }

    public VerticalAlignment getVerticalAlignment(int column) {
        VerticalAlignment alignment = columnGroups.get(column).getVerticalAlignment();
        return alignment == null ? VerticalAlignment.MIDDLE : alignment;
    }

    public List<HeaderRow> getHeaderRowData() {
        return headerRows;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getCellPadding() {
        return cellPadding;
    }

    public int getCellSpacing() {
        return cellSpacing;
    }

    /**
     * Sets the outer border width, the padding inside each cell and the grid line width used when
     * there is no rule type (all in unscaled pixels).
     */
    public void setGeometry(int borderWidth, int cellPadding, int cellSpacing) {
        this.borderWidth = borderWidth;
        this.cellPadding = cellPadding;
        this.cellSpacing = cellSpacing;
    }

    public TableFrameType getTableFrameType() {
        return tableFrameType;
    }

    public void setTableFrameType(TableFrameType tableFrameType) {
        this.tableFrameType = tableFrameType;
    }

    public TableRuleType getRuleType() {
        return ruleType;
    }

    public void setRuleType(TableRuleType ruleType) {
        this.ruleType = ruleType;
    }

    /**
     * One header row: a cell per column.
     */
    public static class HeaderRow {
        private final List<TableColumnData> columnData;

        public HeaderRow(List<TableColumnData> columnData) {
            this.columnData = columnData;
        }

        public List<TableColumnData> getColumnData() {
            return columnData;
        }
    }

    /**
     * One cell: an XHTML fragment and its own background, if any.
     */
    public static class TableColumnData {
        private final String content;
        private final Color backgroundColor;

        public TableColumnData(String content, Color backgroundColor) {
            this.content = content;
            this.backgroundColor = backgroundColor;
        }

        public String getContent() {
            return content;
        }

        public Color getBackgroundColor() {
            return backgroundColor;
        }
    }
}
