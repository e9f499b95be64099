/*
 * Plain record of public fields with no behaviour; baseImageId starts at -1 and ausbauStufen at 1.
 */
package de.daltatra.client.util;

public class Gebaeude {

	public String name;

	public int width;

	public int height;

	public int baseImageId = -1;

	public int[] mapId;

	public int anzImages;

	public int[] serverNr;

	public boolean[] done;

	public int ausbauStufen = 1;

	public int nr = 0;

}
