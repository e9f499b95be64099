/*
 * Draws and drives the client side of a tile-laying board game. getData takes three kinds of
 * server message: putGameData unpacks the bit-packed board into the grid arrays, a state message
 * fills the flag and counter fields, and a player message fills the name, score and reserve
 * arrays. paint redraws the side bar, player list and tile preview on every call, and it rebuilds
 * the cached map image through buildUpField only while newData is set. run, on its own thread,
 * eases kartenPosX/Y toward the targets that centerOn sets, sharing those fields with mouseDrag
 * under the object lock. The mouse handlers turn clicks into send* messages, and localInit must
 * load the image arrays before the first paint indexes them.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.util.ImageColorFilter;
import de.daltatra.client.util.TurnImage;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.FilteredImageSource;

/**
 * This is the Client Code of our Carcassonne Implementation<br>
 * <br>
 * <b>putGameData(int[][] data)</b> takes the binary board-gameState, <b>paint(Graphics g)</b> renders it. <br>
 * In order to send a move back to the server you might use one of the <b>send</b> methods.
 */
public class CCBoard extends LocalPanel implements ClientPanel, Runnable {
	private static final long serialVersionUID = -8181342261994571431L;
	//size of playing area without left bar
	int fieldW = 896; int fieldH = 768;
	//use translucent images for the map
	boolean transMode = true;
	/**
	 * Accepts every mode value; the argument is never read.
	 */
	public boolean hasMode(int mo)
	{
		return true;
	}
	// colors of goods in hub
	Color[] warenCol = {Color.orange.darker(), Color.yellow, Color.red};
	/**
	 * Loaded in localInit from the restFontF, nameFontF and smallFontF keys; paint switches
	 * between them for counters, names and small labels.
	 */
	Font fontRest; Font fontNamen; Font fontSmall;
	final static int abX = 54, abY = 54;
	//offsets of features for rotation
	int offset[] = { -4, -4, -12, -4, -16, -13, 0, -13 };
	//colors for Player Colors
	int[] picCol = {0xff0000, 0xffff00, 0x00ff00, 0x0000ff, 0x808080};
	/**
	 * Lighter companion colors; construct replaces each entry when the matching ColorBig parameter
	 * is present.
	 */
	int[] picColB= {0xff8080, 0xffff80, 0x80ff80, 0x8080ff, 0xc0c0c0};
	/**
	 * paint fetches this again from the master after each clipRect, which drops the map clip
	 * before the side bar is drawn.
	 */
	Graphics backG;
	/**
	 * Indexed by player slot 0..4 and refilled by message 2702; col also colors the king/robber
	 * rings in paint.
	 */
	Color[] col; String spielerName[]; int punkte[]; int[][] reservePoeppel;
	/**
	 * Three 4-bit goods counts per player, cut from bits 10..21 of the packed score in getData.
	 */
	int[][] handelWare;
	// Place for Player List 
	int[] posX = {32,56,32,8};
	int[] posY = {8,32,56,32};
	/**
	 * spielMode is the low two bits of a[5] and picks the reserve layout drawn in paint and
	 * hit-tested in mouseDown; currentMove is the low four bits of a[6], where 3 shows dragon
	 * arrows and 4 hides the tile preview.
	 */
	int spielMode = 2; int kingRobin = 0; int currentMove = -1;
	//bauercount, 0=phase0,1,2
	int[] bauerPlaces = {1, 1, 2};
	// Pictures
	Image warenImg, playField, auswahlImg; 
	/**
	 * localInit replaces this with seven images: indices 0..4 are drawn as tile features via
	 * featTyp-1, and 5 and 6 become dracheImg and feeImg.
	 */
	Image[] featureImg = new Image[5];
	Image dracheImg, feeImg;
	Image noMove, noneDo, burgfMove, geheimMove;
	/**
	 * True only when currentPlayer equals iAmId and iAmId is not -1; getData sets it from each
	 * state message.
	 */
	boolean iAmPlaying = false;
	/**
	 * Set when bit 16 of the current tile word arrives; paint then shows a message with the
	 * preview, and a click on its button clears it and calls sendAccept.
	 */
	boolean displayOutOf = false;
	//Scale (standard=64 pixels per field)
	int zoomFaktor = 64;
	//Current data
	int drehung = 0;
	//Important place for iAmId and currentPlayer
	int anzSpieler = 0, iAmId = -1, currentPlayer = -1, currentAction = -1, currentKarte = -1;
	/**
	 * Comes from message 2701. Entry 0 packs the tile column in bits 0..7 and the row in bits
	 * 16..23. Later entries are placement spots with x in bits 0..2, y in bits 3..5 and the figure
	 * type in bits 6..7. An empty array means no spots are marked.
	 */
	int[] currentPlace = new int[0];
	/**
	 * Shown as the counter under the preview; a[3] overwrites it.
	 */
	int stapelRest = 71;
	int round = 0; 
	/**
	 * Set by buildUpField to the tile named by currentPlace[0] and reset to -1 at each rebuild;
	 * mouseUp uses them with selFeldDreh to hit-test spots.
	 */
	int selFeldX = -1, selFeldY = -1;
	int selFeldTyp = -1, selFeldDreh = -1;
	/**
	 * Grid size in tiles, taken from inp[0][0] and inp[0][1]; every grid index is x+y*feldWidth.
	 */
	int feldWidth = 0, feldHeight= 0;
	//flags for chaning with data incomming
	boolean newData = false, karteChanged = false;
	// Size and position of map 
	int kartenPosX = 0, kartenPosY = 0;
	/**
	 * Pixel size of playField, (feldWidth+1)*zoomFaktor per axis, which leaves half a tile of
	 * margin on each side.
	 */
	int kartenWidth = 0, kartenHeight = 0;
	/**
	 * When false, buildUpField picks the zoom from getBestZoomFaktor and paint recenters the map
	 * on every frame through positionKarte.
	 */
	boolean userZoom = false;
	
	/**
	 * mouseDown clears it, and a drag of more than 4 px or a handled mouseUp sets it again, so
	 * mouseUp acts at most once per press.
	 */
	boolean noClick = true;
	//Zooms without autozoom
	int zooms[] = {48,56,64,80};
	/**
	 * downX/Y hold the last pointer position for drag deltas and pressX/Y the press point; figSel
	 * is the chosen figure kind, compared with spot type bits and used to index ritter.
	 */
	int downX = -1, downY = -1, pressX = -1, pressY = -1, figSel = 0;
	/**
	 * The tile to center on after a rebuild, recorded by buildUpField from the current-tile
	 * markers.
	 */
	int cX = 0, cY = 0;
	/**
	 * Destination of the scroll animation in run; the targetOff pair is the pixel offset of the
	 * tile that centerOn was given.
	 */
	int targetX = 0, targetY = 0, targetOffX = 0, targetOffY = 0;
	/**
	 * run reads this without the lock, then checks it again inside synchronized(this), because
	 * mouseDrag can clear it in between.
	 */
	volatile boolean scroll = false;
	//special modes
	boolean koenigsMode = false, drachenMode = false, canChooseOther = false;
	/**
	 * dragonCount is bits 17..19 of a[6] and burgFrauMove is bits 21..22.
	 */
	int dragonCount = 0, burgFrauMove = 0;
	// simple drawing mode used on Java 1.1
	boolean isSimple = false;
	// Colors
	Color transWhite, transYellow, transRed;
	// array of feature blocks
	int[] feld, figs, features;
	//images of common pictures
	Image carcStuffImg[];
	/**
	 * ritter holds five tinted copies of each of the four ritterSrc figures, indexed color +
	 * kind*5.
	 */
	Image ritter[], ritterSrc[];
	/**
	 * Seventy-four tile images, passed to TurnImage to produce the rotated versions.
	 */
	Image carcassonneImg[];
	/**
	 * dragonDirs is a 4-bit mask from bits 4..7 of a[6], with one bit per arrow drawn around the
	 * dragon; anzDrachen and anzGeheim are the next two 4-bit fields.
	 */
	int dragonDirs = 0, anzGeheim = 0, anzDrachen = 0;
	/**
	 * turnIt(type, rotation) returns a rotated tile image; both callers flush it after use.
	 */
	TurnImage turnImage;
	//**********************************************************************
	//
	// The structure of the game data array is:
	// int[2][]; [0][0..1] Columns, rows // [0][2...] tile data, see below
	//           [1][0...] Figure data
	// Tile data consists of:
	//           bit 0..1 rotation, bit 2..8 tile type
	//           bit 9..14 row, bit 16..21 column
	//           bit 24..27 feature
	//           bit 29 red field marker, bit 30 a figure follows in [1]
	//         Figures:
	//           bit 12 fairy
	//           bit 13 dragon
	//           bit 6..7 figure kind
	//           bit 8-10 figure color (0-Red, 1-Yellow, 2-Green, 3-Blue, 4-Grey)
	//           bit 0..5 figure position, x,y 3-bit (coordinates on the map block, *8 for absolute coordinates)
	public void putGameData(int[][] inp)
	{
		// Copy gameData into local context
		int c1 = 0;
		// The tile words start at inp[0][2]. inp[1] is consumed in order, one figure word for each
		// tile that has bit 30 set, so both arrays must be in the same order.
		feldWidth = inp[0][0]; feldHeight = inp[0][1];
		// Initialise grid
		feld = new int[feldWidth*feldHeight]; figs = new int[feldWidth*feldHeight];
		features = new int[feldWidth*feldHeight];
		// -1 marks an empty cell; buildUpField skips such cells in both drawing passes.
		for (int i = 0; i < feld.length; i++) feld[i] = -1;
		//Fill in Data from the tiles
		for (int i = 2; i < inp[0].length; i++)
		{
			// For example, the word (3<<16)|(2<<9)|5 gives ix 3, iy 2 and a feld value of 5, which
			// means rotation 1 and type 1; each coordinate can range over 0..63.
			int ix = (inp[0][i]>>16)&63, iy = (inp[0][i]>>9)&63, feat = (inp[0][i]>>24)&15;
			// Keeps bits 0..8, the rotation and the type; the marker bits are ORed in afterwards.
			feld[ix+iy*feldWidth] = (inp[0][i]&511);
			// Stores the feature code in bits 6..9 with spot 9 in the low six bits, which is x 1,
			// y 1 in eighths of a tile, the same layout as a figure word.
			if (feat != 0) features[ix+iy*feldWidth] = (feat<<6)|9;
			else features[ix+iy*feldWidth] = -1;
			// c1 advances only for flagged tiles, so the nth flagged tile takes inp[1][n-1].
			if (((inp[0][i]>>30)&1)==1) figs[ix+iy*feldWidth] = inp[1][c1++];
			else figs[ix+iy*feldWidth] = -1;
			// Copies the red-field flag into the same bit of feld, where buildUpField looks for
			// it.
			if (((inp[0][i]>>29)&1)==1) { feld[ix+iy*feldWidth] |= 0x20000000; }
		}
		// Fill in Data from the current tile
		System.out.println("Figuren auf feld:"+c1);
		// This uses currentKarte from the latest state message. With no tile in hand, the
		// second-to-last tile gets bit 31 and the last tile gets bit 30; otherwise the last tile
		// gets only bit 31.
		if (currentKarte == -1)
		{
			if (inp[0].length > 1)
			{
				// Setting bit 31 makes the feld value negative; buildUpField still sees it as set
				// because it tests != -1 and reads the marker with >>>.
				int ix = (inp[0][inp[0].length-2]>>16)&63, iy = (inp[0][inp[0].length-2]>>9)&63;
				// Previous Roture
				feld[ix+iy*feldWidth] |= 0x80000000;
			}
			int ix = (inp[0][inp[0].length-1]>>16)&63, iy = (inp[0][inp[0].length-1]>>9)&63;
			// Current Roture
			feld[ix+iy*feldWidth] |= 0x40000000;
		}
		// Show position of last one
		else
		{
			int ix = (inp[0][inp[0].length-1]>>16)&63, iy = (inp[0][inp[0].length-1]>>9)&63;
			// Current Roture
			feld[ix+iy*feldWidth] |= 0x80000000;
		}
		// Tells the next paint to rebuild playField.
		newData = true;
	}
	//**********************************************************************
	// Rotate x around y in rotated state
	public int drehMapX(int x, int y, int dreh)
	{
		// Rotates a point on the 0..6 grid by quarter turns around its center 3; for example, with
		// dreh 1, (5,3) becomes x 3 (and y 5 in drehMapY).
		x -= 3; y -= 3;
		if (dreh == 1)
			return 3-y;
		if (dreh == 2 )
			return 3-x;
		if (dreh == 3 )
			return 3+y;
		return 3+x;
	}
	//**********************************************************************
	// Rotate x around y in rotated state
	public int drehMapY(int x, int y, int dreh)
	{
		// Y counterpart of drehMapX with the same center and turn direction: dreh 1 maps (5,3) to
		// y 5.
		x -= 3; y -= 3;
		if (dreh == 1)
			return 3+x;
		if (dreh == 2 )
			return 3-y;
		if (dreh == 3 )
			return 3-x;
		return 3+y;
	}
	//**********************************************************************
	// Compute the best zoom factor for the current map size on the canvas
	public int getBestZoomFaktor()
	{
		// Starts at 64 px per tile and shrinks only along an axis whose map would fill the area,
		// dividing by tile count plus one for the margin. For example, with feldWidth 20 and
		// fieldW 896, 1280 >= 896 gives 896/21 = 42; a height of 10 keeps 64, so 42 is returned.
		int ret = 64; int z1 = 64, z2 = 64;
		if (feldWidth*64 >= fieldW)
			z1 = fieldW/(feldWidth+1);
		if (feldHeight*64 >= fieldH)
			z2 = fieldH/(feldHeight+1);
		if (z1 < z2)
			ret = z1;
		else
			ret = z2;
		return ret;
	}
	//**********************************************************************
	// Draw the field (playing area)
	public void buildUpField()
	{
		// Destroy the current field image (if necessary
		if (playField != null)
		{
			// Releases the old image's resources before one of the new size is made.
			playField.flush();
			playField = null;
		}
		// Tries a translucent image first; if that throws, transMode becomes false for good and
		// the next pass creates an opaque image through the master instead.
		while (playField == null)
		{
			// Compute Scale factor
			if (!userZoom)
				zoomFaktor = getBestZoomFaktor();
			// Create the final image
			if (transMode)
			{
			try
			{
				GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
			    	.getDefaultScreenDevice().getDefaultConfiguration();
				// The extra tile per axis makes room for the half-tile margin, since each tile is
				// drawn at an offset of zoomFaktor/2.
				playField = gc.createCompatibleImage((feldWidth+1)*zoomFaktor,  (feldHeight+1)*zoomFaktor,
						java.awt.Transparency.TRANSLUCENT);
			}
			catch (Throwable ex)
			{
				transMode = false;
			}
			}
			// Fallback if this is not successful
			if (!transMode)
			{
				playField = master.createImage((feldWidth+1)*zoomFaktor, (feldHeight+1)*zoomFaktor);
			}
		}
		// If there is at least one field to put in the background (below)
		if (feldWidth > 0)
		{
			// No Feature selected
			selFeldX = -1; selFeldY = -1;
			// Get the graphic
			Graphics backG1 = playField.getGraphics();
			backG1.setColor(new Color(150,150,150));
			// Only the opaque image gets the tiled 128 px background; the translucent one stays
			// empty so paint's background shows through.
			if (!transMode)
			{
				for (int x = 0; x < (feldWidth+1)*zoomFaktor; x+=128)
				{
					for (int y = 0; y < (feldHeight+1)*zoomFaktor; y+=128)
					{
						backG1.drawImage(carcStuffImg[2], x, y, null);
					}
				}
			}
			// Store canvas coordinates
			kartenWidth = (feldWidth+1)*zoomFaktor; kartenHeight = (feldHeight+1)*zoomFaktor;
			// Reused by each feature, spot and figure below as the in-tile pixel offset of the
			// current eighth-grid point.
			int bx = 0, by = 0;
			// Paint all field blocks
			for (int y = 0; y < feldHeight; y++)
				for (int x = 0; x < feldWidth; x++)
				{
					// field is 'set'
					if (feld[x+y*feldWidth] != -1)
					{
						// Get internal information from block
						int feature = features[x+y*feldWidth];
						// The low two bits are the rotation and the next seven bits the type index
						// handed to turnIt.
						int d = feld[x+y*feldWidth] & 3;
						int typ = (feld[x+y*feldWidth]>>2)&127;
						// Get rotated graphics of tile
						Image src = turnImage.turnIt(typ, d);
						// get image left upper corner positions
						int gx = x * zoomFaktor + zoomFaktor / 2;
						int gy = y * zoomFaktor + zoomFaktor / 2;
						// Paint graphics on background
						backG1.setColor(new Color(0,0,0,64));
						// A translucent black square, 3 px down and right, draws the tile's
						// shadow.
						backG1.fillRect(gx+3, gy+3, zoomFaktor,zoomFaktor);
						backG1.drawImage(src, gx, gy, 
								zoomFaktor, zoomFaktor, null);
						backG1.drawImage(carcStuffImg[10], gx, gy, 
								zoomFaktor, zoomFaktor, null);
						// If this is an previous or (our) current roture marker
						if (currentPlayer >= 0 && (feld[x+y*feldWidth]>>>30) != 0)
						{
							backG1.setColor(transYellow);
							// Other player of ours
							if (((feld[x+y*feldWidth]>>30)&1) == 1)
							{
								backG1.setColor(transWhite);
								cX = x; cY = y;
							}
							// In simple mode the colors are opaque, so only an outline is drawn to
							// keep the tile visible.
							if (isSimple)
								backG1.drawRect(gx, gy, zoomFaktor-1, zoomFaktor-1);
							else
								backG1.fillRect(gx,gy, zoomFaktor-1, zoomFaktor-1);
						}
						// If this is a current roture marker (ours)
						if (currentPlayer >= 0 && ((feld[x+y*feldWidth]>>29)&1) != 0)
						{
							backG1.setColor(transRed);
							cX = x; cY = y;
							if (isSimple)
								backG1.drawRect(gx, gy, zoomFaktor-1, zoomFaktor-1);
							else
								backG1.fillRect(gx,gy, zoomFaktor-1, zoomFaktor-1);
						}
						// If this field has features on it
						if (feature > -1)
						{
							// Get feature type and move position
							int featTyp = (feature>>6)&15, featTyp2 = -1;
							if (featTyp == 5)
								featTyp = -1;
							if (featTyp == 9)
								featTyp = 5;
							if (featTyp == 7)
								featTyp = 1;
							if (featTyp == 10)
							{
								featTyp =1; featTyp2 = 5;
							}
							if (featTyp > 5)
								featTyp = -1;
							// The low six bits are the spot in eighths of a tile, three bits per
							// axis.
							int dx = (feature>>0)&7, dy = (feature>>3)&7;
							// Rotate into draw position
							for (int r = 0; r < d; r++)
							{
								// Each quarter turn maps (dx,dy) to (7-dy,dx); for example, (1,1)
								// becomes (6,1) after one turn and (6,6) after two.
								int dx2 = 7-dy;
								dy = dx;
								dx = dx2;
							}
							// Draw the feature
							bx = dx * zoomFaktor / 8;
							by = dy * zoomFaktor / 8;
							// for '1' use no offset
							if (featTyp > 0)
							{
								// Slot 1 uses a small 10x11 image nudged by -1; the other slots
								// use 24x21 images moved by the offset pair for this rotation, all
								// scaled by zoomFaktor/64.
								int rx = (featTyp == 1 ? -1 : offset[d*2])  * zoomFaktor / 64;
								int ry = (featTyp == 1 ? -1 : offset[d*2+1]) * zoomFaktor / 64;
								backG1.drawImage(featureImg[featTyp-1], 
										gx+bx-1+rx, gy+by-1+ry, 
										zoomFaktor*(featTyp ==1 ? 10 : 24)/64, 
										zoomFaktor*(featTyp ==1 ? 11 : 21)/64, null);
							}
							// Draw a second one if nesecary
							if (featTyp2 > -1)
							{
								featTyp = featTyp2;
								// The second feature always starts at spot (6,6) before rotation,
								// whatever the first spot was.
								dx = 6; dy = 6;
								// Rotate into draw position
								for (int r = 0; r < d; r++)
								{
									int dx2 = 7-dy;
									dy = dx;
									dx = dx2;
								}
								// Draw the feature
								bx = dx * zoomFaktor / 8;
								by = dy * zoomFaktor / 8;
								// for '1' use no offset
								if (featTyp > 0)
								{
									int rx = (featTyp == 1 ? -1 : offset[d*2])  * zoomFaktor / 64;
									int ry = (featTyp == 1 ? -1 : offset[d*2+1]) * zoomFaktor / 64;
									backG1.drawImage(featureImg[featTyp-1], 
											gx+bx-1+rx, gy+by-1+ry, 
											zoomFaktor*(featTyp ==1 ? 10 : 24)/64, 
											zoomFaktor*(featTyp ==1 ? 11 : 21)/64, null);
								}
							}
						}
						// Mark the selectable field positions
						if (currentPlace.length > 0)
						{
							// Only the tile named by currentPlace[0] gets spot markers; its type
							// and rotation are kept for the hit test in mouseUp.
							int cpx = currentPlace[0]&255, cpy = (currentPlace[0]>>>16)&255;
							if (x == cpx && y == cpy)
							{
								selFeldX = x; selFeldY = y; selFeldTyp = typ; selFeldDreh = d;
								for (int i = 1; i < currentPlace.length; i++)
								{
									int dx = (currentPlace[i]>>0)&7, dy = (currentPlace[i]>>3)&7;
									int typFig = (currentPlace[i]>>6)&3;
									// Only spots for the figure kind chosen in figSel are marked,
									// so changing figSel needs a rebuild.
									if (typFig == figSel)
									{
										for (int r = 0; r < d; r++)
										{
											int dx2 = 7-dy;
											dy = dx;
											dx = dx2;
										}
										bx = dx * zoomFaktor / 8;
										by = dy * zoomFaktor / 8;
										backG1.setColor(Color.white);
										// Each marker is a raised white square one eighth of a
										// tile wide, with a black frame one pixel outside it.
										backG1.fill3DRect(gx+bx, gy+by, zoomFaktor / 8, zoomFaktor / 8, true);
										backG1.setColor(Color.black);
										backG1.drawRect(gx+bx-1, gy+by-1, zoomFaktor / 8+1, zoomFaktor / 8+1);
									}
								}
							}
						}
						// Releases the rotated image's resources once the tile has been drawn.
						src.flush();
					}
				}
			//Paint Figures
			for (int y = 0; y < feldHeight; y++)
				for (int x = 0; x < feldWidth; x++)
				{
					// A second pass over the grid, so figures are drawn over every tile, including
					// neighbours painted later in the first pass.
					if (feld[x+y*feldWidth] != -1)
					{
						int fig = figs[x+y*feldWidth];
						int d = feld[x+y*feldWidth] & 3;
						int gx = x * zoomFaktor + zoomFaktor / 2;
						int gy = y * zoomFaktor + zoomFaktor / 2;
						//if dragon
						if (fig > -1 && ((fig>>13)&1) == 1)
						{
							if (currentMove == 3)
							{
							if ((dragonDirs&1) != 0)
								backG1.drawImage(carcStuffImg[6], gx+24*zoomFaktor/64,gy                              ,
									16*zoomFaktor / 64, 16*zoomFaktor / 64, null);
							if ((dragonDirs&2) != 0)
								backG1.drawImage(carcStuffImg[5], gx+48*zoomFaktor/64,gy+32*zoomFaktor/64,
									16*zoomFaktor / 64, 16*zoomFaktor / 64, null);
							if ((dragonDirs&4) != 0)
								backG1.drawImage(carcStuffImg[6], gx+24*zoomFaktor/64,gy+64*zoomFaktor/64,
									16*zoomFaktor / 64, -16*zoomFaktor / 64, null);
							if ((dragonDirs&8) != 0)
								backG1.drawImage(carcStuffImg[5], gx+16*zoomFaktor/64,gy+32*zoomFaktor/64,
									-16*zoomFaktor / 64, 16*zoomFaktor / 64, null);
							}
							backG1.drawImage(dracheImg, gx,gy,
									64*zoomFaktor / 64, 64*zoomFaktor / 64, null);
							// Clearing fig keeps a dragon tile from also drawing a regular figure.
							fig = -1;
						}
						if (fig > -1)
						{
							// Kind (bits 6..7) and color (bits 8..10) select ritter[color+kind*5];
							// for example, yellow kind 2 is index 11.
							int figTyp = (fig>>6)&3; int farbe = (fig>>8)&7;
							int dx = (fig>>0)&7, dy = (fig>>3)&7;
							// Bring into draw position
							for (int r = 0; r < d; r++)
							{
								int dx2 = 7-dy;
								dy = dx;
								dx = dx2;
							}
							bx = dx * zoomFaktor / 8;
							by = dy * zoomFaktor / 8;
							//Draw figure of this player
							backG1.drawImage(ritter[farbe+figTyp*5], 
									gx + bx - 6*zoomFaktor/64 , gy + by - 6*zoomFaktor/64  ,
									20*zoomFaktor / 64, 20*zoomFaktor / 64, null);
							//Draw fairy
							if (((fig>>12)&1) == 1)
								backG1.drawImage(feeImg, 
										gx + bx - 6*zoomFaktor/64 , gy + by + 2*zoomFaktor/64  ,
										10*zoomFaktor / 64, 12*zoomFaktor / 64, null);
						}
					}
				}
			// After drawing, newData is cleared and the view is centered on cX/cY, which falls
			// back to (0,0) when those lie outside the current grid.
			backG1.dispose();
		}
		// refresh done
		newData = false;
		// Map the current last set tile from canvas
		if (cX < feldWidth && cX >= 0 && cY < feldHeight && cY >= 0)
			centerOn(cX, cY);
		else
			centerOn(0, 0);
		return;
	}
	//**********************************************************************
	public CCBoard()
	{
		// All player arrays have a fixed five slots, matching the five figure colors.
		col = new Color[] {new Color(255, 0, 0), new Color(255, 255, 0), new Color(0, 255, 0),
				new Color(0, 0, 255), new Color(100, 100, 100)};
		spielerName = new String[] {"", "", "", "", ""};
		punkte = new int[5];
		reservePoeppel = new int[5][4];
		handelWare = new int[5][3];
	}
	public void construct(Client master)
	{
		// The master must be set by super.construct before its parameters are read. Each color
		// parameter is read as hex, so "00ff00" gives 0x00ff00, and a value that is not hex makes
		// parseInt throw.
		super.construct(master);
		for (int i = 0; i < 5; i++)
		{
			int wi = picCol[i];
			String w = master.med.getParameter("CarcassonneColor"+(i+1));
			if (w != null)
				wi = Integer.parseInt(w.trim(), 16);
			picCol[i] = wi;
			wi = picColB[i];
			w = master.med.getParameter("CarcassonneColorBig"+(i+1));
			if (w != null)
				wi = Integer.parseInt(w.trim(), 16);
			picColB[i] = wi;
			col[i] = new Color(picCol[i]);
		}
	}
	//**********************************************************************
	/**
	 * Animate the scrolling of the map
	 */
	public void run()
	{
		// Runs until the inherited quit flag is set, ticking every 50 ms while scrolling and
		// polling every 500 ms otherwise.
		while (!quit)
		{
			if (scroll)
			{
				synchronized (this)
				{
				if (scroll)
				{
				int fx = kartenPosX, fy = kartenPosY;
				if (targetX != kartenPosX)
					kartenPosX += (targetX-kartenPosX)/10+(targetX > kartenPosX ? 1 : -1);
				if (targetY != kartenPosY)
					kartenPosY += (targetY-kartenPosY)/10+(targetY > kartenPosY ? 1 : -1);
				// Once a step is 1 px or less, the position snaps to the target.
				if (fx-kartenPosX >= -1 && fx-kartenPosX <= 1)
					kartenPosX = targetX;
				if (fy-kartenPosY >= -1 && fy-kartenPosY <= 1)
					kartenPosY = targetY;
				// A tick with no movement on either axis ends the animation.
				if (fx == kartenPosX && fy == kartenPosY)
					scroll = false;
				}
				}
				repaint();
				try
				{
				Thread.sleep(50);
				}
				catch (Exception e) {};
			}
			else
				try
				{				
				Thread.sleep(500);
				}
				catch (Exception e) {};
		}
	}
	//**********************************************************************
	//Handle incomming data
	public void getData(int typ, Data dat)
	{
		// Dispatches on the message code; any other code is ignored.
		switch (typ)
		{
			// Gamedata for setting the gamefield
			case 2700:
				// The first vector element is the two-row board array that putGameData expects.
				putGameData((int[][])dat.v.elementAt(0));
				karteChanged = true;
				repaint();
				break;
			// Special Object-> change state variables
			case 2701:
				// a[0..4] are the player count, own id, current player, remaining tiles and the
				// current tile word, or -1 when no tile is held.
				int[] a = (int[])dat.v.elementAt(0);
				anzSpieler = a[0]; iAmId = a[1];
				currentPlayer = a[2]; stapelRest = a[3];
				currentKarte = a[4];
				// Bit 16 requests the message; masking to 127 also clears bits 7..10, so paint
				// then shows no preview feature.
				if (currentKarte > -1 && (((currentKarte>>16)&1) == 1))
				{
					displayOutOf = true;
					currentKarte &= 127;
				}
				else
					displayOutOf = false;
				// a[5] packs the mode in bits 0..1, the king flag in bit 2, the dragon flag in bit
				// 3, and from bit 8 the value paint decodes for the king and robber.
				spielMode = a[5] &3;
				koenigsMode = ((a[5]&4) == 4) ? true : false;
				kingRobin = a[5]>>8;
				drachenMode = ((a[5]&8) == 8) ? true : false;
				// a[6] packs the move in bits 0..3, the arrow mask in bits 4..7, two counters in
				// bits 8..15, the choose flag in bit 16, the dragon count in bits 17..19 and
				// burgFrauMove in bits 21..22.
				currentMove = a[6] & 15;
				canChooseOther = (((a[6]>>16)&1) == 1) ? true : false;
				dragonCount = (a[6]>>17)&7;
				burgFrauMove = (a[6]>>21) &3; 
				dragonDirs = (a[6]>>4)&15; anzDrachen = (a[6]>>8)&15; anzGeheim = (a[6]>>12)&15;
				currentPlace = (int[])dat.v.elementAt(1);
				System.out.println("Dragon Dirs: "+dragonDirs);
				karteChanged = true;
				if (currentPlayer == iAmId && iAmId != -1)
					iAmPlaying = true;
				else
					iAmPlaying = false;
				break;
			// Full player data information
			case 2702:
				// Reads five triples in order: name, Integer score, and int[] reserve.
				int c1 = 0;
				for (int i = 0; i < 5; i++)
				{
					spielerName[i] = (String)dat.v.elementAt(c1++);
					punkte[i] = (Integer)dat.v.elementAt(c1++);
					// For example, a packed value of (2<<10)|57 gives goods 2, 0, 0 and a score of
					// 57.
					handelWare[i][0] = ((punkte[i]>>10)&15);
					handelWare[i][1] = ((punkte[i]>>14)&15);
					handelWare[i][2] = ((punkte[i]>>18)&15);
					punkte[i] &= 1023;
					reservePoeppel[i] = (int[])dat.v.elementAt(c1++);
				}
				// In mode 1 the selection falls back to kind 0 when this player has no figure left
				// in reserve slot 1.
				if (iAmId > -1)
					if (reservePoeppel[iAmId][1] == 0 && spielMode ==1) figSel = 0;
				repaint();
				break;
		}
	}
	//**********************************************************************
	// Initialise the object specific data
	public void init(String params)
	{
		// With Altcolors "on", this replaces the colors set in construct before super.init runs.
		String alt = master.med.getParameter("Altcolors");
		if (alt != null && alt.equalsIgnoreCase("on"))
		{
			picCol[0] = 0x660099;
			picCol[1] = 0x0099FF;
			picCol[2] = 0xFFCC00;
			picCol[3] = 0xFF0000;
			picCol[4] = 0x99FFCC;
			col[0] = new Color(102,  0, 160);
			col[1] = new Color(0, 160 , 255);
			col[2] = new Color(255, 204,  0);
			col[3] = new Color(255,  0,   0);
			col[4] = new Color(160, 255, 204);
		}
		super.init(params);
	}
	protected boolean localInit()
	{
		fontRest = getFontLocal("restFontF");
		fontNamen = getFontLocal("nameFontF");
		fontSmall = getFontLocal("smallFontF");
		// Every image is registered under tracker ID 5, so one wait covers all of them.
		MediaTracker ned = new MediaTracker(this);
		String[] cceNames = new String[] {"bg.jpg", "ausdemspiel.gif", "ccbg.gif", "lay_king.jpg"};
		String[] budNames = new String[] {"dragonOver.gif", "rightArrow.gif", "upArrow.gif",
			"dracheAktiv.png", "tunnelAktiv.png", "dracheCounter.png", "rahmen.png"};
		String[] hubNames = new String[] {"handelW.gif"};
		String[] featureNames = {"wappen.gif", "fass.gif", "getreide.gif", "tuch.gif", "burgfrau.gif",
				"drache.gif", "fee.gif"};
		String[] moveNames = {"noMove.gif", "noneDo.gif", "burgfrauMove.gif", "geheimMove.gif"};
		// choose graphics depending on Java version
		isSimple = false;
		// The four-argument Color constructor with alpha is not available before Java 1.2, so 1.1
		// gets GIF variants, opaque colors and outline drawing.
		if (System.getProperty("java.version").startsWith("1.1."))
		{
			budNames = new String[] {"dragonOver.gif", "rightArrow.gif", "upArrow.gif",
				"dracheAktiv.gif", "tunnelAktiv.gif", "dracheCounter.gif", "rahmen.gif"};
			isSimple = true;
			transWhite = Color.white;
			transYellow = Color.yellow;
			transRed = Color.red;
		}
		else
		{
			transWhite = new Color(255,255,255,64);
			transYellow = new Color(255,255,128,64);
			transRed = new Color(255,160,160,64);
		}
		// carcStuffImg is one flat array: indices 0..3 hold the first group, 4..10 the bud/ files
		// and 11 the hub/ image.
		String[][] catNames = {cceNames, budNames, hubNames};
		String[] catDirs = {"", "bud/", "hub/"};
		int[] catSizes = new int[catNames.length];
		int fullSize = 0;
		for (int cat = 0; cat < catSizes.length; cat++)
		{
			catSizes[cat] = catNames[cat].length;
			fullSize += catSizes[cat];
		}
		//all Stuff Image of common Pics
		carcStuffImg = new Image[fullSize];
		// j counts within the current group and resets to 0 when the group is used up, moving cat
		// to the next directory.
		for (int i = 0, j = 0, cat = 0; i < carcStuffImg.length; i++,j++)
		{
			if (j >= catSizes[cat])
			{
				j = 0; cat++;
			}
			carcStuffImg[i] = getImageLocal(catDirs[cat]+catNames[cat][j]);
			ned.addImage(carcStuffImg[i], 5);
		}
		// copy hub Wares pointer
		warenImg = carcStuffImg[cceNames.length+budNames.length];
		carcassonneImg = new Image[74];
		for (int i = 0; i < carcassonneImg.length; i++)
		{
			// These load through getImage, not getImageLocal like the other images.
			carcassonneImg[i] = getImage("karten/carso"+(i+1)+".gif");
			ned.addImage(carcassonneImg[i], 5);
		}
		ritterSrc = new Image[4];
		for (int i = 0; i <4; i++)
		{
			ritterSrc[i] = getImageLocal("poeppel/fig"+i+(isSimple ? ".gif" : ".png"));
			ned.addImage(ritterSrc[i], 5);
		}
		featureImg = new Image[featureNames.length];
		for (int i = 0; i < featureImg.length; i++)
		{
			featureImg[i] = getImageLocal("features/"+featureNames[i]);
			ned.addImage(featureImg[i], 5);
		}
		// Copy pointers, if necessary, for easy access
		dracheImg = featureImg[5]; feeImg = featureImg[6];
		Image[] moveImg = new Image[moveNames.length];
		for (int i = 0; i < moveImg.length; i++)
		{
			moveImg[i] = getImageLocal("moves/"+moveNames[i]);
			ned.addImage(moveImg[i], 5);
		}
		// Copy pointers, if necessary, for easy access
		noMove = moveImg[0]; noneDo = moveImg[1]; burgfMove = moveImg[2]; geheimMove = moveImg[3];
		try
		{
		// checkID with true starts loading and waitForID blocks until it is done; an exception is
		// swallowed and setup continues.
		ned.checkID(5, true);
		ned.waitForID(5);
		}
		catch (Exception e) {};
		//get colored figures
		turnImage = new TurnImage(carcassonneImg, 74);
		// The tinting needs picCol final, so any color changes made by construct or init must come
		// before this point.
		ritter = new Image[5*ritterSrc.length];
		for (int i = 0; i < 5; i++)
		{
			for (int j = 0; j < ritterSrc.length; j++)
			{
				// Each figure is run through ImageColorFilter with one player color; a second wait
				// below loads these derived images before localInit returns.
				ritter[i+j*5] = createImage(new FilteredImageSource(ritterSrc[j].getSource(),
					new ImageColorFilter(picCol[i], true)));
				ned.addImage(ritter[i+j*5], 5);
			}
		}
		try
		{
		ned.checkID(5, true);
		ned.waitForID(5);
		}
		catch (Exception e) {};
		return true;
	}
	//**********************************************************************
	// Send back a single value to server
	public synchronized void sendWert(int s)
	{	
		// Every game action goes out as message 2700 with one packed Integer.
		Data dat = master.makeData(2700);
		dat.v.addElement(new Integer(s));
		master.sendDataObject(dat);
	}
	// Quit a player selection block
	public synchronized void sendAccept()
	{
		Data dat = master.makeData(2700);
		// A fixed value that the server reads as accepting the message.
		dat.v.addElement(new Integer(1073741824));
		master.sendDataObject(dat);
	}
	// Place a figure on the given coordinates
	public synchronized void sendSit(int x, int y, int figurenArt)
	{
		Data dat = master.makeData(2700);
		// Packs x in bits 0..7, y from bit 8 and the kind from bit 16, plus bit 29; for example,
		// sendSit(255,255,0) sends 0x2000FFFF.
		dat.v.addElement(new Integer((0x20000000 | x | y << 8 | figurenArt<<16)));
		master.sendDataObject(dat);
	}
	// Place a tile on the given coordinates with the given rotation
	public synchronized void sendPlace( int x, int y, int dreh)
	{
		System.out.println("sendPlace:"+x+","+y);
		Data dat = master.makeData(2700);
		// Packs the rotation from bit 16; for example, sendPlace(3,4,1) sends 0x10403.
		dat.v.addElement(new Integer(((dreh << 16) | x | y << 8)));
		master.sendDataObject(dat);
	}
	// Request a tile position 
	public synchronized void sendKartenSelect(int x, int y)
	{
		System.out.println("sendSelKarte:"+x+","+y);
		Data dat = master.makeData(2700);
		// Bits 29 and 30 both set mark a select request, not a sit or place.
		dat.v.addElement(new Integer(((0x60000000) | x | y << 8)));
		master.sendDataObject(dat);
	}
	/**
	 * Send a text string.
	 */
	public synchronized void sendString( String s)
	{	
		// Message 1 carries text, not a packed game value.
		Data dat = master.makeData(1);
		dat.v.addElement(s);
		master.sendDataObject(dat);
	}
	//**********************************************************************
	//Center (and move) the view to a given tile position.
	public void centerOn(int x, int y)
	{
		// Only changes a target when the tile would lie within one tile of a view edge, leaving
		// the view still otherwise.
		targetOffX = (x+1) * zoomFaktor; targetOffY = (y+1) * zoomFaktor;
		if (targetOffX < -kartenPosX + zoomFaktor)
			targetX = - targetOffX + zoomFaktor;
		if (targetOffX > -kartenPosX + fieldW - 1* zoomFaktor)
			targetX = - targetOffX + fieldW - 1* zoomFaktor;
		if (targetOffY < -kartenPosY + zoomFaktor)
			targetY = - targetOffY + zoomFaktor;
		if (targetOffY > -kartenPosY + fieldH - 1* zoomFaktor)
			targetY = - targetOffY + fieldH - 1* zoomFaktor;
		// A map smaller than the area is always centered on that axis, overriding the edge rule.
		if (kartenWidth < fieldW)
			targetX = (fieldW - kartenWidth) / 2;
		if (kartenHeight < fieldH)
			targetY = (fieldH - kartenHeight) / 2;
		scroll = true;
	}
	public void positionKarte()
	{
		// The result is negative when the map is larger than the area, which places its middle at
		// the middle of the view.
		kartenPosX = fieldW / 2 - kartenWidth / 2; 
		kartenPosY = fieldH / 2 - kartenHeight / 2;
	}
	//**********************************************************************
	//Scroll the content
	public boolean mouseDrag(Event ev, int x, int y)
	{
		// The master's overlay gets the event first; if it handles it, the map does not move.
		if (master.to.mouseDrag(x, y) )
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		synchronized (this)
		{
		scroll = false;
		if (userZoom)
		{
			int fx = kartenPosX, fy = kartenPosY;
			// Moves the map by the pointer delta; on each axis the old position is restored if
			// less than one tile would stay in view.
			kartenPosX -= (downX-x); kartenPosY -= (downY-y);
			if (kartenPosX < -kartenWidth + zoomFaktor)
				kartenPosX = fx;
			if (kartenPosY < -kartenHeight + zoomFaktor)
				kartenPosY = fy;
			if (kartenPosX > fieldW - zoomFaktor)
				kartenPosX = fx;
			if (kartenPosY > fieldH - zoomFaktor)
				kartenPosY = fy;
			// Setting the targets to the position keeps run from pulling the map back; without
			// userZoom, paint recenters every frame anyway.
			scroll = false; targetX = kartenPosX; targetY = kartenPosY;
			repaint();
		}
		}
		// A drag of more than 4 px from the press turns the gesture into a non-click for mouseUp.
		if (pressX-x < -4 || pressX-x > 4 || pressY-y < -4 || pressY - y > 4)
			noClick = true;
		downX = x; downY = y;
		return true;
	}
	//**********************************************************************
	public boolean mouseDown(Event ev, int x, int y)
	{
		if (master.to.mouseDown(x, y))
		{
			repaint();
			return true;
		}
		x = master.convert(x);
		y = master.convert(y);
		System.out.println("Down: x:"+x+","+y);
		downX = pressX = x; downY = pressY = y; noClick = false;
		if (iAmId > -1)
		{
			// Menu to choose if we want to place a figure
			if (spielMode == 1)
			{
				// The menu row for this player spans y iAmId*48+22..45; in mode 1 the left 21 px
				// choose kind 1 and the next 126 px kind 0.
				if (x >= myWidth() - 152 && x <= myWidth() - 152+21 && y >= iAmId * 48 + 22 && y <= iAmId * 48 + 45)
					figSel = 1;
				if (x >= myWidth() - 152+21 && x <= myWidth() - 152+21+126 && y >= iAmId * 48 + 22 && y <= iAmId * 48 + 45)
					figSel = 0;
			}
			// Menu to choose figures
			if (spielMode == 2)
			{
				if (x >=  myWidth() - 152 && x < myWidth() - 152+4*32 && y >= iAmId * 48 + 22 && y <= iAmId * 48 + 45)
				{
					// Four 32 px cells; for example, a click 70 px into the bar picks kind 2, and
					// newData makes the rebuild show that kind's spots.
					figSel = (x-(myWidth() - 152))/32; newData =true;
				}
			}
			repaint();
		}
		// Message yes 
		if (displayOutOf && x > myWidth()-103 && y > 70 && x <= myWidth()-103+85 && y <= 82)
		{
			// Hides the message at once and sends the acceptance.
			displayOutOf = false; repaint();
			sendAccept();
		}
		return true;
	}
	//**********************************************************************
	public boolean mouseUp(Event ev, int x, int y)
	{
		x = master.convert(x); y = master.convert(y);
		if (!noClick)
		{
			// -9999 marks a click outside the map area; the later branches test for it.
			int kx = -9999, ky = -9999;
			if (x > 4 && y > 4 && y < fieldH + 4 && x < fieldW + 4)
			{
				// Converts to map-image coordinates and subtracts the half-tile margin, so 0 is
				// the left edge of tile 0.
				kx = x - 4 - kartenPosX - zoomFaktor / 2;
				ky = y - 4 - kartenPosY - zoomFaktor / 2;
			}
			// Request the tile
			if (kx > -9999)
			{
				// Adding 128 tiles keeps the numerator positive so division floors for clicks
				// above or left of the map. With zoom 64, kx -10 gives 127 and kx 70 gives 129, so
				// tile 0 is sent as 128.
				int stx = (kx + 128 * zoomFaktor) / zoomFaktor;
				int sty = (ky + 128 * zoomFaktor) / zoomFaktor;
				sendKartenSelect(stx, sty);
			}
			// Place Figure
			if (!ev.metaDown() && currentKarte == -1 && iAmPlaying && x > myWidth()-108 && y > 322 && x < myWidth()-108+64 && y < 386)
				sendSit(255, 255, 0);
			//Place Tile
			if (!ev.metaDown() && currentKarte != -1 && kx > -9999)
			{
				int stx = (kx + 128 * zoomFaktor) / zoomFaktor;
				int sty = (ky + 128 * zoomFaktor) / zoomFaktor;
				sendPlace(stx, sty, drehung);
			}
			//Place figure on current tile
			if (!ev.metaDown() && currentKarte == -1 && kx > -9999)
			{
				//Test if we want to select one field or not
				for (int i = 1; i < currentPlace.length; i++)
				{
					int dx = (currentPlace[i]>>0)&7, dy = (currentPlace[i]>>3)&7;
					for (int r = 0; r < selFeldDreh; r++)
					{
						int dx2 = 7-dy;
						dy = dx;
						dx = dx2;
					}
					int bx = dx * zoomFaktor / 8, by = dy * zoomFaktor / 8;
					// kx is already margin-free, so it is compared with the tile origin plus the
					// rotated spot offset, the same square that buildUpField drew.
					if (kx >= selFeldX * zoomFaktor + bx && kx <= selFeldX * zoomFaktor + (bx + zoomFaktor / 8)&&
							ky >= selFeldY * zoomFaktor + by && ky <= selFeldY * zoomFaktor + (by + zoomFaktor / 8))
					{
						System.out.println("Place click of rand "+i);
						// Sends the spot as stored, before rotation, with the selected figure
						// kind.
						sendSit((currentPlace[i]>>0)&7, (currentPlace[i]>>3)&7, figSel);
					}
				}
			}
			//Determine our zoom action
			if (x > myWidth() - 152 && x < myWidth() - 152 + 150 && y > 251 && y < 276)
			{
				// Five 30 px cells: 0..3 pick a fixed zoom, raised to the best-fit zoom as a
				// minimum, and 4 returns to autozoom; for example, 95 px in gives cell 3, zoom 80.
				int kn = (x - (myWidth() - 152)) / 30;
				if (kn < 4)
				{
					userZoom = true;
					zoomFaktor = zooms[kn];
					// Adapt Zoom to a minimum size
					int z1 = getBestZoomFaktor();
					if (zoomFaktor < z1)
						zoomFaktor = z1;
				}
				else
					userZoom = false;
				buildUpField();
				repaint();
			}
			//Turn tile
			if ((x > myWidth() - 70 && y > 284 && x < myWidth() - 70 + 43 && y < 320) || ev.metaDown())
			{
				// A step of +1 modulo 4; a right-click anywhere also turns the tile this way.
				drehung = (drehung+1)&3;
				karteChanged = true;
				repaint();
			}
			// Turn tile
			if (x > myWidth() - 87 - 43 && y > 284 && x < myWidth() - 87 && y < 320)
			{
				// +3 modulo 4 turns one step back; for example, 0 becomes 3.
				drehung = (drehung+3)&3;
				karteChanged = true;
				repaint();
			}
			// Leave Game
			if (x > myWidth() - 152 && x < myWidth() - 152+39 && y > 373 && y < 389)
			{
				master.sendLeave();
			}
			// Marks the press as used, so a later mouseUp without a new press does nothing.
			noClick = true;		
		}
		return false;
	}
	//**********************************************************************
	//Draw text with border
	public void drawBorderdString(Graphics backG, Color col1, Color col2,String str, int x, int y)
	{
		// Draws the text eight times in col2 at every 1 px offset, then once in col1, which gives
		// a one-pixel outline.
		backG.setColor(col2);
		backG.drawString(str, x+1, y+1);
		backG.drawString(str, x-1, y-1);
		backG.drawString(str, x-1, y+1);
		backG.drawString(str, x+1, y-1);
		backG.drawString(str, x+1, y);
		backG.drawString(str, x-1, y);
		backG.drawString(str, x  , y+1);
		backG.drawString(str, x  , y-1);
		backG.setColor(col1);
		backG.drawString(str, x, y);
	}
	//**********************************************************************
	public void paint(Graphics g)
	{
		//get Double-Buffered Graphic
		backG = master.getOffScreenGraphics();
		// The map area is the panel minus the 152 px side bar, a 4 px border and a 6 px gap;
		// getBestZoomFaktor also reads these values.
		fieldW = myWidth() - 152 - 4 - 6; fieldH = myHeight() - 8; 
		//Build up the map
		if (newData)
			buildUpField();
		//Render Currently selected card
		if (karteChanged)
		{
			if (auswahlImg != null)
				auswahlImg.flush();
			// The preview is the tile type in the low 7 bits at the current rotation, or type 0
			// when no tile is held.
			auswahlImg = turnImage.turnIt(currentKarte == -1 ? 0 : currentKarte & 127, drehung);
		}
		//Frame and side bar background
		backG.setColor(new Color(250, 250, 250));
		backG.draw3DRect(2, 2, myWidth() - 3 - 55, myHeight() - 5, false);
		backG.setColor(new Color(200, 200, 200));
		backG.draw3DRect(3, 3, myWidth() - 3 - 55, myHeight() - 7, false);
		backG.setColor(new Color(180, 180, 180));
		backG.fillRect(myWidth() - 158, 0, 158, myHeight());
		backG.drawImage(carcStuffImg[0], myWidth() - 158, 0, null);
		
		//Flip only the view map
		backG.setColor(new Color(150, 150, 150));
		backG.clipRect(4, 4, fieldW, fieldH);
		// In opaque mode the 128 px background starts at kartenPosX modulo 128, so the texture
		// moves with the map; in translucent mode it starts at 0.
		int x1 = (kartenPosX % 128) - 128;
		if (transMode) x1 = 0;
		for (;x1 < fieldW; x1+=128)
		{
			for (int y1 = (transMode ? 0 : (kartenPosY % 128) - 128); y1 < fieldH; y1+=128)
			{
			//Dont draw if this is directly over the playing field
			if (transMode || x1 < kartenPosX || x1 >= kartenPosX+kartenWidth-128 || y1 < kartenPosY || y1 >= kartenPosY+kartenHeight-128 )
				backG.drawImage(carcStuffImg[2], x1+4, y1+4, null);
			}
		}
		// A fresh graphics object drops the map clip before the side bar is drawn.
		backG = master.getOffScreenGraphics();
		//Draw special move indicators
		int whatsOnTheCard = (currentKarte >> 7)&15;
		if (canChooseOther || whatsOnTheCard == 6 || whatsOnTheCard == 7)
			backG.drawImage(carcStuffImg[8], myWidth() - 96, 280, null);
		if (dragonCount > 0 || whatsOnTheCard == 8)
			backG.drawImage(carcStuffImg[7], myWidth() - 96, 280, null);
		//Current tile Preview
		if (auswahlImg != null)
		{
			// Move 4 shows the status images in place of the tile preview.
			if (currentKarte > -1 && currentMove != 4)
			{
				backG.drawImage(auswahlImg, myWidth() - 108, 322, null);
				if (((currentKarte>>7)&15) != 0)
				{
					//Bring into draw position
					int featTyp = (currentKarte>>7)&15, featTyp2 = -1, dx = 1, dy = 1;
					if (featTyp == 5)
						featTyp = -1;
					if (featTyp == 9)
						featTyp = 5;
					if (featTyp == 7)
						featTyp = 1;
					if (featTyp == 10)
					{
						featTyp =1; featTyp2 = 5;
					}
					if (featTyp > 5)
						featTyp = -1;
					for (int r = 0; r < drehung; r++)
					{
						int dx2 = 7-dy;
						dy = dx;
						dx = dx2;
					}						
					int bx = dx * 8, by = dy * 8;
					if (featTyp > 0)
					{
						int rx = featTyp == 1 ? -1 : offset[drehung*2];
						int ry = featTyp == 1 ? -1 : offset[drehung*2+1];
						backG.drawImage(featureImg[featTyp-1], myWidth() - 108+ bx-1+rx, 322+by-1+ry, null);
					}
					//2nd feature
					if (featTyp2 > -1)
					{
						featTyp = featTyp2;
						dx = 6; dy = 6;
						// Rotate into draw position
						for (int r = 0; r < drehung; r++)
						{
							int dx2 = 7-dy;
							dy = dx;
							dx = dx2;
						}
						bx = dx * 8;
						by = dy * 8;
						//skip 1
						if (featTyp > 0)
						{
							int rx = featTyp == 1 ? -1 : offset[drehung*2];
							int ry = featTyp == 1 ? -1 : offset[drehung*2+1];
							backG.drawImage(featureImg[featTyp-1], 
									myWidth() - 108+bx-1+rx, 322+by-1+ry, null);
						}
					}
				}
			}
			else
			{
			    // Non idle modes
				if (iAmPlaying)
				{
					// The base image is drawn first; the burgFrau or choice overlay is then drawn
					// on top of it.
					backG.drawImage(noMove, myWidth() - 108, 322, null);
					if (burgFrauMove > 0)
						backG.drawImage(burgfMove, myWidth() - 108, 322, null);
					else
					if (canChooseOther)
						backG.drawImage(geheimMove, myWidth() - 108, 322, null);
				}
				else
					backG.drawImage(noneDo, myWidth() - 108, 322, null);
			}
		}
		// Small Font
		backG.setFont(fontSmall); FontMetrics fm = backG.getFontMetrics();
		//Draw Robber Baron/King, if around
		if (koenigsMode)
		{
			backG.drawImage(carcStuffImg[3], myWidth()-158+5, 284, null);
			// Layout: robber in bits 0..2, king in bits 3..5, their scores in bits 6..11 and
			// 13..18, and 7 hides a ring. For example, (5<<6)|(7<<3)|2 shows the robber in color 2
			// with score 5.
			int rob = kingRobin&7, kin = (kingRobin>>3)&7, robS = (kingRobin>>6)&63, kinS = (kingRobin>>13)&63;
			if (rob < 7)
			{
				backG.setColor(Color.black);
				backG.drawOval(myWidth()-158+125, 285, 30,30);
				backG.setColor(col[rob]);
				backG.drawOval(myWidth()-158+125+1, 285, 29,29);
				backG.drawOval(myWidth()-158+125+2, 285, 27,29);
				backG.drawOval(myWidth()-158+125+2, 286, 27,27);
				backG.drawOval(myWidth()-158+125+1, 286, 29,27);
				drawBorderdString(backG, col[rob], Color.black, ""+robS, myWidth()-158+125-fm.stringWidth(""+robS), 294);
			}
			if (kin < 7)
			{
				backG.setColor(Color.black);
				backG.drawOval(myWidth()-158+6, 285, 30,30);
				backG.setColor(col[kin]);
				backG.drawOval(myWidth()-158+6+1, 285, 29,29);
				backG.drawOval(myWidth()-158+6+2, 285, 27,29);
				backG.drawOval(myWidth()-158+6+2, 286, 27,27);
				backG.drawOval(myWidth()-158+6+1, 286, 29,27);
				drawBorderdString(backG, col[kin], Color.black, ""+kinS, myWidth()-158+6+31, 294);
			}
		}
		//Player list
		backG.setFont(fontNamen);
		fm = backG.getFontMetrics();
		for (int i = 0; i < 5; i++)
		{
			// A slot is shown once it has a name or a nonzero score.
			if (spielerName[i].length() != 0 || punkte[i] != 0)
			{
				backG.setFont(fontNamen);
				backG.setColor(Color.black);
				// Each text is drawn in black 1 px lower right, then in white on top, to give a
				// shadow.
				backG.drawString(spielerName[i], myWidth() - 151 + 1, 22 - 3 + 48 * i + 1);
				backG.drawString("" + punkte[i] , myWidth() - 6  - fm.stringWidth("" + punkte[i]) + 1, 22 - 3 + 48 * i + 1);
				backG.setColor(Color.white);
				backG.drawString(spielerName[i], myWidth() - 151, 22 - 3 + 48 * i);
				backG.drawString("" + punkte[i] , myWidth() - 6  - fm.stringWidth("" + punkte[i]), 22 - 3 + 48 * i);
				if (spielMode == 0)
					for (int j = 0; j < reservePoeppel[i][0]; j++)
						backG.drawImage(ritter[i], fieldW + 21 * j + 6,22 - 3 + 48 * i, null);
				if (spielMode == 1)
				{
					if (iAmId > -1)
						if (reservePoeppel[iAmId][1] == 0) figSel = 0;
					// Mode 1 highlights whichever kind this player has selected, and draws kind 1
					// only while its reserve is above zero.
					if (reservePoeppel[i][1] > 0)
					backG.drawImage(figSel == 1 && i == iAmId ?ritter[5+i] : ritterSrc[1], 
							myWidth() - 152, 22 - 3 + 48 * i, null);
					for (int j = 0; j < reservePoeppel[i][0]; j++)
						backG.drawImage(figSel == 1 && i == iAmId ?ritterSrc[0] : ritter[i], 
							myWidth() - 148+16*j+21, 22 - 3 + 48 * i, null);
				}
				if (spielMode == 2)
				{
					backG.setFont(fontRest);
					for (int p = 0; p < 4; p++)
					{
						// Mode 2 shows all four kinds with their counts, and tints only this
						// player's selected kind.
						backG.drawImage(figSel == p && i == iAmId ? ritter[p*5+i] : ritterSrc[p], 
								myWidth() - 152+32*p, 22 - 3 + 48 * i, null);
						drawBorderdString(backG, Color.black, Color.white,""+reservePoeppel[i][p], myWidth() - 152+32*p+20, 22 + 48 * i+23);
					}
					backG.setFont(fontSmall);
					backG.drawImage(warenImg, myWidth()-16, 20 + 48 * i, null);
					// The three goods counts are stacked 9 px apart beside the goods image.
					for (int p = 0; p < 3; p++)
					{
						backG.setColor(Color.black);
						backG.drawString(""+handelWare[i][p], myWidth()-22+1, 22+48*i+24-(p*9)+1);
						backG.setColor(warenCol[p]);
						backG.drawString(""+handelWare[i][p], myWidth()-22, 22+48*i+24-(p*9));
					}
				}
			}
		}
		//Move the map and center it in canvas
		if (feldWidth > 0 && playField != null)
		{
			// In autozoom the map is recentered on every frame, which overrides any scroll
			// position.
			if (!userZoom)
				positionKarte();
			backG.clipRect(4, 4, fieldW, fieldH);
			// The map is clipped to the play area, then a fresh graphics object drops the clip
			// again.
			backG.drawImage(playField, kartenPosX+4, kartenPosY+4, null);
			backG = master.getOffScreenGraphics();
		}
		//Draw 'Rest' counter
		backG.setFont(fontRest);
		fm = backG.getFontMetrics();
		// The count is centered on x myWidth()-22.
		drawBorderdString(backG, Color.yellow, Color.blue,""+stapelRest, myWidth()-22-fm.stringWidth(""+stapelRest)/2, 382);
		if (dragonCount > 0)
		{
			backG.drawImage(carcStuffImg[9], 4,4,null);
			drawBorderdString(backG, Color.red, Color.black,""+dragonCount,61,43);
		}
		//Draw counters for dragons and secret passages
		if (drachenMode)
		{
			backG.setFont(fontNamen);
			fm = backG.getFontMetrics();
			backG.drawImage(carcStuffImg[4], myWidth()-42, 317, null);
			drawBorderdString(backG, Color.red, Color.black,""+anzDrachen, myWidth()-6-fm.stringWidth(""+anzDrachen), 360);
			drawBorderdString(backG, Color.gray, Color.black,""+anzGeheim, myWidth()-6-fm.stringWidth(""+anzGeheim), 340);
		}
		//Resolve Messages
		if (displayOutOf)
		{
			// The message shows the tile preview inside its frame.
			backG.drawImage(carcStuffImg[1], myWidth() - 108, 70, null);
			backG.drawImage(auswahlImg, myWidth() - 98, 90, null);
		}
		// Hands the finished frame to master.drawRest with the screen graphics.
		master.drawRest(g);
	}
}
