/*
 * Draws a translucent rounded box with a yellow border and wraps text inside it through a
 * TextRectangle inset 20 px on each side. setPlace must run before paint, because paint reads the
 * size of place and only setPlace gives the text rectangle real bounds.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TextComponent implements MenuComp {
    Font tf = new Font("Serif", Font.BOLD, 42);
    Rectangle place;
    TextRectangle tr = new TextRectangle();

    public TextComponent() {
        tr.setFont(tf);
        tr.setRect(place);
    }

    public void init() {}
    public void start() {}
    public void stop() {}
    public String getValue() {
        return null;
    }

    String name;
    public String getName() {
        return name;
    }

    public void setName(String n) {
        this.name=n;
    }

    public void setText(String t) {
        tr.setText(t);
    }

    public void setPlace(Rectangle r) {
        place = r;
        // Example: a 300x200 place gives a text area at (20,20) of 260x160.
        tr.setRect(new Rectangle(20, 20, place.width - 40, place.height - 40));
    }

    public Rectangle getPlace() {
        return place;
    }

    public void paint(Graphics g) {
        g.setColor(new Color(0, 0, 0, 64));
        g.fillRoundRect(0, 0, place.width, place.height, 12, 12);
        g.setColor(new Color(0xf1e370));
        g.drawRoundRect(0, 0, place.width, place.height, 12, 12);
        // Colour and graphics are handed over on every paint, before the text is drawn.
        tr.setColor(null, null, new Color(0xf1e370));
        tr.setGraphics(g);
        tr.paint();
    }

    @Override
    public void mouseDown(int x, int y) {
    }

    @Override
    public void mouseMove(int x, int y) {
    }
}
