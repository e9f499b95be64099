package de.daltatra.client.board;

import java.awt.Color;

/**
 * Eine spielbare Spielfigur
 * 
 * 
 */
public class TerrainFigur extends TerrainObject {
	/**
	 * x-coordinate
	 */
	public int tx;

	/**
	 * y-coordinate
	 */
	public int ty;

	/**
	 * x-offset
	 */
	public int otx;

	/**
	 * y-offset
	 */

	public int oty;

	/**
	 * x-offset
	 */
	public int bildX;

	/**
	 * y-offset
	 */
	public int bildY;

	/**
	 * Spielername
	 */
	public String name;

	/**
	 * Breite
	 */
	public int width;

	public int offX;

	/**
	 * Breite des Namenstextes
	 */
	public int nameW;

	/**
	 * Farbe des Hutes
	 */
	public Color color;

	/**
	 * The typ argument is ignored: the object is always a FIGURE. tx,ty keep the unsplit pixel
	 * position.
	 */
	public TerrainFigur(int x, int y, int typ) {
		super(x, y, FIGURE);
		tx = x;
		ty = y;
		art = FIGURE;
	}
}
