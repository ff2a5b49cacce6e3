package com.dorlera.exam.module.core.ui.components.sortabletable;

import com.dorlera.exam.module.ComponentState;
import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.content.VerticalAlignment;
import com.dorlera.exam.module.core.ui.components.common.StyledTextPane;
import com.dorlera.exam.module.services.LoggingService;
import com.dorlera.exam.module.ui.markup.MarkupRegion;
import com.dorlera.util.Validator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * User interface for displaying tabular content with sortable columns, cell markup (highlight, strike-through,
 * selection) and header rollover highlighting.
 */
public final class SortableTable extends JTable {
    private CellDataRenderer headerRenderer;
    private final LoggingService logger;
    private RuntimeConfiguration runtimeConfiguration;
    private SortableTableModel tableModel;

    /**
     * The values held here are in model coordinates.
     */
    private Map<Integer, CellMarkup> positionToMarkup = new HashMap<>();

    private Map<Integer, RendererPanel> rendererPanelCache = new HashMap<>();
    private Map<Integer, StyledTextPane> textPaneCache = new HashMap<>();

    /**
     * A missing property gives false. Field initializers run before the constructor body, so the
     * value is set before setCellSelectionEnabled reads it.
     */
    private final boolean isAccessibilityEnabled = Boolean.valueOf(System.getProperty("javax.accessibility.screen_reader_present"));

    /**
     * Private; instances come from make(), which runs configure() before the table is returned.
     */
    private SortableTable(LoggingService logger) {
        this.logger = logger;
        setMinimumSize(new Dimension(100, 100));
        setLayout(new BorderLayout());

        //columns cannot be resized or reordered by the user.
        getTableHeader().setResizingAllowed(false);
        getTableHeader().setReorderingAllowed(false);

        //vertical row heights are dynamically recalculated and updated based on the size of the content; however, we
        //need to set a default reasonable row height that's somewhere in the ballpark of things to be used as base calculations later.
        setRowHeight(20);

        //selection mode needs to be enabled only if screen reader is running; otherwise, it should be disabled.
        setCellSelectionEnabled(isAccessibilityEnabled);

        //make sure column widths are set and resized when the panel size is adjusted.
        setAutoResizeMode(AUTO_RESIZE_ALL_COLUMNS);
    }

    /**
     * Sets the highlight color on the cells of the region.  The region positions are model offset positions.
     * @param color represents the color to use for the highlight
     * @param region represents the region to apply the highlight
     */
    public void addHighlight(Color color, MarkupRegion region) {
        // Every position in the region must have an entry from configureMarkup; a missing one
        // throws NullPointerException. Only cells whose highlight actually changes are repainted.
        for (int i = region.getStart(); i < region.getEnd(); i ++) {
            CellMarkup cellMarkup = positionToMarkup.get(i);
            if (cellMarkup.getHighlight() == null || !color.equals(cellMarkup.getHighlight())) {
                cellMarkup.setHighlight(color);
                fireTableCellUpdated(i);
            }
        }
    }

    /**
     * Sets the strike-through on the cells of the region.  The region positions are model offset positions.
     * @param region represents the region to the apply strike-through to
     */
    public void addStrikethrough(MarkupRegion region) {
        // Same precondition as addHighlight; cells already struck through are not repainted.
        for (int i = region.getStart(); i < region.getEnd(); i ++) {
            CellMarkup cellMarkup = positionToMarkup.get(i);
            if (!cellMarkup.isStrikethrough()) {
                cellMarkup.setStrikethrough(true);
                fireTableCellUpdated(i);
            }
        }
    }

    /**
     * Removes the highlight from the part of the old region that the new region no longer covers.
     * @param color represents the color to use for the new highlight
     * @param oldRegion represents the old region
     * @param newRegion represents the new region
     */
    public void changeHighlight(Color color, MarkupRegion oldRegion, MarkupRegion newRegion) {
        // With an unchanged start, the tail past the new end is cleared; otherwise the head before
        // the new start is cleared. Old 5–10 and new 5–8 clear cells 8 and 9; old 5–10 and new
        // 7–10 clear cells 5 and 6. Cells still inside the new region are left as they are.
        int from = oldRegion.getStart() == newRegion.getStart() ? newRegion.getEnd() : oldRegion.getStart();
        int to = oldRegion.getStart() == newRegion.getStart() ? oldRegion.getEnd() : newRegion.getStart();
        removeHighlight(new MarkupRegion(from, to));
    }

    public void changeStrikethrough(MarkupRegion oldRegion, MarkupRegion newRegion) {
        // Same span rule as changeHighlight: an unchanged start clears [newEnd, oldEnd), otherwise
        // [oldStart, newStart).
        int from = oldRegion.getStart() == newRegion.getStart() ? newRegion.getEnd() : oldRegion.getStart();
        int to = oldRegion.getStart() == newRegion.getStart() ? oldRegion.getEnd() : newRegion.getStart();
        removeStrikethrough(new MarkupRegion(from, to));
    }

    /**
     * Configures the table.
     * @param tableModel the table data to display; cannot be null
     * @param runtimeConfiguration the runtime content configuration; cannot be null
     */
    public void configure(SortableTableModel tableModel, RuntimeConfiguration runtimeConfiguration) {
        Validator.notNull("tableModel", tableModel);
        Validator.notNull("runtimeConfiguration", runtimeConfiguration);

        this.tableModel = tableModel;

        //disable default border support as border functionality is managed here.
        setBorder(null);

        setModel(tableModel);
        // Must run before configureSorters, because the comparators read the locale from the
        // runtimeConfiguration field set here. It also reads this.tableModel, which is assigned
        // above.
        configureRuntimeConfiguration(runtimeConfiguration);
        configureSorters();

        //header rendering
        headerRenderer = new CellDataRenderer(tableModel, this, runtimeConfiguration, true);
        // The header renderer keeps the rollover column and sort icons, so it is kept for the
        // mouse listeners.
        getTableHeader().setDefaultRenderer(headerRenderer);

        //content rendering
        setDefaultRenderer(SortableTableModel.TableColumnData.class, new CellDataRenderer(tableModel, this, runtimeConfiguration, false));

        // Overrides the content background set in configureRuntimeConfiguration, which applies
        // only when the model has no color.
        if (tableModel.getBackgroundColor() != null) {
            //match the background color for the header to that of the content
            setBackground(tableModel.getBackgroundColor());
            getTableHeader().setBackground(tableModel.getBackgroundColor());
        }

        // Widths come before configureRowHeights, because row heights depend on how text wraps at
        // each column width.
        configureInitialColumnWidths();
        configureTableRules();
        resizeAndRepaint();
        configureRowHeights();
        configureMouseListeners();
        // Runs last. Until now, positionToMarkup is empty, so the renderers find no markup and
        // skip it.
        configureMarkup();
    }

    private void configureInitialColumnWidths() {
        for (int col = 0; col < tableModel.getColumnCount(); col ++) {
            if (tableModel.getColumnGroups().size() > col) {
                ColumnGroup colgroup = tableModel.getColumnGroups().get(col);
                String widthString = colgroup.getWidth();
                if (widthString != null) {
                    //strip a trailing percentage sign; the number is used as a fixed width.
                    if (widthString.endsWith("%")) {
                        // "25%" becomes 25, then the scaled value of 25 is used as a fixed width.
                        // A non-numeric value throws NumberFormatException, and a bare "%" is
                        // skipped.
                        widthString = widthString.substring(0, widthString.indexOf("%"));
                    }

                    if (widthString != null && widthString.length() != 0) {
                        int width = scale(Integer.valueOf(widthString));
                        getColumnModel().getColumn(col).setWidth(width);
                        // Max and min equal to the width keep AUTO_RESIZE_ALL_COLUMNS from
                        // changing this column.
                        getColumnModel().getColumn(col).setMaxWidth(width);
                        getColumnModel().getColumn(col).setMinWidth(width);
                    }
                }
            }
        }
    }

    /**
     * For simplicity, the model is considered the full set of data, including the heading info at the top.  Note that
     * this is in model coordinates.
     */
    private void configureMarkup() {
        // One extra row holds the header cells. With 4 body rows and 3 columns, positions 0 to 14
        // get entries.
        int cells = (getTableModel().getRowCount() + 1) * getTableModel().getColumnCount();
        for (int i = 0; i < cells; i ++) {
            positionToMarkup.put(i, new CellMarkup(false, false, null));
        }
    }

    private void configureMouseListeners() {
        getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Only sortable columns show a rollover highlight.
                int column = getTableHeader().columnAtPoint(e.getPoint());
                if (column >= 0 && tableModel.isColumnSortable(column)) {
                    headerRenderer.setHighlighted(column, true);
                    getTableHeader().repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                //remove all rollover highlights
                for (int col = 0; col < getColumnModel().getColumnCount(); col ++) {
                    headerRenderer.setHighlighted(col, false);
                }
                getTableHeader().repaint();
            }
        });

        getTableHeader().addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                for (int col = 0; col < getColumnModel().getColumnCount(); col ++ ) {
                    int column = getTableHeader().columnAtPoint(e.getPoint());
                    if (column >= 0 && tableModel.isColumnSortable(column)) {
                        headerRenderer.setHighlighted(column, true);
                    } else {
                        headerRenderer.setHighlighted(column, false);
                    }
                }
                getTableHeader().repaint();
            }
        });
    }

    public void configureRowHeights() {
        //set body table rows first
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            int maxRowHeight = 0;
            for (int col = 0; col < tableModel.getColumnCount(); col ++) {
                // Uses the view row so that heights follow the current sort order.
                TableCellRenderer renderer = getCellRenderer(row, col);
                Component comp = prepareRenderer(renderer, row, col);
                comp.validate();
                int h = comp.getPreferredSize().height;
                maxRowHeight= Math.max(maxRowHeight, h);
            }
            // Each row takes the tallest preferred height among its cells.
            setRowHeight(row, maxRowHeight);
        }

        //set column header row height
        int maxHeaderRowHeight = 0;
        for (int col = 0; col < tableModel.getColumnCount(); col ++) {
            TableCellRenderer renderer = headerRenderer;
            // The header renderer reads the header row data itself; going through prepareRenderer
            // would read body row 0, which a table without body rows lacks.
            Component comp = renderer.getTableCellRendererComponent(this, null, false, false, 0, col);
            comp.validate();
            int h = comp.getPreferredSize().height;
            maxHeaderRowHeight = Math.max(maxHeaderRowHeight, h);
        }

        // Keeps the current header width and sets only the height. Setting both size and preferred
        // size applies the height before the next layout.
        Dimension headerDim = new Dimension(getTableHeader().getPreferredSize().width, maxHeaderRowHeight);
        getTableHeader().setSize(headerDim);
        getTableHeader().setPreferredSize(headerDim);

        revalidate();
    }

    private void configureRuntimeConfiguration(RuntimeConfiguration runtimeConfiguration) {
        this.runtimeConfiguration = runtimeConfiguration;

        setFont(runtimeConfiguration.getFont(RuntimeConfiguration.FontCategory.ITEM_TEXT));

        if (tableModel.getBackgroundColor() == null) {
            Color cellBgColor = runtimeConfiguration.getColor(RuntimeConfiguration.ColorCategory.CONTENT_BACKGROUND);
            getTableHeader().setBackground(cellBgColor);
            setBackground(cellBgColor);
        }
        setForeground(runtimeConfiguration.getColor(RuntimeConfiguration.ColorCategory.CONTROL_FOREGROUND));

        ComponentOrientation orientation = runtimeConfiguration.isLTRText() ? ComponentOrientation.LEFT_TO_RIGHT : ComponentOrientation.RIGHT_TO_LEFT;
        // Calls super directly because this class's own setComponentOrientation ignores every
        // request.
        super.setComponentOrientation(orientation);
        getTableHeader().setComponentOrientation(orientation);
    }

    private void configureSorters() {
        TableRowSorter<SortableTableModel> sorter = new TableRowSorter<>(tableModel);

        for (int col = 0; col < tableModel.getColumnCount(); col ++) {
            if (tableModel.getColumnGroups().size() > col) {
                ColumnGroup colGroup = tableModel.getColumnGroups().get(col);

                //not sortable by default; only a column with a sort type can be sorted.
                sorter.setSortable(col, false);
                if (colGroup != null) {
                    SortType sortType = colGroup.getSortType();
                    if (sortType != null) {
                        sorter.setSortable(col, true);
                        sorter.setComparator(col, sortType.getComparator(runtimeConfiguration.getLocale()));
                    }
                }
            } else {
                //a column without a column group cannot be sorted.
                sorter.setSortable(col, false);
            }
        }

        setRowSorter(sorter);

        //add a custom sort order listener so that when a sort order ends, the row heights are updated and the current
        //table state is logged.
        sorter.addRowSorterListener(new RowSorterListener() {
            @Override
            public void sorterChanged(RowSorterEvent e) {
                //remove current selection; regardless of whether a sort occured or a change to the model has happened.
                removeExistingSelection();

                //indicate that the sort key and sort order has changed.
                if (RowSorterEvent.Type.SORTED.equals(e.getType())) {
                    //only reconfigure the row heights if sort happened
                    configureRowHeights();
                    validate();

                    // A SORTED event is expected to carry at least one sort key. The log shows a
                    // 1-based model column, so index 1 is logged as "column 2".
                    RowSorter.SortKey sortKey = e.getSource().getSortKeys().get(0);
                    logger.info("Table sorted by column " + (sortKey.getColumn() + 1) + " in "
                            + sortKey.getSortOrder().toString().toLowerCase(Locale.US) + " order");
                }
            }
        });
    }

    private void configureTableRules() {
        setIntercellSpacing(new Dimension(0, 0));
        setShowGrid(false);
    }

    /**
     * Forces the model to fire the table cell updated method so as to trigger the custom renderer code to
     * re-render the cell at the exact table model cell.
     *
     * @param position the offset position of the model.
     */
    private void fireTableCellUpdated(int position) {
        int columnCount = getColumnCount();
        // Header offsets cannot be sent to the model as cell updates, so the whole header is
        // repainted instead.
        if (position < columnCount) {
            //header cells are not part of the model; repaint the header instead.
            tableHeader.resizeAndRepaint();
        } else {
            // Undo the header offset to get the model row: with 3 columns, position 8 is model row
            // 1, column 2.
            int r = (position / columnCount) - 1;
            int c = position % columnCount;

            if (r >= 0 && c >= 0) {
                // The model's cell-update event makes the table repaint the cell, and
                // prepareRenderer then applies its markup.
                tableModel.fireTableCellUpdated(r, c);
            }
        }
    }

    /**
     * Provides the specific implementation for all the text cell renderers.
     */
    @Override
    public Class getColumnClass(int column) {
        // Every column reports this class, so the single content renderer registered for it draws
        // all body cells.
        return SortableTableModel.TableColumnData.class;
    }

    /**
     * Provides a lookup for determining the current model offset position for the
     * specified view position.
     *
     * @param viewPosition the view position
     *
     * @return the model offset position for the requested view position
     */
    public int getModelOffsetPosition(int viewPosition) {
        int columnCount = getColumnCount();
        // The input has no header row, but the result does. With 3 columns, view position 4 is
        // view row 1, column 1; if that row is model row 3, the result is (3 + 1) * 3 + 1 = 13.
        int r = (viewPosition / columnCount);
        int c = viewPosition % columnCount;
        int row = convertRowIndexToModel(r);
        int col = convertColumnIndexToModel(c);
        return ((row + 1) * columnCount) + col;
    }

    /**
     * Provides a lookup for determining the current view offset position for the
     * specified model position.
     *
     * @param modelPosition the model position
     *
     * @return the view offset position for the requested model position
     */
    public int getViewOffsetPosition(int modelPosition) {
        int columnCount = getColumnCount();
        // The input is read without a header row, and the result adds one, just as in
        // getModelOffsetPosition.
        int r = modelPosition / columnCount;
        int c = (modelPosition % columnCount);
        int row = convertRowIndexToView(r);
        int col = convertColumnIndexToView(c);
        return ((row + 1) * columnCount) + col;
    }

    public SortableTableModel getTableModel() {
        return tableModel;
    }

    public static SortableTable make(ComponentState componentState, RuntimeConfiguration runtimeConfiguration, SortableTableModel tableModel, LoggingService logger) {
        Validator.notNull("runtimeConfiguration", runtimeConfiguration);
        Validator.notNull("tableModel", tableModel);

        SortableTable table = new SortableTable(logger);
        table.configure(tableModel, runtimeConfiguration);
        return table;
    }

    public Border makeBorder() {
        Color c = runtimeConfiguration.getColor(RuntimeConfiguration.ColorCategory.BORDER);
        int w = runtimeConfiguration.scale(tableModel.getBorderWidth());
        TableFrameType frameType = tableModel.getTableFrameType();

        Border b;

        if (frameType == null) {
            // With no frame type, all four sides get the same width, or an empty border when the
            // scaled width is 0.
            b = w == 0 ? BorderFactory.createEmptyBorder() : BorderFactory.createLineBorder(c, w);
        } else {
            int top = frameType.isTop() ? w : 0;
            int left = frameType.isLeft() ? w : 0;
            int bottom = frameType.isBottom() ? w : 0;
            int right = frameType.isRight() ? w : 0;

            // Each side the frame type names gets the scaled width; the other sides get 0.
            b = BorderFactory.createMatteBorder(top, left, bottom, right, c);
        }

        return b;
    }

    /**
     * Returns the view offset position at the point specified or -1
     * if the point is not over a cell.
     *
     * @param point the user-intended render coordinates
     *
     * @return the view offset position
     */
    public int positionAtPoint(Point point) {
        int row = rowAtPoint(point);
        int column = columnAtPoint(point);
        int pos;
        if (row == -1 || column == -1) {
            //neither
            pos = -1;
        } else {
            // Body row 0 maps to columnCount, since the header row takes offsets 0 to columnCount
            // - 1.
            pos = ((row + 1) * getColumnCount()) + column ;
        }

        return pos;
    }

    /**
     * Overrides the default preparation behavior to allow for customized markup of background and selection colors.
     *
     * @param renderer the passed-in render to prepare
     * @param row the row to be changed in <i>view</i> coordinates
     * @param column the column to be changed in <i>view</i> coordinates
     *
     * @return the prepared renderer component
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        // Every renderer passed here must return a RendererPanel, or this cast fails.
        RendererPanel rp = (RendererPanel) c;
        // This view position has no header row; getModelOffsetPosition adds it.
        int viewPosition = (row * getColumnCount()) + column;

        //the values are mapped to the model offset position, so the viewPosition must be converted first.
        int offsetModelPosition = getModelOffsetPosition(viewPosition);
        CellMarkup markup = positionToMarkup.get(offsetModelPosition);
        if (markup != null) {
            //the bottom layer is always the text pane; higher-level text attributes must be set at the text pane level.
            //the markups must be set and assigned for the drawable model.
            // The cached text pane keeps its content between renders, so the strike-through is set or
            // cleared each time; only that attribute changes. Covers the whole cell text.
            MutableAttributeSet attrs = new SimpleAttributeSet();
            StyleConstants.setStrikeThrough(attrs, markup.isStrikethrough());
            StyledDocument doc = rp.getTextPane().getStyledDocument();
            doc.setCharacterAttributes(0, doc.getLength() + 1, attrs, false);

            if (markup.getHighlight() != null) {
                rp.setBackground(markup.getHighlight());
                rp.setBorder(getBorder(row, column, markup.getHighlight()));
            }

            // Applied after the highlight so that selection wins when a cell has both.
            if (markup.isSelected()) {
                rp.setBackground(getSelectionBackground());
                rp.setBorder(getBorder(row, column, getSelectionBackground()));
            }
        }

        return c;
    }

    private Border getBorder(int row, int column, Color cellBgColor) {
        Color runtimeGridColor = runtimeConfiguration.getColor(RuntimeConfiguration.ColorCategory.BORDER);
        Color tableBorderColor = runtimeGridColor == null ? getBackground() : runtimeGridColor;
        int scaledCellPadding = runtimeConfiguration.scale(tableModel.getCellPadding());
        Border cellPaddingBorder = scaledCellPadding == 0 ? BorderFactory.createEmptyBorder() : BorderFactory.createLineBorder(cellBgColor, scaledCellPadding);
        // The column at the left edge of the table gets no left line: index 0 in left-to-right
        // text, the last index in right-to-left.
        int firstColumn = runtimeConfiguration.isLTRText() ? 0 : tableModel.getColumnCount() - 1;
        TableRuleType ruleType = tableModel.getRuleType();

        //When a rule type is set, the grid lines are a single (scaled) pixel; otherwise the cell spacing is used.
        int scaledGridSize = runtimeConfiguration.scale(ruleType == null ? tableModel.getCellSpacing() : 1);

        // When header rows exist, the header (painted with row -1) gets no top line and body row 0
        // gets one to separate it from the header. Without header rows, body row 0 gets none.
        int topRow = !tableModel.getHeaderRowData().isEmpty() ? -1 : 0;

        boolean showCols = column != firstColumn && (ruleType == null || TableRuleType.ALL.equals(ruleType) || TableRuleType.COLS.equals(ruleType));
        boolean showRows = row != topRow && (ruleType == null || TableRuleType.ALL.equals(ruleType) || TableRuleType.ROWS.equals(ruleType));
        GridBorder cellSpacingBorder = new GridBorder(tableBorderColor , scaledGridSize, showRows, showCols);

        // The grid line sits outside, and padding in the cell's own background color sits inside
        // it.
        return new CompoundBorder(cellSpacingBorder, cellPaddingBorder);
    }

    /**
     * Overrides the super implementation setting the component orientation to whatever
     * the runtime configuration calls for.  This enforces the correct orientation for all
     * content.
     *
     * @param orientation the sent in orientation; ignored.
     */
    @Override
    public void setComponentOrientation(ComponentOrientation orientation) {
        //do nothing; force the RuntimeConfiguration value to be the correct setting to use.
    }

    public int getViewPositionFromOffSetViewPosition(int offsetViewPos) {
        int columnCount = getColumnCount();
        // Strips the header row: with 3 columns, offset 8 becomes 5. An offset below columnCount
        // gives a negative result.
        int r = (offsetViewPos / columnCount) - 1;
        int c = offsetViewPos % columnCount;
        return (r * getColumnCount()) + c;
    }

    public void removeExistingSelection() {
        // Selection is held in model positions; clearing it on every sorter event keeps a stale
        // selection from surviving a sort.
        for (int position : positionToMarkup.keySet()) {
            CellMarkup cellMarkup = positionToMarkup.get(position);
            if (cellMarkup.isSelected()) {
                cellMarkup.setSelected(false);
                fireTableCellUpdated(position);
            }
        }
    }

    /**
     * Removes the highlight from the cells of the region.
     * @param region the markup region in model offset positions
     */
    public void removeHighlight(MarkupRegion region) {
        // Same precondition as addHighlight; only cells that had a highlight are repainted.
        for (int i = region.getStart(); i < region.getEnd(); i ++) {
            CellMarkup cellMarkup = positionToMarkup.get(i);
            if (cellMarkup.getHighlight() != null) {
                cellMarkup.setHighlight(null);
                fireTableCellUpdated(i);
            }
        }
    }

    /**
     * Removes the strike-through from the cells of the region.
     *
     * @param region the markup region in model offset positions
     */
    public void removeStrikethrough(MarkupRegion region) {
        // Same precondition as addHighlight; only cells that were struck through are repainted.
        for (int i = region.getStart(); i < region.getEnd(); i ++) {
            CellMarkup cellMarkup = positionToMarkup.get(i);
            if (cellMarkup.isStrikethrough()) {
                cellMarkup.setStrikethrough(false);
                fireTableCellUpdated(i);
            }
        }
    }

    /**
     * Converts a model value to on-screen pixels using the runtime configuration's scale.
     */
    private int scale(int value) {
        return runtimeConfiguration.scale(value);
    }

    public void setSelectionRegions(List<MarkupRegion> regions) {
        //if the selection for the cell already exists, the rendering is skipped.
        List<Integer> selectedCells = new ArrayList<>();
        int position;
        // Overlapping regions are fine: a cell already selected is not repainted again.
        for (MarkupRegion region : regions) {
            for (position = region.getStart(); position < region.getEnd(); position ++) {
                CellMarkup cellMarkup = positionToMarkup.get(position);
                if (!cellMarkup.isSelected()) {
                    cellMarkup.setSelected(true);
                    fireTableCellUpdated(position);
                }

                selectedCells.add(position);
            }
        }

        // Every cell outside the given regions loses its selection, so an empty list clears all
        // selection.
        for (int pos: positionToMarkup.keySet()) {
            if (!selectedCells.contains(pos)) {
                CellMarkup cellMarkup = positionToMarkup.get(pos);
                if (cellMarkup.isSelected()) {
                    cellMarkup.setSelected(false);
                    fireTableCellUpdated(pos);
                }
            }
        }
    }

    /**
     * Houses any of the content markups to the currently configured set of table data.
     */
    private static class CellMarkup {
        private boolean strikethrough;
        private boolean selected;
        private Color highlight;

        private CellMarkup(boolean selected, boolean strikethrough, Color highlight) {
            this.selected = selected;
            this.strikethrough = strikethrough;
            this.highlight = highlight;
        }

        public Color getHighlight() {
            return highlight;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isStrikethrough() {
            return strikethrough;
        }

        public void setHighlight(Color highlight) {
            this.highlight = highlight;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setStrikethrough(boolean strikethrough) {
            this.strikethrough = strikethrough;
        }
    }

    /**
     * The custom renderer used to render both header and cell text contents, including sort icons and
     * header rollover highlighting.
     */
    public final class CellDataRenderer implements TableCellRenderer {
        private final boolean header;
        private final Color rolloverColor;
        //indicates rolloverColumn index in view (not model)
        private int rolloverColumn = -1;
        private RuntimeConfiguration runtimeConfiguration;
        private Icon sortAscendingIcon;
        private Icon sortDescendingIcon;
        private final JLabel sortIconLabel = new JLabel("");
        private Icon sortNaturalIcon;
        private SortableTable table;
        private final SortableTableModel tableModel;

        public CellDataRenderer(SortableTableModel tableModel, SortableTable sortableTable, RuntimeConfiguration runtimeConfiguration, boolean isHeader) {
            table = sortableTable;
            this.tableModel = tableModel;
            this.runtimeConfiguration = runtimeConfiguration;

            this.header = isHeader;
            this.rolloverColor = tableModel.getRolloverColor();

            if (isHeader) {
                sortAscendingIcon = runtimeConfiguration.scaleImageIcon((ImageIcon) (UIManager.getIcon("Table.ascendingSortIcon")));
                sortDescendingIcon = runtimeConfiguration.scaleImageIcon((ImageIcon) (UIManager.getIcon("Table.descendingSortIcon")));
                ImageIcon natural = (ImageIcon) (UIManager.getIcon("Table.naturalSortIcon"));
                if (natural != null) {
                    this.sortNaturalIcon = runtimeConfiguration.scaleImageIcon(natural);
                }
            }
        }

        private RendererPanel getPanel(int position) {
            RendererPanel rendererPanel = rendererPanelCache.get(position);
            if (rendererPanel == null) {
                rendererPanel = new RendererPanel(runtimeConfiguration, position, textPaneCache);
                rendererPanel.setComponentOrientation(table.getComponentOrientation());
                rendererPanelCache.put(position, rendererPanel);
            }
            return rendererPanel;
        }

        private void configureComponent(RendererPanel panel, int viewRow, int dataRow, int column) {
            VerticalAlignment verticalAlignment = tableModel.getVerticalAlignment(column);
            Color tableBgColor = runtimeConfiguration.getColor(RuntimeConfiguration.ColorCategory.CONTENT_BACKGROUND);
            Color cellBgColor = tableModel.getBackgroundColor(header, viewRow, dataRow, column);
            Color bg = cellBgColor == null ? tableBgColor : cellBgColor;

            panel.setBackground(bg);
            panel.setBorder(getBorder(viewRow, column, bg));

            int valign = GridBagConstraints.CENTER;
            if (VerticalAlignment.TOP.equals(verticalAlignment)) {
                valign = GridBagConstraints.NORTH;
            } else if (VerticalAlignment.BOTTOM.equals(verticalAlignment)) {
                valign = GridBagConstraints.SOUTH;
            }

            StyledTextPane textPane = panel.getTextPane();
            textPane.setComponentOrientation(table.getComponentOrientation());
            GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1D, 1D, valign, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);
            // Re-adding the same text pane on every render replaces its constraints with the
            // current vertical alignment.
            panel.add(textPane, gbc);
        }

        private RendererPanel getHeaderPanel(int column, int position) {
            RendererPanel panel = rendererPanelCache.get(position);

            if (panel == null) {
                panel = new RendererPanel(runtimeConfiguration, position, textPaneCache);
            }

            VerticalAlignment verticalAlignment = tableModel.getVerticalAlignment(column);

            // Only sortable columns get the icon label and its space.
            if (tableModel.isColumnSortable(column)) {
                Icon icon = null;
                List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();

                if (!sortKeys.isEmpty()) {
                    //the column compared includes sort order
                    if (sortKeys.get(0).getColumn() == table.convertColumnIndexToModel(column)) {
                        switch (sortKeys.get(0).getSortOrder()) {
                            case ASCENDING:
                                icon = sortAscendingIcon;
                                break;
                            case DESCENDING:
                                icon = sortDescendingIcon;
                                break;
                            case UNSORTED:
                                icon = sortNaturalIcon;
                                break;
                        }
                    }
                }

                //always set here so max width can be determined and set.
                sortIconLabel.setIcon(icon);
                sortIconLabel.setPreferredSize(new Dimension(sortAscendingIcon.getIconWidth(), sortAscendingIcon.getIconHeight()));
                sortIconLabel.setMinimumSize(new Dimension(sortAscendingIcon.getIconWidth(), sortAscendingIcon.getIconHeight()));
                sortIconLabel.setBorder(new EmptyBorder(0, 0, 0, 0));

                int valign = GridBagConstraints.CENTER;
                if (VerticalAlignment.TOP.equals(verticalAlignment)) {
                    valign = GridBagConstraints.NORTH;
                } else if (VerticalAlignment.BOTTOM.equals(verticalAlignment)) {
                    valign = GridBagConstraints.SOUTH;
                }

                //in non-sortable columns, there should be no icon added.
                GridBagConstraints labelGbc = new GridBagConstraints(1, 0, 1, 1, 0D, 1D, valign, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0);
                //remove first in case it was already added, e.g. the header was re-sorted multiple times
                panel.remove(sortIconLabel);
                panel.add(sortIconLabel, labelGbc);
            }

            return panel;
        }

        /**
         * Called repeatedly while painting; the panels are cached per position and reused on each call.
         *
         * @param table the sorted table that is providing most of the information the renderer needs to render.
         * @param value a TableColumnData in body; unused in header
         * @param isSelected whether the cell is selected
         * @param hasFocus unused
         * @param viewRow the view row index
         * @param column the column index
         *
         * @return the configured component
         */
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int viewRow, int column) {
            // JTableHeader paints with row -1, so header positions fall between -columnCount and
            // -1. These never collide with body keys, which start at columnCount.
            int position = (viewRow * SortableTable.this.getColumnCount() + column);

            if (!header) {
                // Body panels are keyed by model cell, so a cached panel and its text follow the
                // cell through every sort.
                position = SortableTable.this.getModelOffsetPosition(position);
            }
            RendererPanel renderComponent;

            if (header) {
                renderComponent = getHeaderPanel(column, position);
            } else {
                renderComponent = getPanel(position);
            }

            SortableTableModel.TableColumnData data = header ? (tableModel.getHeaderRowData().isEmpty() ? null : tableModel.getHeaderRowData().get(0).getColumnData().get(column)) : (SortableTableModel.TableColumnData) value;

            int dataRow = header ? 0 : table.convertRowIndexToModel(viewRow);
            configureComponent(renderComponent, viewRow, dataRow, column);

            int colWidth = table.getColumnModel().getColumn(column).getWidth();
            // An unbounded height lets the text pane wrap at the column width, so its preferred
            // height can drive the row height.
            renderComponent.setSize(colWidth, Integer.MAX_VALUE);
            Insets borderInsets = renderComponent.getBorder().getBorderInsets(renderComponent);
            // With a 120-pixel column, a 1-pixel left grid line and 4 pixels of padding, the
            // insets are 5 left and 4 right, leaving 111. A header with a 16-pixel icon leaves 95.
            int textWidth = colWidth - borderInsets.left - borderInsets.right;

            //leave room for the sort icon in the header.
            int iconWidth = header ? sortIconLabel.getWidth() : 0;

            renderComponent.getTextPane().setSize(textWidth - iconWidth, Integer.MAX_VALUE);

            if (data != null && data.getContent() != null) {
                renderComponent.getTextPane().setContent(data.getContent());
            } else {
                renderComponent.getTextPane().setContent("");
            }

            //header cells are not prepared by prepareRenderer(), so their markups are applied here.
            if (header) {
                // A header cell's model offset position equals its column.
                CellMarkup markup = positionToMarkup.get(column);
                if (markup != null) {
                    MutableAttributeSet attrs = new SimpleAttributeSet();
                    StyleConstants.setStrikeThrough(attrs, markup.isStrikethrough());
                    StyledDocument doc = renderComponent.getTextPane().getStyledDocument();
                    doc.setCharacterAttributes(0, doc.getLength() + 1, attrs, false);

                    if (markup.getHighlight() != null) {
                        renderComponent.setBackground(markup.getHighlight());
                        renderComponent.setBorder(getBorder(viewRow, column, markup.getHighlight()));
                    }
                }

                //the rollover color overrides the highlight while the mouse is over the column header.
                if (rolloverColor != null && column == rolloverColumn) {
                    renderComponent.setBackground(rolloverColor);
                    renderComponent.setBorder(getBorder(viewRow, column, rolloverColor));
                }

                if (markup != null && markup.isSelected()) {
                    renderComponent.setBackground(getSelectionBackground());
                    renderComponent.setBorder(getBorder(viewRow, column, getSelectionBackground()));
                }
            }

            // isSelected can only be true when cell selection is enabled, which happens only when
            // the screen reader property is set.
            if (isSelected && isAccessibilityEnabled) {
                //use the accessible selection border for screen readers
                DashedBorder border = new DashedBorder();
                border.setBorderColor(runtimeConfiguration.getColor(RuntimeConfiguration.ColorCategory.BORDER));
                renderComponent.getTextPane().setBorder(border);
            } else {
                //clear any border left from a previous selected rendering of this reused text pane.
                renderComponent.getTextPane().setBorder(BorderFactory.createEmptyBorder());
            }

            return renderComponent;
        }

        /**
         * Holds a single rollover column: true replaces any previous one, and false clears it
         * whatever column is passed. Does nothing for the content renderer or when the model has
         * no rollover color.
         */
        public void setHighlighted(int rolloverColumn, boolean isHighlighted) {
            if (header && this.rolloverColor != null) {
                this.rolloverColumn = isHighlighted ? rolloverColumn : -1;
            }
        }

    }

    /**
     * Custom border to represent cell spacing for table content.
     */
    public static final class GridBorder extends AbstractBorder {
        private final int borderThickness;
        private final Color color;
        private final boolean showColumns;
        private final boolean showRows;

        GridBorder(Color color, int borderThickness, boolean showRows, boolean showColumns) {
            this.color = color;
            this.borderThickness = borderThickness;
            this.showRows = showRows;
            this.showColumns = showColumns;
        }

        @Override
        public Insets getBorderInsets(Component c) {
            return new Insets(getTop(), getLeft(), getBottom(), getRight());
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.top = getTop();
            insets.left = getLeft();
            insets.bottom = getBottom();
            insets.right = getRight();
            return insets;
        }

        /**
         * Only the top and left edges are ever drawn. Each cell draws the line it shares with the
         * cell above and to its left, so no line is doubled.
         */
        private static int getBottom() {
            return 0;
        }

        private int getLeft() {
            return showColumns ? borderThickness : 0;
        }

        private static int getRight() {
            return 0;
        }

        private int getTop() {
            return showRows ? borderThickness : 0;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
            // Painting is done relative to the border's origin; the translation is undone at the
            // end so the caller's Graphics is unchanged.
            g.translate(x, y);

            g.setColor(color);

            if (getTop() > 0) {
                g.fillRect(0, 0, w, borderThickness);
            }
            if (getLeft() > 0) {
                g.fillRect(0, 0, borderThickness, h);
            }
            if (getBottom() > 0) {
                g.fillRect(0, h - borderThickness, w, borderThickness);
            }
            if (getRight() > 0) {
                g.fillRect(w - borderThickness, 0, borderThickness, h);
            }

            g.translate(-x, -y);
        }
    }

    /**
     * Panel used to render the content of a table cell.  This allows the vertical alignment of the
     * content to be set along with other features required of the table cells.
     */
    private static final class RendererPanel extends JPanel {
        private StyledTextPane textPane;

        RendererPanel(RuntimeConfiguration runtimeConfiguration, int viewPosition, Map<Integer, StyledTextPane> textPaneMap) {
            super(new GridBagLayout());

            // Text panes are shared by position, so a new panel for a known position reuses the
            // existing pane and its content.
            textPane = textPaneMap.get(viewPosition);

            if (textPane == null) {
                textPane = new StyledTextPane(runtimeConfiguration);
                textPane.setEditable(false);
                textPane.setOpaque(false);
                textPane.setBorder(BorderFactory.createEmptyBorder());
                textPaneMap.put(viewPosition, textPane);
            }
        }

        StyledTextPane getTextPane() {
            return textPane;
        }

        @Override
        public AccessibleContext getAccessibleContext() {
            if (accessibleContext == null) {
                accessibleContext = new AccessibleRendererPanel();
            }

            return accessibleContext;
        }

        public class AccessibleRendererPanel extends JPanel.AccessibleJPanel {
            private static final long serialVersionUID = -6837079693206391909L;

            public AccessibleRendererPanel() {
                super();
            }

            /**
             * Screen readers announce the cell's text as its name.
             */
            @Override
            public String getAccessibleName() {
                return textPane.getText();
            }
        }
    }
}
