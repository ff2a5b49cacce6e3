/*
 * Stand-in for the commercial MathEX equation editor (com.mathex), which no registry serves. The
 * model is a MathML string plus a caret: markup that is set is kept and returned as both content
 * and presentation markup; typing and palette buttons edit a flat row of <mi>, <mn> and <mo>
 * tokens, drawn plainly in one line (see PlainMathComponent).
 */
package com.mathex.editor.component;

import com.mathex.renderer.component.PlainMathComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MathEXEditor extends PlainMathComponent {
    private static final String MATH_OPEN = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">";
    private static final String[] PALETTE_NAMES = {"Operators", "Greek", "Relations", "Arrows"};
    private static final String[][] SYMBOLS = {
        {"+", "\u2212", "\u00d7", "\u00f7", "\u00b1", "\u00b7", "(", ")", "\u221a", "^", "/", "%"},
        {"\u03b1", "\u03b2", "\u03b3", "\u03b4", "\u03b8", "\u03bb", "\u03bc", "\u03c0", "\u03c3", "\u03c9"},
        {"=", "\u2260", "<", ">", "\u2264", "\u2265", "\u2248", "\u2261"},
        {"\u2192", "\u2190", "\u2194", "\u21d2", "\u21d4", "\u2191", "\u2193"}};
    private static final Pattern TEXT = Pattern.compile(">([^<]+)<");

    private final Map<String, MathEXPalette> palettes = new HashMap<>();
    private final List<String> tokens = new ArrayList<>();
    private int caret = -1;

    public MathEXEditor() {
        setFocusable(true);
        setMarkup(MATH_OPEN + "</math>");
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
                setMmlPosition(tokens.size(), 0);
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char c = e.getKeyChar();
                synchronized (MathEXEditor.this) {
                    if (c == '\b' && caret > 0) {
                        tokens.remove(--caret);
                        setMarkup(MATH_OPEN + String.join("", tokens) + "</math>");
                    } else if (!Character.isISOControl(c) && c != KeyEvent.CHAR_UNDEFINED && c != ' ') {
                        insert(String.valueOf(c));
                    }
                }
            }
        });
    }

    /** Names of the palettes, separated by blanks. */
    public String getPaletteNames() {
        return String.join(" ", PALETTE_NAMES);
    }

    public MathEXPalette getPalette(String name) {
        int index = Arrays.asList(PALETTE_NAMES).indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("No palette named " + name);
        }
        return palettes.computeIfAbsent(name, n -> new MathEXPalette(this, SYMBOLS[index]));
    }

    /** The formula drawn into an image, or null when the editor is empty. */
    public Image getImage() {
        return isEmpty() ? null : drawImage();
    }

    /** Places the caret before the token of that index; (-1, -1) clears it. */
    public synchronized void setMmlPosition(int index, int offset) {
        caret = index < 0 ? -1 : Math.min(index, tokens.size());
        repaint();
    }

    public String getMmlContent() {
        return getMarkup();
    }

    public String getMmlPresent() {
        return getMarkup();
    }

    /** Keeps the markup as given; its text becomes the token row that later edits change. */
    public synchronized void setMmlContent(String markup) {
        tokens.clear();
        Matcher matcher = TEXT.matcher(markup);
        while (matcher.find()) {
            String text = textOf(matcher.group(1));
            if (!text.isEmpty()) {
                tokens.add(token(text));
            }
        }
        caret = -1;
        setMarkup(markup);
    }

    public String getVersion() {
        return "plain stand-in 1.0";
    }

    public boolean isEmpty() {
        return textOf(getMarkup()).isEmpty();
    }

    public synchronized void setEmpty() {
        tokens.clear();
        caret = -1;
        setMarkup(MATH_OPEN + "</math>");
    }

    /** No effect: the stand-in keeps no undo history. */
    public void resetHistory() {
    }

    /** Inserts a symbol at the caret (at the end when there is none), as an mi, mn or mo token. */
    synchronized void insert(String symbol) {
        int at = caret < 0 ? tokens.size() : caret;
        tokens.add(at, token(symbol));
        caret = at + 1;
        setMarkup(MATH_OPEN + String.join("", tokens) + "</math>");
    }

    private static String token(String text) {
        String tag = Character.isDigit(text.charAt(0)) ? "mn" : Character.isLetter(text.charAt(0)) ? "mi" : "mo";
        String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + tag + ">" + escaped + "</" + tag + ">";
    }

    /** Synchronized with the editing methods, which an applet's script calls off the event thread. */
    @Override
    protected synchronized void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (caret >= 0) {
            String before = textOf(String.join("", tokens.subList(0, caret)));
            int x = getInsets().left + MARGIN + g.getFontMetrics(getMathFont()).stringWidth(before.isEmpty() ? "" : before + " ");
            g.setColor(Color.GRAY);
            g.drawLine(x, getInsets().top + MARGIN, x, getHeight() - getInsets().bottom - MARGIN);
        }
    }
}
