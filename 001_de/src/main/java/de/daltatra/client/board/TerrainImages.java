/*
 * Loads city graphics from cityPicsPath and caches the unscaled images, returning copies scaled by
 * zoom/256, where 256 means original size. getInfoFile reads objects.txt into per-id hotspot
 * values and animation frame lists and sets objCount. getObject relies on both, so it returns null
 * for every id until getInfoFile has run. Animated objects come back as an Image array and others
 * as a single Image. getImageTiles cuts a sheet into 64x64 tiles for getFloor.
 */
package de.daltatra.client.board;

import de.daltatra.client.util.ImageScaler;
import de.daltatra.client.util.ImageStore;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class TerrainImages extends Component { 

	public static String cityPicsPath = "cityPics/";

	Image[][] floor; 

	Image[] dfloor;

	public Image house[];

	public Image object[];

	public Image objectPics[][]; 

	int objCount = 0;

	int houseCount = 0;

	/**
	 * Columns 0 and 1 hold the width and height of the unscaled house image, filled on first load.
	 */
	public int[][] houseInfo;

	/**
	 * Columns 0 and 1 hold the unscaled image size (the first frame for animations), and columns 2
	 * and 3 hold the two values read from objects.txt.
	 */
	public int[][] objectInfo;

	/**
	 * Frame index sequence per object id; empty arrays mean the object is not animated.
	 */
	public int[][] objectAnim;

	int[][] objectMatrix;

	boolean[][] floorMatrix;

	public boolean[] transitionTable;

	public TerrainImages() {
		floor = new Image[255][255];
		dfloor = new Image[255];
		house = new Image[255];
		object = new Image[255];
		objectPics = new Image[255][10];
		houseInfo = new int[255][7];
		objectInfo = new int[255][7];
		objectAnim = new int[255][0];
		objectMatrix = new int[16][16];
		floorMatrix = new boolean[16][16];
		transitionTable = new boolean[256];
	}

	public void getInfoFile(int nr) { 
		for (int i = 0; i < 256; i++)
			transitionTable[i] = true;
		// Each line reads "id,hx,hy" with an optional fourth token such as "[a;b;c;b]".
		String[] txt = ImageStore.getTxtFile(cityPicsPath + "objects.txt");
		for (int i = 0; i < txt.length; i++) {
			StringTokenizer st = new StringTokenizer(txt[i], ",");
			int id = Integer.parseInt(st.nextToken());
			int hx = Integer.parseInt(st.nextToken());
			int hy = Integer.parseInt(st.nextToken());
			if (st.hasMoreTokens()) {
				String anim = st.nextToken();
				if (anim.startsWith("[")) {
					String[] ans = anim.substring(1, anim.length() - 1)
							.split(";");
					objectAnim[id] = new int[ans.length];
					for (int a = 0; a < ans.length; a++)
						objectAnim[id][a] = ans[a].charAt(0) - 97;
				}
				boolean betret = false; 
			}
			objectInfo[id][2] = hx;
			objectInfo[id][3] = hy;
			// objCount ends one past the highest id listed.
			if (id >= objCount)
				objCount = id + 1;
			System.out.println("ID:" + id);
		}
	}

	public URL getCodeBase() {
		return null;
	}

	/**
	 * Liest ein Bild ein und zerteilt es in Kacheln so, dass jedes Bild eine Größe von 64x64 besitzt.
	 * 
	 * @param fileName Bildname
	 * @return array für alle "Sprites"
	 */
	public Image[] getImageTiles(String fileName) {
		BufferedImage loaded = null;
		try {
			loaded = ImageStore.getOneImage(fileName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Vector tiles = new Vector();
		GraphicsConfiguration gc = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
		if (loaded.getWidth() <= 1) loaded = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB); // a missing sheet (1x1 blank): an opaque blank 512x512 sheet
		// Tiles are collected row by row, so a 128x128 sheet yields the tiles at (0,0), (64,0),
		// (0,64) and (64,64).
		for (int y = 0; y < loaded.getHeight(); y += 64) {
			for (int x = 0; x < loaded.getWidth(); x += 64) {
				BufferedImage compatible = gc.createCompatibleImage(64, 64,
						Transparency.TRANSLUCENT);
				Graphics g = compatible.getGraphics();
				// Drawing the sheet at a negative offset copies just the 64x64 window at (x,y)
				// into the tile.
				g.drawImage(loaded, -x, -y, this);
				tiles.addElement(compatible);
			}
		}
		Image[] ret = new Image[tiles.size()];
		tiles.copyInto(ret);
		return ret;
	}

	public Image[] getFloor(int i) {
		floor[i] = getImageTiles(cityPicsPath + i + ".png");
		Image[] retFloor = new Image[floor[i].length];
		for (int j = 0; j < retFloor.length; j++) {
			// Each tile is 64*zoom/256+1 pixels square, with the source stretched to 4 pixels
			// larger and shifted by -2; at zoom 128 that is 33x33 cut from a 36x36 drawing.
			retFloor[j] = new BufferedImage(
					64 * zoom / 256 + 1, 64 * zoom / 256 + 1,
					BufferedImage.TYPE_4BYTE_ABGR);
			retFloor[j].getGraphics().drawImage(floor[i][j], -2, -2,
					64 * zoom / 256 + 4, 64 * zoom / 256 + 4, null);
		}

		return retFloor;
	}

	/**
	 * 256 is scale 1; all sizes are multiplied by zoom/256.
	 */
	int zoom = 256;
	public Image getHouse(int i) {
		if (house[i] != null)
			return ImageScaler.getScaledInstance(house[i], houseInfo[i][0]
					* zoom / 256, houseInfo[i][1] * zoom / 256);
		house[i] = ImageStore.getOneImage(cityPicsPath + "house" + i + ".png");
		if (house[i] == null)
			return null;

		houseInfo[i][0] = house[i].getWidth(null);
		houseInfo[i][1] = house[i].getHeight(null);
		return ImageScaler.getScaledInstance(house[i], houseInfo[i][0] * zoom
				/ 256, houseInfo[i][1] * zoom / 256);
	}

	public Object getObject(int i) {
		if (i >= objCount)
			return null;
		if (objectAnim[i] != null && objectAnim[i].length > 0) {
			// The number of frames to load is the highest frame index plus one, e.g. {0,1,2,1}
			// loads object<i>a.png to object<i>c.png.
			int rl = 0;
			for (int j = 0; j < objectAnim[i].length; j++)
				rl = rl > objectAnim[i][j] ? rl : objectAnim[i][j];
			rl++;
			Image[] ret = new Image[rl];
			for (int t = 0; t < rl; t++) {
				objectPics[i][t] = ImageStore.getOneImage(cityPicsPath
						+ "object" + i + (char) (97 + t) + ".png");
			}
			// The first frame's size is used to scale every frame.
			objectInfo[i][0] = objectPics[i][0].getWidth(null);
			objectInfo[i][1] = objectPics[i][0].getHeight(null);
			for (int t = 0; t < ret.length; t++)
				ret[t] = ImageScaler.getScaledInstance(objectPics[i][t],
						objectInfo[i][0] * zoom / 256, objectInfo[i][1] * zoom
								/ 256);
			return ret;
		}
		if (object[i] != null)
			return ImageScaler.getScaledInstance(object[i], objectInfo[i][0]
					* zoom / 256, objectInfo[i][1] * zoom / 256);
		object[i] = ImageStore.getOneImage(cityPicsPath + "object" + i + ".png");
		if (object[i] == null)
			return null;
		objectInfo[i][0] = object[i].getWidth(null);
		objectInfo[i][1] = object[i].getHeight(null);
		return ImageScaler.getScaledInstance(object[i], objectInfo[i][0] * zoom
				/ 256, objectInfo[i][1] * zoom / 256);
	}
}
