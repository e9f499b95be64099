package de.daltatra.client.tools.items;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;

/**
 * Draw a glossy 3D icon.
 */
public class GlassIcon implements Icon {
    /**
     * Used as double in the shape and highlight math; the getters truncate.
     */
    protected double width = 0;

    protected double height = 0;

    protected boolean round;

    /**
     * Create a glass icon with the given @param size in pixel for width and height. @param round if true, use arc
     * instead of rectangle
     */
    public GlassIcon(int size, boolean round) throws IllegalArgumentException {
        // Zero is allowed; only negative sizes are rejected.
        if (size < 0) {
            throw new IllegalArgumentException("Size must be >= 0");
        }
        width = height = size;
        this.round = round;
    }

    /**
     * Create a glass icon with @param width and @param height in pixel. @param round if true, use arc instead of
     * rectangle.
     */
    public GlassIcon(int width, int height, boolean round) {
        setIconWidth(width);
        setIconHeight(height);
        this.round = round;
    }

    /**
     * Set the width of icon. Negative values throw an IllegalArgumentException. May be called before painting to
     * change size.
     */
    public void setIconWidth(int width) throws IllegalArgumentException {
        if (width < 0) {
            throw new IllegalArgumentException("Width must be >= 0");
        }
        this.width = width;
    }

    /**
     * Set the height of icon. Negative values throw an IllegalArgumentException. May be called before painting to
     * change size.
     */
    public void setIconHeight(int height) throws IllegalArgumentException {
        if (height < 0) {
            throw new IllegalArgumentException("Height must be >= 0");
        }
        this.height = height;
    }

    /**
     * Set size of icon. Negative values throw an IllegalArgumentException. May be called before painting to change
     * size.
     */
    public void setIconSize(int width, int height) {
        setIconWidth(width);
        setIconHeight(height);
    }

    /**
     * Height of icon.
     */
    public int getIconHeight() {
        return (int) height;
    }

    /**
     * Width of icon.
     */
    public int getIconWidth() {
        return (int) width;
    }

    /**
     * Paint Icon on c with the Graphics g at x, y.
     */
    public void paintIcon(Component c, Graphics g, int x, int y, Rectangle iconRect, Icon ico,
            Rectangle textRect, String text, Color background, Color foreground, boolean sel,
            boolean paintBorder) {
        // Antialiasing is set on a copy so the caller's Graphics keeps its hints. The copy is
        // disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setClip(g.getClip());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        RectangularShape s;

        if (round) {
            // A 360-degree chord arc is a full ellipse.
            s = new Arc2D.Double(x, y, width, height, 0, 360, Arc2D.CHORD);
        } else {
            double arcWH = 6d;
            s = new RoundRectangle2D.Double(x, y, width, height, arcWH, arcWH);
        }
        paintBackground(s, background, g2, x, y, (int) width, (int) height);

        // The embedded icon and text go between background and foreground, so the gloss covers
        // them.
        if (iconRect != null && ico != null) {
            ico.paintIcon(c, g, iconRect.x, iconRect.y);
        }
        if (textRect != null && text != null) {
            g.setColor(foreground);
            g.setFont(c.getFont());
            g.drawString(text, textRect.x, textRect.y + g.getFontMetrics().getAscent());
        }
        paintForeground(s, sel, g2, x, y, (int) width, (int) height, paintBorder);
        g2.dispose();
    }

    /**
     * Paint Icon on c with the Graphics g at x, y position.
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Color bg = c.getBackground();
        boolean paintBorder = true;
        boolean sel = false;
        if (c instanceof AbstractButton) {
            AbstractButton b = (AbstractButton) c;
            ButtonModel m = b.getModel();
            paintBorder = b.isBorderPainted();
            boolean roll = b.isRolloverEnabled() && m.isRollover() || m.isArmed();
            // Pressing inverts the highlight. A selected button loses it, and an unselected
            // rolled-over one gains it.
            sel = m.isSelected() && !m.isPressed() || (!m.isSelected() && roll && m.isPressed());
            // Background alpha is opaque when selected, 180 on rollover or arm, and fully
            // transparent otherwise.
            bg = new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), m.isSelected() ? 255
                    : roll ? 180
                            : 0);
        } else {
            // Non-buttons always get the highlight.
            sel = true;
        }
        // Disabled icons get translucent grey without the highlight, or opaque grey with it.
        if (!c.isEnabled()) {
            if (!sel) {
                bg = new Color(160, 160, 160, 160);
            } else {
                bg = new Color(190, 190, 190);
            }
        }
        paintIcon(c, g, x, y, null, null, null, null, bg, c.getForeground(), sel, paintBorder);
    }

    protected void paintBackground(RectangularShape s, Color bg, Graphics2D g2, int x, int y, int w,
            int h) {
        // Paints a diagonal shadow darkening toward the bottom right, then the background over it.
        // A translucent background lets the shadow show through.
        g2.setPaint(new GradientPaint(x, y, new Color(0, 0, 0, 0), x + w, y + h, new Color(0, 0, 0,
                80)));
        g2.fill(s);
        g2.setPaint(null);
        g2.setColor(bg);
        g2.fill(s);
    }

    /** Paint the shiny surface. sel adds a white highlight, paintBorder draws the border. */
    public void paintForeground(RectangularShape s, boolean sel, Graphics2D g2, int x, int y, int w,
            int h, boolean paintBorder) {
        if (sel) {
            g2.setPaint(new GradientPaint(x, y, new Color(255, 255, 255, 40), x + w, y + h,
                    new Color(255, 255, 255, 80)));
            g2.fill(s);
            g2.setPaint(null);
        }

        if (paintBorder) {
            g2.setColor(Color.black);
            g2.draw(s);
            g2.setColor(ToolUIDefaults.toolBorderShine);
            // A second line sits one pixel inside the black border. This resizes s in place.
            s.setFrame(s.getX() + 1, s.getY() + 1, s.getWidth() - 2, s.getHeight() - 2);
            g2.draw(s);
        }

        // The highlight inset is width/(4*pi) for round icons and min/8 otherwise. Example: a
        // 40x40 rectangle gives inset 5, a 25.6 px highlight, and 10 layers of alpha 20.
        double aX = x + (round ? width / (2 * Math.PI * 2) : Math.min(width, height) / 8);
        double aY = y + (round ? height / (2 * Math.PI * 2) : Math.min(width, height) / 8);
        double aW = width / 5d * 3.2;
        double aH = height / 5d * 3.2;

        // Along an axis more than twice the other, the layers shrink two pixels per side instead
        // of one.
        int mulX = aW > 2 * aH ? 2 : 1;
        int mulY = aH > 2 * aW ? 2 : 1;

        int steps = (int) Math.min(Math.min(aW, aH) / 2, 10);

        g2.setPaint(new GradientPaint((int) aX, (int) (aY), new Color(255, 255, 255, 200 / Math.max(steps, 1)),
                (int) (aX + aW), (int) (aY + aH), new Color(255, 255, 255, 0)));
        // Each layer overlaps the previous one, so the gloss brightens toward its inner part.
        while (steps-- > 0) {
            s.setFrame(aX, aY, aW, aH);
            g2.fill(s);
            aX += 1 * mulX;
            aY += 1 * mulY;
            aW -= 2 * mulX;
            aH -= 2 * mulY;
        }
    }
}
