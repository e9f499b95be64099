package de.daltatra.client.games.boards;

import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.ShortCutTool;
import de.daltatra.client.util.ImageStore;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class SiedlerBaseBoard extends BaseGameBoard {
    public String pathAdd = "";

    protected int[] menuXY;
    protected Image[][] feldImg;
    public Image[][] zahlImg;
    Image[][] hafenImg;

    protected Image[][] bauwerkImg;
    protected Image[][] wasserAnimImg;
    protected Image[][] kuesteAnimImg;
    protected Image[][] hafenAnimImg;
    protected Image[] kachelImg;
    protected Image[] menuImg;

    public Image[][] w_ani;

    protected Cursor siedlercursor[];

    protected ButtonTool
            tauschen, wuerfel, bauen, weiter;

    protected ShortCutTool shortcut;

    protected ButtonTool[] shortcuts;

    protected String[] spielerName;

    static int[] modusFlags;
    static String[] modusHead;
    static String[] modusText;

    public Image[] rsKarten;
    public Image[][] kamelImg;

    public void getAnimImg() {
        String path = "siedlerKIPics/Wasserplaettchen/";
        String[] wa = {"COW_Plaett_Wasser_a.png", "COW_Plaett_Wasser_b.png", "COW_Plaett_Wasser_c.png", "COW_Plaett_Wasser_d.png",
                "COW_Plaett_Wasser_e.png", "COW_Plaett_Wasser_f.png", "COW_Plaett_Wasser_g.png", "COW_Plaett_Wasser_h.png"};
        // Six coast directions of eight frames each, 48 entries. Direction d, frame f is at d*8+f,
        // and the direction order matches the static coast images in getBaseImg.
        String[] ka = {"COW_Kueste_unten_a.png", "COW_Kueste_unten_b.png", "COW_Kueste_unten_c.png", "COW_Kueste_unten_d.png",
                "COW_Kueste_unten_e.png", "COW_Kueste_unten_f.png", "COW_Kueste_unten_g.png", "COW_Kueste_unten_h.png",
                "COW_Kueste_unten-rechts_a.png", "COW_Kueste_unten-rechts_b.png", "COW_Kueste_unten-rechts_c.png", "COW_Kueste_unten-rechts_d.png",
                "COW_Kueste_unten-rechts_e.png", "COW_Kueste_unten-rechts_f.png", "COW_Kueste_unten-rechts_g.png", "COW_Kueste_unten-rechts_h.png",
                "COW_Kueste_oben-rechts_a.png", "COW_Kueste_oben-rechts_b.png", "COW_Kueste_oben-rechts_c.png", "COW_Kueste_oben-rechts_d.png",
                "COW_Kueste_oben-rechts_e.png", "COW_Kueste_oben-rechts_f.png", "COW_Kueste_oben-rechts_g.png", "COW_Kueste_oben-rechts_h.png",
                "COW_Kueste_oben_a.png", "COW_Kueste_oben_b.png", "COW_Kueste_oben_c.png", "COW_Kueste_oben_d.png",
                "COW_Kueste_oben_e.png", "COW_Kueste_oben_f.png", "COW_Kueste_oben_g.png", "COW_Kueste_oben_h.png",
                "COW_Kueste_oben-links_a.png", "COW_Kueste_oben-links_b.png", "COW_Kueste_oben-links_c.png", "COW_Kueste_oben-links_d.png",
                "COW_Kueste_oben-links_e.png", "COW_Kueste_oben-links_f.png", "COW_Kueste_oben-links_g.png", "COW_Kueste_oben-links_h.png",
                "COW_Kueste_unten-links_a.png", "COW_Kueste_unten-links_b.png", "COW_Kueste_unten-links_c.png", "COW_Kueste_unten-links_d.png",
                "COW_Kueste_unten-links_e.png", "COW_Kueste_unten-links_f.png", "COW_Kueste_unten-links_g.png", "COW_Kueste_unten-links_h.png",};
        // Same 6×8 layout as the coast frames, in the harbour order used by the static harbour
        // images.
        String[] ha = {"COW_Hafen-oben_a.png", "COW_Hafen-oben_b.png", "COW_Hafen-oben_c.png", "COW_Hafen-oben_d.png",
                "COW_Hafen-oben_e.png", "COW_Hafen-oben_f.png", "COW_Hafen-oben_g.png", "COW_Hafen-oben_h.png",
                "COW_Hafen-links-unten_a.png", "COW_Hafen-links-unten_b.png", "COW_Hafen-links-unten_c.png", "COW_Hafen-links-unten_d.png",
                "COW_Hafen-links-unten_e.png", "COW_Hafen-links-unten_f.png", "COW_Hafen-links-unten_g.png", "COW_Hafen-links-unten_h.png",
                "COW_Hafen-links-oben_a.png", "COW_Hafen-links-oben_b.png", "COW_Hafen-links-oben_c.png", "COW_Hafen-links-oben_d.png",
                "COW_Hafen-links-oben_e.png", "COW_Hafen-links-oben_f.png", "COW_Hafen-links-oben_g.png", "COW_Hafen-links-oben_h.png",
                "COW_Hafen-unten_a.png", "COW_Hafen-unten_b.png", "COW_Hafen-unten_c.png", "COW_Hafen-unten_d.png",
                "COW_Hafen-unten_e.png", "COW_Hafen-unten_f.png", "COW_Hafen-unten_g.png", "COW_Hafen-unten_h.png",
                "COW_Hafen-rechts-oben_a.png", "COW_Hafen-rechts-oben_b.png", "COW_Hafen-rechts-oben_c.png", "COW_Hafen-rechts-oben_d.png",
                "COW_Hafen-rechts-oben_e.png", "COW_Hafen-rechts-oben_f.png", "COW_Hafen-rechts-oben_g.png", "COW_Hafen-rechts-oben_h.png",
                "COW_Hafen-rechts-unten_a.png", "COW_Hafen-rechts-unten_b.png", "COW_Hafen-rechts-unten_c.png", "COW_Hafen-rechts-unten_d.png",
                "COW_Hafen-rechts-unten_e.png", "COW_Hafen-rechts-unten_f.png", "COW_Hafen-rechts-unten_g.png", "COW_Hafen-rechts-unten_h.png",};
        // Only slot 0 of these arrays is filled here, so they must be allocated before this call.
        wasserAnimImg[0] = ImageStore.readImageSet("WasserAnim", path, wa);

        path = "siedlerKIPics/Kueste/";
        kuesteAnimImg[0] = ImageStore.readImageSet("KuesteAnim", path, ka);
        path = "siedlerKIPics/Hafen/";
        hafenAnimImg[0] = ImageStore.readImageSet("HafenAnim", path, ha);
        MediaTracker t = new MediaTracker(this);
        // Scaling runs only after all three animation sets are loaded.
        scaleAnimPics(t);
    }

    public void getSetImg(String pathAdd) {
        // Bauwerke
        String[] bw = {
                "Cow_Blau-Siedlung.png", "Cow_Gelb-Siedlung.png", "Cow_Rot-Siedlung.png",
                "Cow_Weiss-Siedlung.png", "Cow_Blau-Stadt.png", "Cow_Gelb-Stadt.png",
                "Cow_Rot-Stadt.png", "Cow_Weiss-Stadt.png", "Cow_Blau-Strasse-gerade.png",
                "Cow_Gelb-Strasse-gerade.png", "Cow_Rot-Strasse-gerade.png", "Cow_Weiss-Strasse-gerade.png",
                "Cow_Blau-Strasse-schraeg_02.png", "Cow_Gelb-Strasse-schraeg_02.png", "Cow_Rot-Strasse-schraeg_02.png",
                "Cow_Weiss-Strasse-schraeg_02.png", "Cow_Blau-Strasse-schraeg_01.png", "Cow_Gelb-Strasse-schraeg_01.png",
                "Cow_Rot-Strasse-schraeg_01.png", "Cow_Weiss-Strasse-schraeg_01.png", "Cow_Blau-Schiff-gerade.png",
                "Cow_Gelb-Schiff-gerade.png", "Cow_Rot-Schiff-gerade.png", "Cow_Weiss-Schiff-gerade.png",
                "Cow_Blau-Schiff-schraeg_02.png", "Cow_Gelb-Schiff-schraeg_02.png", "Cow_Rot-Schiff-schraeg_02.png", "Cow_Weiss-Schiff-schraeg_02.png",
                "Cow_Blau-Schiff-schraeg_01.png", "Cow_Gelb-Schiff-schraeg_01.png", "Cow_Rot-Schiff-schraeg_01.png", "Cow_Weiss-Schiff-schraeg_01.png",
                "Cow_Grau-Siedlung.png", "Cow_Grau-Stadt.png", "moveship.gif,G", "Cow_Raeuber.png", "Cow_Seeraeuber.png"
        };

        // The parameter shadows the field pathAdd. The subfolder and the set name both take it, so
        // each variant is loaded under its own name.
        String path = "siedlerNeuPics/Spielsteine/" + pathAdd;
        bauwerkImg[0] = ImageStore.readImageSet("bauwerkNeu" + pathAdd, path, bw);

        MediaTracker t = new MediaTracker(this);
        scalePics(t, true);
    }

    public void getBaseImg(boolean ani) {
        // Landschaftsplaettchen
        String[] fs = {
                "COW_Plaett_Leer.png", "COW_Plaett_Wasser.png", "COW_Plaett_Wueste.png"
                , "COW_Plaett_Wald.png", "COW_Plaett_Lehm.png", "COW_Plaett_Weide.png",
                "COW_Plaett_Kornfeld.png", "COW_Plaett_Berge.png",
                "COW_Plaett_Gold.png", "COW_Plaett_Gold.png", "COW_Plaett_Vulkan.png",
                "COW_Plaett_Wolke.png", "COW_Plaett_Wolke_dunkel.png"

        };

        // Hafen -> Symbole (3:1 und 2:1 je Rohstoff), 6 Kuesten, 6 Hafenteile
        String[] hs = {
                "COW_Hafen_Symbol.png", "COW_Hafen_Symb-3zu1.png", "COW_Hafen_Symb-Holz.png",
                "COW_Hafen_Symb-Lehm.png", "COW_Hafen_Symb-Weide.png", "COW_Hafen_Symb-Korn.png", "COW_Hafen_Symb-Erz.png",

                "COW_Kueste_unten.png", "COW_Kueste_unten-rechts.png",
                "COW_Kueste_oben-rechts.png", "COW_Kueste_oben.png", "COW_Kueste_oben-links.png",
                "COW_Kueste_unten-links.png",

                "COW_Hafen-oben.png", "COW_Hafen-links-unten.png"
                , "COW_Hafen-links-oben.png", "COW_Hafen-unten.png",
                "COW_Hafen-rechts-oben.png", "COW_Hafen-rechts-unten.png"
        };

        // Zahlenplaettchen
        String[] zs = {
                "COW_Zahlen-02.png", "COW_Zahlen-03.png", "COW_Zahlen-04.png"
                , "COW_Zahlen-05.png", "COW_Zahlen-06.png", "COW_Zahlen-08.png",
                "COW_Zahlen-09.png", "COW_Zahlen-10.png",
                "COW_Zahlen-11.png", "COW_Zahlen-12.png", "COW_Zahlen-glow.png"
        };


        // MenuBilder
        String[] mn = {
                "spielMenu.png,O", "spielerName.png", "kartenRahmen.png", "statusleiste.png,O"
        };

        String[] ka = {"COW_Plaett_Oase.png", "Camel_L.png",
                "Camel_LO.png", "Camel_LU.png", "Camel_R.png",
                "Camel_RU.png", "Camel_RO.png",
                "Pfeil_B_U.png", "Pfeil_B_LU.png",
                "Pfeil_B_RU.png", "Pfeil_O_O.png", "Pfeil_O_RO.png",
                "Pfeil_O_LO.png", "Pfeil_R_O.png", "Pfeil_R_RO.png",
                "Pfeil_R_LO.png", "Pfeil_W_U.png", "Pfeil_W_LU.png",
                "Pfeil_W_RU.png",
                "Camel_L_grau.png", "Camel_LO_grau.png",
                "Camel_LU_grau.png", "Camel_R_grau.png",
                "Camel_RU_grau.png", "Camel_RO_grau.png", "wahl_aktiv.png"
        };

        // Playing pieces are loaded first, using the field pathAdd.
        getSetImg(pathAdd);

        // Animated water is loaded only when hasWaterAni is exactly 1.
        if (hasWaterAni == 1)
            getAnimImg();

        String path = "siedlerPicsNeu/menu/";
        menuImg = ImageStore.readImageSet("menu", path, mn);
        kachelImg = ImageStore.readImageSet("WasserKachel", "siedlerKIPics/", new String[]{"Wasser-platte4.jpg"});

        path = "siedlerNeuPics/Landschaften/";
        // As in getAnimImg, only slot 0 is filled; these arrays must already exist.
        feldImg[0] = ImageStore.readImageSet("feldNeu", path, fs);
        hafenImg[0] = ImageStore.readImageSet("hafenNeu", path, hs);
        zahlImg[0] = ImageStore.readImageSet("zahlNeu", path, zs);

        path = "siedlerNeuPics/Karawane/";
        kamelImg[0] = ImageStore.readImageSet("karawane", path, ka);

        String[] cs = {
                "buildsettlement.wav", "buildtown.wav", "buildstreet.wav", "buildship.wav",
                "cardbuy.wav", "nextplayer.wav", "dice.wav", "trade.wav", "getresource.wav"
                , "getnoresource.wav", "gettraderoute.wav", "getknight.wav", "winner.wav"
                , "playknight.wav", "playinvention.wav", "playmonopol02.wav", "playstreet02.wav", "Mouseclick.wav"

        };
        path = "siedlerSounds/";
        ImageStore.readSoundSet("siedlerSounds", path, cs);

        String[] dc = {
                "wood.wav", "brick.wav", "sheep.wav", "wheat.wav", "ore.wav", "Schatz.wav", "wall.wav"
        };
        path = "siedlerSounds/";
        ImageStore.readSoundSet("siedlerSounds", path, cs);
        ImageStore.readSoundSet("extraCatanSounds", path, dc);


        if (ani) {
            path = "siedlerPicsNeu/animation/";
            String[] ws = {"zahlenwuerfel/eins_", "zahlenwuerfel/zwei_", "zahlenwuerfel/drei_",
                    "zahlenwuerfel/vier_", "zahlenwuerfel/fuenf_", "zahlenwuerfel/sechs_",
                    "wuerfel_rot/eins_", "wuerfel_rot/zwei_", "wuerfel_rot/drei_",
                    "wuerfel_rot/vier_", "wuerfel_rot/fuenf_", "wuerfel_rot/sechs_",
                    "ereigniswuerfel/gruen_", "ereigniswuerfel/gelb_", "ereigniswuerfel/blau_",
                    "ereigniswuerfel/schwarz1_", "ereigniswuerfel/schwarz1_", "ereigniswuerfel/schwarz1_",};
            String[] we = {"0006.gif,G", "0008.gif,G", "0010.gif,G",
                    "0012.gif,G", "0014.gif,G", "0016.gif,G",
                    "0018.gif,G", "0020.gif,G", "0022.gif,G",
                    "0024.gif,G", "0026.gif,G", "0028.gif,G"};

            System.err.println("vor den  wuerfel-bildern." + System.currentTimeMillis());
            w_ani = ImageStore.readImageSetArray("w_ani_sur", path, ws, we);

            String[] cN = {"Cursor_leer.png", "Cursor_leer.png", "wuerfeln3.png", "Siedlung_platzieren.png"
                    , "Stadt_platzieren.png", "Strasse_platzieren.png",
                    "Schiff_platzieren.png", "cursor_no.gif,G", "cursor_yes.gif,G", "build_yes.gif,G",
                    "Seeraeuber_versetzen.png", "Raeuber_versetzen.png", "sanduhr.png"};
            path = "siedlerPics/mouse/";
            Image[] cursorimg = ImageStore.readImageSet("cursor", path, cN);

            // Hotspot of each cursor image
            int[][] ps = {
                    {1, 1}, {1, 1},
                    {1, 1}, {16, 16},
                    {16, 16}, {16, 16},
                    {16, 16}, {18, 18},
                    {18, 18}, {18, 18},
                    {16, 16}, {16, 16},
                    {16, 16}
            };
            String[] cn = {
                    "Hand", "brennenderFinger", "Wuerfel", "Siedlung", "Stadt",
                    "Strasse", "Schiff", "Cursor_no", "Cursor_yes", "Cursor_build",
                    "Seeraeuber", "Raeuber", "Sanduhr",
            };
            // cn drives the loop, so cursorimg and ps need at least as many entries. siedlercursor
            // must already be allocated with room for all 13.
            for (int i = 0; i < cn.length; i++)
                siedlercursor[i] = Toolkit.getDefaultToolkit().createCustomCursor(
                        cursorimg[i],
                        new Point(ps[i][0], ps[i][1]),
                        cn[i]);
        }
        String[] rs = {
                "RSKarte_holz.png", "RSKarte_lehm.png", "RSKarte_wolle.png",
                "RSKarte_getreide.png", "RSKarte_erz.png", "RSKarte_buch.png",
                "RSKarte_tuch.png", "RSKarte_muenzen.png", "RSKarte_rueck.png",
        };
        rsKarten = ImageStore.readImageSet("rsKarten", "siedlerNeuPics/Menu/", rs);
    }

    public void setBaseTools() {
        // The four buttons form a 2×2 grid inside the menu: x offsets 14 and 72, y offsets 10 and
        // 46.
        wuerfel = new ButtonTool("wuerfel-gr", menuXY[0] + 14, menuXY[1] + 10);
        // The id is what the shared button listener uses to tell the four buttons apart.
        wuerfel.setId(1);
        wuerfel.setButtonListener(this);
        // Each button is activated and then disabled, so it is registered but stays unusable until
        // enabled elsewhere.
        wuerfel.activate();
        wuerfel.disable();
        wuerfel.setBubbleText(translate("Würfeln"));
        wuerfel.setMarkerName("toolW");
        master.to.addTool(wuerfel);

        bauen = new ButtonTool("bauen-gr", menuXY[0] + 72, menuXY[1] + 46);
        bauen.setId(2);
        bauen.setButtonListener(this);
        bauen.activate();
        bauen.disable();
        bauen.setBubbleText(translate("Bauen"));
        bauen.setMarkerName("toolB");
        master.to.addTool(bauen);

        weiter = new ButtonTool("weiter-gr", menuXY[0] + 14, menuXY[1] + 46);
        weiter.setId(3);
        weiter.setButtonListener(this);
        weiter.activate();
        weiter.disable();
        weiter.setBubbleText(translate("Zug beenden"));
        weiter.setMarkerName("toolE");
        master.to.addTool(weiter);

        tauschen = new ButtonTool("handel-gr", menuXY[0] + 72, menuXY[1] + 10);
        tauschen.setId(4);
        tauschen.setButtonListener(this);
        tauschen.activate();
        tauschen.disable();
        tauschen.setBubbleText(translate("Handeln"));
        tauschen.setMarkerName("toolH");
        master.to.addTool(tauschen);

        shortcut = new ShortCutTool();
        shortcut.setActive(false);
        shortcut.setButtonListener(this);
        // Horizontal position comes from menuXY[4]. The bar sits above menuXY[1] by menuXY[11],
        // its own height, and a further 100.
        shortcut.setPlace(menuXY[4], menuXY[1] - menuXY[11] - shortcut.height - 100);
        // With kiMode on, only the first two shortcuts (accept and reject) are created.
        shortcuts = new ButtonTool[Settings.kiMode?2:6];
        // scs and scst run in parallel, and the shortcut count must not exceed their six entries.
        String scs[] = {"ok", "cancel", "plus", "null", "eigenbed", "frage"};
        String scst[] = {"Annehmen", "Ablehnen", "Mehr fordern", "Nicht vorhanden", "Eigenbedarf", "Etwas anderes fordern"};
        for (int i = 0; i < shortcuts.length; i++) {
            shortcuts[i] = new ButtonTool(scs[i], 0, 0, scst[i], true);
            shortcut.append(shortcuts[i], 3);
        }
        master.to.addTool(shortcut);
    }

    public void readTutorialFile() {
        // Order matters: the text file is read first and alone sizes all three static arrays.
        String names[] = {"tutorialText.txt", "tutorialHead.txt", "tutorialMods.txt"};
        for (int i = 0; i < names.length; i++) {
            // Path is relative and depends on Client.nation, so each language has its own folder.
            File file = new File("siedlerPics/Tutorial/" + Client.nation + "/" + names[i]);
            try {
                InputStream fis;
                // With a browser set, files are read through a URL; otherwise they come from the
                // local file system.
                if (ImageStore.browser != null) {
                    URL u = ImageStore.getURL("siedlerPics/Tutorial/" + Client.nation + "/" + names[i]);
                    fis = u.openStream();
                } else {
                    fis = new FileInputStream(file);
                }
                // Files are decoded as ISO-8859-1 regardless of platform default.
                InputStreamReader reader = new InputStreamReader(fis, "iso-8859-1");
                BufferedReader input = new BufferedReader(reader);
                String str = input.readLine();
                String dat[] = null;
                Vector found = new Vector();
                while (str != null) {
                    // A bad line is logged and skipped. In the flags file, values before the first
                    // non-numeric entry on that line are kept and the rest of the line is lost.
                    try {
                        // the third file holds comma-separated mode flags
                        if (i == 2) {
                            // One line may carry several flags, so flag j is the j-th value over
                            // the whole file, not the j-th line.
                            String[] split = str.split(",");
                            for (int j = 0; j < split.length; j++) {
                                found.add(new Integer(split[j]));
                            }
                        } else
                            found.add(str);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    str = input.readLine();
                }
                if (i == 0) {
                    // The arrays are static and shared by every board, and each call replaces
                    // them. An empty text file gives zero-length arrays.
                    modusText = new String[found.size()];
                    modusHead = new String[found.size()];
                    modusFlags = new int[found.size()];
                }
                // The head and flags files must not yield more entries than the text file has
                // lines. Only IOException is caught here, so an overflow escapes this method. If
                // the text file failed to open, the arrays were never created for this run.
                for (int j = 0; j < found.size(); j++) {
                    if (i == 0) modusText[j] = (String) found.elementAt(j);
                    if (i == 1) modusHead[j] = (String) found.elementAt(j);
                    if (i == 2) modusFlags[j] = (Integer) found.elementAt(j);
                }
                fis.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String getSpielerName(int farbeId) {
        // farbeId indexes the array directly, so it must lie within spielerName.
        return spielerName[farbeId];
    }

}
