/*
 * Stand-in for the commercial MathEX equation components (com.mathex), which no registry serves.
 * It keeps the MathML it is given and draws the text of its tokens plainly in one line; it is not
 * a MathML layout engine. Base of the MathEXEditor and MathEXRenderer stand-ins.
 */
package com.mathex.renderer.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

public abstract class PlainMathComponent extends JComponent {
    protected static final int MARGIN = 4;
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern POINTS = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)");

    private String markup = "";
    private float fontSize = 16f;
    private boolean autoSize;
    private boolean antiAlias = true;
    private String mathBackground;
    private String mathColor;

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
        revalidate();
    }

    /** Log verbosity of the product; the stand-in logs nothing. */
    public void setReportLevel(int level) {
    }

    /** Takes a size such as "12pt"; text that does not start with a number is ignored. */
    public void setFontSize(String size) {
        Matcher matcher = POINTS.matcher(size == null ? "" : size);
        if (matcher.find()) {
            fontSize = Float.parseFloat(matcher.group(1));
            revalidate();
            repaint();
        }
    }

    public void setAntiAlias(boolean antiAlias) {
        this.antiAlias = antiAlias;
        repaint();
    }

    /** Takes "#rrggbb"; null means no background is painted. */
    public void setMathBackground(String color) {
        mathBackground = color;
        repaint();
    }

    public String getMathBackground() {
        return mathBackground;
    }

    /** Takes "#rrggbb"; null means the component's foreground. */
    public void setMathColor(String color) {
        mathColor = color;
        repaint();
    }

    public String getMathColor() {
        return mathColor;
    }

    protected String getMarkup() {
        return markup;
    }

    protected void setMarkup(String markup) {
        this.markup = markup;
        revalidate();
        repaint();
    }

    /** The text of the markup's tokens, separated by single blanks. */
    protected static String textOf(String markup) {
        String text = TAG.matcher(markup).replaceAll(" ").replaceAll("\\s+", " ").trim();
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    protected Font getMathFont() {
        return new Font(Font.SERIF, Font.PLAIN, 1).deriveFont(fontSize);
    }

    @Override
    public Dimension getPreferredSize() {
        if (!autoSize || isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics metrics = getFontMetrics(getMathFont());
        Insets insets = getInsets();
        return new Dimension(metrics.stringWidth(textOf(markup)) + 2 * MARGIN + insets.left + insets.right + 1,
            metrics.getHeight() + 2 * MARGIN + insets.top + insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Insets insets = getInsets();
        paintMath((Graphics2D) g, insets.left, insets.top, getWidth() - insets.left - insets.right,
            getHeight() - insets.top - insets.bottom);
    }

    /** Draws the token text into a box at (x, y) of the given size. */
    protected void paintMath(Graphics2D g, int x, int y, int width, int height) {
        if (mathBackground != null) {
            g.setColor(Color.decode(mathBackground));
            g.fillRect(x, y, width, height);
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            antiAlias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(getMathFont());
        g.setColor(mathColor != null ? Color.decode(mathColor) : getForeground() != null ? getForeground() : Color.BLACK);
        g.drawString(textOf(markup), x + MARGIN, y + MARGIN + g.getFontMetrics().getAscent());
    }

    /** An image of the formula at its preferred size. */
    protected BufferedImage drawImage() {
        FontMetrics metrics = getFontMetrics(getMathFont());
        int width = metrics.stringWidth(textOf(markup)) + 2 * MARGIN + 1;
        int height = metrics.getHeight() + 2 * MARGIN;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        paintMath(g, 0, 0, width, height);
        g.dispose();
        return image;
    }
}
