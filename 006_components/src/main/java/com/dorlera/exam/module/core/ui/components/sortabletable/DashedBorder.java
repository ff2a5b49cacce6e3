/*
 * Paints a one-pixel dashed rectangle around a component. getBorderInsets reserves one pixel on
 * each side to match the stroke, and paintBorder draws inside those bounds on a copy of the
 * Graphics, in the set color or else the component's foreground.
 */
package com.dorlera.exam.module.core.ui.components.sortabletable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel dashed rectangle, marking the cell a screen reader is on.
 */
public final class DashedBorder extends AbstractBorder {
    /**
     * Dashes of 2 pixels drawn and 2 skipped, starting at phase 0; butt caps keep each dash
     * exactly 2 pixels long.
     */
    private static final BasicStroke DASHES = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f,
            new float[] {2f, 2f}, 0f);
    /**
     * Stays null until setBorderColor is called, and paintBorder then uses the component's
     * foreground.
     */
    private Color borderColor;

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets) {
        // Fills the Insets passed in rather than making a new one, one pixel per side as the
        // stroke needs.
        insets.set(1, 1, 1, 1);
        return insets;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // A copy, so the color and stroke set here do not leak into the caller's Graphics; it is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(borderColor != null ? borderColor : c.getForeground());
        g2.setStroke(DASHES);
        // drawRect covers width + 1 pixels, so for a 50 by 20 area the rectangle spans x to x + 49
        // and stays inside it.
        g2.drawRect(x, y, width - 1, height - 1);
        g2.dispose();
    }
}
