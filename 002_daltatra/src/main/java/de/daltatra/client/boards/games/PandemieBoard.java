/*
 * Client-side view and input handler for a multiplayer board game played on 48 linked cities with
 * colored cubes, cards and player roles: it draws the board from server snapshots and turns mouse
 * clicks into compact numeric action codes for the server. Network messages arrive through
 * getNioData; full snapshots and animation arrays are queued in history and applied one at a time
 * by the run loop through getBoard, which also builds the flight list for moving pieces, while
 * names, ready flags, chat lines and error texts take effect at once. paintComponent reads the
 * shared state (feld, rollen, handKarten, menue, phase and the UI selection fields) and lays
 * everything out in a 1220-pixel-wide reference space converted by co. Mouse handlers edit
 * selection state such as menuePressed, ereignisToPlay, stapelView and the chat tick boxes, and
 * send through the sendAction overloads or sendChat. localInit must run before painting so that
 * strings, fonts and the image arrays exist.
 */
package de.daltatra.client.boards.games;

import de.Data;
import de.Vect;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.boards.BaseBoard;
import de.daltatra.client.boards.LocalPanel;
import de.IntVector;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

/**
 * Board panel for one client: its fields mirror the server's game state plus the local selection
 * state, the mouse callbacks edit that selection and send actions, and run drains the snapshot
 * queue and steps the piece animations.
 */
public class PandemieBoard extends LocalPanel implements ClientPanel, Runnable {

  private static final long serialVersionUID = 3996259256282903281L;

  static final int mitsp = 4;

  /**
   * Number of cities; city card ids are 0..47, grouped twelve per color so that id / 12 gives
   * colors 0..3, which is why the non-city card ids start at HUB = 48. Also sizes feld, flag,
   * impfPos and nachbarn.
   */
  static final int anzStaedte = 48;

  static final int FIGLIMIT = 25;

  /**
   * Role ids as stored in rollen[p][0] (DIS, FELD and ARCHIV are compared against it), also reused
   * as setFlags modes and as action codes. KRISE (6) equals ABWERFDRAW and ARZT (2) equals ABWERF
   * numerically, so a comparison of phase against these names tests those phases.
   */
  public static final int DIS = 0, BET = 1, ARZT = 2, WISS = 3, FOR = 4, ALL = 5,
      KRISE = 6, EINDAMM = 7, FELD = 8, ARCHIV = 9, EPI = 10;

  /**
   * Values the server sends as phase; START and AKTION also serve as the two states of the
   * animation field (idle and flights in progress). The numbers 5 and 15 do not occur here.
   */
  public static final int START = 0, AKTION = 1, ABWERF = 2, EREIG = 3,
      EREIGEPI = 4, ABWERFDRAW = 6, PROGNOSE = 7, ZUSTIMMEN = 8, LABOR = 9,
      KARTENWAHL = 10, SHOWINFECTION = 11, UNTERSUCHUNG = 12, IMPFUNG = 13,
      FERNBEHANDLUNG = 14, NEUERAUFTRAG = 16;

  /**
   * Ids of non-city cards. Subtracting HUB gives the offset stored in ereignisToPlay[0] and used
   * to index ereigStr, ereigImg and moStr, where offset 5 (EPIDEMIE) holds -1; ereigBigImg has no
   * epidemic slot, so callers step back one more for ids above EPIDEMIE. LAB, PRO, BEV and RUH
   * also name fixed screen spots in getPosition.
   */
  public static final int HUB = 48, LAB = 49, PRO = 50, BEV = 51, RUH = 52,
      EPIDEMIE = 53, STUNDE = 54, REISE = 55, UNTER = 56, FERN = 57, IMPF = 58,
      MOBIL = 59, SONDER = 60, AUFTRAG = 61;

  static final int rate[] = {2, 2, 2, 3, 3, 4, 4};

  /**
   * Adjacency list per city id, used by testFeld for moves to a neighbouring city. A list is read
   * only for the mover's current city, so a link counts only in the direction it is listed there;
   * for example city 41 lists only 40.
   */
  static final int nachbarn[][];

  static {
    nachbarn = new int[anzStaedte][];

    nachbarn[0] = new int[] {1, 28, 34, 36};
    nachbarn[1] = new int[] {0, 2, 4, 37, 36};
    nachbarn[2] = new int[] {1, 3, 38};
    nachbarn[3] = new int[] {2, 4, 5, 38};
    nachbarn[4] = new int[] {1, 3, 5};
    nachbarn[5] = new int[] {3, 4, 6, 7};
    nachbarn[6] = new int[] {5, 7, 8, 9};
    nachbarn[7] = new int[] {5, 6, 8, 12, 43};
    nachbarn[8] = new int[] {6, 7, 9, 10, 12};
    nachbarn[9] = new int[] {6, 8, 10, 11};
    nachbarn[10] = new int[] {8, 9, 13};
    nachbarn[11] = new int[] {9, 13, 14};
    nachbarn[12] = new int[] {7, 8, 13, 17};
    nachbarn[13] = new int[] {10, 11, 12, 14, 16, 17};
    nachbarn[14] = new int[] {11, 13, 15};
    nachbarn[15] = new int[] {14, 16, 19, 20};
    nachbarn[16] = new int[] {13, 15, 17, 18, 19};
    nachbarn[17] = new int[] {12, 13, 16, 18, 46};
    nachbarn[18] = new int[] {16, 17, 19};
    nachbarn[19] = new int[] {15, 16, 18, 20, 21};
    nachbarn[20] = new int[] {15, 19, 21, 22, 23};
    nachbarn[21] = new int[] {19, 20, 22};
    nachbarn[22] = new int[] {20, 21, 23, 24, 25};
    nachbarn[23] = new int[] {20, 22, 24, 30};
    nachbarn[24] = new int[] {22, 23, 25, 27, 30};
    nachbarn[25] = new int[] {22, 24, 26, 27};
    nachbarn[26] = new int[] {25, 28, 36};
    nachbarn[27] = new int[] {24, 25, 28, 30};
    nachbarn[28] = new int[] {0, 26, 27, 29, 30};
    nachbarn[29] = new int[] {28, 30, 31, 35};
    nachbarn[30] = new int[] {23, 24, 27, 28, 29, 31};
    nachbarn[31] = new int[] {29, 30, 32, 33, 34};
    nachbarn[32] = new int[] {31, 33};
    nachbarn[33] = new int[] {31, 32, 34};
    nachbarn[34] = new int[] {0, 31, 33, 35};
    nachbarn[35] = new int[] {29, 34};
    nachbarn[36] = new int[] {0, 1, 26, 37};
    nachbarn[37] = new int[] {1, 36, 38, 39, 40};
    nachbarn[38] = new int[] {2, 3, 37, 39};
    nachbarn[39] = new int[] {37, 38, 40, 42, 43};
    nachbarn[40] = new int[] {37, 39, 41};
    nachbarn[41] = new int[] {40};
    nachbarn[42] = new int[] {39, 43};
    nachbarn[43] = new int[] {7, 39, 42, 44};
    nachbarn[44] = new int[] {43, 45, 46};
    nachbarn[45] = new int[] {44, 46, 47};
    nachbarn[46] = new int[] {17, 44, 45, 47};
    nachbarn[47] = new int[] {45, 46};

  }

  // ------------------ start Konstruktor ----------------------

  /**
   * Initialisierung. Legt die Handkarten-Vektoren der Spieler an.
   */

  public PandemieBoard() {
    // Fills all five hand slots with empty vectors so painting and hit tests can call size()
    // before the first snapshot; getBoard later replaces only the first anzSpieler slots.
    for (int i = 0; i < handKarten.length; i++) {
      handKarten[i] = new IntVector();
    }
  }

  /**
   * Initialisiert das Brett neu
   * 
   */
  public void changeBoard(BaseBoard old) {
    // Resets through init with an empty argument; the previous board is not read.
    init("");
  }

  // ------------------------- end Konstruktor --------------------------------

  // ------------------------start public-Methoden -------------------------

  /**
   * Ladevorgang, alles wird in Bildschirmgroesse hochskaliert.
   * 
   * return Ergebnis des Ladens der Soundeffekte
   */
  @Override
  protected boolean localInit() {
    // Each table is fetched by a one-letter key and a count; the bubble tables are turned into
    // arrays of lines per entry, which drawBubble and the info panel index as [entry][line].
    localStrings = getStringsLocal("t", 1);
    cityStrings = getStringsLocal("c", 62);
    farbStrings = getStringsLocal("f", 4);
    ereignisStrings = getBubbleArray(getStringsLocal("e", 27));
    mouseOverStrings = getBubbleArray(getStringsLocal("m", 26));
    mouseAktStrings = getStringsLocal("a", 23);

    // The reference layout is 1220 pixels wide, so a 915-pixel panel gives scale 0.75. The default
    // font must exist before the first scalePics call replaces it.
    double scale = getWidth() / 1220.0;
    fontDefault = getFontLocal("defaultFont", scale);
    initPics();

    // The result of loading the four sound files becomes the init result; run later plays index 0
    // or 1 through playSound(obj / 2) for the cube objects 0..3.
    return getSoundPack(null, new String[] { "niesen.wav", "husten.wav",
        "gegen.au", "gegen.wav" });
  }

  /**
   * Builds the colors and loads every image once into the *OrgImg arrays, waits for loading, then
   * forces scalePics to create the scaled copies that painting uses.
   */
  public void initPics() {
    for (int i = 0; i < spCol.length; i++) {
      // Unpacks a 0xRRGGBB int into its three channels, so 0x102030 gives (16, 32, 48). seuchenCol
      // is shorter than spCol, hence the index guard.
      spCol[i] = new Color((colSp[i] >> 16) & 255, (colSp[i] >> 8) & 255,
          (colSp[i] >> 0) & 255);
      if (i < seuchenCol.length)
        seuchenCol[i] = new Color((colSeuche[i] >> 16) & 255,
            (colSeuche[i] >> 8) & 255, (colSeuche[i] >> 0) & 255);
    }

    // The position of each name is its index in panImg and is used directly in painting: 2
    // outbreak track, 3 turn marker, 4..6 and 32 infection-rate images (rates 2..4 through 2 +
    // rate, below 2 through 32), 7..10 infection cards by color, 11 card back, 12..15 player cards
    // by color, 16..20 and 24..31 event cards, 21 epidemic card, 22 and 23 the markers chosen by
    // 21 + flag.
    String names[] = new String[] { "bg_bunt.jpg", "bg_weiss.jpg",
        "ausbrueche_thermometer.png", "aktionen.png", "inf2.png", "inf3.png",
        "inf4.png", "infkarte_blau.png", "infkarte_schwarz.png",
        "infkarte_rot.png", "infkarte_gelb.png", "infkarte_rueck.png",
        "spielerk_blau.jpg", "spielerk_schwarz.jpg", "spielerk_rot.jpg",
        "spielerk_gelb.jpg", "e_luftbruecke.jpg", "e_regierungs.jpg",
        "e_prognose.jpg", "e_zaehebev.jpg", "e_ruhigenacht.jpg",
        "spielerk_epidemie.jpg", "flag_gruen_sm.png", "flag_rot_sm.png",
        "e_wemdiestundeschlaegt.jpg", "e_reiseverbot.jpg",
        "e_erneuteuntersuchung.jpg", "e_fernbehandlung.jpg",
        "e_schnellerimpfstoff.jpg", "e_mobileskrankenhaus.jpg",
        "e_sonderauftrag.jpg", "e_neuerauftrag.jpg", "inf1.png" };

    // Indices into aktImg: the menu table stores these numbers in menue[e][0]; 21 is a blank tile
    // that paintMenu labels with a city or color name, and 23..27 and 33 are the inactive buttons
    // shown to clients who are not on turn.
    String aktNames[] = new String[] { "akt_bewegen.jpg",
        "akt_behandeln.jpg", "akt_labor.jpg", "akt_gegenm.jpg",
        "akt_teilen.jpg", "akt_nix.jpg", "akt_bew1.jpg", "akt_bew2.jpg",
        "akt_bew3.jpg", "akt_bew4.jpg", "akt_nehmen.jpg", "akt_geben.jpg",
        "akt_pink.jpg", "akt_gruen.jpg", "akt_orange.jpg", "akt_weiss.jpg",
        "akt_braun.jpg", "akt_beh_blau.jpg", "akt_beh_schwarz.jpg",
        "akt_beh_rot.jpg", "akt_beh_gelb.jpg", "akt_blanko1.jpg",
        "akt_disp.jpg", "akt_bewegen_in.jpg", "akt_behandeln_in.jpg",
        "akt_labor_in.jpg", "akt_gegenm_in.jpg", "akt_teilen_in.jpg",
        "akt_bew1_in.jpg", "akt_bew2_in.jpg", "akt_bew3_in.jpg",
        "akt_bew4_in.jpg", "akt_disp_in.jpg", "akt_nix_in.jpg", "akt_grau.jpg",
        "akt_rot.jpg", "akt_beige.jpg", "akt_gelb.jpg", "akt_blau.jpg",
        "akt_apricot.jpg", "akt_feldf_blau.jpg", "akt_feldf_schw.jpg",
        "akt_feldf_rot.jpg", "akt_feldf_gelb.jpg", "akt_feldf_xblau.jpg",
        "akt_feldf_xschw.jpg", "akt_feldf_xrot.jpg", "akt_feldf_xgelb.jpg",
        "akt_arch.jpg", "akt_arch_in.jpg", "akt_mk_blau.jpg",
        "akt_mk_schwarz.jpg", "akt_mk_rot.jpg", "akt_mk_gelb.jpg" };

    // figImg indices: 0..3 cubes by color, 4 lab, 5 onward player figures; drawTheObj draws object
    // 13 + role as figImg[5 + role].
    String figNames[] = new String[] { "swuerfel_blau.png",
        "swuerfel_schwarz.png", "swuerfel_rot.png", "swuerfel_gelb.png",
        "slabor.png", "figur_pink.png", "figur_gruen.png", "figur_orange.png",
        "figur_weiss.png", "figur_braun.png", "figur_grau.png",
        "figur_rot.png", "figur_beige.png", "figur_gelb.png",
        "figur_blau.png", "figur_apricot.png" };

    // popImg indices: 4 the overlay shown when doErreger is false, 5 + label the outbreak and
    // epidemic notices, 7 + stapelView the pile window frames, 19 the role chooser frame.
    String popNames[] = new String[] { "erei_luftbr_gr.png",
        "erei_subv_gr.png", "erei_progn_gr.png", "erei_zaeh_gr.png",
        "erei_ruhig_gr.png", "ausbruch.png", "epidemie.png",
        "kartenf_spielerk.png", "kartenf_typA.png", "kartenf_typB.png",
        "kartenf_spielerk_arch.png", "erei_stunde_gr.png",
        "erei_reise_gr.png", "erei_erneu_gr.png", "erei_fernb_gr.png",
        "erei_impf_gr.png", "erei_mobil_gr.png", "erei_sond_gr.png",
        "erei_auftr_gr.png", "rollenwahl.jpg" };

    // statImg indices: 0..3 color icons, 4..7 cure overlays, large and small role cards reached
    // through rollenPicNr and rollenPicKlNr, 18 info panel, 19 OK, 20 cancel, 21 selection ring,
    // 22..34 event icons reached through ereigImg.
    String statNames[] = new String[] { "virusblau.png", "virusschwarz.png",
        "virusrot.png", "virusgelb.png", "gegenmittel_blau.png",
        "gegenmittel_schwarz.png", "gegenmittel_rot.png", "gegenmittel_gelb.png",
        "rolle_pink.jpg", "rolle_gruen.jpg", "rolle_orange.jpg",
        "rolle_weiss.jpg", "rolle_braun.jpg", "rolle_pink_kl.jpg",
        "rolle_gruen_kl.jpg", "rolle_orange_kl.jpg", "rolle_weiss_kl.jpg",
        "rolle_braun_kl.jpg", "ereignisfenster.jpg", "ereignis_ok.png",
        "ereignis_abbr.png", "luftbruecke.png", "erei_luftbr.png",
        "erei_subv.png", "erei_progn.png", "erei_zaeh.png", "erei_ruhig.png",
        "erei_stunde.png", "erei_reise.png", "erei_erneu.png",
        "erei_fernb.png", "erei_impf.png", "erei_mobil.png", "erei_sond.png",
        "erei_auftr.png", "rolle_grau.jpg", "rolle_rot.jpg", "rolle_beige.jpg",
        "rolle_gelb.jpg", "rolle_blau.jpg", "rolle_apricot.jpg",
        "rolle_grau_kl.jpg", "rolle_rot_kl.jpg", "rolle_beige_kl.jpg",
        "rolle_gelb_kl.jpg", "rolle_blau_kl.jpg", "rolle_apricot_kl.jpg" };

    // chatImg indices: 0..4 drawn as chatImg[chatMenu] for the main bar and the four sub-menus, 5
    // tick mark, 6 back, 7 send, 8 closed icon, 9 open icon.
    String chatNames[] = new String[] { "chat.png", "chat_bewegen.png",
        "chat_teilen.png", "chat_labor.png", "chat_behandeln.png",
        "chat_auswahl.png", "chat_back.png", "chat_senden.png",
        "chat_auf.png", "chat_zu.png" };

    // All images share tracker id 5 so one wait covers them; checkID with true starts loading and
    // waitForID blocks. A failure or interrupt is swallowed, so scaling proceeds with whatever has
    // loaded.
    MediaTracker t = new MediaTracker(this);

    panOrgImg = new Image[names.length];
    aktOrgImg = new Image[aktNames.length];
    figOrgImg = new Image[figNames.length];
    popOrgImg = new Image[popNames.length];
    statOrgImg = new Image[statNames.length];
    chatOrgImg = new Image[chatNames.length];

    for (int i = 0; i < names.length; i++) {
      panOrgImg[i] = getImageLocal(names[i]);
      t.addImage(panOrgImg[i], 5);
    }
    for (int i = 0; i < aktNames.length; i++) {
      aktOrgImg[i] = getImageLocal("aktionen/" + aktNames[i]);
      t.addImage(aktOrgImg[i], 5);
    }
    for (int i = 0; i < figNames.length; i++) {
      figOrgImg[i] = getImageLocal("aufSpielplan/" + figNames[i]);
      t.addImage(figOrgImg[i], 5);
    }
    for (int i = 0; i < popNames.length; i++) {
      popOrgImg[i] = getImageLocal("nachrichtenfenster/" + popNames[i]);
      t.addImage(popOrgImg[i], 5);
    }
    for (int i = 0; i < statNames.length; i++) {
      statOrgImg[i] = getImageLocal("statusanzeigen/" + statNames[i]);
      t.addImage(statOrgImg[i], 5);
    }
    for (int i = 0; i < chatNames.length; i++) {
      chatOrgImg[i] = getImageLocal("chat/" + chatNames[i]);
      t.addImage(chatOrgImg[i], 5);
    }

    try {
      t.checkID(5, true);
      t.waitForID(5);
    } catch (Exception e) {
    }
    // Resetting the cached width makes scalePics rebuild the scaled set even when the width has
    // not changed.
    oldSize = 0;
    scalePics();

  }

  /**
   * Rebuilds every scaled image, window position and font for the current width, and returns at
   * once when the cached width matches. Example: width 1830 gives scale 1.5, spacing 18 and pix2
   * 6. Synchronized, so a paint and initPics cannot rebuild the arrays at the same time.
   */
  public synchronized void scalePics() {
    if (oldSize == getWidth())
      return;
    double scale = getWidth() / 1220.0;
    spacing = (12 * getWidth()) / 1220;
    pix2 = (4 * getWidth()) / 1220;

    // Window positions are recomputed from the unscaled originals, so after a resize a dragged
    // window returns to its default spot and its grab offsets become zero.
    for (int i = 0; i < feXY.length; i++) {
      feXY[i][0] = (int) (feXYOrg[i][0] * scale);
      feXY[i][1] = (int) (feXYOrg[i][1] * scale);
      feXY[i][2] = (int) (feXYOrg[i][2] * scale);
      feXY[i][3] = (int) (feXYOrg[i][3] * scale);
    }

    // Each pass scales from the original images, so repeated resizes do not compound quality loss.
    panImg = new Image[panOrgImg.length];
    for (int i = 0; i < panOrgImg.length; i++) {
      panImg[i] = getScaledInstance(panOrgImg[i], scale);
    }
    aktImg = new Image[aktOrgImg.length];
    for (int i = 0; i < aktOrgImg.length; i++) {
      aktImg[i] = getScaledInstance(aktOrgImg[i], scale);
    }
    figImg = new Image[figOrgImg.length];
    for (int i = 0; i < figOrgImg.length; i++) {
      figImg[i] = getScaledInstance(figOrgImg[i], scale);
    }
    popImg = new Image[popOrgImg.length];
    for (int i = 0; i < popOrgImg.length; i++) {
      popImg[i] = getScaledInstance(popOrgImg[i], scale);
    }
    statImg = new Image[statOrgImg.length];
    for (int i = 0; i < statOrgImg.length; i++) {
      statImg[i] = getScaledInstance(statOrgImg[i], scale);
    }
    chatImg = new Image[chatOrgImg.length];
    for (int i = 0; i < chatOrgImg.length; i++) {
      chatImg[i] = getScaledInstance(chatOrgImg[i], scale);
    }
    fontDefault = getFontLocal("defaultFont", scale);
    smallerFont = getFontLocal("smallerFont", scale);
    biggerFont = getFontLocal("biggerFont", scale);

    // Stored last, so a paint arriving during the rebuild still sees a width mismatch and shows
    // the loading text.
    oldSize = getWidth();
    scaling = false;
  }

  /**
   * Skalierung der Koordinaten des Spielfeldes an veraenderte Bildschirmgroesse
   * 
   * @param co
   *          Koordinate, die umgerechnet werden soll
   * @return umgerechneter Koordinatenwert
   */
  public int co(int co) {
    // Multiplies before dividing to keep integer precision: at width 610, co(764) = 382. Every
    // layout constant in this class is written in 1220-wide reference pixels and passes through
    // here.
    return co * getWidth() / 1220;
  }

  public int rco(int co) {
    // Inverse of co, used by the coordinate print-out in inputMode; rounding makes the round trip
    // inexact, e.g. at width 1000 co(5) is 4 and rco(4) is 4.
    return co * 1220 / getWidth();
  }

  public boolean hasMode(int mo) {
    // Only the START mode is reported as supported.
    if (mo == PandemieBoard.START)
      return true;
    else
      return false;
  }

  // ----------------------- end public-Methoden ---------------------------

  // --------------------------start public overrides ----------------------

  /**
   * Empfängt die von der PW übergebenen Daten und verfaehrt mit ihnen je nach
   * ihrem Typ
   */
  @Override
  public void getBoard(Vect v) {
    // The message shape is chosen by size: more than ten elements is a full snapshot, four to ten
    // a partial update, anything smaller carries only the animation array. Snapshot elements are
    // read positionally with c, so the order here must match the sender exactly, including the
    // optional trailing items read per phase further down.
    if (v.size() > 10) {
      int c = 0;
      // Previous player and phase are kept to detect the transitions that close the menu, close
      // pile windows or clear flags.
      int oldPl = currentPlayer;
      int oldPhase = phase;
      laufendesSpiel = (Boolean) v.elementAt(c++);
      round = (Integer) v.elementAt(c++);
      phase = (Integer) v.elementAt(c++);
      currentPlayer = (Integer) v.elementAt(c++);
      anzSpieler = (Integer) v.elementAt(c++);
      iAmId = (Integer) v.elementAt(c++);
      ausbruchsLeiste = (Integer) v.elementAt(c++);
      infektionsRate = (Integer) v.elementAt(c++);
      doErreger = (Boolean) v.elementAt(c++);
      abwerfPlayer = (Integer) v.elementAt(c++);
      label = (Integer) v.elementAt(c++);
      epis = (Integer) v.elementAt(c++);
      gegenSeuche = (Integer) v.elementAt(c++);
      anzGiven = (Integer) v.elementAt(c++);
      sonderAuftragPlayed = (Boolean) v.elementAt(c++);
      mobileKrankenhaus = (Boolean) v.elementAt(c++);

      // iAmPlaying is true only for a seated client (iAmId above -1) whose id is the current
      // player.
      if (iAmId > -1 && currentPlayer == iAmId)
        iAmPlaying = true;
      else
        iAmPlaying = false;

      // Since START differs from AKTION, this amounts to keeping an open action menu only while
      // the same player stays in AKTION of a running game; every other case closes it.
      if (oldPl != currentPlayer || !laufendesSpiel || phase == PandemieBoard.START
                                                       || phase != PandemieBoard.AKTION)
        setMenu(-1, 0, 0, 0);
      // These fields are pointed at the received objects. rollen rows hold the role id at 0, the
      // city at 2, a number shown beside the turn marker at 4 and, when longer than five, stored
      // cubes per color from 5.
      gegenMittel = (int[]) v.elementAt(c++);
      vorrat = (int[]) v.elementAt(c++);
      stapelSize = (int[]) v.elementAt(c++);
      infektAblageStapel = (IntVector) v.elementAt(c++);
      kartenAblageStapel = (IntVector) v.elementAt(c++);
      feld = (byte[][]) v.elementAt(c++);
      rollen = (byte[][]) v.elementAt(c++);
      // Only the first anzSpieler hand slots are updated; the rest keep their earlier vectors.
      for (int j = 0; j < anzSpieler; j++) {
        handKarten[j] = (IntVector) v.elementAt(c++);
      }

      menue = (byte[][]) v.elementAt(c++);

      // Both phases show a card list in a pile window: PROGNOSE uses list type 2 in frame 2 with
      // reorderable entries, SHOWINFECTION type 4 in frame 1. progOrder is reset to identity so
      // reordering starts from the server's order.
      if (phase == PandemieBoard.PROGNOSE || phase == PandemieBoard.SHOWINFECTION) {
        progPlayer = (Integer) v.elementAt(c++);
        progCards = (IntVector) v.elementAt(c++);
        stapelTyp = phase == PandemieBoard.PROGNOSE ? 2 : 4;
        stapelView = phase == PandemieBoard.PROGNOSE ? 2 : 1;
        stapelStart = 0;
        toPrint = progCards;
        for (int i = 0; i < 6; i++)
          progOrder[i] = i;
      }

      // UNTERSUCHUNG opens the player discard pile as list type 5 in frame 3, three full-size
      // cards per page.
      if (phase == PandemieBoard.UNTERSUCHUNG) {
        stapelTyp = 5;
        stapelView = 3;
        stapelStart = 0;
        toPrint = kartenAblageStapel;
      }
      else if ((phase != PandemieBoard.PROGNOSE && oldPhase == PandemieBoard.PROGNOSE)
               || (phase != PandemieBoard.SHOWINFECTION && oldPhase == PandemieBoard.SHOWINFECTION)
               || (phase != PandemieBoard.UNTERSUCHUNG && oldPhase == PandemieBoard.UNTERSUCHUNG)) {
        // Leaving any of the three list phases closes the window that phase had opened.
        stapelView = -1;
      }
      // Map flags are cleared whenever this client is not on turn and when the LABOR phase ends.
      if (!iAmPlaying || (oldPhase == PandemieBoard.LABOR && phase != PandemieBoard.LABOR))
        setFlags(-1, -1);
      // allow[1] is the player asked to agree and allow[2] a city; when allow[0] is 0,
      // setFlags(WISS) marks allow[2] with flag 1 and that player's city with flag 2.
      if (phase == PandemieBoard.ZUSTIMMEN) {
        allow = (int[]) v.elementAt(c++);
        if (allow[0] == 0)
          setFlags(PandemieBoard.WISS, -1);
      }
      // In LABOR only the chooser's client marks the cities whose lab field is 1.
      if (phase == PandemieBoard.LABOR) {
        progPlayer = (Integer) v.elementAt(c++);
        if (progPlayer == iAmId)
          setFlags(PandemieBoard.ARZT, -1);
      }
      // The previous chooser is kept so that a change of progPlayer inside NEUERAUFTRAG also
      // resets the role choice.
      int ol = progPlayer;
      if (phase == PandemieBoard.IMPFUNG || phase == PandemieBoard.NEUERAUFTRAG
          || phase == PandemieBoard.FERNBEHANDLUNG)
        progPlayer = (Integer) v.elementAt(c++);
      if (phase == PandemieBoard.IMPFUNG) {
        // impfPos has one entry per city; positive entries get a marker while the phase is
        // IMPFUNG.
        impfPos = (byte[]) v.elementAt(c++);
      }
      if (phase == PandemieBoard.NEUERAUFTRAG) {
        rolesToChose = (IntVector) v.elementAt(c++);
        // Preselects the chooser's current role only on entering the phase or on a new chooser, so
        // a choice made by clicking survives further snapshots in the same phase.
        if (iAmId == progPlayer && (oldPhase != PandemieBoard.NEUERAUFTRAG || ol != progPlayer)) {
          chosedRole = rollen[progPlayer][0];
        }
      }
      // highlight is cleared on every snapshot, and the chat history is emptied when the game is
      // back at START.
      highlight = -1;
      if (phase == PandemieBoard.START)
        chatStrs.removeAllElements();
    }
    else if (v.size() > 3) {
      // Partial update: only these five fields change; everything else keeps its snapshot value.
      int c = 0;
      phase = (Integer) v.elementAt(c++);
      label = (Integer) v.elementAt(c++);
      vorrat = (int[]) v.elementAt(c++);
      stapelSize = (int[]) v.elementAt(c++);
      feld = (byte[][]) v.elementAt(c++);
    }
    else {
      // The run loop builds the flights from this array, then sets AKTION.
      animationArr = (int[]) v.elementAt(0);
    }
    // Every message shape ends in a repaint.
    repaint();
  }

  /**
   * Sorgt für den zeitlichen Ablauf der Animationen
   */
  public void run() {
    // This local rep, separate from the field of the same name, requests one repaint after a
    // change.
    boolean rep = true;
    boolean repLeft = false;
    while (!quit) {
      // The loop has no sleep of its own; animSleep is handed to handleNioData on every pass.
      handleNioData(animSleep);
      // A shown error fades by 5 per pass and is hidden once its age reaches 256, which from 0
      // takes 52 passes. It also drifts up one pixel per pass and moves one pixel left or right at
      // random.
      if (errorAge > -1) {
        errorAge = errorAge + 5;
        if (errorAge >= 256)
          errorAge = -1;
        errorY--;
        if (rnd(2) == 1)
          errorX--;
        else
          errorX++;
        rep = true;
      }

      if (history.size() == 0)
        noResponse = false;

      // A queued message is applied only while no animation runs, so each snapshot's flights
      // finish before the next state appears. animationArr is cleared first so that only a short
      // animation message can leave it set.
      if (animation == PandemieBoard.START) {
        if (history != null && history.size() > 0) {
          animationArr = null;
          getBoard((Vect) history.elementAt(0));
          history.removeElementAt(0);
          rep = true;

          if (animationArr != null && animationArr.length > 0) {
            // animationArr holds groups of five ints: object, source place (a, b) and target place
            // (a, b) as given to getPosition; ten ints make two flights. fsP2 keeps the source
            // slot b, which drawLocatedObj uses to hide the piece still standing there.
            flying = new int[animationArr.length / 5];
            fsP1 = new int[animationArr.length / 5];
            fsP2 = new int[animationArr.length / 5];
            fp = new Point[flying.length];
            fpt = new Point[flying.length];
            for (int i = 0; i < flying.length; i++) {
              flying[i] = animationArr[i * 5];
              fsP1[i] = animationArr[i * 5 + 4];
              fsP2[i] = animationArr[i * 5 + 2];
              fp[i] = getPosition(animationArr[i * 5 + 1], animationArr[i * 5 + 2]);
              fpt[i] = getPosition(animationArr[i * 5 + 3], animationArr[i * 5 + 4]);
            }
            jpc = 0;
            animation = PandemieBoard.AKTION;
          }
          else {
            animation = PandemieBoard.START;
            rep = false;
          }
        }
      }
      if (animation == PandemieBoard.AKTION) {
        // jpc counts passes since the flights began; flight n starts at pass n * animDelta, and a
        // sound plays at each start for the cube objects 0..3.
        int wu = (jpc);
        if (wu % animDelta == 0) {
          if (wu / animDelta < flying.length) {
            int obj = flying[wu / animDelta];
            if (obj < 4)
              playSound(obj / 2);
          }
        }
        jpc++;
        if (jpc >= animLength) {
          int i = jpc - animLength;
        }
        // Ends when the last flight has run animLength passes: three flights with animLength 16
        // and animDelta 4 finish at pass 16 + 2 * 4 = 24.
        if (jpc == animLength + (flying.length - 1) * animDelta) {
          animation = PandemieBoard.START;
          rep = false;
        }
      }
      // While animation is AKTION (1) every pass repaints.
      if (rep || animation > 0) {
        rep = false;
        repaint();
      }
      // After the mouse has rested 500 ms over something with a bubble, one repaint lets
      // paintComponent pass its own 500 ms check; painted stops further repaints until the mouse
      // moves again.
      if ((System.currentTimeMillis() - lastMove) > 500 && bubbleInfo > -1 && !painted) {
        painted = true;
        repaint();
      }
    }
  }

  /**
   * Neue Daten von der PW auf die Warteschlange setzen
   */
  public void getNioData(int typ, Data dat) {
    // Types 700, 703 and 705 are queued for the run loop so they apply in order with the
    // animations, while names (701), phase with ready flags (702), errors (704) and chat lines
    // (706) take effect at once on the calling thread.
    int c = 0;
    switch (typ) {
      case 700: {
        history.addElement(dat.v);
        break;
      }
      case 701: {
        // A 701 message carries four names, then the running flag and the phase.
        for (int i = 0; i < 4; i++) {
          spielerName[i] = (String) dat.v.elementAt(c++);
        }
        laufendesSpiel = (Boolean) dat.v.elementAt(c++);
        phase = (Integer) dat.v.elementAt(c++);
        repaint();
        break;
      }
      case 702: {
        c = 0;
        phase = (Integer) dat.v.elementAt(c++);
        ok = (boolean[]) dat.v.elementAt(c++);
        repaint();
        break;
      }
      case 703: {
        history.addElement(dat.v);
        break;
      }
      case 704: {
        // The error appears at the last mouse position and starts fading from age 0.
        errorText = (String) dat.v.elementAt(0);
        errorAge = 000;
        errorX = sx;
        errorY = sy;
        repaint();
        break;
      }
      case 705: {
        history.addElement(dat.v);
        break;
      }
      case 706: {

        // Newest chat line first; lines beyond ten are dropped from the end.
        chatStrs.insertElementAt(dat.v.elementAt(0), 0);
        while (chatStrs.size() > 10)
          chatStrs.removeElementAt(chatStrs.size() - 1);
        break;
      }
    }
  }

  // ----------------------- end public overrides ------------------

  public int convertPos(int sp, int feld) {
    // Maps a player index and a relative place to an absolute slot on a 64-slot ring plus side
    // areas: inside the ring each player is offset by 16 (sp 1, feld 5 gives 21); negative places
    // go to an area after the ring, eight slots per player (sp 1, feld -1 gives 72); places past
    // the ring land further on (sp 1, feld 64 gives 75).
    if (feld >= 0 && feld < feldLaenge) {
      return (sp * 16 + feld) % feldLaenge;
    }
    else if (feld < 0) {
      return feldLaenge + sp * 8 - feld - 1;
    }
    else if (feld >= feldLaenge) {
      return feldLaenge + sp * 8 + feld - feldLaenge + 3;
    }
    else
      return 0;
  }

  public int convertPosAnim(int w) {
    // Unpacks bits 8..10 as the player and the low byte minus 4 as the place: 0x105 gives player
    // 1, place 1, slot 17.
    return convertPos((w >> 8) & 7, (w & 255) - 4);
  }

  /**
   * Verschiebt ein angefasstes Fenster, bis die Maustaste gelassen wurde
   * 
   */
  @Override
  public void mouseDragged(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    // Moves of up to four pixels from the press point neither drag nor cancel a click; beyond that
    // noClick is set.
    if (downX0 - x < -4 || downX0 - x > 4 || downY0 - y < -4 || downY0 - y > 4)
      noClick = true;
    else
      return;
    // The window keeps the grab offset stored on press in feXY[w][2..3], so it moves with the
    // pointer instead of jumping its corner to it.
    if (dragWindow > -1) {
      feXY[dragWindow][0] = x - feXY[dragWindow][2];
      feXY[dragWindow][1] = y - feXY[dragWindow][3];
      repaint();
      return;
    }
    repaint();
  }

  /**
   * Reagiert, wenn "Mouse Exited"
   * 
   */
  @Override
  public void mouseExited(MouseEvent ev) {
    // Hides any bubble when the pointer leaves the panel.
    bubbleInfo = -1;
    repaint();
  }

  /**
   * Ermittelt, über welchem Element (Figur, Karte,etc. ) sich die Maus
   * befindet, und legt die Sprechblase an.
   * 
   */
  @Override
  public void mouseMoved(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    // Records the time and place of the move; run and paintComponent use them to show the bubble
    // after a 500 ms rest, and new errors appear at this point.
    lastMove = System.currentTimeMillis();
    painted = false;
    bubbleInfo = -1;
    sx = x;
    sy = y;
    // bubbleInfo encodes what to show: card id 0..61, 70 + image index for action buttons, 100 +
    // role id for roles, 120 for the background switch. Later matches in this method override
    // earlier ones.
    if (phase == NEUERAUFTRAG && iAmId == progPlayer) {
      // Role chooser grid: three columns with a 105-pixel pitch and 96-pixel cells, relative to
      // window 2; a hit here returns before the other tests run.
      for (int j = 0; j < rolesToChose.size(); j++) {
        if (x > feXY[2][0] + co(12 + (j % 3) * 105)
            && x < feXY[2][0] + co(12 + (j % 3) * 105 + 96)
            && y > feXY[2][1] + co(10 + (j / 3) * 105)
            && y < feXY[2][1] + co(10 + (j / 3) * 105 + 96)) {
          bubbleInfo = 100 + rolesToChose.elementAt(j);
          return;
        }
      }
    }
    // Spectators (iAmId -1) see player 0's seat as their own.
    int iAm = (iAmId > -1) ? iAmId : 0;

    // The own hand is laid out in columns of four 29-pixel rows, columns 112 pixels apart; card i
    // sits at column i / 4, row i % 4, so i = 5 spans x 590..700 and y 692..721 in reference
    // pixels.
    for (int i = 0; i < handKarten[iAm].size(); i++) {
      if (x > co(478 + (i / 4) * 112) && x < co(478 + (i / 4) * 112 + 110)
          && y > co(663 + (i % 4) * 29) && y < co(663 + (i % 4) * 29 + 29))
        bubbleInfo = handKarten[iAm].elementAt(i);
    }

    // Rollen
    if (y > co(685) && x > co(1122)) {
      bubbleInfo = 100 + rollen[iAm][0];
    }
    // The background switch area, which mousePressed toggles.
    if (x > co(764) && x < co(824) && y > co(125) && y < co(185)) {
      bubbleInfo = 120;
    }
    // Other players fill the top panels in seat order starting after this client: panel i shows
    // player (i + iAm) % anzSpieler, 306 pixels per panel. With four players and iAm 2, panels
    // 1..3 show players 3, 0 and 1.
    for (int i = 1; i < anzSpieler; i++) {
      int j = (i + iAm) % anzSpieler;
      if (x > co(6 + (i - 1) * 306) && x < co(6 + (i - 1) * 306 + 72)
          && y > co(54) && y < co(126))
        bubbleInfo = 100 + rollen[j][0];
      for (int k = 0; k < handKarten[j].size(); k++) {
        if (x > co(82 + (i - 1) * 306 + (k / 4) * 112)
            && x < co(82 + (i - 1) * 306 + (k / 4) * 112 + 110)
            && y > co(8 + (k % 4) * 29) && y < co(8 + (k % 4) * 29 + 29))
          bubbleInfo = handKarten[j].elementAt(k);
      }
    }
    // The six top-level action buttons, 60 pixels wide from x 727.
    for (int i = 0; i < 6; i++) {
      if ((x > co(727 + i * 60)) & (x < co(727 + i * 60 + 60))
          && y > co(737) && y < co(737 + 46))
        bubbleInfo = 70 + i;
    }

    // Each open menu level k shows its child entries stacked upward from the button row, 45 pixels
    // per item, in column menuePos[k][0]. Child indices of 127 or more, and entries whose image
    // index is 23 or above, give no bubble.
    for (int k = 0; k < 5; k++) {
      try {
        if (menuePressed[k] > -1 && menue[menuePressed[k]].length >= 2) {
          int m = menuePressed[k];
          for (int i = 0; i < menue[m].length - 2; i++) {

            if ((x > co(727 + menuePos[k][0] * 60)) & (x < co(727 + menuePos[k][0] * 60 + 60))
                && (y > co(737 - (menuePos[k][1] + i) * 45)) && y < co(737 - (menuePos[k][1] + i)
                                                                       * 45 + 45)) {
              int men = menue[m][i + 2];
              int bu = 23;
              if (men < 127)
                bu = menue[men][0];
              if (bu < 23) {
                bubbleInfo = 70 + bu;
              }

            }
          }

        }

      } catch (RuntimeException e1) {
        e1.printStackTrace();
      }
    }
    // inputMode repaints on every move.
    if (inputMode)
      repaint();
    rep = true;

    // Repaints here only when idle, because a running animation or a queued snapshot leads to a
    // repaint in run anyway.
    if (animation == PandemieBoard.START && history.size() == 0 && rep)
      repaint();

  }

  /**
   * Reagiert, wenn Maustaste gelassen wurde
   * 
   */
  @Override
  public void mouseReleased(MouseEvent e) {
    dragTyp = 0;
    if (dragWindow > -1)
      dragWindow = -1;
  }

  /**
   * Setzt die Markierungen auf den Staedten, z.B. fuer eine Ereigniskarte
   * 
   * @param type
   *          Aktionstyp
   * @param zwei
   *          Feld, aufdem die Aktion ausgefuehrt wird
   */
  public void setFlags(int type, int zwei) {
    // flag values: 0 none, 1 and 2 select the marker images panImg[22] and panImg[23]. Callers
    // pass ereignisToPlay[0] as type, so event offset 0 (card HUB) takes the DIS branch and offset
    // 1 (card LAB) the BET branch.
    for (int i = 0; i < feld.length; i++)
      flag[i] = 0;
    // Marks every city except the chosen player's current one; the picked target, if any, gets
    // flag 2.
    if (type == PandemieBoard.DIS && ereignisToPlay[1] > -1) {
      for (int i = 0; i < feld.length; i++) {
        if (rollen[ereignisToPlay[1]][2] != i)
          flag[i] = 1;
      }
      if (zwei > -1)
        flag[zwei] = 2;
    }
    // Marks the cities without a lab, plus the picked one.
    if (type == PandemieBoard.BET) {
      for (int i = 0; i < feld.length; i++) {
        if (feld[i][4] == 0)
          flag[i] = 1;
      }
      if (zwei > -1)
        flag[zwei] = 2;
    }
    if (type == PandemieBoard.ARZT) {
      for (int i = 0; i < feld.length; i++) {
        if (feld[i][4] == 1)
          flag[i] = 2;
      }
    }
    if (type == PandemieBoard.WISS) {
      flag[allow[2]] = 1;
      flag[rollen[allow[1]][2]] = 2;
    }
  }

  /**
   * Setzt das Menü-Array und seinen Status
   * 
   * @param i
   *          Menüeintrag oder -1 zum Zurücksetzen
   * @param x
   *          horizontale Position
   * @param y
   *          vertikale Position
   * @param level
   *          Menüebene
   */
  public void setMenu(int i, int x, int y, int level) {
    setMenu(i, x, y, level, false);
  }

  /**
   * Setzt das Menü-Array und seinen Status
   * 
   * @param i
   *          Menüeintrag oder -1 zum Zurücksetzen
   * @param x
   *          horizontale Position
   * @param y
   *          vertikale Position
   * @param level
   *          Menüebene
   * @param flags
   *          ob die möglichen Zielfelder markiert werden
   */
  public void setMenu(int i, int x, int y, int level, boolean flags) {
    // Reset: clears this level, the event selection, the selected card and all flags, and stores x
    // and y as the level's position.
    if (i == -1) {
      menuePressedAct[level] = -1;
      menuePos[level][0] = x;
      menuePos[level][1] = y;
      menuePressed[level] = -1;
      ereignisToPlay[0] = ereignisToPlay[1] = ereignisToPlay[2] = -1;
      selCard = -1;
      for (int k = 0; k < feld.length; k++)
        flag[k] = 0;
      ereignisToPlayOk = false;
    }
    else {
      // menue[i][1] is the entry's action value and becomes this level's part of the path that
      // sendAction packs. A negative x places the column one right of the parent and y is added to
      // the parent's row, except the level-1 case with y 2 and x -1, which is pinned to row 1.
      menuePressedAct[level] = menue[i][1];
      menuePos[level][0] = (x > -1) ? x : menuePos[level - 1][0] + 1;
      menuePos[level][1] = (level > 0) ? menuePos[level - 1][1] + y : y;
      if (level == 1 && y == 2 && x == -1)
        menuePos[level][1] = 1;
      menuePressed[level] = i;
      ereignisToPlay[0] = ereignisToPlay[1] = ereignisToPlay[2] = -1;
      // When the entry needs a target city every city is rated by testFeld; for role DIS or when
      // sonderAuftragPlayed is set, the player chosen at level 2 is tested instead of this client.
      if (flags) {
        for (int k = 0; k < feld.length; k++)
          flag[k] = 0;
        for (int k = 0; k < feld.length; k++)
          flag[k] = (rollen[iAmId][0] != PandemieBoard.DIS && !sonderAuftragPlayed)
              ? testFeld(k)
              : testFeld(k, menuePressedAct[2]);
      }

    }
    fieldChoose = flags;
    // Deeper levels are always closed, so opening a level discards any selection below it.
    for (int k = level + 1; k < 5; k++) {
      menuePressed[k] = -1;
      menuePos[k][1] = -1;
      menuePos[k][0] = -1;
      menuePressedAct[k] = -1;

    }
    repaint();
  }

  /**
   * Abfrage, ob Spieler auf ein bestimmtes Feld ziehen kann.
   * 
   * @param feld
   *          Nummer des zu testenden Feldes
   * @return 1, wenn der Spieler auf das Feld ziehen kann, sonst 0
   */
  public int testFeld(int feld) {

    return testFeld(feld, iAmId);
  }

  /**
   * Abfrage, ob Spieler auf ein bestimmtes Feld ziehen kann.
   * 
   * @param actFeld
   *          Nummer des zu testenden Feldes
   * @param spieler
   *          Nummer des zu testenden Spielers
   * @return 1, wenn der Spieler auf das Feld ziehen kann, sonst 0
   */
  public int testFeld(int actFeld, int spieler) {
    // Only a path starting with action 1 is tested; menuePressedAct[1] picks the rule: 0 a
    // neighbour of the mover's city, 1 a target whose card is in this client's hand, 2 any other
    // city when the card of the mover's city is in hand, or role 1 standing on a lab city, 3
    // another city with a lab, 4 a city where a player stands whose rollen[i][1] differs from
    // menuePressedAct[2].
    if (menuePressedAct[0] == 1) {
      if (menuePressedAct[1] == 4) {
        for (int i = 0; i < anzSpieler; i++) {
          if ((rollen[i][1] != menuePressedAct[2]) && rollen[i][2] == actFeld)
            return 1;
        }
      }
      // Anderes Feld mit Labor
      if (menuePressedAct[1] == 3) {
        if (feld[actFeld][4] > 0 && actFeld != (rollen[spieler][2])) {
          return 1;
        }
      }
      // Karte des eigenen Feldes auf der Hand
      if (menuePressedAct[1] == 2) {
        if (actFeld != rollen[spieler][2]) {
          // The hand checked is always this client's, while the city is the tested player's.
          for (int i = 0; i < handKarten[iAmId].size(); i++)
            if (handKarten[iAmId].elementAt(i) == rollen[spieler][2])
              return 1;
        }
        if ((rollen[iAmId][0]) == 1 && feld[rollen[spieler][2]][4] > 0)
          return 1;
      }
      // Karte des Zielfeldes auf der Hand
      if (menuePressedAct[1] == 1)
        for (int i = 0; i < handKarten[iAmId].size(); i++) {
          if (handKarten[iAmId].elementAt(i) == actFeld)
            return 1;
        }
      // Nachbarfelder
      if (menuePressedAct[1] == 0)
        for (int i = 0; i < nachbarn[rollen[spieler][2]].length; i++) {
          if (nachbarn[rollen[spieler][2]][i] == actFeld)
            return 1;
        }
    }
    return 0;
  }

  /**
   * Testet Spieler, ob er Aktion-Karte auf der Hand hat.
   * 
   * @param spieler
   *          Spielernummer, die es zu testen gilt.
   * @return Ob Spieler Aktionskarte auf der Hand hat
   */
  public boolean hasAktionOnHand(int spieler) {
    // Any card id from HUB upward counts, the epidemic id included; -1 (no seat) gives false.
    if (spieler == -1)
      return false;
    for (int i = 0; i < handKarten[spieler].size(); i++)
      if (handKarten[spieler].elementAt(i) >= PandemieBoard.HUB)
        return true;
    return false;
  }

  /**
   * Bei der Prognose: Verschiebt ausgewaehlte Karte nach oben
   * oder unten
   * 
   * @param card
   *          Kartennummer
   * @param up
   *          1 nach oben, 0 nach unten
   */
  public void shiftProg(int card, int up) {
    // Swaps neighbours in a copy of progOrder and moves the selection with the card: {0,1,2,3,4,5}
    // with card 2 moved up becomes {0,2,1,3,4,5} and selCard 1. Moving the top card up, or moving
    // down past the last listed card, changes nothing.
    int[] help = new int[6];
    for (int i = 0; i < 6; i++)
      help[i] = progOrder[i];
    if (up == 1 && card > 0) {
      help[card - 1] = progOrder[card];
      help[card] = progOrder[card - 1];
      selCard = card - 1;
    }
    if (up == 0 && card < 5 && toPrint.size() > card + 1) {
      help[card + 1] = progOrder[card];
      help[card] = progOrder[card + 1];
      selCard = card + 1;
    }
    for (int i = 0; i < 6; i++)
      progOrder[i] = help[i];
  }

  int getSpielerNr(int farbe) {
    // Chat color slot to role id, e.g. slot 1 means role 2 and slot 2 means role 1. Returns the
    // first seated player with that role, or -1.
    int[] order = new int[] { 0, 2, 1, 4, 3 };

    for (int i = 0; i < 5; i++) {
      if (i < anzSpieler && rollen[i][0] == order[farbe])
        return i;
    }
    return -1;
  }

  public String getChatString() {
    String ret = "";
    // Menu 1 boxes: 0..4 pick who moves, 5..9 to whom, 10 a city. The sentence is built only when
    // a mover and a valid target exist; otherwise ret stays empty.
    if (chatMenu == 1) {
      int[] par = new int[3];
      par[0] = par[1] = par[2] = -1;
      for (int i = 0; i < 5; i++) {
        if (chatChecked[chatMenu - 1][i])
          par[0] = getSpielerNr(i);
        if (chatChecked[chatMenu - 1][5 + i])
          par[1] = getSpielerNr(i);
      }
      if (chatChecked[chatMenu - 1][10]) {
        par[1] = 5;
        par[2] = chatCity;
      }
      if (par[0] > -1 && (par[1] > -1 && par[1] < 5 || par[1] == 5 && par[2] > -1))
        ret = spielerName[iAmId] + " schl\u00e4gt vor, dass "
              + spielerName[par[0]]
              + (par[1] == 5 ? " nach " + cityStrings[par[2]]
                              : " zu " + spielerName[par[1]]) + " geht.";
    }
    // Menu 2 boxes: 0..4 giver, 6..10 receiver, 12..15 a card color; with no color the chosen city
    // is used and isCity set. Names replace the placeholders only when giver, receiver and card
    // are all known, and a color name gets an ending appended to form the adjective.
    if (chatMenu == 2) {
      String[] param = { "irgendwer", "irgendwer", "nix" };
      int[] par = { 0, 0, -1 };
      boolean isCity = false;
      for (int i = 0; i < 5; i++) {
        if (chatChecked[chatMenu - 1][i])
          par[0] = getSpielerNr(i);
        if (chatChecked[chatMenu - 1][6 + i])
          par[1] = getSpielerNr(i);
      }
      for (int i = 0; i < 4; i++) {
        if (chatChecked[chatMenu - 1][12 + i])
          par[2] = i;
      }

      if (par[2] > -1)
        param[2] = farbStrings[par[2]];
      else {
        if (chatCity > -1) {
          par[2] = chatCity;
          param[2] = cityStrings[chatCity];
        }
        isCity = true;
      }
      if (par[0] > -1 && par[1] > -1 && par[2] > -1) {
        param[0] = spielerName[par[0]];
        param[1] = spielerName[par[1]];
      }

      ret = spielerName[iAmId] + " schl\u00e4gt vor, dass " + param[0] + " "
            + (!isCity ? "eine " + param[2] + "e Karte" : param[2]) + " an "
            + param[1] + " gibt.";
    }
    // Menus 3 and 4 need only the chosen city.
    if (chatMenu == 4 && chatCity > -1)
      ret = spielerName[iAmId] + " schl\u00e4gt vor in " + cityStrings[chatCity]
            + " die Seuche zu bek\u00e4mpfen.";
    if (chatMenu == 3 && chatCity > -1)
      ret = spielerName[iAmId] + " schl\u00e4gt vor in " + cityStrings[chatCity]
            + " ein Labor zu bauen.";
    return ret;
  }

  public boolean validateChat() {
    boolean ret = true;
    // Menus 3 and 4 are valid once box 0 is forced on. For menus 1 and 2, checkUnits splits the
    // boxes into groups and every group needs a ticked box: menu 1 has groups 0..4 and 5..10.
    if (chatMenu > 2) {
      chatChecked[chatMenu - 1][0] = true;
      chatFeldSel = true;
      return true;
    }
    boolean[] hasAChecked = new boolean[checkUnits[chatMenu - 1].length - 1];
    for (int i = 0; i < checkUnits[chatMenu - 1].length - 1; i++) {
      for (int k = checkUnits[chatMenu - 1][i]; k < checkUnits[chatMenu - 1][i + 1] ; k++) {
        if (chatChecked[chatMenu - 1][k])
          hasAChecked[i] = true;
      }
    }
    for (int i = 0; i < hasAChecked.length; i++) {
      if (hasAChecked[i] == false)
        ret = false;
    }
    return ret;
  }

  /**
   * Reagiert, wenn Maustaste gedrückt wurde
   * 
   */
  @Override
  public void mousePressed(MouseEvent e) {
    int x = e.getX();
    int y = e.getY();
    // Both press copies are kept; downX0 and downY0 feed the drag threshold in mouseDragged.
    downX = x;
    downY = y;
    downX0 = x;
    downY0 = y;
    noClick = false;
    // inputMode prints the press point in reference pixels as an array literal and ignores the
    // click otherwise.
    if (inputMode) {
      System.err.println("{" + rco(x) + "," + rco(y) + "},");
      return;
    }
    // Toggles bg between 0 and 1, which selects panImg[0] or panImg[1] as the background.
    if (x > co(764) && x < co(824) && y > co(125) && y < co(185))
      bg = bg ^ 1;
    // Pile frames 0 and 3 use window 0, the others window 1.
    int feX = feXY[(stapelView == 0 || stapelView == 3) ? 0 : 1][0];
    int feY = feXY[(stapelView == 0 || stapelView == 3) ? 0 : 1][1];
    if (phase == NEUERAUFTRAG && iAmId == progPlayer) {
      // A press on the 12-pixel title strip of the role chooser starts dragging it and stores the
      // grab offset.
      if (dragWindow == -1 && x > feXY[2][0]
          && x < feXY[2][0] + co(465) && y > feXY[2][1]
          && y < feXY[2][1] + co(12)) {
        dragWindow = 2;
        feXY[dragWindow][2] = x - feXY[dragWindow][0];
        feXY[dragWindow][3] = y - feXY[dragWindow][1];
        repaint();
        return;
      }
      for (int j = 0; j < rolesToChose.size(); j++) {
        if (x > feXY[2][0] + co(12 + (j % 3) * 105)
            && x < feXY[2][0] + co(12 + (j % 3) * 105 + 96)
            && y > feXY[2][1] + co(10 + (j / 3) * 105)
            && y < feXY[2][1] + co(10 + (j / 3) * 105 + 96)) {
          // Clicking the chosen role again reverts to the player's current role.
          if (chosedRole != rolesToChose.elementAt(j))
            chosedRole = rolesToChose.elementAt(j);
          else
            chosedRole = rollen[iAmId][0];
          repaint();
        }
      }
      // Confirm sends action 17 with the chosen role id; the button below it resets the choice.
      if (x > feXY[2][0] + co(330)
          && x < feXY[2][0] + co(450)
          && y > feXY[2][1] + co(236)
          && y < feXY[2][1] + co(266)) {
        sendAction(17, chosedRole);
      }
      if (x > feXY[2][0] + co(330)
          && x < feXY[2][0] + co(450)
          && y > feXY[2][1] + co(278)
          && y < feXY[2][1] + co(308)) {
        chosedRole = rollen[iAmId][0];
        repaint();
      }


    }

    if (stapelView > -1) {
      // The title strip of the pile window starts a drag; the strip is narrower for frames 1 and
      // 2.
      if (dragWindow == -1 && x > feX + co(stapelView == 0
          || stapelView == 3 ? 5
          : 0)
          && x < feX + co(stapelView == 0
              || stapelView == 3 ? 166
              : 137)
          && y > feY && y < feY + co(22)) {
        dragWindow = (stapelView == 0 || stapelView == 3)
            ? 0
            : 1;
        feXY[dragWindow][2] = x - feXY[dragWindow][0];
        feXY[dragWindow][3] = y - feXY[dragWindow][1];
        return;
      }

      // The up arrow is a circle of radius 33 centered at (113, 68) of the window, or (150, 80)
      // for frames 0 and 3. In the prognosis list it moves the selected card up, elsewhere it
      // pages back one card, not below 0.
      int vx = x - feX - co(113);
      int vy = y - feY - co(68);

      if (stapelView == 0 || stapelView == 3) {
        vx = x - feX - co(150);
        vy = y - feY - co(80);
      }
      if (vx * vx + vy * vy < co(33) * co(33)) {
        if (stapelTyp == 2) {
          if (selCard > -1 && progPlayer == iAmId)
            shiftProg(selCard, 1);
        }
        else {
          stapelStart--;
          if (stapelStart <= 0)
            stapelStart = 0;
        }
        repaint();
      }

      // The down arrow has radius 15. Paging forward is capped at the list size minus the page
      // limit: 10 cards with limit 6 stop at start 4, and a list shorter than a page stays at 0.
      vx = x - feX - co(113);
      vy = y - feY - co(337);

      if (stapelView == 0 || stapelView == 3) {
        vx = x - feX - co(150);
        vy = y - feY - co(348);
      }
      if (vx * vx + vy * vy < co(15) * co(15)) {
        if (stapelTyp == 2) {
          if (selCard > -1 && progPlayer == iAmId)
            shiftProg(selCard, 0);
        }
        else {

          stapelStart++;
          if (stapelStart >= toPrint.size() - limits[stapelTyp])
            stapelStart = toPrint.size() - limits[stapelTyp];
          if (stapelStart <= 0)
            stapelStart = 0;
        }
        repaint();
      }
      // Rows of 59 pixels from y 28 select a card; in type 3 the selected index also becomes the
      // event's parameter, and in type 2 only the chooser may select.
      if (stapelTyp == 2 || stapelTyp == 3) {
        for (int j = 0; j < 6 && j < toPrint.size(); j++) {
          if (x > feX + co(10) && x < feX + co(98) && y > feY
              + co(28 + 59 * j) && y < feY + co(28 + 59 * j + 56)) {
            if (stapelTyp == 3)
              selCard = ereignisToPlay[1] = stapelStart + j;
            if (stapelTyp == 2 && progPlayer == iAmId)
              selCard = stapelStart + j;
            repaint();
          }
        }
      }
      // Type 5 shows three large cards per page, 120 pixels apart; only the current player may
      // select.
      if (stapelTyp == 5) {
        for (int j = 0; j < 3 && j < toPrint.size(); j++) {
          if (x > feX + co(16) && x < feX + co(118) && y > feY + co(35 + 120
              * j)
              && y < feY + co(28 + 120 * j + 116)) {
            if (stapelTyp == 5 && currentPlayer == iAmId)
              selCard = stapelStart + j;

            repaint();
          }
        }
      }
      // Bottom button strip of the window: its left part (x below 87) cancels or resets, the right
      // part confirms.
      int yk = (stapelView == 0 || stapelView == 3) ? 400
                                                    : 390;
      if (x > feX + co(20) && x < feX + co(160) && y > feY + co(yk)
          && y < feY + co(yk + 34)) {

        // Types 0 and 1 are plain views and just close.
        if (stapelTyp < 2) {
          stapelView = -1;
        }
        else if (stapelTyp == 2 && progPlayer == iAmId) {
          if (x < feX + co(87)) {
            for (int i = 0; i < 6; i++)
              progOrder[i] = i;
          }
          else {
            // Packs the prognosis order as 3 bits per slot: order {1,0,2,3,4,5} gives 1 + (2 << 6)
            // + (3 << 9) + (4 << 12) + (5 << 15) = 181889, sent with action ZUSTIMMEN.
            stapelView = -1;
            ereignisToPlay[1] = 0;
            for (int i = 0; i < 6; i++)
              ereignisToPlay[1] |= progOrder[i] << (i * 3);
            sendAction(PandemieBoard.ZUSTIMMEN, ereignisToPlay[1]);
            setMenu(-1, 0, 0, 0);
          }
        }
        else if (stapelTyp == 3) {

          if (x < feX + co(87)) {
            selCard = ereignisToPlay[1] = -1;
            stapelView = -1;
          }
          else {
            stapelView = -1;
            // Confirms the event with the chosen discard card index; sendAction cuts both numbers
            // to 6 bits.
            sendAction(PandemieBoard.PROGNOSE, ereignisToPlay[0],
                ereignisToPlay[1]);
            setMenu(-1, 0, 0, 0);
          }
        }
        else if (stapelTyp == 4) {
          stapelView = -1;
          // Type 4 acknowledges with action 12; type 5 sends action 13 with the picked discard
          // index, where -1 arrives as 63 after the 6-bit mask.
          sendAction(12, 0, 0);
          setMenu(-1, 0, 0, 0);
        }
        else if (stapelTyp == 5) {
          stapelView = -1;
          sendAction(13, selCard, 0);
          setMenu(-1, 0, 0, 0);
        }

        repaint();
      }
    }
    if (iAmId > -1) {
      if (x > co(chatX) && x < co(chatX + 40) && y > co(chatY)
          && y < co(chatY + 40)) {
        // The chat icon cycles: closed (-1) opens the main bar (0), the main bar closes, and a
        // sub-menu returns to the main bar; each switch clears the tick boxes.
        if (chatMenu == -1)
          chatMenu = 0;
        else if (chatMenu == 0)
          chatMenu = -1;
        else
          chatMenu = 0;
        resetChat(true);
        repaint();
      }
      if (chatMenu == 0) {
        // Sub-menu buttons sit 72 pixels apart; menus 3 and 4 start with their only box ticked and
        // wait for a city.
        for (int i = 0; i < chatChecked.length; i++) {
          if (x > co(chatX + 40 + i * 72) && x < co(chatX + 40 + 65 + i * 72)
              && y > co(chatY) && y < co(chatY + 72)) {
            resetChat(true);
            chatMenu = i + 1;
            if (chatMenu > 2) {
              chatChecked[chatMenu - 1][0] = true;
              chatFeldSel = true;
            }
            repaint();
          }
        }
      }
      // The send button acts only when the current selection is complete.
      if (x > co(chatX + 230) && x < co(chatX + 270) && y > co(chatY + 60)
          && y < co(chatY + 100)) {
        if (chatOk) {
          chatStr = getChatString();
          sendChat(chatStr);
        }
        repaint();
      }

      if (chatMenu > 0) {
        int unit = -1;
        // Each box is an 11-pixel square at its chOff offset. After a toggle the group of box i is
        // found from the first checkUnits boundary above i, minus one (k = 100 ends the search);
        // ticking clears the rest of the group. Menu 2, box 13: boundaries {0,6,12,17} give group
        // 2, so boxes 12..16 except 13 are cleared.
        for (int i = 0; i < chOff[chatMenu - 1].length / 2; i++) {
          if (x > co(chatX + 40 + chOff[chatMenu - 1][2 * i])
              && x < co(chatX + 40 + chOff[chatMenu - 1][2 * i] + 11)
              && y > co(chatY + 40 + chOff[chatMenu - 1][2 * i + 1])
              && y < co(chatY + 40 + chOff[chatMenu - 1][2 * i + 1] + 11)) {
            chatChecked[chatMenu - 1][i] = !chatChecked[chatMenu - 1][i];
            for (int k = 0; k < checkUnits[chatMenu - 1].length; k++) {
              if (i < checkUnits[chatMenu - 1][k]) {
                unit = k - 1;
                k = 100;
              }
            }
            if (chatChecked[chatMenu - 1][i]) {
              for (int k = checkUnits[chatMenu - 1][unit] ; k < checkUnits[chatMenu - 1][unit + 1] ; k++) {
                if (i != k)
                  chatChecked[chatMenu - 1][k] = false;
              }
            }
            // A complete selection whose last pick calls for a city (menu 1 box 10, menu 2 box 16,
            // menus 3 and 4) switches to city picking and holds chatOk back until a city is
            // clicked.
            chatOk = validateChat();
            if (chatOk) {
              chatFeldSel = false;
              if (chatMenu == 1 && i == 10)
                chatFeldSel = true;
              if (chatMenu == 2 && i == 16)
                chatFeldSel = true;
              if (chatMenu > 2)
                chatFeldSel = true;
              if (chatFeldSel)
                chatOk = false;
            }
            repaint();
          }
        }
        if (chatFeldSel) {
          for (int i = 0; i < feld.length; i++) {
            int vx = x - co(cityCor[i][0]);
            int vy = y - co(cityCor[i][1]);
            // vx² + vy² below co(20)² is a circle of 20 reference pixels around the city center;
            // the same test is used for every city click.
            if (vx * vx + vy * vy < co(20) * co(20)) {
              chatCity = i;
              chatOk = validateChat();
              repaint();
            }
          }
        }
      }
    }
    if (phase == PandemieBoard.AKTION && iAmPlaying) {
      // Top buttons: an entry of length 2 with an action value sends it at once, while a longer
      // entry opens its child column at level 0, and a second click on the open one closes it.
      for (int i = 0; i < 6; i++) {
        if ((x > co(727 + i * 60)) & (x < co(727 + i * 60 + 60))
            && y > co(737) && y < co(737 + 46)) {
          if (menue[i].length == 2 && menue[i][1] > -1) {
            sendAction(menue[i][1], null);
          }
          if (menue[i].length > 2) {
            if (menuePressed[0] == i)
              setMenu(-1, 0, 0, 0);
            else
              setMenu(i, i, 1, 0);
          }
        }

      }
      // Child entries: a leaf (length 2, action above -1) sends its action with the whole path and
      // closes the menu; an entry of length 3 ending in 127 opens with target-city flags; other
      // entries with children open the next level.
      for (int k = 0; k < 5; k++) {
        if (menuePressed[k] > -1 && menue[menuePressed[k]].length >= 2) {
          int m = menuePressed[k];
          for (int i = 0; i < menue[m].length - 2; i++) {

            if ((x > co(727 + menuePos[k][0] * 60)) & (x < co(727 + menuePos[k][0] * 60 + 60))
                && (y > co(737 - (menuePos[k][1] + i) * 45)) && y < co(737 - (menuePos[k][1] + i)
                                                                       * 45 + 45)) {
              if (menue[menue[m][i + 2]].length == 2 && menue[menue[m][i + 2]][1] > -1) {
                sendAction(menue[menue[m][i + 2]][1], menuePressedAct);
                setMenu(-1, 0, 0, 0);
                return;
              }
              if (menue[menue[m][i + 2]].length == 3 && menue[menue[m][i + 2]][2] == 127) {
                setMenu(menue[m][i + 2], -1, i < 4 ? i : 3, k + 1, true);
              }

              if (menue[menue[m][i + 2]].length > 2)
                setMenu(menue[m][i + 2], -1, i < 3 ? i : 2, k + 1);
            }
          }
        }
      }

      // With a move path open, a city click sends the city index as the action together with the
      // path; sendAction puts the path's first value in the top bits and the city in the first
      // empty slot.
      if (menuePressedAct[0] == 1) {
        for (int i = 0; i < feld.length; i++) {
          int vx = x - co(cityCor[i][0]);
          int vy = y - co(cityCor[i][1]);
          if (vx * vx + vy * vy < co(20) * co(20)) {
            sendAction(i, menuePressedAct);
            repaint();
          }
        }
      }
    }
    if (iAmId > -1) {
      if (phase == IMPFUNG || phase == FERNBEHANDLUNG) {
        // Cube picking: IMPFUNG sends action 16 and FERNBEHANDLUNG 15, with city and color. The
        // hit areas follow the drawing: above four cubes a city shows one 10-pixel stack per
        // color, otherwise one 20 by 32 area per cube, placed in getPosition slot order.
        int sa = phase == IMPFUNG ? 16 : 15;
        for (int sp = 0; sp < feld.length; sp++) {
          byte anz = 0;
          for (int i = 0; i < 4; i++)
            anz += feld[sp][i];
          boolean sums = anz > 4;
          int c = 0;
          if (sums) {
            for (int i = 0; i < 4; i++) {
              if (feld[sp][i] == 0)
                continue;
              Point p = getPosition(sp, c++);
              if (x > p.x && x < p.x + co(10) && y > p.y && y < p.y + co(10)) {
                sendAction(sa, sp, i);
                return;
              }
            }
          }
          else {
            for (int i = 0; i < 4; i++) {
              for (int k = 0; k < feld[sp][i]; k++) {
                Point p = getPosition(sp, c++);
                if (x > p.x && x < p.x + co(20) && y > p.y && y < p.y + co(32)) {
                  sendAction(sa, sp, i);
                  return;
                }
              }
            }
          }
        }
      }

      if (phase == PandemieBoard.EREIG || phase == PandemieBoard.EREIGEPI
          || phase == PandemieBoard.AKTION || phase == PandemieBoard.ABWERF
          || phase == PandemieBoard.ABWERFDRAW) {
        // Clicking a non-city card selects it as the event to play, and in ABWERFDRAW the STUNDE
        // card is also sent at once as a discard (KRISE) by its hand index. A city card is
        // discarded only in phases 6 (ABWERFDRAW) and 2 (ABWERF), matched through KRISE and ARZT,
        // and only by the discarding player.
        for (int i = 0; i < handKarten[iAmId].size(); i++) {
          if (x > co(478 + (i / 4) * 112)
              && x < co(478 + (i / 4) * 112 + 110) && y > co(663 + (i % 4) * 29)
              && y < co(663 + (i % 4) * 29 + 29))
            if (handKarten[iAmId].elementAt(i) >= PandemieBoard.HUB) {
              if (phase == PandemieBoard.ABWERFDRAW
                  && (handKarten[iAmId].elementAt(i) == PandemieBoard.STUNDE)) {
                sendAction(PandemieBoard.KRISE, i, 0);
              }
              ereignisToPlay[0] = handKarten[iAmId].elementAt(i)
                                  - PandemieBoard.HUB;
              ereignisToPlayOk = true;
              // Cards HUB, BEV and LAB need a further choice, so OK stays disabled until it is
              // made.
              if ((ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.HUB)
                  || (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.BEV)
                  || (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.LAB))
                ereignisToPlayOk = false;
              ereignisToPlay[1] = ereignisToPlay[2] = -1;
              // BEV opens the infection discard pile as list type 3 and preselects its first card.
              if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.BEV) {
                stapelView = 2;
                stapelTyp = 3;
                toPrint = infektAblageStapel;
                if (toPrint.size() > 0) {
                  ereignisToPlay[1] = 0;
                  selCard = 0;
                }
              }
              if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.LAB) {
                setFlags(ereignisToPlay[0], -1);
              }
              repaint();
            }
            else if ((phase == PandemieBoard.KRISE || phase == PandemieBoard.ARZT)
                     && abwerfPlayer == iAmId)
              sendAction(PandemieBoard.KRISE, i, 0);
        }
        // City clicks set the event target: HUB needs a chosen player first and then takes the
        // city as destination, LAB takes the city directly. Flags are refreshed for the picked
        // city.
        for (int i = 0; i < feld.length; i++) {
          int vx = x - co(cityCor[i][0]);
          int vy = y - co(cityCor[i][1]);
          if (vx * vx + vy * vy < co(20) * co(20)) {
            if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.HUB
                && ereignisToPlay[1] > -1) {
              ereignisToPlay[2] = i;
              ereignisToPlayOk = true;
            }
            if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.LAB) {
              ereignisToPlay[1] = i;
              ereignisToPlayOk = true;
            }
            setFlags(ereignisToPlay[0], i);

            repaint();
          }
        }
        // Player figures for the HUB event sit 36 pixels apart from x 836.
        if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.HUB) {
          for (int i = 0; i < anzSpieler; i++) {
            if (x > co(836 + i * 36) && x < co(836 + i * 36 + 28)
                && y > co(645) && y < co(695)) {
              ereignisToPlay[1] = i;
              setFlags(ereignisToPlay[0], -1);
              repaint();
            }
          }
        }
        // OK button. Events after the epidemic slot go out as offset + 1, so REISE (55) has offset
        // 7 and is sent as 8, while 6 is the pass code the cancel button sends. Parameters: HUB
        // player and city, LAB city, BEV card index; RUH needs none.
        if (ereignisToPlay[0] > -1 && ereignisToPlayOk && x > co(1041)
            && x < co(1081) && y > co(682) && y < co(705)) {
          if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.RUH) {
            sendAction(
                7, ereignisToPlay[0], 0, 0);
            setMenu(-1, 0, 0, 0);
          }

          else {
            if ((ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.HUB)
                & (ereignisToPlay[2] > -1)) {
              sendAction(
                  7, ereignisToPlay[0],
                  ereignisToPlay[1], ereignisToPlay[2]);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.LAB
                     && ereignisToPlay[1] > -1) {
              sendAction(
                  7, ereignisToPlay[0],
                  ereignisToPlay[1], 0);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.PRO) {
              for (int i = 0; i < 6; i++)
                progOrder[i] = i;
              sendAction(
                  7, ereignisToPlay[0], 0);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.BEV
                     && ereignisToPlay[1] > -1) {
              sendAction(
                  7, ereignisToPlay[0],
                  ereignisToPlay[1]);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.REISE) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.STUNDE) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.UNTER) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.FERN) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);

              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.IMPF) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);
              setMenu(-1, 0, 0, 0);
            }

            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.MOBIL) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.AUFTRAG) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);
              setMenu(-1, 0, 0, 0);
            }
            else if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.SONDER) {
              sendAction(
                  7, ereignisToPlay[0] + 1,
                  0, 0);
              setMenu(-1, 0, 0, 0);
            }
          }
        }
        // Cancel: in EREIG and EREIGEPI with no event selected it sends the pass code 6; it always
        // clears the selection.
        if (x > co(1041) && x < co(1081) && y > co(706) && y < co(729)) {
          if (ereignisToPlay[0] == -1
              && (phase == PandemieBoard.EREIG || phase == PandemieBoard.EREIGEPI))
            sendAction(7, 6, 0, 0);
          ereignisToPlay[0] = ereignisToPlay[1] = ereignisToPlay[2] = -1;
        }

      }
      if (iAmId > -1) {
        // The asked player answers 0 with OK and 1 with cancel.
        if (phase == PandemieBoard.ZUSTIMMEN && allow[1] == iAmId) {
          if (x > co(1041) && x < co(1081) && y > co(682) && y < co(705))
            sendAction(11, 0);
          if (x > co(1041) && x < co(1081) && y > co(706) && y < co(729))
            sendAction(11, 1);
        }
      }
      if (iAmId > -1) {
        if (phase == PandemieBoard.KARTENWAHL && iAmPlaying) {
          // Only cards in the color block gegenSeuche * 12 up to + 11 are accepted, any card when
          // gegenSeuche is -1; gegenSeuche 2 accepts ids 24..35. The hand index is sent, not the
          // card id.
          for (int i = 0; i < handKarten[iAmId].size(); i++) {
            if ((x > co(478 + (i / 4) * 112) && x < co(478 + (i / 4) * 112
                                                            + 110))
                && (y > co(663 + (i % 4) * 29) && y < co(663 + (i % 4) * 29
                                                             + 29))
                && ((handKarten[iAmId].elementAt(i) >= gegenSeuche * 12 && handKarten[iAmId]
                    .elementAt(i) < gegenSeuche * 12 + 12) || gegenSeuche == -1)) {
              sendAction(
                  PandemieBoard.KARTENWAHL, i);
            }
          }
        }
      }
      if (iAmId > -1) {
        // In LABOR the chooser sends the clicked city.
        if (phase == PandemieBoard.LABOR && progPlayer == iAmId) {
          for (int i = 0; i < feld.length; i++) {
            int vx = x - co(cityCor[i][0]);
            int vy = y - co(cityCor[i][1]);
            if (vx * vx + vy * vy < co(20) * co(20)) {
              sendAction(PandemieBoard.LABOR, i);
              repaint();
            }
          }
        }
      }
    }
    // Clicking a discard pile opens it in a view window, except while a prognosis or discard
    // search list is showing.
    if (!(phase == PandemieBoard.PROGNOSE || phase == PandemieBoard.UNTERSUCHUNG)) {
      if (x > co(105) && x < co(193) && y > co(728) && y < co(784)) {
        stapelView = PandemieBoard.BET;
        stapelTyp = PandemieBoard.BET;
        stapelStart = 0;
        toPrint = infektAblageStapel;
        repaint();
      }
      if (x > co(393) && x < co(460) && y > co(684) && y < co(784)) {
        stapelView = PandemieBoard.DIS;
        stapelTyp = PandemieBoard.DIS;
        stapelStart = 0;
        toPrint = kartenAblageStapel;
        repaint();
      }
    }
    // For role FELD the stored cubes rollen[me][5..8] fill a 2 by 3 grid with slot f = column +
    // row * 2. Above four cubes each color takes one slot, otherwise each cube does: counts
    // {1,0,2,0} fill slots 0, 1 and 2 with colors 0, 2 and 2. The clicked color is sent as color +
    // 10.
    if (iAmId > -1 && y > co(685) && x > co(1122) && rollen[iAmId][0] == PandemieBoard.FELD) {
      int w;
      int wu = 0;
      byte anz = 0;
      for (int i = 0; i < 2; i++) {
        for (int j = 0; j < 3; j++) {
          if (x > co(1124 + i * 35) && x < co(1124 + i * 35 + 36) && y > co(686
                                                                             + j * 35)
              && y < co(686 + j * 35 + 36)) {
            int f = i + j * 2;
            for (w = 5; w < rollen[iAmId].length; w++)
              anz += rollen[iAmId][w];
            boolean sums = anz > 4;
            int c = 0;
            if (sums) {
              for (w = 0; w < 4; w++) {
                if (rollen[iAmId][5 + w] > 0 && f == c++)
                  wu = w + 10;
              }
            }
            else {
              for (w = 0; w < 4; w++) {
                for (int k = 0; k < rollen[iAmId][5 + w]; k++) {
                  if (rollen[iAmId][5 + w] > 0 && f == c++)
                    wu = w + 10;
                }
              }
            }
          }
        }
      }
      // Sent as KARTENWAHL when this client is choosing cards, otherwise as FERNBEHANDLUNG.
      if (wu > 0) {
        if (phase == PandemieBoard.KARTENWAHL && iAmPlaying)
          sendAction(
              PandemieBoard.KARTENWAHL, wu);
        else
          sendAction(
              PandemieBoard.FERNBEHANDLUNG, wu);
      }
    }
  }

  public void resetChat(boolean full) {
    // Clears every box, the city and the send flag; menus 3 and 4 are left with box 0 ticked and
    // city picking on.
    if (chatFeldSel)
      chatOk = false;
    chatCity = -1;
    chatFeldSel = false;
    chatOk = false;
    for (int j = 0; j < chatChecked.length; j++)
      for (int i = 0; i < chatChecked[j].length; i++)
        chatChecked[j][i] = false;
    if (chatMenu > 2) {
      chatChecked[chatMenu - 1][0] = true;
      chatFeldSel = true;
    }

  }

  /**
   * Verschickt einen Chat-Text
   * 
   * @param str
   */
  public synchronized void sendChat(String str) {
    // Chat text travels as message type 701; the boxes are cleared afterwards.
    Data dat = master.makeData(701);
    dat.v.addElement(str);
    master.sendDataObject(dat);
    resetChat(false);
  }

  /**
   * Verschickt die Daten
   * 
   * @param act
   * @param was
   */
  public synchronized void sendAction(long act, int was) {
    // Action in bits 30 and up with was ORed in unmasked, so values up to 2^30 - 1 fit; the
    // prognosis order uses 18 bits. A negative was sign-extends and sets the high bits as well.
    Data dat = master.makeData(700);
    long code = act << 30;
    code |= was;
    dat.v.addElement(new Long(code));
    master.sendDataObject(dat);
  }

  /**
   * Kodiert Daten einer Aktion
   * 
   * @param act
   *          Aktionstyp
   * @param was
   *          WasSpielerFaehrt
   * @param z
   *          ZielfeldDesSpielers
   */
  public synchronized void sendAction(long act, int was, int z) {
    // Two 6-bit fields, was in bits 0..5 and z in 6..11; values wrap at 64, so -1 arrives as 63.
    // Example: act 13, was 5, z 0 gives (13 << 30) | 5.
    Data dat = master.makeData(700);
    long code = act << 30;
    code |= was & 63;
    code |= (z & 63) << 6;
    dat.v.addElement(new Long(code));
    master.sendDataObject(dat);

  }

  /**
   * Kodiert Daten einer Aktion
   * 
   * @param act
   * @param was
   * @param z
   * @param s
   */

  public synchronized void sendAction(long act, int was, int z, int s) {
    // Same as the three-argument form, plus s in bits 12..17.
    Data dat = master.makeData(700);
    long code = act << 30;
    code |= was & 63;
    code |= (z & 63) << 6;
    code |= (s & 63) << (6 + 6);
    dat.v.addElement(new Long(code));
    master.sendDataObject(dat);
  }

  /**
   * Kodiert alle notwendigen Daten für eine Aktion
   * 
   * @param act
   *          Aktionstyp
   * @param menue
   *          Auszuführende Aktion
   */
  public synchronized void sendAction(long act, int[] menue) {
    // Packs a menu path: path[0] goes to bits 30 up and each later entry path[i+1] above -1 into
    // bits 6i..6i+5, then act fills the first slot after the filled ones. Example: path
    // {1,0,-1,-1,-1} with act 17 gives (1 << 30) | (17 << 6). Without a path only act is sent, in
    // bits 30 up.
    Data dat = master.makeData(700);
    long code = act << 30;
    if (menue != null) {
      code = ((long) menue[0]) << 30;
      int stop = 0;
      for (int i = 0; i < menue.length - 1; i++) {
        if (menue[i + 1] > -1)
          code |= (menue[i + 1] & 63) << (i * 6);
        else if (stop == 0 && menue[i] > -1)
          stop = i;
      }
      code |= (act & 63) << (stop * 6);
    }
    dat.v.addElement(new Long(code));
    master.sendDataObject(dat);
  }

  /**
   * Zeichnet das Aktionsmenue
   */
  public void paintMenu() {
    // For the player on turn, draws the six buttons and each open level's column from menue; other
    // clients see the inactive set (images 23..27 and 33).
    int ia = (iAmId > -1) ? iAmId : 0;
    backG.setColor(Color.black);
    if (ia == currentPlayer && menue != null) {
      for (int i = 0; i < 6; i++) {
        backG.drawImage(aktImg[menue[i][0]], co(727 + i * 60), co(737), null);
      }

      for (int k = 0; k < 5; k++)
        if (menuePressed[k] > -1) {
          int m = menuePressed[k];
          for (int i = 0; i < menue[m].length - 2; i++) {
            try {
              if (menue[m][i + 2] < 127 && menue[menue[m][i + 2]][0] > -1)
                backG.drawImage(aktImg[menue[menue[m][i + 2]][0]], co(727 + menuePos[k][0]
                                                                      * 60), co(737 - (menuePos[k][1] + i) * 45), null);
              // Image 21 is a blank tile: its action value names a city below HUB or, from HUB
              // upward, a color name at value - HUB.
              if (menue[m][i + 2] < 127 && menue[menue[m][i + 2]][0] == 21) {
                backG.setFont(smallerFont);
                if (menue[menue[m][i + 2]][1] < PandemieBoard.HUB)
                  drawSizedString(backG, cityStrings[menue[menue[m][i + 2]][1]], co(729
                                                                                    + menuePos[k][0] * 60), co(737 - (menuePos[k][1] + i) * 45)
                                                                                                            + co(38), co(76));
                if (menue[menue[m][i + 2]][1] >= PandemieBoard.HUB) {
                  drawSizedString(backG, farbStrings[menue[menue[m][i + 2]][1]
                                                     - PandemieBoard.HUB], co(729 + menuePos[k][0] * 60), co(737
                                                                                                             - (menuePos[k][1] + i) * 45) + co(38), co(76));
                }
              }
            } catch (RuntimeException e) {
              // On a malformed menu entry the indices are logged and the remaining items are still
              // painted.
              System.err.println("i=" + i + " m=" + m + " menue[m][i+2]=" + menue[m][i + 2]
                                 + " menue[menue[m][i+2]][0]=" + menue[menue[m][i + 2]][0]);
              e.printStackTrace();
            }
          }

        }
      return;
    }
    for (int i = 0; i < 5; i++) {
      backG.drawImage(aktImg[23 + i], co(727 + i * 60), co(737), null);
    }
    backG.drawImage(aktImg[33], co(1027), co(737), null);
  }

  public void paintSpielerKarte(int ia, int k, int x, int y) {
    int t2 = handKarten[ia].elementAt(k);
    int t;
    // Chooses the card face: city cards use panImg[12 + color], the first five events
    // panImg[16..20], and cards from STUNDE upward panImg[id - 30], so 54 gives 24. Only city
    // faces get a name.
    if (t2 < PandemieBoard.HUB)
      t = t2 / 12;
    else if (t2 < PandemieBoard.EPIDEMIE)
      t = 4 + (t2 - PandemieBoard.HUB);
    else
      t = t2 - 42;
    backG.setColor(Color.white);
    backG.setFont(smallerFont);
    // Card k is clipped to end where the fourth row ends (116 - row * 29 high), so later cards in
    // a column overlap the lower part of earlier ones.
    int clip = k % 4;
    backG.setClip(x, y, co(110), co(116 - clip * 29));
    backG.drawImage(panImg[12 + t], x, y, null);
    backG.setClip(null);
    if (t < 4) {
      drawSizedString(backG, cityStrings[handKarten[ia].elementAt(k)], x + co(69),
          y + co(25), co(82), true);
    }

  }

  @Override
  protected void paintComponent(Graphics g){
    // While scaling or after a resize a loading text is painted; if the width is unchanged (a
    // rebuild is under way) painting stops there, otherwise this call rescales and continues.
    if (scaling || oldSize != getWidth()) {
      g.setColor(Color.black);
      g.fillRect(0,0, getWidth(), getHeight());
      g.setColor(Color.white);
      FontMetrics fm = g.getFontMetrics(fontDefault);
      g.drawString(localStrings[0], getWidth() / 2 - fm.stringWidth(localStrings[0]) / 2, getHeight() / 2);
      if (oldSize == getWidth())
        return;
    }
    scaling = true;
    scalePics();
    scaling = false;

    // Pieces are not drawn right away: drawObj queues them in objects, and drawAllObjects sorts
    // and draws them after the board so overlap follows the GraphObject order.
    objects.removeAllElements();
    backG = g.create();
    backG.setClip(g.getClip());
    ((Graphics2D) backG).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
        RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

    backG.setFont(fontDefault);
    backG.drawImage(panImg[bg], 0, 0, null);

    int ia = (iAmId > -1) ? iAmId : 0;
    try {
      if (phase == PandemieBoard.SHOWINFECTION || laufendesSpiel)
        backG.drawImage(statImg[rollenPicNr[rollen[ia][0]]], co(1122), co(685),
            null);
      // Rows longer than five hold stored cubes per color in 5..8. Above four in total one stack
      // per color is drawn: counts 1 and 2 encode as (n-1) * 4 + color, three and more add 128, so
      // five of color 1 gives 145, shown with the number 5. Four or fewer are drawn one by one.
      // Place 51 is the own role area in getPosition.
      if (rollen[ia].length > 5) {
        byte anz = 0;
        for (int w = 5; w < rollen[ia].length; w++)
          anz += rollen[ia][w];
        boolean sums = anz > 4;
        int c = 0;
        if (sums) {
          for (int w = 0; w < 4; w++) {
            if (rollen[ia][5 + w] > 0) {
              if (rollen[ia][5 + w] < 3)
                drawLocatedObj(backG, ((rollen[ia][5 + w] - 1) * 4 + w), 51,
                    c++);
              else
                drawLocatedObj(backG, ((rollen[ia][5 + w] - 1) * 4 + w + 128),
                    51, c++);
            }
          }
        }
        else
          for (int w = 0; w < 4; w++) {
            for (int k = 0; k < rollen[ia][5 + w]; k++) {
              drawLocatedObj(backG, w, 51, c++);
            }
          }
      }
    } catch (RuntimeException e1) {
      e1.printStackTrace();
    }
    // The turn marker and rollen[ia][4] appear only for the player on turn.
    if (ia == currentPlayer) {
      backG.setColor(Color.black);
      backG.drawImage(panImg[3], co(1080), co(702), null);
      backG.drawString("" + rollen[ia][4], co(1112), co(748));
    }
    // Panels of the other players; their stored cubes use places 52..54 in getPosition.
    for (int i = 1; i < anzSpieler; i++) {
      int j = (i + ia) % anzSpieler;
      if (phase == PandemieBoard.SHOWINFECTION || laufendesSpiel)
        backG.drawImage(statImg[rollenPicKlNr[rollen[j][0]]], co(6 + (i - 1)
                                                                        * 306), co(54), null);
      backG.setColor(spCol[rollen[j][0]]);
      drawSizedString(backG, spielerName[j], co(8 + (i - 1) * 306), co(24), co(68));
      if (rollen[j].length > 5) {
        byte anz = 0;
        for (int w = 5; w < rollen[j].length; w++)
          anz += rollen[j][w];
        boolean sums = anz > 4;
        int c = 0;
        if (sums) {
          for (int w = 5; w < rollen[j].length; w++) {
            if (rollen[j][w] > 0)
              drawLocatedObj(backG, ((rollen[j][w] - 1) * 4 + w - 5), 51 + i, c++);
          }
        }
        else
          for (int w = 5; w < rollen[j].length; w++) {
            for (int k = 0; k < rollen[j][w]; k++) {
              drawLocatedObj(backG, (w - 5), 51 + i, c++);

            }
          }
      }
      for (int k = 0; k < handKarten[j].size(); k++) {
        paintSpielerKarte(j, k, co(82 + (i - 1) * 306 + (k / 4) * 112), co(8 + (k % 4) * 29));
      }
      if (j == currentPlayer) {
        backG.setColor(Color.black);
        backG.drawImage(panImg[3], co(6 + (i - 1) * 306), co(54), null);
        backG.drawString("" + rollen[j][4], co(38 + (i - 1) * 306), co(100));
      }

    }
    backG.setColor(Color.white);
    for (int i = 0; i < 4; i++) {
      drawSizedString(backG, "" + vorrat[i], co(1016 + i * 59), co(33), co(68));
    }
    backG.setColor(Color.black);
    drawSizedString(backG, "" + vorrat[4], co(946), co(42), co(68));
    // The outbreak track is revealed from the bottom by clipping: level n shows the lowest 27 * n
    // of 216 pixels, so n = 3 clips from y 599 with height 81.
    if (ausbruchsLeiste > 0) {
      backG.setClip(co(70), co(464 + 27 * (8 - ausbruchsLeiste)), co(29), co(216
                                                                             - 27 * (8 - ausbruchsLeiste)));
      backG.drawImage(panImg[2], co(72), co(464 + 27 * (8 - ausbruchsLeiste)),
          null);
      backG.setClip(null);
    }
    if (infektionsRate > 1)
      backG.drawImage(panImg[2 + infektionsRate], co(92), co(686), null);
    else
      backG.drawImage(panImg[32], co(92), co(686), null);
    backG.setColor(Color.white);
    backG.setFont(fontDefault);
    backG.drawImage(panImg[11], co(12), co(726), null);

    // Only the top infection discard card is drawn, colored by id / 12.
    if (infektAblageStapel.size() > 0) {
      backG.setFont(smallerFont);
      backG.drawImage(panImg[7 + (infektAblageStapel.elementAt(0) / 12)],
          co(105), co(728), null);
      drawSizedString(backG, cityStrings[(infektAblageStapel.elementAt(0))],
          co(145), co(771), co(86), true);

    }
    backG.setFont(fontDefault);
    backG.setColor(fontCol);
    FontMetrics fm = backG.getFontMetrics();
    backG.drawString("" + stapelSize[0], co(14), co(716));
    backG.drawString("" + infektAblageStapel.size(),
        co(186) - fm.stringWidth("" + infektAblageStapel.size()), co(716));
    backG.drawString("" + stapelSize[1] + "/", co(428), co(744));
    backG.drawString("" + kartenAblageStapel.size(), co(436), co(762));
    if (!doErreger)
      backG.drawImage(popImg[4], co(22), co(720), null);

    // Medis
    int i;
    int ty2[] = { 717, 684, 716, 686 };
    int ty3[] = { 12, 8, 16, 20 };
    int kor[] = { -3, -2, 0, 0 };
    int order[] = { 0, 2, 1, 3 };
    // Cures in display order 0, 2, 1, 3 with per-slot y and offset tables: state 0 draws only the
    // color icon, 1 adds the cure overlay, 2 and above draws nothing.
    for (i = 0; i < 4; i++) {
      if (gegenMittel[order[i]] < 2) {
        backG.drawImage(statImg[order[i]], co(194 + 40 * i), co(ty2[i]), null);
        if (gegenMittel[order[i]] == 1)
          backG.drawImage(statImg[4 + order[i]], co(208 + 40 * i + kor[i]),
              co(ty2[i] + ty3[i]), null);
      }
    }
    drawChat(backG, chatMenu, co(chatX), co(chatY));
    drawChatHistory(backG, co(924), co(71));

    // Per city, in getPosition slot order: cubes (stacked per color above four), then the lab
    // (object 12), then each player figure as 13 + role, so figures take the next free slots.
    for (int sp = 0; sp < anzStaedte; sp++) {
      byte anz = 0;
      for (i = 0; i < 4; i++)
        anz += feld[sp][i];
      boolean sums = anz > 4;
      int c = 0;
      if (sums) {
        for (i = 0; i < 4; i++) {
          if (feld[sp][i] > 0)
            drawLocatedObj(backG, ((feld[sp][i] - 1) * 4 + i), sp, c++);
        }
      }
      else {
        for (i = 0; i < 4; i++)
          for (int k = 0; k < feld[sp][i]; k++)
            drawLocatedObj(backG, i, sp, c++);
      }
      if (feld[sp][4] > 0)
        drawLocatedObj(backG, 12, sp, c++);
      for (i = 0; i < anzSpieler; i++)
        if (rollen[i][2] == sp)
          drawLocatedObj(backG, 13 + rollen[i][0], sp, c++);
      if (flag[sp] > 0)
        backG.drawImage(panImg[(21 + flag[sp])],
            co(cityCor[sp][0] - 10),
            co(cityCor[sp][1] - 50),
            null);
      if (impfPos[sp] > 0 && phase == PandemieBoard.IMPFUNG)
        backG.drawImage(panImg[(22)],
            co(cityCor[sp][0] - 10),
            co(cityCor[sp][1] - 50),
            null);
    }

    // Info panel: the first matching state fills statImg[18] with its text lines, so the order of
    // these checks decides which message wins.
    if (phase == PandemieBoard.LABOR && progPlayer == iAmId) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[9][0], co(732),
          co(706));

    }
    else if (phase == PandemieBoard.KARTENWAHL && iAmPlaying) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[PandemieBoard.KARTENWAHL][0], co(732),
          co(706));
      backG.drawString(ereignisStrings[PandemieBoard.KARTENWAHL][1], co(732),
          co(724));
    }
    else if (phase == PandemieBoard.UNTERSUCHUNG && iAmPlaying) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[21][0], co(732),
          co(706));
      backG.drawString(ereignisStrings[21][1], co(732),
          co(724));
    }
    else if (phase == PandemieBoard.FERNBEHANDLUNG && iAmId == progPlayer) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[22][0], co(732), co(706));
      backG.drawString(ereignisStrings[22][1], co(732), co(724));
    }
    else if (phase == PandemieBoard.IMPFUNG && iAmId == progPlayer) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[23][0], co(732), co(706));
      backG.drawString(ereignisStrings[23][1], co(732), co(724));
    }
    else if (phase == PandemieBoard.AKTION && mobileKrankenhaus
             && iAmPlaying) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[24][0], co(732), co(706));
      backG.drawString(ereignisStrings[24][1], co(732), co(724));
    }
    else if (phase == PandemieBoard.AKTION && sonderAuftragPlayed
             && iAmPlaying) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[25][0], co(732), co(706));
      backG.drawString(ereignisStrings[25][1], co(732), co(724));
    }
    else if (phase == NEUERAUFTRAG && iAmId == progPlayer) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[26][0], co(732), co(706));
      backG.drawString(ereignisStrings[26][1], co(732), co(724));
    }
    else if (phase == PandemieBoard.ZUSTIMMEN) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      if (allow[1] == iAmId) {
        backG.drawString(ereignisStrings[11][0], co(732),
            co(706));
        backG.drawString(ereignisStrings[11][1], co(732),
            co(724));
        backG.drawImage(statImg[19], co(1041), co(682),
            null);
        backG.drawImage(statImg[20], co(1041), co(706),
            null);
      }
      else {
        backG.drawString(
            spielerName[allow[1]] + " " + ereignisStrings[12][0],
            co(732), co(706));
        backG.drawString(ereignisStrings[12][1], co(732), co(724));
      }
    }
    else if ((phase == PandemieBoard.ABWERF || phase == PandemieBoard.KRISE )
             && handKarten[ia].size() > getCardLimit(ia) && ereignisToPlay[0] == -1) {
      // The discard prompt shows only while the hand exceeds getCardLimit and no event is
      // selected.
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[PandemieBoard.KRISE][0], co(732),
          co(706));
      if (hasAktionOnHand(iAmId))
        backG.drawString(ereignisStrings[PandemieBoard.KRISE][1], co(732),
            co(724));
      if (ereignisToPlayOk)
        backG.drawImage(statImg[19], co(1041), co(682),
            null);
      backG.drawImage(statImg[20], co(1041), co(706),
          null);
    }
    else if (phase != PandemieBoard.START && hasAktionOnHand(iAmId)) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      if (ereignisToPlay[0] == -1) {
        backG.drawString(ereignisStrings[5][0], co(760), co(706));
        backG.drawString(ereignisStrings[5][1], co(760), co(724));
      }
      else {
        backG.drawImage(statImg[ereigImg[ereignisToPlay[0]]], co(732), co(692),
            null);
        backG.drawString(ereignisStrings[ereigStr[ereignisToPlay[0]]][0],
            co(760), co(706));
        backG.drawString(ereignisStrings[ereigStr[ereignisToPlay[0]]][1],
            co(760), co(724));
        if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.HUB) {
          for (i = 0; i < anzSpieler; i++) {
            if (ereignisToPlay[1] == i)
              backG.drawImage(statImg[21],
                  co(836 + i * 36 - 6), co(642),
                  null);
            backG.drawImage(figImg[rollen[i][0] + 5], co(836 + i * 36),
                co(645), null);
          }
        }
      }
      if (ereignisToPlayOk)
        backG.drawImage(statImg[19], co(1041), co(682),
            null);
      // Cancel is offered only in the event phases, where it passes.
      if (phase == PandemieBoard.EREIG || phase == PandemieBoard.EREIGEPI)
        backG.drawImage(statImg[20], co(1041),
            co(706), null);
    }
    else if ((phase != PandemieBoard.ABWERF && phase != PandemieBoard.ABWERFDRAW)
             || abwerfPlayer == iAmId) {
      if ((phase == PandemieBoard.EREIG || phase == PandemieBoard.EREIGEPI)
          && !hasAktionOnHand(iAmId)) {
        backG.drawImage(statImg[18], co(728), co(680), null);
        backG.setFont(smallerFont);
        backG.drawString(ereignisStrings[7][0], co(732),
            co(706));
        backG.drawString(ereignisStrings[7][1], co(732),
            co(724));
      }
    }
    else {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawString(ereignisStrings[8][0], co(732), co(706));
      backG.drawString(ereignisStrings[8][1], co(732), co(724));
    }

    // A selected event is drawn again over whatever the chain above chose, so it takes the panel
    // whenever it is set.
    if (phase != PandemieBoard.START && hasAktionOnHand(iAmId)
        && ereignisToPlay[0] > -1) {
      backG.drawImage(statImg[18], co(728), co(680), null);
      backG.setFont(smallerFont);
      backG.drawImage(statImg[ereigImg[ereignisToPlay[0]]], co(732), co(692),
          null);
      backG.drawString(ereignisStrings[ereigStr[ereignisToPlay[0]]][0],
          co(760), co(706));
      backG.drawString(ereignisStrings[ereigStr[ereignisToPlay[0]]][1],
          co(760), co(724));
      if (ereignisToPlay[0] + PandemieBoard.HUB == PandemieBoard.HUB) {
        for (i = 0; i < anzSpieler; i++) {
          if (ereignisToPlay[1] == i)
            backG.drawImage(statImg[21], co(836 + i * 36
                                            - 6), co(642),
                null);
          backG.drawImage(figImg[rollen[i][0] + 5], co(836 + i * 36),
              co(645), null);
        }
      }
      if (ereignisToPlayOk)
        backG.drawImage(statImg[19], co(1041), co(682),
            null);
    }
    // label selects the outbreak or epidemic notice in popImg[5 + label]; -1 shows none.
    if (label > -1) {
      backG.drawImage(popImg[5 + label], co(920), co(70), null);
    }

    for (int sp = 0; sp < anzStaedte; sp++) {
      if (flag[sp] > 0)
        backG.drawImage(panImg[(21 + flag[sp])],
            co(cityCor[sp][0] - 10),
            co(cityCor[sp][1] - 50),
            null);
    }
    if (chatCity > -1) {
      backG.setColor(new Color(255, 255, 255, 128));
      backG.fillOval(co(cityCor[chatCity][0] - 30), co(cityCor[chatCity][1]
                                                       - 20), co(60), co(40));
    }
    // Flight i starts animDelta passes after flight i-1 and moves linearly from fp to fpt over
    // animLength passes; jiy gives the height argument at index rjpc * 16 / animLength, from 0 to
    // 16.
    if (animation == PandemieBoard.AKTION && flying != null) {
      for (int i1 = 0; i1 < flying.length; i1++) {
        int vx = fpt[i1].x - fp[i1].x;
        int vy = fpt[i1].y - fp[i1].y;
        int rjpc = jpc - i1 * animDelta;
        if (rjpc > animLength)
          rjpc = animLength;
        if (rjpc >= 0 && rjpc <= animLength)

          drawObj(backG, flying[i1], fp[i1].x + vx * rjpc / animLength, fp[i1].y
                                                                        + vy * rjpc / animLength, jiy[rjpc * 16 / animLength]);
      }

    }
    drawAllObjects(backG);
    try {
      paintMenu();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }

    for (int k = 0; k < handKarten[ia].size(); k++)
      paintSpielerKarte(ia, k, co(478 + (k / 4) * 112), co(663 + (k % 4) * 29));

    if (phase == NEUERAUFTRAG && iAmId == progPlayer)
      drawWindow(backG, progPlayer, feXY[2][0],
          feXY[2][1]);

    // Other clients also see the list during PROGNOSE, with the current stapelTyp and window.
    if (stapelView > -1 || (!(progPlayer == iAmId)
        && phase == PandemieBoard.PROGNOSE))
      drawStapel(backG, stapelTyp,
          feXY[(stapelView == 0 || stapelView == 3) ? 0
                                                    : 1][0],
                 feXY[(stapelView == 0 || stapelView == 3) ? 0
                                                           : 1][1]);

    // The bubble appears only after 500 ms without movement.
    if ((bubbleInfo > -1)
        && (System.currentTimeMillis() - lastMove) >= 500)
      drawBubble(backG, bubbleInfo, sx, sy);

    if (errorAge > -1)
      drawError(backG);
    // While a chat city is awaited, the pointer carries a translucent circle (object 127).
    if (chatFeldSel && chatCity == -1)
      drawTheObj(backG, 127, sx, sy, 0);

    backG.dispose();
  }

  private int getCardLimit(int ia) {
    // Role ARCHIV may hold eight cards, every other role seven; painting uses this for the discard
    // prompt.
    if (rollen[ia][0] == PandemieBoard.ARCHIV)
      return 8;
    else
      return 7;
  }

  public void drawWindow(Graphics g, int wer, int x, int y) {
    // Role chooser: the candidates in a three-column grid, the chosen one tinted, and a large copy
    // of the chosen role at (340, 120).
    g.drawImage(popImg[19], x, y, null);
    for (int j = 0; j < rolesToChose.size(); j++) {
      g.drawImage(statImg[rollenPicNr[rolesToChose.elementAt(j)]], x + co(12
                                                                          + (j % 3) * 105), y + co(10 + (j / 3) * 105), null);
      if (rolesToChose.elementAt(j) == chosedRole) {
        g.setColor(new Color(255, 255, 128, 128));
        g.fillRect(x + co(12 + (j % 3) * 105), y + co(10 + (j / 3) * 105), co(96), co(96));
      }
    }
    g.drawImage(statImg[rollenPicNr[chosedRole]], x + co(340), y + co(120), null);

  }

  public void drawStapel(Graphics g, int typ, int x, int y) {
    int j = 0;
    // Draws up to limits[typ] entries from stapelStart. Types 0 and 5 show full player cards 120
    // pixels apart; the others show infection card strips 59 pixels apart, with type 2 reading
    // through progOrder so the reordered prognosis shows.
    g.drawImage(popImg[7 + stapelView], x, y, null);
    for (int idx = stapelStart; (idx < (toPrint.size()) && j < limits[typ]); idx++, j++) {
      int i = idx;
      if (typ == 0 || typ == 5) {
        int t = toPrint.elementAt(i);
        // Card face: a city gives panImg[12 + color], events go through ereigBigImg with one extra
        // step back after the epidemic slot (STUNDE 54 gives ereigBigImg[5] = 24), the epidemic
        // gives 21.
        if (t < PandemieBoard.HUB)
          t = t / 12 + 12;
        else if (t < PandemieBoard.EPIDEMIE)
          t = ereigBigImg[(t - PandemieBoard.HUB)];
        else if (t == PandemieBoard.EPIDEMIE)
          t = 21;
        else if (t > PandemieBoard.EPIDEMIE)
          t = ereigBigImg[(t - PandemieBoard.HUB - 1)];
        g.setColor(Color.white);
        g.setFont(smallerFont);
        g.drawImage(panImg[t], x + co(16), y + co(35 + j * 120), null);
        if (t < 16) {
          drawSizedString(backG, cityStrings[(toPrint.elementAt(i))], x + co(85),
              y + co(60 + j * 120), co(82), true);
        }
        // The selection is compared by list index, not by row on the page.
        if (selCard == idx) {
          g.setColor(new Color(255, 255, 255, 128));
          g.fillRect(x + co(16), y + co(35 + j * 120), co(110), co(116));
        }
      }
      else {
        if (typ == 2)
          i = progOrder[idx];
        g.setColor(Color.white);
        g.drawImage(panImg[(7 + toPrint.elementAt(i) / 12)], x
                                                             + co(10), y + co(28 + 59 * j), null);
        drawSizedString(backG, cityStrings[(toPrint.elementAt(i))], x + co(56),
            y + co(28 + 59 * j + 43), co(86), true);
        if (selCard == idx) {
          g.setColor(new Color(255, 255, 255, 128));
          g.fillRect(x + co(10), y + co(28 + 59 * j), co(88), co(56));
        }
      }
    }

  }

  public void drawChat(Graphics g, int nr, int x, int y) {
    // A closed chat shows only its icon; otherwise the back or close icon, the panel for chatMenu,
    // tick marks for menus 1 and 2, and the send button once chatOk is set.
    if (chatMenu == -1) {
      g.drawImage(chatImg[8], x, y, null);
      return;
    }
    if (chatMenu != 0)
      g.drawImage(chatImg[6], x, y, null);
    else
      g.drawImage(chatImg[9], x, y, null);
    g.drawImage(chatImg[chatMenu], x + co(40), y, null);
    if (chatMenu == 1 || chatMenu == 2) {
      for (int i = 0; i < chatChecked[chatMenu - 1].length; i++) {
        if (chatChecked[chatMenu - 1][i]) g.drawImage(
            chatImg[5],
            x + co(36 + chOff[chatMenu - 1][2 * i]),
            y + co(38 + chOff[chatMenu - 1][2 * i + 1]),
            null);
      }
    }
    if (chatOk)
      g.drawImage(chatImg[7], x + co(230), y + co(60), null);

  }

  public void drawChatHistory(Graphics g, int x, int y) {
    g.setFont(smallerFont);
    g.setColor(Color.white);
    int start;
    for (int i = 0, c = 0; c < 6 && i < chatStrs.size(); i++) {
      int wi = 46;
      if (c >= 4)
        wi = 0;
      String s = (String) chatStrs.elementAt(i);
      String s2 = s.toString();
      start = s.length();
      boolean two = false;
      while (g.getFontMetrics().stringWidth(s2) > co(290 + wi)) {
        s2 = s2.substring(0, s2.length() - 2);
        start -= 2;
        two = true;
      }
      s = s.substring(start, s.length());
      if (two) g.drawString(s, (x - wi), y + co(140) - (c++) * co(22));
      g.drawString("-" + s2, (x - wi), y + co(140) - (c++) * co(22));
    }

  }

  public void drawBubble(Graphics g, int nr, int x, int y) {
    Font fb = smallerFont;
    int h, w = 0;
    int c;

    h = 60;
    g.setFont(fb);
    int ch = 0;

    // nr >= 100 is a role text. rollenTextNr maps the role id to its mouseOverStrings entry, and
    // 120 uses slot 10.
    if (nr >= 100) {
      // A role bubble is as wide as its widest line plus 8 and one line taller than its text, then
      // is pushed back inside the panel.
      int pnr = (nr == 120) ? 10 : rollenTextNr[(nr - 100)];
      if (mouseOverStrings[pnr].length >= 1) {
        for (int i = 0; i < mouseOverStrings[pnr].length; i++) {
          int wi2 = g.getFontMetrics().stringWidth(mouseOverStrings[pnr][i])
                    + 8;
          if (wi2 > w)
            w = wi2;
          ch++;
        }
      }
      h = (ch + 1) * g.getFontMetrics(fb).getHeight();
      if (x + w > getWidth())
        x = getWidth() - w;
      if (y + h > getHeight())
        y = getHeight() - h;
      g.setColor(new Color(255, 255, 255, 200));
      g.fillRect(x, y, w, h);
      g.setColor(Color.black);
      g.drawRect(x, y, w, h);
      g.setFont(fb);
      if (mouseOverStrings[pnr].length >= 1) {
        c = 1;
        for (int i = 0; i < mouseOverStrings[pnr].length; i++)
          g.drawString(mouseOverStrings[pnr][i], x
                                                 + w
                                                 / 2
                                                 - g.getFontMetrics(fb).stringWidth(
                                                     mouseOverStrings[pnr][i]) / 2, y + (c++)
                                                                                    * g.getFontMetrics(fb).getHeight());
      }
    }
    else if (nr < cityStrings.length) {
      // Card bubble: a full-size card image. Non-city faces add 200 to nr to request a second text
      // box beside the card.
      w = co(110);
      h = co(116);
      if (x + w > getWidth())
        x = getWidth() - w;
      if (y + h > getHeight())
        y = getHeight() - h;
      int t = nr;
      if (t < PandemieBoard.HUB)
        t = t / 12 + 12;
      else if (t < PandemieBoard.EPIDEMIE)
        t = ereigBigImg[t - PandemieBoard.HUB];
      else if (t == PandemieBoard.EPIDEMIE)
        t = 21;
      else if (t > PandemieBoard.EPIDEMIE)
        t = ereigBigImg[t - PandemieBoard.HUB - 1];
      g.setColor(Color.white);
      g.setFont(smallerFont);
      g.drawImage(panImg[t], x, y, null);
      if (t < 16) {
        drawSizedString(g, cityStrings[nr], x + co(69), y + co(25), co(82), true);
      }
      else
        nr += 200;
    }
    else {

      // Action button bubbles show the single mouseAktStrings line for nr - 70.
      if (nr >= 70) {
        ch = 0;
        int wi2 = g.getFontMetrics().stringWidth(mouseAktStrings[nr - 70]) + 8;
        if (wi2 > w)
          w = wi2;
        ch++;
        h = (ch + 1) * g.getFontMetrics(fb).getHeight();
        if (x + w > getWidth())
          x = getWidth() - w;
        if (y + h > getHeight())
          y = getHeight() - h;
        g.setColor(new Color(255, 255, 255, 200));
        g.fillRect(x, y, w, h);
        g.setColor(Color.black);
        g.drawRect(x, y, w, h);
        g.setFont(fb);
        g.drawString(mouseAktStrings[(nr - 70)], x + w
                                                 / 2
                                                 - g.getFontMetrics(fb).stringWidth(
                                                     mouseAktStrings[(nr - 70)]) / 2, y
                                                                                      + g.getFontMetrics(fb).getHeight());

      }

    }
    // Event text box to the right of the card: moStr maps card id - HUB to a text entry, so nr 255
    // (card 55) uses entry 18.
    if (nr >= 200) {
      w = 0;
      h = 60;
      x += co(110);
      int moStr[] = { 5, 6, 7, 8, 9, -1, 17, 18, 19, 20, 21, 22, 23, 24 };
      if (moStr[nr - 200 - PandemieBoard.HUB] > -1
          && mouseOverStrings[moStr[nr - 200 - PandemieBoard.HUB]].length >= 1) {
        for (int i = 0; i < mouseOverStrings[moStr[nr - 200 - PandemieBoard.HUB]].length; i++) {
          int wi2 = g.getFontMetrics().stringWidth(
              mouseOverStrings[moStr[nr - 200 - PandemieBoard.HUB]][i]) + 8;
          if (wi2 > w)
            w = wi2;
          ch++;
        }
      }
      h = (ch + 1) * g.getFontMetrics(fb).getHeight();
      if (x + w > getWidth())
        x = getWidth() - w;
      if (y + h > getHeight())
        y = getHeight() - h;
      g.setColor(new Color(255, 255, 255, 200));
      g.fillRect(x, y, w, h);
      g.setColor(Color.black);
      g.drawRect(x, y, w, h);
      g.setFont(fb);
      if (mouseOverStrings[moStr[nr - 200 - PandemieBoard.HUB]].length >= 1) {
        c = 1;
        for (int i = 0; i < mouseOverStrings[moStr[nr - 200 - PandemieBoard.HUB]].length; i++)
          g.drawString(
              mouseOverStrings[moStr[nr - 200 - PandemieBoard.HUB]][i], x
                                                                        + w
                                                                        / 2
                                                                        - g.getFontMetrics(fb).stringWidth(
                                                                            mouseOverStrings[moStr[nr
                                                                                                   - 200 - PandemieBoard.HUB]][i])
                                                                          / 2, y + (c++)
                                                                                   * g.getFontMetrics(fb).getHeight());
      }
    }

  }

  /**
   * Fehlermeldung
   * 
   * @param g
   */
  public void drawError(Graphics g) {
    String str = errorText;
    g.setFont(fontDefault);
    int strW = g.getFontMetrics().stringWidth(str);
    int ti = errorAge;
    int h1, h2, h3;
    // Three alphas fade at the same speed from different starts: at age 120 the box is gone (0),
    // the shadow is at 40 and the text at 135.
    h1 = 100 - ti < 0 ? 0 : 100 - ti;
    h2 = 160 - ti < 0 ? 0 : 160 - ti;
    h3 = 255 - ti < 0 ? 0 : 255 - ti;

    g.setColor(new Color(255, 0, 0, h1));
    errorW = strW + co(8);
    errorH = co(24);
    g.fillRect(errorX - errorW / 2, errorY, errorW, errorH);
    g.setColor(new Color(0, 0, 0, h2));
    g.drawString(errorText, errorX + co(6) - errorW / 2, errorY + co(18));
    g.setColor(new Color(255, 0, 0, h3));
    g.drawString(errorText, errorX + co(4) - errorW / 2, errorY + co(18));

  }

  public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2) {
    drawLocatedObj(g, obj, pos1, pos2, 0, 0, 0);
  }

  public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h) {
    drawLocatedObj(g, obj, pos1, pos2, h, 0, 0);
  }

  public void drawLocatedObj(Graphics g, int obj, int pos1, int pos2, int h, int deltaX,
                             int deltaY) {
    // A piece in flight is hidden at its source: once flight i has started (jpc - 4i not negative,
    // 4 being animDelta for animLength 16), an object of the same kind in the same source slot is
    // skipped.
    if (animation == PandemieBoard.AKTION && flying != null) {
      for (int i = 0; i < flying.length; i++) {

        if (!(jpc - i * 4 < 0)) if (flying[i] == obj
                                    && fsP2[i] == pos2) return;
      }
    }
    Point p = getPosition(pos1, pos2);
    // The highlighted slot passes height -1.
    if (pos2 == highlight)
      h = -1;
    drawObj(g, obj, p.x + deltaX, p.y + deltaY, h);

  }

  public void drawAllObjects(Graphics g) {
    // Sorting follows GraphObject.compareTo: objects below 10 first, then the rest, each group in
    // row-major screen order.
    Collections.sort(objects);
    for (int i = 0; i < objects.size(); i++) {
      GraphObject w = (GraphObject) objects.elementAt(i);
      drawTheObj(g, w.obj, w.x, w.y, w.h);
    }
  }




  public void drawObj(Graphics g, int obj, int x, int y, int h) {
    // Queues an object; nothing is drawn until drawAllObjects.
    GraphObject go = new GraphObject();
    go.x = x;
    go.y = y;
    go.h = h;
    go.obj = obj;
    objects.addElement(go);
  }

  /**
   * Queued draw request. Objects numbered 10 and up sort after those below 10; within a group the
   * key y * 1220 + x orders by row then column, so an object lower on screen is drawn later and
   * overlaps: (5, 2) with key 2445 follows (1000, 1) with key 2220.
   */
  class GraphObject implements Comparable{
    int obj,x,y,h;

    public int compareTo(Object o){
      GraphObject k = (GraphObject)o;
      if (obj >= 10 && k.obj < 10)
        return 1;
      if (k.obj >= 10 && obj < 10)
        return -1;

      if (k.y*1220 + k.x > y*1220 + x)
        return -1;
      if (k.y*1220 + k.x < y*1220 + x)
        return 1;
      return 0;
    }
  }

  public void drawTheObj(Graphics g, int obj, int x, int y,
                       int h) {
    // Only the low byte selects the kind: 0..11 a cube of color % 4 with count objTyp / 4 + 1
    // drawn from 4 up (4..7 show 2, 8..11 show 3); 128 and up a cube with count (obj - 128) / 4 +
    // 1; 12 lab; 13..24 figure figImg[objTyp - 8] raised 20 pixels; 25..72 an infection card by
    // color; 127 the translucent chat cursor.
    int objTyp = obj & 255;

    if (objTyp >= 0 && objTyp < 12) {
      g.drawImage(figImg[objTyp % 4],x,y,null);
      if (objTyp > 3)
        g.drawString(objTyp / 4 + 1 + "", x + co(14) - g.getFontMetrics().stringWidth((objTyp / 4
                                                                                       + 1)
                                                                                      + "")
                                          / 2, y + co(24));
    }

    if (objTyp >= 128) {
      int anz = (obj - 128) / 4 + 1;

      g.drawImage(figImg[objTyp % 4],x,y,null);
      if (objTyp > 3)
        g.drawString(anz + "", x + co(14) - g.getFontMetrics().stringWidth(anz + "")
                               / 2, y + co(24));
    }
    if (objTyp == 12)
      g.drawImage(figImg[4],x,y,null);
    if (objTyp >= 13 && objTyp < 25) {
      g.drawImage(figImg[objTyp - 8],x,y - co(20),null);
    }
    if (objTyp >= 25 && objTyp < 73)
      g.drawImage(panImg[7 + ((objTyp - 25) / 12)],x,y,null);

    if (objTyp == -1 + 128) {
      g.setColor(new Color(255, 255, 255, 128));
      g.fillOval(x - co(30), y - co(20), co(60), co(40));
    }
  }

  public Point getPosition(int a, int b) {
    // City ids take the city center plus one of nine slot offsets from cityPlaces; other ids are
    // fixed screen spots: BEV the own 2-column grid at x 1124, RUH, RUH + 1 and RUH + 2 the other
    // players' grids 306 pixels apart. Unknown ids return (0, 0), unscaled.
    if (a < PandemieBoard.HUB) {
      int x = cityCor[a][0] + cityPlaces[b][0];
      int y = cityCor[a][1] + cityPlaces[b][1];
      return new Point(co(x), co(y));
    }
    if (a == PandemieBoard.HUB)
      return new Point(co(12), co(726));
    if (a == PandemieBoard.LAB)
      return new Point(co(54), co(750));
    if (a == PandemieBoard.PRO)
      return new Point(co(105), co(728));
    if (a == PandemieBoard.BEV)
      return new Point(co(1124 + (b % 2) * 35), co(686 + (b / 2) * 35));

    for (int i = 0;i < 3;i++) {
      if (a == PandemieBoard.RUH + i)
        return new Point(co(8 + i * 306 + (b % 2) * 35), co(56 + (b / 2) * 35));

    }
    return new Point(0, 0);
  }

  public long getMemoryUsage() {
    // Fixed 25 MiB (25 * 1024 * 1024).
    return 26214400L;
  }

  /**
   * Replaced by scalePics on each rescale.
   */
  Font fontDefault, smallerFont, biggerFont;

  /**
   * City centers in reference pixels, indexed by city id; used for drawing, for the radius-20 hit
   * tests and by getPosition.
   */
  int cityCor[][] = { { 55, 312 }, { 155, 272 }, { 207, 337 }, { 306, 338 }, { 244, 272 }, { 331, 272 },
      { 480, 211 }, { 474, 311 }, { 549, 263 }, { 574, 188 }, { 625, 248 }, { 669, 173 }, { 558, 356 },
      { 658, 299 }, { 730, 221 }, { 790, 282 }, { 725, 337 }, { 637, 382 }, { 736, 417 }, { 795, 356 },
      { 873, 330 }, { 814, 444 }, { 884, 484 }, { 942, 363 }, { 951, 443 }, { 959, 531 }, { 1175, 635 },
      { 1021, 479 }, { 1104, 475 }, { 1097, 394 }, { 1009, 395 }, { 999, 327 }, { 986, 252 },
      { 1083, 252 }, { 1163, 300 }, { 1157, 365 }, { 75, 384 }, { 159, 413 }, { 275, 398 }, { 266, 472 },
      { 217, 564 }, { 249, 662 }, { 334, 647 }, { 387, 578 }, { 552, 458 }, { 603, 524 }, { 670, 454 },
      { 648, 601 } };

  /**
   * Offsets of the nine placement slots around a city center, in the order getPosition numbers
   * them.
   */
  int cityPlaces[][] = { { -16, -31 }, { -38, -26 }, { -22, -14 }, { -46, -6 }, { -34, 3 }, { 3, -16 },
      { 1, 6 }, { -15, 14 }, { -48, 10 } };

  /**
   * Packed 0xRRGGBB colors, one per role id, turned into spCol for player names.
   */
  int colSp[] = { 11230099, 10212395, 14261289, 15395562, 10913362,
      10790052, 14754106, 15586222, 14344733, 4421822, 14847336 };

  int colSeuche[] = { 33735, 3291970, 12266496, 16764950, 14278888 };

  String spielerName[] = new String[] { "", "", "", "" }, cityStrings[], farbStrings[],
      ereignisStrings[][], localStrings[], mouseOverStrings[][],
      mouseAktStrings[];

  /**
   * Chat lines, newest first, at most ten kept; filled from getNioData and read in painting.
   */
  Vector chatStrs = new Vector(10);

  Color spCol[] = new Color[11];

  Color seuchenCol[] = new Color[5];

  Color fontCol = new Color(4342338);

  /**
   * Graphics of the current paint; valid only inside paintComponent, which creates and disposes
   * it.
   */
  Graphics backG;

  // Welcher Spieler?
  boolean iAmPlaying = false; // Bin ich gerade an der Reihe

  /**
   * iAmId -1 marks a spectator with no seat.
   */
  int anzSpieler = 0,iAmId = -1; // Maximal 4 Spieler.

  int ceX, ceY;

  int dragTyp;


    // Variablen für Fehlernachricht
  String errorText = "";

  /**
   * errorAge -1 means no error is shown; otherwise it drives the fade in drawError.
   */
  int errorX = 200,errorY = 200,errorW,errorH,errorAge = -1;

  // Spielebezogene Variablen
  int currentPlayer = -1,phase = START,spacing,pix2;

  /**
   * Width the scaled assets were built for; 0 forces a rebuild.
   */
  int oldSize = 0;

  boolean scaling;

  /**
   * Pending snapshot and animation messages, added by getNioData and removed by run; Vector's
   * methods are synchronized.
   */
  Vector history = new Vector();

  boolean rep = false;

  /**
   * volatile because run writes it while painting and the mouse handlers read it.
   */
  volatile int animation = START;

  Image panImg[];
  Image panOrgImg[];
  Image aktImg[];
  Image aktOrgImg[];
  Image figImg[];
  Image figOrgImg[];
  Image popImg[];
  Image popOrgImg[];
  Image statImg[];
  Image statOrgImg[];
  Image chatImg[];
  Image chatOrgImg[];


    // Animationsvariablen
  boolean noResponse = false;

  int animSleep = 50;

  int animLength = 16;

  /**
   * A quarter of animLength: the pass gap between flight starts.
   */
  int animDelta = animLength / 4;

  int jpx,jpy,jpvx,jpvy,jpc;

  /**
   * jiy is the lift per animation step, 0 at both ends and 14 mid-flight; indices 0..16 are
   * reached.
   */
  int jiy[] = { 0,4,6,8,10,12,13,14,14,14,13,12,10,8,6,4,0,0,0,0 },
      jishrink[] = { 255,240,220,200,180,160,140,120,100,80,60,40,40,40,40,40,40,
      40,40 },
      animationArr[], flying[], fsP1[], fsP2[];

  Point fp[], fpt[];

  /**
   * feldLaenge is the ring size convertPos wraps on; sx and sy hold the last mouse position.
   */
  int feldLaenge = 64,mx = 0,my = 0,sx = 0,sy = 0,dragCardSize = 80,dragCardSizeWish = 80;

  int highlight = -1;

  long lastMove = 0;

  /**
   * -1 means nothing under the mouse; the encoding is described in mouseMoved.
   */
  int bubbleInfo = 0;

  boolean painted = false;

  Vector objects = new Vector();

  /**
   * Per-city marker state 0, 1 or 2, as set by setFlags.
   */
  int flag[] = new int[anzStaedte];

  // Variablen für das Menü
  int selCard = -1;

  boolean inputMode = false;

  private boolean fieldChoose;

  // Matrixvariablen
  boolean laufendesSpiel = false,ok[] = new boolean[4];

  private int round = 0;

  int ausbruchsLeiste = 0,infektionsRate = 2,epis = 5,gegenMittel[] = new int[4],vorrat[] = new int[5],
      stapelSize[] = new int[2];

  IntVector infektAblageStapel = new IntVector();

  IntVector kartenAblageStapel = new IntVector();

  byte feld[][] = new byte[anzStaedte][5],rollen[][] = new byte[4][5];

  IntVector handKarten[] = new IntVector[5];

  // Variablen für das Menü
  byte menue[][] = new byte[116][];

  /**
   * Five menu levels: menuePressed holds the entry open at each level, menuePressedAct its action
   * value (the path sendAction packs), menuePos its column and row. ereignisToPlay holds the event
   * offset, its first parameter and a target city, -1 when unset.
   */
  int menuePressed[] = new int[5],menuePressedAct[] = new int[5],menuePos[][] = new int[5][2],
      ereignisToPlay[] = new int[3];

  boolean ereignisToPlayOk = false;

  private boolean doErreger = true;

  private boolean sonderAuftragPlayed = false;

  private int abwerfPlayer = 0;

  private int label = 0;

  /**
   * -1 means no pile window; otherwise the frame (stapelView) and list type (stapelTyp) used by
   * drawStapel and the hit tests.
   */
  int stapelView = -1,stapelTyp = -1;

  private IntVector progCards;

  /**
   * Display order of the prognosis list: slot i shows card progOrder[i].
   */
  int progOrder[] = new int[6];

  private int progPlayer;

  private int bg = 0;

  /**
   * dragWindow is -1 when no window is being dragged, otherwise its index into feXY.
   */
  int downX = -1,downY = -1,downX0 = -1,downY0 = -1,dragWindow = -1;

  boolean noClick = true;

  /**
   * Default positions of the three movable windows; feXY holds the scaled ones plus the grab
   * offset while dragging.
   */
  int feXYOrg[][] = new int[][] { { 278, 235, 0, 0 }, { 108, 244, 0, 0 },
      { 308, 354, 0, 0 } };

  int feXY[][] = new int[][] { { 278, 235, 0, 0 }, { 108, 244, 0, 0 },
      { 308, 354, 0, 0 } }; // X,Y,DeltaX,DeltaY

  int openDrop = -1;

  private int stapelStart;

  /**
   * toPrint is the list the pile window shows; it refers to one of the piles or to progCards.
   */
  IntVector progVec = new IntVector(),toPrint = new IntVector();

  // Anzahl angezeigter Karten je Stapeltyp
  int limits[] = new int[] { 3,6,6,6,4,3 };

  private int gegenSeuche = -1;

  private int anzGiven = 0;

  private int allow[] = new int[5];

  int chatX = 0,chatY = 137,
      chatCity = -1,chatMenu = 0;

  boolean chatOk = false,chatFeldSel = false;

  /**
   * Tick state per chat menu; 18 slots cover the largest menu.
   */
  boolean chatChecked[][] = new boolean[4][18];

  /**
   * Tick box offsets per chat menu as x, y pairs relative to the panel: 11 boxes for menu 1, 17
   * for menu 2, one each for menus 3 and 4.
   */
  int chOff[][] = new int[][] {
      { 10, 0, 31, 0, 52, 0, 73, 0, 94, 0, 142, 0, 163, 0, 184, 0, 205, 0, 226, 0,
          267, 0 },
      { 10, 0, 31, 0, 52, 0, 73, 0, 94, 0, 114, 0, 264, 0, 285, 0, 306, 0, 327, 0,
          348, 0, 368, 0, 165, -26, 186, -26, 165, 0, 186, 0, 211, 0 },
      { 164, -38 }, { 164, -38 } };

  /**
   * Group boundaries of the boxes: group g is boxes checkUnits[m][g] up to but not including
   * checkUnits[m][g + 1].
   */
  int checkUnits[][] = new int[][] { { 0, 5, 11 }, { 0, 6, 12, 17 },
      { 0, 1 }, { 0, 1 } };

  String chatStr = "";

  // Matrix für Bilderzuordnung
  int rollenPicNr[] = new int[] { 8, 9, 10, 11, 12, 35, 36, 37, 38, 39, 40 },
      rollenPicKlNr[] = new int[] { 13, 14, 15, 16, 17, 41, 42, 43, 44, 45, 46 },
      rollenTextNr[] = new int[] { 0, 1, 2, 3, 4, 11, 12, 13, 14, 15, 16 },
      rollenAktNr[] = new int[] { 12, 13, 14, 15, 16, 34, 35, 36, 37, 38, 39 };

  /**
   * Indexed by card id - HUB: ereigStr gives the event text row and ereigImg the small icon in
   * statImg, with slot 5 (the epidemic) holding -1. ereigBigImg gives the card face in panImg and
   * has no epidemic slot.
   */
  int ereigStr[] = new int[] { 0, 1, 2, 3, 4, -1, 13, 14, 15, 16, 17, 18, 19,
      20 }, ereigImg[] = new int[] { 22, 23, 24, 25, 26, -1, 27, 28, 29, 30, 31,
      32, 33, 34 }, ereigBigImg[] = new int[] { 16, 17, 18, 19, 20, 24, 25, 26,
      27, 28, 29, 30, 31 };

  byte[] impfPos = new byte[anzStaedte];

  /**
   * Roles offered in NEUERAUFTRAG; chosedRole is the local pick sent on confirm.
   */
  private IntVector rolesToChose = new IntVector();

  private int chosedRole = 0;

  private boolean mobileKrankenhaus = false;
}
