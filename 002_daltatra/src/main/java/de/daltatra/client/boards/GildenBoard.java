/*
 * Shows the guild room screen and trades numbered messages with the server through master.
 * localInit loads the localized strings and images, then asks for room data with message 900.
 * Server replies come into getData, which fills fields by message type 900 to 904 and sets
 * schildStatus to choose what the sign shows: 1 festival and lottery, 2 member list, 3
 * no-confidence vote, 4 statements. mouseDown turns clicks into requests 910 to 913, vote messages
 * 920 and 921, and list scrolling. paint draws everything into master's off-screen graphics and
 * finishes with master.drawRest.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.util.NumberSelector;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

public class GildenBoard extends LocalPanel implements ClientPanel {
  private static final long serialVersionUID = -1219455264894681762L;
  /**
   * Last click position after master.convert, set in mouseDown and returned by getFocus.
   */
  int lcx = 0;
  int lcy = 0;

  public GildenBoard() {
    super();
    panelName = "Guild";
  }

  public void construct(Client tm) {
    super.construct(tm);
    if (Client.standAlone) {
      red = new Color(128, 0, 0, 64);
      green = new Color(0, 128, 0, 64);
    }
  }

  public Point getFocus() {
    return new Point(lcx, lcy);
  }

  String roomName = "Kein Raum Name";

  Font roomFont = new Font("Helvetica", Font.BOLD, 16);

  Font cityFont = new Font("Helvetica", Font.PLAIN, 12);

  Font smallFont = new Font("Helvetica", Font.PLAIN, 10);

  Color red = new Color(128, 0, 0);

  Color green = new Color(0, 128, 0);

  Color textCol = new Color(217, 200, 166);

  Image img, action, bg, schild, scroller, button;

  String curId, curSpiel;

  Color lightYellow = new Color(241, 223, 65);

  /**
   * Horizontal centres of the three posten names, measured from x 30; paint centres each name on
   * 30 plus this value at baseline 64.
   */
  int[] postenPos = { 66, 340, 210 };

  String[] posten = { "", "", "" };

  /**
   * Ten lines of sign text; localInit overwrites indices 0, 1, 3 and 4 from localStrings, and
   * getData case 901 rewrites them and puts winners from index 5 on.
   */
  String[] fest = { "Derzeit kein Fest", "in Plannung.", "",
		  "Derzeit keine laufende", "Lotterie.", "", "", "", "", "" };

  int missProzent = 0;

  int vermoegen = 0;

  boolean largeFest = false;

  String[] statements, localStrings;

  String statementEnd = "";

  int[] statementStimmen;

  /**
   * Stays -1 until one of the two statement rectangles is clicked, and a statement vote is only
   * sent while it is above -1.
   */
  int stateVote = -1;

  String[] mitglieder = new String[0];

  /**
   * Index of the first member name shown; the scroll arrows keep it between 0 and length minus 8.
   */
  int mitgliederOff = 0, counti = 0;

  /**
   * Hot areas for the hand cursor, in groups of four ints: a group starting with -1 is a circle
   * given by centre x, centre y and radius; any other group is a rectangle given as left, top,
   * right, bottom.
   */
  int[] clickC = new int[0];

  boolean mitglied = false;

  String missDatum;

  /**
   * misstrauen[0] and [1] are the vote counts shown under the two names, and [2] equal to 0 means
   * voting is open. userInfo[0] is the votes the user may spend, [1] and [2] are shown in
   * brackets, [3] is the user's statement choice (-1 none), and [4] equal to -1 means not a
   * member.
   */
  int misstrauen[], userInfo[];

  String[] missName;

  /**
   * 0 means no sign is drawn; getData sets 1 to 4 as each reply type arrives.
   */
  int schildStatus = 0;

  /**
   * Text boxes for the two statements; init places them in statRect, and getData and mouseDown
   * recolour them to mark the chosen one.
   */
  TextRectangle tr1 = new TextRectangle();

  TextRectangle tr2 = new TextRectangle();

  protected boolean localInit() {
    // Loads 29 strings with the key "g"; every localStrings index used later (up to 28) must
    // exist.
    localStrings = getStringsLocal("g", 29);
	  
    fest[0] = localStrings[0];
    fest[1] = localStrings[1];
    fest[3] = localStrings[2];
    fest[4] = localStrings[3];
	  
    this.setSize(getMaximumSize().width, getMaximumSize().height);
    getRoomImage("1");
    try {
      bg = getImage2("pics/rooms", "cityroom_bg.jpg");
      Client.mediaTracker.addImage(bg, 27);
      action = getImageLocal("smallPic.jpg");
      schild = getImage("schild.jpg");
      scroller = getImage("scroller.jpg");
      button = getImage("absenden.gif");
      Client.mediaTracker.addImage(action, 27);
      Client.mediaTracker.addImage(scroller, 27);
      Client.mediaTracker.addImage(schild, 27);
      Client.mediaTracker.addImage(button, 27);

      Client.mediaTracker.checkID(27, true);
      // Blocks until every image in tracker group 27 has loaded. Any exception is swallowed, so an
      // image field may stay null and paint then draws nothing for it.
      Client.mediaTracker.waitForID(27);
      Client.mediaTracker.removeImage(bg);
    } catch (Exception ex) {
    }
    mitgliederOff = 0;

    // Room data is requested only after the images are in, so the first 900 reply finds them
    // ready.
    sendAction();
    return true;
  }

  public synchronized void sendAction() {
    Data dat = master.makeData(900);
    master.sendDataObject(dat);
  }

  public void destroy() {
    System.gc();
  }

  public void getRoomImage(String id) {
    System.out.println("GB, CityRoomId: " + curId + " -> " + id);
    // The id does not choose the image, because guildBG.jpg is always loaded; it only decides
    // whether to reload. curId starts as null, so the first call always loads.
    if (!id.equals(curId)) {
      try {
        img = getImageLocal("guildBG.jpg");
        Client.mediaTracker.addImage(img, 27);
        Client.mediaTracker.checkID(27, true);
        Client.mediaTracker.waitForID(27);
        Client.mediaTracker.removeImage(img);
      } catch (Exception ex) {
      }
      curId = id;
    }
  }

  public void getData(int typ, Data dat) {
    switch (typ) {
      //Hole die Rauminformationen
      case 900:
        roomName = (String) dat.v.elementAt(0);
        // paint reads posten[0] to posten[2], so the reply must hold at least three names.
        posten = (String[]) dat.v.elementAt(1);
        break;
      //Hole die Festinformation
      case 901:
        schildStatus = 1;
        largeFest = false;
        // A lottery is running when lottoD[0] is negative and lottoD[1] is positive. Then
        // lottoD[2] is the pot and lottoD[1] is a count of seconds formatted by convertTime, so
        // {-1, 3725, 500} shows a 500 Taler pot and 1:02.05.
        int lottoD[] = (int[]) dat.v.elementAt(0);
        String[] gewinn = (String[]) dat.v.elementAt(1);
        vermoegen = ((Integer) dat.v.elementAt(2)).intValue();
        // A null winner list is treated as no winners.
        if (gewinn == null)
          gewinn = new String[0];
        //Gibt es derzeit ein Fest?
        fest[0] = localStrings[20];
        fest[1] = localStrings[21];
        fest[2] = vermoegen + " Taler.";

        if (lottoD[0] < 0 && lottoD[1] > 0) {
          fest[3] = localStrings[12] + " " + lottoD[2] + " Taler";
          fest[4] = localStrings[13] + " " + convertTime(lottoD[1]) + " " + localStrings[14];
        } else {
          //Es gibt derzeit keine Lotterie
          fest[3] = localStrings[15];
          fest[4] = "";
          //Gibt es einen Gewinner/Gewinner
          if (gewinn.length > 0) {
            fest[4] = localStrings[16];
            // fest has 10 slots and winners start at index 5, so at most 5 fit; paint shows only
            // indices 5 to 8.
            for (int i = 0; i < gewinn.length && 5 + i < fest.length; i++)
              fest[5 + i] = gewinn[i];
            largeFest = true;
          }
        }
        repaint();
        break;
      case 902:
      	mitglieder=(String [])dat.v.elementAt(0);
      	// A new list always opens at its first entry.
      	mitgliederOff=0;
      	schildStatus = 2;
      	repaint();
      	break;
      case 903:
        missDatum = (String) dat.v.elementAt(0);
        misstrauen = (int[]) dat.v.elementAt(1);
        missName = (String[]) dat.v.elementAt(2);
        userInfo = (int[]) dat.v.elementAt(3);
        // Membership is read only from userInfo[4].
        if (userInfo[4] == -1)
          mitglied = false;
        else
          mitglied = true;
        schildStatus = 3;
        repaint();
        break;
      case 904:
        statements = (String[]) dat.v.elementAt(0);
        statementEnd = (String) dat.v.elementAt(1);
        statementStimmen = (int[]) dat.v.elementAt(2);
        userInfo = (int[]) dat.v.elementAt(3);
        if (userInfo[4] == -1)
          mitglied = false;
        else
          mitglied = true;

        // Adds a bold label and the vote count in brackets to each statement, as markup for the
        // TextRectangle that shows it.
        statements[0] = "<b>" + localStrings[22] + ":</b> (" + statementStimmen[0] + ")<br>" + statements[0];
        statements[1] = "<b>" + localStrings[23] + ":</b> (" + statementStimmen[1] + ")<br>" + statements[1];
        // Shows the user's earlier choice in green and the other in red; when userInfo[3] is -1
        // the colours are left as they were.
        if (userInfo[3] == 0) {
          tr1.setColor(green, null, Color.white);
          tr2.setColor(red, null, Color.white);
        }
        if (userInfo[3] == 1) {
          tr1.setColor(red, null, Color.white);
          tr2.setColor(green, null, Color.white);
        }
        schildStatus = 4;
        repaint();
        break;
    }
  }

  public String convertTime(int time) {
    // Splits seconds into hours, minutes and seconds, padding only minutes and seconds: 3725 gives
    // 1:02.05 and 59 gives 0:00.59.
    int sek = time % 60;
    int min = (time / 60) % 60;
    int std = time / 3600;
    return std + ":" + (min < 10 ? "0" + min : min + "") + "." + (sek < 10 ? "0" + sek : sek + "");
  }

  /**
   * All five size methods return master's top area, so the layout can neither grow nor shrink this
   * panel.
   */
  public Dimension getMaximumSize() {
    return new Dimension(master.topWidth, master.topHeight);
  }

  public Dimension getMinimumSize() {
    return new Dimension(master.topWidth, master.topHeight);
  }

  public Dimension getPreferredSize() {
    return new Dimension(master.topWidth, master.topHeight);
  }

  public Dimension minimumSize() {
    return new Dimension(master.topWidth, master.topHeight);
  }

  public Dimension preferredSize() {
    return new Dimension(master.topWidth, master.topHeight);
  }

  public void sendStatementVoting(int voteFor) {
    System.out.println("Sending vote: " + voteFor);
    // Sends the chosen statement index, 0 or 1, as message 920.
    Data dat = master.makeData(920);
    dat.v.addElement(new Integer(voteFor));
    master.sendDataObject(dat);
  }

  public void sendMisstrauenVoting(int voteFor, int voteAgainst) {
    // Sends the votes for and against, as set on the two number selectors, as message 921.
    Data dat = master.makeData(921);
    dat.v.addElement(new Integer(voteFor));
    dat.v.addElement(new Integer(voteAgainst));
    master.sendDataObject(dat);
  }

  NumberSelector numSel1 = new NumberSelector(4, true), numSel2 = new NumberSelector(4, true);

  public boolean mouseMove(Event evt, int x, int y) {
    // master.to gets the event first; when it handles it, the panel's own hot areas are not
    // checked.
    if (master.to.mouseMove(x, y)) {
      repaint();
      return true; /*OK */
    }

    x = master.convert(x);
    y = master.convert(y);
    boolean cu = false;
    for (int i = 0; i < clickC.length; i++) {
      if (clickC[i] == -1) {
        //echter Kreis
        int cx = clickC[i + 1], cy = clickC[i + 2], r = clickC[i + 3], vx = x - cx, vy = y - cy;
        // Compares squared distance with the squared radius, so no square root is needed.
        if (vx * vx + vy * vy <= r * r) {
          master.changeCursor(Client.handCursor);
          cu = true;
        }
      } else {
      	if (x>clickC[i+0] && y>clickC[i+1] && x<clickC[i+2] && y<clickC[i+3]) {
          master.changeCursor(Client.handCursor);
          cu = true;
      	}
      }
      // Together with the loop's i++ this moves four ints ahead to the next group.
      i += 3;
    }
    if (!cu)
      master.changeCursor(Client.defaultCursor);
    return true;
  }

 
  public boolean mouseDrag(Event evt, int x, int y) {
    if (master.to.mouseDrag(x, y)) {
      repaint();
      return true; /*OK */
    }
    return false;
  }
  
  Rectangle statRect[] = { new Rectangle(75, 125, 320, 65),
      new Rectangle(75, 195, 320, 65) };

  public void init(String roomId) {
    // Each text box gets its own copy of its rectangle, while mouseDown keeps testing the statRect
    // originals.
    tr1.setRect(new Rectangle(statRect[0]));
    tr1.setColor(null, Color.black, Color.white);
    tr1.setFont(cityFont);

    tr2.setRect(new Rectangle(statRect[1]));
    tr2.setColor(null, Color.black, Color.white);
    tr2.setFont(cityFont);
    super.init(roomId);
  }

  public boolean mouseDown(Event ev, int x, int y) {

    if (master.to.mouseDown(x, y)) {
      repaint();
      return true; /*OK */
    }
    x = master.convert(x);
    y = master.convert(y);

    // Coordinates relative to the room image drawn at 30,30. The submit test 170..243 by 226..243
    // in this space is 200..273 by 256..273 on screen, where paint draws the button.
    int ix = x - 30;
    int iy = y - 30;
    lcx = x;
    lcy = y;

    Client.input.requestFocus();
    repaint();
    System.out.println("X: " + x + " Y:" + y);

    //Wechsle Raum
    if (x > 473 && y > 51 && x < 600 && y < 122) {
      // Four menu rows 18 pixels high start at y 51; for example y 90 gives (90-51)/18 = 2, which
      // sends 912.
      int act = (y - 51) / 18;
      if (act == 0) {
        Data dat = master.makeData(910);
        master.sendDataObject(dat);
      }
      if (act == 1) {
        Data dat = master.makeData(911);
        master.sendDataObject(dat);
        repaint();
      }
      if (act == 2) {
        Data dat = master.makeData(912);
        master.sendDataObject(dat);
      }
      if (act == 3) {
        Data dat = master.makeData(913);
        master.sendDataObject(dat);
      }
    }

    if (x > 496 && y > 345 && x < 585 && y < 390) {
      Data dat = master.makeData(10);
      dat.v.addElement(new Integer(-1));
      dat.v.addElement(new Integer(-1));
      master.sendDataObject(dat);
    }

    //Hoch in der Mitgliederliste
    if (schildStatus == 2 && x > 371 && x < 396 && y > 95 && y < 115) {
      mitgliederOff--;
      if (mitgliederOff < 0)
        mitgliederOff = 0;
      repaint();
    }
    //Nieder in der Mitgliederliste
    if (schildStatus == 2 && x > 371 && x < 396 && y > 251 && y < 271) {
      mitgliederOff++;
      // Stops at the last page of 8 names; with 5 members the bound is -3, which the next check
      // raises to 0.
      if (mitgliederOff > mitglieder.length - 8)
        mitgliederOff = mitglieder.length - 8;
      if (mitgliederOff < 0)
        mitgliederOff = 0;
      repaint();
    }

    if (schildStatus == 3) {
      // The selectors take the click first, so the sum tested below already includes this click's
      // change.
      numSel1.mouseDown(x, y);
      numSel2.mouseDown(x, y);
      int sum = numSel1.getValue() + numSel2.getValue();
      // These are the same limits paint uses to show the button: a member, voting open, and a
      // positive sum no larger than userInfo[0].
      if (mitglied && misstrauen[2] == 0 && (numSel1.getValue() != 0 || numSel2.getValue() != 0) && sum > 0 && sum <= userInfo[0])
        if (ix > 170 && iy > 226 && ix < 243 && iy < 243)
          sendMisstrauenVoting(numSel1.getValue(), numSel2.getValue());
    }

    // Statement voting needs a member who has not voted yet and a non-empty statementEnd, the same
    // conditions paint uses for the button.
    if (schildStatus == 4 && userInfo[3] == -1 && mitglied && statementEnd.length() > 0) {
      if (statRect[0].contains(x, y)) {
        tr1.setColor(green, null, Color.white);
        tr2.setColor(red, null, Color.white);
        stateVote = 0;
      }
      if (statRect[1].contains(x, y)) {
        tr1.setColor(red, null, Color.white);
        tr2.setColor(green, null, Color.white);
        stateVote = 1;
      }
      if (ix > 170 && iy > 226 && ix < 243 && iy < 243 && stateVote > -1)
        sendStatementVoting(stateVote);
      repaint();
    }

    return true;
  }

  public void paint(Graphics gi) {
    // Everything is drawn to master's off-screen buffer, and gi is only passed to drawRest at the
    // end.
    Graphics g = master.getOffScreenGraphics();
    g.drawImage(bg, 0, 0, null);
    g.drawImage(img, 30, 30, null);
    int offX = 68, offY = 94;

    g.setFont(cityFont);
    g.drawImage(action, 473, 50, null);

    for (int i = 0; i < 3; i++) {
      g.setColor(Color.black);
      // Draws black text one pixel down and right, then yellow on top, to give a shadow; each name
      // is centred by subtracting half its width.
      g.drawString(posten[i], 30 + postenPos[i] - g.getFontMetrics().stringWidth(posten[i]) / 2, 64);
      g.setColor(lightYellow);
      g.drawString(posten[i], 30 + postenPos[i] - g.getFontMetrics().stringWidth(posten[i]) / 2 - 1, 63);
    }

    //Zeichne Schild
    if (schildStatus > 0) {
      g.drawImage(schild, 65, 90, null);
      //Zeige Fest und Lotterie
      if (schildStatus == 1) {
        g.setFont(roomFont);
        //0-1 Fest, 2 Vermoegen, 3-4 Lottostatus, 5-8 Gewinner (nur mit largeFest)
        for (int i = 0; i < (largeFest ? 9 : 5); i++) {
          g.setColor(Color.black);
          g.drawString(fest[i], 235 - g.getFontMetrics().stringWidth(fest[i]) / 2 + 2, 132 + i * (largeFest ? 18 : 30));
          g.setColor(lightYellow);
          g.drawString(fest[i], 235 - g.getFontMetrics().stringWidth(fest[i]) / 2, 130 + i * (largeFest ? 18 : 30));
        }
      }
      if (schildStatus == 2) {
      	g.drawImage(scroller,371,95,null);
      	g.setFont(roomFont);
       for (int i=0;i<9;i++) {
      	 // The bounds check lets lists shorter than nine names, or an empty list, paint without
      	 // running past the array.
      	 if (mitgliederOff+i<mitglieder.length && mitgliederOff+i>=0) {
	         g.setColor(Color.black);
	         g.drawString(mitglieder[mitgliederOff+i],235-g.getFontMetrics().stringWidth(mitglieder[mitgliederOff+i])/2+2,122+i*18);
	         g.setColor(lightYellow);
	         g.drawString(mitglieder[mitgliederOff+i],235-g.getFontMetrics().stringWidth(mitglieder[mitgliederOff+i])/2,120+i*18);
				}
			}
      }
      //Zeige Misstrauensantrag
      if (schildStatus == 3) {
        g.setFont(cityFont);
        FontMetrics fm = g.getFontMetrics();
        // The two candidates sit in columns centred at 85 and 255 plus offX, with their counts and
        // the user's bracketed numbers beneath them.
        g.drawString(localStrings[24] + ": " + missName[0], 13 + offX, 24 + offY);
        g.drawString(localStrings[25] + ": " + missDatum, 13 + offX, 38 + offY);

        g.drawString(localStrings[26], 170 - fm.stringWidth(localStrings[26]) / 2 + offX, 64 + offY);

        g.drawString(missName[0] + "", 85 - fm.stringWidth(missName[0] + "") / 2 + offX, 85 + offY);
        g.drawString(missName[1] + "", 255 - fm.stringWidth(missName[1] + "") / 2 + offX, 85 + offY);
        g.drawString(misstrauen[0] + "", 85 - fm.stringWidth(misstrauen[0] + "") / 2 + offX, 105 + offY);
        g.drawString(misstrauen[1] + "", 255 - fm.stringWidth(misstrauen[1] + "") / 2 + offX, 105 + offY);
        if (mitglied) { // Mitgliedsinfos
        	
          g.setFont(smallFont);
          fm = g.getFontMetrics();
          g.drawString("(" + userInfo[1] + ")", 85 - fm.stringWidth("(" + userInfo[1] + ")") / 2 + offX, 118 + offY);
          g.drawString("(" + userInfo[2] + ")", 255 - fm.stringWidth("(" + userInfo[2] + ")") / 2 + offX, 118 + offY);

          g.setFont(cityFont);
          fm = g.getFontMetrics();
          if (misstrauen[2] == 0) {
            g.drawString(localStrings[27] + ": " + userInfo[0], 170 - fm.stringWidth(localStrings[27] + ": " + userInfo[0]) / 2 + offX, 134 + offY);
            numSel1.paint(g, 85 + offX, 146 + offY);
            numSel2.paint(g, 255 + offX, 146 + offY);
            int sum = numSel1.getValue() + numSel2.getValue();
            // Check values (only simple validity)
            if ((numSel1.getValue() != 0 || numSel2.getValue() != 0) && sum > 0 && sum <= userInfo[0])
              g.drawImage(button, 200, 256, null);
          }
          else {
            g.drawString(localStrings[28], 170 - fm.stringWidth(localStrings[28]) / 2 + offX, 134 + offY);
          }

        }
      }
      if (schildStatus == 4) {
        g.setFont(roomFont);
        //Wir brauchen nur die grosse Schriftart
        String miss[] = new String[5];
        miss[0] = statementEnd;
        miss[1] = "";
        miss[2] = "";
        miss[3] = "";
        miss[4] = "";

        for (int i = 0; i < 1; i++) {
          g.setColor(Color.black);
          g.drawString(miss[i], 235 - g.getFontMetrics().stringWidth(miss[i]) / 2 + 2, 122 + i * 30);
          g.setColor(lightYellow);
          g.drawString(miss[i], 235 - g.getFontMetrics().stringWidth(miss[i]) / 2, 120 + i * 30);
        }
        // The off-screen graphics is fetched again on each paint, so the text boxes are given it
        // every time before they paint.
        tr1.setGraphics(g);
        tr2.setGraphics(g);
        tr1.setText(statements[0]);
        tr2.setText(statements[1]);
        tr1.paint();
        tr2.paint();
        g.setFont(roomFont);
        if (mitglied && userInfo[3] == -1 && statementEnd.length() > 0) {
          g.drawImage(button, 200, 256, null);
        }
      }
    }

    //Zeige Raum Namen
    g.setFont(roomFont);
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.black);
    int off = fm.stringWidth(roomName) / 2;
    // The room name is centred near x 235 with a one-pixel black shadow under it in textCol.
    g.drawString(roomName, 236 - off, 374);
    g.setColor(textCol);
    g.drawString(roomName, 235 - off, 373);
    master.drawRest(gi);
  }
}
