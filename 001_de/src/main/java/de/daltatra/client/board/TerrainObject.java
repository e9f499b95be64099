/*
 * Places a map item by 64-pixel tile (fx, fy) plus a pixel offset (ox, oy) within that tile, with
 * art telling object, house or figure apart. setupScreenCoor turns that position into zoomed
 * screen coordinates relative to the view origin.
 */
package de.daltatra.client.board;

import java.util.StringTokenizer;

/**
 * Eine statische Geländezutat
 */
class TerrainObject {

	final static int OBJECT = 0;

	final static int HOUSE = 1;

	final static int FIGURE = 2;

	int animation = 0;

	int ox;

	int oy;

	int fx;

	int fy;

	int tmpX;

	int tmpY;

	int art = OBJECT;

	int typ;

	public String action = null;

	public int nr = -1;

	String[] bubbleText;

	/**
	 * Splits a pixel position, e.g. x = 200 gives tile 3 and offset 8.
	 */
	public TerrainObject(int x, int y, int typ) {
		fx = x / 64;
		fy = y / 64;
		ox = x - fx * 64;
		oy = y - fy * 64;
		this.typ = typ;
	}

	public TerrainObject(int fx, int fy, int ox, int oy, int typ, int art) {
		this.ox = ox;
		this.oy = oy;
		this.fx = fx;
		this.fy = fy;
		this.typ = typ;
		this.art = art;
	}

	public void setBubble(String bub) {
		// Bubble text lines are separated by "|".
		StringTokenizer st = new StringTokenizer(bub, "|");
		bubbleText = new String[st.countTokens()];
		for (int i = 0; i < bubbleText.length; i++)
			bubbleText[i] = st.nextToken();
	}

	public void setupScreenCoor(int mx, int my, int zoom) {
		// The absolute pixel position is scaled by zoom/256 and then shifted by the view origin
		// (mx, my).
		tmpX = (fx * 64 + ox) * zoom / 256 - mx;
		tmpY = (fy * 64 + oy) * zoom / 256 - my;
	}
}
