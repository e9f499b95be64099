package de.daltatra.client.games.boards;

import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.games.tools.BarbarenTool;
import de.daltatra.client.games.tools.BubbleRSDisplayTool;
import de.daltatra.client.games.tools.KarawanenShowTool;
import de.daltatra.client.games.tools.KarawanenTool;
import de.daltatra.client.games.tools.StatsTool;
import de.daltatra.client.games.tools.SuRGoldTool;
import de.daltatra.client.games.tools.SuRKartenTool;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.tool.ImageButtonTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.MatrixTool;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.ResourceTool;
import de.daltatra.client.tool.ResourceViewTool;
import de.daltatra.client.tool.StatusBar;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TextTool;
import de.daltatra.client.tool.TradeTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Board for the Städte und Ritter game on top of SiedlerBaseBoard. It registers itself as the
 * listener for its own buttons, dialogs, trades, user clicks and overlays.
 */
public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel, Runnable, ButtonListener,
        TradeListener, DialogListener, UserClickListener, OverlayListener {

    Image[][] zahlGrauImg = new Image[zoomStufen][];
    Image[][] kanalImg = new Image[zoomStufen][];
    int rittermenu[] = {328, 365};
    String ritterBubbles[];
    String stadtausbauText[][];
    String stadtausbauRsText[][];
    public String fortschrittText[];
    public Image[] fortschrittImg;
    Image stadtausbauImg[];
    Image userStatusImg[];
    Image verLImg[][];
    ImageButtonTool ausbau[];
    ButtonTool ritterknopf[];
    StatusBar statusBar[];
    InfoTool ziehFenster;
    InfoTool schatzFenster;
    TextTool falschFenster;
    SuRKartenTool kartenFenster;
    BubbleTool bubble;
    SuRGoldTool gold;

    BarbarenTool barbT;

    int stadtausbau[][];

    /**
     * Rebuilds the whole tool set from the current panel size, loads images, sounds and cursors,
     * and then starts the board. initialized is false for most of this.
     */
    public void init(String params) {
        initialized = false;

        changedSettings(COWPreferences.p);

        gewinner = -1;
        offset[1] = offset[0] = 0;

        // When the full 588-px chat would leave less than one 114-px slot after the 118 and 90
        // reserves, the chat is narrowed instead. For example, width 900 gives 900-588-118-90 =
        // 104, so chatSize becomes 900-118-204 = 578.
        if (myWidth() - 588 - 118 - 90 < 114) {
            skSize = 1;
            skRest = 0;
            chatSize = myWidth() - 118 - 204;
        } else {
            chatSize = 588;
        }

        // Indices 0, 10 and 12 of menuXY are not assigned here.
        menuXY = new int[14];
        menuXY[1] = myHeight() - 118; //Spielleiste: Vertikal
        menuXY[2] = chatSize + 118; //Spielleiste: Rechte Begrenzung
        menuXY[3] = myHeight() - 118;
        menuXY[4] = 118;
        menuXY[5] = 118;
        menuXY[6] = myWidth() - chatSize - 118; // Spiel-Leiste: Breite
        menuXY[7] = 118;
        menuXY[8] = 118;
        menuXY[9] = myHeight() - 70;
        menuXY[11] = 70;
        menuXY[13] = 26;

        feldLimitKor = new int[2]; // min. Koo der Spielfeldobergrenze
        feldLimitKor[1] = menuXY[1];

        // Koordinaten der UserDisplays
        userkor = new int[][] { { 10, 120 },
                { myWidth() - 165, 90 },
                { myWidth() - 165, myHeight() - 260 } };

        baumenu = new int[] { 225, myHeight() - 235 };

        bauBubbles = new String[] { translate("Siedlung"), translate("Stadt"), translate("Strasse"),
                translate("Schiff"), translate("Stadtmauer"), translate("Ritter") };

        // skSize counts the 114-px slots in the game bar after a 90-px reserve, and skRest is half
        // the leftover, used to centre them. For example, width 1280 gives menuXY[6] = 574, so
        // skSize = 484/114 = 4 and skRest = (484%114)/2 = 14. With the narrowed chat, menuXY[6] is
        // always 204, giving 1 and 0, the same values set above.
        skSize = (menuXY[6] - 90) / 114;
        skRest = ((menuXY[6] - 90) % 114) / 2;

        // Every tool is dropped here. The button bar and chat come back first, and all other tools
        // are added below.
        master.to.removeAllTools();
        master.to.addTool(master.buttonBar);
        master.to.addTool(master.chatTool);

        master.buttonBar.disable("zoom");

        // This tracker is filled by the two scale calls before it is waited on.
        MediaTracker tracker = new MediaTracker(this);

        getBaseImg(false);

        // Sits above the resource view and starts minimised. Its top edge positions the knight
        // buttons through sizeChanged.
        master.chatTool.setPlace(menuXY[4], menuXY[1] - 9 - 78, menuXY[2] - menuXY[4], 118);
        master.chatTool.setMinimized(true);
        master.chatTool.setMinimizable(true);

        resV = new ResourceViewTool(menuXY[4], menuXY[1] + 28, menuXY[2] - menuXY[4], 64, 8, rsKarten);
        master.to.addTool(resV);
        resV.setMarkerName("toolRS");
        resV.setActive(true);

        String[] sursoundurls = {"barbaren.wav",
                "sieg.wav",
                "zerstoerung.wav",
                "metropole.wav",
                "vertreiben.wav",
                "aufwertung.wav",
                "ak.wav" };

        // Three groups of eight: "-Leer", plain and "sp". Image n of group g sits at g*8 + n-1, so
        // "COW_Kanal-03sp.png" is index 18.
        String[] kanalurls = {"COW_Kanal-01-Leer.png",
                "COW_Kanal-02-Leer.png",
                "COW_Kanal-03-Leer.png",
                "COW_Kanal-04-Leer.png",
                "COW_Kanal-05-Leer.png",
                "COW_Kanal-06-Leer.png",
                "COW_Kanal-07-Leer.png",
                "COW_Kanal-08-Leer.png",
                "COW_Kanal-01.png",
                "COW_Kanal-02.png",
                "COW_Kanal-03.png",
                "COW_Kanal-04.png",
                "COW_Kanal-05.png",
                "COW_Kanal-06.png",
                "COW_Kanal-07.png",
                "COW_Kanal-08.png",
                "COW_Kanal-01sp.png",
                "COW_Kanal-02sp.png",
                "COW_Kanal-03sp.png",
                "COW_Kanal-04sp.png",
                "COW_Kanal-05sp.png",
                "COW_Kanal-06sp.png",
                "COW_Kanal-07sp.png",
                "COW_Kanal-08sp.png" };

        String path = "siedlerNeuPics/Kanal/";
        // Only zoom level 0 is read from disk here.
        kanalImg[0] = ImageStore.readImageSet("kanal", path, kanalurls);

        String[] zahlGrauUrls = {"COW_Zahlen-03-grau.png",
                "COW_Zahlen-04-grau.png",
                "COW_Zahlen-05-grau.png",
                "COW_Zahlen-06-grau.png",
                "COW_Zahlen-10-grau.png" };

        path = "siedlerNeuPics/Landschaften/";
        zahlGrauImg[0] = ImageStore.readImageSet("zahlGrau", path, zahlGrauUrls);

        getSetImg(pathAdd, false);

        path = "siedlerNeuPics/VerwunschenesLand/";

        String[] verLurls = {"Cow_Drache.png",
                "schatz.png"
        };

        verLImg[0] = ImageStore.readImageSet("VerL", path, verLurls);

        scalePics(tracker);
        scaleSuRPics(tracker);

        path = "siedlerSounds/";
        ImageStore.readSoundSet("surSounds", path, sursoundurls);

        String[] verLsoundurls = {"Drache.wav",
                "Schatz.wav" };
        ImageStore.readSoundSet("verLSounds", path, verLsoundurls);

        // Index 0 is the "frage" image. Indices 1 to 8 follow the same resource order as the
        // status row and the trade slots.
        String[] rohstoffurls = {"frage.png",
                "holz.png",
                "lehm.png",
                "wolle.png",
                "getreide.png",
                "erz.png",
                "buch.png",
                "tuch.png",
                "muenzen.png" };

        // The same rsImg array is handed to the bubble display further down.
        rsImg = ImageStore.readImageSet("gegnerHandel", "siedlerPicsNeu/rohstoffe/", rohstoffurls);

        String[] fortschrittTitles = {"Buchdruck.gif,O",
                "Alchimist.gif,O",
                "Ingenieur.gif,O",
                "Erfinder.gif,O",
                "Strassenbau.gif,O",
                "Baukran.gif,O",
                "Medizin.gif,O",
                "Schmiedekunst.gif,O",
                "Bewaesserung.gif,O",
                "Bergbau.gif,O",
                "RohstoffMonopol.gif,O",
                "HandelswarenMonopol.gif,O",
                "Haendler.gif,O",
                "Handelsflotte.gif,O",
                "Handelshafen.gif,O",
                "Handelsmeister.gif,O",
                "Verfassung.gif,O",
                "Spion.gif,O",
                "Bischof.gif,O",
                "Hochzeit.gif,O",
                "Feldherr.gif,O",
                "Diplomat.gif,O",
                "Saboteur.gif,O",
                "Ueberlaeufer.gif,O",
                "Intrige.gif,O"
        };

        path = "staedteURPics/fortschritt/";
        fortschrittImg = ImageStore.readImageSet("fortschritt", path, fortschrittTitles);

        String[] userTrad = {"Gegnerinfo_L.png",
                "gegnerHandel.png",
                "ausbauGruen.png",
                "ausbauGelb.png",
                "ausbauBlau.png",
                "dran.gif,G",
                "hut.gif,G",
                "bgmhut.gif,G",
                "haendler.gif"
        };

        userStatusImg = ImageStore.readImageSet("userSur", "siedlerPicsNeu/gegner/", userTrad);

        path = "siedlerPicsNeu/animation/";

        // These 18 prefixes are combined with the 12 frame names below. The last three prefixes
        // are identical, so indices 15 to 17 share the same frames.
        String[] aninames = {"zahlenwuerfel/eins_",
                "zahlenwuerfel/zwei_",
                "zahlenwuerfel/drei_",
                "zahlenwuerfel/vier_",
                "zahlenwuerfel/fuenf_",
                "zahlenwuerfel/sechs_",
                "wuerfel_rot/eins_",
                "wuerfel_rot/zwei_",
                "wuerfel_rot/drei_",
                "wuerfel_rot/vier_",
                "wuerfel_rot/fuenf_",
                "wuerfel_rot/sechs_",
                "ereigniswuerfel/gruen_",
                "ereigniswuerfel/gelb_",
                "ereigniswuerfel/blau_",
                "ereigniswuerfel/schwarz1_",
                "ereigniswuerfel/schwarz1_",
                "ereigniswuerfel/schwarz1_"
        };

        String[] anierw = {"0006.gif,G",
                "0008.gif,G",
                "0010.gif,G",
                "0012.gif,G",
                "0014.gif,G",
                "0016.gif,G",
                "0018.gif,G",
                "0020.gif,G",
                "0022.gif,G",
                "0024.gif,G",
                "0026.gif,G",
                "0028.gif,G"
        };

        w_ani = ImageStore.readImageSetArray("w_ani_sur", path, aninames, anierw);

        // Starts loading images registered under IDs 0, 1 and 5, then blocks until every tracked
        // image is done. A failed wait is only printed, and init goes on with whatever has loaded.
        tracker.checkID(0, true);
        tracker.checkID(1, true);
        tracker.checkID(5, true);
        try {
            tracker.waitForAll();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String[] cnames = {"Cursor_leer.png",
                "Cursor_leer.png",
                "wuerfeln3.png",
                "Siedlung_platzieren.png",
                "Stadt_platzieren.png",
                "Strasse_platzieren.png",
                "Schiff_platzieren.png",
                "cursor_no.gif,G",
                "cursor_yes.gif,G",
                "build_yes.gif,G",
                "Seeraeuber_versetzen.png",
                "Raeuber_versetzen.png",
                "sanduhr.png",
                "Stadtmauer_platzieren.png",
                "Ritter_platzieren.png" };

        path = "siedlerPics/mouse/";
        Image[] cimgs = ImageStore.readImageSet("cursorSR", path, cnames);

        int[][] coff = {{1, 1},
                {1, 1},
                {1, 1},
                {16, 16},
                {16, 16},
                {16, 16},
                {16, 16},
                {18, 18},
                {18, 18},
                {18, 18},
                {16, 16},
                {16, 16},
                {16, 16},
                {16, 16},
                {16, 16}
        };

        String ids[] = {"Hand", "brennenderFinger", "Wuerfel", "Siedlung",
                "Stadt", "Strasse", "Schiff", "Cursor_no", "Cursor_yes",
                "Cursor_build", "Seeraeuber", "Raeuber", "Sanduhr", "Mauer", "Ritter"};

        siedlercursor = new Cursor[cnames.length];

        // cnames, coff and ids are parallel arrays. The loop runs over cnames.length, so the other
        // two need at least as many entries. The position in siedlercursor is the cursor's index.
        for (int i = 0; i < cnames.length; i++) {
            siedlercursor[i] = Toolkit.getDefaultToolkit()
                    .createCustomCursor(cimgs[i], new Point(coff[i][0], coff[i][1]), ids[i]);
        }

        // TradeTool and ResourceViewTool each hold the other, and both work from rsKarten.
        trt = new TradeTool(menuXY[4], menuXY[1] - 52 - 175, 8, true, 1);
        trt.setId(12);
        trt.setActive(true);
        trt.setTradeListener(this);
        master.to.addTool(trt);
        trt.setRvt(resV);
        resV.setTt(trt);
        trt.setCardImgs(rsKarten);

        setBaseTools();

        /*
         * Fügt für den Stadtausbau die Knöpfe hinzu mit images und macht sie nicht
         * anwählbar
         */
        String[] stadtausbauurls = {"1.png",
                "2.png",
                "3.png",
                "4.png",
                "5.png",
                "6.png" };

        path = "siedlerPicsNeu/menu/";
        stadtausbauImg = ImageStore.readImageSet("stadtausbau", path, stadtausbauurls);

        // Three city-improvement buttons with ids 14 to 16, spaced 36 px apart. They are activated
        // but disabled, so they are shown without being clickable.
        ausbau = new ImageButtonTool[3];
        String[] as = {"gruen", "gelb", "blau"};
        for (int i = 0; i < ausbau.length; i++) {
            ausbau[i] = new ImageButtonTool("ausbau-" + as[i], menuXY[0] + 14 + i * 36, menuXY[1] + 86, stadtausbauImg);
            ausbau[i].setId(14 + i);
            ausbau[i].setButtonListener(this);
            // Bubble texts are built only for a seated player, since they index stadtausbau by
            // iAmId.
            if (iAmId > (-1)) {
                // Levels 0 to 5 index stadtausbauText[i], so each row needs six entries. Below
                // level 5 the text names level+1 and uses cost row 0 only at level 0, otherwise
                // row 1. At level 5 it reports the last stage instead.
                ausbau[i].setBubbleText(stadtausbauText[i][stadtausbau[iAmId][i]] +
                        translate((stadtausbau[iAmId][i] < 5) ?
                                " Nächster Ausbau kostet §1 §2.°" + (stadtausbau[iAmId][i] + 1) + "°" +
                                        stadtausbauRsText[(stadtausbau[iAmId][i] == 0) ? 0 : 1][i] :
                                "Sie haben die letzte Ausbaustufe erreicht."));
            }
            ausbau[i].activate();
            ausbau[i].disable();
            ausbau[i].setMarkerName("toolHW" + (i + 1));
            master.to.addTool(ausbau[i]);
        }

        String[] bauSurSnm = {"siedlung", "stadt", "strasse", "schiff", "stadtmauer", "ritter", "schiff-versetzen"};
        // Seven entries replace the six-entry bauBubbles set earlier. The extra one is for moving
        // a ship.
        bauBubbles = new String[]{translate("Siedlung"), translate("Stadt"), translate("Strasse"), translate("Schiff"),
                translate("Stadtmauer"), translate("Ritter"), translate("Schiff versetzen")};
        // Ids 5 to 11. bauknopfXY needs at least seven columns.
        bauknopf = new HighButtonTool[bauSurSnm.length];
        for (int i = 0; i < bauknopf.length; i++) {
            bauknopf[i] = new HighButtonTool(bauSurSnm[i], bauknopfXY[0][i] + baumenu[0],
                    bauknopfXY[1][i] + baumenu[1], bauBubbles[i]);
            bauknopf[i].setId(5 + i);
            bauknopf[i].setButtonListener(this);
            bauknopf[i].unactivate();
            bauknopf[i].disable();
            bauknopf[i].setMarkerName("bau" + (i + 1));
            master.to.addTool(bauknopf[i]);
        }

        ritterBubbles = new String[]{translate("Aktivieren"), translate("Versetzen"), translate("Räuber vertreiben"),
                translate("Aufwerten"), translate("Schatz heben")};
        String[] ritterKNames = {"ritter-aktivierenII", "ritter-versetzen", "ritter-vertreiben",
                "ritter-aufwerten", "ritter-schatz_heben"};
        // Ids 25 to 29. These reuse the first five bauknopfXY offsets, measured from the
        // rittermenu origin.
        ritterknopf = new ButtonTool[ritterKNames.length];
        for (int i = 0; i < ritterknopf.length; i++) {
            ritterknopf[i] = new ButtonTool(ritterKNames[i], bauknopfXY[0][i] + rittermenu[0],
                    bauknopfXY[1][i] + rittermenu[1], ritterBubbles[i]);
            ritterknopf[i].setId(25 + i);
            ritterknopf[i].setButtonListener(this);
            ritterknopf[i].unactivate();
            ritterknopf[i].disable();
            ritterknopf[i].setMarkerName("ritterM" + (i + 1));
            master.to.addTool(ritterknopf[i]);
        }

        links = new ButtonTool("pfeil-li", menuXY[2] + 8, menuXY[3] + 50);
        links.setId(11);
        links.setButtonListener(this);
        links.activate();
        master.to.addTool(links);

        rechts = new ButtonTool("pfeil-re", myWidth() - 38, menuXY[3] + 50);
        rechts.setId(19);
        rechts.setButtonListener(this);
        rechts.activate();
        master.to.addTool(rechts);

        String[][] statNam = {{"holz-gr", "lehm-gr", "wolle-gr",
                "getreide-gr", "erz-gr", "buch-gr", "tuch-gr", "muenzen-gr", "rohstoffe-gr"},
                {"siegpkt", "ritter", "strasse", "sonderSP",
                        "karten", "rohstoffe"}};

        final String[][] bubNam =
                {{translate("Holz"), translate("Lehm"), translate("Wolle"), translate("Getreide"),
                        translate("Erz"), translate("Buch"), translate("Tuch"), translate("Münzen"),
                        translate("Anzahl Rohstoffkarten")},
                        {translate("Siegpunkte"), translate("Stärke der Rittermacht"),
                                translate("Länge der Handelsstrasse"), translate("SonderSiepunkte (Entdeckte Inseln/Karten"),
                                translate("Anzahl Sonderkarten"), translate("Anzahl Rohstoffkarten")}};

        // With a dragon, a seventh "schatz" counter is added. If hafenOption is also set, the
        // block below replaces it with "hafen", so only one of the two is ever shown.
        if (hasDragon()) {
            // zusätzlich die Schätze anzeigen
            statNam[1] = new String[]{"siegpkt", "ritter", "strasse", "sonderSP", "karten", "rohstoffe", "schatz"};
            bubNam[1] = new String[]{translate("Siegpunkte"), translate("Stärke der Rittermacht"),
                    translate("Länge der Handelsstrasse"), translate("SonderSiepunkte (Entdeckte Inseln/Karten"),
                    translate("Anzahl Sonderkarten"), translate("Anzahl Rohstoffkarten"), translate("Anzahl Schätze")};
        }

        if (hafenOption) {
            statNam[1] = new String[]{"siegpkt", "ritter", "strasse", "sonderSP", "karten", "rohstoffe", "hafen"};
            bubNam[1] = new String[]{translate("Siegpunkte"), translate("Stärke der Rittermacht"),
                    translate("Länge der Handelsstrasse"), translate("SonderSiepunkte (Entdeckte Inseln/Karten"),
                    translate("Anzahl Sonderkarten"), translate("Anzahl Rohstoffkarten"), translate("Hafenpunkte")};
        }

        statusTool = new StatusTool[2][];

        for (int j = 0; j < 2; j++) {
            if (j == 0) {
                statusBar[j] = new StatusBar("statusleiste-gr.png");
                statusBar[j].setCol(61);
                statusBar[j].setRow(28);
            } else {
                statusBar[j] = new StatusBar();
            }
            statusTool[j] = new StatusTool[statNam[j].length];
            for (int i = 0; i < statNam[j].length; i++) {
                statusTool[j][i] = new StatusTool(statNam[j][i], 0);
                if (j == 0) {
                    statusTool[j][i].setValFont(ImageStore.norm14Font);
                    // Row 0 layout: items 0 to 4 fill columns 0 to 4 of the first row, items 5 to
                    // 7 go to columns 0, 2 and 4 of the second row, and item 8 goes to column 5 of
                    // the first row.
                    if (i < 5) {
                        statusTool[j][i].setShowZero(false);
                        statusTool[j][i].setValOff(0, 9);
                        statusTool[j][i].setValOff(1, 8);
                        statusBar[j].append(statusTool[j][i], i, 0);
                    } else if (i < 8) {
                        statusBar[j].append(statusTool[j][i], 2 * (i - 5), 1);
                        statusTool[j][i].setShowZero(false);
                        statusTool[j][i].setValOff(0, 9);
                        statusTool[j][i].setValOff(1, 8);

                    } else {
                        statusTool[j][i].setValOff(0, 6);
                        statusTool[j][i].setValOff(1, 10);
                        statusBar[j].append(statusTool[j][i], 5, 0);
                    }
                } else {
                    if (i == 1) {
                        statusTool[j][i].setMarkerName("statusR");
                    }
                    if (i == 2) {
                        statusTool[j][i].setMarkerName("statusLHS");
                    }
                    if (i == 0) {
                        statusTool[j][i].setMarkerName("statusSP");
                    }
                    if (i == 5) {
                        statusTool[j][i].setMarkerName("statusRS");
                    }
                    if (i == 3) {
                        statusTool[j][i].setMarkerName("statusSSP");
                    }
                    statusBar[j].append(statusTool[j][i], i, 0);
                }
            }
            master.to.addTool(statusBar[j]);

            // Bubble texts are matched to the status tools by index, so each bubNam row must be no
            // longer than the statNam row it labels.
            for (int i = 0; i < bubNam[j].length; i++) {
                statusTool[j][i].setBubbleText(bubNam[j][i]);
            }
            if (j == 1) {
                statusBar[j].setPlace(menuXY[0] + menuXY[4], myHeight() - menuXY[13], menuXY[2] - menuXY[0] - menuXY[4], menuXY[13]);
            } else {
                // Placed 1000 px below the panel bottom, so this bar starts out of view.
                statusBar[j].setPlace(menuXY[2], myHeight() - menuXY[13] + 1000, menuXY[6], menuXY[13]);
            }
        }

        // Clears four kiInit flags but creates only three user displays.
        for (int i = 0; i < 4; i++) {
            kiInit[i] = false;
        }

        for (int i = 0; i < 3; i++) {
            users[i] = new UserDisplay(i);
            ((UserDisplay) users[i]).init();
            master.to.addTool((UserDisplay) users[i]);
            users[i].setActive(true);
        }

        userBox = new UserHeadTool();
        userBox.setActive(true);
        userBox.setPlace(menuXY[0] + 4 + 11, menuXY[1] - 25 - 87, 87, 87);
        userBox.addUserClickListener(this);
        master.to.addTool(userBox);

        cardPlayed = new OverlayTool();
        cardPlayed.setActive(false);
        // 32 px left of the user box and 150x90 in size, so it covers the box area.
        cardPlayed.setPlace(menuXY[0] + 4 + 11 - 32, menuXY[1] - 25 - 90, 150, 90);
        cardPlayed.setOverlayListener(this);
        master.to.addTool(cardPlayed);

        res = new ResourceTool(menuXY[0] + 4, menuXY[1] - 25 - 35, 8, 2, this);

        res.setActive(false);
        master.to.addTool(res);
        // Brought in front of the tools added before it.
        res.toFront();

        initWindows(this, 4);

        info = new TextTool(ImageStore.getImageSet("dialog"), null, "Spielverlauf", "", 260, 190, 270, 200);
        info.construct(master);
        info.setId(17);
        info.setDialogListener(this);
        info.setHeadLine(translate("Spielverlauf"));
        info.setActive(false);
        info.setCloseable(false);
        master.to.addTool(info);
        info.addTextButton("OK", 110);

        infoMatrix = new MatrixTool(260, 190, 270, 20, null);
        infoMatrix.construct(master);
        infoMatrix.setDialogListener(this);
        infoMatrix.setHeadLine(translate("Rohstoffe"));
        infoMatrix.setActive(false);
        infoMatrix.setCloseable(false);
        master.to.addTool(infoMatrix);
        infoMatrix.addTextButton("OK", 110);

        gold = new SuRGoldTool(ImageStore.getImageSet("dialog"), 260, 190, 270, 120);
        gold.construct(master);
        gold.setId(18);
        gold.setDialogListener(this);
        gold.setStaedteUndRitterBoard(this);
        gold.setHeadLine(translate("Wähle einen Rohstoff:"));
        gold.setActive(false);
        gold.setCloseable(false);
        master.to.addTool(gold);

        // Anchored 160 px from the right edge and active from the start, unlike the other dialogs.
        barbT = new BarbarenTool(ImageStore.getImageSet("dialog"), myWidth() - 160, 270, 150, 120);
        barbT.construct(master);
        barbT.setDialogListener(this);
        barbT.setStaedteUndRitterBoard(this);
        barbT.setHeadLine(translate("Barbaren"));
        barbT.setActive(true);
        barbT.setMarkerName("barbT");
        master.to.addTool(barbT);

        kartenFenster = new SuRKartenTool(ImageStore.getImageSet("dialog"), 270, 10, 260, 150);
        kartenFenster.construct(master);
        kartenFenster.setId(20);
        kartenFenster.setDialogListener(this);
        kartenFenster.setStaedteUndRitterBoard(this);
        kartenFenster.setHeadLine(translate("Fortschrittskarte:"));
        kartenFenster.setActive(false);
        // commit and yes share one position, and ende and no share another, so each pair overlaps.
        kartenFenster.commit = kartenFenster.addTextButton("Ausführen", 172, 50);
        kartenFenster.ende = kartenFenster.addTextButton("Beenden", 172, 94);

        kartenFenster.yes = kartenFenster.addTextButton("Ja!", 172, 50);
        kartenFenster.no = kartenFenster.addTextButton("Nein!", 172, 94);

        for (int i = 0; i < 3; i++) {
            if (anzMitSpieler > 0) {
                // Labels are the 1-based seats of the three players after this one, wrapping
                // around. For example, iAmId 2 with anzMitSpieler 4 gives [4], [1], [2].
                kartenFenster.namen[i] = kartenFenster.addTextButton("[" + (((iAmId + i + 1) % anzMitSpieler) + 1) + "] ",
                        5, 58 + i * 30, false);
            }
            // Namen mit Pos des anlegenden Spielers
            else {
                // Without a player count there is no wrap, so labels simply count up from iAmId+2.
                kartenFenster.namen[i] = kartenFenster.addTextButton("[" + (iAmId + i + 1) + "] ", 5, 58 + i * 30,
                        false);
            }
        }

        kartenFenster.bubbleT = new BubbleTool();
        kartenFenster.add(kartenFenster.bubbleT);
        kartenFenster.bubbleT.setActive(false);
        // All four action slots start at -1.
        kartenFenster.setAction(new int[]{-1, -1, -1, -1});
        kartenFenster.setCloseable(false);
        master.to.addTool(kartenFenster);

        cardPlayFenster = new TextTool(ImageStore.getImageSet("dialog"), null, "Fortschrittskarte:", "", 260, 190, 270,
                200);
        cardPlayFenster.construct(master);
        master.to.addTool(cardPlayFenster);
        cardPlayFenster.setDialogListener(this);
        cardPlayFenster.setHeadLine(translate("Fortschrittskarte:"));
        cardPlayFenster.setActive(false);
        cardPlayFenster.addTextButton("Spielen", 10);
        cardPlayFenster.addTextButton("Abbrechen", 100);
        cardPlayFenster.addTextButton("Ablegen", 190);

        falschFenster = new TextTool(ImageStore.getImageSet("dialog"), null, "Fortschrittskarte:", "", 260, 190, 270,
                200);

        falschFenster.construct(master);
        falschFenster.setId(399);
        master.to.addTool(falschFenster);
        falschFenster.setDialogListener(this);
        falschFenster.setHeadLine(translate("Fortschrittskarte:"));
        falschFenster.setActive(false);
        falschFenster.addTextButton("OK", 10);
        falschFenster.addTextButton("Ablegen", 70);
        falschFenster.setCloseable(false);

        schatzFenster = new InfoTool(ImageStore.getImageSet("dialog"), 260, 190, 270, 200);
        schatzFenster.construct(master);
        schatzFenster.setId(397);
        master.to.addTool(schatzFenster);
        schatzFenster.setDialogListener(this);
        schatzFenster.setHeadLine(translate("Schatz angeschaut"));
        schatzFenster.setActive(false);
        schatzFenster.addTextButton("OK", 110);
        schatzFenster.setCloseable(false);

        ziehFenster = new InfoTool(ImageStore.getImageSet("dialog"), 280, 10, 240, 180);
        ziehFenster.construct(master);
        ziehFenster.setId(398);
        master.to.addTool(ziehFenster);
        ziehFenster.setDialogListener(this);
        ziehFenster.setHeadLine(translate("Fortschrittskarte ziehen"));
        ziehFenster.setActive(false);
        ziehFenster.addTextButton("Wissenschaft (grün)", 40, 50, 160);
        ziehFenster.addTextButton("Handel (gelb)", 40, 94, 160);
        ziehFenster.addTextButton("Politik (blau)", 40, 138, 160);
        ziehFenster.setCloseable(false);

        karawane = new KarawanenTool(10, 20, 480, 480);
        karawane.construct(master);
        karawane.setId(19);
        karawane.setDialogListener(this);
        karawane.setSiedlerBoard(this);
        karawane.setHeadLine(translate("Abstimmung"));
        karawane.setActive(false);
        karawane.setCloseable(false);
        karawane.commit = karawane.addTextButton("Bestätigen ", 10);
        karawane.reset = karawane.addTextButton("Zurücksetzen", 100);

        master.to.addTool(karawane);

        karawaneShow = new KarawanenShowTool(10, 300, 145, 170);
        karawaneShow.construct(master);
        karawaneShow.setId(19);
        karawaneShow.setDialogListener(this);
        karawaneShow.setSiedlerBoard(this);
        karawaneShow.setHeadLine(translate("Abstimmung"));
        karawaneShow.setActive(false);
        karawaneShow.setCloseable(false);
        karawaneShow.commit = karawaneShow.addTextButton("Bestätigen ", 10);

        master.to.addTool(karawaneShow);
        karawaneShow.start();
        stats = new StatsTool();
        stats.construct(master);
        stats.setDialogListener(this);
        stats.setActive(false);
        stats.setCloseable(true);
        master.to.addTool(stats);

        bubble = new BubbleTool();
        bubble.setId(400);
        bubble.setActive(false);
        master.to.addTool(bubble);

        bubbleRs = new BubbleRSDisplayTool(myWidth() - 350, 340, rsImg, fortschrittImg, fortschrittText);
        bubbleRs.setActive(false);
        master.to.addTool(bubbleRs);

        // Brought to the front after all other tools have been added.
        trt.toFront();

        // trade holds three blocks of 8 resources. Slots 16 to 23 take the player's own stock, and
        // slots 0 to 15 start at zero.
        for (int i = 0; i < 8; i++) {
            trt.trade[16 + i] = meinerohstoffe[i];
            trt.trade[8 + i] = 0;
            trt.trade[0 + i] = 0;
        }

        final String IP = "siedlerPics/";
        // Text files are read from a folder named after serverId.
        initText(IP + serverId + "/");

        // The rules panel is shown only when it exists and dispRules is set.
        if (regeln != null && dispRules) {
            regeln.setActive(true);
            regeln.toFront();
        }

        // initialized stays false until after start(). The setup calls below run with it already
        // true.
        start();

        currentAni[0] = -1;
        verlassen = false;
        initialized = true;

        setUserData();
        setTradeStuff();
        setupButtons();

        // Zoom and offsets are fixed before centring. setStartCenter, setCentered, setZoom and
        // fillRect then run in that order.
        zoom = 2;
        offset[1] = 300;
        offset[0] = 60;
        setStartCenter();
        setCentered();
        setZoom();
        fillRect();

        requestSpielTool();

        if (tutorialPack != null) {
            tutorialPack.reset();
        }

        master.buttonBar.getButton("zoom-m").setMarkerName("toolL");
    }

    /**
     * When the chat resizes, the knight buttons are moved to sit directly on top of it. Other
     * tools only get the base handling.
     */
    public void sizeChanged(BaseTool bt) {
        super.sizeChanged(bt);
        if (bt.equals(master.chatTool)) {
            // ritterButtons on top of Chat Tool
            for (int i = 0; i < ritterknopf.length; i++) {
                ritterknopf[i].setPlace(ritterknopf[i].x, bt.y - ritterknopf[i].height);
                ritterknopf[i].validate();
            }
            return;
        }
    }

    /**
     * Click coordinates are ignored. A click sends only when phase is 4 and this client is
     * playing.
     */
    public void userClick(int mx, int my) {
        if (phase == 4 && iAmPlaying) {
            sendKoord(4, (iAmId - 10), -1);
        }
    }

    /**
     * Keeps only the last clicked overlay image. getOverlayClick returns it.
     */
    public void overlayClick(int image) {
        bubbleImage = image;
    }

    public int getOverlayClick() {
        return bubbleImage;
    }
}
