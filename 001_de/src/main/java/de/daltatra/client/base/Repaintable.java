/*
 * Window operations a client needs: full or partial repaint, insets, cursor and location.
 */
package de.daltatra.client.base;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Point;

public interface Repaintable {

	public void repaint();

	public void repaint(int dx,int dy, int h, int w);

	public Insets getInsets();

	public void doCursor(Cursor cursor);

	public Point getLocation();

	public void setLocation(int x, int y);
}
