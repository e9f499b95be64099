/*
 * A client-side board for a word-card party game with up to eight seats. It draws the table
 * off-screen, hit-tests mouse clicks against fixed layout rectangles, and sends the player's moves
 * to the server as numbered actions. getNioData takes server messages 700 to 705 and overwrites
 * the shared state fields (phase, seat arrays, card words) that paintOffScreen and mouseDown read.
 * The game runs in phases 0 to 4. In phase 0 the active player types a sentence. In phase 1
 * players pick and lay cards. Phase 2 shows a countdown, phase 3 lets players claim a played card,
 * and phase 4 shows the scoring.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;
import de.daltatra.client.boards.SubCompPanel;
import de.daltatra.client.util.ActionListenerAction;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

public class AttributBoard extends LocalPanel implements ClientPanel, Runnable, SubCompPanel, ComponentListener, ActionListener {

	private static final long serialVersionUID = 6934259127545323431L;
/**
 * Number of seats. Every per-player array is sized by this, although only the first anzSpieler
 * entries are drawn.
 */
static final int mitsp = 8;
/**
 * Width in pixels of a seat's card field. It is used for centring text and for click hit-testing.
 */
static final int feldbreite = 80;
static final int kartenbreite = 88;
/**
 * Width of the OK button area. mouseDown treats the button as okx..okx+okbreite by oky..oky+20.
 */
static final int okbreite = 100;

/**
 * Top-left corner of the OK button in unscaled board coordinates. The button is 20 pixels high.
 */
int oky = 265, okx = 343;

Font fontDefault, countFont, smallFont;
String cardFontName = "Helvetica,1,11";
Font cardFont;
Graphics backG;

/**
 * Replaced in localInit by an array as long as imageNames. Paint code picks images by index into
 * that list, for example 8 for the exit arrow.
 */
Image[] attributImg = new Image[8];
String[] imageNames = { "front.gif", "back.gif", "gruen.gif", "rot.gif", "bg.jpg", "att_gruen.jpg", "att_rot.jpg","blankokarte.gif","pfeil.gif" };
String[] spielerName = { " ", " ", " ", " ", " ", " ", " ", " " };
String[] phasenText, localStrings;
String[][] worte; //jedes wort in einem Array

/**
 * cards sets the second dimension of worte when message 705 builds the default word table.
 */
int set = 0, cards = 167;

/**
 * Origin of each seat's field, filled in construct: four seats per row, two rows.
 */
int[][] feldXY = new int[mitsp][2];
int[][] kartenXY = new int[4][2];

int[] adj = new int[4];
int[] points = new int[mitsp]; //Punkte jedes Spielers
/**
 * Two values per player that are only shown in phase 4, under the claimed and claiming names.
 */
int[][] punkte = new int[mitsp][2];

/**
 * The seat arrays here are replaced as whole arrays by each 700 message, not updated element by
 * element.
 */
int[] yesno = new int[mitsp];
int[] gespielt = new int[mitsp], geklatscht = new int[mitsp], klatscht = new int[mitsp];
boolean[] ok = new boolean[mitsp];
/**
 * clickedStatus stays true after a phase-3 claim until a later 700 message shows the claim
 * resolved. myClick holds the seat that was clicked.
 */
boolean clickedStatus, soundStatus;
int myClick = -1;

String satz;
int count = 3;

boolean iAmPlaying = false;

int anzSpieler = 0, iAmId = -1, currentRound = 0;
int currentPlayer = -1, startspieler = -1, currentPhase = -1, selected = -1;
boolean gelegt = false, laufendesSpiel = false;

Color darkgreen = Color.green.darker();
Color darkyellow = new Color(255, 204, 0); 
Color darkblue = new Color(0, 204, 255).brighter(); 
Color darkred = new Color(200, 40, 100);
Color beige = new Color(204, 204, 153); 
Color lightblue = new Color(134, 134, 185);
Color pink = new Color(255, 102, 255);
Color cyan = new Color(160, 255, 204);
Color lightred = new Color(255, 0, 0);
Color lightgreen = new Color(0, 255, 0);
Color white = new Color(255, 255, 255);
Color yellow = new Color(255, 255, 0);
Color black = new Color(0, 0, 0);
Color royal = new Color( 0, 80, 140 ).brighter().brighter();

//Color des TextArea
Color taEnabled = new Color(210, 255, 210);
Color taDisabled = new Color(210, 210, 255);

/**
 * Indexed by seat id. init swaps in colAlt when the Altcolors parameter is "on".
 */
Color col[] = { white, darkblue, lightred, lightgreen, pink, cyan, yellow, royal };
Color colAlt[] = { white, darkblue, darkyellow, pink, cyan, lightgreen, black, yellow };

JTextArea ta;
JScrollPane taSp;
/**
 * Text area bounds in unscaled coordinates. updateTA converts them to screen size.
 */
Rectangle textRectOrig = new Rectangle(5, 263, 328, 23);

/**
 * Lays out the fixed positions. Example: seat 5 is i=1 in the second loop, so x=18+113=131 and
 * y=142. Hand card 2 sits at x=94+180=274, y=296.
 */
public void construct(Client master) {
	super.construct(master);
	for (int i = 0; i < 4; i++) {
		feldXY[i][0] = 18 + i * 113; 
		feldXY[i][1] = 20;
	}
	for (int i = 0; i < 4; i++) {
		feldXY[i + 4][0] = 18 + i * 113; 
		feldXY[i + 4][1] = 142;
	}	
	for (int i = 0; i < 4; i++) {
		kartenXY[i][0] = 94 + i * 90; 
		kartenXY[i][1] = 296;
	}	
}

/**
 * Creates the sentence input area. It starts disabled, and Enter is bound to an action that calls
 * actionPerformed with the SEND_TEXT command, so Enter submits instead of inserting a newline.
 */
public void buildGUI() {
	ta = master.fac.newTextArea(); 
	ta.setBackground(new Color(210, 210, 255));
	ta.setForeground(Color.black);
	enableTextField(false);
	ta.setWrapStyleWord(true);
	ta.setLineWrap(true);
	ta.setAlignmentX(2.0F);
	ta.setAlignmentY(2.0F);
	final InputMap inputMap  = ta.getInputMap();
	final ActionMap actionMap  = ta.getActionMap();
	Object sendActionKey  = "SEND_TEXT";
	inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER , 0 ) , sendActionKey );
	actionMap.put( sendActionKey , new ActionListenerAction( this , "SEND_TEXT" ) );
	taSp = new JScrollPane(ta);
	taSp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	taSp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	taSp.setBounds(textRectOrig);
	taSp.setBorder(BorderFactory.createLineBorder(Color.blue, 2));
	add(taSp);	
	addComponentListener(this);
}

public void init(String params) {
	// Checked before super.init so that col already holds the chosen palette when painting starts.
	final String alt = master.med.getParameter("Altcolors");
	if(alt != null && alt.trim().equalsIgnoreCase("on")) {
		col = colAlt;
	}
	super.init(params);
}

/**
 * Loads localised strings, fonts and images, then the three sounds that playSound indexes 0 to 2.
 * The return value is whatever getSoundPack reports.
 */
protected boolean localInit() { 
	MediaTracker tracker = new MediaTracker(this);
	localStrings = getStringsLocal("a", 17);
	phasenText = getStringsLocal("p", 5);
	fontDefault = getFontLocal("defaultFont");
    countFont = getFontLocal("countFont");
	smallFont = getFontLocal("smallFont");
	
	cardFont = getFont(cardFontName);
	attributImg = new Image[imageNames.length];
	for(int i = 0; i < imageNames.length; i++) {
		attributImg[i] = getImage(imageNames[i]);
		tracker.addImage(attributImg[i], 5);
	}
	// checkID(5, true) starts loading every image in group 5 and waitForID blocks until they
	// finish. Any failure is ignored, so painting may proceed with incomplete images.
	try { tracker.checkID(5, true); tracker.waitForID(5); } catch (Exception e) {}
	return getSoundPack(null, new String[] { "sheep.au", "twangext.au", "click2.au" });
}


/**
 * Enter with non-empty text sends the sentence as action 0. The field is then locked and cleared
 * until the server enables it again.
 */
public void actionPerformed( ActionEvent e ) {
	if(e.getActionCommand().equals("SEND_TEXT") && ta.getText().length() > 0) {
		satz = ta.getText();
		enableTextField(false);
		sendAction(0);
		ta.setText("");
	}
}

/**
 * Polls for server messages in 200-unit waits until quit is set.
 */
public void run() {
   while(!quit) {
		handleNioData(200);
	}
}

/**
 * Each message is decoded by position, with c walking through dat.v. The read order must therefore
 * match the order in which the sender appended the elements, and any mismatch causes a
 * ClassCastException or reads the wrong field.
 */
public void getNioData(int typ, Data dat) {
	int c = 0;
	switch(typ) {
	case 700: //spiel
			for(int i = 0; i < mitsp; i++) spielerName[i] = (String)dat.v.elementAt(c++);
			currentRound = ((Integer)dat.v.elementAt(c++)).intValue();
			currentPhase = ((Integer)dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer)dat.v.elementAt(c++)).intValue();
			currentPlayer = ((Integer)dat.v.elementAt(c++)).intValue();
			laufendesSpiel = ((Boolean)dat.v.elementAt(c++)).booleanValue();
			for(int i = 0; i < 4; i++) adj[i] = ((Integer)dat.v.elementAt(c++)).intValue();
			yesno = (int[])dat.v.elementAt(c++);
			gespielt = (int[])dat.v.elementAt(c++);
			klatscht = (int[])dat.v.elementAt(c++);
			geklatscht = (int[])dat.v.elementAt(c++);
			ok = (boolean[])dat.v.elementAt(c++);
			
			// Resolves a pending phase-3 claim. If klatscht[iAmId] is set, the claim succeeded:
			// sound 0 plays and the flag clears. If it is still -1 but someone else now holds the
			// clicked card, sound 1 plays and the flag clears. If the card is still unclaimed, the
			// flag stays set and the check repeats on the next message.
			if(clickedStatus) { //ich habe mal geklickt
				if(klatscht[iAmId] == -1 && geklatscht[myClick] != iAmId) { //aber nicht gelaufen
					System.out.println("didn't get card");
					System.out.println("me:" + iAmId +"  the card I clicked:" + geklatscht[myClick]);
					if(geklatscht[myClick] != -1) { // der Klatsch war nicht umsonst
						playSound(1);
						clickedStatus = false;
					}
					if(geklatscht[myClick] == -1){ // umsonst geklatscht
						System.out.println("bad sound");
					}	
				}
				if(klatscht[iAmId] != -1)  {
					System.out.println("got card");
					System.out.println("me:" + iAmId +"  the card I clicked:" + geklatscht[myClick]);
					playSound(0);
					clickedStatus = false;
				}
			}
			if(currentPlayer == iAmId && iAmId != -1) iAmPlaying = true; 
			else iAmPlaying = false;

			// startspieler is a trailing element that older messages may omit, so it is read only
			// if present.
			if(c < dat.v.size()) startspieler = ((Integer)dat.v.elementAt(c++)).intValue();

			repaint();
			break;
	case 701: //gamestart
			anzSpieler = ((Integer)dat.v.elementAt(c++)).intValue();
			iAmId = ((Integer)dat.v.elementAt(c++)).intValue();
			currentPhase = ((Integer)dat.v.elementAt(c++)).intValue();
			points = (int[])dat.v.elementAt(c++);
			punkte = (int[][])dat.v.elementAt(c++);
			ok = (boolean[])dat.v.elementAt(c++);
			repaint();
			break;	
	case 702: //tafeltext gesetzt
			currentPhase = ((Integer)dat.v.elementAt(c++)).intValue();
			satz = (String)dat.v.elementAt(c++);
			// The sentence is only put into the text area when the phase is not negative.
			if (currentPhase > -1) ta.setText( satz );
			repaint();
			break; 
	case 703: //Seife count setzen
			currentPhase = ((Integer)dat.v.elementAt(c++)).intValue();
			count = ((Integer)dat.v.elementAt(c++)).intValue();
			repaint();
			break;	
	case 704: // OK-status
			ok = (boolean[])dat.v.elementAt(c++);
			repaint();
			break;
	case 705: //neuer kartensatz 
			set = ((Integer)dat.v.elementAt(c++)).intValue();
			cards = ((Integer)dat.v.elementAt(c++)).intValue();
			cardFontName = (String)dat.v.elementAt(c++);
			cardFont = getFont(cardFontName);
			updateTA();	
			// Defaults to empty strings so that the length checks in paintOffScreen work even when
			// the message carries no word table. An included table replaces this one entirely.
			worte = new String[3][cards]; //jedes wort in einem Array
			for(int i = 0; i < 3; i++) Arrays.fill(worte[i], "");
			if(c < dat.v.size()) worte = (String[][])dat.v.elementAt(c++);
			repaint();
			break;
	}
}

/**
 * Runs the Swing-side reaction to message 700, using iAmPlaying and currentPhase as getNioData
 * last set them. The active player gets an empty, editable field only in phase 0, and every other
 * phase locks it.
 */
public void getNioDataThreadSave(int typ, Data dat) {
	switch(typ) {
		case 700: //spiel
			if(iAmPlaying) {
				if(currentPhase == 0) {
					enableTextField(true); //ta-Feld für Tafeltext aktivieren
					ta.setText("");
				}
				else enableTextField(false);
			}
			break;
	}
}

/**
 * The background colour signals whether typing is allowed, alongside the editable flag.
 */
public void enableTextField(boolean enabled) {
	ta.setEditable(enabled);
	ta.setBackground(enabled ? taEnabled : taDisabled);
}

public Font getFont(final String name) {
	return getFont(name, 1);
}

/**
 * Parses a "name,style,size" spec and scales the size, truncating the result. Example:
 * "Helvetica,1,11" with scale 1.5 gives style 1 and size (int)16.5 = 16. Any missing token or
 * number falls back to a plain 12-point Helvetica.
 */
protected Font getFont(final String name, double scale) {
	Font ret;
	try {
        StringTokenizer fontT = new StringTokenizer(name, ",");
        String fontName = fontT.nextToken();
        int fontType = Integer.parseInt(fontT.nextToken());
        int fontSize = Integer.parseInt(fontT.nextToken());
        
		fontSize = (int)(scale * fontSize);
		ret = new Font(fontName, fontType, fontSize);
	} catch(Exception ex) {
		System.err.println("Failed to load font: " + name);
		ret = new Font("Helvetica", 0, 12);
	}
	return ret;
}

public void setBoard() {
	repaint();
}


/**
 * Every move is message 700 with the action code first. Action 0 appends the sentence, actions 1
 * and 3 append selected, and action 4 sends the code alone.
 */
public synchronized void sendAction( int act ) {
	Data dat = master.makeData(700); 
	dat.v.addElement(new Integer(act));

//0: Wort setzen
	if(act == 0) dat.v.addElement(satz);
//1: Karte legen
	if(act == 1 || act == 3) dat.v.addElement(new Integer(selected));
	master.sendDataObject(dat);
}

/**
 * Coordinates are converted to board space first, so every rectangle below uses unscaled layout
 * values. The OK button spans x 343..443 and y 265..285.
 */
public boolean mouseDown( Event ev, int x, int y ) {
	x = master.convert( x );
	y = master.convert( y );
	if(iAmPlaying && currentPhase == 0 && x > okx && x < okx + okbreite && y > oky && y < oky + 20 && ta.getText().length() > 0) {
		satz = ta.getText();
		enableTextField(false);
		sendAction(0);
	}
	if(iAmId > -1) {
		if(currentPhase == 1) { //Karte wählen und setzen
			// The OK check runs before the card loop. A click that lays the selected card
			// therefore clears selected first, and the loop can then set a new one.
			if(x > okx && x < okx + okbreite && y > oky && y < oky + 20 && ok[iAmId] == false && selected > -1) {
				sendAction(1);
				selected = -1;
			}
			// Cards are only tested against their left, right and top edges.
			for(int i = 0; i < 4; i++) { 
				if(x > kartenXY[i][0] && x < kartenXY[i][0] + kartenbreite && y > kartenXY[i][1] && ok[iAmId] == false) selected = i; 
			}
		}
		if(currentPhase == 3) { //klatschen
			for(int i = 0; i < mitsp; i++) {
				// The hit area of a seat field runs from 4 to 102 pixels below its origin.
				if(x > feldXY[i][0] && x < feldXY[i][0] + feldbreite && y > feldXY[i][1] + 4 && y < feldXY[i][1] + 102) {
					if(geklatscht[i] != -1 && i < anzSpieler && klatscht[iAmId] == -1 && i != iAmId && ok[iAmId] == false) {
						System.out.println("mystery sound?????");
						playSound(1);
					}
					// Only a free card on another occupied seat can be claimed, and only once per
					// round by this player (klatscht[iAmId] == -1). myClick and clickedStatus let
					// getNioData judge the outcome later.
					if(geklatscht[i] == -1 && i < anzSpieler && klatscht[iAmId] == -1 && i != iAmId && ok[iAmId] == false) {
						selected = i;
						System.out.println("clicked a card: " + i);
						myClick = i;
			
						clickedStatus = true;
						sendAction(3);
						selected = -1;
					}	
				}  
			}
			if(x > okx && x < okx + okbreite && y > oky && y < oky + 20 && ok[iAmId] == false && klatscht[iAmId] == -1) { // OK
				// Sending -2 instead of a seat index marks an OK without a claim.
				selected = -2;
				System.out.println("clicked the ok button");
				sendAction(3);
				selected = -1;
				playSound(2);
			}
		}
		if(currentPhase == 4) { //auswerten
			if(x > okx && x < okx + okbreite && y > oky && y < oky + 20 && ok[iAmId] == false)  
				sendAction(4);
		}
	}
	repaint();
//exit:
	if(x > 500 && x < 570 && y > 140 && y < 161) master.sendLeave();
	return false;
}

/**
 * Draws one full frame onto the given off-screen Graphics. The layers are background, status
 * column, seat names, hand cards, played cards, and the phase-2 countdown, with later layers on
 * top. It always returns true.
 */
protected boolean paintOffScreen(Graphics osg) {
	String kurzname = "";
	backG = osg;
	backG.setColor(Color.white);
	backG.setFont(fontDefault);
	backG.drawImage(attributImg[4], 0, 0, this);
	// The prompt turns red while this player still owes the phase-4 OK.
	if(currentPhase == 4  && iAmId != -1 && ok[iAmId] == false) backG.setColor(Color.red);
	
	if(currentPhase != 3) backG.drawString(localStrings[9], 390, 277); //auswählen oder legen
	else backG.drawString(localStrings[0], 350, 277); //klatschen

//statusanzeige
	backG.setColor(Color.white);
	backG.drawString(localStrings[7], 467, 14); //status
	backG.drawString(localStrings[1], 555, 14); //OK?
	backG.drawImage(attributImg[8], 500, 140, this); //verlassen

	FontMetrics fm = backG.getFontMetrics(fontDefault); //handle for this font
	FontMetrics fmkl = backG.getFontMetrics(smallFont); 	//handle for this reduced font
	FontMetrics fmc = backG.getFontMetrics(cardFont); //handle for this card font
	
	if(laufendesSpiel && anzSpieler != 0) {
		// The round number counts full turns of all players. Example: currentRound 7 with 3
		// players gives 7/3+1 = 3.
		backG.drawString(localStrings[2] + ((currentRound / anzSpieler) + 1), 5, 259); //runde
	}
	if(laufendesSpiel && currentPhase != 0) backG.drawString(phasenText[currentPhase], 62, 259); //phase
	else if (laufendesSpiel && currentPhase == 0) backG.drawString(spielerName[currentPlayer] + localStrings[10]+ phasenText[currentPhase], 62, 259);
	
	backG.drawString(localStrings[3], 467, 185); //player?
	backG.drawString(localStrings[4], 467, 198); //OK?
	
	String[] kurznamen = new String[mitsp];
	backG.setColor(Color.black);
	
	if(laufendesSpiel) {
		for(int i = 0; i < anzSpieler; i++) {
			kurznamen[i] = spielerName[i];
			while(fmkl.stringWidth(kurznamen[i]) > 40) kurznamen[i] = kurznamen[i].substring(0, kurznamen[i].length() - 2);
			if(spielerName != null && spielerName[i] != null && spielerName[i].length() > 0) {
				backG.setFont(fontDefault);
				backG.drawString(spielerName[i], feldXY[i][0] + feldbreite / 2 - fm.stringWidth(spielerName[i]) / 2, feldXY[i][1] - 2);
				backG.setFont(smallFont);
			}
		}
	}
	for(int i = 0; i < anzSpieler; i++) {
		if(spielerName != null && spielerName[i] != null && spielerName[i].length() > 0) {
			backG.setColor(col[i]);
			backG.setFont(fontDefault);
			if(startspieler == i) backG.drawString(localStrings[13], 596, 25 + i * 13);
			if(currentPlayer == i) {
				backG.drawString(localStrings[11] + spielerName[i], 467, 25 + i * 13); //marke
			}
			else backG.drawString(spielerName[i], 467, 25 + i * 13); 
			// Negative points are shown with a different prefix and their absolute value.
			if(points[i] > -1) backG.drawString(localStrings[14] + points[i], 555, 25 + i * 13);
			else backG.drawString(localStrings[15] + -points[i], 555, 25 + i * 13);
			
			if(laufendesSpiel) {
				backG.setFont(smallFont);
				backG.drawString(kurznamen[i], 485, 219 + i * 22);
				backG.setFont(fontDefault);
				if(currentPhase == 4) {
					if(yesno[i] == 0) backG.drawImage(attributImg[6], feldXY[i][0] - 13, feldXY[i][1] - 15, this); 
					else backG.drawImage(attributImg[5], feldXY[i][0] - 13, feldXY[i][1] - 15, this);	
				}
				backG.setColor(Color.white); 
				backG.drawString( spielerName[i], feldXY[i][0] + feldbreite / 2 - 1 - fm.stringWidth(spielerName[i]) / 2, feldXY[i][1] - 3);
				backG.setColor(col[i]);
				if(ok[i]) { //Marke, der Mensch ist ZU FAUL
					backG.drawString(localStrings[12] + localStrings[11], 466, 219 + i * 22);
				}
				else backG.drawString(localStrings[12], 466, 219 + i * 22);
				
				backG.setFont(smallFont);
				if(currentPhase == 4) {
					backG.setColor(Color.white);
					
					if(geklatscht[i] < 0) backG.drawString(localStrings[5], 525, 219 + i * 22);
					else {
						backG.setColor(col[geklatscht[i]]);
						backG.drawString(kurznamen[geklatscht[i]], 525, 219 + i * 22); //kurzn
						backG.setColor(Color.white);
					}
		
					// A value of -1 is shown with the negative prefix and its absolute value, 1.
					if(punkte[i][0] == -1) backG.drawString(localStrings[16] + localStrings[15] + -punkte[i][0], 525, 230 + i * 22); //PK
					else backG.drawString(localStrings[16] + localStrings[14] + punkte[i][0], 525, 230 + i * 22); //PK
					
					if(klatscht[i] < 0) backG.drawString(localStrings[5], 565, 219 + i * 22); //slash
					else {
						backG.setColor(col[klatscht[i]]);
						backG.drawString(kurznamen[klatscht[i]], 565, 219 + i * 22);
						backG.setColor(Color.white);
				    }
					if(punkte[i][1] == -1) backG.drawString(localStrings[16] + localStrings[15] + -punkte[i][1], 565, 230 + i * 22); //PK
					else backG.drawString(localStrings[16] + localStrings[14] + punkte[i][1], 565, 230 + i * 22); //PK
				}
			}
		}
	}
	backG.setColor(Color.black); 
	backG.setFont(fontDefault); 

	if(iAmId > -1 && laufendesSpiel) {
		for(int i = 0; i < 4; i++) {
			// adj[i] is the card index into worte for hand slot i. The value -1 leaves the slot
			// empty.
			if(adj[i] > -1) {
				if(currentPhase == 1 && selected == i) backG.setColor(darkred.darker());
				backG.drawImage(attributImg[7], kartenXY[i][0], kartenXY[i][1], this);
				backG.setFont(cardFont);
				// one, two or three words per card
				if(worte[1][adj[i]].length() == 0 && worte[2][adj[i]].length() == 0) backG.drawString(worte[0][adj[i]], kartenXY[i][0] + 43 - fmc.stringWidth(worte[0][adj[i]]) / 2, kartenXY[i][1] + 44);
				else if(worte[2][adj[i]].length() == 0) { 
					backG.drawString(worte[0][adj[i]], kartenXY[i][0] + 43 - fmc.stringWidth(worte[0][adj[i]]) / 2, kartenXY[i][1] + 38); 
					backG.drawString(worte[1][adj[i]], kartenXY[i][0] + 43 - fmc.stringWidth(worte[1][adj[i]]) / 2, kartenXY[i][1] + 51); 
				}  
				else {
					backG.drawString(worte[0][adj[i]], kartenXY[i][0] + 43 - fmc.stringWidth(worte[0][adj[i]]) / 2, kartenXY[i][1] + 38); 
					backG.drawString(worte[1][adj[i]], kartenXY[i][0] + 43 - fmc.stringWidth(worte[1][adj[i]]) / 2, kartenXY[i][1] + 51); 
					backG.drawString(worte[2][adj[i]], kartenXY[i][0] + 43 - fmc.stringWidth(worte[2][adj[i]]) / 2, kartenXY[i][1] + 64); 
				}
				backG.setFont(fontDefault);
			}
			backG.setColor(Color.black);
		}
	}

	// Shows one of two indicator images depending on whether yesno for this player is 0.
	if(iAmId != -1 && yesno[iAmId] == 0) backG.drawImage(attributImg[3], 5, kartenXY[1][1], this);
	else if(iAmId != -1) backG.drawImage(attributImg[2], 5, kartenXY[1][1], this);
	
	if(currentPhase == 1 || currentPhase == 2) {
		for(int i = 0; i < anzSpieler; i++) {
			if(spielerName != null && spielerName[i] != null && spielerName[i].length() > 0) {
				// During phases 1 and 2, played cards are shown face down.
				if(gespielt[i] > -1) backG.drawImage(attributImg[1], feldXY[i][0], feldXY[i][1] + 5, this);
			}
		}
	}
	if(currentPhase == 3 || currentPhase == 4) {
		backG.setColor(Color.black);
		for(int i = 0; i < anzSpieler; i++) {
			if(spielerName != null && spielerName[i] != null && spielerName[i].length() > 0) {
				
				if(geklatscht[i] > -1) {
					// Takes the claimant's name and trims it to feldbreite-14 = 66 pixels in the
					// default font before it is drawn inside the frame.
					kurzname = spielerName[geklatscht[i]];
					while(fm.stringWidth(kurzname) > feldbreite - 14) {
						kurzname = kurzname.substring(0, kurzname.length() - 2);
					} 
				}
				if(gespielt[i] > -1) { 
					backG.drawImage(attributImg[0], feldXY[i][0], feldXY[i][1] + 5, this);
					if(worte[0][gespielt[i]] != null) {
						backG.setFont(cardFont);
						// one, two or three words per card
						if(worte[1][gespielt[i]].length() == 0 && worte[2][gespielt[i]].length() == 0)  backG.drawString(worte[0][gespielt[i]], feldXY[i][0] + feldbreite / 2 -1 - fmc.stringWidth(worte[0][gespielt[i]]) / 2, feldXY[i][1] + 53); 
						else if(worte[2][gespielt[i]].length() == 0) {	 
							backG.drawString(worte[0][gespielt[i]], feldXY[i][0] + feldbreite / 2 -1 - fmc.stringWidth(worte[0][gespielt[i]]) / 2, feldXY[i][1] + 45); 
							backG.drawString(worte[1][gespielt[i]], feldXY[i][0] + feldbreite / 2 -1 - fmc.stringWidth(worte[1][gespielt[i]]) / 2, feldXY[i][1] + 58); 
						}  
						else {
							backG.drawString(worte[0][gespielt[i]], feldXY[i][0] + feldbreite / 2 -1 - fmc.stringWidth(worte[0][gespielt[i]]) / 2, feldXY[i][1] + 38); 
							backG.drawString(worte[1][gespielt[i]], feldXY[i][0] + feldbreite / 2 -1 - fmc.stringWidth(worte[1][gespielt[i]]) / 2, feldXY[i][1] + 51); 
							backG.drawString(worte[2][gespielt[i]], feldXY[i][0] + feldbreite / 2 -1 - fmc.stringWidth(worte[2][gespielt[i]]) / 2, feldXY[i][1] + 64); 
						}
						backG.setFont(fontDefault);
					}
				}
				if(geklatscht[i] > -1) {
					backG.setColor(col[geklatscht[i]]);
					// Four nested 3D rectangles form a thick frame in the claimant's seat colour.
					backG.draw3DRect(feldXY[i][0] - 2, feldXY[i][1] + 3, 84, 102, true);
					backG.draw3DRect(feldXY[i][0] - 1, feldXY[i][1] + 4, 82, 100, true);
					backG.draw3DRect(feldXY[i][0], feldXY[i][1] + 5, 80, 98, true);
					backG.draw3DRect(feldXY[i][0] + 1, feldXY[i][1] + 6, 78, 96, true);
					backG.drawString(kurzname, feldXY[i][0] + 10, feldXY[i][1] + 85);
					backG.setColor(Color.black);
				}
			}
		}
	}
	// Seifenuhr
	backG.setClip(0, 0, 610, 392);
	// The phase-2 box shows the countdown value count from message 703 in the large count font.
	if(currentPhase == 2) {
		backG.setColor(darkgreen.darker());
		backG.fillRect(165, 85, 255, 120);
		backG.setColor(darkgreen.darker().darker().darker());
		backG.drawRect(165, 85, 255, 120);
		backG.drawRect(165, 85, 255, 30);
		backG.setColor(Color.white);
		backG.drawString(localStrings[6], 245, 85 + 15);
		backG.setFont(countFont);
//		uhr
		backG.drawString(count + "", 210 + 45, 85 + 115);
		backG.setFont(fontDefault);
	}
	return true;
}


//von ComponentListener
public void componentHidden( ComponentEvent e ) {}
public void componentMoved( ComponentEvent e ) {}
/**
 * Keeps the text area's font and bounds in step with the new scale.
 */
public void componentResized( ComponentEvent e ) {
	updateTA();
}
public void componentShown( ComponentEvent e ) {}
//-- ComponentListener

public void updateTA() {
	if(taSp == null) return;
	ta.setFont(getFont(cardFontName, master.picFactor / 255.0));
	int thickness = Math.max(master.convertBack(2), 1);
	// The border is only rebuilt when the thickness actually changes.
	if(((LineBorder)taSp.getBorder()).getThickness() != thickness) {
		taSp.setBorder(BorderFactory.createLineBorder(Color.blue, thickness));
	}
	int height = Math.max(master.convertBack(textRectOrig.height), (int)(ta.getFontMetrics(ta.getFont()).getHeight() * 1.25 + 2 * thickness + ta.getAlignmentY() * 2));
	taSp.setBounds(master.convertBack(textRectOrig.x), master.convertBack(textRectOrig.y), master.convertBack(textRectOrig.width), height);
}

}
