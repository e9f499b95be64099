/*
 * Shows a city map next to a 150-pixel sidebar that holds buttons, a crest and a strip of reiter
 * panels. Server messages arrive through getData and fill the map bytes, houses, plots, build
 * options and costs; user actions leave through the send methods as Data objects. The mouse
 * handlers hit-test the map area or the sidebar and change shared state: the flat button table,
 * the selected reiter, its scroll offset and the drawer's selection and floating house. Nothing
 * repaints until initialized is set, which happens when getData receives message 5005 or
 * languageChanged runs. paint then draws the sidebar and the drawer's map into the master's
 * off-screen graphics and hands it on through drawRest.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class TerrainView extends LocalPanel implements RoomPanel {
	private static final long serialVersionUID = -545123110424024717L;
	
	/**
	 * Gates repaint, paint and all mouse handling; while false, mouse events only trigger a
	 * repaint that does nothing.
	 */
	boolean initialized = false;

	/**
	 * Stays true until message 5005 arrives; until then start() does not force a repaint.
	 */
	boolean firstInit=true;

	Image wappen;

	TerrainDrawer drawer = new TerrainDrawer();

	Graphics backG;

	/**
	 * Loaded in this order into baseImg, so baseImg[0] is the sidebar background, 5 and 7 are the
	 * reiter tab strips and 6 the separator line under them.
	 */
	String[] imgNames = { "bg.jpg", "but0.gif", "but1.gif", "but2.gif",
			"but3.gif", "reiter.jpg", "trenner.jpg", "reitersel.jpg",
			"aemter.jpg", "rohstoffe.jpg", "buttons.jpg", "checkbox.gif",
			"checkbox2.gif", "objlookup.gif", "floorlookup.gif",
			"but4.gif", "but5.gif"};

	Image[] baseImg;

	int mouseX = 0;

	int mouseY = 0;

	boolean parzelle = false;

	/**
	 * Eight buttons of six ints each: x offset from the sidebar's left edge, y, width, height,
	 * state and kind. Kind 0 hides a button, 1 is a push button and 2 is a toggle. State 0 is
	 * idle, 1 is hover or on, 2 is pressed, and it also selects the sprite column in paint.
	 */
	int[] button = new int[48];

	/**
	 * Button index to baseImg index, so button 4 draws from baseImg[11].
	 */
	int[] buttonImg = {1,2,3,4,11,12,16,15};

	String[] buttonBubble = { "Zoom -", "Zoom +", "Dreh Links", "Dreh rechts","Baumodus","Parzellen","",""};

	Color textCol = new Color(217, 200, 166);

	Font nameFont = new Font("TimesRoman", Font.PLAIN, 20);

	Font subNameFont = new Font("TimesRoman", Font.BOLD, 14);

	Font subFont = new Font("TimesRoman", Font.BOLD, 12);

	String[] cityInfos = {"ARMfeld","170234","23","miezeke","ARMistice","Laurin","Mirjam","Somebody"};

	String[] cityAemter = { "bgm", "ARMistice" };

	int[] rohstoffe = { 100, 200, 330, 12341, 345, 45, 12 };

	String[] placesName;

		
	/**
	 * Map tiles as flat bytes indexed x + y * MAP_WIDTH; feld holds floor tiles and feldo holds
	 * objects.
	 */
	byte[] feld;
	byte[] feldo;

	/**
	 * Tile, object or house type that the plot and build actions apply; set from outside this
	 * class.
	 */
	int toPlot = 0;

	int[] kosten = new int[8];

	/**
	 * Index in reiterAvail of the leftmost of the three visible tabs.
	 */
	int reiterOff = 0;

	/**
	 * A reiter id, not a position, so it indexes reiter directly.
	 */
	int selReiter = 1;

	/**
	 * Vertical scroll of the selected reiter's content, in pixels, kept at 0 or above.
	 */
	int reiterScroll = 0;

	/**
	 * Reiter ids in tab order; only three are shown at a time, starting at reiterOff.
	 */
	int[] reiterAvail = { 1, 0 };

	/**
	 * Indexed by reiter id 0 to 6; slots for ids not in reiterAvail stay null unless an earlier
	 * initReiter filled them.
	 */
	Reiter[] reiter = new Reiter[7];

	boolean reiterGrab = false;

	boolean reiterDrag = false;

	boolean mapDrag = false;

	boolean selDrag = false;

	/**
	 * Build mode from message 5008; 0 hides the build button, and 1 to 3 choose which reiters
	 * reiterSetup offers.
	 */
	int buildMode = 0;

	public int[] possibleBuildings;

	public String[] possibleBuildingNames;

	/**
	 * Bit 1 is set by message 5008 and bit 2 by 5002; reiterSetup acts only once both are set
	 * (value 3).
	 */
	int info = 0;

	int[] cityCoords;

	String[] cityNames;

	String bubbleText="";

	TerrainImages tImages = null;
	
	int downX = 0, downY = 0;

	/**
	 * Packed hover result from drawer.onBoard: tile x in the high 16 bits and tile y in the low
	 * 16; the arithmetic shift gives -1 when no tile is hit.
	 */
	int overPos = -1;

	/**
	 * Fills the button table; button 0 gets no x, so it sits at the sidebar's left edge. Buttons 6
	 * and 7 scroll the tab strip, and initReiter and mouseDown switch their kind between 0 and 1.
	 */
	public TerrainView(){
        	button[0*6+1] = 183;
	        button[0*6+2] = 19;
        	button[0*6+3] = 11;
        	button[0*6+5] = 1;
	        
        	button[1*6+0] = 16;
        	button[1*6+1] = 194;
        	button[1*6+2] = 20;
        	button[1*6+3] = 20;
		button[1*6+5] = 1;
			        
        	button[2*6+0] = 105;
        	button[2*6+1] = 174;
        	button[2*6+2] = 20;
        	button[2*6+3] = 40;
        	button[2*6+5] = 1;
        	        
        	button[3*6+0] = 125;
        	button[3*6+1] = 174;
        	button[3*6+2] = 20;
        	button[3*6+3] = 40;
        	button[3*6+5] = 1;

		// Baumodus
        	button[4*6+0] = 126;
        	button[4*6+1] = 32;
        	button[4*6+2] = 21;
        	button[4*6+3] = 20;
        	button[4*6+4] = 0;
        	button[4*6+5] = 2;
		        	
		// Parzellen anzeigen
        	button[5*6+0] = 4;
        	button[5*6+1] = 32;
        	button[5*6+2] = 21;
        	button[5*6+3] = 20;
        	button[5*6+4] = 0;
        	button[5*6+5] = 2;
	        
		// Zurück
        	button[6*6+0] = 62;
		button[6*6+1] = 202;
		button[6*6+2] = 14;
		button[6*6+3] = 16;
        	button[6*6+5] = 1;
	        
		// Vor
		button[7*6+0] = 77;
		button[7*6+1] = 202;
		button[7*6+2] = 14;
		button[7*6+3] = 16;
        	button[7*6+5] = 1;

		panelName = "NewCity";
	}

    /**
     * Waits for the images registered under tracker id 88 and ignores any failure, then builds one
     * reiter per id in reit. It resets the selection to id 0 and offset 0. The back button is
     * hidden at offset 0, and the forward button is hidden when three or fewer tabs exist.
     */
    public void initReiter(int[] reit) {
	try {
	    Client.mediaTracker.checkID(88, true);
	    Client.mediaTracker.waitForID(88);
	} catch (Exception e) {
	}
	reiterAvail = new int[reit.length];
	for (int i = 0; i < reit.length; i++) {
	    reiterAvail[i] = reit[i];
	    final int reiterId = reiterAvail[i];
	    switch (reiterId) {
	    case 0:
		reiter[reiterId] = new AmtReiter(this);
		break;
	    case 1:
		reiter[reiterId] = new VermoegenReiter(this);
		break;
	    case 2:
		reiter[reiterId] = new BauFloorReiter(this);
		break;
	    case 3:
		reiter[reiterId] = new BauObjectReiter(this);
		break;
	    case 4:
		reiter[reiterId] = new BauBuildingReiter(this);
		break;
	    case 5:
		reiter[reiterId] = new BauParzelleReiter(this);
		break;
	    case 6:
		reiter[reiterId] = new KostenReiter(this);
	    }
	}
	this.selReiter = 0;
	reiterOff = 0;
	button[6 * 6 + 5] = 1;
	button[7 * 6 + 5] = 1;
	if (reiterOff == 0)
	    button[6 * 6 + 5] = 0;
	if (reiterOff >= reiterAvail.length - 3)
	    button[7 * 6 + 5] = 0;
    }

	/**
	 * Forces one repaint on restart by briefly setting initialized, because repaint() is a no-op
	 * while it is false.
	 */
	public void start(){
		if( !firstInit ){
			boolean saveinit = initialized;
			initialized = true;
			repaint();
			initialized = saveinit;
		}
	}

	public void stop(){
		initialized = false;
	}
	
	public void destroy(){
	}

	/**
	 * Loads the sidebar images and the selection marker under tracker id 88 and blocks until they
	 * load. It then removes them from the tracker and wires the drawer to the master and the
	 * shared image store. The map area is the panel width minus 150 sidebar pixels.
	 */
	protected synchronized boolean localInit(){
		System.out.println( "City localInit()" );

		baseImg = new Image[imgNames.length];
		for (int i = 0; i < baseImg.length; i++) {
			baseImg[i] = getImage(imgNames[i]);
			Client.mediaTracker.addImage(baseImg[i], 88);
		}
		
		final Image selectImg = getImage("selecter.gif");
		Client.mediaTracker.addImage(selectImg, 88);
		
		try{
			Client.mediaTracker.checkID( 88, true );
			Client.mediaTracker.waitForID( 88 );
		}catch( Exception e ){ }

		for (int i = 0; i < baseImg.length; i++) {
			Client.mediaTracker.removeImage(baseImg[i]);
		}
		Client.mediaTracker.removeImage( selectImg );

		final TerrainDrawer terrain = drawer;
		terrain.setMaster(master);
		terrain.selectImg=selectImg;
		if( tImages == null )
			tImages = new TerrainImages( master );
		if( drawer.images == null )
			drawer.setImageStore( tImages );
		terrain.setDisplaySize(myWidth()-150,myHeight());
		
		terrain.centerOn(35, 25);
		return true;
	}

	/**
	 * Setting initialized here lets the panel draw even before message 5005 has arrived.
	 */
	public void languageChanged(){
		super.languageChanged();
		initialized = true;
		reiterSetup();
		repaint();
	}

	/**
	 * Only mode 0 is supported.
	 */
	public boolean hasMode( int mo ){
		if( mo==0 ){
			return true;
		}
		return false;
	}

	/**
	 * Leaves the current bubble text untouched when no feature sits at that tile.
	 */
	public void setBubbleText(final int x, final int y) {
		final TerrainFeature feature = drawer.id[x][y];
		if (feature != null)
			bubbleText = feature.displayText;
	}

	/**
	 * Runs only after both city info and build options have arrived. With buildMode 2 it ends with
	 * all seven reiters; with mode 1 it adds only the cost reiter 6 to ids 0 and 1. The first
	 * initReiter call is overwritten when any mode from 1 to 3 applies.
	 */
	public void reiterSetup() {
		if (info == 3) {
			initReiter(new int[]{ 0, 1 });
			if (buildMode == 1) {
			    initReiter(new int[] { 0, 1, 6 });
			}
			if (buildMode == 2) {
			    initReiter(new int[]{ 0, 1, 2, 3, 4, 5, 6 });
			}
			if (buildMode == 3) {
			    initReiter(new int[]{ 0, 1, 2, 3, 4, 6 });
			}
		}
	}

	/**
	 * Dispatches server messages by typ. The image store is set up first because cases 5001 and
	 * 5008 use drawer.images.
	 */
	public synchronized void getData(int typ, Data dat){

		if( tImages == null )
			tImages = new TerrainImages( master );
		if( drawer.images == null )
			drawer.setImageStore( tImages );
			
		System.out.println("City getData: "+dat.typ);
		switch( typ ){
			case 5000:
				repaint();
			break;
			case 5001:
				// Empfange Karte
			    if (tImages == null)
				tImages = new TerrainImages(master);
			    drawer.setImageStore(tImages);
			    final Object o = dat.v.elementAt(0);
			    if (o instanceof byte[]) {
				feld = (byte[]) dat.v.elementAt(0);
				feldo = (byte[]) dat.v.elementAt(1);
			    }
			    // A two-dimensional map is flattened row by row; each row i is copied to offset i
			    // * row length.
			    if (o instanceof byte[][]) {
				final byte[][] tmpfeld = (byte[][]) dat.v
					.elementAt(0);
				final byte[][] tmpfeldo = (byte[][]) dat.v
					.elementAt(1);
				feld = new byte[tmpfeld.length * tmpfeld[0].length];
				feldo = new byte[tmpfeld.length * tmpfeld[0].length];
				for (int i = 0; i < tmpfeld.length; i++) {
				    System.arraycopy(tmpfeld[i], 0, feld, i
					    * tmpfeld[i].length, tmpfeld[i].length);
				    System.arraycopy(tmpfeldo[i], 0, feldo, i
					    * tmpfeldo[i].length, tmpfeldo[i].length);
				}
			    }
			    // Assumes a square map: 4900 bytes give a 70 by 70 map, centred on tile (35, 35).
			    final int cityWidth = (int) Math.sqrt(feld.length);
			    drawer.setSize(cityWidth, cityWidth);
			    System.out.println("Setting size: " + cityWidth);
			    drawer.setFeld(feld,feldo);
			    drawer.centerOn(cityWidth / 2, cityWidth / 2);
			    System.out.println("City Width=" + cityWidth + " Arr:"
				    + feld.length);
			break;
			case 5002:
				// Stadtinfos, Ämter, Rohstoffe
				cityInfos = (String[]) dat.v.elementAt(0);
				cityAemter = (String[]) dat.v.elementAt(1);
				rohstoffe = (int[]) dat.v.elementAt(2);
				
				// The crest image name is built from the fourth city info entry.
				wappen = getImage2("cityPixels","wappen"+cityInfos[3]+".jpg");
				
				info |= 2;
				reiterSetup();
			break;
			case 5003:
				// Häuser mit Namen und Koordinaten
				drawer.clearHouses();
				cityNames = (String[]) dat.v.elementAt(0);
				cityCoords = (int[]) dat.v.elementAt(1);
				System.out.println("Namen: "+cityNames.length+" Coords: "+cityCoords.length);
				// Coordinates come in groups of four: the first entry is not read here, then x, y
				// and house type. Name i/4 belongs to group i/4, so 8 ints place two houses.
				for( int i = 0; i < cityCoords.length; i+=4 ){
					TerrainFeature tf = new TerrainFeature();
					tf.displayText = cityNames[i/4];
					tf.id = i/4;
					int hausTyp = cityCoords[3+i];
					drawer.placeHouse( tf, hausTyp, cityCoords[1+i], cityCoords[2+i] );
				}
				repaint();
			break;
			case 5004:
				// placeParzelle
				final int[] places1 = (int[]) dat.v.elementAt(0);
				placesName = (String[]) dat.v.elementAt(1);
				// Groups of four ints are passed to placeParzelle with 1-based ids; sendEnterPlace
				// and the bubble lookup subtract 1 again.
				for (int i = 0; i < places1.length; i += 4) {
				    drawer.placeParzelle(i / 4 + 1, places1[i],
					    places1[i + 1], places1[i + 2],
					    places1[i + 3]);
				}
				System.out.println("Placed Parzellen: " + (places1.length / 4));
			break;
			case 5005:
				// Init mit Zoom, mx,my und Editierbar
				final int[] centerInfo = (int[]) dat.v.elementAt(0);
				drawer.setZoom(centerInfo[2]);
				drawer.centerOn(centerInfo[0], centerInfo[1]);
				if (dat.v.size() > 1) {
				    final int[] editable = (int[]) dat.v.elementAt(1);
				    drawer.setEditable(editable);
				    parzelle = true;
				}
				initialized = true;
				repaint();
				firstInit=false;
			break;
		case 5008:
		    // Bauoptionen der Stadt
		    buildMode = ((Integer) dat.v.elementAt(0)).intValue();
		    possibleBuildings = (int[]) dat.v.elementAt(1);
		    possibleBuildingNames = (String[]) dat.v.elementAt(2);
		    System.out.println("Drawer: " + drawer + " images: "
			    + drawer.images);
		    // Loads the image of each buildable house ahead of use; the returned images are
		    // discarded.
		    for (int i = 0; i < possibleBuildings.length; i++) {
			drawer.images.getHouse(possibleBuildings[i]);
		    }
		    System.out.println("BuildMode:" + buildMode);
		    info |= 1;
		    // With no build mode the build toggle is hidden and switched off; otherwise it becomes
		    // a toggle again.
		    if (buildMode == 0) {
			button[4 * 6 + 5] = 0;
			button[4 * 6 + 4] = 0;
		    } else {
			button[4 * 6 + 5] = 2;
		    }
		    if (initialized) {
			reiterSetup();
			drawer.reset();
			repaint();
		    }
		    break;
		case 5009:
		    // Zurücksetzen
		    drawer.reset();
		    break;
		case 5010:
			// Kosten
			kosten = (int[]) dat.v.elementAt(0);
			if( reiter[6] != null )
				( (KostenReiter) reiter[6] ).render();
			repaint();
		break;
		default:
		}
	}

    /**
     * Returns false while the selected reiter holds keyboard focus, so the panel keeps it.
     */
    public boolean releaseFocus(int x, int y) {
	x = master.convert(x);
	y = master.convert(y);
	if (reiter[selReiter] != null && reiter[selReiter].hasFocus) {
	    return false;
	}
	return true;
    }

    /**
     * Keys go to the selected reiter only while it has focus; returning false leaves the event
     * unconsumed.
     */
    public boolean keyDown(Event e, int k) {
	if (reiter[selReiter] != null && reiter[selReiter].hasFocus) {
	    reiter[selReiter].keyDown(k);
	}
	return false;
    }

    public void sendEnterHouse(int id) {
	final Data dat = master.makeData(10001);
	dat.v.addElement(new Integer(id));
	master.sendDataObject(dat);
	    	
    }

    /**
     * Plot ids on the map are 1-based and the server expects them 0-based.
     */
    public void sendEnterPlace(int id) {
	final Data dat = master.makeData(10002);
	dat.v.addElement(new Integer(id - 1));
	master.sendDataObject(dat);
    }

    public void sendUndoMap() {
	final Data dat = master.makeData(10030);

	master.sendDataObject(dat);
    }

    public void sendAccept() {
	final Data dat = master.makeData(10040);

	master.sendDataObject(dat);
    }

    public void sendPreviewMode(String st) {
	final Data dat = master.makeData(10041);
	dat.v.addElement(st);
	master.sendDataObject(dat);
    }

    /**
     * Sends type, x and y as ints and the display text with a fixed second string.
     */
    public void sendBuildHouse(TerrainFeature tf, int houseTyp, int x, int y) {
	final Data dat = master.makeData(10031);
	final int[] i = { houseTyp, x, y };
	final String[] s = { tf.displayText, "Spiel" };
	dat.v.addElement(i);
	dat.v.addElement(s);
	master.sendDataObject(dat);
    }

    public void sendBuildMap() {
	final Data dat = master.makeData(10032);
	dat.v.addElement(feld);
	dat.v.addElement(feldo);
	master.sendDataObject(dat);
    }

    public void sendBuildLand(String name, int[] place) {
	final Data dat = master.makeData(10033);
	dat.v.addElement(name);
	dat.v.addElement(place);
	master.sendDataObject(dat);
    }

    /**
     * The master's overlay gets the event first. Hit buttons are toggled (kind 2) or set to
     * pressed (kind 1), and their actions run. A map click then starts a drag, a selection or a
     * build, or enters a house or plot. A sidebar click opens city info, resets the view, switches
     * tabs or goes to the reiter content.
     */
    public boolean mouseDown( Event e, int x, int y ) {
	if (!master.to.mouseDown(x, y) && initialized) {
	    x = master.convert(x);
	    y = master.convert(y);
	    // Bounds are inclusive on all four sides and offsets are relative to the sidebar's left
	    // edge.
	    for (int i = 0; i < button.length / 6; i++) {
		if (x >= myWidth() - 150 + button[i * 6 + 0]
			&& x <= myWidth() - 150 + button[i * 6 + 0]	+ button[i * 6 + 2]
			&& y >= button[i * 6 + 1]
			&& y <= button[i * 6 + 1] + button[i * 6 + 3]) {
		    if (button[i * 6 + 5] == 2) {
			button[i * 6 + 4] = (button[i * 6 + 4] == 1) ? 0 : 1;
		    } else
			button[i * 6 + 4] = 2;

		    // Zoom+-
		    if (i == 0 && drawer.zoom > 32)
			drawer.setZoom(drawer.zoom - 32);	
		    if (i == 1 && drawer.zoom < 512)
			drawer.setZoom(drawer.zoom + 32);
		    // Links- Rechtsdrehen, nur ausserhalb des Baumodus
		    if (i == 2 && button[4 * 6 + 4] == 0) {
			Point p = drawer
				.getCoor((myWidth() - 150) / 2,
					myHeight() / 2);
			drawer.drehTown();
			int tmp = p.x;
			p.x = TerrainDrawer.MAP_WIDTH - p.y - 1;
			p.y = tmp;
			drawer.drehTown();
			tmp = p.x;
			p.x = TerrainDrawer.MAP_WIDTH - p.y - 1;
			p.y = tmp;
			drawer.drehTown();
			tmp = p.x;
			p.x = TerrainDrawer.MAP_WIDTH - p.y - 1;
			p.y = tmp;
			drawer.centerOn(p.x, p.y);
		    }
		    if (i == 3 && button[4 * 6 + 4] == 0) {
			final Point p = drawer
				.getCoor((myWidth() - 150) / 2,
					myHeight() / 2);
			drawer.drehTown();
			drawer.centerOn(TerrainDrawer.MAP_WIDTH - p.y - 1, p.x);
		    }
		    // Im Baumodus ?
		    if (i == 4) {
			if (buildMode > 0) {
			    sendPreviewMode(button[i * 6 + 4] == 1 ? "Y" : "N");
			} else {
			    button[i * 6 + 4] = 0;
			    drawer.floating = -1;
			}
		    }
		    // Land anzeigen
		    if (i == 5) {
			drawer.showLand = (button[i * 6 + 4] == 1);
		    }
		    // Reiterswitch
		    if (i == 6 && reiterOff > 0)
			reiterOff--;
		    if (i == 7 && reiterOff < reiterAvail.length - 3)
			reiterOff++;
		    // Buttons anpassen
		    button[6 * 6 + 5] = 1;
		    button[7 * 6 + 5] = 1;
		    if (reiterOff == 0)
			button[6 * 6 + 5] = 0;
		    if (reiterOff >= reiterAvail.length - 3)
			button[7 * 6 + 5] = 0;
		    master.repaint();
		}
	    }
	    // drawer klicke
	    if (x < myWidth() - 150) {
		drawer.selectX = -1;
		// A meta-click only records the drag start and returns before any selection or build.
		if (e.metaDown()) {
		    mapDrag = true;
		    downX = x;
		    downY = y;
		    return true;
		}
		final Point p = drawer.getCoor(x, y);
		// Reiters 2, 3 and 5 start a one-tile selection that mouseDrag grows.
		if (selReiter == 2 || selReiter == 3 || selReiter == 5) {
		    drawer.selectX = p.x;
		    drawer.selectY = p.y;
		    drawer.selectW = 1;
		    drawer.selectH = 1;
		    selDrag = true;
		}
		// Reiter 4 places the house locally with id -1 and sends the build request at once.
		if (selReiter == 4) {
		    final TerrainFeature tf = new TerrainFeature();
		    String hausName = "";
		    tf.id = -1;
		    tf.displayText = hausName;
		    drawer.placeHouse(tf, toPlot, p.x, p.y);
		    drawer.floating = -1;
		    sendBuildHouse(tf, toPlot, p.x, p.y);
		}
		if (selReiter < 2) {
		    overPos = drawer.onBoard(x, y);
		    int wh = -1;
		    // A house under the pointer takes priority over the plot at that tile.
		    if (overPos >> 16 != -1) {
			wh = drawer.id[overPos >> 16][overPos & 0xFFFF].id;
			System.out.println("ID:" + wh);
			sendEnterHouse(wh);
			return true;
		    } else if (p.x > -1 && drawer.parzellen[p.x][p.y] >= 0) {
			wh = drawer.parzellen[p.x][p.y];
			sendEnterPlace(wh);
			return true;
		    }
		}
		repaint();
		// Seitenleiste
	    } else {
		// This box matches where paint draws the crest.
		if (x > myWidth() - 150 + 39 && x < myWidth() - 150 + 119
			&& y > 74 && y < 174) {
		    master.sendString("/cityinfo");
		}
		// Parzellen-off
		if (y < 30) {
		    if (parzelle) {
			final Data dat = master.makeData(10099);
			master.sendDataObject(dat);
		    }
		    drawer.setDisplaySize(myWidth() - 150,myHeight());
	            drawer.centerOn(35, 25);
		            
		    repaint();
		}
		// Reiterleiste gedrückt
		if (y >= 218 && y <= 250) {
		    // Tabs are 50 pixels wide and counted from the right edge: a click 20 pixels from the
		    // edge gives 2 + reiterOff, one 140 pixels away gives reiterOff.
		    final int wo = 2 - (myWidth() - x) / 50 + reiterOff;
		    if (wo >= 0 && wo < reiterAvail.length) {
			selReiter = reiterAvail[wo];
			if (reiter[selReiter] == null
				|| !(reiter[selReiter] instanceof BauBuildingReiter))
			    drawer.floating = -1;
		    }
		    master.repaint();
		}
		if (y >= 253) {
		    requestFocus();
		    // The rightmost 10 pixels of the content area start a scroll drag instead of a plain
		    // click.
		    if (x >= myWidth() - 10) {
			reiterGrab = true;
			master.changeCursor(Client.moveUpDownCursor);
		    }
		    // Content coordinates are relative to the content's top-left corner and include the
		    // scroll offset.
		    if (reiter[selReiter] != null)
			reiterDrag = reiter[selReiter].click(x
				- (myWidth() - 150), y
				- 253 + reiterScroll);
		}
	    }
	    downX = x;
	    downY = y;
	    return true;
	}
	repaint();
	return true;
    }
    
    /**
     * Tracks the pointer and rebuilds the bubble text from scratch. Sources are the hovered plot
     * or feature, the hovered tab's help or the hovered button's label; a later match replaces an
     * earlier one. It also moves the floating house and sets hover state on push buttons.
     */
    public boolean mouseMove( Event e, int x, int y ){
	    if( !master.to.mouseMove( x, y ) && initialized ){
			x = master.convert( x );
			y = master.convert( y );
			
			mouseX = x;
			mouseY = y;
			
			final String obub = bubbleText;
			bubbleText="";
			
			master.changeCursor(Client.defaultCursor);
			// The scroll cursor appears only when the content is taller than the space below the
			// tab strip or is already scrolled.
			if (x >= myWidth() - 10 && reiter != null
				&& reiter[selReiter] != null
				&& (reiter[selReiter].getHeight() + 253 - reiterScroll
					> myHeight() || reiterScroll > 0))
			    master.changeCursor(Client.moveUpDownCursor);

			if( x < myWidth() - 150 ){
				final String oldBubbleText=bubbleText;
				bubbleText="";
				final Point p = drawer.getCoor(x,y);
				// Plot values above 0 are 1-based indices into placesName.
				if (p.x > -1 && drawer.parzellen[p.x][p.y] > 0) {
				    bubbleText = placesName[drawer.parzellen[p.x][p.y] - 1];
				}
				if( drawer.floating > -1 ){
					drawer.floatX=p.x;
					drawer.floatY=p.y;
					repaint();
				}
				overPos = drawer.onBoard( x, y );
				if( (overPos >> 16)!=-1 ){
					setBubbleText( overPos >> 16, overPos & 0xFFFF );
					drawer.floatX=(overPos>>16);
					drawer.floatY=(overPos&0xFFFF);
					repaint();
				}
				if (!oldBubbleText.equals(bubbleText))
				    repaint();
			}else if( y >= 218 && y <= 250 ){
				final int wo = 2 - (myWidth() - x) / 50 + reiterOff;
				if (wo >= 0 && wo < reiterAvail.length) {
				    final int overReiter = reiterAvail[wo];
				    if(reiter[overReiter] != null)
					bubbleText = reiter[overReiter].getBubbleHelp();
				    master.repaint();
				}
			}
				
				// Buttonbubble
			for (int i = 0; i < button.length / 6; i++) {
			    final int state = button[i * 6 + 4];
			    if( button[i*6+5]>0 && x >= myWidth()-150+button[i*6+0]
				    && x <= myWidth()-150+button[i*6+0]+button[i*6+2]
				    && y >= button[i*6+1] && y <= button[i*6+1]+button[i*6+3] ){
					bubbleText = buttonBubble[i];
					if( button[i*6+5] == 1 )
					    button[i*6+4]=1;
				}else{
					if( button[i*6+5] == 1 )
					    button[i*6+4]=0;
				}
				if( state != button[i * 6 + 4] )
				    master.repaint();
			}
			if( bubbleText.length() > 0 || obub != bubbleText )
				master.repaint();
			
	        return true;
		}
	   repaint();				
	   return true;
	}

	/**
	 * Ends every drag. It turns pressed push buttons back to hover or idle depending on whether
	 * the pointer is still over them, and repaints when a state changed.
	 */
	public boolean mouseUp( Event ev, int x, int y ) {
	    if (!master.to.mouseUp(x, y) && initialized) {
		x = master.convert(x);
		y = master.convert(y);

		reiterDrag = false;
		mapDrag = false;
		selDrag = false;
		if (reiterGrab) {
		    reiterGrab = false;
		    master.changeCursor(Client.defaultCursor);
		}
		for (int i = 0; i < button.length / 6; i++) {
		    if (button[i * 6 + 5] == 1) {
			final int state = button[i * 6 + 4];
			if (x >= myWidth() - 150 + button[i * 6 + 0]
				&& x <= myWidth() - 150 + button[i * 6 + 0]
					+ button[i * 6 + 2]
				&& y >= button[i * 6 + 1]
				&& y <= button[i * 6 + 1] + button[i * 6 + 3]) {
			    button[i * 6 + 4] = 1;
			} else
			    button[i * 6 + 4] = 0;
			if (state != button[i * 6 + 4])
			    master.repaint();
		    }
		}
		if (x > myWidth() - 150 && y >= 253)
		    master.changeCursor(Client.defaultCursor);
		return true;
	    }
	    repaint();
	    return true;
	}

    /**
     * Handles three kinds of drag in turn: the tab scroll grip, a drag inside the reiter content,
     * and map panning or selection growth.
     */
    public boolean mouseDrag(Event e, int x, int y) {
	if (!master.to.mouseDrag(x, y) && initialized) {
	    x = master.convert(x);
	    y = master.convert(y);
	    if (reiterGrab) {
		// Dragging up raises the scroll. The upper clamp comes first, so content that fits ends at
		// 0: content 400 high in a 500 high panel allows at most 153.
		reiterScroll += downY - y;
		if (reiter[selReiter] != null
			&& reiter[selReiter].getHeight() + 253 - reiterScroll 
			< myHeight())
		    reiterScroll = reiter[selReiter].getHeight() + 253
			    - myHeight();
		if (reiterScroll <= 0)
		    reiterScroll = 0;
		master.repaint();
	    } else {
		if (reiterDrag) {
		    reiter[selReiter].drag(x-(myWidth()-150), y-253+reiterScroll);
		    master.repaint();
		    return true;
		}
		if (mapDrag) {
		    // Screen motion is turned into diagonal map steps: a 10 pixel drag to the left with no
		    // vertical motion adds 10 to mx and subtracts 10 from my.
		    final int deX = downX - x;
		    int deY = (downY - y) / 2;
		    drawer.mx += (deX + deY);
		    drawer.my += (deY - deX);
		}
		if (selDrag && drawer.selectX > -1) {

		    final Point w = drawer.getCoor(x, y);
		    // Off-map points return early without updating downX, downY or repainting.
		    if (w.x == -1 && w.y == -1)
			return true;

		    // The selection grows only right and down from its anchor; moving back past it shrinks
		    // it to one tile.
		    if (w.x > drawer.selectX)
			drawer.selectW = w.x - drawer.selectX + 1;
		    else
			drawer.selectW = 1;
		    if (w.y > drawer.selectY)
			drawer.selectH = w.y - drawer.selectY + 1;
		    else
			drawer.selectH = 1;

		}
	    }
	    downX = x;
	    downY = y;
	    repaint();
	    return true;
	}
	repaint();
	return true;
    }

	
	public void acceptButtonPressed(){
		sendAccept();
	}

	public void saveButtonPressed(){
		sendBuildMap();
	}

	public void undoButtonPressed(){
		sendUndoMap();
	}

	/**
	 * Writes toPlot into every tile of the current selection, in the drawer and in the flat map
	 * arrays, so a later sendBuildMap sends the edits. Mode 0 writes floors and mode 1 writes
	 * objects. Nothing happens without a selection or with a negative toPlot.
	 */
	public void plotButtonPressed(int sel){
		if (drawer.selectX < 0)
		    return;
		for (int x = drawer.selectX; x < drawer.selectX + drawer.selectW; x++) {
		    for (int y = drawer.selectY; y < drawer.selectY + drawer.selectH; y++) {
			if (toPlot > -1) {
			    if (sel == 0) {
				drawer.board[x][y] = toPlot;
				feld[x + y * TerrainDrawer.MAP_WIDTH] = (byte) toPlot;
			    }
			    if (sel == 1) {
				drawer.objectTopTile[toPlot] = drawer.images
					.getObject(toPlot);
				// The object type goes in the high byte and the low byte is set to 0xFF.
				drawer.onBoard[x][y] = (toPlot << 8) | 0xFF;
				feldo[x + y * TerrainDrawer.MAP_WIDTH] = (byte) toPlot;
			    }
			}
		    }
		}
		repaint();
	}

	public void plotLandPressed(String name){
		System.out.println("name: "+name);

		// Sends the selection as x, y, width and height.
		sendBuildLand(name,new int[]{drawer.selectX,drawer.selectY,drawer.selectW,drawer.selectH});
	}

	/**
	 * Suppresses all repaints until initialization.
	 */
	public void repaint(){
	   if( initialized )  super.repaint();
	}

	/**
	 * Draws the sidebar first and then the map, into the master's off-screen buffer. The clip set
	 * for the reiter content is applied to the graphics obtained before the map is drawn.
	 */
	public synchronized void paint( Graphics g ){
                if (!initialized)
		    return;
 			
	
		backG=master.getOffScreenGraphics();
		backG.drawImage( baseImg[0], myWidth()-150, 0, null );
		
		backG.setFont( nameFont );
		// The city name is centred on the sidebar's middle, 75 pixels from the right edge, with a
		// black copy one pixel lower right as a shadow.
		int w1 = backG.getFontMetrics().stringWidth(cityInfos[0])/2;
		backG.setColor(Color.black);
		backG.drawString(cityInfos[0],myWidth()-75-w1+1,26);		
		backG.setColor( textCol );
		backG.drawString(cityInfos[0],myWidth()-75-w1,25);		
		
		for (int i = 0; i < button.length / 6; i++) {
		    final int state = button[i * 6 + 4];
		    // Each button's sprite strip holds one frame per state, each as wide as the button, so
		    // state 2 reads from x = 2 * width.
		    if( button[i*6+5] > 0 )
			backG.drawImage( baseImg[buttonImg[i]],
					myWidth()-150+button[i*6+0], button[i*6+1],
					myWidth()-150+button[i*6+0]+button[i*6+2], button[i*6+1]+button[i*6+3],
					state*button[i*6+2], 0, (state+1)*button[i*6+2], button[i*6+3], null );
		}
		// Reiterleiste
		backG.drawImage(baseImg[6], myWidth() - 150, 250, 
			myWidth(), 253, 0, 0, 150, 3, null);
		// The selected tab is drawn 35 pixels tall so it covers the separator line; the others are
		// 32. Each tab's image column is its reiter id times 50.
		for (int i = 0; i < 3 && i < reiterAvail.length; i++) {
		    if (selReiter == reiterAvail[reiterOff + i])
			backG.drawImage(baseImg[7], 
				myWidth() - 150 + i * 50, 218,
				myWidth() - 100 + i * 50, 253,
				reiterAvail[reiterOff + i] * 50, 0, reiterAvail[reiterOff
					+ i]
					* 50 + 50, 35, null);
		    else
			backG.drawImage(baseImg[5],
				myWidth() - 150 + i * 50, 218,
				myWidth() - 100 + i * 50, 250,
				reiterAvail[reiterOff + i] * 50, 0, reiterAvail[reiterOff
					+ i]
					* 50 + 50, 32, null);
		}
		if (reiter[selReiter] != null) {
		    // Content that fits below the strip has its scroll reset.
		    if (reiter[selReiter].getHeight() + 253 - reiterScroll 
			    < myHeight())
			reiterScroll = 0;
		    backG.clipRect(myWidth() - 150, 253, 150, myHeight() - 253);
		    backG.drawImage(reiter[selReiter].getImage(),
			    myWidth() - 150, 253 - reiterScroll, null);
		}
	   		backG=master.getOffScreenGraphics();
			
			if( wappen != null ){
				backG.drawImage( wappen, myWidth()-150+39, 74, null );
			}
			
			drawer.paint( backG, myWidth()-150, myHeight() );
			backG=master.getOffScreenGraphics();
			
			if( bubbleText != null && bubbleText.length() > 0 ){
				// The bubble box is 4 pixels wider than the text and is shifted left so it stays
				// inside the panel.
				final int bw = backG.getFontMetrics().stringWidth(bubbleText)+4;
				if( mouseX - 2 + bw > myWidth() )
					mouseX = myWidth() - bw;
				backG.setColor(Color.white);
				backG.fillRect( mouseX-2, mouseY-11, bw, 12 );
				backG.setColor(Color.black);
				backG.drawString( bubbleText, mouseX, mouseY );
				backG.drawRect( mouseX-2, mouseY-11, bw, 12 );
			}
					
		master.drawRest( g );
	}
}
