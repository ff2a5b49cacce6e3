/*
 * Stand-in for the commercial MathEX symbol palette (com.mathex), which no registry serves: a grid
 * of buttons, each inserting its symbol into the editor as a token.
 */
package com.mathex.editor.component;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class MathEXPalette extends JPanel {
    MathEXPalette(final MathEXEditor editor, String[] symbols) {
        super(new GridLayout(0, 8, 2, 2));
        for (final String symbol : symbols) {
            JButton button = new JButton(symbol);
            button.setFocusable(false);
            button.addActionListener(e -> editor.insert(symbol));
            add(button);
        }
    }

    /** No effect: the stand-in's symbols are inserted by clicking and never dragged. */
    public void enableDragEvents(boolean enabled) {
    }
}
