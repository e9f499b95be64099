/*
 * Paints a button as an image stretched to its rectangle, then lays a translucent tint over it to
 * show the pressed, hover or disabled state. If it has text, the text rows are drawn centred over
 * the image, clipped to a rounded rectangle. The tint is drawn with a replaceable base shape that
 * is translated to the button's position on each paint. The size, text, rows, font and state flags
 * all come from Button.
 */
package de.daltatra.client.tools.items;

import de.daltatra.client.tools.BaseItemTool;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;

public class ImageButton extends Button {
    Image img;

    /**
     * Shape in button-local coordinates, with its origin at the button's top-left corner; paint
     * fills it for the state tint, so replacing it lets the tint follow a non-rectangular image.
     */
    Shape baseShape;

    public ImageButton(BaseItemTool parent, String name, int x, int y,
            int width, int height) {
        super(parent, name, x, y, width, height);
        baseShape = new Rectangle(0, 0, width, height);
        initPics();
    }

    public ImageButton(BaseItemTool parent, String name, int x, int y,
            int width, int height, Image but) {
        this(parent, name, x, y, width, height);
        baseShape = new Rectangle(0, 0, width, height);
        setImage(but);
    }

    public void setImage(Image img) {
        this.img = img;
    }

    public void setBaseShape(Shape shp) {
        baseShape = shp;
    }

    @Override
	public void paint(final Graphics g, int x, int y) {
        Shape s;
        viewStateChanged = false;
        // The incoming x and y are the parent's offset, so adding rect gives the absolute
        // position: a parent at (100,50) and a rect at (10,5) paint at (110,55).
        x += rect.x;
        y += rect.y;

        final AffineTransform mv = AffineTransform
                .getTranslateInstance(x, y);
        s = mv.createTransformedShape(baseShape);
        g.drawImage(img, x, y, rect.width, rect.height, null);
        // Pressed wins over hover. The tint is near-transparent black (alpha 16) when pressed,
        // light white (alpha 64) on hover, and a heavy white wash (alpha 128) when disabled.
        if (enabled) {
            if (pressed) {
                g.setColor(new Color(0, 0, 0, 16));
                ((Graphics2D) g).fill(s);
            } else if (hover) {
                g.setColor(new Color(255, 255, 255, 64));
                ((Graphics2D) g).fill(s);
            }
        } else {
            g.setColor(new Color(255, 255, 255, 128));
            ((Graphics2D) g).fill(s);
        }

        if (text != null) {
            int stringHeight, numRows, dia;
            final Shape oldClip = g.getClip();

            // define rounded clipping shape
            dia = Math.min(rect.width, rect.height);
            g.setClip(new RoundRectangle2D.Double(x, y, rect.width, rect.height, dia, dia));
            // set back intersected clip from parents.
            if (oldClip != null) {
                final Rectangle clipRect = oldClip.getBounds();
                g.clipRect(clipRect.x, clipRect.y, clipRect.width,
                        clipRect.height);
            }

            if (rows != null) {
                if (rows.size() > 0) {
                    g.setFont(font);
                    final FontMetrics fm = g.getFontMetrics();
                    stringHeight = fm.getAscent() + fm.getDescent();
                    numRows = rows.size();
                    // Centres the whole block of rows vertically and adds the ascent to reach the
                    // first baseline: with height 40, two rows of 14 and ascent 11, the baselines
                    // are y+17 and y+31.
                    final int startY = y + rect.height / 2 - numRows
                            * stringHeight / 2
                            + fm.getAscent();
                    for (int i = 0; i < numRows; i++) {
                        String text = (String) rows.elementAt(i);
                        // Each row is centred horizontally on its own measured width.
                        final int tx = x + rect.width / 2
                                - (fm.stringWidth(text)) / 2;
                        final int ty = startY + i * stringHeight;
                        drawString(g, tx, ty, getColor(), text, false);
                    }
                }
            }
            // Restoring the saved clip keeps later painting by other items from being confined to
            // this button.
            g.setClip(oldClip);
        } // if text
    }

    public Image getImage() {
        return img;
    }
}
