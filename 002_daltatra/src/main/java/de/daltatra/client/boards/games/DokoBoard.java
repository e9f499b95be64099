/*
 * Client-side board for a four-player card game that turns server messages into drawing state and
 * turns mouse clicks into numeric actions sent back to the server. Messages reach getData, which
 * reads its fields in a fixed order, updates the shared fields and asks for a repaint.
 * paintOffScreen then draws everything from those same fields: the trick, the last trick, the
 * hand, the announcement buttons, player infos, the score table and the dialogs. mousePressed
 * hit-tests the same coordinate tables that paintOffScreen draws with and calls sendAction. The
 * legen and gelegt flags block repeated sends until the next message arrives. localInit must run
 * before painting, because it loads the strings, fonts and images that painting reads.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.LocalPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class DokoBoard extends LocalPanel implements ClientPanel {
 
  private static final long serialVersionUID = 3763967503595219569L;
  Font fontDefault, smallFont, scoreFont;
  Graphics backG;
  /**
   * Parallel to imageNames, with the same index. Hand cards use entries 0 to 23, trick cards use
   * entries 24 to 47, and entry 48 is the background.
   */
  Image[] DokoImg;
  /**
   * Parallel to fensterNames. paintOffScreen picks dialog and button images by fixed index, so
   * reordering fensterNames changes what is drawn where.
   */
  Image[] fensterImg;
  String picsDir = "";
  String imageNames[] = { "c9.gif", "cb.gif", "cd.gif", "ck.gif", "c10.gif",
      "ca.gif", "h9.gif", "hb.gif", "hd.gif", "hk.gif", "h10.gif", "ha.gif",
      "p9.gif", "pb.gif", "pd.gif", "pk.gif", "p10.gif", "pa.gif", "k9.gif",
      "kb.gif", "kd.gif", "kk.gif", "k10.gif", "ka.gif", "klc9.gif",
      "klcb.gif", "klcd.gif", "klck.gif", "klc10.gif", "klca.gif", "klh9.gif",
      "klhb.gif", "klhd.gif", "klhk.gif", "klh10.gif", "klha.gif", "klp9.gif",
      "klpb.gif", "klpd.gif", "klpk.gif", "klp10.gif", "klpa.gif", "klk9.gif",
      "klkb.gif", "klkd.gif", "klkk.gif", "klk10.gif", "klka.gif", "bg.jpg" };

  String fensterNames[] = { "ans_1co.jpg", "ans_1re.jpg", "ans_2.jpg",
      "ans_3.jpg", "ans_4.jpg", "ans_5.jpg", "abfrage.jpg", "soli.jpg",
      "hochzeit.jpg", "keinsolo.jpg", "klick_spielen.jpg",
      "klick_zoegern.jpg", "ok.jpg", "fortsetzen.jpg" };

  String spielerName[] = { "", "", "", "" };
  String localStrings[];
  String vorstr[];
  String dialogstr[];
  int points[] = new int[4];
  int gpoints[] = new int[4];
  int gespoints[] = new int[2];
  int gesEp[] = new int[2];
  int gespkt[] = new int[2];
  int seigesagt[] = new int[2];

  Vector spiele = new Vector();
  int anzahlstiche[] = new int[4];
  /**
   * Only column 0 is read or written. It holds the raw card value each seat put into the current
   * trick, or -1 for none.
   */
  int stich[][] = new int[4][2];
  int letzter[] = new int[4];
  int seite[] = new int[4];
  int EP[] = new int[4];

  /**
   * Raw card values of the local hand as sent by the server, j*100 plus a small offset, or -1 for
   * an empty slot. After a 2000 message this array is replaced by the received one.
   */
  int cards[] = new int[12];
  boolean spielbar[] = new boolean[12];
  boolean handSelect[] = new boolean[12];
  /**
   * Image index for each hand slot, derived from cards only in a 2001 message. -1 means nothing is
   * drawn in that slot.
   */
  int imgindex[] = new int[12];
  int stichindex[] = new int[4];
  int letztindex[] = new int[4];

  boolean vorspiel;
  boolean vorvorspiel;
  boolean finished;
  boolean spgesehn;
  boolean selektiert[] = new boolean[18];
  int spielwert[] = new int[5];
  int hochzeit;
  int solo;
  int still;

  int vorbehalt[] = new int[5];

  int gesagt;

  int sgesagt[] = new int[4];
  int erwiedern[] = new int[4];
  int sologespielt[] = new int[4];
  boolean erwiedert[] = new boolean[2];
  int spieltyp[] = new int[5];

  /**
   * Optional flag from the 2004 message. It hides the extra choice that is drawn, and accepted as
   * a click, for the player whose id equals hochzeit.
   */
  boolean vorführen = false;

  /**
   * Row 0 holds x and row 1 holds y for a trick card, one column per seat counted clockwise from
   * the local player. Column 0 is the local player's own position.
   */
  int stichkor[][] = { { 230, 200, 230, 260 }, { 170, 150, 130, 150 } };
  /**
   * Start positions of the last trick, chosen by the seat of aufspieler relative to the local
   * player. The four cards are spaced 20 pixels apart horizontally.
   */
  int letztkor[][] = { { 485, 48, 198, 348 }, { 345, 165, 96, 165 } };
  int vorbehaltXY[] = { 136, 67, 101, 30, 90, 36, 152, 82 };
  int abfrageXY[] = { 136, 67, 16, 16, 101, 16, 90, 27 };

  int sagenXY[] = { 35, 369, 65, 0, 62, 20 };
  int spielenXY[] = { 324, 202, 384, 228, 386, 202, 460, 228 };
  int kartenXY[] = { 21, 240, 32, 12, 84, 128 };
  int mitspielerXY[] = { 48, 96, 198, 26, 348, 96, 485, 310, 535, 310 };
  int ergebnisXY[] = { 40, 120, 15, 60, 15, 212, 115, 212, 76, 30 };
  int pktX[] = { 474, 494, 514, 534, 554, 574, 32, 44, 294 };
  int fensterXY[] = { 120, 120, 120, 60 };
  int restXY[] = { 10, 22, 120, 12 };
  /**
   * ceX and ceY are the top-left corner of the result window. ceOffX of -1 means no drag is in
   * progress. abfrage is set and cleared inside one click, so it reads -1 between events.
   */
  int ceX = -1, ceY = -1, ceOffX = -1, ceOffY = -1, abfrage = -1, gespielt = -1;
  boolean okay = false;
  /**
   * Set when a card is sent so a second play click cannot send again. Only a 2005 message clears
   * it.
   */
  boolean gelegt = false;
  boolean iAmPlaying = false, heirat = false, closed = false;
  /**
   * Cleared after a pre-game choice is sent and set back to true at the end of every getData call.
   * Until then the pre-game dialogs ignore further clicks.
   */
  boolean legen = true;
  int anzSpieler = 0;
  int iAmId = -1;
  int currentRound = 0, currentPlayer = -1, currentPhase = -1, round = 0;
  int aufspieler;
  int hi;
  int sagoffset;
  int trumpfFarbe = -1;
  int gespielteFarbe = -1;
  /**
   * Hand slot currently raised for playing, or -1. A second click on the same slot clears it.
   */
  int movingKarte = -1;
  
  
  
  Color col[] = { Color.white, Color.black };
  Color lightBrown = new Color(179, 130, 52);

  public DokoBoard() {
    super();
  }

  /**
   * Resets the hand and trick arrays to their empty markers, -1 for card and image values and
   * false for flags. This way nothing is drawn before the first messages arrive.
   */
  public void construct(Client master) {
    super.construct(master);
    for (int j = 0; j < 12; j++) {
      spielbar[j] = handSelect[j] = false;
      cards[j] = imgindex[j] = -1;
    }
    for (int j = 0; j < 4; j++) {
      points[j] = gpoints[j] = 0;
      stich[j][0] = stich[j][1] = -1;
      letzter[j] = -1;
      seite[j] = 0;
    }
  }

  /**
   * Reports support for mode 1 only; every other mode value returns false.
   */
  public boolean hasMode(int mo) {
    if (mo == 1)
      return true;
    else
      return false;
  }

  /**
   * Reads one server message whose layout depends on typ, 2000 to 2005, consuming dat.v
   * positionally through the counter c. The field order must match the sender exactly, or a cast
   * fails or values land in the wrong fields. Unknown types change nothing but still trigger the
   * common tail below. Several arrays are taken over by reference from the message rather than
   * filled in place.
   */
  public void getData(int typ, Data dat) {
    int c = 0;
    switch (typ) {
    case 2000: // paint complete
      for (int j = 0; j < 4; j++)
        spielerName[j] = (String) dat.v.elementAt(c++);
      anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
      iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
      currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
      currentPhase = ((Integer) dat.v.elementAt(c++)).intValue();
      // A phase above 0 clears the local announcement marker. gesagt is later reset from sgesagt
      // in a 2004 message.
      if (currentPhase > 0)
        gesagt = 0;
      aufspieler = ((Integer) dat.v.elementAt(c++)).intValue();
      hi = ((Integer) dat.v.elementAt(c++)).intValue();
      sagoffset = ((Integer) dat.v.elementAt(c++)).intValue();
      heirat = ((Boolean) dat.v.elementAt(c++)).booleanValue();
      gespielt = ((Integer) dat.v.elementAt(c++)).intValue();
      finished = ((Boolean) dat.v.elementAt(c++)).booleanValue();

      // The turn belongs to the local player only when the current player is this seat. Spectators
      // have iAmId -1 and never get the turn.
      if (currentPlayer == iAmId && iAmId != -1) {
        iAmPlaying = true;
      } else {
        iAmPlaying = false;

      }
      if (iAmId > -1) {
        // Seated players receive both their hand and the playable flags. Spectators get an empty
        // hand of twelve -1 values. The images are only rebuilt on the next 2001 message.
        cards = ((int[]) dat.v.elementAt(c++));
        spielbar = ((boolean[]) dat.v.elementAt(c++));
      } else {
        for (int j = 0; j < 12; j++)
          cards[j] = -1;
      }
      break;

    case 2001://paint Stiche
      // Maps each trick card value to an image in the second block of 24. For a card value v =
      // j*100 + o, the index is 24 + j*6 + p, where p is 0 to 5 for o in 0, 2, 3, 4, 10, 11.
      // Example: 311 gives 24 + 18 + 5 = 47. Any value that fits no pattern, such as -1, leaves
      // the index at -1 and nothing is drawn.
      for (int i = 0; i < 4; i++) {
        stich[i][0] = ((Integer) dat.v.elementAt(c++)).intValue();
        stichindex[i] = -1;
        for (int j = 0; j < 4; j++) {
          if (stich[i][0] == j * 100)
            stichindex[i] = j * 6 + 24;
          else if (stich[i][0] == j * 100 + 2)
            stichindex[i] = j * 6 + 1 + 24;
          else if (stich[i][0] == j * 100 + 3)
            stichindex[i] = j * 6 + 2 + 24;
          else if (stich[i][0] == j * 100 + 4)
            stichindex[i] = j * 6 + 3 + 24;
          else if (stich[i][0] == j * 100 + 10)
            stichindex[i] = j * 6 + 4 + 24;
          else if (stich[i][0] == j * 100 + 11)
            stichindex[i] = j * 6 + 5 + 24;
        }
      }
      // The last trick arrives as an int array and is mapped to the same second image block as the
      // current trick.
      letzter = ((int[]) dat.v.elementAt(c++));
      for (int i = 0; i < 4; i++) {
        letztindex[i] = -1;
        for (int j = 0; j < 4; j++) {
          if (letzter[i] == j * 100)
            letztindex[i] = j * 6 + 24;
          else if (letzter[i] == j * 100 + 2)
            letztindex[i] = j * 6 + 1 + 24;
          else if (letzter[i] == j * 100 + 3)
            letztindex[i] = j * 6 + 2 + 24;
          else if (letzter[i] == j * 100 + 4)
            letztindex[i] = j * 6 + 3 + 24;
          else if (letzter[i] == j * 100 + 10)
            letztindex[i] = j * 6 + 4 + 24;
          else if (letzter[i] == j * 100 + 11)
            letztindex[i] = j * 6 + 5 + 24;
        }
      }
      seite = ((int[]) dat.v.elementAt(c++));
      anzahlstiche = ((int[]) dat.v.elementAt(c++));

      // One EP value per seat, sent as four separate Integers.
      for (int j = 0; j < 4; j++) {
        EP[j] = ((Integer) dat.v.elementAt(c++)).intValue();
      }

      // Hand images come from the first image block: j*6 plus the same offset table, with no +24.
      // This uses cards as set by the latest 2000 message, so a new hand only becomes visible once
      // a 2001 message follows.
      for (int i = 0; i < 12; i++) {
        imgindex[i] = -1;
        for (int j = 0; j < 4; j++) {
          if (cards[i] == j * 100)
            imgindex[i] = j * 6;
          else if (cards[i] == j * 100 + 10)
            imgindex[i] = j * 6 + 4;
          else if (cards[i] == j * 100 + 2)
            imgindex[i] = j * 6 + 1;
          else if (cards[i] == j * 100 + 3)
            imgindex[i] = j * 6 + 2;
          else if (cards[i] == j * 100 + 4)
            imgindex[i] = j * 6 + 3;
          else if (cards[i] == j * 100 + 10)
            imgindex[i] = j * 6 + 4;
          else if (cards[i] == j * 100 + 11)
            imgindex[i] = j * 6 + 5;
        }
      }
      break;

    case 2002://paint sagen
      // Announcement state only; each array replaces the previous one by reference.
      sgesagt = ((int[]) dat.v.elementAt(c++));
      seigesagt = ((int[]) dat.v.elementAt(c++));
      erwiedern = ((int[]) dat.v.elementAt(c++));
      erwiedert = ((boolean[]) dat.v.elementAt(c++));
      break;

    case 2003: // paint complete finished
      for (int j = 0; j < 4; j++)
        spielerName[j] = (String) dat.v.elementAt(c++);
      anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
      iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
      currentRound = ((Integer) dat.v.elementAt(c++)).intValue();
      finished = ((Boolean) dat.v.elementAt(c++)).booleanValue();
      gespkt = ((int[]) dat.v.elementAt(c++));
      seigesagt = ((int[]) dat.v.elementAt(c++));
      gesEp = ((int[]) dat.v.elementAt(c++));
      gespoints = ((int[]) dat.v.elementAt(c++));
      gpoints = ((int[]) dat.v.elementAt(c++));
      // value not used by the client, only skipped
      ((Integer) dat.v.elementAt(c++)).intValue();
      // The old list is emptied before it is replaced by the received Vector. paintOffScreen reads
      // this Vector in rows of six entries.
      spiele.removeAllElements();

      spiele = ((Vector) dat.v.elementAt(c++));
      sologespielt = ((int[]) dat.v.elementAt(c++));
      break;

    case 2004://paint aktion
      for (int j = 0; j < 4; j++)
        spielerName[j] = (String) dat.v.elementAt(c++);
      anzSpieler = ((Integer) dat.v.elementAt(c++)).intValue();
      iAmId = ((Integer) dat.v.elementAt(c++)).intValue();
      currentPlayer = ((Integer) dat.v.elementAt(c++)).intValue();
      currentRound = ((Integer) dat.v.elementAt(c++)).intValue();
      currentPhase = ((Integer) dat.v.elementAt(c++)).intValue();
      if (currentPhase > 0)
        gesagt = 0;
      aufspieler = ((Integer) dat.v.elementAt(c++)).intValue();
      hi = ((Integer) dat.v.elementAt(c++)).intValue();
      vorspiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
      vorvorspiel = ((Boolean) dat.v.elementAt(c++)).booleanValue();
      vorbehalt = ((int[]) dat.v.elementAt(c++));
      finished = ((Boolean) dat.v.elementAt(c++)).booleanValue();
      hochzeit = ((Integer) dat.v.elementAt(c++)).intValue();
      still = ((Integer) dat.v.elementAt(c++)).intValue();
      if (currentPlayer == iAmId && iAmId != -1) {
        iAmPlaying = true;

      } else
        iAmPlaying = false;
      spielwert = ((int[]) dat.v.elementAt(c++));
      spieltyp = ((int[]) dat.v.elementAt(c++));
      seite = ((int[]) dat.v.elementAt(c++));
      sgesagt = ((int[]) dat.v.elementAt(c++));
      seigesagt = ((int[]) dat.v.elementAt(c++));
      // The last field is optional. Messages without it leave vorführen at its previous value.
      if(c<dat.v.size())
        vorführen = ((Boolean) dat.v.elementAt(c++)).booleanValue();
      // The local marker follows the announcement level stored for this seat. Spectators skip this
      // step because sgesagt[-1] would be out of range.
      if (iAmId > -1)
        gesagt = sgesagt[iAmId];
      for (int j = 0; j < 18; j++)
        selektiert[j] = false;
      // A fresh action message shows the result window again after it was dismissed.
      spgesehn = false;
      break;

    case 2005:
      gelegt = ((Boolean) dat.v.elementAt(c++)).booleanValue();
      break;
    }
    repaint();
    // The result window moves back to its default corner (40, 120) on every message while
    // finished, so an earlier drag does not survive the next update.
    if (finished) {
      ceX = ergebnisXY[0];
      ceY = ergebnisXY[1];
    }
    // The pre-game query is shown again whenever a game is finished or the viewer is a spectator.
    if (finished || iAmId == -1) {
      closed = false;
    }
    System.out.println("vorvor" + vorvorspiel);
    legen = true;
    return;
  }

  /**
   * Loads 20 general strings, 16 announcement strings and 2 dialog strings, fonts, and all card
   * and dialog images. The fonts scale by (mode() + 1) / 4.0, so mode 1 gives 0.5 and mode 3 gives
   * 1.0. Every image is registered under tracker id 5. checkID(5, true) starts loading and
   * waitForID blocks until loading ends. Any exception is swallowed, so this method returns true
   * even if an image failed to load.
   */
  protected boolean localInit() {
    localStrings = getStringsLocal("a", 20);
    vorstr = getStringsLocal("v", 16);
    dialogstr = getStringsLocal("d", 2);
    double scale = (mode() + 1) / 4.0;
    fontDefault = getFontLocal("defaultFont", scale);
    smallFont = getFontLocal("smallFont", scale);
    scoreFont = getFontLocal("scoreFont", scale);

    MediaTracker tracker = new MediaTracker(this);
    DokoImg = new Image[imageNames.length];

    fensterImg = new Image[fensterNames.length];
    for (int i = 0; i < imageNames.length; i++) {
      DokoImg[i] = getImageLocal(picsDir + imageNames[i]);
      tracker.addImage(DokoImg[i], 5);
    }
    for (int i = 0; i < fensterNames.length; i++) {
      fensterImg[i] = getImageLocal(picsDir + fensterNames[i]);
      tracker.addImage(fensterImg[i], 5);
    }
    try {
      tracker.checkID(5, true);
      tracker.waitForID(5);
    } catch (Exception e) {
    }
    return true; // successfully initialized
  }

  public void setBoard() {
    repaint();
    return;
  }

  /**
   * Wraps one int action in a type-2000 message. The codes used are: the pre-game choice index, 1
   * or 0 for the query buttons, -50, card slot + 100000000, -1001 to -1005 for announcements, and
   * -200 or -101 for the result window buttons.
   */
  public synchronized void sendAction(int act) {
    System.out.println("Sending action: " + act + " " + act);
    Data dat = master.makeData(2000);
    dat.v.addElement(new Integer(act));
    master.sendDataObject(dat);
  }

  /**
   * Sends free text as a type-1 message.
   */
  public synchronized void sendString(String s) {
    Data dat = master.makeData(1);
    dat.v.addElement(s);
    master.sendDataObject(dat);
  }

  /**
   * Moves the result window only while a drag started inside it, which mousePressed marks with
   * ceOffX > -1. The pointer must stay strictly inside x 13 to 600 and y 0 to 380. Keeping the
   * grab offset stops the window from jumping to the pointer.
   */
  public void mouseDragged(MouseEvent e) {
    int x = master.convert(e.getX());
    int y = master.convert(e.getY());
    if (ceOffX > -1) {
      if (x > 13 && x < 600 && y > 0 && y < 380) {
        ceX = x - ceOffX;
        ceY = y - ceOffY;
        repaint();
      }
    }

  }

  /**
   * Runs several independent hit tests on board coordinates converted by master: pre-game dialogs,
   * hand cards, play buttons, announcement buttons, the result window and the leave corner. A
   * single click can trigger more than one of them. Only a press inside the result window's drag
   * area returns early and skips the leave check.
   */
  public void mousePressed(MouseEvent e) {
    int x = master.convert(e.getX());
    int y = master.convert(e.getY());
    if (iAmPlaying && vorspiel && legen) {
      if (!vorvorspiel) {
        // Choice grid of 2 columns by 4 rows. Cell (k, i) spans x from 152 + k*101 to +90 and y
        // from 82 + i*36 to +30, and its index is k*4 + i. Example: x = 260, y = 160 gives k = 1,
        // i = 2 and index 6. Indices 1 to 7 are sent directly.
        for (int k = 0; k < 2; k++) {
          for (int i = 0; i < 4; i++) {
            if (x > vorbehaltXY[6] + k * vorbehaltXY[2]
                && x < vorbehaltXY[6] + k * vorbehaltXY[2] + vorbehaltXY[4]
                && y > vorbehaltXY[7] + i * vorbehaltXY[5]
                && y < vorbehaltXY[7] + i * vorbehaltXY[5] + vorbehaltXY[3]) {
              int index = k * 4 + i;
              if (index > 0 && index < 8) {
                spieltyp[iAmId] = index;
                legen = false;
                sendAction(spieltyp[iAmId]);

              }
              // Index 0 is accepted only from the player whose id equals hochzeit, and not in
              // vorführen mode. When vorbehalt[4] > 1 it is sent as -1, matching the alternative
              // image drawn for that case.
              if (index == 0 && hochzeit == iAmId && !vorführen) {
                if (vorbehalt[4] > 1)
                  index--;
                spieltyp[iAmId] = index;
                legen = false;
                sendAction(spieltyp[iAmId]);

              }
              repaint();
            }
          }
        }
      } else {
        // Two query buttons, 90 by 27 pixels, starting at (152, 83) and (237, 83). They overlap
        // for x between 237 and 242, where the first button wins because of the else-if. Either
        // button sets closed, which hides the query image.
        if (x > abfrageXY[0] + abfrageXY[2]
            && x < abfrageXY[0] + abfrageXY[2] + abfrageXY[6]
            && y > abfrageXY[1] + abfrageXY[3]
            && y < abfrageXY[1] + abfrageXY[3] + abfrageXY[7]) {
          legen = false;
          sendAction(1);
          closed = true;
        }
        else if (x > abfrageXY[0] + abfrageXY[4]
            && x < abfrageXY[0] + abfrageXY[4] + abfrageXY[6]
            && y > abfrageXY[1] + abfrageXY[5]
            && y < abfrageXY[1] + abfrageXY[5] + abfrageXY[7]) {
          legen = false;
          sendAction(0);
          closed = true;
        }
      }
    }

    // The play area is active only outside the pre-game, during phases 0 to 11, and only for
    // seated players.
    if (!vorspiel && currentPhase > -1 && currentPhase < 12 && iAmId > -1
        && abfrage == -1) {
      // Hand slot i spans x from 21 + 32*i to 21 + 32*(i + 1) and y from 240 to 368. Example: x =
      // 120 hits slot 3. Only a playable slot can be raised. Clicking a non-playable slot while
      // another slot is raised changes nothing.
      for (int i = 0; i < 12; i++) {
        if (x > kartenXY[0] + i * kartenXY[2]
            && x < kartenXY[0] + (i + 1) * kartenXY[2] && y > kartenXY[1]
            && y < kartenXY[1] + kartenXY[5]) {
          if (spielbar[i] && movingKarte != i) {
            movingKarte = i;
          } else if (movingKarte == i) {
            movingKarte = -1;
          }
          repaint();
        }
      }
      if (x > spielenXY[0] && x < spielenXY[2] && y > spielenXY[1]
          && y < spielenXY[3] && iAmPlaying) {
        sendAction(-50);
      }
      if (x > spielenXY[4] && x < spielenXY[6] && y > spielenXY[5]
          && y < spielenXY[7] && iAmPlaying) {
        // A card is sent only if one is raised and none was sent since the last 2005 message. The
        // raised mark is cleared at once.
        if (movingKarte > -1 && !gelegt) {
          gelegt = true;
          sendAction(movingKarte + 100000000);
          movingKarte = -1;
        }
      }
      // Announcement button i spans x from 35 + 65*i to +62 and y from 369 to 389. It reacts only
      // if sagimsp(i) currently allows it, and sends -1000 - (i + 1). For example, i = 2 sends
      // -1003.
      for (int i = 0; i < 5; i++) {
        if (x > sagenXY[0] + i * sagenXY[2] && x < sagenXY[0] + i * sagenXY[2] + sagenXY[4]
            && y > sagenXY[1] && y < sagenXY[1] + sagenXY[5] && sagimsp(i)) {
          abfrage = i + 1;
          sendAction(-1000 - abfrage);
          abfrage = -1;
          repaint();
        }
      }

    }
    // While finished, a press inside the result window's upper area, x from ceX to ceX + 191 and y
    // from ceY to ceY + 212, starts a drag. Below that area lie two 76 by 30 buttons at x offsets
    // 15 and 115. Both hide the window by setting spgesehn, and they send -200 and -101
    // respectively.
    if (finished) {
      if (x > ceX && x < ceX + ergebnisXY[6] + ergebnisXY[8] && y > ceY
          && y < ceY + ergebnisXY[7]) {
        ceOffX = x - ceX;
        ceOffY = y - ceY;
        return;
      } else {
        ceOffX = -1;
        if (x > ceX + ergebnisXY[4] && x < ceX + ergebnisXY[4] + ergebnisXY[8]
            && y > ceY + ergebnisXY[5]
            && y < ceY + ergebnisXY[5] + ergebnisXY[9]) {
          spgesehn = true;
          gesagt = 0;
          repaint();
          sendAction(-200);
        }
        if (x > ceX + ergebnisXY[6] && x < ceX + ergebnisXY[6] + ergebnisXY[8]
            && y > ceY + ergebnisXY[7]
            && y < ceY + ergebnisXY[7] + ergebnisXY[9]) {
          spgesehn = true;
          gesagt = 0;
          repaint();
          sendAction(-101);
        }

      }
    }
    // Any click in the top-left 40 by 40 corner asks master to leave, except a click that started
    // a result-window drag.
    if (x > 0 && x < 40 && y < 40) {
      master.sendLeave();
    }
  }

  /**
   * Returns the first image whose file name starts with the given prefix, or null. A prefix shared
   * by several names resolves to the earliest entry.
   */
  public Image findImage(String name) {
    for (int i = 0; i < imageNames.length; i++) {
      if (imageNames[i].startsWith(name)) {
        return DokoImg[i];
      }
    }
    return null;

  }

  /**
   * Decides whether announcement level sag (0 to 4) is offered to the local player. iAmId must be
   * a valid seat, because seite[iAmId] is indexed at once. Inside the window currentPhase <= sag +
   * 1 + sagoffset with gespielt below that same bound, the level is refused if any of these holds:
   * the own side's level is below sag, hochzeit is pending, a same-side partner already has
   * sgesagt above sag, or the side has erwiedert with sag above 0. Example: sagoffset 0 and sag 2
   * require phase <= 3.
   */
  public boolean sagimsp(int sag) {
    int s = 0;
    s = seite[iAmId];
    System.out.println("phase "+currentPhase+", sagoff "+sagoffset+", gespielt "+gespielt+", erw "+erwiedern[seite[iAmId]]);
    if(currentPhase<=((sag+1)+sagoffset) && gespielt<((sag+1)+sagoffset)){
     if (seigesagt[s] < sag) {
     System.out.println("sagimsp 1 "+sag);
      return false;
    }
    // Pending here means hochzeit is set and still is -1. Without heirat every level is refused.
    // With heirat, levels are refused until currentPhase passes sagoffset.
    if (hochzeit != -1 && still == -1&&!heirat) {
     System.out.println("sagimsp 2 "+sag);
      return false;
    }
    if (hochzeit != -1 && still == -1&&heirat&&currentPhase<=(sagoffset)) {
     System.out.println("sagimsp 2 "+sag);
     return false;
    }
    
    // Partners are the other seats with the same seite value as the local player.
    for (int i = 0; i < 4; i++) {
      if (seite[i] == s && i != iAmId) {
        if (sgesagt[i] >= sag+1) {
         System.out.println("sagimsp 3 "+sag);
          return false;
        }
      }
    }
    if (erwiedert[s] && sag > 0) {
       return false;
    }
    
    System.out.println("sagimsp ok "+sag);
    return true;
  }
   // Outside the window only level 0 can still be offered. This needs the side's erwiedern phase
   // not yet passed, no announcement on the side so far, and gespielt below that phase.
   if (erwiedern[seite[iAmId]] >= currentPhase
       && seigesagt[seite[iAmId]] == 0&&sag==0 
       && gespielt<erwiedern[seite[iAmId]]) {
     
     return true;
   }
   System.out.println("sagimsp 5 "+sag);
    return false;
  }

  /**
   * Redraws the whole board into the given off-screen Graphics from the state that getData last
   * set. Layers are drawn back to front: background, trick, last trick, announcement buttons,
   * hand, turn buttons, player texts, score table, pre-game dialog and result window. The Graphics
   * is disposed at the end, so backG must not be used until the next call assigns it again.
   */
  protected boolean paintOffScreen(Graphics osg) {
    int ges = -1;
    backG = osg;
    backG.drawImage(findImage("bg.jpg"), 0, 0, this);
    int ia = iAmId;
    // Seats are rotated so the local player sits at slot 0: the slot is (seat - ia + 4) % 4.
    // Example: ia = 2 puts seat 3 in slot 1, at (200, 150). Spectators are drawn from seat 0's
    // view.
    if (currentPhase > -1) {
      if (iAmId == -1)
        ia = 0;
      for (int i = 0; i < 4; i++) {
        if (stichindex[i] > -1)
          backG.drawImage(DokoImg[stichindex[i]],
              stichkor[0][(i - ia + 4) % 4], stichkor[1][(i - ia + 4) % 4],
              this);
      }
      for (int i = 0; i < 4; i++) {
        // The last trick appears only after phase 0. It is placed at the slot of aufspieler, with
        // card i shifted by i*20.
        if (currentPhase > 0)
          if (letztindex[i] != -1)
            backG.drawImage(DokoImg[letztindex[i]], letztkor[0][(aufspieler - ia + 4) % 4]
                + i * sagenXY[5], letztkor[1][(aufspieler - ia + 4) % 4], this);
      }
    }
    if (currentPhase > -1 && iAmId > -1) {
      backG.setFont(smallFont);
      // A button is shown if that level is already announced or is currently allowed. Level 0 uses
      // image 0 or 1 depending on whether seite is 0. Level i >= 1 uses image i + 1. Levels
      // already announced get a red outline of the button's size.
      for (int i = 0; i < 5; i++) {
        if (sgesagt[iAmId] > i || sagimsp(i)) {
          if (i == 0) {
            if (seite[iAmId] == 0)
              backG.drawImage(fensterImg[0], sagenXY[0] + i * sagenXY[2], sagenXY[1],
                  null);
            else
              backG.drawImage(fensterImg[1], sagenXY[0] + i * sagenXY[2], sagenXY[1],
                  null);
          } else
            backG.drawImage(fensterImg[i + 1],  sagenXY[0] + i * sagenXY[2], sagenXY[1],
                null);
          if (sgesagt[iAmId] > i) {
            backG.setColor(Color.red);
            backG.drawRect( sagenXY[0] + i * sagenXY[2],  sagenXY[1],  sagenXY[4],  sagenXY[5]);
          }
          backG.setColor(Color.white);
        }
      }
    }
    // The raised card is drawn 12 pixels higher than the other cards.
    for (int i = 0; i < 12; i++) {
      if (imgindex[i] != -1)
        backG.drawImage(DokoImg[imgindex[i]], kartenXY[0] + i * kartenXY[2],
            i == movingKarte ? (kartenXY[1] - kartenXY[3]) : kartenXY[1], this);
    }
    // Both turn buttons appear only on the local player's turn. Image 10 sits where the play-card
    // click is tested and image 11 where -50 is sent.
    if (iAmPlaying) {
      backG.drawImage(fensterImg[10], spielenXY[4], spielenXY[5], null);
      backG.drawImage(fensterImg[11], spielenXY[0], spielenXY[1], null);
    }
    // Spectators see seat 0's information in the local position.
    int iA = 0;
    if (iAmId > -1)
      iA = iAmId;
    if (iA > -1) {
      backG.setColor(Color.black);
      if (!vorspiel) {
        if (spieltyp[iA] > 0) {
          backG.drawString(vorstr[spieltyp[iA] + 7] + localStrings[13],
              mitspielerXY[6], mitspielerXY[7] + restXY[0]);
        }
        if (spieltyp[iA] == 0 && hochzeit > -1) {
          backG.drawString(localStrings[0] + localStrings[13], mitspielerXY[6],
              mitspielerXY[7] + restXY[0]);
        }
        ges = sgesagt[iA];

        // Level 1 shows vorstr[0] for seite 0 and vorstr[1] otherwise. Higher levels show the side
        // name vorstr[seite] followed by vorstr[level].
        if (ges > 0) {
          if (ges == 1) {
            if (seite[iA] == 0)
              ges = 0;
            backG.drawString(vorstr[ges],  mitspielerXY[8], mitspielerXY[9] + restXY[0]);
          } else {
            backG.drawString(vorstr[seite[iA]] + localStrings[13] + vorstr[ges],
            mitspielerXY[8], mitspielerXY[9] + restXY[0]);
          }
        }
        backG.drawString(localStrings[1] + anzahlstiche[iA],  mitspielerXY[6],  mitspielerXY[7] + 2 * restXY[0]);

        backG.drawString(localStrings[2] + EP[iA],  mitspielerXY[8],  mitspielerXY[9] + 2
            * restXY[0]);
      }
      if (aufspieler == iA) {
        backG.drawString(localStrings[14] + (iA + 1) + localStrings[15]
            + localStrings[16] + spielerName[iA] + localStrings[17],
            mitspielerXY[6], mitspielerXY[7] + 3 * restXY[0]);
      } else {
        backG.drawString(localStrings[14] + (iA + 1) + localStrings[15]
            + spielerName[iA], mitspielerXY[6], mitspielerXY[7] + 3
            * restXY[0]);

      }
      
      backG.setFont(fontDefault);

      // Each text of the other three seats is drawn twice: first in black shifted by one pixel (k
      // = 1), then in white (k = 0), which gives a shadow. The seats follow clockwise as iA + 1,
      // iA + 2 and iA + 3, wrapping at 4, at the three positions stored in mitspielerXY.
      for (int k = 1; k > -1; k--) {
        backG.setColor(col[k]);
        backG.setFont(smallFont);
        
        int nextId=iA;
        if(++nextId==4)
          nextId=0;
        if (aufspieler == nextId) {
          backG.drawString(localStrings[14] + (nextId + 1) + localStrings[15]
              + localStrings[16] + spielerName[nextId] + localStrings[17],
              mitspielerXY[0]+k,  mitspielerXY[1] +k);
        } else {
          backG.drawString(localStrings[14] + (nextId + 1) + localStrings[15]
              + spielerName[nextId], mitspielerXY[0]+k,  mitspielerXY[1]+k);

        }
        if(++nextId==4)
          nextId=0;
        if (aufspieler == nextId) {
          backG.drawString(localStrings[14] + (nextId + 1) + localStrings[15]
              + localStrings[16] + spielerName[nextId] + localStrings[17],
              mitspielerXY[2]+k,  mitspielerXY[3]+k);
        } else {
          backG.drawString(localStrings[14] + (nextId + 1) + localStrings[15]
              + spielerName[nextId], mitspielerXY[2]+k,  mitspielerXY[3]+k);

        }
        
        if(++nextId==4)
          nextId=0;
        if (aufspieler == nextId) {
          backG.drawString(localStrings[14] + (nextId + 1) + localStrings[15]
              + localStrings[16] + spielerName[nextId] + localStrings[17],
              mitspielerXY[4]+k,  mitspielerXY[5]+k);
        } else {
          backG.drawString(localStrings[14] + (nextId + 1) + localStrings[15]
              + spielerName[nextId], mitspielerXY[4]+k,  mitspielerXY[5]+k);

        }
        // Game-type, announcement, trick-count and EP lines for the three other seats. They follow
        // the same rules as the local player's lines, shifted down by restXY[1].
        if (!vorspiel) {
          nextId=iA;
          if(++nextId==4)
            nextId=0;
          if (spieltyp[nextId] > 0) {
            backG.drawString(vorstr[spieltyp[nextId] + 7] + localStrings[13],
                mitspielerXY[0]+k,  mitspielerXY[1] + restXY[1] +k);
          }
          if (spieltyp[nextId] == 0 && hochzeit > -1) {
            backG.drawString(localStrings[0] + localStrings[13],
                mitspielerXY[0]+k,  mitspielerXY[1] + restXY[1]+k);
          }
          ges = sgesagt[nextId];

          if (ges > 0) {
            if (ges == 1) {
              if (seite[nextId] == 0)
                ges = 0;
              backG.drawString(vorstr[ges],  mitspielerXY[0]+k, 
                  mitspielerXY[1] + restXY[0] + restXY[1]+k);
            } else {
              backG.drawString(vorstr[seite[nextId]] + localStrings[13]
                  + vorstr[ges],  mitspielerXY[0]+k, 
                  mitspielerXY[1] + restXY[0] + restXY[1]+k);
            }
          }
          backG.drawString(localStrings[1] + anzahlstiche[nextId],
              mitspielerXY[0]+k,  mitspielerXY[1] + 2 * restXY[0] + restXY[1]+k);

          backG.drawString(localStrings[2] + EP[nextId],  mitspielerXY[0]+k, 
              mitspielerXY[1] + 3 * restXY[0] + restXY[1]+k);
          
          if(++nextId==4)
            nextId=0;
          if (spieltyp[nextId] > 0) {
            backG.drawString(vorstr[spieltyp[nextId] + 7] + localStrings[13],
                mitspielerXY[2]+k,  mitspielerXY[3] + restXY[1]+k);
          }
          if (spieltyp[nextId] == 0 && hochzeit > -1) {
            backG.drawString(localStrings[0] + localStrings[13],
                mitspielerXY[2]+k,  mitspielerXY[3] + restXY[1]+k);
          }
          ges = sgesagt[nextId];

          if (ges > 0) {
            if (ges == 1) {
              if (seite[nextId] == 0)
                ges = 0;
              backG.drawString(vorstr[ges],  mitspielerXY[2]+k, 
                  mitspielerXY[3] + restXY[0] + restXY[1]+k);
            } else {
              backG.drawString(vorstr[seite[nextId]] + localStrings[13]
                  + vorstr[ges],  mitspielerXY[2]+k, 
                  mitspielerXY[3] + restXY[0] + restXY[1]+k);
            }
          }
          backG.drawString(localStrings[1] + anzahlstiche[nextId],
              mitspielerXY[2]+k,  mitspielerXY[3] + 2 * restXY[0]
                                                               + restXY[1]+k);

          backG.drawString(localStrings[2] + EP[nextId],  mitspielerXY[2]+k, 
              mitspielerXY[3] + 3 * restXY[0] + restXY[1]+k);
          if(++nextId==4)
            nextId=0;
          if (spieltyp[nextId] > 0) {
            backG.drawString(vorstr[spieltyp[nextId] + 7] + localStrings[13],
                mitspielerXY[4]+k,  mitspielerXY[5] + restXY[1]+k);
          }
          if (spieltyp[nextId] == 0 && hochzeit > -1) {
            backG.drawString(localStrings[0] + localStrings[13],
                mitspielerXY[4]+k,  mitspielerXY[5] + restXY[1]+k);
          }
          ges = sgesagt[nextId];

          if (ges > 0) {
            if (ges == 1) {
              if (seite[nextId] == 0)
                ges = 0;
              backG.drawString(vorstr[ges],  mitspielerXY[4]+k, 
                  mitspielerXY[5] + restXY[0] + restXY[1]+k);
            } else {
              backG.drawString(vorstr[seite[nextId]] + localStrings[13]
                  + vorstr[ges],  mitspielerXY[4]+k, 
                  mitspielerXY[5] + restXY[0] + restXY[1]+k);
            }
          }
          backG.drawString(localStrings[1] + anzahlstiche[nextId],
              mitspielerXY[4]+k,  mitspielerXY[5] + 2 * restXY[0]
                                                               + restXY[1]+k);

          backG.drawString(localStrings[2] + EP[nextId],  mitspielerXY[4]+k, 
              mitspielerXY[5] + 3 * restXY[0] + restXY[1]+k);
          ges = -1;
         
        }
      }
    }
    // Score table. The header holds two labels and the seats 1 to 4, each marked with
    // localStrings[18] if that seat has a nonzero sologespielt entry.
    int counter = 0;
    backG.setColor(Color.black);
    backG.setFont(smallFont);
    backG.drawString(localStrings[3], pktX[0], pktX[6]);
    backG.drawString(localStrings[4], pktX[1], pktX[6]);
    backG.drawString("  1" + (sologespielt[0] != 0 ? localStrings[18] : ""),
        pktX[2], pktX[6]);
    backG.drawString("  2" + (sologespielt[1] != 0 ? localStrings[18] : ""),
        pktX[3], pktX[6]);
    backG.drawString("  3" + (sologespielt[2] != 0 ? localStrings[18] : ""),
        pktX[4], pktX[6]);
    backG.drawString("  4" + (sologespielt[3] != 0 ? localStrings[18] : ""),
        pktX[5], pktX[6]);
    backG.fillRect( pktX[0] - 2,  pktX[6] + 2,  restXY[2], 1);
    // spiele is read in rows of six entries. Entry 0 of each row is a String label, where "S" is
    // replaced by localStrings[19]. Entries 1 to 5 are Integers drawn in columns pktX[1] to
    // pktX[5] at y = 44 + row*22. Numbers are left-padded to a width of three: 7 becomes "  7", -3
    // becomes " -3", 42 becomes " 42" and -12 becomes "-12".
    for (counter = 0; counter < spiele.size(); counter++) {
      if (counter % 6 == 0) {
        String nr = (String) spiele.elementAt(counter);
        if (nr.equals("S"))
          nr = localStrings[19];
        backG.drawString(nr,  pktX[0],  pktX[7] + (counter / 6)* restXY[0]);
      } else if (((Integer) spiele.elementAt(counter)).intValue() > 9)
        backG.drawString(
            " " + ((Integer) spiele.elementAt(counter)).toString(),
            pktX[counter % 6],  pktX[7] + (counter / 6) * restXY[0]);
      else if (((Integer) spiele.elementAt(counter)).intValue() < -9)
        backG.drawString(
            ((Integer) spiele.elementAt(counter)).toString(),
            pktX[counter % 6],  pktX[7] + (counter / 6) * restXY[0]);
      else if (((Integer) spiele.elementAt(counter)).intValue() < 10
          && ((Integer) spiele.elementAt(counter)).intValue() > -1)
        backG.drawString(
            "  " + ((Integer) spiele.elementAt(counter)).toString(),
            pktX[counter % 6],  pktX[7] + (counter / 6) * restXY[0]);
      else if (((Integer) spiele.elementAt(counter)).intValue() < 0
          && ((Integer) spiele.elementAt(counter)).intValue() > -10)
        backG.drawString(
            " " + ((Integer) spiele.elementAt(counter)).toString(),
            pktX[counter % 6],  pktX[7] + (counter / 6) * restXY[0]);

    }
    backG.fillRect( pktX[0] + 2,  pktX[8],  restXY[2], 1);
    backG.drawString(localStrings[5],  pktX[0],  pktX[8] + restXY[3]);
    // Totals per seat use the same padding as the table and sit on one line below the rule at y =
    // 294 + 12.
    for (int i = 0; i < 4; i++) {
      if (gpoints[i] > 9)
        backG.drawString(" " + gpoints[i],  pktX[i + 2],  pktX[8]
                                                               + restXY[3]);
      else if (gpoints[i] < -9)
        backG.drawString("" + gpoints[i],  pktX[i + 2],  pktX[8]
                                                           + restXY[3]);
      else if (gpoints[i] < 10 && gpoints[i] > -1)
        backG.drawString("  " + gpoints[i],  pktX[i + 2],  pktX[8]
                                                            + restXY[3]);
      else if (gpoints[i] < 0 && gpoints[i] > -10)
        backG.drawString(" " + gpoints[i],  pktX[i + 2],  pktX[8]
                                                           + restXY[3]);

    }
    // The query image shows on the local turn until one of its buttons sets closed. Otherwise the
    // choice grid shows, and the hochzeit player not in vorführen mode also gets image 8 or 9
    // depending on vorbehalt[4] < 2.
    if (vorspiel) {
      if (vorvorspiel && iAmPlaying) {
        if (!closed)
          backG.drawImage(fensterImg[6],  vorbehaltXY[0], vorbehaltXY[1],
              null);
      } else {
        if (iAmPlaying) {
          backG.drawImage(fensterImg[7],  vorbehaltXY[0], vorbehaltXY[1],
              null);
          if (hochzeit == iAmId && !vorführen) {
            if (vorbehalt[4] < 2)
              backG.drawImage(fensterImg[8],  vorbehaltXY[0],
                  vorbehaltXY[1], null);
            else
              backG.drawImage(fensterImg[9],  vorbehaltXY[0],
                  vorbehaltXY[1], null);
          }
        }
      }
    }
    // The result window is drawn while finished until one of its buttons sets spgesehn. It has
    // three columns at x offsets 15, 91 and 167 and rows 15 pixels apart, starting 90 below ceY.
    if (finished) {
      if (!spgesehn && iAmId > -1) {
        backG.drawImage(fensterImg[13], ceX, ceY, null);
        backG.setFont(fontDefault);
        backG.setColor(Color.white);
        backG.drawString(localStrings[6],  ceX + ergebnisXY[2],  ceY + ergebnisXY[3]);

        backG.drawString(localStrings[7],  ceX + ergebnisXY[2] + ergebnisXY[8], 
            ceY + ergebnisXY[3]);
        backG.drawString(localStrings[8],  ceX + ergebnisXY[2] + 2 * ergebnisXY[8], 
            ceY + ergebnisXY[3]);
        backG.drawString(localStrings[9],  ceX + ergebnisXY[2],  ceY
            + ergebnisXY[3] + 2 * ergebnisXY[2]);
        backG.drawString("" + gespkt[0],  ceX + ergebnisXY[2] + ergebnisXY[8],
            ceY + ergebnisXY[3] + 2 * ergebnisXY[2]);
        backG.drawString("" + gespkt[1],  ceX + ergebnisXY[2] + 2
            * ergebnisXY[8],  ceY + ergebnisXY[3] + 2 * ergebnisXY[2]);
        backG.drawString(localStrings[10],  ceX + ergebnisXY[2],  ceY
            + ergebnisXY[3] + 3 * ergebnisXY[2]);
        // Side 0 shows vorstr[0] for level 1, side 1 shows vorstr[1]. This matches the level-1
        // rule used for the player texts.
        if (seigesagt[0] > 1)
          backG.drawString(vorstr[seigesagt[0]],  ceX + ergebnisXY[2]
                                                                  + ergebnisXY[8],  ceY + ergebnisXY[3] + 3 * ergebnisXY[2]);
        else if (seigesagt[0] == 1)
          backG.drawString(vorstr[0],  ceX + ergebnisXY[2] + ergebnisXY[8],
              ceY + ergebnisXY[3] + 3 * ergebnisXY[2]);

        if (seigesagt[1] > 0)
          backG.drawString(vorstr[seigesagt[1]],  ceX + ergebnisXY[2] + 2
              * ergebnisXY[8],  ceY + ergebnisXY[3] + 3 * ergebnisXY[2]);

        backG.drawString(localStrings[11],  ceX + ergebnisXY[2],  ceY
            + ergebnisXY[3] + 4 * ergebnisXY[2]);
        backG.drawString("" + gesEp[0],  ceX + ergebnisXY[2] + ergebnisXY[8],
            ceY + ergebnisXY[3] + 4 * ergebnisXY[2]);
        backG.drawString("" + gesEp[1],  ceX + ergebnisXY[2] + 2
            * ergebnisXY[8],  ceY + ergebnisXY[3] + 4 * ergebnisXY[2]);

        backG.drawString(localStrings[12],  ceX + ergebnisXY[2],  ceY
            + ergebnisXY[3] + 5 * ergebnisXY[2]);
        backG.drawString("" + gespoints[0],  ceX + ergebnisXY[2] + ergebnisXY[8], 
            ceY + ergebnisXY[3] + 5 * ergebnisXY[2]);
        backG.drawString("" + gespoints[1],  ceX + ergebnisXY[2] + 2
            * ergebnisXY[8],  ceY + ergebnisXY[3] + 5 * ergebnisXY[2]);
      }

    }

    backG.setFont(fontDefault);
    // The image from master is drawn near the top-left corner, where a click triggers sendLeave in
    // mousePressed.
    backG.drawImage(master.baseImage[0], 2, 2, this);
    backG.dispose();
    return true;
  }

} //class
