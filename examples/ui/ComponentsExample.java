/*
 * Builds one Swing window with three tabs, all drawn with a single RuntimeConfiguration parsed
 * from inline XML. configuration() must run first, because its result is passed to the text pane,
 * the table and each drag and drop component. The drag and drop tab is assembled from ContentNode
 * descriptions: node() holds position, size and styling, and dragDrop() wires a token source,
 * three tokens and two targets into one canvas.
 */
import com.dorlera.exam.module.core.content.DocumentReader;
import com.dorlera.exam.module.core.content.RuntimeConfiguration;
import com.dorlera.exam.module.core.content.RuntimeConfigurationDocument;
import com.dorlera.exam.module.core.ui.components.common.StyledTextPane;
import com.dorlera.exam.module.core.ui.components.dragdrop.*;
import com.dorlera.exam.module.core.ui.components.dragdrop.content.DragDropAttributeKey;
import com.dorlera.exam.module.core.ui.components.sortabletable.*;
import com.dorlera.exam.module.core.ui.components.sortabletable.SortableTableModel.HeaderRow;
import com.dorlera.exam.module.core.ui.components.sortabletable.SortableTableModel.TableColumnData;
import com.dorlera.exam.module.ui.markup.MarkupRegion;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;

import vue.exam.core.content.ContentNode;
import vue.exam.core.content.NodeType;

/**
 * Shows the 006 components in one window, configured by a runtime configuration XML:
 * a styled text pane, a sortable table (click a header to sort) and a drag and drop activity
 * (responses are printed).
 */
public class ComponentsExample {
    static RuntimeConfiguration configuration() {
        // The document starts with null arguments and is filled in by DocumentReader.read, whose
        // result is printed as the fault report before the configuration is taken.
        RuntimeConfigurationDocument document = new RuntimeConfigurationDocument(null, null);
        System.out.println("faults: " + DocumentReader.read("example", "<runtime_configuration>"
            + "<language_code>en</language_code><zoom_factor>1.25</zoom_factor>"
            + "<fonts><font ident='itemtext' face='Serif' size='12' style='plain'/></fonts>"
            + "<colors><color ident='contentForegroundColor'>#202060</color><color ident='borderColor'>#808080</color>"
            + "<color ident='contentHighlightForegroundColor'>#e08000</color></colors></runtime_configuration>", document));
        return document.getRuntimeConfiguration();
    }

    /**
     * Wraps each string as a table cell with a null second argument; cell text may hold markup
     * such as bold header labels.
     */
    static List<TableColumnData> row(String... cells) {
        List<TableColumnData> row = new ArrayList<>();
        for (String cell : cells) row.add(new TableColumnData(cell, null));
        return row;
    }

    /**
     * Every component is described only by attributes on a TEXT node. Ident doubles as the bold
     * label, and x, y, width and height give its box.
     */
    static ContentNode node(String ident, int seq, int x, int y, int w, int h) {
        ContentNode node = new ContentNode(NodeType.TEXT, ident);
        node.setAttribute(DragDropAttributeKey.IDENT, ident);
        node.setAttribute(DragDropAttributeKey.SEQUENCE, seq);
        node.setAttribute(DragDropAttributeKey.STYLED_TEXT, "<b>" + ident + "</b>");
        node.setAttribute(DragDropAttributeKey.X, x);
        node.setAttribute(DragDropAttributeKey.Y, y);
        node.setAttribute(DragDropAttributeKey.WIDTH, w);
        node.setAttribute(DragDropAttributeKey.HEIGHT, h);
        node.setAttribute(DragDropAttributeKey.BORDER_COLOR, "#808080");
        node.setAttribute(DragDropAttributeKey.BORDER_WIDTH, 1);
        return node;
    }

    static DragDropCanvas dragDrop(RuntimeConfiguration rc) {
        DragDropCanvas canvas = new DragDropCanvas();
        canvas.initialize(new ContentNode(NodeType.TEXT, "canvas"), rc, null);
        List<VisualComponent> all = new ArrayList<>();
        TokenSource source = new TokenSource();
        source.initialize(node("tokens", 0, 10, 10, 300, 40), rc, null);
        all.add(source);
        for (int i = 0; i < 3; i++) {
            Token token = new Token();
            // The substring picks "A", "B" and "C" in turn, placed at x = 10, 110 and 210, each 80
            // wide.
            token.initialize(node("ABC".substring(i, i + 1), i, 10 + 100 * i, 5, 80, 30), rc, null);
            source.addToken(token);
            all.add(token);
        }
        for (int i = 0; i < 2; i++) {
            Target target = new Target();
            // The targets are named T1 and T2 and sit at x = 10 and 160, on y = 100, below the
            // source.
            target.initialize(node("T" + (i + 1), i, 10 + 150 * i, 100, 120, 40), rc, null);
            // Each target reports a response by printing the target and the token it got.
            target.setResponseCommunicator((t, token) -> System.out.println("response " + t + " = '" + token + "'"));
            all.add(target);
        }
        // Tokens are not added to the pane directly; they reach the canvas through source.addToken
        // and the full list passed to setVisualComponents.
        for (VisualComponent c : all) if (!(c instanceof Token)) canvas.getComponentPane().add(c);
        canvas.setVisualComponents(all);
        canvas.setInputEnabled(true);
        // The preferred size is computed last, once all components are added and input is enabled.
        canvas.calcPreferredSize();
        return canvas;
    }

    public static void main(String[] args) {
        // All components are built and shown on the event dispatch thread.
        SwingUtilities.invokeLater(() -> {
            RuntimeConfiguration rc = configuration();
            StyledTextPane text = new StyledTextPane(rc);
            text.setContent("Plain, <b>bold</b>, <i>italic</i>, <u>under</u>, x<sup>2</sup>, <font size='18' color='#aa0000'>large red</font><br/>second line");

            // The rows start out of order, with mixed-case names and scores whose text order
            // ("100", "30", "5") differs from their numeric order (5, 30, 100). This shows the
            // effect of TEXT versus NUMERIC sorting when a header is clicked.
            SortableTableModel model = new SortableTableModel(List.of(new HeaderRow(row("<b>Name</b>", "<b>Score</b>"))),
                List.of(row("Carol", "30"), row("alice", "5"), row("Bob", "100")),
                List.of(new ColumnGroup("150", SortType.TEXT, null), new ColumnGroup(null, SortType.NUMERIC, null)));
            model.setRolloverColor(new Color(0xddeeff));
            // System.out::println is passed as the table's callback, so whatever it reports is
            // printed.
            SortableTable table = SortableTable.make(null, rc, model, System.out::println);
            table.addHighlight(Color.YELLOW, new MarkupRegion(2, 4));
            table.addStrikethrough(new MarkupRegion(5, 6));

            JTabbedPane tabs = new JTabbedPane();
            tabs.add("Styled text", text);
            tabs.add("Sortable table", new JScrollPane(table));
            tabs.add("Drag and drop", new JScrollPane(dragDrop(rc)));
            JFrame frame = new JFrame("006 components");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.add(tabs);
            frame.setSize(500, 320);
            frame.setVisible(true);
        });
    }
}
