/*
 * StaedteUndRitterBoard is the client board for a game variant with knights, city improvements,
 * barbarians, metropolises and progress cards. Numbered server messages arrive in getData, which
 * copies their fields into board state and then rebuilds buttons, status tools and queued info
 * windows through setupButtons, setStatus and setWindow. Clicks in mouseDown become send calls,
 * chosen by the current phase and by tobuild. A thread started by start runs run, which advances
 * blink counters and animations and repaints. Pop-up texts go through a first-in-first-out pair of
 * lists, windowP and windowI. init must run before the handlers, because they use the tools and
 * images it creates.
 */
package de.daltatra.client.games.boards;

import de.IntVector;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.OverlayListener;
import de.daltatra.client.events.TradeListener;
import de.daltatra.client.events.UserClickListener;
import de.daltatra.client.tool.StatusBar;

import java.awt.Color;
import java.awt.Image;
import java.util.Vector;
import de.daltatra.client.games.tools.BarbarenTool;
import de.daltatra.client.games.tools.SuRGoldTool;
import de.daltatra.client.games.tools.SuRKartenTool;
import de.daltatra.client.tool.BubbleTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.ImageButtonTool;
import de.daltatra.client.tool.InfoTool;
import de.daltatra.client.tool.TextTool;
import java.awt.Graphics;
import java.io.Serializable;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.BubbleListener;
import de.daltatra.client.tool.OverlayTool;
import de.daltatra.client.tool.ResourceTool;
import de.daltatra.client.tool.StatusTool;
import de.daltatra.client.tool.TradeAnswerTool;
import de.daltatra.client.tool.UserHeadTool;
import de.daltatra.client.util.ImageStore;
import java.awt.Rectangle;
import de.Data;
import de.Settings;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.TradeTool;
import de.daltatra.client.base.BrowserClient;
import de.daltatra.client.util.BrowserControl;
import java.io.IOException;
import de.daltatra.client.tool.Tools;
import java.awt.Event;
import java.awt.MediaTracker;
import java.awt.Point;
import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.games.tools.BubbleRSDisplayTool;
import de.daltatra.client.games.tools.KarawanenShowTool;
import de.daltatra.client.games.tools.KarawanenTool;
import de.daltatra.client.games.tools.StatsTool;
import de.daltatra.client.tool.HighButtonTool;
import de.daltatra.client.tool.MatrixTool;
import de.daltatra.client.tool.ResourceViewTool;
import java.awt.Cursor;
import java.awt.Toolkit;

/**
 * Implements the listener interfaces so that the tools created in init (trade tool, dialogs,
 * overlays, user heads) report back to this board. It also implements Runnable, so run is its own
 * animation loop.
 */
public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel,
        Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

    /**
     * Offsets at zoom level 0, with empty rows for the other levels that initkor fills by scaling.
     * Entries 4 to 7 place the knight image (4 and 5 for an inactive knight, 6 and 7 for an active
     * one), 8 and 9 place the dragon marker on a hex, 10 and 11 give the merchant click spot, and
     * 12 to 14 give the knight click box.
     */
    int[][] surCor = new int[][] {
            { -30, -40, -30, 4, -18, -68, -18, -86, 30, 27, 60, 97, 32, 56, 6, 0 },
            {}, {}, {}, {} };
    /**
     * Filled per zoom level by initkor in the same way as surCor: each entry of row 0 is
     * multiplied by the zoom factor and divided by 100.
     */
    int[][] surEckeCor = new int[][] {
            { -30, -40, -30, -47, -9, -54, -9, -72, 30, 27, 90, 87 }, {}, {},
            {}, {} };
    int[][] kanalCor = new int[][] { { -10, -11 } };

    int[][] verLandCor = new int[][] { {} };

    /**
     * Starts with four tooltip texts; init replaces it with a five-entry array that adds the
     * treasure action. setupButtons reads only the first ritterknopflength entries, which is 4 or
     * 5.
     */
    String[] ritterBubbles = new String[] { translate("Aktivieren"),
            translate("Versetzen"),
            translate("R\u00e4uber vertreiben"), translate("Aufwerten") };

    /**
     * Resource names by index: 0 to 4 raw resources, 5 to 7 commodities, 8 gold. The bit-field
     * decoders in setWindow use these indices directly, so the order must stay as the server
     * numbers resources.
     */
    String[] rsName = new String[] { translate("Holz"), translate("Lehm"),
            translate("Wolle"), translate("Getreide"),
            translate("Erz"), translate("Papier"), translate("T\u00fccher"),
            translate("M\u00fcnzen"), translate("Gold") };

    /**
     * Indexed by windowInfo >> 10 in window 23 to name the metropolis track, so row order follows
     * the three improvement tracks.
     */
    String[] farbe = new String[] { translate("gr\u00fcne"),
            translate("gelbe"), translate("blaue") };

    /**
     * Indexed as [track][level]. Entry 0 is the blank for level 0, entries 1 to 5 are the level
     * names, and entry 6 is the short title used by window 101. Tooltips index it with
     * stadtausbau[player][track], which the board keeps between 0 and 5.
     */
    String[][] stadtausbauText = new String[][] {
            { translate(" "), translate("Kloster"),
                    translate("Bibliothek"),
                    translate("Aqu\u00e4dukt - Wenn Sie beim W\u00fcrfeln leer ausgehen, k\u00f6nnen Sie sich einen Rohstoff aussuchen (Ausnahme: 7)"),
                    translate("Theater - Gr\u00fcne Metropole"),
                    translate("Universit\u00e4t"), translate("Aqu\u00e4dukt") },
            { translate(" "), translate("Markt"),
                    translate("Zunft"),
                    translate("Gilde - Erlaubt ab sofort den 2:1 Tausch von Handelswaren."),
                    translate("Bank - Gelbe Metropole"),
                    translate("Handelszentrum"), translate("Gilde") },
            { translate(" "), translate("Rathaus"),
                    translate("Kirche"),
                    translate("Festung - Ab sofort d\u00fcrfen Sie m\u00e4chtige Ritter bauen"),
                    translate("Kathedrale - Blaue Metropole"),
                    translate("Rat Catans"), translate("Festung") } };

    /**
     * Row 0 (singular commodity name) is used while the track level is 0 and row 1 (plural) for
     * every higher level. The column is the track.
     */
    String[][] stadtausbauRsText = new String[][] {
            { translate("Papier"), translate("Tuch"),
                    translate("M\u00fcnze"), },
            { translate("Papier"), translate("T\u00fccher"),
                    translate("M\u00fcnzen"), } };

    /**
     * One text per track. Window 101 prefixes its single line with the name of the player who
     * reached the track's third level.
     */
    String[][] stadtausbauInfo = new String[][] {
            { translate(" darf sich ab sofort einen beliebigen Rohstoff nehmen, wenn er beim Ausw\u00fcrfeln der Rohstoff-Einnahmen leer ausgeht. Ausnahme: 7") },
            { translate(" darf ab sofort Handelswaren im Verh\u00e4ltnis 2:1 tauschen.") },
            { translate(" darf ab sofort Starke Ritter zu m\u00e4chtigen Rittern aufwerten.") }, };

    /**
     * Indices 0 to 24 match the 25 images loaded into fortschrittImg in init. The higher entries
     * exist because setupButtons uses phase - 30 as the index for phases 31 to 62, so phase 62
     * reads entry 32.
     */
    public String[] fortschrittText = new String[] { translate("Buchdruck"),
            translate("Alchimist"), translate("Ingenieur"),
            translate("Erfinder"), translate("Stra\u00dfenbau"), translate("Baukran"),
            translate("Medizin"), translate("Schmiedekunst"),
            translate("Bew\u00e4sserung"), translate("Bergbau"),
            translate("RohstoffMonopol"),
            translate("Handelsw.Monopol"), translate("H\u00e4ndler"),
            translate("Handelsflotte"), translate("Handelshafen"),
            translate("Handelsmeister"), translate("Verfassung"),
            translate("Spion"), translate("Bischof"), translate("Hochzeit"),
            translate("Feldherr"), translate("Diplomat"),
            translate("Saboteur"), translate("\u00dcberl\u00e4ufer"), translate("Intrige"),
            translate("Handelshafen(passiv)"),
            translate("Handelsmeister"), translate("Spion"),
            translate("Hochzeit(passiv)"),
            translate("Sabotuer(passiv)"), translate("\u00dcberl\u00e4ufer"),
            translate("\u00dcberl\u00e4ufer"), translate("Diplomat") };

    /**
     * Row-for-row parallel to fortschrittText. Each row holds the text used for card tooltips, the
     * played-card overlay bubbles and the play dialog in mouseDown.
     */
    public String[][] cardInfoText = new String[][] {
            { translate("1 Siegpunkt") },
            { translate("Spielen Sie diese Karte vor Ihrem W\u00fcrfelwurf und bestimmen Sie das Ergebnis beider Augenw\u00fcrfel. Danach werfen Sie wie \u00fcblich den Ereignisw\u00fcrfel und f\u00fchren zuerst das Ereignis aus.") },
            { translate("Bauen Sie sofort f\u00fcr eine Ihrer St\u00e4dte kostenlos 1 Stadtmauer.") },
            { translate("Vertauschen Sie zwei Zahlenchips miteinander, niemals aber die Chips 2, 12, 6 und 8.") },
            { translate("Bauen Sie sofort kostenlos 2 Stra\u00dfen. (Mit Seefahrer: auch 2 Schiffe oder 1 Stra\u00dfe und 1 Schiff)") },
            { translate("Ein Stadtausbau (Kloster, Rathaus usw.) kostet Sie in dieser Runde eine Handelsware weniger.") },
            { translate("F\u00fcr 2 Erz und 1 Getreide wandeln Sie eine Ihrer Siedlungen in eine Stadt um.") },
            { translate("Sie d\u00fcrfen 2 Ihrer Ritter kostenlos um je eine Stufe aufwerten (Bedingung f\u00fcr 3. Stufe beachten). M\u00e4chtige Ritter k\u00f6nnen nicht weiter aufgewertet werden.") },
            { translate("Nehmen Sie sich f\u00fcr jedes Getreidefeld, an dem Sie mit mindestens einer Siedlung oder Stadt sitzen, 2 Rohstoff-Karten Getreide.") },
            { translate("Nehmen Sie sich f\u00fcr jedes Erzfeld, an dem Sie mit mindestens einer Siedlung oder Stadt sitzen, 2 Rohstoff-Karten Erz.") },
            { translate("Bestimmen Sie eine Rohstoffsorte. Jeder Mitspieler muss Ihnen 2 Karten dieses Rohstoffes geben, falls er diesen Rohstoff besitzt.") },
            { translate("Bestimmen Sie eine Handelsware. Jeder Mitspieler muss Ihnen 1 Karte dieser Handelsware geben, falls er eine solche Karte besitzt.") },
            { translate("Stellen Sie den H\u00e4ndler auf eine Landschaft neben eine Ihrer Siedlungen oderSt\u00e4dte. Sie d\u00fcrfen die Rohstoffe dieser Landschaft 2:1 tauschen, so lange der H\u00e4ndler dort steht.") },
            { translate("Bis zum Ende Ihres Zuges d\u00fcrfen Sie eine Rohstoffsorte oder eine Handelsware Ihrer Wahl beliebig oft im Verh\u00e4ltnis 2:1 tauschen.") },
            { translate("Sie d\u00fcrfen einmal jedem Spieler eine Rohstoff-Karte anbieten. Im Austausch muss erIhnen eine beliebige Handelsware geben, falls er eine solche Karte besitzt.") },
            { translate("W\u00e4hlen Sie einen Mitspieler aus, der mehr Siegpunkte als Sie besitzt. Suchen Sie sich aus seinen Handkarten 2 Karten aus (Rohstoffe und/oder Handelswaren), die Sie behalten d\u00fcrfen.") },
            { translate("1  Siegpunkt") },
            { translate("Sehen Sie sich die Fortschritts-Karten eines beliebigen Spielers an und nehmen Sie 1 davon an sich.") },
            { translate("Versetzen Sie den R\u00e4uber. Ziehen Sie von jedem Spieler, der an diesem R\u00e4uberfeld gebaut hat (Siedlung oder Stadt), 1 Handkarte (Rohstoff bzw. Handelsware).") },
            { translate("Jeder Ihrer Mitspieler, der mehr Siegpunkte als Sie besitzt, muss Ihnen 2 Karten seiner Wahl schenken (Rohstoffe und/oder Handelswaren).") },
            { translate("Aktivieren Sie sofort kostenlos alle eigenen Ritter.") },
            { translate("Sie d\u00fcrfen eine beliebige, endst\u00e4ndige Stra\u00dfe (ohne Abschluss durch gleichfarbige Stra\u00dfe oder Figur) entfernen. Eine eigene Stra\u00dfe d\u00fcrfen Sie sofort wieder einsetzen (regelkonform).") },
            { translate("Jeder ihrer Mitspieler, der gleich viele oder mehr Siegpunkte als Sie besitzt, verliert sofort die H\u00e4lfte seiner Handkarten (Rohstoffe bzw. Handelswaren).") },
            { translate("Bestimmen Sie einen Mitspieler, der einen beliebigen seiner Ritter vom Spielfeld nehmen muss. Stellen Sie dann einen eigenen Ritter derselben Stufe auf.") },
            { translate("Sie d\u00fcrfen einen beliebigen Ritter eines Mitspielers von einer Kreuzung vertreiben. Sie m\u00fcssen aber mit einer eigenen Stra\u00dfe bzw. Schiffslinie diese Kreuzung erreichen.") },
            { translate("Warten bis ihr Mitspieler ihnen eine Handelsware. f\u00fcr ihren Rohstoff gibt.") },
            { translate("W\u00e4hlen Sie 2 Rohstoffeoder Handelswaren aus den Handkarten ihres Mitspielers.") },
            { translate("W\u00e4hlen sie eineFortschrittskarte.") },
            { translate("Warten bis ihre Mitspieler ihnen 2 Rohstoffe. oder Handelswaren gegeben haben.") },
            { translate("Warten bis ihre Mitspieler die H\u00e4lfte ihrer Handkartenabgegeben haben.") },
            { translate("Warten bis ihr Mitspieler einen Ritter gew\u00e4hlt hat, den er entfernen m\u00f6chte.") },
            { translate("Setzen sie einen Ritter wieder ein.") },
            { translate("Setzen sie ihreStrasse wieder ein.") }, };

    /**
     * Row-for-row parallel to cardInfoText, holding short instructions for each card.
     */
    public String[][] cardHilfeText = new String[][] {
            { translate("1 Siegpunkt") },
            { translate("W\u00e4hlen sie das W\u00fcrfelergebnis aus.") },
            { translate("Bauen sie f\u00fcr eine ihrer St\u00e4dte eine Stadtmauer.") },
            { translate("Klicken Sie die beiden Zahlchips an,welche Sie tauschen m\u00f6chten.") },
            { translate("Bauen Sie sofort kostenlos 2 Stra\u00dfen.") },
            { translate("F\u00fchren Sie den Stadtausbau durch,indem Sie auf das betreffendeStadtausbaufenster unten links klicken.") },
            { translate("Bauen Sie eine ihrer Siedlungen zur Stadt aus.") },
            { translate("Klicken Sie auf die Ritterdie sie aufwerten m\u00f6chten.") },
            { translate("Sie erhalten f\u00fcr jedes Getreidefeld,mit mindestens einer eigenenSiedlung oder Stadt, zwei Getreide.") },
            { translate("Sie erhalten f\u00fcr jedes Gebirge,an dem sie mit einerStadt oder Siedlung sitzen, 2 x Erz. ") },
            { translate("Bestimmen Sie einen Rohstoff.") },
            { translate("Bestimmen Sie eine Handelsware.") },
            { translate("Klicken sie auf eine Landschaftderen Rohstoff sie 2:1 tauschen wollen.") },
            { translate("Bestimmen Sie einen Rohstoff oder eineHandelsware, die Sie in diesem Zug 2:1tauschen m\u00f6chten .") },
            { translate("W\u00e4hlen sie erst einen Spieler,dann einen Rohstoff und f\u00fchrenanschlie\u00dfend ihr Angebot aus.") },
            { translate("Klicken Sie auf einen Mitspieler,der mehr Siegpunke als Sie besitzt.") },
            { translate("1 Siegpunkt") },
            { translate("Klicken Sie auf einen Spieler, dem Sieeine Fortschrittskarte entwenden m\u00f6chten.") },
            { translate("Versetzen sie den (See-)R\u00e4uber auf diegew\u00fcnschte Landschaft.") },
            { translate("Sie erhalten von jedem Spieler, dermehr Siegpunkte als Sie besitzt, zweiRohstoffe oder Handelswaren geschenkt.") },
            { translate("Alle ihre Ritter werden aktiviert.") },
            { translate("W\u00e4hlen sie die Strasse, die Sie entfernen wollen.") },
            { translate("Ihre Mitspieler, die mindestens sovieleSiegpunkte wie Sie haben, verlieren die H\u00e4lfteihrer Rohstoffe und Handelswaren.") },
            { translate("Klicken Sie auf den Spielerder einen Ritter entfernen soll.") },
            { translate("Klicken Sie auf den gegnerischen Ritter, den Sie vertreiben wollen.") },
            { translate("Warten Sie bis ihr Mitspieler ihnen eine Handelsware. f\u00fcr ihren Rohstoff gibt.") },
            { translate("W\u00e4hlen Sie 2 Rohstoffeoder 2 Handelswaren aus den Handkarten ihres Mitspielers.") },
            { translate("W\u00e4hlen sie eineFortschrittskarte."), "", "" },
            { translate("Warten Sie bis ihre Mitspieler ihnen 2 Rohstoffe oder Handelswaren gegeben haben.") },
            { translate("Warten Sie bis ihre Mitspieler die H\u00e4lfte ihrer Rohstoffe/Handelswaren abgegeben haben.") },
            { translate("Warten Sie bis ihr Mitspieler einen Rittergew\u00e4hlt hat, den er entfernen m\u00f6chte.") },
            { translate("Setzen Sie einen Ritter wieder ein.") },
            { translate("Setzen Sie ihreStrasse wieder ein.") }, };
    /**
     * Indexed by wInfoF when wPhaseF is 104 (card cannot be used). Cards with nothing to say have
     * a single empty string, so the window opens with an empty body.
     */
    String[][] cardFehlerText = new String[][] { { "" }, { "" }, {
            translate("Sie besitzen keine Stadt, die sie mit einer Mauer umgeben k\u00f6nnten oder haben schon alle Mauern verbaut.") }, {
            translate("Sie d\u00fcrfen keine 2,6,8 oder 12 ausw\u00e4hlen. W\u00e4hlen Sie erneut aus.") }, {
            translate("Sie k\u00f6nnen keine Stra\u00dfe setzen!") }, {
            translate("Sie besitzen nicht gen\u00fcgend Handelswaren f\u00fcr einen Stadtausbau") }, {
            translate("Sie k\u00f6nnen keine Stadt bauen, da ihnen Rohstoffe fehlen, oder Sie schon alle St\u00e4dte gebaut haben.") }, {
            translate("Sie haben keinen Ritter, den Sie aufwerten k\u00f6nnen!") }, { "" }, { "" }, { "" }, { "" }, { "" }, { "" }, {
            translate("Sie k\u00f6nnen keine Rohstoffe anbieten.") }, {
            translate("Kein Spieler hat mehr Siegpunkte als Sie.") }, { "" }, {
            translate("Kein Spieler besitzt Fortschrittskarten!") }, { "" }, {
            translate("Kein Spieler hat mehr Siegpunkte als Sie.") }, {
            translate("Sie besitzen keine nicht aktivierten Ritter!") }, {
            translate("Es gibt keine endst\u00e4ndige Strasse !") }, {
            translate("Kein Spieler hat mindestens soviele Siegpunkte wie Sie.") }, {
            translate("Es gibt keinen fremden Ritter, die zu Ihnen \u00fcberlaufen k\u00f6nnten.") }, {
            translate("Es gibt keinen fremden Ritter, den Sie vertreiben k\u00f6nnten.") } };

    /**
     * Set when the game-end window is built in kiMode inside a browser. When OK is then pressed,
     * dialogSelect opens the end page and clears the flag.
     */
    boolean pipeInfo = false;

    /**
     * Inner arrays stay null until getSetImg fills level 0 and scaleSuRPics scales the other
     * levels. Each owner has six images: two per knight level, inactive then active.
     */
    Image[][] ritterImg = new Image[zoomStufen][];

    /**
     * Same rule as ritterImg: inner arrays are null until loaded.
     *
     * 0-3 Metropole blau,gelb,rot,weiss, 4 Barbarenschiff, 5 Krone, 6 Stadtmauer,
     *
     * 7-10 Händler blau,gelb,rot,weiss
     */
    public Image[][] surImg = new Image[zoomStufen][];

    /**
     * A placeholder; init replaces it with the loaded card image set.
     */
    public Image[] fortschrittImg = new Image[24];

    /**
     * Indexed by improvement level (1 to 5) when the user displays and the ausbau buttons draw
     * track slots.
     */
    Image[] stadtausbauImg = new Image[18];

    Image[] statusImg = new Image[3];

    /**
     * Fill colour set on the offscreen graphics before the background image is drawn.
     */
    Color backC = new Color(22, 136, 118);

    /**
     * Index 0 is the dragon marker drawn on treasure hexes and index 1 the treasure drawn on
     * corners, both only when hasDragon() is true.
     */
    Image[][] verLImg = new Image[zoomStufen][];

    /**
     * Index 0 is the resource bar and index 1 the bottom status bar, both built and placed in
     * init.
     */
    StatusBar[] statusBar = new StatusBar[2];

    /**
     * Kind of piece drawn at the mouse position (seX, seY); -1 means none. paint picks
     * bauwerkImg[20 + iAmId + 8 - 12 * (4 - seT)]: for seT 4 that is 28 + iAmId, for seT 3 it is
     * 16 + iAmId.
     */
    int seT = -1;

    /**
     * Counts knight blink toggles. run stops the knight blink once this reaches 8.
     */
    int rblinkCount = 0;

    /**
     * Starts at 8, the value run treats as "no chip blink". Case 114 resets it to 0 so that the
     * new chips blink for eight toggles.
     */
    int altblinkCount = 8;

    boolean bau = false;

    boolean status = false;

    boolean tausch = false;

    /**
     * A raw Vector, so element types are not checked at compile time and reads need a cast.
     *
     * vorlaeufige barbarenschiffposition
     *
     * Holds Ritter objects; paintFigs casts each element.
     */
    Vector ritter = new Vector();

    /**
     * Number of resource cards per player, received from the server and shown in each user
     * display.
     */
    int[] anzahlrs = new int[4];

    /**
     * Per player, the counts of the three progress-card kinds. User displays show them in slots 5
     * to 7, and the viewer status shows their sum.
     */
    public int[][] anzahlsonder = new int[4][3];

    /**
     * Gold amounts per player from case 107. In phase 16 the gold tool opens only when the own
     * entry is non-zero and the matching goldgrund entry is above -1.
     */
    int[] goldanz = new int[4];

    int[] goldgrund = new int[4];

    /**
     * Handkarten
     *
     * myInfos
     */
    IntVector handkarten = new IntVector();

    int[] neu = new int[5];

    /**
     * anfangspunkt der in der übersicht angezeigten Handkarten
     */
    int skPointer = 0;

    /**
     * Per-player flags from case 106. setTradeStuff refreshes the trade tool only when the own
     * flag is set.
     */
    boolean[] changed = new boolean[4];

    /**
     * One bit mask per player: bit j marks road j and bit anzStrassen + j marks ship j. In phase
     * 51 paintFigs outlines each marked piece.
     */
    long[] strasseentfernFlag = new long[0];

    /**
     * Indexed by knight number. paintFigs checks the length before indexing, so a short array from
     * the server simply marks nothing.
     */
    boolean[] ritterentfernFlag = new boolean[0];

    boolean allImpossible = true;

    /**
     * currentPlayer as it was before the current message. If it differs afterwards, getData clears
     * the window queue.
     */
    int oldcur = 0;

    /**
     * Spieler, der im Zwischenzug abgeben darf
     *
     * zwischenspeicher und Status-Vars
     */
    int zwischenPlayer = -1;

    /**
     * False while case 100 loads a new layout and true once it is done. paint draws the board only
     * when this is true, so a half-loaded layout is never painted.
     */
    boolean case101 = false;

    /**
     * Immediate window request, separate from the windowP queue. Set by cases 107 and 128, acted
     * on in setWindowFunktion, and reset to -1 when the window is dismissed or on phase 1.
     */
    int wPhaseF = 0;

    long wInfoF = 0;

    boolean beendbar = false;

    /**
     * From case 104. In phases 44 and 37 it decides whether button 1 of kartenFenster (the pass
     * option) is offered.
     */
    boolean passbar = false;

    public int[] barbaren = new int[2];

    /**
     * Improvement level per [player][track], from 0 to 5. setupButtons, the user displays and the
     * tooltips all index by it.
     */
    int[][] stadtausbau = new int[4][3];

    /**
     * Knight strength per player, shown in the status bar and the user displays.
     */
    public int[] ritterStaerke = new int[5];

    /**
     * Shown as special points in user slot 3 and in status slot 1/3; the game-end text also
     * inserts the winner's value.
     */
    int[] retterPunkte = new int[4];

    /**
     * In phase 20 the card-draw window opens only for players flagged here.
     */
    boolean[] gewonnen = new boolean[4];

    /**
     * In phase 21 a flagged local player may click an own city to send sendAbriss.
     */
    boolean[] verloren = new boolean[4];

    /**
     * In phase 22 a flagged local player discards by clicking a hand card.
     */
    boolean[] abgabeKarten = new boolean[4];

    /**
     * Starts at -1, like seT, and is not a valid index until assigned.
     *
     * Nummer des aktiven Ritters
     */
    int activeRitter = -1;

    /**
     * Ritter, der versetzt werden soll
     */
    int ritterVersetzen = -1;

    /**
     * Ritter, der vertreiben soll
     */
    int vertreibRitter = -1;

    /**
     * aktiver Ritter
     */
    Ritter aktiverRitter = null;

    /**
     * From case 125. Only when it is above -1 does the message also carry the victim's resources
     * in fremderohstoffe.
     */
    int handelsmeisterOpfer = -1;

    public int[] fremderohstoffe = new int[8];

    /**
     * From case 102. In phase 62 paintFigs tests bit (removeTyp - 3 + 2 * k) of possibleStreets
     * for edge k; for example removeTyp 3 and k 1 test bit 2.
     */
    int removeTyp = -1;

    /**
     * From case 127. Only when it is above -1 is fremdehandkarten read from the message.
     */
    int spionOpfer = -1;

    public IntVector fremdehandkarten = new IntVector();

    /**
     * Blink state shared by all knights whose bit is set in blinkRitter. run toggles it and forces
     * it back to true once blinking ends.
     */
    boolean ritterBlink = true;

    /**
     * Bit mask over knight numbers, set by window 103. paintFigs hides a knight while its bit is
     * set and ritterBlink is false.
     */
    int blinkRitter = 0;

    /**
     * Treasure count per player. The status shows it alone under hasDragon and adds it to
     * retterPunkte under hasKanal.
     */
    int[] schaetze = new int[4];

    /**
     * Byte cells hold only -128 to 127, so a larger value would wrap when cast in.
     *
     * Positionen der Schatzfelder
     *
     * Board coordinates as bytes, with -1 in the first entry for an unused slot.
     */
    byte[][] schatzPosition = new byte[19][2];

    /**
     * Byte cells, with the same range limit as schatzPosition.
     *
     * Board coordinates as bytes, with -1 in the first entry for an unused slot.
     */
    byte[][] schatzFelderPosition = new byte[5][2];

    int siegschaetze = 6;

    /**
     * Corner keys in corToInt form. vertreibenMoeglich uses them when called with westen true, and
     * paintFigs outlines them in phase 26.
     */
    IntVector westenVertreiben = new IntVector();

    int schatzRitter = -1;

    /**
     * Barbarenangriff ist erfolgt
     */
    boolean barbarenErfolgt = true;

    /**
     * Hand size before the message. getData compares it with the new size to decide whether
     * skPointer must move.
     */
    int oldcards = 0;

    int ritterBlinkPos = 0;

    /**
     * Track and player whose slot blinks in the user display after window 106. run resets both to
     * -1 after eight toggles.
     */
    int blinkAusbau = -1;

    /**
     * Toggled by run only in phase 33 for the playing user. While false, paintField hides the
     * swappable number chips so that they blink.
     */
    boolean tauschblink = false;

    int blinkAusbauPl = -1;

    /**
     * Bauknöpfe sind aktiv
     */
    boolean baupressed = false;

    /**
     * Rittermenü ist aktiv
     */
    boolean ritterpressed = false;

    boolean bauOn = false;

    /**
     * Set when setResourceView shows a stolen resource. run animates it for 24 steps and then
     * calls setResourceView again to hide the view.
     */
    boolean robAni = false;

    /**
     * Set when a 116 message arrives with no animation (as[0] <= -1). Only then does run start the
     * resource-gain display, and phase 1 clears it.
     */
    boolean got101 = false;

    IntVector partnerKarten = new IntVector();

    /**
     * Rebuilt in TEAMDATA with rows sized exactly to the partner's cards in each of three number
     * ranges.
     */
    int[][] partnerFortschrittskarten = new int[3][4];

    public int bubbleCard = -1;

    /**
     * Seat whose resource bubble should appear. run shows it once the mouse has rested for 900 ms
     * after lastMove, then clears it to -1.
     */
    public int bubbleRsInfo = -1;

    public int bubbleDisplayInfo = -1;

    /**
     * Time of the last bubble request. run compares it with the current time for the 900 ms delay.
     */
    public long lastMove = -1;

    /**
     * Shared fragments by index: 0 "nothing", 2 the bank (used as the partner in bank trades), 4
     * the seat label, 11 the stock label appended to build-button tooltips.
     */
    public String[] helpTexte = new String[] { translate("nichts."), translate("von"),
            translate("der Bank"), translate(""), translate("Platz"),
            translate("Karte"), translate("Karten"),
            translate("der Stadt"), translate("Dist."), translate("St\u00e4rke"),
            translate("Ritter St\u00e4rke"), translate("Vorrat:") };




    /**
     * A knight as sent by the server. Creating one has a side effect: the constructor adds it to
     * the outer ritter list, which receiveRitter empties just before building new ones. plaetze
     * and vertreibplaetze hold corner keys from corToInt.
     */
    class Ritter implements Serializable 	{
				    	
	int nr;
	int pos[];
	int status = -1;
	boolean aufgewertet = false;
	int raeuberdran = 0;
	int stufe = -1;
	int besitzer = -1;
	IntVector plaetze;
	IntVector vertreibplaetze;

	/**
	 * daten holds, in order: [0] number, [1] and [2] corner row and column, [3] status, [4] level,
	 * [5] owner, [6] robber-adjacency count. Only aufgewerteto[0] is read.
	 */
	public Ritter(int daten[],boolean aufgewerteto[], IntVector plaetze,IntVector vertreibplaetze)	{

	    pos = new int[2];
	    pos[0] = daten[1];
	    pos[1] = daten[2];
	    besitzer = daten[5];
	    nr = daten[0];
	    status = daten[3];
	    stufe = daten[4];
            aufgewertet = aufgewerteto[0];
	    raeuberdran = daten[6];

            // Registers the knight in the board's list, so paintFigs and the getRitter lookups see
            // it without any further call.
            ritter.addElement(this);
            this.plaetze = plaetze;
            this.vertreibplaetze = vertreibplaetze;
	}

	/**
	 * True when the target corner is in either list, so a move may go to a free place or to a
	 * place where another knight would be displaced.
	 */
	public boolean bewegenMoeglich(int x, int y) 	{
	    if (plaetze.indexOf(corToInt(x,y)) > -1
                ||vertreibplaetze.indexOf(corToInt(x,y)) > -1) {
		return true;
	    }
	    return false;
	}

        /**
         * Checks only plaetze, the places this knight can occupy.
         */
        public boolean vertreibenMoeglich(int x, int y) {
            if (plaetze.indexOf(corToInt(x,y)) > -1) {
		return true;
            }
            return false;
        }

        /**
         * When westen is false, the target must be in plaetze and must differ from the position of
         * the board's aktiverRitter (not this knight), so a knight cannot flee onto the spot it is
         * leaving. When westen is true, the board-wide westenVertreiben list decides instead.
         */
        public boolean vertreibenMoeglich(int x, int y, boolean westen) {
            if (!westen
                &&plaetze.indexOf(corToInt(x,y)) > -1
                &&(aktiverRitter.pos[0] != x || aktiverRitter.pos[1] != y)){
                return true;
            }
            else if (westen
                     &&westenVertreiben.indexOf(corToInt(x,y)) > -1) {
                return true;
            }
            return false;
        }

	/**
	 * Only the local player's knights qualify. The target level is stufe + 1, and the stock needed
	 * is materialvorrat[owner][4 + ziel]. For stufe 1 the target is 2, so the track-2 condition is
	 * skipped and stock index 6 is checked. For stufe 2 the target is 3, which needs
	 * stadtausbau[owner][2] > 2 and stock index 7. A knight already upgraded this turn is refused.
	 */
	public boolean aufwertenMoeglich()	{
	    Ritter r = this;
	    if (r != null && r.besitzer == iAmId) {
		int ziel = r.stufe + 1;
		// Because && binds tighter than ||, this reads: (target is not 2 and (track 2 is at most 2
		// or level is already 3 or more)) or already upgraded or no stock left. Any one of these
		// refuses the upgrade.
		if (ziel != 2 && (stadtausbau[r.besitzer][2] <= 2 || r.stufe >= 3)
		    || r.aufgewertet
		    || materialvorrat[r.besitzer][4 + ziel] <= 0)
		    return false;
		return true;
	    }
	    return false;
	}
    }

    /**
     * One image array per zoom level.
     *
     * Graue Zahlenchips der Kanal-Startplaetze
     */
    Image[][] zahlGrauImg = new Image[zoomStufen][];
    /**
     * From case 130. When true, paintField draws every canal tile in the finished set (+8) and no
     * grey start chips.
     */
    boolean kanalFertig;
    /**
     * je Spieler: darf bei der Hochzeit abgeben
     */
    boolean[] hochzeitAbgabe;
    /**
     * Kanalplaettchen: grau, fertig (+8) und gebaut (+16)
     */
    Image[][] kanalImg = new Image[zoomStufen][];
    /**
     * Bereits gebaute Kanalfelder (als corToInt)
     */
    IntVector kanal;
    int kanalpoints[];
    /**
     * Bit 0 set means the robber must be placed and bit 1 the pirate. paintRaeuber blinks
     * whichever is pending, and mouseDown lets only a pending piece be picked up.
     */
    int raeuberToSet = 0;
    /**
     * Number of knight buttons setupButtons and the menus walk through. setPiratenKor raises it to
     * 5 for the scenarios with the treasure button.
     */
    int ritterknopflength = 4;
    /**
     * Replaced in construct with a position relative to the screen height.
     */
    int rittermenu[] = {328, 365};
    /**
     * final fixes only the reference: setPiratenKor overwrites both entries, and being static they
     * are shared by every board instance.
     */
    static final int[] barbarenschiffXY = {660,260};
    /**
     * Rohstoffkosten der Ritteraktionen
     */
    static final int[][] ritterkosten =
    {{0,0,0,1,0},
     {0,0,0,0,0},
     {0,0,0,0,0},
     {0,0,1,0,1},
     {0,0,0,0,0},
     {0,0,0,0,0}};
    /**
     * Offscreen graphics fetched from master at the start of each paint and disposed at its end;
     * other methods receive it as a parameter.
     */
    Graphics backG;
    /**
     * start creates the thread only while this is null, and run sets it back to null on exit, so a
     * later start can begin a new loop.
     */
    Thread thread;
    Image[] rittermenuImg;
    Image[] rittermenudisImg;
    Image[] rittermenuprsImg;
    /**
     * Index 0 is the user-display background, 2 to 4 the three track slots, 5 the turn marker.
     */
    Image[] userStatusImg;
    /**
     * Ausbauknöpfe
     */
    ImageButtonTool ausbau[];
    /**
     * Buttons für Rittermenu
     */
    ButtonTool[] ritterknopf;
    /**
     * Offers the three card-colour buttons; setWindowFunktion opens it in phase 20 for a player
     * flagged in gewonnen.
     */
    InfoTool ziehFenster;
    InfoTool schatzFenster;
    TextTool falschFenster;
    /**
     * Progress-card dialog. Its four action slots (getAction/setAction 0 to 3) collect clicked
     * coordinates or chosen seats and are sent by sendKartenAusführen.
     */
    SuRKartenTool kartenFenster;
    BubbleTool bubble;
    SuRGoldTool gold;
    BarbarenTool barbT;
    boolean ausblink;
    int rittermacht;
    int rittermachtbes;
    /**
     * ////////////////// Variable fuer altblinken
     *
     * Zahl des neuen Chips, der beim Wechsel entsteht
     */
    int neuChipG;
    /**
     * One bit mask per corner row; bit j set means a knight may be placed at column j.
     * getKnightPossible scans it and paintFigs outlines the set corners.
     */
    int[] possibleKnights;
    /**
     * General Purpose Player
     *
     * Board-Infos
     */
    int[][] metropolenpos;
    /**
     * Owner of each track's metropolis, or -1 for none. anzMetros and metrosave count and check
     * it.
     */
    int[] metropolenbes;
    /**
     * Wall corners as [player][slot][row, column]; a (0, 0) entry is an empty slot and is skipped
     * when drawing.
     */
    int[][][] mauern;
    IntVector[] abriss;
    /**
     * [0] row, [1] column, [2] owner or -1. paintFigs draws the merchant image 9 + owner only
     * while the owner is at least 0.
     */
    int[] haendler;
    public boolean[] mehrSp;
    public boolean[] done;
    /**
     * Positionen {Zeile, Spalte} der beiden neuen Chips
     */
    int[][] neuChips;
    int[][][] siegpunktCor;
    int p6;
    /**
     * Animation parameters from case 116. After super.getData, as[0] > -1 plays the animation and
     * plays sound as[3].
     */
    int[] as;
    /**
     * Toggle count for the track-slot blink, reset by window 106 and capped at 8 by run.
     */
    int ausblinkCount;



    /**
     * Panel for one opponent seat showing name, turn marker, statistics, a trade answer tool, the
     * played-card overlay and resource gains. nr is the display index 0 to 2, while spielernr is
     * the seat setUserData assigns to it.
     */
    class UserDisplay extends SiedlerBaseBoard.UserDisplay implements ButtonListener, UserClickListener, OverlayListener, BubbleListener {
        ResourceTool res;

        StatusTool[] userStats;
        boolean tradeVorschlag;        // Liegt ein Handelsvorschlag dieses Users vor?
        int dispCount;

        /**
         * The fields are set here, but child tools are created only in init, so init must run
         * before setStatus or paint.
         */
        public UserDisplay(int nr) {
            userStats = new StatusTool[8];
            tradeVorschlag = false;
            dispCount = 0;
            this.nr = nr;
        }

        /**
         * Display 0 sits on the left and opens its tools to the right (positive x); displays 1 and
         * 2 open them to the left. The first five stats form a three-column grid at x = 6 + (i %
         * 3) * 48, y = 31 + (i / 3) * 23, so i = 4 lands at (54, 54). Stats 5 to 7 form one column
         * at x = 102.
         */
        public void init() {
            System.out.println("inint " + nr);
            userBild = new UserHeadTool();
            userBild.setActive(true);
            userBild.setPlace(34, -87, 87, 87);
            userBild.addUserClickListener(this);
            add(userBild);
            setPlace(userkor[nr][0], userkor[nr][1], 155, 127);

            cardPlayed = new OverlayTool();
            cardPlayed.setActive(false);
            cardPlayed.setPlace(2, -90, 150, 90);
            cardPlayed.setOverlayListener(this);
            add(cardPlayed);

            if (nr > 0) {
                trAns = new TradeAnswerTool(-147, 28, 8, this);
            } else {
                trAns = new TradeAnswerTool(155, 28, 8, this);
            }
            trAns.setActive(false);
            add(trAns);
            trAns.toFront();

            if (nr == 0) {
                trAns.setInverse(true);
            }
            if (nr > 0) {
                res = new ResourceTool(-111, -7, 8, 0, this);
            } else {
                res = new ResourceTool(155, -7, 8, 1, this);
            }
            res.setActive(false);
            add(res);
            res.toFront();

            tr.setRect(new Rectangle(trAns.x, -77, trAns.width, 30));
            tr.sprechblase = true;
            String[] userStatusNames = {"siegpkt", "ritter", "strasse", "sonderSP", "rohstoffe", "karteGruen", "karteGelb", "karteBlau"};
            // The fourth stat's image is switched by scenario; hafenOption is checked last, so it
            // wins when both apply.
            if (hasDragon()) {
                userStatusNames[3] = "schatz";
            }
            if (hafenOption) {
                userStatusNames[3] = "hafen";
            }
            for (int i = 0; i < 5; i++) {
                userStats[i] = new StatusTool(userStatusNames[i], 6 + (i % 3) * 48, 31 + (i / 3) * 23);
                add(userStats[i]);
                if (i == 4) {
                    userStats[i].setBubbleListener(this);
                }
                userStats[i].setActive(true);
            }
            for (int i = 5; i < userStats.length; i++) {
                userStats[i] = new StatusTool(userStatusNames[i], 102, 31 + (i - 4) * 23);
                add(userStats[i]);
                userStats[i].setBubbleListener(this);
                userStats[i].setActive(true);
            }
            String[] bubNam = {t("Siegpunkte"), t("Stärke der Ritter"), t("Länge der Handelsstrasse"), t("SonderSiepunkte (Entdeckte Inseln/Karten)"), t("Anzahl Rohstoffkarten"),
            t("Anzahl grüne Karten"), t("Anzahl gelbe Karten"), t("Anzahl blaue Karten")};
            if (hasDragon()) {
                bubNam[3] = t("Gehobene Schätze");
            }
            if (hafenOption) {
                bubNam[3] = StaedteUndRitterBoard.this.translate("Hafenpunkte");
            }
            for (int i = 0; i < bubNam.length; i++) {
                this.userStats[i].setBubbleText(bubNam[i]);
            }
  

            this.validate();
        }

        /**
         * run decrements dispCount once per tick, and paint shows the speech text only while it is
         * above 0. Forty ticks therefore keep the text visible for forty animation steps.
         */
        public void setText(String txt) {
            tr.setText(txt);
            System.out.println("settext: dispcount "+dispCount);
            dispCount = 40;
        }

        /**
         * Remembers the hovered overlay image so that removePlayedCards keeps that card while its
         * bubble is open.
         */
        public void overlayClick(int nr) {
            bubbleImage = nr;
        }

        public int getOverlayClick() {
            return bubbleImage;
        }

        /**
         * Walks the list backwards so that removing an element never shifts one not yet visited. A
         * card is removed only while phase is at most 5, once it is older than CardTime, and when
         * it is not the hovered one.
         */
        public void removePlayedCards() {
            boolean changed = false;
            if (playedCards != null && spielernr > -1 && playedCards[spielernr] != null) {
                for (int i = playedCards[spielernr].size()-1; i > -1; i--) {
                    if (phase <= 5 && (Long) playedCardsTime[spielernr].elementAt(i) < System.currentTimeMillis() - CardTime &&  bubbleImage!=i) {
                        playedCards[spielernr].removeElementAt(i);
                        playedCardsTime[spielernr].removeElementAt(i);
                        changed = true;
                    }
                }
            }
            if (changed) {
                setOverlay(playedCards, playedCardsTime);
            }

        }

        /**
         * Builds parallel arrays of card image, tooltip and timestamp for this seat's played
         * cards. Each card title is centred at x 53 and y 20 on the card image. With no seat or an
         * empty list, the overlay is cleared and hidden.
         */
        public void setOverlay(IntVector[] vec, Vector[] tim) {
            if (spielernr != -1 && vec != null && vec.length != 0 && vec[spielernr] != null && vec[spielernr].size() != 0) {
                err("set over to " + vec[spielernr].size() + " elems");
                Image[] im = new Image[vec[spielernr].size()];
                String[] bub = new String[vec[spielernr].size()];
                long[] lt = new long[vec[spielernr].size()];
                for (int i = 0; i < vec[spielernr].size(); i++) {
                    err("add over" + vec[spielernr].elementAt(i));
                    lt[i] = (Long) tim[spielernr].elementAt(i);
                    Image[] imh = {fortschrittImg[vec[spielernr].elementAt(i)]};
                    Graphics g = imh[0].getGraphics();
                    g.setColor(Color.black);
                    g.setFont(ImageStore.infoFont);
                    g.drawString(fortschrittText[vec[spielernr].elementAt(i)], 53 - g.getFontMetrics().stringWidth(fortschrittText[vec[spielernr].elementAt(i)]) / 2, 20);
                    im[i] = imh[0];
                    bub[i] = cardInfoText[vec[spielernr].elementAt(i)][0];
                }
                cardPlayed.setData(im, bub, lt);
                cardPlayed.setActive(true);
                cardPlayed.validate();
            } else {
                cardPlayed.setData(null, null, null);
                cardPlayed.setActive(false);
                err("setOver to null");
            }
        }

        /**
         * Slot meaning: 0 points (open points while the game runs), 1 knight strength, 2 trade
         * route length (red for the holder), 3 scenario points, 4 resource count, 5 to 7 the three
         * card-kind counts.
         */
        public void setStatus() {
            if (!initialized) {
                return;
            }
            userStats[0].setValue((laufendesSpiel ? openpoints[spielernr] : points[spielernr]));
            
            userStats[3].setValue(retterPunkte[spielernr]);
            // Slot 3 shows special points plus treasures under the canal scenario, treasures alone
            // under dragon, and plain special points otherwise. hafenOption then overrides it with
            // harbour points, red for the holder.
            if (hasKanal()) {
                userStats[3].setValue(retterPunkte[spielernr] + schaetze[spielernr]);
            } else if (hasDragon()) {
                userStats[3].setValue(schaetze[spielernr]);
            } else {
                userStats[3].setValue(retterPunkte[spielernr]);
            }

            if (hafenOption) {
                userStats[3].setValue(hafenmeister[spielernr]);
                if (spielernr == hafenmeisterbes) {
                    userStats[3].setColor(Color.red);
                } else {
                    userStats[3].setColor(Color.black);
                }
            }

            userStats[2].setValue(handelsstr[spielernr]);
            if (spielernr == handelsstrbes) {
                userStats[2].setColor(Color.red);
            } else {
                userStats[2].setColor(Color.black);
            }
            userStats[4].setValue(anzahlrs[spielernr]);
            userStats[1].setValue(ritterStaerke[spielernr]);
            userStats[5].setValue(anzahlsonder[spielernr][0]);
            userStats[6].setValue(anzahlsonder[spielernr][1]);
            userStats[7].setValue(anzahlsonder[spielernr][2]);
        }

        /**
         * null hides the proposal. Otherwise the answer buttons are live for the playing user or
         * when this seat is the current player. OK is enabled only if, for each of the 8
         * resources, the local player holds at least what this seat asks for.
         */
        public void setTrade(int[] vs) {
            if (vs == null) {
                tradeVorschlag = false;
                trAns.setTrade(null);
                return;
            }
            tradeVorschlag = true;
            trAns.setTrade(vs);
            trAns.setActive(true);
            trAns.cancel.setHigh(false);
            trAns.ok.setHigh(false);
            trAns.cancel.setPressed(false);
            if (iAmPlaying || currentPlayer == spielernr) {
                trAns.cancel.enable();
                boolean zuwenig = false;
                for (int i = 0; i < 8; i++) {
                    if (meinerohstoffe[i] < angebot[spielernr][i]) {
                        zuwenig = true;
                    }
                }
                if (!zuwenig) {
                    trAns.ok.enable();
                }
            } else {
                trAns.cancel.disable();
                trAns.ok.disable();
            }
            trAns.validate();
        }

        /**
         * Shows this seat's answer to the local player's own offer: index 0 for accept, 1 for
         * reject.
         */
        public void setTradeAnswer(boolean ok) {
            trAns.setActive(true);
            if (ok) {
                trAns.setAnswer(0);
            } else {
                trAns.setAnswer(1);
            }
            trAns.validate();
        }

        /**
         * In phase 4 a click on an opponent's head is sent as a steal target, coded as row
         * spielernr - 10 with column -1.
         */
        public void userClick(int x, int y) {
            if (phase == 4 && iAmPlaying) {
                sendKoord(4, spielernr - 10, -1);
            }
        }

        /**
         * Cancel sends answer 2. OK, unless already answered with 1, checks resources; in phase 5
         * it closes the build and knight menus and loads the offer with uebernahme. If both the
         * get side (trade[0..7]) and the give side (trade[8..15]) are non-empty, the trade runs
         * with this seat as partner; otherwise the seat is stored as partner for later. An
         * existing answer 1 instead sends answer 1 again and hides the tool.
         */
        public void buttonPressed(BaseTool bt) {
            if (iAmId < 0) {
                return;
            }
            int id = bt.id;
            if (bt.equals(trAns.cancel)) {
                trAns.cancel.setHigh(true);
                playSound(17);
                sendTradeAnw(spielernr, 2);
                trAns.validate();
            }
            if (bt.equals(trAns.ok)) {
                if (angebotstatus[spielernr][iAmId] != 1) {
                    boolean zuwenig = false;
                    boolean substanz = false;
                    for (int i = 0; i < 8; i++) {
                        if (meinerohstoffe[i] < angebot[spielernr][i]) {
                            zuwenig = true;

                        }
                    }
                    if (!zuwenig && phase == 5) {
                        baupressed = false;
                        ritterpressed = false;
                        for (int i = 0; i < bauknopf.length; i++) {
                            bauknopf[i].unactivate();
                            bauknopf[i].disable();
                        }
                        for (int i = 0; i < ritterknopflength; i++) {
                            ritterknopf[i].unactivate();
                            ritterknopf[i].disable();
                        }
                        uebernahme(angebot[spielernr]);
                        for (int i = 0; i < 8; i++) {
                            if (trt.trade[i] > 0) {
                                substanz = true;
                            }
                        }

                        // The second loop runs only if the first found something to receive, so
                        // substanz ends true only when both sides of the trade hold cards.
                        if (substanz) {
                            substanz = false;
                            for (int i = 8; i < 16; i++) {
                                if (trt.trade[i] > 0) {
                                    substanz = true;
                                }
                            }
                        }
                        if (substanz) {
                            trAns.ok.setHigh(true);
                            executeTrade(trt, trt.trade, spielernr);
                        } else {
                            if (trt != null) {
                                trt.setTradePartner(spielernr);
                            }
                        }
                    }
                } else {
                    sendTradeAnw(spielernr, 1);
                    tradeVorschlag = false;
                    trAns.setActive(false);
                    trAns.ok.setHigh(false);
                }

                users[nr].validate();
            }
        }

        /**
         * Hides the panel and its trade tool when the seat is out of range or the board is not
         * initialized; otherwise it shows the panel.
         */
        public void setUnused() {
            boolean a = true;
            if (spielernr >= anzMitSpieler || spielernr < 0 || !initialized) {
                a = false;
                setActive(a);
                if (trAns != null) {
                    trAns.setActive(a);
                }
            }
            setActive(a);
        }

        /**
         * Draws nothing while inactive. The name is centred at x 75 in the seat colour, with the
         * turn marker during the first-phase blink. In phases 4 and 48 a robber icon marks seats
         * in robberVictems for the acting user. The three track slots and the metropolis crown are
         * also drawn.
         */
        public void paint(Graphics g) {
            if(!getActive()) return;
            g.drawImage(userStatusImg[0], 0, 0, null);
            if(spielernr>-1){
            g.setFont(ImageStore.info14Font);
            if (spielernr >= 0) {
                drawSizedBorderdString(g, farben[spielernr], Color.black, name, 75, 21, 135, true);
            } else {
                g.setColor(farben[spielernr]);
                g.drawString(name, 75 - g.getFontMetrics().stringWidth(name) / 2, 21);
            }
            if (spielernr == currentPlayer && sblink) {
                g.drawImage(userStatusImg[5], 60 - g.getFontMetrics().stringWidth(name) / 2, 6, 13, 19, null);
            }
            if ((phase == 4 || phase == 48) && rdblink && iAmId == currentPlayer && robberVictems[spielernr] == 1) {
                g.drawImage(bauwerkImg[zoom][35], 54 - g.getFontMetrics().stringWidth(name) / 2, 3, 25, 25, null);
            }
            for (int i = 0; i < 3; i++) {
                // A slot is skipped only during the off state of its blink, which happens only
                // when it is the blinking track of the blinking player.
                if (blinkAusbauPl != spielernr || blinkAusbau != i || ausblink) {
                    g.drawImage(userStatusImg[2 + i], 5 + i * 31, 92, null);
                    if (stadtausbau[spielernr][i] > 0) {
                        g.drawImage(stadtausbauImg[stadtausbau[spielernr][i]], 5 + i * 31, 92, null);

                        if (metropolenbes[i] == spielernr) {
                            g.drawImage(surImg[0][5], 3 + i * 31, 76, null);
                        }
                    }
                }
            }

            if (dispCount > 0) {
                tr.setGraphics(g);
                tr.paint();
            }
            }
        }

        /**
         * Clears the pending bubble request. A bubble of type 2 stays visible and the others are
         * hidden.
         */
        public void removeBubble(Object source) {
            bubbleRsInfo = -1;
            if (bubbleRs.getTyp() != 2) {
                bubbleRs.setActive(false);
            }
            master.repaint();
        }

        /**
         * Only for the team partner's seat. The bubble is placed at the panel offset plus the tool
         * offset and pushed back inside the board: if it would end past myHeight(), y becomes
         * myHeight() - height + 4, and x is clamped the same way. run shows it after the mouse has
         * rested.
         */
        public void setBubble(Object source, int x, int y, int attr) {
            if (teamGame && (partner == spielernr)) {
                lastMove = System.currentTimeMillis();
                bubbleRsInfo = spielernr;
                int px = this.x + ((BaseTool) source).x;
                int py = this.y + ((BaseTool) source).y;
                if (py + bubbleRs.height > myHeight()) {
                    py = myHeight() - bubbleRs.height + 4;
                }
                if (px + bubbleRs.width > myWidth()) {
                    px = myWidth() - bubbleRs.width + 4;

                }
                bubbleRs.setPlace(px, py);
                bubbleRs.toFront();
            }
        }
    }



    /**
     * Sets layout arrays from the current board size before init. init recomputes several of them,
     * so values here are only a first layout. If the room left after the chat (588), menu (118)
     * and arrows (90) is less than one card slot (114), only one card slot is kept.
     */
    @Override
    public void construct(Client master) {
        this.master = master;
        if (Settings.kiMode) // fuer KI muss es etwas geaendert werden:
            readTutorialFile();

        setTutorialDialogs(199, modusFlags, modusHead, modusText);
        for (int i = 0; i < 4; i++) {
            human[i] = true;
        }

        users = new StaedteUndRitterBoard.UserDisplay[3];

        zahl = new int[9][14];
        displayRemove[0] = -1;

        // Dice animation path: entry i is (-320 + 5i, -480 + 10i), so entry 19 is (-225, -290),
        // the end point paintAni uses.
        for (int i = 0; i < 20; i++) {
            w_ani_cor[i][0] = -320 + i * 5;
            w_ani_cor[i][1] = -480 + i * 10;
        }
        currentAni = new int[3];

        int chatSizeMinimum = 114;
        if (myWidth() - 588 - 118 - 90 < chatSizeMinimum) {
            skSize = 1;
            skRest = 0;
            chatSize = myWidth() - 118 - 204;
        } else
            chatSize = 588;
        menuXY = new int[]{0, myHeight() - 118, chatSize + 118, myHeight() - 118,
                118, 118, myWidth() - chatSize - 118, 118,
                118, myHeight() - 70, 0, 70,
                0, 26};
        userkor = new int[][]{{10, 120}, {myWidth() - 165, 90},
                {myWidth() - 165, myHeight() - 260}};

        baumenu = new int[]{225, myHeight() - 235};
        rittermenu = new int[]{225, myHeight() - 235};
        materialvorrat = new int[4][8];
        meinerohstoffe = new int[9];
        staedte = new byte[4][anzStaedte][2];
        abgegeben = new int[4][8];
        neueRS = new int[4][9];
        weg = new int[9];
        angebot = new int[4][16];
        kurs = new int[4][8];
        // Build costs per button index (0 settlement, 1 city, 2 road, 3 ship, 4 wall, 5 knight)
        // over resources 0 to 4. checkKosten compares them with meinerohstoffe in phase 5.
        kosten = new int[][]{new int[]{1, 1, 1, 1, 0}, new int[]{0, 0, 0, 2, 3}, new int[]{1, 1, 0, 0, 0},
                new int[]{1, 0, 1, 0, 0}, new int[]{0, 2, 0, 0, 0}, new int[]{0, 0, 1, 0, 1}};
        // Build buttons sit 71 pixels apart in one row; all y offsets are 0.
        bauknopfXY = new int[][]{new int[]{0, 71, 142, 213, 284, 355, 426}, new int[7]};
        // One played-card list and one timestamp list per actCards entry, so setOverlay can append
        // without null checks.
        for (int i = 0; i < actCards.length; i++) {
            playedCards[i] = new IntVector();
            playedCardsTime[i] = new Vector<>();
        }
        baublinkData[0] = -1;
    }

    /**
     * Scales the scenario offsets for zoom levels 1 and up from level 0. Integer division
     * truncates toward zero, so with a factor of 150 an offset of -18 becomes -27 and 27 becomes
     * 40.
     */
    @Override
    public void initkor(int z, int s) {
        super.initkor(z, s);
        // Koordinaten fuer die weiteren Zoomstufen aus Stufe 0 skalieren
        for (int k = 1; k < zoomStufen; k++) {
            surCor[k] = new int[surCor[0].length];
            for (int l = 0; l < surCor[0].length; l++) {
                surCor[k][l] = surCor[0][l] * zoomFaktoren[0][k] / 100;
            }
        }
        for (int k = 1; k < zoomStufen; k++) {
            surEckeCor[k] = new int[surEckeCor[0].length];
            for (int l = 0; l < surEckeCor[0].length; l++) {
                surEckeCor[k][l] = surEckeCor[0][l] * zoomFaktoren[0][k] / 100;
            }
        }
    }

    /**
     * True only for the listed scenario ids. hasSeeraeuber, hasExplore, hasDragon and hasKanal are
     * plain id lists of the same kind, and getData uses them to decide which optional fields a
     * message carries.
     */
    @Override
    public boolean hasShips() {
        if ((serverId == 19) || (serverId == 22) || (serverId == 23)
                || (serverId == 24) || (serverId == 25) || (serverId == 26)
                || (serverId == 27) || (serverId == 28) || (serverId == 29)
                || (serverId == 52) || (serverId == 53) || (serverId == 54)
                || (serverId == 37) || (serverId == 39) || (serverId == 58)
                || (serverId == 59) || (serverId == 60) || (serverId == 61)
                || (serverId == 63) || (serverId == 70) || (serverId == 71)
                || (serverId == 72) || (serverId == 81) || (serverId == 82)
                || (serverId == 83) || (serverId == 84) || (serverId == 85))
            return true;
        else
            return false;
    }

    public boolean hasSeeraeuber() {
        if ((serverId == 23) || (25 == serverId) || (26 == serverId)
                || (27 == serverId) || (28 == serverId) || (29 == serverId)
                || (52 == serverId) || (53 == serverId) || (54 == serverId)
                || (serverId == 37) || (serverId == 39) || (serverId == 59)
                || (serverId == 61) || (serverId == 63) || (serverId == 70)
                || (serverId == 71) || (serverId == 72) || (serverId == 81)
                || (serverId == 82) || (serverId == 83) || (serverId == 84)
                || (serverId == 85))
            return true;
        else
            return false;
    }

    public boolean hasExplore() {
        if ((serverId == 25) || (26 == serverId) || (52 == serverId)
                || (serverId == 37) || (serverId == 61) || (serverId == 70)
                || (serverId == 81) || (serverId == 82))
            return true;
        else
            return false;
    }

    public boolean hasDragon() {
        if ((serverId == 19) || (serverId == 22) || (serverId == 58))
            return true;
        else
            return false;
    }

    // liefert wahr fuer Schiffkanal
    public boolean hasKanal() {
        if ((serverId == 24) || (serverId == 60))
            return true;
        else
            return false;
    }

    /**
     * Reads the knight count at index i, then four elements per knight: int data, boolean data,
     * free places and displacement places. The list is emptied first, so knights missing from the
     * message disappear. It returns the index after the last element read, so with 2 knights it
     * consumes 9 elements.
     */
    public int receiveRitter(Data data, int i) {
        // empfangen alle Ritter und bauen auf
        int anz = (Integer) data.v.elementAt(i++);
        ritter.removeAllElements();
        for (int j = 0; j < anz; j++) {
            int[] intdata = (int[]) data.v.elementAt(i++);
            boolean[] booldata = (boolean[]) data.v.elementAt(i++);
            IntVector roads = (IntVector) data.v.elementAt(i++);
            IntVector away = (IntVector) data.v.elementAt(i++);

            new Ritter(intdata, booldata, roads, away);
        }
        return i;
    }

    /**
     * Chooses 5 knight buttons for the listed ids and 4 for the rest. It also sets whether ships
     * exist and where the barbarian ship is drawn; ids 23 and 59 turn ships back on after the
     * first test turned them off.
     */
    public void setPiratenKor() {
        if ((serverId == 22) || (serverId == 19) || (serverId == 24) || (serverId == 60) || (serverId == 58))
            ritterknopflength = 5;
        else
            ritterknopflength = 4;

        if ((serverId == 16) || (serverId == 21) || (serverId == 23) || (serverId == 24)
                || (serverId == 57) || (serverId == 59) || (serverId == 60) || (serverId == 103)) {
            schiffe = false;
            if ((serverId == 23) || (serverId == 59)) {
                schiffe = true;
                barbarenschiffXY[0] = 760;
                barbarenschiffXY[1] = 120;
            } else {
                if ((serverId == 24) || (serverId == 60))
                    schiffe = true;
                barbarenschiffXY[0] = 660;
                barbarenschiffXY[1] = 260;
            }
        } else {
            schiffe = true;
            barbarenschiffXY[0] = 760;
            barbarenschiffXY[1] = 120;
            if (serverId == 25) {
                barbarenschiffXY[0] = 590;
                barbarenschiffXY[1] = 100;
            }
        }
    }


	
	// applies an update from the server, dispatched by message type
	@Override
	public void getData(int typ, Data dat) {
		// c walks through dat.v. Every case must read elements in the exact order the server wrote
		// them, because one missing read shifts every later field.
		int c=0;	
		// The old phase, player and hand size are saved before the message overwrites them, so the
		// post-processing below can detect changes.
		oldphase=phase;
		oldcur=currentPlayer;
		if(iAmId>-1) oldcards=handkarten.size();
		switch (typ) {
		
		// case101 stays false while the layout loads so paint does not draw a half-set board.
		// setPiratenKor must run before initkor and initText because it sets the ship flag and
		// knight-button count these rely on.
		case 100: case101= false;
		pdat = (int[][])( dat.v.elementAt(c++));
		Zeilen = (Integer)dat.v.elementAt(c++);
		Spalten = (Integer)dat.v.elementAt(c++);
		serverId=((Integer)dat.v.elementAt(c++)).intValue();
		setPiratenKor();
		if(hasMoreCities()) anzStaedte=8; else anzStaedte=4;
		initkor(Zeilen,Spalten);
		zahl = (int[][]) (dat.v.elementAt(c++));
		rohstoff = (int[][]) (dat.v.elementAt(c++));
		raeuber = (int[]) (dat.v.elementAt(c++));
		raeuberToSet = (Integer)dat.v.elementAt(c++);
		hafen = (int[][]) (dat.v.elementAt(c++));
		hafenkante = (int[][][]) (dat.v.elementAt(c++));
		initText("siedlerPics/" + serverId + "/");
		case101=true;
		break;
		// Full game state. Seat-specific data (own resources, hand, possible placements) follows
		// only for players (iAmId > -1); the placement lists come only while it is the local
		// player's turn. Dragon and ship scenarios add fields at fixed points.
		case 101:
		for (int i = 0; i < 4; i++) {
			spielerName[i] = ((String)dat.v.elementAt(c++));
		}
		round = (Integer) dat.v.elementAt(c++);
		phase = (Integer) dat.v.elementAt(c++);
		anzMitSpieler = (Integer) dat.v.elementAt(c++);
		iAmId=((Integer)dat.v.elementAt(c++)).intValue();
		currentPlayer = (Integer) dat.v.elementAt(c++);
		zwischenPlayer = (Integer) dat.v.elementAt(c++);
		laufendesSpiel = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		aufbaustatus = ((Integer)dat.v.elementAt(c++)).intValue();
		handelsstrlen = (Integer) dat.v.elementAt(c++);
		rittermacht = (Integer) dat.v.elementAt(c++);
		handelsstrbes = (Integer) dat.v.elementAt(c++);
		rittermachtbes = (Integer) dat.v.elementAt(c++);
		
		openpoints = (int[]) (dat.v.elementAt(c++));
		wuerfelz = (int[]) (dat.v.elementAt(c++));
		raeuber = (int[]) (dat.v.elementAt(c++));
		raeuberToSet = (Integer)dat.v.elementAt(c++);
		handelsstr = (int[]) (dat.v.elementAt(c++));
		c=receiveRitter(dat,c);
		// iAmPlaying must be set here, before the conditional reads below, because it decides
		// whether the placement lists are present in the message.
		if (currentPlayer == iAmId && iAmId!=-1)
			iAmPlaying= true;
		else
			iAmPlaying= false;
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		anzahlsonder = (int[][]) (dat.v.elementAt(c++));
		neueRS = (int[][]) (dat.v.elementAt(c++));
		// robberVictems is read only when the element after next is an int array, so messages
		// without it still line up.
		if(dat.v.elementAt(c+1) instanceof int[])
			robberVictems = (int[]) (dat.v.elementAt(c++));
		if(iAmId>-1) {
			meinerohstoffe = (int[]) (dat.v.elementAt(c++));
			handkarten = (IntVector)(dat.v.elementAt(c++));
			if(iAmPlaying) {
				possibleStreets = (byte[][]) (dat.v.elementAt(c++));
				possibleVillages = (int[]) (dat.v.elementAt(c++));
				possibleCities = (int[]) (dat.v.elementAt(c++));
				possibleKnights = (int[]) (dat.v.elementAt(c++));
				if( hasDragon()) { //drachenland 
					westenVertreiben= (IntVector)(dat.v.elementAt(c++));
					schatzRitter= (Integer)(dat.v.elementAt(c++));
				}
				if(hasShips()) { //seefahrer
					possibleShipMovements = (byte[][]) (dat.v.elementAt(c++));
				}
			}
		}
		barbaren=(int[])(dat.v.elementAt(c++));
		metropolenpos=(int[][])(dat.v.elementAt(c++));
		metropolenbes=(int[])(dat.v.elementAt(c++));
		retterPunkte=(int[])(dat.v.elementAt(c++));
		stadtausbau=(int[][])(dat.v.elementAt(c++));
		abriss=(IntVector[])(dat.v.elementAt(c++));
		mauern=(int[][][])(dat.v.elementAt(c++));
		ritterStaerke=(int[])(dat.v.elementAt(c++));
		haendler=(int[])(dat.v.elementAt(c++));
		// Ship scenarios carry two ship-move flags, and pirate scenarios add the pirate position
		// and its pending flag. Without pirates the position becomes a new two-element array.
		if(schiffe) { //seefahrer
			movingShip= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			move= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			if(hasSeeraeuber()) {
				seeraeuber=(int[])(dat.v.elementAt(c++));		
				setseeraeuber= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			}else seeraeuber=new int[2];
		}
		// The barbarian flag is optional, read only if elements remain.
		if(c<dat.v.size()) barbarenErfolgt=((Boolean)(dat.v.elementAt(c++))).booleanValue();
		break;
		
		// State after a build or action: stock, knights, pieces, rates, hand data and scenario
		// extras, in server order. The harbour fields are read only if present, and hafenOption is
		// cleared otherwise.
		case 102:
			
		phase = (Integer) dat.v.elementAt(c++);
		aufbaustatus = ((Integer)dat.v.elementAt(c++)).intValue();
		materialvorrat = (int[][]) (dat.v.elementAt(c++));
		c=receiveRitter(dat,c);
		siedlungen = (int[][][]) dat.v.elementAt(c++);
		strassen = (byte[][][]) dat.v.elementAt(c++);
		staedte = (byte[][][]) dat.v.elementAt(c++);
		kurs = (int[][]) (dat.v.elementAt(c++));
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		anzahlsonder = (int[][]) (dat.v.elementAt(c++));

		if (iAmId>-1) {
			meinerohstoffe= (int[])(dat.v.elementAt(c++));
			handkarten = (IntVector)(dat.v.elementAt(c++));
			if(iAmPlaying) {
				possibleStreets= (byte[][])(dat.v.elementAt(c++));
				possibleVillages=(int[])(dat.v.elementAt(c++));
				possibleCities=(int[])(dat.v.elementAt(c++));
				possibleKnights=(int[])(dat.v.elementAt(c++));
				if( hasDragon()) { //drachenland 
					westenVertreiben= (IntVector)(dat.v.elementAt(c++));
					schatzRitter= (Integer)(dat.v.elementAt(c++));
				}
				if(hasShips()) { //seefahrer
					possibleShipMovements = (byte[][]) (dat.v.elementAt(c++));
				}

			}
		}
		metropolenpos=(int[][])(dat.v.elementAt(c++));
		metropolenbes=(int[])(dat.v.elementAt(c++));
		stadtausbau=(int[][])(dat.v.elementAt(c++));
		abriss=(IntVector[])(dat.v.elementAt(c++));
		mauern=(int[][][])(dat.v.elementAt(c++));
		ritterStaerke=(int[])(dat.v.elementAt(c++));

		haendler=(int[])(dat.v.elementAt(c++));
		removeTyp=((Integer)dat.v.elementAt(c++)).intValue();
		barbaren=(int[])(dat.v.elementAt(c++));

		openpoints = (int[]) (dat.v.elementAt(c++));


		handelsstrlen = (Integer) dat.v.elementAt(c++);


		handelsstrbes = (Integer) dat.v.elementAt(c++);

		handelsstr = (int[]) (dat.v.elementAt(c++));

		raeuberToSet = (Integer)dat.v.elementAt(c++);
		
		if(schiffe) { //seefahrer
			if(hasExplore()) {
				siegpunktCor=(int[][][])(dat.v.elementAt(c++));
			}
			movingShip= ((Boolean)dat.v.elementAt(c++)).booleanValue();
			move= ((Boolean)dat.v.elementAt(c++)).booleanValue();
		}
		
		if( hasHafenmeister() && c<dat.v.size()) {
			hafenOption=true;
			hafenmeister=  (int[])(dat.v.elementAt(c++));
			hafenmeisterbes=(Integer)dat.v.elementAt(c++);
		}else hafenOption=false;
		break;
		// Dice result and robber discards. If the board is not yet initialized the handler waits
		// 100 ms.
		case 103:
		phase =(Integer)dat.v.elementAt(c++);
		wuerfelz = (int[]) (dat.v.elementAt(c++));
		abgeben = (boolean[]) (dat.v.elementAt(c++));
		abgabeanzahl = (int[]) (dat.v.elementAt(c++));
		abgegeben = (int[][]) (dat.v.elementAt(c++));
		neueRS = (int[][]) (dat.v.elementAt(c++));
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		raeuberToSet = (Integer)dat.v.elementAt(c++);
		if (iAmId>-1) meinerohstoffe = (int[]) dat.v.elementAt(c++);
		if(!initialized) {
			try {Thread.sleep(100);} catch(Exception e) {};
		}
		
		break;
		// actCards is swapped in first, and the old array is kept so setOverlay can append only
		// the cards that changed since the last message.
		case 104:
			phase =(Integer)dat.v.elementAt(c++);
		anzahlsonder = (int[][]) dat.v.elementAt(c++);
		int[] oldCards = actCards;
		actCards = (int[]) (dat.v.elementAt(c++));
		passbar = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		if(initialized) setOverlay(oldCards, actCards);
		
		if (iAmId>-1){
			handkarten= (IntVector)dat.v.elementAt(c++);
			strasseentfernFlag= (long[])(dat.v.elementAt(c++));
			if(c<dat.v.size()) ritterentfernFlag =(boolean[])(dat.v.elementAt(c++));
			if(c<dat.v.size()) allImpossible =((Boolean)dat.v.elementAt(c++)).booleanValue();
		};
		
		break;
		case 105: phase =(Integer)dat.v.elementAt(c++);
		neueRS = (int[][]) (dat.v.elementAt(c++));
		anzahlrs = (int[]) (dat.v.elementAt(c++));
		if (iAmId>-1) meinerohstoffe = (int[]) dat.v.elementAt(c++);
		break;
		// The previous own offer is kept in oldangebot so that setTradeStuff can tell whether the
		// offer changed.
		case 106:
			if(iAmId>-1) oldangebot=angebot[iAmId];
		angebot = (int[][]) (dat.v.elementAt(c++));
		angebotstatus = (int[][]) (dat.v.elementAt(c++));
		changed = (boolean[]) (dat.v.elementAt(c++));
		setAngebote();
		break;
		
		// Gold choice. wPhaseF 16 and wInfoF 0 mark the request; setWindowFunktion opens the gold
		// tool in phase 16.
		case 107: phase =(Integer)dat.v.elementAt(c++);
		goldanz = (int[]) (dat.v.elementAt(c++));
		goldgrund= (int[]) (dat.v.elementAt(c++));
		wPhaseF=16;
		wInfoF=0;
		break;
		// Phase 18 carries a number-chip swap in wInfo: bits 0 to 3 and 4 to 7 are row and column
		// of the first chip, bits 8 to 15 the second chip, bits 16 to 19 the new chip number. For
		// example 0x72453 gives chips (3, 5) and (4, 2) and number 7. It is shown only to
		// non-playing users; any other wPhase is queued as a window.
		case 108: {
			int wPhase=(Integer)dat.v.elementAt(c++);
			Long wInfo=(Long)dat.v.elementAt(c++);
			if(wPhase==18) { //chipwechsel
				if(!iAmPlaying) {
					long wi=wInfo.longValue();
					chipwechsel[0][0]=(int)wi&0xF;
					chipwechsel[0][1]=(int)(wi>>4)&0xF;
					chipwechsel[1][0]=(int)(wi>>8)&0xF;
					chipwechsel[1][1]=(int)(wi>>12)&0xF;
					neuChipG=(int)(wi>>16)&0xF;
					blinkCount=0;
				}
			}else {
				windowClosed=false;
				windowP.addElement(wPhase);
				windowI.addElement(wInfo);
			}
		}
		break;
		// Game end: closes every queued window (only when initialized, since closeWindow uses the
		// tools) and queues window 1000, which setWindow shows as the result.
		case 109:
		
		laufendesSpiel = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		
		gewinner=(Integer)dat.v.elementAt(c++);
		points = (int[]) (dat.v.elementAt(c++));
		openpoints = (int[]) (dat.v.elementAt(c++));
		retterPunkte=(int[])(dat.v.elementAt(c++));
		sieger = (boolean[]) (dat.v.elementAt(c++));
		userneu=true;
		if(initialized) 
			while(windowP.size()>0) closeWindow();
		windowP.addElement(1000);
		windowI.addElement(new Long(0));
		if( hasKamele() && karawaneShow!=null) karawaneShow.stop();
		break;
		// Clears the floating piece when no ship is being moved or in phase 5, and shows the ship
		// piece (seT 4) while a ship is being moved or in phase 62 for the playing user.
		case 110:
		setzen = ((Boolean)dat.v.elementAt(c++)).booleanValue();
		if(move || !movingShip || phase==5) 	
			{seX=-1;seY=-1;seT=-1;}
		
		if(!move && movingShip || (phase==62 && iAmPlaying))	
		{
			seX=200;
			seT=4;
		}
		break;
		// Sound 5 also closes the current info window.
		case 111:
			{
			int s=((Integer)dat.v.elementAt(c++)).intValue();
			playSound(s);
			if(s==5) {
				if (info != null) {
					closeWindow();
					info.setActive(false);
					infoMatrix.setActive(false);
				}
			}
		}
		break;
		case 112: phase =(Integer)dat.v.elementAt(c++);
		rohstoff = (int[][]) (dat.v.elementAt(c++));
		break;
		case 113:
		phase =(Integer)dat.v.elementAt(c++);
		possibleChips= (int[]) (dat.v.elementAt(c++));
		break;
		// New chips: neuChip 1 and altblinkCount 0 start the chip blink in run and paintField.
		case 114:
		phase =(Integer)dat.v.elementAt(c++);
		zahl = (int[][]) (dat.v.elementAt(c++));
		neuChips =(int[][])(dat.v.elementAt(c++));
		neuChip=1;
		altblinkCount=0;
		if(neuChips!= null) System.out.println("neuChips[0][0]"+
				neuChips[0][0]+"neuChips[0][1]"+neuChips[0][1]+
				"neuChips[1][0]"+neuChips[1][0]+"neuChips[1][1]"+neuChips[1][1]
				);
		break;
		// Animation parameters are stored here; the animation itself starts after super.getData.
		case 116:
		as=(int[])dat.v.elementAt(c++);
		rsAniplayed=false;
		closeWindow();
		break;
		case 117: history.addElement(dat.v);
		break;
		case ANIBLINK: baublinkData=(byte[])dat.v.elementAt(c++);
		baublinkCount=0;
		baublink=false;
		break;
		case ANIREMOVEBLINK: remblinkData=(byte[])dat.v.elementAt(c++);
		remblinkCount=0;
		remblink=false;
		break;
		case 120: dispRules=(((Boolean)dat.v.elementAt(c++)).booleanValue());
		if(regeln!= null && dispRules) {
				regeln.setActive(true);
				regeln.toFront();
			}
			gameMode=(Integer) dat.v.elementAt(c++);
			dispRules=false;
			break;
		case 121:
			phase =(Integer)dat.v.elementAt(c++);
			gewonnen= (boolean[]) dat.v.elementAt(c++);
			break;
		case 122:
			phase =(Integer)dat.v.elementAt(c++);
			verloren= (boolean[]) dat.v.elementAt(c++);
			break;
		case 123:
			phase =(Integer)dat.v.elementAt(c++);
			abgabeKarten= (boolean[]) dat.v.elementAt(c++);
			break;
		case 124: phase =(Integer)dat.v.elementAt(c++);
		zwischenPlayer=(Integer)dat.v.elementAt(c++);
		vertreibRitter= (Integer)dat.v.elementAt(c++);
		c=receiveRitter(dat,c);
		ritterStaerke=(int[])(dat.v.elementAt(c++));
		if(iAmPlaying) {
			possibleStreets= (byte[][])(dat.v.elementAt(c++));
			possibleVillages=(int[])(dat.v.elementAt(c++));
			possibleCities=(int[])(dat.v.elementAt(c++));
			possibleKnights=(int[])(dat.v.elementAt(c++));
			if( hasDragon()) { //drachenland 
				westenVertreiben= (IntVector)(dat.v.elementAt(c++));
				schatzRitter= (Integer)(dat.v.elementAt(c++));
			}
			if(hasShips()) { //seefahrer
				possibleShipMovements = (byte[][]) (dat.v.elementAt(c++));
			}
		}
			break;
		case 125: phase =(Integer)dat.v.elementAt(c++);
			handelsmeisterOpfer= (Integer)dat.v.elementAt(c++);
			if(handelsmeisterOpfer>-1) fremderohstoffe=(int[])(dat.v.elementAt(c++));
			break;
		case 126: phase =(Integer)dat.v.elementAt(c++);
			zwischenPlayer=(Integer)dat.v.elementAt(c++);
			mehrSp=  (boolean[])(dat.v.elementAt(c++));		
			done =  (boolean[])(dat.v.elementAt(c++));		
			hochzeitAbgabe =  (boolean[])(dat.v.elementAt(c++));		
			break;
		case 127: phase =(Integer)dat.v.elementAt(c++);
			spionOpfer=(Integer)dat.v.elementAt(c++);
			if(spionOpfer>-1) fremdehandkarten=(IntVector)(dat.v.elementAt(c++));
			break;
		case 128: wPhaseF=(Integer)dat.v.elementAt(c++);
			wInfoF=(Long)dat.v.elementAt(c++);
			break;
		case 129: phase =(Integer)dat.v.elementAt(c++);
			schaetze=(int[])(dat.v.elementAt(c++));
			schatzPosition =(byte[][])(dat.v.elementAt(c++));
			schatzFelderPosition =(byte[][])(dat.v.elementAt(c++));
			westenVertreiben=(IntVector)(dat.v.elementAt(c++));
			openpoints=(int[])(dat.v.elementAt(c++));
			break;
		case 130: phase =(Integer)dat.v.elementAt(c++);
			schaetze=(int[])(dat.v.elementAt(c++));
			kanal=(IntVector)(dat.v.elementAt(c++));
			kanalFertig=(Boolean)dat.v.elementAt(c++);
			openpoints=(int[])(dat.v.elementAt(c++));
			break;
		case 131: //statistik
			zahlGefallen=(int[])(dat.v.elementAt(c++));
			spezialGefallen=(int[])(dat.v.elementAt(c++));
			rsErtrag=(int[])(dat.v.elementAt(c++));
			spielerGesperrt=(int[][])(dat.v.elementAt(c++));
			spielerErtrag=(int[][][])(dat.v.elementAt(c++));
			spielerVerlust=(int[][][])(dat.v.elementAt(c++));
			setStatTool();
			break;
		// Partner cards go into three rows: below 10, above 15, and 10 to 15. The first pass
		// counts so each row can be sized exactly, the second fills them. Cards 3, 12 and 20 give
		// one card in each row.
		case TEAMDATA: {
			teamGame=((Boolean)dat.v.elementAt(c++)).booleanValue();
			partner=(Integer)dat.v.elementAt(c++);
			partnerRohstoffe=  (int[])(dat.v.elementAt(c++));
			partnerKarten=  (IntVector)(dat.v.elementAt(c++));
			if(bubbleRs!=null) {
				bubbleRs.setSpielerId(teamGame ? partner: -1);
				bubbleRs.setRs(partnerRohstoffe);
				bubbleRs.setFortschritt(partnerKarten);
				bubbleRs.validate();
			}
			int[]ce=new int[3];
			for(int j=0;j<partnerKarten.size();j++) {
				int kart=partnerKarten.elementAt(j);
				if(kart<10) ce[0]++;
				else if(kart>15) ce[2]++;
				else ce[1]++;
			}
			for(int j=0;j<3;j++) partnerFortschrittskarten[j]= new int[ce[j]];
			ce=new int[3];
			for(int j=0;j<partnerKarten.size();j++) {
				int kart=partnerKarten.elementAt(j);
				if(kart<10) partnerFortschrittskarten[0][ce[0]++]=kart;
				else if(kart>15) partnerFortschrittskarten[2][ce[2]++]=kart;
				else partnerFortschrittskarten[1][ce[1]++]=kart;
			}
		}break;
		
		case KARAWANEDATA: //kamele
			phase =(Integer)dat.v.elementAt(c++);
			restKamele=(Integer)dat.v.elementAt(c++);
			zwischenPlayerKara=(Integer)dat.v.elementAt(c++);
			kamele=  (byte[][])(dat.v.elementAt(c++));
			kamelBauplaetze=  (int[][])(dat.v.elementAt(c++));
			kamelWunsch=  (int[][])(dat.v.elementAt(c++));
			spenden=  (IntVector[])(dat.v.elementAt(c++));
			abstimmungDone=  (boolean[])(dat.v.elementAt(c++));
			abstimmungAktiv=  (boolean[])(dat.v.elementAt(c++));
			endTime=  (Long)(dat.v.elementAt(c++));
			spendeDone=  (boolean[])(dat.v.elementAt(c++));
			System.err.println("got endTime="+endTime);
			break;
		case 150:{
			int p= ((Integer)dat.v.elementAt(c++)).intValue();
			int sc= ((Integer)dat.v.elementAt(c++)).intValue();
			setShortCut(p,sc);
			break;
		}
		case 200:pdat = (int[][])( dat.v.elementAt(c++));		
		break; 
		case 201: human = (boolean[]) dat.v.elementAt(c++);
		kipdat= (int[])(dat.v.elementAt(c++));	
		break;
		case 202: kipdat= (int[])(dat.v.elementAt(c++));	
		break;
		// Reads index 0 directly, not through c.
		case 911: {
				int i=((Integer)dat.v.elementAt(0)).intValue();
				if(einsteigWindow!=null) {
					einsteigWindow.setData(i,dat);
					if(einsteigWindow.isOpen()) {einsteigWindow.validate();
						einsteigWindow.setActive(true);}
				}
			break;
		}	
		}
		// The base class processes the same message after these fields are set.
		super.getData(typ,dat);
		// Shared post-processing for every message except 998. Message 116 only starts its
		// animation; messages 117 and ANIBLINK skip the UI rebuild.
		if (typ != 998) {
		if(typ==116) {if(as[0]>-1) {playAni(as,0);
		playSound(as[3]);}
			else got101=true;
		} else if(typ!=117 && typ!=ANIBLINK) {
			if (typ != 110)
				setzen = true;
			sum = wuerfelz[0] + wuerfelz[1];
			// When cards were removed and the pointer is past the last full view, it moves back.
			// With 5 cards, 4 slots and pointer 3, it becomes 1.
			if(oldcards>handkarten.size() && skPointer>handkarten.size()-skSize) 
				if(handkarten.size()>skSize) skPointer=handkarten.size()-skSize; else skPointer=0;
			// A new card scrolls to the end so it is visible: with 6 cards and 4 slots the pointer
			// becomes 2.
			if(oldcards<handkarten.size()) //nachkauf
				if(handkarten.size()>skSize) skPointer=handkarten.size()-skSize; else skPointer=0;
			setUserData();
			setTradeStuff();
			
			// On a change of turn the queued windows belong to the previous player and are
			// dropped.
			if(oldcur!=currentPlayer) {
				windowP.removeAllElements();
				windowI.removeAllElements();
				if(initialized) {schatzFenster.setActive(false);
				}
			}
			
			// Phase 1 starts a new turn: animations, blink counters, the build choice and the
			// floating piece are reset.
			if (phase==1) {
				got101=false;
				beendbar=false;
				blinkCount = 0;
				sblinkCount = 0;
				wPhaseF=-1;
				wInfoF=-1;
				altblink = false;
				neuChip = 0;
				ritterBlink = true;
				blinkRitter = 0;
				rblinkCount = 0;
				ausblink=true;
				blinkAusbau=-1;
				blinkAusbauPl=-1;
				tobuild=-1;
				seX=-1;seY=-1;seT=-1;
				rsAni = false;
				baublinkCount=0;
				baublink=true;
				remblinkCount=0;
				remblink=true;
				if(initialized) {
					setResourceView();
					
				}
			}
			// Refreshes the statistics window when phase 1 ends while it is open.
			if(oldphase==1 && phase!=1 && stats!=null && stats.getActive())
				sendStatsReq();
			if(phase==3) {raeuberselected=0;
			}
			if(initialized) {
				setupButtons();
				if(!iAmPlaying) cardPlayFenster.getTextButton("Spielen").setActive(false);
			}
			// Tutorial scenario 16: scripted dialogs and builds during the set-up rounds.
			if(tutorialModus == 2 && serverId == 16 && phase == 0 && iAmPlaying) {

				if(round == 2 && aufbaustatus == 0) {
					showTutorialDialog(72, 300);
				}
				else if(round == 2 && aufbaustatus == 1) {
					sendBau(1, 3, 8, 5, 2);
				}
				else if(round == 3 && aufbaustatus == 0) {
					showTutorialDialog(73, 300);
				}
				else if(round == 3 && aufbaustatus == 1) {
					showTutorialDialog(74, 300);
				}
			}
		}}
	}



	/**
	 * Answers tutorial dialogs 72 to 74 with scripted builds before the base class handles them.
	 */
	@Override
	public void tutorialOk(int id) {
		System.err.println("pressed "+id+" "+tutorialPack.modusWaitQue.toString());
		if(id==72) sendBau(1,1,8,5);
		if(id==73) sendBau(1,2,9,3);
		if(id==74) {
			sendBau(1,3,9,3,0);
			showTutorialDialog(75,300);
		}
		super.tutorialOk(id);
	}

	/**
	 * The trade tool uses three 8-wide sections: trade[0..7] received, trade[8..15] given,
	 * trade[16..23] holdings after the trade. It refreshes only when the server flagged a change
	 * for the local player.
	 */
	public void setTradeStuff() {
		if (trt != null && iAmId>-1) {
			if(changed[iAmId]) {
			    for (int i = 0; i < trt.size; i++) {
					if (iAmId>-1)
					    trt.kurs[i] = kurs[iAmId][i];
				}
				// In these phases the tool is reset to plain holdings when the phase just changed
				// or the tool is closed, so a half-built trade from another phase is dropped.
				if (phase == 2 || phase == 55 || phase==59 || phase==58 || phase == 10 || phase == 11) {
					if (!(oldphase == phase) || !trt.getActive()) {
						for (int i = 0; i < 8; i++) {
							trt.trade[16+i] = meinerohstoffe[i];
							trt.trade[8+i] = 0;
							trt.trade[0+i] = 0;
						}
					}
				} else if (iAmId>-1) {
					if (!trt.getActive()) {
						for (int i = 0; i < 8; i++) {
							trt.trade[16+i] = meinerohstoffe[i];
							trt.trade[8+i] = 0;
							trt.trade[0+i] = 0;
						}
					} else {
						// refill the trade tool only when the offer or the own resources changed
						boolean change = false;
						for (int i = 0; i < trt.size; i++) {
							if (oldangebot[i] != angebot[iAmId][i]) {
								change = true;
							}
							// Holdings = own + received - given, so own = holdings + given -
							// received; any mismatch means the server changed the local player's
							// resources.
							if (meinerohstoffe[i] != (trt.trade[(2*trt.size)+i] + trt.trade[trt.size+i] - trt.trade[i])) {
								change = true;
							}
						}
						if (change) {
							for (int i = 0; i < 8; i++) {
								// Reloads the own offer: with 4 of resource 0, giving 1 and
								// receiving 0, holdings show 3.
								trt.trade[16+i] = (meinerohstoffe[i] - angebot[iAmId][i + 8] + angebot[iAmId][i]);
								trt.trade[8+i] = angebot[iAmId][i + 8];
								trt.trade[0+i] = angebot[iAmId][i];
							}
						}
					}
				}
			}
		}
		if(resV!=null) resV.setResource();
    }

	/**
	 * Revalidates each user display and its trade tool so their graphics match the new state.
	 */
	public void userValidate() {
		for (int i=0;i<3;i++) {
			if(users[i]!=null) {
				((StaedteUndRitterBoard.UserDisplay)users[i]).validate();
                ((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.validate();
			}
		}
	}

	/**
	 * Appends to a seat's played-card list only when its entry changed to a card (not -1),
	 * stamping the current time for the expiry in removePlayedCards. Viewers update only the
	 * opponents' overlays.
	 */
	public void setOverlay(int[] oldCards, int[] actCards) {
		for(int i=0;i<actCards.length;i++) {
			if(actCards[i]!=-1 && oldCards[i]!=actCards[i]) {
				playedCards[i].addElement(actCards[i]);
				playedCardsTime[i].addElement(new Long(System.currentTimeMillis()));
			}
		}
		for(int i=0;i<3;i++) {
			if(users[i]!=null)
			((StaedteUndRitterBoard.UserDisplay)users[i]).setOverlay(playedCards,playedCardsTime);
		}
		if(iAmId==-1) return; 
		setOverlay(playedCards,playedCardsTime);
	}

	/**
	 * Overlay for the local player's own played cards, built like UserDisplay.setOverlay. iAmId
	 * must be at least 0 here; the caller returns first for viewers.
	 */
	public void setOverlay(IntVector[] playedCards, Vector[] playedCardsTime) {
		if(playedCards==null || playedCards.length==0 || playedCards[iAmId]==null || playedCards[iAmId].size()==0)  {
			cardPlayed.setData(null,null,null);
			cardPlayed.setActive(false);
			err("setOver to null");
			return;
		}
		err("set over to "+playedCards[iAmId].size()+" elems");
		Image[] im = new Image[playedCards[iAmId].size()];
		String[] bub = new String[playedCards[iAmId].size()];
		long[] lt = new long[playedCards[iAmId].size()];
		for(int i=0;i<playedCards[iAmId].size();i++) {
			err("add over"+ playedCards[iAmId].elementAt(i));
			lt[i] = ((Long)playedCardsTime[iAmId].elementAt(i)).longValue();
			Image[] imh = {fortschrittImg[playedCards[iAmId].elementAt(i)]};
			Graphics g = imh[0].getGraphics();
			g.setColor(Color.black);
			g.setFont(ImageStore.infoFont);
			g.drawString(fortschrittText[playedCards[iAmId].elementAt(i)],53-(g.getFontMetrics().stringWidth(fortschrittText[playedCards[iAmId].elementAt(i)])/2),20);
			g.dispose();
			im[i] = imh[0];
			bub[i] = cardInfoText[playedCards[iAmId].elementAt(i)][0];
		}
		cardPlayed.setData(im,bub,lt);
		cardPlayed.setActive(true);
		cardPlayed.validate();
	}

	/**
	 * Maps the three opponent displays to seats, counted from the own seat. With 4 players and
	 * iAmId 2, displays 0 to 2 show seats 3, 0, 1. With 3 players display 0 shows (1 + ia) % 3,
	 * display 1 shows (2 + ia) % 3, and display 2 gets seat 3, which is then hidden because it is
	 * not below anzMitSpieler.
	 */
	public void setUserData() {
	    try {
		if (users != null && laufendesSpiel) {
			int sm = iAmId;
			if (sm < 0) sm = 0;
			if (userBox != null) {
				userBox.setData(pdat[sm]);
				if (!human[sm]) {
					if (!kiInit[sm]) {
						kiInit[sm] = userBox.kiInit(true,spielerName[sm]);
						userBox.setActive(true);
						userBox.setPlace(menuXY[0]+4+11-14,menuXY[1]-25-87,115,87);
					}
					userBox.setStimmung(kipdat[sm]);
				}
			}
			for (int i = 0; i < 3; i++) {
				if (users[i] != null) {
					// seat shown in this display, counted from the own seat
					int ia = iAmId;
					int s = -1;
					if (iAmId == -1) ia = 0;
					if (anzMitSpieler == 4)
						s = ((1 + i) + ia) % 4;
					else {
						if (i == 0)
							s = ((1) + ia) % 3;
						if (i == 1)
							s = ((2) + ia) % 3;
						if (i == 2) s = 3;
					}
					users[i].setSpieler(s, spielerName[s], pdat[s]);
					if (!human[s] && ((StaedteUndRitterBoard.UserDisplay)users[i]).userBild != null && s<anzMitSpieler) {
						if (!kiInit[s]) {
							kiInit[s] = ((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.kiInit(true,spielerName[s]);
							((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.setActive(true);
							((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.setPlace(20,-87,115,87);
						}
						((StaedteUndRitterBoard.UserDisplay)users[i]).userBild.setStimmung(kipdat[s]);
					}
					((StaedteUndRitterBoard.UserDisplay)users[i]).setStatus();
					((StaedteUndRitterBoard.UserDisplay)users[i]).setUnused();
					if (s<anzMitSpieler) {
						users[i].setActive(true);
						master.chatTool.setBubbler(users[i].name,(i==0)? users[i].x+110 : users[i].x-10,users[i].y-60,(i==0)? 1 : 2,200);
						master.chatTool.toFront();
					} else users[i].setActive(false);
				}
			}
		}
		if (userBox != null)
			master.chatTool.setBubbler(spielerName[(iAmId > -1)? iAmId : 0],userBox.x+80,userBox.y,0,200);
		if (users[1] != null) {
			master.chatTool.setBubbler("*MAIN*",myWidth()-210,users[1].y+users[1].height+100,0,200);
		}
	    } catch (RuntimeException e) {
	        e.printStackTrace();
	    }
	}

	/**
	 * angebotstatus[from][to] is read as a grid. A diagonal entry of 1 means that player has an
	 * open offer. An entry [other][me] of 1 or 2 is shown as that player's accept or reject of the
	 * own offer; [me][other] of 2 or 1 highlights the own cancel or OK on their proposal.
	 */
	public void setAngebote() {
		for (int i=0;i<3;i++) {
			if(users!=null && users[i]!=null) {
				if(((StaedteUndRitterBoard.UserDisplay)users[i]).trAns!=null && iAmId>-1) if(users[i].spielernr>-1) {
					users[i].setSpielerName(spielerName[users[i].spielernr]);
					((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.setActive(false);
					if(users[i].name.length()>0) {
						if(angebotstatus[users[i].spielernr][iAmId]==2 && angebotstatus[iAmId][iAmId]==1) {
							((StaedteUndRitterBoard.UserDisplay)users[i]).setTradeAnswer(false);
						}
						else if(angebotstatus[users[i].spielernr][iAmId]==1 && angebotstatus[iAmId][iAmId]==1) {
							((StaedteUndRitterBoard.UserDisplay)users[i]).setTradeAnswer(true);
						}
						if(angebotstatus[users[i].spielernr][users[i].spielernr]==1) {
							((StaedteUndRitterBoard.UserDisplay)users[i]).setTrade(angebot[users[i].spielernr]);
							((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.cancel.setHigh(false);
							((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.cancel.setHigh(false);
							if(angebotstatus[iAmId][users[i].spielernr]==2) ((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.cancel.setHigh(true);
							else if(angebotstatus[iAmId][users[i].spielernr]==1) ((StaedteUndRitterBoard.UserDisplay)users[i]).trAns.ok.setHigh(true);

						} else ((StaedteUndRitterBoard.UserDisplay)users[i]).setTrade(null);
						if(phase==1) ((StaedteUndRitterBoard.UserDisplay)users[i]).setActive(false);
					}
				}
			}
		}
		userValidate();
	}

	/*-------------------------------------------------------------	Graphics stuff	-------------------------------------------------------------*/
	public void setCursor() {
		// Starts from the default cursor and overrides by build choice, then by phase. Later tests
		// win, so the phase rules take precedence.
		setCursor(siedlercursor[0]);
		if(phase==5 && !bauknopf[0].getActive()) tobuild=-1;
		if(tobuild>0 && tobuild<5) {setCursor(siedlercursor[2+tobuild]);}
		if(tobuild==6) setCursor(siedlercursor[13]);
		if(tobuild==7) setCursor(siedlercursor[14]);
		if(iAmId>-1) {
			if(phase == 23  && iAmPlaying) tobuild = -1;
			if(phase==1  && iAmPlaying) setCursor(siedlercursor[2]);
			if(phase==5 && movingShip && iAmPlaying) setCursor(siedlercursor[6]);
			if(phase==8 && iAmPlaying) setCursor(siedlercursor[5]);
			if(phase==3  || phase==48) {
				if(iAmPlaying) {
					if(raeuberselected==2) setCursor(siedlercursor[10]);
					else if(raeuberselected==1) setCursor(siedlercursor[11]);
				} else setCursor(siedlercursor[12]);
			}
			if(phase==4) {
				if(!iAmPlaying) setCursor(siedlercursor[12]);
				else if(serverId==8) setCursor(siedlercursor[11]);
			}
			if(phase == 2) {
				if(abgeben[iAmId] && trt!=null) setCursor(siedlercursor[0]);
				else setCursor(siedlercursor[12]);
			}
			if(phase == 6 && trt!=null) {
				if(iAmPlaying) setCursor(siedlercursor[0]);
				else setCursor(siedlercursor[12]);
			}
			if(phase==7 && iAmPlaying && trt!=null) {
				if(iAmPlaying) setCursor(siedlercursor[0]);
				else setCursor(siedlercursor[12]);
			}
			if(phase==16 && goldanz[iAmId] == 0) setCursor(siedlercursor[12]);
			if(phase == 55 && iAmId!= zwischenPlayer) setCursor(siedlercursor[12]);
		}
		lastDataTime = System.currentTimeMillis();
    }

	/**
	 * Drops the head of the queue and shows the next window, or marks the queue closed and resets
	 * windowPhase and windowInfo to -1 when it is empty.
	 */
	public void closeWindow() {
		if(windowP.size()>0) {windowP.removeFirst();windowI.remove(0);}
		if(windowP.size()>0) {
			windowPhase = windowP.elementAt(0);
			windowInfo = ((Long)windowI.elementAt(0)).longValue();
			setWindow();
		} else {
			windowClosed = true;
			windowStillOpen = false;
			windowPhase=-1;
			windowInfo=-1;
		}
	}

	/**
	 * Handles the immediate request in wPhaseF and wInfoF, separate from the queue: the treasure
	 * result (129), the gold choice in phase 16, the card-failure message (104, only for the
	 * acting player) and the card-draw window in phase 20.
	 */
	public void setWindowFunktion() {

		if(wPhaseF==129) {
			String[][] schatzText ={
					{
						translate("Sie heben einen Schatz,"),
						translate("der von einem Drachen der St\u00E4rke "),
						translate("verteidigt wurde.")
					},
					{
						translate("Sie versuchten vergebens einen Schatz,"),
						translate("der von einem Drachen der St\u00E4rke "),
						translate("verteidigt wurde, zu heben.")
					},
					{
						translate(" hob einen Schatz,"),
						translate("der von einem Drachen der St\u00E4rke "),
						translate("verteidigt wurde.")
					},
					{
						translate(" versuchte vergebens einen Schatz"),
						translate("zu heben."),
						""}};
			String[] h = new String[3];
			int s=0;
			int wIh=0;
			// a negative value means the treasure was not won; its amount is the dragon's strength
			wIh = (int)wInfoF;
			// The sign of wInfoF tells success or failure; its absolute value is the dragon
			// strength.
			if(wInfoF<0) {
				s=1;
				wIh *= -1;
			}
			// Variant 0 own success, 1 own failure, 2 someone else's success, 3 someone else's
			// failure. wInfoF -4 seen by a watcher gives variant 3.
			if(!iAmPlaying) s+=2;
			for(int i=0;i<3;i++) h[i] = schatzText[s][i];
			if(s<3) for(int i=0;i<3;i++) if(i==1) h[i] += wIh;
			if(s>1) for(int i=0;i<3;i++) if(i==0) h[i] = spielerName[currentPlayer]+h[i];
			String u = translate("Schatz gehoben");
			if(wInfoF<0) u = translate("Schatz nicht gehoben");
			schatzFenster.setInfo(u,h);
			schatzFenster.setActive(true);
		}

		if(iAmId>-1 && phase==16) {
			if(goldanz[iAmId]!=0 && goldgrund[iAmId]>-1) gold.setActive(true);
			else gold.setActive(false);
		}
		if(wPhaseF==104) {
			if(iAmPlaying) {
				String[] h = new String[cardFehlerText[(int)wInfoF].length];
				for(int i=0;i<cardFehlerText[(int)wInfoF].length;i++) h[i] = cardFehlerText[(int)wInfoF][i];
				String u =translate("Karte nicht einsetzbar");
				falschFenster.setText(u,h);
				falschFenster.setActive(true);
				falschFenster.getTextButton(1).setActive(false);
			} else {
				wPhaseF = -1;
				wInfoF = -1;
			}
		}

		if(phase==20 && iAmId>-1) if(gewonnen[iAmId]) ziehFenster.setActive(true);

		master.repaint();
}


    /**
    * in diesem Bretts kommen Handkarten und Handelsgueter dazu
    */
	
	
	public void setWindow() {
		// Shows the head of the queue (windowPhase, windowInfo). Each block decodes windowInfo as
		// a bit field for one kind of event. A block that has nothing to show calls closeWindow,
		// which moves on to the next entry.
		try {
			System.out.println("               setWindow "+windowP.toString());
			if (windowPhase == -1 && windowP.size() > 0) {
				windowPhase = windowP.elementAt(0);
				windowInfo = ((Long) windowI.elementAt(0)).longValue();
				windowClosed = false;
			}
                        try {
		TextTool.master = Client.master;
                info.setPlace(info.x, info.y, windowKor[2], windowKor[3]);
                } catch (Exception e) {e.printStackTrace();}			
			// The template and its arguments, joined by the degree sign, are passed together to
			// translate. In a team game the winners' names are joined with " und " and the leading
			// separator (5 characters) is cut off, with the total and the first two winners'
			// points filled in.
			if (windowPhase == 1000 && !windowClosed && gewinner > -1) {
				
				String[] lines = new String[] { translate("Glückwunsch, \u00A71 hat mit \u00A72 Punkten, davon \u00A73 durch  Siegpunktkarten, gewonnen.\u00b0"
						+ spielerName[gewinner] + "\u00b0" + openpoints[gewinner] + "\u00b0" + retterPunkte[gewinner]) };
				
				String title = translate("Spielende");
				if (teamGame) {
					String nameStr = "";
					int[] p = new int[3];
					int c = 1;
					for (int s = 0; s < anzMitSpieler; s++) {
						if (sieger[s]) {
							nameStr += " und " + spielerName[s];
							p[0] += points[s];
							p[c++] = points[s];
						}
					}
					if (nameStr.length() > 0) {
						nameStr = nameStr.substring(5);
					}
					lines = new String[] { translate("Glückwunsch, \u00A71 haben mit \u00A72 Punkten (\u00A73 + \u00A74) gewonnen.\u00b0"
							+ nameStr + "\u00b0" + p[0] + "\u00b0" + p[1] + "\u00b0" + p[2]) };
				}
				
				info.setText(title, lines);
				
				if (Settings.kiMode) {
					info.removeAllTextButtons();
					if (!Settings.browserMode) info.addTextButton("Speichern & Verlassen", 10);
					else pipeInfo = true;
					info.addTextButton("OK", 210);
					
				}
				info.setActive(true);
			}
			
			if (!windowClosed && laufendesSpiel) {
				if (windowPhase == 2) {
					int sid = iAmId;
					if (iAmId == -1) sid = 0;
					
					// Discard request. The limit shown is 7 + 2 * (3 - materialvorrat[sid][4]);
					// with a wall stock of 1 that is 11.
					if (abgeben[sid]) {
						String[] lines = new String[] { translate("Der Räuber überfällt Sie, da Sie mehr Rohstoffe als die erlaubten \u00A71 Rohstoffe besitzen. Geben Sie bitte \u00A72 Rohstoffe ab.\u00b0"
								+ (7 + (2 * (3 - materialvorrat[sid][4]))) + "\u00b0" + abgabeanzahl[sid]) };
						
						String title = translate("R\u00e4uberberfall");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				// One row per player: the name, then one image per discarded card, rows padded
				// with null to the longest row.
				if (windowPhase == 3) {
					int[] sum = new int[anzMitSpieler];
					int max = 0;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						for (int j = 0; j < 8; j++) {
							sum[i] += abgegeben[i][j];
						}
						if (sum[i] > max) {
							max = sum[i];
						}
					}
					
					Object[][] rows = new Object[anzMitSpieler][max + 1];
					
					for (int i = 0; i < anzMitSpieler; i++) {
						rows[i] = new Object[max + 1];
						rows[i][0] = spielerName[i];
						int c = 1;
						for (int j = 0; j < 8; j++) {
							for (int k = 0; k < abgegeben[i][j]; k++) {
								rows[i][c++] = rsImg[j + 1]; // Image
							}
						}
						for (int k = c; k < rows[i].length; k++) {
							rows[i][k] = null;
						}
					}
					
					infoMatrix.setHeadLine(translate("Rohstoffabgabe"));
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
				}
				
				if (windowPhase == 24 && windowInfo == 0) {
					if (iAmPlaying) {
						String[] lines = new String[] { translate("Klicken Sie auf den Mitspieler, dem Sie einen Rohstoff klauen wollen.") };
						
						String title = translate("Rohstoff stehlen");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 24 && (windowInfo == 1 || windowInfo == 2)) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("Der Räuber wurde von \u00A71 vertrieben.\u00b0" + spielerName[currentPlayer]) };
						String title = translate("Räuber vertrieben");
						if (windowInfo == 2) {
							title = translate("Seeräuber vertrieben");
							lines[0] = translate("Der Seeräuber wurde von \u00A71 vertrieben.\u00b0" + spielerName[currentPlayer]);
						}
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				// Robber moved: the low 10 bits are the victim (negative means none). The acting
				// player instead sees the stolen resource through setResourceView with windowInfo
				// >> 10.
				if (windowPhase == 4) {
					if (!iAmPlaying) {
						int t = 0;
						String[] lines = new String[2];
						lines[0] = translate("\u00A71 zieht bei niemandem.\u00b0" + spielerName[currentPlayer]);
						lines[1] = translate("\u00A71 zieht bei niemandem.\u00b0" + spielerName[currentPlayer]);
						
						if (windowInfo > -1) {
							t = 1;
							lines[1] = translate("\u00A71 zieht bei \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0" + spielerName[((int) windowInfo) & 1023]);
						}
						
						String title = translate("Räuber versetzt");
						if (serverId == 8) title = translate("Rohstoff gestohlen");
						info.setText(title, lines[t]);
						
						info.setActive(true);
					} else {
						setResourceView(true, ((int) (windowInfo >> 10)));
						closeWindow();
					}
				}
				
				// Trade report. Bits 3i to 3i+2 are the count of resource i on one side and bits
				// 24 + 3i the other side; bits 50 to 52 and 53 to 55 are the two players. Equal
				// players mean a bank trade: the partner becomes the bank and the paid amount is
				// the total times the player's rate, so 2 cards at rate 4 show 8.
				if (windowPhase == 5 && windowInfo != 0) {
					if (!iAmPlaying && hasAni == 0) {
						String h1 = "", h2 = "";
						String t2 = spielerName[(int) ((windowInfo >> 53) & 7)];
						String t1 = spielerName[(int) ((windowInfo >> 50) & 7)];
						
						if (((windowInfo >> 50) & 7) == ((windowInfo >> 53) & 7)) {
							int anz = 0;
							t2 = helpTexte[2];
							
							for (int i = 0; i < 8; i++) {
								if (((windowInfo >> (3 * i)) & 7) > 0) {
									h1 += " " + ((windowInfo >> (3 * i)) & 7) + " " + rsName[i];
									anz += ((windowInfo >> (3 * i)) & 7);
								}
							}
							
							for (int i = 0; i < 8; i++) {
								if (((windowInfo >> (24 + (3 * i))) & 7) > 0) {
									h2 += " " + (anz * kurs[currentPlayer][i]) + " " + rsName[i];
								}
							}
						} else {
							for (int i = 0; i < 8; i++) {
								if (((windowInfo >> (3 * i)) & 7) > 0) {
									h1 += " " + ((windowInfo >> (3 * i)) & 7) + " " + rsName[i];
								}
								if (((windowInfo >> (24 + (3 * i))) & 7) > 0) {
									h2 += " " + ((windowInfo >> (24 + (3 * i))) & 7) + " " + rsName[i];
								}
							}
						}
						String[] lines = new String[] { translate("\u00A71 tauscht mit \u00A72 \u00A73 gegen \u00A74.\u00b0" + t1 + "\u00b0" + t2 + "\u00b0" + h2 + "\u00b0"
								+ h1) };
						
						String title = translate("Handel");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				// Monopoly: bits 20 to 22 are the resource and windowInfo >> 24 the total. A total
				// of 0 gives a short text; otherwise a matrix lists each other player with the
				// count from the 3 bits at position 4i. A resource index above 4 uses the
				// commodity-monopoly title.
				if (windowPhase == 6 && trt != null) {
					
					int anz = (int) (windowInfo >> 24);
					if (anz == 0) {
						String was = rsName[(int) ((windowInfo >> 20) & 7)];
						
						String[] lines = new String[] { translate("\u00A71 spielt ein \u00A72 Monopol und erhält nichts.\u00b0"
								+ spielerName[currentPlayer] + "\u00b0" + was) };
						String title = translate("Rohstoff-Monopol");
						if (((windowInfo >> 20) & 7) > 4) title = translate("Handelswaren-Monopol");
						
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						if (hasAni == 0) {
							
							Object[][] rows = new Object[anzMitSpieler][3];
							
							int row = 0;
							
							for (int i = 0; i < anzMitSpieler; i++) {
								if (i != currentPlayer) {
									rows[row] = new Object[3];
									rows[row][0] = spielerName[i];
									int c = 1;
									for (int k = 0; k < ((windowInfo >> (4 * i)) & 7); k++) {
										rows[row][c++] = rsImg[((int) ((windowInfo >> 20) & 7)) + 1]; // Image
									}
									for (int k = c; k < rows[row].length; k++) {
										rows[row][k] = null;
									}
									row++;
								}
							}
							
							infoMatrix.setHeadLine(translate("Monopol"));
							infoMatrix.setMatrix(rows);
							infoMatrix.setActive(true);
						} else {
							closeWindow();
						}
					}
				}
				
				// Phases 7 and 8 are the two harvest cards. rsName[phase - 4] and
				// fortschrittText[phase + 1] give resource 3 with card 8, and resource 4 with card
				// 9. The low 10 bits are the amount.
				if ((windowPhase == 7 || windowPhase == 8) && trt != null) {
					if (hasAni == 0) {
						
						int anz = (int) (windowInfo & 1023);
						
						String was = rsName[windowPhase - 4];
						
						String[] lines = new String[] { translate("\u00A71 spielt \u00A72 und erhält \u00A73 \u00A74.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ fortschrittText[windowPhase + 1] + "\u00b0" + anz + "\u00b0" + was) };
						String title = fortschrittText[windowPhase + 1];
						
						info.setText(title, lines);
						
						info.setActive(true);
						
					} else {
						closeWindow();
					}
				}
				
				// Gains per player: 15 bits per player, 3 bits per resource 0 to 4. Player 1's
				// resource 2 is at bits 21 to 23.
				if (windowPhase == 16) {
					
					int[] sum = new int[anzMitSpieler];
					int max = 0;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						for (int j = 0; j < 5; j++) {
							sum[i] += ((windowInfo >> (j * 3 + i * 15)) & 7);
						}
						if (sum[i] > max) {
							max = sum[i];
						}
					}
					
					Object[][] rows = new Object[anzMitSpieler][max + 1];
					
					int row = 0;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						
						rows[row] = new Object[max + 1];
						rows[row][0] = spielerName[i];
						int c = 1;
						for (int j = 0; j < 5; j++) {
							for (int k = 0; k < ((windowInfo >> (j * 3 + i * 15)) & 7); k++) {
								rows[row][c++] = rsImg[j + 1]; // Image
							}
						}
						for (int k = c; k < rows[row].length; k++) {
							rows[row][k] = null;
						}
						row++;
					}
					
					infoMatrix.setHeadLine(translate("Aquädukt,Gold"));
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
					
				}
				
				// The low 4 bits select text and title; bits 10 to 12 hold player + 1, where 0
				// means no name prefix.
				if (windowPhase == 19) {
					String[] karTxt = new String[] { "Es konnte keine Mehrheit gefunden werden. Der aktive Spieler darf das Kamel nun einsetzen.",
							"Es konnte keine Mehrheit gefunden werden. Sie dürfen als aktiver Spieler das Kamel einsetzen.", "Der aktive Spieler darf das Kamel nun einsetzen.",
							"Sie dürfen als aktiver Spieler das Kamel einsetzen.", "hat die Abstimmung gewonnen und darf das Kamel nun einsetzen.",
							"Sie haben die Abstimmung gewonnen. Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten.", "Sie können nicht abstimmen!",
							"Wählen Sie Ihren Ort, an dem Sie das Kamel gerne einsetzen möchten." };
					
					String[] karHead = new String[] { "Patt", "Patt", "Patt", "Patt", "Absolute Mehrheit", "Absolute Mehrheit", "Abstimmung", "Abstimmung" };
					
					int textIdx = (int) windowInfo & 15;
					
					int playerIdx = (((int) (windowInfo >> 10) & 7) - 1);
					
					String[] lines = new String[1];
					
					lines[0] = translate(karTxt[textIdx]);
					if (playerIdx > -1) lines[0] = spielerName[playerIdx] + " " + lines[0];
					String title = translate(karHead[textIdx]);
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 27) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 gründet seine erste Siedlung auf fremdem Gebiet und hat dafür \u00A72 Sondersiegpunkte erhalten.\u00b0"
								+ spielerName[(int) (windowInfo & 1023)] + "\u00b0" + (windowInfo >> 10)) };
						String title = translate("Sondersiegpunkte");
						
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 129) {
					String[][] schatzText = new String[][] { { translate("Sie heben einen Schatz,"), translate("der von einem Drachen der Stärke "), translate("verteidigt wurde.") },
							{ translate("Sie versuchten vergebens einen Schatz,"), translate("der von einem Drachen der Stärke "), translate("verteidigt wurde, zu heben.") },
							{ translate(" hob einen Schatz,"), translate("der von einem Drachen der Stärke "), translate("verteidigt wurde.") },
							{ translate(" versuchte vergebens einen Schatz"), translate("zu heben."), "" } };
					
					String[] lines = new String[3];
					
					int variant = 0;
					
					int wIh = 0;
					
					wIh = (int) windowInfo;
					
					if (windowInfo < 0) {
						variant = 1;
						wIh *= -1;
						
					}
					
					if (!iAmPlaying) variant += 2;
					for (int i = 0; i < 3; i++) {
						lines[i] = schatzText[variant][i];
					}
					if (variant < 3) {
						for (int i = 0; i < 3; i++) {
							if (i == 1) lines[i] += wIh;
						}
					}
					if (variant > 1) {
						for (int i = 0; i < 3; i++) {
							if (i == 0) lines[i] = spielerName[currentPlayer] + lines[i];
						}
					}
					String title = translate("Schatz gehoben");
					// odd variants are the failed attempts
					if ((variant & 1) == 1) title = translate("Schatz nicht gehoben");
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 17) {
					if (!iAmPlaying) {
						String[] lines = new String[1];
						String he = helpTexte[0];
						
						if (windowInfo > -1) he = rsName[(int) windowInfo] + ".";
						
						lines[0] = translate("\u00A71 entdeckt \u00A72 \u00b0" + spielerName[currentPlayer] + "\u00b0" + he);
						
						String title = translate("Entdeckung");
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 106) {
					
					String[] lines = new String[] { translate("\u00A71 nimmt einen Stadtausbau vor.\u00b0" + spielerName[(int) (windowInfo & 1023)]) };
					
					String title = translate("Stadtausbau");
					
					info.setText(title, lines);
					
					info.setActive(true);
					blinkAusbau = (int) (windowInfo >> 10);
					blinkAusbauPl = (int)(windowInfo & 1023);
					ausblinkCount = 0;
				}
				
				if (windowPhase == 105) {
					
					String[] lines = new String[] { translate("\u00A71 vertauscht 2 Zahlenchips.\u00b0" + spielerName[currentPlayer]) };
					
					String title = translate("Erfinder");
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				if (windowPhase == 102) {
					
					String[] lines = new String[] { translate("Die Barbaren überfallen Catan! Zu den Waffen.") };
					
					String title = translate("Barbarenüberfall");
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				// Barbarians defeated: bits 10 to 19 barbarian strength, bits 20 to 29 defenders,
				// bits 30 + 4i player i's strength. If bits 4 to 7 are zero, bits 0 to 3 flag
				// players who draw a card; otherwise bit 4 + i flags the one player who gets a
				// point.
				if (windowPhase == 20) {
					
					int x = (int) ((windowInfo >> 10) & 1023);
					int y = (int) ((windowInfo >> 20) & 1023);
					
					int allein = (int) ((windowInfo >> 4) & 15);
					
					boolean iAmAbriss = false;
					
					String[] lines = new String[] { translate("Die Barbaren treten mit einer Streitmacht der Stärke \u00A71 gegen \u00A72 Ritter aus Catan an und werden von diesen"
							+ " vernichtend geschlagen. Die Barbaren fliehen.\u00b0" + x + "\u00b0" + y), "", "", "" };
					
					if (allein == 0) {
						int anz = 0;
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += " " + spielerName[i];
								
								if (i == iAmId) {
									iAmAbriss = true;
								}
								anz++;
							}
						}
						
						if (anz > 1) {
							lines[1] = translate(" \u00A71 dürfen eine Fortschrittskarte ziehen.\u00b0" + h1);
						} else {
							lines[1] = translate(" \u00A71 darf eine Fortschrittskarte ziehen.\u00b0" + h1);
						}
						
						
					}
					else {
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> (4+i)) & 1) == 1) {
								lines[1] = translate("\u00A71 erhält einen Siegpunkt.\u00b0"+spielerName[i]);
							}
						}
					}
					
					Object[][] rows = new Object[anzMitSpieler + 2][2];
					
					int p = 2;
					
					rows[0] = new Object[2];
					rows[0][0] = translate("Barbarenstärke") + ":";
					rows[0][1] = (windowInfo >> 10) & 1023;
					
					rows[1] = new Object[2];
					rows[1][0] = translate("Ritterstärke Catan") + ":";
					rows[1][1] = (windowInfo >> 20) & 1023;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						
						rows[p] = new Object[2];
						rows[p][0] = translate("Stärkepunkte") + " " + spielerName[i] + ":";
						rows[p][1] = "" + ((windowInfo >> (30 + i * 4)) & 15);
						
						p++;
						
					}
					
					infoMatrix.setHeadLine(translate("Barbaren  besiegt"));
					infoMatrix.setText(lines[0] + lines[1]);
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
				}
				
				// Barbarians win, with the same strength fields as window 20. Bits 0 to 3 flag the
				// players who lose a city, and a flagged local player also gets the click
				// instruction when materialvorrat[iAmId][1] is below 3.
				if (windowPhase == 21) {
					
					int c = 0;
					
					int x = (int) ((windowInfo >> 10) & 1023);
					int y = (int) ((windowInfo >> 20) & 1023);
					boolean iAmAbriss = false;
					
					String[] lines = new String[] { translate("Die Barbaren treten mit einer Streitmacht der Stärke \u00A71 gegen \u00A72 Ritter aus Catan an und fegen"
							+ " unsere Verteidigung hinweg. Catan wird geplündert.\u00b0" + x + "\u00b0" + y), "", "", "" };
					
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += " " + spielerName[i];
								c++;
								if (i == iAmId) {
									iAmAbriss = true;
								}
							}
						}
						
						lines[1] = translate("\u00A71 müssen eine Stadt abreissen.\u00b0" + h1);
						
						if (c == 1) lines[1] = translate("\u00A71 muss eine Stadt abreissen.\u00b0" + h1);
						
						if (iAmAbriss && materialvorrat[iAmId][1] < 3) {
							lines[3] = translate("Klicken sie die abzureissende Stadt an.");
						}
						
					}
					
					Object[][] rows = new Object[anzMitSpieler + 2][2];
					
					int p = 2;
					
					rows[0] = new Object[2];
					rows[0][0] = translate("Barbarenstärke") + ":";
					rows[0][1] = (windowInfo >> 10) & 1023;
					
					rows[1] = new Object[2];
					rows[1][0] = translate("Ritterstärke Caten") + ":";
					rows[1][1] = (windowInfo >> 20) & 1023;
					
					for (int i = 0; i < anzMitSpieler; i++) {
						
						rows[p] = new Object[2];
						rows[p][0] = translate("Stärkepunkte") + " " + spielerName[i] + ":";
						rows[p][1] = "" + ((windowInfo >> (30 + i * 4)) & 15);
						p++;
						
					}
					
					infoMatrix.setHeadLine(translate("Barbaren siegen"));
					infoMatrix.setText(lines[0] + lines[1] + lines[3]);
					infoMatrix.setMatrix(rows);
					infoMatrix.setActive(true);
				}
				
				if (windowPhase == 25) {
					
					String title = translate("Schiff setzen");
					String[] lines = new String[] { translate("Sie müssen das Schiff vor dem Weitergeben einsetzen.") };
					
					info.setText(title, lines);
					
					info.setActive(true);
				}
				
				// Bit i flags a player over the card limit. The acting player is left out of the
				// name list. A flagged local player who is not acting cannot press OK while
				// holding more than 4 cards, so they must discard first.
				if (windowPhase == 22) {
					int c = 0;
					int total = 0;
					String title = translate("Fortschrittskarte abgeben");
					String[] lines = new String[] { "", "", "", "" };
					boolean iAmAbriss = false;
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								if (i != currentPlayer) {
									c++;
									h1 += spielerName[i] + ", ";
								}
								total++;
								
								if (i == iAmId) {
									iAmAbriss = true;
								}
							}
						}
						if (c > 0) {
							h1 = h1.substring(0, h1.length() - 2);
							
							lines[0] = translate("\u00A71 müssen eine Fortschrittskarte abgeben.\u00b0" + h1);
							
							if (c == 1) lines[0] = translate("\u00A71 muss eine Fortschrittskarte abgeben.\u00b0" + h1);
						}
						if (iAmAbriss) {
							if (iAmId != currentPlayer) {
								lines[1] = translate("Klicken Sie die Karte an, die Sie abgeben möchten.");
							} else {
								lines[1] = translate("Sie müssen in diesem Zug eine ihrer Fortschrittskarten spielen oder ablegen.");
							}
						}
					}
					// With nobody else flagged and the local player not flagged, there is nothing
					// to show.
					if (c <= 0 && !iAmAbriss) closeWindow();
					else {
						info.setText(title, lines);
						info.setActive(true);
						if (iAmAbriss && iAmId != currentPlayer && handkarten.size() > 4) {
							info.getTextButton("OK").setActive(false);
						}
					}
				}
				
				// The low bits give the new metropolis owner and windowInfo >> 10 the track
				// colour. The owner gets the text asking them to pick a city; everyone else gets
				// the notice.
				if (windowPhase == 23) {
					
					if (iAmId != (windowInfo & 15)) {
						String[] lines = new String[] { translate("\u00A71 erhält die \u00A72  Metropole.\u00b0" + spielerName[(int) (windowInfo & 3)] + "\u00b0"
								+ farbe[(int) (windowInfo >> 10)]) };
						String title = translate("Metropole");
						
						info.setText(title, lines);
						
						info.setActive(true);
					} else {
						String[] lines = new String[] { translate("Sie erhalten die \u00A71 Metropole. Wählen Sie die Stadt, die sie zur Metropole aufwerten wollen.\u00b0"
								+ farbe[(int) (windowInfo >> 10)]) };
						String title = translate("Metropole einsetzen");
						
						info.setText(title, lines);
						
						info.setActive(true);
					}
				}
				
				// Low 10 bits: the displaced knight's owner. Bit 11 set means the knight was
				// removed; bit 10 clear means it must be moved. That case is explained only to its
				// owner, and other users see no window for it.
				if (windowPhase == 26) {
					boolean ok = true;
					String[] lines = new String[] { translate("Ein Ritter wurde von \u00A71 vertrieben. Er floh auf den einzigen möglichen Platz.\u00b0"
							+ spielerName[(int) (windowInfo & 1023)]) };
					String title = translate("Ritter vertrieben");
					
					if ((int) ((windowInfo >> 11) & 1) == 1) {
						lines = new String[] { translate("Ein Ritter wurde von \u00A71 vertrieben. Da kein Fluchtplatz zur Verfügung stand, wurde er entfernt.\u00b0"
								+ spielerName[(int) (windowInfo & 1023)]) };
						
					} else {
						if (iAmId == (windowInfo & 1023) && ((windowInfo >> 10) & 1) == 0) {
							lines = new String[] { translate("Einer ihrer Ritter wurde vertrieben. Versetzen sie ihn auf einen der möglichen freien Plätze") };
						} else {
							if (iAmId != (windowInfo & 1023) && ((windowInfo >> 10) & 1) == 0) ok = false;
						}
					}
					if (ok) {
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				// Bit i: player i got a card; bit 4 + i: they also got a point; bit 8 + i picks
				// which of the two cards gave it.
				if (windowPhase == 29) {
					int c = 0;
					int c2 = 0;
					String title = translate("Fortschrittskarte erhalten");
					String[] lines = new String[] { "", "", "", "" };
					if (windowInfo > 0) {
						String h1 = "", h2 = "", h3 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							if (((windowInfo >> i) & 1) == 1) {
								h1 += spielerName[i] + ", ";
								c++;
								if (((windowInfo >> (4 + i)) & 1) == 1) {
									c2++;
									h2 += spielerName[i] + ", ";
									
									if (((windowInfo >> (8 + i)) & 1) == 0) {
										h3 = translate(" den Buchdruck");
									} else {
										h3 = translate(" die Verfassung");
									}
								}
							}
						}
						if (c > 0) h1 = h1.substring(0, h1.length() - 2);
						if (c2 > 0) h2 = h2.substring(0, h2.length() - 2);
						
						lines[0] = translate("\u00A71 haben eine Fortschrittskarte erhalten.\u00b0" + h1);
						
						if (c == 1) lines[0] = translate("\u00A71 hat eine Fortschrittskarte erhalten.\u00b0" + h1);
						
						if (c2 > 0) {
							lines[1] = translate("\u00A71 erhält einen Siegpunkt durch \u00A72.\u00b0" + h2 + "\u00b0" + h3);
						}
					}
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 30 || windowPhase == 46) {
					String[] lines = new String[] { translate("\u00A71 erhält einen Siegpunkt.\u00b0" + spielerName[((int) windowInfo)]) };
					String title = translate("Buchdruck");
					if (windowPhase == 46) title = translate("Verfassung");
					info.setText(title, lines);
					info.setActive(true);
				}
				
				// Marks the knights in windowInfo for blinking and continues at once with the next
				// window.
				if (windowPhase == 103) {
					ritterBlink = true;
					blinkRitter = (int) windowInfo;
					closeWindow();
					
				}
				
				// Third improvement level reached: windowInfo >> 10 is the track and the low 10
				// bits the player.
				if (windowPhase == 101) {
					String[] lines = new String[stadtausbauInfo[(int) (windowInfo >> 10)].length];
					
					for (int i = 0; i < stadtausbauInfo[(int) (windowInfo >> 10)].length; i++) {
						lines[i] = stadtausbauInfo[(int) (windowInfo >> 10)][i];
					}
					
					lines[0] = spielerName[(int) (windowInfo & 1023)] + lines[0];
					String title = stadtausbauText[(int) (windowInfo >> 10)][6];
					
					info.setText(title, lines);
					info.setActive(true);
				}
				
				// Card played: windowInfo is the card index, shown with its full text to everyone
				// but the player.
				if (windowPhase == 100) {
					
					if (!iAmPlaying) {
						String[] lines = new String[1 + cardInfoText[(int) windowInfo].length];
						lines[0] = translate("\u00A71 spielt die Karte \u00A72 aus:\u00b0" + spielerName[currentPlayer] + "\u00b0" + fortschrittText[(int) windowInfo]);
						
						for (int i = 1; i < lines.length; i++) {
							lines[i] = cardInfoText[(int) windowInfo][i - 1];
						}
						String title = translate("Fortschrittskarte");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 42) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 setzt den Händler auf \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0" + rsName[(int) windowInfo]) };
						String title = translate("Händler");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 43) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 setzt die Handelsflotte für \u00A72 ein.\u00b0"
								+ spielerName[currentPlayer] + "\u00b0" + rsName[(int) windowInfo]) };
						String title = translate("Handelsflotte");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 45) {
					if (!iAmPlaying && hasAni == 0) {
						
						String[] lines = new String[] { translate("\u00A71 nimmt sich 2 Rohstoffe von \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ spielerName[(int) windowInfo]) };
						String title = translate("Handelsmeister");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 47) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 spielt den Spion gegen \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ spielerName[(int) windowInfo]) };
						String title = translate("Spion");
						
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 48) {
					if (hasAni == 0) {
						String title = translate("Bischof");
						String[] lines = new String[] { "", "", "" };
						if (windowInfo > 0) {
							String h1 = "";
							for (int i = 0; i < anzMitSpieler; i++) {
								
								if ((((windowInfo & 1023) >> i) & 1) == 1) {
									h1 += spielerName[i] + ", ";
								}
							}
							if (h1.length() > 0) h1 = h1.substring(0, h1.length() - 2);
							lines[1] = h1;
							lines[0] = translate("\u00A71 zieht bei\u00b0" + spielerName[currentPlayer]);
						}
						if (iAmPlaying) {
							setResourceView(true, (int) (windowInfo >> 10));
						}
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 49) {
					
					int c = 0;
					String title = translate("Hochzeit");
					String[] lines = new String[] { "", "", "" };
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += spielerName[i] + ", ";
								c++;
							}
						}
						
						if (c > 0) h1 = h1.substring(0, h1.length() - 2);
						
						lines[0] = translate("Die Spieler \u00A71 müssen 2 Handkarten an \u00A72 abgeben.\u00b0" + h1 + "\u00b0" + spielerName[currentPlayer]);
						
						if (c == 1) lines[0] = translate("\u00A71 muss 2 Handkarten an \u00A72 abgeben.\u00b0" + h1 + "\u00b0" + spielerName[currentPlayer]);
					}
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 52) {
					int c = 0;
					String title = translate("Saboteur");
					String[] lines = new String[] { "", "", "" };
					if (windowInfo > 0) {
						String h1 = "";
						for (int i = 0; i < anzMitSpieler; i++) {
							
							if (((windowInfo >> i) & 1) == 1) {
								h1 += spielerName[i] + ", ";
								c++;
							}
						}
						
						if (c > 0) h1 = h1.substring(0, h1.length() - 2);
						
						lines[0] = translate("Die Spieler \u00A71 müssen die Hälfte ihrer Handkarten abgeben.\u00b0" + h1);
						
						if (c == 1) lines[0] = translate("\u00A71 muss die Hälfte der Handkarten abgeben.\u00b0" + h1);
					}
					info.setText(title, lines);
					info.setActive(true);
				}
				
				if (windowPhase == 53) {
					if (!iAmPlaying) {
						String[] lines = new String[] { translate("\u00A71 spielt den Überläufer gegen \u00A72.\u00b0" + spielerName[currentPlayer] + "\u00b0"
								+ spielerName[(int) windowInfo]) };
						String title = translate("Überläufer");
						if (iAmId == windowInfo) {
							
							lines[0] = translate("\u00A71  spielt den Überläufer gegen Sie. Sie müssen einen Ritter vom Feld nehmen.\u00b0" + spielerName[currentPlayer]);
						}
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				if (windowPhase == 60) {
					if (iAmId != (windowInfo >> 10)) {
						String[] lines = new String[] { translate("\u00A71 nimmt einen Ritter der Stufe \u00A72 vom Feld.\u00b0" + spielerName[(int) (windowInfo >> 10)] + "\u00b0"
								+ (windowInfo & 1023)) };
						String title = translate("Überläufer");
						info.setText(title, lines);
						info.setActive(true);
					} else {
						closeWindow();
					}
				}
				
				// Harbour card: low 10 bits the offered resource, bits 10 to 19 the addressed
				// player, bits 20 to 29 equal to 1 when that player has no commodity.
				if (windowPhase == 55) {
					
					int was = (int) (windowInfo & 1023);
					int wem = (int) ((windowInfo >> 10) & 1023);
					String[] lines = new String[] { translate("\u00A71 bietet \u00A72 einen Rohstoff.\u00b0" + spielerName[currentPlayer] + "\u00b0" + spielerName[wem]), "" };
					
					if (iAmId == wem) {
						lines[0] = translate("\u00A71 bietet \u00A72 für eine Handelsware.\u00b0" + spielerName[currentPlayer] + "\u00b0" + rsName[was]);
					}
					
					if (((windowInfo >> 20) & 1023) == 1) {
						lines[1] = translate("Aber \u00A71 besitzt keine Handelsware.\u00b0" + spielerName[wem]);
					}
					
					String title = translate("Handelshafen");
					info.setText(title, lines);
					info.setActive(true);
					
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Validation runs even after an exception above, so the dialog still comes to the front.
		try {
			info.validate();
			info.toFront();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		master.repaint();
		windowStillOpen = true;
	}



	/**
	 * Rebuilds all controls from the current phase and flags: windows, cursor, card dialog, build,
	 * knight and improvement buttons, trade tool and status. It then reopens the head window if
	 * the queue is not empty.
	 */
	public void setupButtons(){
		setWindowFunktion();
		setCursor();
		if(phase!=20)ziehFenster.setActive(false);
		bauen.disable(); 		tauschen.disable(); 		weiter.disable(); 		wuerfel.disable(); 		setLinksRechts();
		if(iAmId==-1){                //for viewers
			for(int i=0; i<bauknopf.length; i++){
				bauknopf[i].unactivate(); bauknopf[i].disable();				}
			trt.setHW(false); trt.setSaboteur(false); trt.setHochzeit(false); trt.setActive(false);
			}
		if(phase!=5 || (phase==5 && oldphase==55))trt.setActive(false);
		if(phase==55) beendbar=true;	
		// Phases 31 to 62, minus a few, are card phases whose dialog row is phase - 30. It opens
		// only for the acting player when nobody else has an in-between turn.
		if(phase>30 && phase<63 && 
				phase!=58 && phase!=59 && phase!=60 && phase!=55 && phase!=61){
			if(iAmPlaying && zwischenPlayer==-1){
				kartenFenster.setInfo(fortschrittText[phase-30],cardInfoText[phase-30]);
				// Seat buttons list the seats after the own one. With iAmId 1 and 3 players, i =
				// 0, 1, 2 give seats 2, 0, 1, labelled [3], [1], [2].
				for(int i=0; i<3; i++)if(anzMitSpieler>0)kartenFenster.setTextButton(2+i,"["+((iAmId+i+1)%anzMitSpieler+1)+"] "+spielerName[(iAmId+i+1)%anzMitSpieler], false);
				kartenFenster.setActive(true);
				kartenFenster.setKarte(phase-30);
				if((phase==44 || phase==37) && passbar)kartenFenster.setActiveButton(1,true);
				else kartenFenster.setActiveButton(1,false);
				if(phase==33 && kartenFenster.action[2]>0 && kartenFenster.action[0]>0){kartenFenster.setActiveButton(5,true); kartenFenster.setActiveButton(6,true);}
				else{kartenFenster.setActiveButton(5,false); kartenFenster.setActiveButton(6,false);}
				if(phase==38 || phase==39 || phase==50 || phase==49 || phase==52)kartenFenster.setActiveButton(0,true);
				else kartenFenster.setActiveButton(0,false);
				if(phase==32 || phase==34 || phase==35 || phase==36 || 
					(phase==37 && !passbar) ||
						phase==38 || phase==39 || 
						phase==48 || phase==51 ||
						phase==50 || phase==49 || phase==52 ||
						phase==42 || phase==54 || phase==62
				) kartenFenster.setActive(false);
			}
		}
		else kartenFenster.setActive(false);
		if(iAmId>-1){
			for(int i=0; i<ritterknopflength; i++)ritterknopf[i].setBubbleText(ritterBubbles[i]);
			for(int i=0; i<bauknopf.length-1; i++){if(i!=3 || schiffe)bauknopf[i].setBubbleText(bauBubbles[i]+" "+helpTexte[11]+" "+materialvorrat[iAmId][i]);}
			if(phase==55 && iAmId==zwischenPlayer  && trt!=null){trt.setActive(true); trt.setHW(true);}
			if((phase==58 || phase==59) && iAmId>-1 && hochzeitAbgabe[iAmId]  && trt!=null){trt.setActive(true); if(phase==58) trt.setHochzeit(true); else trt.setSaboteur(true);}
			if(phase!=26){
				if(!ritterpressed){
					for(int i=0; i<ritterknopflength; i++){
						ritterknopf[i].unactivate(); ritterknopf[i].disable();
					}
				}
			}
			else{
				if(zwischenPlayer==iAmId){
					aktiverRitter=getRitter(vertreibRitter);
				}
			}
			// Build buttons open only in phase 5 after Build was pressed. Buttons for tobuild 1 to
			// 4 are indexes 0 to 3; tobuild 6 and 7 are indexes 4 and 5.
			if(iAmPlaying && phase==5 && baupressed){for(int i=0; i<bauknopf.length; i++)
					{
					bauknopf[i].activate(); bauknopf[i].setPressed(false);
					if(tobuild<5 && tobuild==i+1)bauknopf[i].setPressed(true);
					if(tobuild>5 && tobuild==i+2)bauknopf[i].setPressed(true);
					if(i<6 && bauknopf[i].getActive() && checkKosten(i) ) bauknopf[i].enable();
					else bauknopf[i].disable();
					}
				// The ship-move button needs ships, cost approval, and the two move flags in
				// opposite states.
				if( hasShips() && checkKosten(6) && ((move && !movingShip) || (!move && movingShip))) bauknopf[6].enable();
				else bauknopf[6].disable();
				}
			else {for(int i=0; i<bauknopf.length; i++){bauknopf[i].unactivate(); bauknopf[i].disable();} baupressed=false;}
			if(phase==1 && iAmPlaying)wuerfel.enable();
			if(phase==2 && abgeben[iAmId] && trt!=null){trt.setActive(true); trt.setAbgabe(true);}

			if(phase==5){
				if(iAmPlaying){bauen.enable(); weiter.enable();}
				tauschen.enable();
				trt.setAbgabe(false);
				trt.setErfindung(false);
				trt.setMonopol(false);
				trt.setHW(false);
				trt.setSaboteur(false);
				trt.setHochzeit(false);
				shortcut.setActive(false);
				if(!iAmPlaying && !trt.getActive()){for(int i=0; i<users.length; i++){if(users[i]!=null && users[i].spielernr==currentPlayer){
					if(((UserDisplay)users[i]).trAns.getActive())shortcut.setActive(true);
				}}}
				}
			if(phase==34 && iAmPlaying){
				for(int i=0; i<bauknopf.length; i++)bauknopf[i].activate();
				if(getStreetPossible())bauknopf[2].enable();
				if(schiffe && getShipPossible())bauknopf[3].enable();
				} 
			if(phase==36 && iAmPlaying){
				for(int i=0; i<bauknopf.length; i++)bauknopf[i].activate();
				bauknopf[1].enable(); buttonPressed(bauknopf[1]);
				} 
				if(phase==32 && iAmPlaying){ for(int i=0; i<bauknopf.length; i++)bauknopf[i].activate(); bauknopf[4].enable(); buttonPressed(bauknopf[4]);}
			// Set-up rounds: with 3 players, rounds 0 to 2 allow a settlement, rounds 3 to 5 a
			// city, and round 6 onwards a settlement again. When aufbaustatus is not 0, roads or
			// ships follow.
			if(phase==0 && iAmPlaying){
				for(int i=0; i<bauknopf.length; i++){bauknopf[i].activate(); bauknopf[i].disable();}
				if(aufbaustatus==0){
					if(round<anzMitSpieler)bauknopf[0].enable();
					else if(round>=2*anzMitSpieler)bauknopf[0].enable();
					else bauknopf[1].enable();
				}
				else {
					if(getStreetPossible())bauknopf[2].enable();
					if(schiffe && getShipPossible())bauknopf[3].enable();
				}
			}
			karawane.setActive(false); karawaneShow.setActive(false);
			if(phase==1)kamelChanged=false;
			if(phase==100){karawane.setup(); karawane.setActive(true);}
			else karawane.reset();
			if(phase==101 || phase==102)
			{	karawaneShow.setup();  karawaneShow.setActive(true);}
			else karawaneShow.reset();
				
				if(trt.getActive())setButtons(trt);
				
				// An improvement button opens for the acting player below level 5 who owns at
				// least one city and more of the track's commodity than the current level. Phase
				// 35 counts one extra. Level 2 needs 3 cards, or 2 in phase 35. Further rules
				// block the move to a metropolis level when every city already is one.
				for(int i=0; i<3; i++){
					boolean ausb=true; if(!iAmPlaying)ausb=false;
					if(stadtausbau[iAmId][i]>4 || materialvorrat[iAmId][1]==anzStaedte)ausb=false;
					if(meinerohstoffe[5+i]+(phase==35?1:0)<=stadtausbau[iAmId][i])ausb=false;
					if(stadtausbau[iAmId][i]==3 && anzMetros(iAmId)==anzStaedte-materialvorrat[iAmId][1] && metropolenbes[i]==-1)ausb=false;
					if(stadtausbau[iAmId][i]==4 && anzMetros(iAmId)==anzStaedte-materialvorrat[iAmId][1] && !metrosave(i) && metropolenbes[i]!=iAmId)ausb=false;
					if(ausb)ausbau[i].enable(); else ausbau[i].disable();
					if(stadtausbau[iAmId][i]>0)ausbau[i].setActiveImg(stadtausbau[iAmId][i]);
					else ausbau[i].setActiveImg(-1);
					if(iAmId>-1)ausbau[i].setBubbleText(stadtausbauText[i][stadtausbau[iAmId][i]]+translate((stadtausbau[iAmId][i]<5?" N\u00e4chster Ausbau kostet \u00a71 \u00a72.\u00b0"+(stadtausbau[iAmId][i]+1)+"\u00b0"+stadtausbauRsText[(stadtausbau[iAmId][i]==0?0:1)][i]:"Sie haben die letzte Ausbaustufe erreicht.")));
				}
		}	
		
		setStatus();
		bubbleRs.toFront();
		if(iAmId<0){
			for(int i=0; i<3; i++){
				ausbau[i].disable();
				if(stadtausbau[0][i]>0)ausbau[i].setActiveImg(stadtausbau[0][i]);
			}
		}
		
		if(windowP.size()>0)setWindow();
		lastDataTime=System.currentTimeMillis();
	}

	/**
	 * Refreshes the barbarian tool and both status bars. Viewers see player 0's public values and
	 * zeroed resources. The hand limit colours resources red above 7 + 2 * (3 - wall stock), and
	 * more than 4 progress cards shows red.
	 */
	public void setStatus(){
		if(!initialized)return;
		try{
			if(barbT.getSb()==null)
				barbT.setStaedteUndRitterBoard(this);
			barbT.setStatus();
			barbT.validate();
			if(iAmId==-1){
				for(int i=0; i<9; i++) meinerohstoffe[i]=0;
				for(int i=0; i<8; i++){trt.trade[16+i]=meinerohstoffe[i]; trt.trade[8+i]=0; trt.trade[0+i]=0;}
				statusTool[0][8].setValue(anzahlrs[0]);
				statusTool[1][5].setValue(anzahlrs[0]);
				if(anzahlrs[0]>7+(3-materialvorrat[0][4])*2)for(int i=8; i<9; i++)statusTool[0][i].setColor(Color.red);
				else for(int i=8; i<9; i++)statusTool[0][i].setColor(Color.black);
				
				statusTool[1][0].setValue(laufendesSpiel?openpoints[0]:points[0]);				
				
				statusTool[1][1].setValue(ritterStaerke[0]);
				statusTool[1][2].setValue(handelsstr[0]);
				if(handelsstrbes==0)statusTool[1][2].setColor(Color.red);
				else statusTool[1][2].setColor(Color.black);
				statusTool[1][3].setValue(retterPunkte[0]);
				statusTool[1][4].setValue((anzahlsonder[0][0]+anzahlsonder[0][1]+anzahlsonder[0][2]));
				if(hasDragon()){statusTool[1][6].setValue(schaetze[0]);}
				if(hafenOption){statusTool[1][6].setValue(hafenmeister[0]); if(hafenmeisterbes==0) statusTool[1][6].setColor(Color.red); else statusTool[1][6].setColor(Color.black);}
				for(int j=0; j<2; j++)for(int i=0; i<statusTool[j].length; i++)statusTool[j][i].validate();
				return;
			}
			for(int i=0; i<9; i++)statusTool[0][i].setValue(meinerohstoffe[i]);
			if(meinerohstoffe[8]>7+(3-materialvorrat[iAmId][4])*2)for(int i=0; i<9; i++)statusTool[0][i].setColor(Color.red);
			else for(int i=0; i<9; i++)statusTool[0][i].setColor(Color.black);
			statusTool[1][5].setValue(meinerohstoffe[8]);
			if(meinerohstoffe[8]>7+(3-materialvorrat[iAmId][4])*2)statusTool[1][5].setColor(Color.red);
			else statusTool[1][5].setColor(Color.black);
			statusTool[1][0].setValue(laufendesSpiel?openpoints[iAmId]:points[iAmId]);
			statusTool[1][1].setValue(ritterStaerke[iAmId]);
			statusTool[1][2].setValue(handelsstr[iAmId]);
			if(iAmId==handelsstrbes)statusTool[1][2].setColor(Color.red);
			else statusTool[1][2].setColor(Color.black);
			statusTool[1][3].setValue(retterPunkte[iAmId]);
			if(hasKanal()){statusTool[1][3].setValue(retterPunkte[iAmId]+schaetze[iAmId]);}
			statusTool[1][4].setValue(handkarten.size());
			if(handkarten.size()>4)statusTool[1][4].setColor(Color.red);
			else statusTool[1][4].setColor(Color.black);
			if(hasDragon()){statusTool[1][6].setValue(schaetze[iAmId]);}
			if(hafenOption){statusTool[1][6].setValue(hafenmeister[iAmId]); if(iAmId==hafenmeisterbes) statusTool[1][6].setColor(Color.red); else statusTool[1][6].setColor(Color.black);}
			
		}
		catch (RuntimeException e){e.printStackTrace();}
		for(int j=0; j<2; j++)for(int i=0; i<statusTool[j].length; i++)statusTool[j][i].validate();
		
}



	public void setResourceView(){setResourceView(false,-1);}
	/**
	 * With klau, rs packs up to three 4-bit resource numbers, where 15 means none; if rs >> 20
	 * equals 1 only the first is used, so (1 << 20) | 3 shows one of resource 3. Otherwise it
	 * shows each seat's new resources from neueRS while the gain animation runs, and hides them
	 * when the roll was 7.
	 */
	public void setResourceView(boolean klau, int rs){
		if(hasAni>1)return;
		int sid = iAmId; if(sid==-1) sid=0;
		if(klau){
			boolean set=false;
			int[] h = new int[8];
			int l =3;
			// rs holds up to three 4-bit resource numbers; bit 20 set means only one
			if(rs>>20==1)l=1;
			for(int i=0; i<l; i++){
				if(((rs>>(i*4))&0xf)<15) h[((rs>>(i*4))&0xf)]++;
				set=true;
			} 
			res.setResource(h);
			if(set){res.setActive(true); robAni=true;}
			else res.setActive(false);
			return;
		}
		if(!rsAni || sum==7){res.setActive(false); for(int j=0; j<anzMitSpieler-1; j++)if(users!=null && users[j]!=null && users[j].spielernr>-1)((UserDisplay)users[j]).res.setActive(false); return;}
		int c=0;
		for(int i=0; i<8; i++)if(neueRS[sid][i]>0)c++;
		res.setResource(neueRS[sid]);
		if(c>0)res.setActive(true); else res.setActive(false);
		for(int j=0; j<anzMitSpieler-1; j++)
			if(users!=null && users[j]!=null && users[j].spielernr>-1){
				c=0;
				for(int i=0; i<8; i++)if(neueRS[users[j].spielernr][i]>0)c++;
				((UserDisplay)users[j]).res.setResource(neueRS[users[j].spielernr]);
				if(c>0)((UserDisplay)users[j]).res.setActive(true); else ((UserDisplay)users[j]).res.setActive(false);
			}
	}

	/**
	 * Counts how many of the three metropolises the player owns.
	 */
	public int anzMetros(int wer){
		int c=0;
		for(int i=0; i<3; i++)
			if(metropolenbes[i]==wer) c++;
		return c;
	}
	
	/**
	 * The metropolis of track welche is kept when its owner has level 5 on that track.
	 */
	public boolean metrosave(int welche) {
		for(int i=0; i<4; i++)
			if((metropolenbes[welche]==i && stadtausbau[i][welche]==5)) return true;
		return false;
	}

	/**
	 * Left is live while cards are hidden on the left, right while more than skSize cards remain
	 * from the pointer.
	 */
	public void setLinksRechts(){
		if(skPointer>0)links.enable();
		else links.disable();
		if(skPointer<handkarten.size()-skSize)rechts.enable();
		else rechts.disable();
		
	}
	
	/**
	 * Walls built (3 - stock) must be fewer than cities on the board (anzStaedte - city stock).
	 * Stock 2 with 4 cities and city stock 2 gives 1 < 2, so true.
	 */
	public boolean getWallPossible(){
		if(3-materialvorrat[iAmId][4] < anzStaedte-materialvorrat[iAmId][1]) return true;
		return false;
	}

	
	/**
	 * Scans corner rows 0 to 2 * Zeilen + 1 and columns 0 to Spalten for any set placement bit.
	 */
	public boolean getKnightPossible(){
		for(int i=0; i<2*Zeilen+2; i++)
			for(int j=0; j<Spalten+1; j++)
				if(((possibleKnights[i]>>j)&1)==1) return true;
		return false;
	}
	
	/**
	 * Sends the chosen resource for gold (action 16) and closes the gold tool.
	 */
	public synchronized void sendGold(int w){
		int[] a = new int[1];
		a[0]=w;
		sendAction(16,a); 
		gold.setActive(false);
		master.repaint();
	}

	/**
	 * Sends the four action slots of the card dialog, then resets them to -1 so the next card
	 * starts empty.
	 */
	public synchronized void sendKartenAusführen(int act){
		int[] a = new int[4];
		
		a[0]=kartenFenster.getAction(0); 
		a[1]=kartenFenster.getAction(1);
		a[2]=kartenFenster.getAction(2);
		a[3]=kartenFenster.getAction(3);
		sendAction(act,a); 
		
		kartenFenster.setAction(0,-1); 
		kartenFenster.setAction(1,-1);
		kartenFenster.setAction(2,-1);
		kartenFenster.setAction(3,-1);
	}
	/**
	 * Sends explicit coordinates for a card action and ends the pending build choice.
	 */
	public synchronized void sendKartenAusführen(int act,int z, int s,int z1, int s1){
		int[] a = new int[4];
		
		a[0]=z; 
		a[1]=s;
		a[2]=z1;
		a[3]=s1;
		sendAction(act,a); 
		tobuild=-1;
	}


	
	
	/**
	* sendet eine Action mit einer Handkarte als Parameter (Kartenabgabe)
	*/
	public synchronized void sendKartenAbgabe(int act, int index) {
		// Sends the card id found at the hand index, not the index itself.
		int[] args = new int[1];
		args[0] = handkarten.elementAt(index);
		sendAction(act,args);
	}
	
	
	/** 
	* sendet eine Metropolen-Action
	* @param z x-koordinate
	* @param s y-koordinate
	*/
	public synchronized void sendMetro(int act,int z, int s) {
		int[] args = new int[2];
		args[0] = z;
		args[1] = s;
		sendAction(act,args);
	}
	

	/**
	 * seendet eine Action mit dem Kartentyp als Parameter
	 * @param act Action
	 * @param typ Kartentyp
	 */
	public synchronized void sendKartenZiehen(int act,int typ) {
		int[] args = new int[1];
		args[0] = typ;
		sendAction(act,args);
	}
	
	/**
	 * sendet Action um Befestigungen abzubauen
	 * @param act Action
	 * @param z x-Koordinate der Siedlung
	 * @param s y-Koordinate der Siedlung
	 */
    public synchronized void sendAbriss(int act,int z,int s) {
		int[] args = new int[2];
		args[0] = z;
		args[1] = s;
		sendAction(act,args);
    }

	/**
	 * sendet Actionn die Aktionen mit dem Ritter ausführt
	 * @param act Action
	 * @param wer Ritternummer
	 * @param z xPos
	 * @param s yPos
	 */
	public synchronized void sendRitter(int act, int wer, int z, int s) {
		// Every knight action goes as action 24 with the sub-action in args[1]. The selection
		// state is then cleared so that the board stops outlining targets.
		int[] args = new int[4];
		args[0] = wer;
		args[1] = act;
		args[2] = z;
		args[3] = s;
		sendAction(24,args);
		
		ritterVersetzen = -1;
		activeRitter = -1;
		aktiverRitter = null;
		vertreibRitter = -1;
		ritterpressed = false;
	}
	
	
	/**
	 * übernimmt die übergebenen Werte in das Handelstool
	 */
	public void uebernahme(int[] values) {
		// Loads a partner's offer mirrored: what they give becomes received, and what they want
		// becomes given if the holdings cover it. Holdings become own - wanted + given. A partner
		// giving 2 of resource 0 for 1 of resource 1 yields received 2, given 1.
		int l = trt.size;
		for (int i = 0;i < l;i++) {
			if(iAmId > -1) trt.kurs[i] = kurs[iAmId][i];
			trt.trade[i] = values[i+l];
			if(trt.trade[i+2*l] >= values[i]) {
				trt.trade[i+l] = values[i];
			}
			trt.trade[i+2*l] = meinerohstoffe[i] - values[i] + values[i+l];
		}
		trt.setActive(true);
		trt.erfindung = false;
		trt.monopol = false;
		trt.abgabe = false;
		resV.setResource();
	}
	
	/**
	 * setzt die Knöpfe des Handelstools
	 */
	public void setButtons(TradeTool t) {
		// Enables the trade cells by mode: the receive row in phase 5 or for monopoly and
		// invention picks; the give row until the required discard or gift count is reached; the
		// third row when something is staged. OK opens only when the mode's count is met.
		displayTrade = !trt.getActive();
		if(iAmId == -1) {
			for (int i = 0;i < trt.size;i++) {
				trt.rs[1][i].setActive(false);
				trt.rs[0][i].setActive(false);
				trt.rs[2][i].setActive(false);
			}
			return;
		} 
		else {
			for (int i = 0;i < trt.size;i++) {
				trt.rs[1][i].setActive(true);
				trt.rs[0][i].setActive(true);
				trt.rs[2][i].setActive(true);
			}
			trt.cancel.setActive(true);
			trt.close.setActive(true);
			trt.ok.setActive(true);
						
			for (int i = 0;i < trt.size;i++) {
			if ((trt.monopol && trt.countAll(0) == 0) || (trt.erfindung && trt.countAll(0) < 2) || phase == 5) {
					trt.rs[0][i].enable();
				} 
				else {
					trt.rs[0][i].disable();
				}
			}
			for (int i = 0;i < trt.size;i++) {
				if (!(trt.monopol) && !(trt.erfindung) && (trt.trade[2*trt.size+i]+trt.trade[i]) > 0 && ((trt.abgabe == false && trt.saboteur == false && trt.hochzeit == false && trt.hwabgabe == false) 
						|| ((trt.abgabe || trt.saboteur) && trt.countAll(trt.size) < abgabeanzahl[iAmId]) || (trt.hochzeit && trt.countAll(trt.size) < 2)
						|| (trt.hwabgabe && trt.countAll(trt.size) < 1 && i > 4))) {
					trt.rs[1][i].enable();
				} 
				else {
					trt.rs[1][i].disable();
				}
			}
			for (int i = 0;i < trt.size;i++) {
				if (trt.trade[trt.size+i]+trt.trade[i] > 0) {
					trt.rs[2][i].enable();
				} 
				else {
					trt.rs[2][i].disable();
				}
			}

			if (!((phase == 5)
				|| (phase == 2 && trt.countAll(8) == abgabeanzahl[iAmId])
				|| (phase == 59)
			|| (trt.erfindung && trt.countAll(0) == 2) 
				|| (trt.monopol && trt.countAll(0) == 1)
				|| (trt.hwabgabe && trt.countAll(8) == 1)
				|| (trt.hochzeit && (trt.countAll(8) == 2 || trt.countAll(16) == 0))
			))
			trt.ok.disable();
			else
			trt.ok.enable();
			
			if (phase == 5) {
				trt.close.enable();
			} else {
				trt.close.disable();
			}
			trt.cancel.enable();
			if (!(trt.abgabe || trt.hwabgabe || trt.hochzeit || trt.saboteur 
				|| trt.spenden || trt.tausch || phase == 5)) {
				for (int i = 0;i < trt.size;i++) {
					trt.rs[1][i].setActive(false);
				}
			}
			if (!(trt.monopol || trt.erfindung || phase == 5)) {
				for (int i = 0;i < trt.size;i++) {
					trt.rs[0][i].setActive(false);
				}
			}
			// In layout 1 the separate get and give OK buttons mirror the main OK, and in phases
			// other than 5 the main buttons are hidden. Cell clicks are then routed through
			// rsAction.
			if (trt.layoutType == 1) {
				trt.okGet.setActive(true);
				if (!trt.monopol && !trt.erfindung)
					trt.okGet.setActive(false);
				else
					trt.okGet.setDisabled(trt.ok.isDisabled());
				trt.okAb.setActive(true);
				if (!trt.abgabe && !trt.hwabgabe &&
					!trt.hochzeit && !trt.saboteur && !trt.spenden && !trt.tausch)
					trt.okAb.setActive(false);
				else
					trt.okAb.setDisabled(trt.ok.isDisabled());
				if (phase != 5) {
					trt.cancel.setActive(false);
					trt.close.setActive(false);
					trt.ok.setActive(false);
				}
				for (int i = 0;i < 3;i++) {
					for (int j = 0;j < trt.size;j++) {
						trt.rsAction[i][j] = !trt.rs[i][j].isDisabled() || (phase != 5 && !trt.rs[2][j].isDisabled());
						if (i > 0)
							trt.rs[i][j].setActive(false);
					}
				}
			}
			// A bank trade needs exactly one given resource type ab and at least one received
			// card, with holdings of ab at least rate times the received total. At rate 4, 2
			// received cards need 8.
			boolean c = false;
			int s1 = 0;
			int s2 = 0;
			int s3 = 0;
			int s4 = 0;
			int ab = -1;
			for (int i = 0;i < trt.size;i++) {
				if (iAmId > -1 && iAmPlaying && phase == 5 && trt.trade[i+trt.size] > 0) {
					s1++;
					ab = i;
				}
				if (trt.trade[i] > 0) {
					s2++;
					s3 += trt.trade[i];
				}
			}
			if (ab > -1 && kurs[iAmId][ab]*s3 <= trt.trade[ab+2*trt.size]+trt.trade[ab+trt.size]) {
				s4 = s3*kurs[iAmId][ab];
			}
			if (s1 == 1 && s2 > 0 && s3*kurs[iAmId][ab] == s4 && phase == 5) {
				trt.bank.setActive(true);
				trt.bank.ok.setActive(true);
			} 
			else {
				trt.bank.setActive(false);
				trt.bank.ok.setActive(false);
			}
			
			for (int i = 0;i < trt.size;i++) {
				trt.rs[2][i].setActive(false);
			}
		}
		trt.validate();
		if (resV != null)
			resV.setResource();
		resV.validate();
	}


	/**
	 * Appends the partner seat to the trade data. The tool's partner is cleared first so that the
	 * two-argument executeTrade sends instead of calling back here.
	 */
	public void executeTrade(TradeTool t, int[] trade, int partner) {
		// Handelspartner wird an das Angebot angehängt
		int[] send = new int[trade.length+1];
		for (int i = 0;i < trade.length;i++) {
			send[i] = trade[i];
		}
		send[send.length-1] = partner;
		t.tradePartner = -1;
		executeTrade(t,send);
	}
	
	/**
	 * führt ein handelsaktion aus oder verschickt eine handelsaktion
	 * @param t das benutzte Handelstool
	 * @param trade die spezifizierenden Informationen
	 */
	public void executeTrade(TradeTool t, int[] trade) {
		// Sends only in states that allow it: a full discard in phase 2, any trade in phase 5,
		// phases 6 and 7, the harbour (sent as action 14) and the in-between gift phases. After
		// sending, all special trade modes are reset.
		if(iAmId < 0) return;
		if (t.tradePartner > -1) {
			executeTrade(t,trade,t.tradePartner);
			return;
		}
		int act = phase;
		boolean send = false;
		if (phase == 2 && trt.countAll(trt.size) == abgabeanzahl[iAmId]) {
			send = true;
		}
		if (phase == 5) {
			send = true;
		}
		if (phase == 7 || phase == 6) send = true;
		if (phase == 5 && trt.hafen == 2) {
			act = 14;
			send = true;
		}
		if (phase == 55 && iAmId == zwischenPlayer) {
			send = true;
		}
		if (phase == 58 && hochzeitAbgabe[iAmId]) {
			send = true;
		}
		if (phase == 59 && hochzeitAbgabe[iAmId] && trt.countAll(trt.size) == abgabeanzahl[iAmId]) {
			send = true;
		}
		if (send) {
			sendAction(act,trade);
			
			if (act == 2 || act == 55) {
				info.setActive(false);
				closeWindow();
			}
			trt.setAbgabe(false);
			trt.setMonopol(false);
			trt.setErfindung(false);
			trt.setHW(false);
			trt.hafen = 0;
			bauen.enable();
			tauschen.enable();
			weiter.enable();
			if (trt != null) {
				trt.setTradePartner(-1);
			}
			if (act == 5) {
				playSound(17);
			}
		}
	}
	
	
	/** 
	* Können die benötigten Rohstoffe überhaupt abgegeben werden 
	* Der Spieler muss also die Rohstoffe besitzen.
	*/
	@Override
	public boolean checkKosten(int i) {
		// Indexes 0 to 3 use the base rule. Walls and knights also need a valid spot, indexes
		// below 6 need stock, index 6 needs a possible ship move. Resources are compared with
		// kosten only in phase 5, so set-up builds are free.
		if (i < 4) return super.checkKosten(i);
		
		if (i == 5 & !getKnightPossible()) return false;
		if (i == 4 & !getWallPossible()) return false;
		
		if (i < 6 && materialvorrat[iAmId][i] < 1) return false;
		if (i == 6 && noShipMove()) return false;

		if (i < kosten.length)
		for (int j = 0; j < kosten[i].length;j++) {	
			if (phase == 5 && meinerohstoffe[j] < kosten[i][j]) {
                             return false;
			 }
		}
		return true;
		
	}		

	
	/**
	 * Compares the resources with the row of ritterkosten for button i.
	 */
	public boolean checkRitterKosten(int i) {
		for (int j = 0;j < 5;j++) {
			if (meinerohstoffe[j] < ritterkosten[i][j]) return false;
		}
		return true;
	}
	

	/** 
	* setzt das Rittermenü für den Ritter an der angeklickten Position
	*/
	public boolean ritterMenu(int i, int j) {
		// Callers check first that a knight stands at (i, j). Opening the menu closes the trade
		// tool and the build buttons. Activate needs status 0; status 2 allows moving, chasing the
		// robber once barbarians have attacked and the knight is next to it, and raising treasure
		// on a treasure corner.
		aktiverRitter = getRitter(i,j);
		activeRitter = aktiverRitter.nr;
		displayTrade = true;
		trt.setActive(!displayTrade);
		trt.closeTool();
		ritterpressed = true;
		sendAction(5,trt.trade);
		for (int k = 0;k < bauknopf.length;k++) {
			bauknopf[k].unactivate();
			bauknopf[k].disable();
		}
		baupressed = false;
		for (int k = 0;k < ritterknopflength;k++) {
			ritterknopf[k].activate();
			ritterknopf[k].disable();
		}
		if (aktiverRitter.status == 0) {
			if (checkRitterKosten(0))
				ritterknopf[0].enable();
		}
		else if (aktiverRitter.status == 2) {
			ritterknopf[1].enable();
			if (aktiverRitter.raeuberdran > 0 && barbarenErfolgt)
				ritterknopf[2].enable();
			if (hasDragon()) {
				if (schatzFeld(aktiverRitter.pos))
					ritterknopf[4].enable();
				else
					ritterknopf[4].disable();
			}
		}
		if (aktiverRitter.aufwertenMoeglich() && checkRitterKosten(3))
			ritterknopf[3].enable();
		
		if (phase > 0 && iAmPlaying && tutorialModus == 2 && serverId == 16) {
			showTutorialDialog(90,300);
			showTutorialDialog(91,300);
			showTutorialDialog(92,300);
			showTutorialDialog(93,300);
			showTutorialDialog(94,300);
		}
	
		return true;
	}

	/**
	 * Compares the position with all 19 treasure slots.
	 */
	public boolean schatzFeld(int[] wo) {
		for (int i = 0;i < 19;i++) {
			if (schatzPosition[i][0] == wo[0] && schatzPosition[i][1] == wo[1])
			return true;
		}
		return false;
	}

	/**
	 * Improvement buttons, card arrows and camel buttons are handled before the base class. Then
	 * ids 1 to 4 are the main buttons, 5 to 11 build choices (id 11 is also the left arrow, so it
	 * is excluded) and 25 to 29 knight actions.
	 */
	@Override
	public void buttonPressed(BaseTool bt) {
		int id = bt.id;
		int r,b;

		
		//---------------------- Bauknöpfe ---------------------
		for (int i = 0;i < 3;i++) {
			if (bt.equals(ausbau[i])) {
				if (phase == 5 && iAmPlaying) {
					sendBau(25,10+i,-1,-1);
				}
				if (phase == 35 && iAmPlaying) {
					sendKartenAusführen(phase,10+i,-1,-1,-1);
				}
			}
		}		
		
		if (bt.equals(links) && skPointer > 0) {
			skPointer--;
			setLinksRechts();
		}
		if (bt.equals(rechts) && skPointer < handkarten.size()-skSize) {
			skPointer++;
			setLinksRechts();
		}
		
		if (bt.equals(karawane.commit) && phase == 100) {
			sendAction(phase,karawane.getRsChosen());
		}
		if (bt.equals(karawaneShow.commit) && (phase == 101 ||  phase == 102)) {
			if (kamelChanged)
				sendAction(phase+1,new int[]{1});
			else {
				Client.master.showTextDialog(new String[]{"400","150","250","100"},
					new String[]{"Bestätigung","Sind Sie sicher, dass Sie ihre Wahl (Pfeil) nicht ändern möchten?"},true);
				kamelChanged = true;
			}
		}
		if (bt.equals(karawane.reset)) {
			karawane.reset();
		}
		super.buttonPressed(bt);
		if (iAmId < 0)
			return;
		if (pressShortcut(bt) == 1) {
			return;
		}

		b = -1;
		r = -1;
		
		switch (id) {
			case 1 : 
				sendAction(0,null);
				break;
			
			// Opening the build menu also closes any trade, sending the open one (action 5), and
			// closes the knight menu. Each button's active state is switched and it is enabled
			// only if checkKosten allows.
			case 2 : //Bauen
				if (schiffe && movingShip) break;
				displayTrade = true;
				trt.setActive(!displayTrade);
				
				if (displayTrade) {
					trt.closeTool();
					sendAction(5,trt.trade);
				}
				for (int k = 0;k < ritterknopflength;k++) {
					ritterknopf[k].unactivate();
					ritterknopf[k].disable();
				}
				ritterpressed = false;
				for (int i = 0;i < bauknopf.length;i++) {
					bauknopf[i].switchact();
					if (bauknopf[i].getActive() && checkKosten(i))
					bauknopf[i].enable();
					else
					bauknopf[i].disable();
				}
				if (bauknopf[0].getActive())
					baupressed = true;
				else
					baupressed = false;
				if (baupressed && phase > 0) {
					if (iAmPlaying && tutorialModus == 2 && serverId == 16) {
						showTutorialDialog(86,300);
						showTutorialDialog(87,300);
						showTutorialDialog(88,300);
					}
					if (iAmPlaying && tutorialModus == 2 && serverId == 16 && meinerohstoffe[2] > 0 && meinerohstoffe[4] > 0 && phase > 0 && TutorialPack.getModusDisplayed()[131] == false && serverId == 16) {
						showTutorialDialog(131,300);
					}
				}
				break;

			// The turn ends only with at most 4 cards and no ship move pending. Otherwise window
			// 22 (too many cards) or 25 (place the ship) is queued for the own seat, and shown at
			// once if the queue was empty.
			case 3 : //Weiter
				if (tutorialModus == 2 && round < 9 && meinerohstoffe[2] > 0 && meinerohstoffe[4] > 0 && phase > 0 && TutorialPack.getModusDisplayed()[148] == false && serverId == 16) {
					showTutorialDialog(148,300);
				}
				if (handkarten.size() <= 4 && (!schiffe || !movingShip)) {
					bauen.disable();
					weiter.disable();
					for (int i = 0;i < bauknopf.length;i++) {
						bauknopf[i].unactivate();
						bauknopf[i].disable();
					}
					for (int k = 0;k < ritterknopflength;k++) {
						ritterknopf[k].unactivate();
						ritterknopf[k].disable();
					}
					ritterpressed = false;
					displayTrade = true;
					trt.setActive(!displayTrade);
					trt.closeTool();
					aktiverRitter = null;
					activeRitter = -1;
					ritterVersetzen = -1;
					vertreibRitter = -1;
					sendAction(11,null);
					
				}
				else {
					if (handkarten.size() > 4) {
						windowP.addElement(22);
						windowI.addElement(new Long(1<<iAmId));
						if (windowP.size() == 1) setWindow();
					}
					else {
						windowP.addElement(25);
						windowI.addElement(new Long(1<<iAmId));
						if (windowP.size() == 1) setWindow();
					}
				}
				break;
				
			// Handel toggles the trade tool; closing it sends the staged trade through
			// executeTrade.
			case 4 : //Handel
				for (int i = 0;i < bauknopf.length;i++) {
					bauknopf[i].unactivate();
					bauknopf[i].disable();
				}
				for (int k = 0;k < ritterknopflength;k++) {
					ritterknopf[k].unactivate();
					ritterknopf[k].disable();
				}
				ritterpressed = false;
				baupressed = false;
				displayTrade = !displayTrade;
				trt.setActive(!displayTrade); 
				
				if (displayTrade) {
					trt.closeTool();
					executeTrade(trt,trt.trade);
				} else {
					shortcut.setActive(false);
				}
				break;
			case 5: b = 0; 
				break;
			case 6: b = 1; 
				break;
			case 7: b = 2; 
				break;
			case 8: if(!movingShip) b = 3; 
				break;
			case 9: b = 5; 
				break;
			case 10: b = 6; 
				break;
			case 11: if (!bt.equals(links)) b = 7; 
				break;
			case 13 : statuson = !statuson;
				break;
			case 25 : r = 1;
				break;
			case 26 : r = 2;
				break;
			case 27 : r = 3;
				break;
			case 28 : r = 4;
				break;
			case 29 : r = 5;
				break;
		}
		if (r > -1) {
			System.out.println(" send rittr "+r);
			if (r == 1) { //Ritter aufdecken
				sendRitter(1,activeRitter,-1,-1);
			}
			if (r == 2) { //Ritter bewegen
				ritterVersetzen = activeRitter;
			}
			if (r == 3) { //Räuber vertreiben
				sendRitter(3,activeRitter,-1,-1);
			}
			if (r == 4) { //Ritter aufwerten
				sendRitter(4,activeRitter,-1,-1);
			}
			if (r == 5) { //Schatz heben
				if (aktiverRitter != null)
				sendRitter(7,activeRitter,aktiverRitter.pos[0],aktiverRitter.pos[1]);
				else {
					System.err.println("Ritter null beim Scahtz heben");
				}
			}
		}
		for (int i = 0;i < bauknopf.length;i++) {
			bauknopf[i].setPressed(false);
		}
		// tobuild is b + 1. Choices 1 to 4 use cursor 3 + b, and 6 and 7 use the wall and knight
		// cursors with button tobuild - 2, matching setupButtons.
		if (b > -1) {
			tobuild = b+1;
				if (tobuild < 5 && tobuild > -1) {
					setCursor(siedlercursor[3+b]);
					bauknopf[tobuild-1].setPressed(true);
				} 
				else if (tobuild < 8) {
					if (tobuild == 6) setCursor(siedlercursor[13]);
					if (tobuild == 7) setCursor(siedlercursor[14]);
					bauknopf[tobuild-2].setPressed(true);
				} 
				else if (tobuild == 8)
				bauknopf[tobuild-2].setPressed(true);
			
			if (iAmPlaying && tutorialModus == 2 && serverId == 16 && phase > 0 && b == 6 && TutorialPack.getModusDisplayed()[132] == false && serverId == 16) {
				showTutorialDialog(132, 300);
			}
			}
			else if (movingShip && iAmPlaying) {
				setCursor(siedlercursor[6]);
			}
			else {
				setCursor(siedlercursor[0]);
			}
			master.repaint();
	}



    /**
     * Dispatches on the pressed button text. Discarding goes by the card in the play dialog or the
     * card chosen before. Seat buttons match the "[seat + 1]" prefix from setupButtons and act
     * according to the card phase. The card-kind buttons send 0, 1 or 2 in phase 20 for a flagged
     * player.
     */
    @Override
    public void dialogSelect(String bText) {
        if (bText.equals("Ablegen")) {
            if (phase != 5) {
                sendKartenAusführen(-1);
            } else if (handkarten.size() > 4) {
                if (cardPlayFenster.getActive()) {
                    sendKartenAbgabe(-22, playCard);
                    cardPlayFenster.setActive(false);
                    playCard = -1;
                    discardCard = -1;
                } else {
                    sendKartenAbgabe(-22, discardCard);
                    discardCard = -1;
                }
            }
            if (falschFenster.getActive()) {
                wPhaseF = -1;
                wInfoF = -1;
                falschFenster.setActive(false);
            } else {
                kartenFenster.setActive(false);
            }
            master.repaint();
        }
        if (bText.equals("Beenden")) {
            sendKartenAusführen(-1);
            kartenFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Ausführen") || bText.equals("Ja!")) {
            sendKartenAusführen(phase);
            kartenFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Nein!")) {
            kartenFenster.setAction(new int[] { -1, -1, -1, -1 });
            master.repaint();
        }
        if (bText.equals("Spielen")) {
            if (playCard > -1)
                sendKartenAbgabe(10, playCard);
            discardCard = playCard;
            playCard = -1;
            cardPlayFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Abbrechen")) {
            playCard = -1;
            cardPlayFenster.setActive(false);
            master.repaint();
        }
        for (int i = 0; i < anzMitSpieler; i++) {
            if (bText.startsWith("[" + ((iAmId + i + 1) % anzMitSpieler + 1)
                            + "]")) {
                if (phase == 44) {
                    kartenFenster.setAction(0,
                                            ((iAmId + i + 1) % anzMitSpieler));
                    kartenFenster.setAktiv(14);
                    master.repaint();
                } else if (phase == 45 || phase == 47 || phase == 53) {
                    sendKartenAusführen(phase,
                                        (iAmId + i + 1) % anzMitSpieler, -1, -1, -1);
                }
            }
        }
        if (bText.equals("OK")) {
            info.setActive(false);
            infoMatrix.setActive(false);
            infoMatrix.setText("");
            closeWindow();
            if (falschFenster.getActive()) {
                wPhaseF = -1;
                wInfoF = -1;
                falschFenster.setActive(false);
            }
            // When the end window was shown in the browser, OK opens the end page from the page
            // parameter, or a default, in the named frame if one is given.
            if (pipeInfo) {
                pipeInfo = false;
                String endUrl = ((BrowserClient) master.display).getParameter("gameEndUrl");
                if (endUrl == null)
                    endUrl = "http://www.game-portal.example/";
                if (((BrowserClient) master.display)
                        .getParameter("targetFrameName") != null) {
                    try {
                        BrowserControl.displayURL
                                (endUrl,((BrowserClient) master.display)
                                        .getParameter("targetFrameName"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    BrowserControl.displayURL(endUrl);
                }
            }

            master.repaint();
        }
        if (bText.equals("Wissenschaft (grün)") && phase == 20
                && gewonnen[iAmId]) {
            sendKartenZiehen(20, 0);
            ziehFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Handel (gelb)") && phase == 20
                && gewonnen[iAmId]) {
            sendKartenZiehen(20, 1);
            ziehFenster.setActive(false);
            master.repaint();
        }
        if (bText.equals("Politik (blau)") && phase == 20
                && gewonnen[iAmId]) {
            sendKartenZiehen(20, 2);
            ziehFenster.setActive(false);
            master.repaint();
        }
        super.dialogSelect(bText);
    }

    /**
     * Creates the animation thread only once; a running loop is reused.
     */
    public void start() {
        quit = false;
        if (thread == null) {
            thread = new Thread(this);
            thread.setPriority(3);
            thread.start();
        }
    }

    /**
     * run checks quit at the top of each pass, so the loop ends after its current sleep.
     */
    public void stop() {
        quit = true;
        quit = true;
        if (karawaneShow!=null) karawaneShow.stop();
    }

    /**
     * Expires old played cards of the opponents, then of the local player, rebuilding the overlay
     * only when something was removed.
     */
    public void removePlayedCards() {
        for(int i=0; i<3; i++) {
            if (users[i] != null)
                ((UserDisplay)users[i]).removePlayedCards();
        }
        boolean changed = false;
        if (iAmId==-1) return;
        if (playedCards!=null && playedCards[iAmId]!=null) {
            for(int i=playedCards[iAmId].size()-1; i>-1; i--) {
                if (phase <= 5 && (Long)playedCardsTime[iAmId].elementAt(i) < System.currentTimeMillis() - CardTime &&
                    bubbleImage!=i) {
                    playedCards[iAmId].removeElementAt(i);
                    playedCardsTime[iAmId].removeElementAt(i);
                    changed = true;
                }
            }
        }
        if (changed)
            setOverlay(playedCards, playedCardsTime);
    }

    /**
     * Timer loop. Each pass advances the dice and resource animations and the blink counters,
     * handles the water animation, expires cards every fifth pass and repaints when anything
     * changed. The base delay is 50 * sleeper ms, tuned by paint time.
     */
    public void run() {

        long t;
        long deltat = 0, tolong = 0, enough = 0;
        long fastMod=0;
        boolean setRes=false;
        master.repaint();
        boolean fast = false;
        boolean skipWater = false;

        while (!quit) {
            try {

                t = System.currentTimeMillis();

                fast = paintagain = Settings.kiMode && hasWaterAni > 0;

                if (System.currentTimeMillis() - lastMove > 900 && bubbleRsInfo>-1 && bubbleRsInfo>-1) {
                    bubbleRs.setSpielerId(bubbleRsInfo);
                    bubbleRs.setTyp(0);
                    bubbleRs.validate();
                    bubbleRs.setActive(true);
                    bubbleRsInfo = -1;
                    paintagain = true;
                }

                // In fast mode the blink logic runs only on every sleeper-th pass, so blinking
                // keeps its speed while frames come faster.
                if ((fastMod+=1)==sleeper || !fast) {
                    fastMod = 0;
                    if (currentAni[0] > -1) {
                        if (pa < 11) {
                            pa = pa + 1;
                        } else {
                            currentAni[0] = -1;
                            rsAni = true;
                            if (got101) {
                                setResourceView();
                                setRes = true;
                            }
                            par = 0;
                            par2 = 0;
                        }
                        paintagain = true;
                    }
                    if (rsAni && got101) {
                        if (!setRes) {
                            setResourceView();
                            setRes = true;
                        }
                        if (par < 12) {
                            par = par + 1;
                        } else {
                            par2 = par2 + 1;
                            if (par2 == 12) {
                                par = 0;
                                par2 = 0;
                                rsAni = false;
                                setResourceView();
                                rsAniplayed = true;
                                setRes = false;
                            }
                        }
                        paintagain = true;
                    }
                    if (robAni) {
                        if (par < 12) {
                            par = par + 1;
                        } else {
                            par2 = par2 + 1;
                            if (par2 == 12) {
                                par = 0;
                                par2 = 0;
                                robAni = false;
                                setResourceView();
                            }
                        }
                        paintagain = true;
                    }
                    // Each blink counter adds 3 per pass while off and 1 while on, and flips past
                    // 11. The off state lasts 4 passes and the on state 12, for 8 flips.
                    if (phase == 1 && sblinkCount < 8) {
                        if (!sblink)
                            p5 = p5 + 3;
                        else
                            p5++;
                        if (p5 > 11) {
                            sblinkCount++;
                            sblink = !sblink;
                            paintagain = true;
                            p5 = 0;
                        }
                    } else {
                        sblink = true;
                    }
                    if (phase > 4 && blinkCount < 8) {
                        if (!blink)
                            p2 = p2 + 3;
                        else
                            p2++;
                        if (p2 > 11) {
                            blinkCount++;
                            blink = !blink;
                            paintagain = true;
                            p2 = 0;
                        }

                    } else {
                        blink = true;
                    }
                    // Knight blinking steps by 6 off and 2 on, giving 2 and 6 passes. After 8
                    // flips the mask is cleared.
                    if (blinkRitter > 0 && rblinkCount < 8) {
                        if (!ritterBlink)
                            p6 += 6;
                        else
                            p6 += 2;
                        if (p6 > 11) {
                            rblinkCount++;
                            ritterBlink = !ritterBlink;
                            paintagain = true;
                            p6 = 0;
                        }
                    } else {
                        ritterBlink = true;
                        blinkRitter = 0;
                        rblinkCount = 0;
                    }
                    if (baublinkData[0] > -1 && baublinkCount < 8) {
                        if (!baublink)
                            p7 += 6;
                        else
                            p7 += 2;
                        if (p7 > 11) {
                            baublinkCount++;
                            baublink = !baublink;
                            paintagain = true;
                            p7 = 0;
                        }
                    } else {
                        baublink = true;
                        baublinkData[0] = -1;
                        baublinkCount = 0;
                    }
                    if (remblinkData[0] > -1 && remblinkCount < 8) {
                        if (!remblink)
                            p7 += 6;
                        else
                            p7 += 2;
                        if (p7 > 11) {
                            remblinkCount++;
                            remblink = !remblink;
                            paintagain = true;
                            p7 = 0;
                        }
                    } else {
                        remblink = true;
                        remblinkData[0] = -1;
                        remblinkCount = 0;
                    }
                    for (int i = 0; i < users.length; i++) {
                        if (users[i] != null)
                            if (((UserDisplay) users[i]).dispCount > 0)
                                ((UserDisplay) users[i]).dispCount--;
                    }
                    // These blinks share the counter p4, so they stay in step when several run
                    // together.
                    if (phase == 18 || phase == 101 || phase == 102) {
                        if (!removeblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            removeblink = !removeblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        removeblink = false;
                    }
                    if (phase == 33 && iAmPlaying) {
                        if (!tauschblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            tauschblink = !tauschblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        tauschblink = false;
                    }
                    if ((neuChip == 1 || neuChipG > 0)
                            && altblinkCount < 8) {
                        if (!altblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            altblinkCount++;
                            altblink = !altblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        altblinkCount = 8;
                        altblink = false;
                        neuChipG = 0;
                        neuChip = 0;
                    }
                    if (blinkAusbau > -1 && ausblinkCount < 8) {
                        if (!ausblink)
                            p4 = p4 + 3;
                        else
                            p4++;
                        if (p4 > 11) {
                            ausblinkCount++;
                            ausblink = !ausblink;
                            paintagain = true;
                            p4 = 0;
                        }
                    } else {
                        ausblink = true;
                        blinkAusbau = -1;
                        blinkAusbauPl = -1;
                    }
                    if ((phase > 1 && phase < 4) || phase == 48) {
                        if (!rblink)
                            p3 = p3 + 3;
                        else
                            p3++;
                        if (p3 > 11) {
                            blinkCount++;
                            rblink = !rblink;
                            paintagain = true;
                            p3 = 0;
                        }
                    } else {
                        rblink = true;
                    }
                    if (phase == 4) {

                        if (!rdblink)
                            p3 = p3 + 3;
                        else
                            p3++;
                        if (p3 > 11) {
                            blinkCount++;
                            rdblink = !rdblink;
                            paintagain = true;
                            p3 = 0;
                        }

                    } else {
                        rdblink = true;
                    }

                }
                if (handleAnim(skipWater)) {
                    paintagain = true;
                    fast = true;
                }

                if (hasWaterAni == 1) {
                    waterAnimStep++;
                    if (waterAnimStep >= 32) {
                        waterAnimStep = 0;
                    }
                    if (waterAnimStep % WATERFACTOR == 0) {
                        if (skipWater) {
                            skipWater = false;
                        } else {
                            paintagain = true;
                            fast = true;
                        }
                    }

                }
                // Every fifth pass expired cards are removed, and a repaint is forced if nothing
                // was painted for 80 ms.
                if (laufendesSpiel) {
                    p1++;
                    if (p1 == 5) {
                        removePlayedCards();
                        if (lastPaintTime < System.currentTimeMillis()-80) paintagain = true;
                        p1 = 0;
                    }
                    if (lastDataTime > System.currentTimeMillis() - 40)
                        paintagain = true;
                }
                if (paintagain) {
                    for (int i = 0; i < 3; i++) {
                        if (users[i] != null) {
                            ((UserDisplay) users[i]).validate();
                            ((UserDisplay) users[i]).trAns.validate();
                        }
                    }
                    if (skipWater){
                        skipWater = false;
                    } else {
                        master.repaint();
                    }
                    paintagain = false;
                    deltat = System.currentTimeMillis() - t;
                    // Ten slow frames raise sleeper: with sleeper 3 a frame over 130 ms counts as
                    // slow, and the delay becomes 200 ms. Ten quick frames lower it again, but not
                    // below 3.
                    if (deltat > 50 * sleeper - 20) {
                        enough = 0;
                        tolong++;
                        enough = 0;
                        if (tolong == 10) {
                            sleeper++;
                            tolong = 0;
                        }
                    } else {
                        tolong = 0;
                        enough++;
                        if (enough == 10) {
                            if (sleeper > 3)
                                sleeper--;
                            enough = 0;
                        }
                    }
                } else {
                    deltat = System.currentTimeMillis() - t;
                }

                if (fast && (deltat >= 30)) {
                    skipWater = true;
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            try {
                // The paint time is subtracted from the delay. A negative result makes
                // Thread.sleep throw, and the empty catch then skips the pause.
                Thread.sleep((fast ? 40 : 50 * sleeper) - deltat);
            } catch (Exception e) {
            }

        }
        thread = null;
    }

    /**
     * Counts the knights owned by player wer.
     */
    public int hasRitter(int wer) {
        int ret = 0;
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.besitzer == wer)
                ret++;
        }
        return ret;
    }
    /**
     * The number of wer's knight at (i, j), or -1.
     */
    public int isRitter(int wer, int i, int j) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.besitzer == wer && r.pos[0] == i && r.pos[1] == j)
                return r.nr;
        }
        return -1;
    }
    public int getRitterNr(int i, int j) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.pos[0] == i && r.pos[1] == j)
                return r.nr;
        }
        return -1;
    }
    /**
     * First knight at (i, j), or null; ritterMenu relies on its caller having checked there is
     * one.
     */
    public Ritter getRitter(int i, int j) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.pos[0] == i && r.pos[1] == j)
                return r;
        }
        return null;
    }
    public Ritter getRitter(int nr) {
        for(int k=0; k<ritter.size(); k++) {
            Ritter r = (Ritter)ritter.elementAt(k);
            if (r.nr == nr)
                return r;
        }
        return null;
    }



	/*--------------------------------------------
	--- Input-Methoden
	---------------------------------------------*/

	@Override
	public boolean mouseDown(Event e, int x, int y) {

		// For e.id other than 1, a click above the menu starts a pan and card or improvement
		// tooltips are shown. For e.id 1, the clicked hand card, hex, corner or edge is turned
		// into the action of the current phase. Viewers (iAmId below 0) get no actions.
		if (e.id != 1) {

			if (y < feldLimitKor[1]) {
				ceX = x-offset[0];
				ceY = y-offset[1];
			}
			
			// Bubble-Sachen
			if (iAmId > -1) {
				for (int i=0;i<skSize;i++) {
					if (x > menuXY[2] + 46 + i*114 && x < menuXY[2] + 46 + i*114 + 110 &&
						y > menuXY[3] + 16 - menuXY[13] && y < menuXY[3] + 16 + 90 - menuXY[13]
						&& handkarten.size() > i + skPointer)  {
						calcBubble(3 + i);
					}
				} 
			} 
			// Ausbauten
			for (int i=0;i<3;i++) {
				if (iAmId > -1 && ausbau[i].overTool(x,y))calcBubble(i);
			}
		}

		if ((e.id == 1) && iAmId >= 0) {

			bubble.setActive(false);		
			dispCardInfo = false;
						
			// Handkarten
			for (int s = 0; s < skSize ; s++) {
				if (skPointer + s < handkarten.size() 
					&& x > menuXY[2] + 46 + s*114 && x < menuXY[2] + 46 + s*114 + 110 &&
					y > menuXY[3] + 16 - menuXY[13] && y < menuXY[3] + 16 + 90 - menuXY[13])  {

					// In phase 22 a flagged player discards the clicked card and the window
					// closes.
					if (phase == 22 && abgabeKarten[iAmId]) {
						sendKartenAbgabe(22,skPointer+s);
						info.setActive(false);
						closeWindow();
						master.repaint();
					}

					int card = handkarten.elementAt(skPointer + s);
	
					// A card may be opened for play in phase 5, or in phase 1 only card 1.
					if ((phase == 5 ||
						(phase == 1 && card==1))
						&& handkarten.size() > 0 && iAmPlaying
					) {
						playCard = skPointer + s;
						String[] h = new String[cardInfoText[card].length];
						for (int i=0;i<cardInfoText[card].length;i++) h[i] = cardInfoText[card][i];
						String u = translate("Fortschrittskarte");
						Image[] im = { fortschrittImg[card] };
						Graphics g = im[0].getGraphics();
						g.setColor(Color.black);
						g.setFont(ImageStore.infoFont);
						g.drawString(fortschrittText[card],53-g.getFontMetrics().stringWidth(fortschrittText[card])/2,20);
						cardPlayFenster.setText(u, h, im);
						cardPlayFenster.setActive(true);
						if (handkarten.size() > 4)
							cardPlayFenster.getTextButton(2).setActive(true);
						else
							cardPlayFenster.getTextButton(2).setActive(false);
						
					}
				}
			}
			// Hexfeld ggfl. Räuber oder SeeR
			for (int i = 0; i < Zeilen; i++ ) {
				for (int j = 0; j < Spalten; j++ ) {
					if (x > offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][22] && 
						x < offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][22] + clickcor[zoom][4]&&
						y < offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][23] + clickcor[zoom][5] + 
									   zahlOff[zoom][25] && 
						y > offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][23]) {

						// Räuber versetzen
						if (phase == 3 && iAmPlaying) {
							// The first click picks up the robber (1) or pirate (2), if that piece
							// is pending and lies on the clicked hex. The second click places it:
							// the robber needs a land hex with type above 1, the pirate type 1.
							if (raeuberselected == 0) {
								if (seeraeuber[0] == i && seeraeuber[1] == j && (raeuberToSet & 2) == 2)
									raeuberselected = 2;
								else if (raeuber[0] == i && raeuber[1] == j && (raeuberToSet & 1) == 1)
									raeuberselected = 1;
								setCursor();
							} 
							else if (rohstoff[i][j]>>10==0 && 
								(raeuberselected == 1 && (rohstoff[i][j] & 0x0f) > 1 || 	// normaler Räuber
								raeuberselected == 2 && (rohstoff[i][j] & 0x0f) == 1)			// seeräuber			
							) {
								sendKoord(3,i,j);
								return true;
							}
						}

						if (phase == 48 && iAmPlaying) {
							if (raeuberselected == 0) {
								if (seeraeuber[0] == i && seeraeuber[1] == j && (raeuberToSet&2)==2)
									raeuberselected = 2;
								else if (raeuber[0] == i && raeuber[1] == j && (raeuberToSet&1)==1)
									raeuberselected = 1;
								setCursor();
							} 
							else if (rohstoff[i][j]>>10==0) {
								kartenFenster.setAction(0,i);
								kartenFenster.setAction(1,j);
								sendKartenAusführen(phase);
							}
						}
					}
						
					// Handelsangebote
					if ((Math.abs(x-offset[0]-landkor[zoom][i][j][1] - zahlOff[zoom][0])<clickcor[zoom][4] &&
						Math.abs(y-offset[1]-landkor[zoom][i][j][0] - zahlOff[zoom][1])<clickcor[zoom][4]) ||
						(Math.abs(x - offset[0] - landkor[zoom][i][j][1] - surCor[zoom][10]/2) < clickcor[zoom][4] &&
						Math.abs(y - offset[1] - landkor[zoom][i][j][0] - surCor[zoom][11]) < clickcor[zoom][4]/2))
					if (phase == 42 && iAmPlaying && (rohstoff[i][j] >> 10) == 0) {
						kartenFenster.setAction(0,i);
						kartenFenster.setAction(1,j);
						sendKartenAusführen(phase);
					}

					// andere Karten-Auswahlfelder
					if (Math.abs(x-offset[0]-landkor[zoom][i][j][1] - zahlOff[zoom][0]) < clickcor[zoom][4] && 
						Math.abs(y-offset[1]-landkor[zoom][i][j][0] - zahlOff[zoom][1]) < clickcor[zoom][4]) {
						// zwei Zahlenfelder wählen
						if (phase == 33 && iAmPlaying && 
							zahl[i][j] != 12 && zahl[i][j] != 8 && zahl[i][j] != 6 && 
							zahl[i][j] > 2 && (rohstoff[i][j] >> 10) == 0) {
							// The first chip fills slots 0 and 1, the second slots 2 and 3. Chips
							// 2, 6, 8 and 12 are refused, as tauschbar does.
							if (kartenFenster.getAction(0) < 0 && kartenFenster.getAction(2) < 0) {
								kartenFenster.setAction(0,i);
								kartenFenster.setAction(1,j);
								if (kartenFenster.getAction(2) > 0) {
									kartenFenster.setActiveButton(5,true);
									kartenFenster.setActiveButton(6,true);
								}
							}
							else if (kartenFenster.getAction(2) < 0) {
								kartenFenster.setAction(2,i);
								kartenFenster.setAction(3,j);
								if (kartenFenster.getAction(0) > 0) {
									kartenFenster.setActiveButton(5,true);
									kartenFenster.setActiveButton(6,true);
								}
							}
							kartenFenster.validate();
						}
						// Tauschen
						if (phase == 18 && iAmPlaying && (possibleChips[j]>>i&0x01) == 1) {
							sendKoord(18,i,j);
							return true;
						}
					}
				}
			}
			// Ritterfelder
			for (int i = 0; i < 2*Zeilen+2; i++) {
				for (int j = 0; j < Spalten+1; j++) {
					if (x > offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14] && 
						x < offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][12] && 
						y > offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) - surCor[zoom][13] && 
						y < offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null)) {
							
							if (phase == 5 && isRitter(iAmId,i,j) > -1 && iAmPlaying)
								ritterMenu(i,j);
							
							// Ritter wählen
							if (phase == 37 && iAmPlaying && isRitter(iAmId,i,j) > -1) {
								sendKartenAusführen(phase,isRitter(iAmId,i,j),i,j,-1);
								return true;
							}
							if (phase == 54 && iAmPlaying) {
								sendKartenAusführen(phase,i,j,-1,-1);
								return true;
							}
							if (phase == 60 && iAmId == zwischenPlayer
									&& isRitter(iAmId, i, j) > -1) {
								sendKartenAusführen(phase,i,j,-1,-1);
								return true;
							}
					}

												
					if (Math.abs(x - offset[0] - eckenkor[zoom][i][j][1]) < clickcor[zoom][0] &&
						Math.abs(y - offset[1] - eckenkor[zoom][i][j][0]) < clickcor[zoom][1]) {

						// BauAnweisungen Eckfeld -> Siedlungen & Staedte
						if (((tobuild > -1 && tobuild < 3) || (tobuild > 5 && tobuild < 8)) && iAmPlaying) {
							if (phase != 5 && (phase != 0 || aufbaustatus != 0)) {
								if (phase > 30 && phase < 60)
									sendKartenAusführen(phase, tobuild, i, j, -1);
							} else {
								sendBau(1, tobuild, i, j);
							}
							return true;
						} 

						// In phase 26 the owner of the displaced knight moves it. The acting
						// player uses the westen list and sends 6; others use the knight's free
						// places and send 5.
						if (phase == 26 && zwischenPlayer == iAmId && vertreibRitter > -1) {
							if (aktiverRitter.vertreibenMoeglich(i, j, iAmPlaying))
								if (!iAmPlaying) sendRitter(5, vertreibRitter, i, j);
								else sendRitter(6, vertreibRitter, i, j);
							return true;
						}
						if (ritterVersetzen > -1 && aktiverRitter.bewegenMoeglich(i,j) && iAmPlaying)
						{
							sendRitter(2,ritterVersetzen,i,j);
							return true;
						}
						if (phase == 4 && iAmPlaying && !setseeraeuber) {
							sendKoord(4,i,j);
						}
						// Metropole
						if (phase == 23 &&  iAmPlaying) {
							sendMetro(23,i,j);
						}
						// Abriss wählen
						if (phase == 21 && verloren[iAmId]) {
							sendAbriss(21,i,j);
						}
						// Karten
						if (phase == 61 && iAmPlaying) {
							sendKartenAusführen(phase,i,j,-1,-1);
							return true;
						}
					}
				}
			}
			// BauAnweisungen Kantenfeld -> Strassen
			for (int i=0;i<2*Zeilen+1;i++) {
				for (int j=0;j<Spalten+1;j++) {
					for (int k=0;k<3;k++) {
						// hinzufügen Kamel
						if (x > offset[0] + kantenkor[zoom][i][j][k][1] + siedlungOff[zoom][14] - siedlungOff[zoom][16] &&
							x < offset[0] + kantenkor[zoom][i][j][k][1] + siedlungOff[zoom][14] + siedlungOff[zoom][16]*2 &&
							y > offset[1] + kantenkor[zoom][i][j][k][0] + siedlungOff[zoom][15] - 2*siedlungOff[zoom][17] &&
							y < offset[1] + kantenkor[zoom][i][j][k][0] + siedlungOff[zoom][15] + siedlungOff[zoom][17] &&
							((phase == 101 || phase == 102) &&
							iAmId > -1 && abstimmungAktiv[iAmId] && !abstimmungDone[iAmId])
							) {
							kamelChanged = true;
							sendAction(101,new int[]{i,j,k,0});
						}
						// bauen
						if (Math.abs(x-offset[0]-kantenkor[zoom][i][j][k][1])<clickcor[zoom][2] &&
							Math.abs(y-offset[1]-kantenkor[zoom][i][j][k][0])<clickcor[zoom][3]) {

							if (iAmPlaying) {
								if (tobuild > 2 && tobuild < 5) 
									if (phase != 5 && (phase != 0 || aufbaustatus != 1)) 
										sendKartenAusführen(phase, tobuild, i, j, k);
									else 
										sendBau(1, tobuild, i, j, k);
								else {
		
									// Seeräuber setzen	
									if (phase == 4 && iAmPlaying && setseeraeuber) 
										sendKoord(4, i, j, k);
									else {

										if (phase == 51 && iAmPlaying) {
											for (int j1=0;j1<anzStrassen;j1++) {
												if (schiffe && strassen[iAmId][j1][0] == i && 
													strassen[iAmId][j1][1] == j && strassen[iAmId][j1][2] == k) {
														seX = x; seY = y; seT = 3; 
												}
												if (schiffe && strassen[iAmId][anzStrassen+j1][0] == i && 
													strassen[iAmId][anzStrassen+j1][1] == j && strassen[iAmId][anzStrassen+j1][2] == k) {
														seX = x; seY = y; seT = 4;
												}
											}
											sendKartenAusführen(phase,i,j,k,-1);
											return true;
										}

										if (phase == 62 && iAmPlaying) {
											sendKartenAusführen(phase,i,j,k,-1);
											if (seX != -1 && e.id == 1) {
												if (y < feldLimitKor[1]) seX = -1;
												seY = -1;
												seT = -1;
												master.repaint();
											}
										} else 

										// Schiffe bewegen
										if (phase == 5) {
											// A ship may be picked only if its edge bit in
											// possibleShipMovements is set and a ship of the own
											// player lies there. The edge is then sent with action
											// 12 and the ship follows the mouse until it is placed
											// with action 13.
											if (move && ! movingShip) {
												if ((possibleShipMovements[i][j] >> k & 1) ==1) {
													for (int j1=0;j1<anzStrassen;j1++)
														if (schiffe && strassen[iAmId][anzStrassen+j1][0] == i&& 
															strassen[iAmId][anzStrassen+j1][1] == j && 
															strassen[iAmId][anzStrassen+j1][2] == k) {
															
															sendKoord(12,i,j,k);
															seX = x; seY = y; seT = 4; tobuild = 8;
															return true;
														}
													return true;
												}
											}
											else if (!move && movingShip) {
												sendKoord(13,i,j,k);
												if (seX != -1 && e.id == 1) {
													if (y < feldLimitKor[1]) seX = -1;
													seY = -1;
													seT = -1;
													master.repaint();
												}
											}
										}
									}
								}
							}
							return true;
						}
					}
				}
			}
			if (displayRemove[0] != -1) displayRemove[0] = -1;
			return true;
		}
		return true;
	}

	@Override
	public boolean mouseDrag(Event ev, int x, int y) {

		// Panning moves the board offset by the distance from the press point, and drags any
		// floating piece along.
		if (ceX != 0 && ev.id != 1 && y < feldLimitKor[1]) {
			offset[0] = x-ceX; 
			offset[1]= y-ceY;	
			if (seX != -1) seX = x;
			seY = y;
			master.repaint();
		}
		return true;
	}

	@Override
	public boolean mouseMove(Event ev, int x, int y) {
		// verschieben beim Straßenziehen-Menü
		if (seX != -1 && y < feldLimitKor[1]) {
			seX = x;
			seY = y;
			master.repaint();
		}

		// Handkarten
		if (iAmId > -1) {
			for (int i=0;i<skSize;i++) {
				if (x > menuXY[2] + 46 + i*114 && x < menuXY[2] + 46 + i*114 + 110 &&
					y > menuXY[3] + 16 - menuXY[13] && y < menuXY[3] + 16 + 90 - menuXY[13]
					&& handkarten.size() > i + skPointer)  {
					calcBubble(3 + i);
					return true;
				}
			} 
		}
		if (getOverlayClick() == -1 && getUserBubs() == -1)	Tools.setBubble(null,0,0);
		return true;
	}
	
	
	/**
	 * The hovered overlay image of the last display with one, or -1.
	 */
	public int getUserBubs() {
		int userBub = -1;
		for (int i=0;i<3;i++) {
			if (users[i] != null && ((StaedteUndRitterBoard.UserDisplay)users[i]).getOverlayClick() > -1)
				userBub = ((StaedteUndRitterBoard.UserDisplay)users[i]).getOverlayClick();
		} 
		return userBub;
	}

	@Override
	public boolean mouseUp(Event ev, int x, int y) {

		// Ends a pan by clearing the press point.
		if (ceX !=0 && ev.id != 1) {
			
			int i = feldLimitKor[1];
			ceX = 0; 
			ceY = 0;
			master.repaint();
		}
		return true;
	}

	// Hilfe für Metropolen
	public boolean isMetro(int[] wo) {
		// True when wo is one of the three metropolis corners.
		for (int i=0;i<3;i++)
			if (metropolenpos[i][0] == wo[0] && metropolenpos[i][1] == wo[1]) return true;
		return false;
	}

	public boolean isMetro(byte[] wo) {
		for (int i=0;i<3;i++)
			if (metropolenpos[i][0] == wo[0] && metropolenpos[i][1] == wo[1]) return true;
		return false;
	}

	// Mauerhilfe
	public boolean hasMauer(int[] wo) {
		// Scans all wall slots of all four players; a (0, 0) query also matches empty slots.
		for (int i=0;i<4;i++) {
			for (int j=0;j<3;j++) {
				if (mauern[i][j][0] == wo[0] && mauern[i][j][1] == wo[1])
					return true;
			} 
		}
		return false;
	}

	public boolean hasMauer(byte[] wo) {
		for (int i=0;i<4;i++) {
			for (int j=0;j<3;j++) {
				if (mauern[i][j][0] == wo[0] && mauern[i][j][1] == wo[1])
					return true;
			} 
		}
		return false;
	}

	// ***** Tooltip
	// immer fest am Anfang
	public int getBubbleX() {
		return 550;
	}
	
	// Ausbau und HandkartenInfos
	public void calcBubble(int was) {
		// was 0 to 2 are improvement tracks, 3 and up hand-card slots (was - 3 from the pointer).
		// The tooltip shows the next level's cost or the final-level text.
		int bx = menuXY[2] + 26 + (was - 3) * 114;
		int by = menuXY[3] - 10;
		String[] h = { "" };
		if (was >= 3) {
			int art = handkarten.elementAt(skPointer + was - 3);
			bubble.setAll(bx,by,150,90,cardInfoText[art]);
			h = cardInfoText[art];
		} else {
			h[0] = stadtausbauText[was][stadtausbau[iAmId][was]] + 
				translate(stadtausbau[iAmId][was] < 5 ?
					(" N\u00e4chster Ausbau kostet \u00a71 \u00a72.\u00b0"+(stadtausbau[iAmId][was]+1)+"\u00b0" + 
					stadtausbauRsText[(stadtausbau[iAmId][was]==0?0:1)][was])
					: "Sie haben die letzte Ausbaustufe erreicht."
				);
			bubble.setAll(ausbau[was].x,ausbau[was].y-15,150,30,h);
			bx = ausbau[was].x;
			by = ausbau[was].y-15;
		}
		Tools.setBubbleText(h[0],bx,by);
	}

	// Hilfsfunktion
	public boolean tauschbar(int z) {
		// False for chips 2, 6, 8 and 12 and anything lower; true otherwise.
		return (z > 2 
			&& z != 12 
			&& z != 6 
			&& z != 8);
	}



  /////////////////// Grafische Ausgabe des Static-Feldes

  @Override
  public void paintField(Graphics backG) {
    // Draws land, canal tiles, number chips and grey start chips. Columns run right to left within
    // each row so that tiles overlap consistently.
    int i, j, k;

    ///////////////////
    // 1. Alle Nichtwasserfelder zeichnen

    for (i = 0; i < Zeilen; i++) {
      for (j = Spalten - 1; j > -1; j--) {
        // The low 4 bits of rohstoff are the hex type; values above 1 are land, and set bits above
        // bit 9 keep a hex from drawing here.
        if (rohstoff[i][j] >> 10 == 0 && (rohstoff[i][j] & 0xF) > 1) {
          if (hasKamele() && (rohstoff[i][j] & 0xF) == 2) {
            backG.drawImage(
                kamelImg[zoom][0], offset[0] + landkor[zoom][i][j][1],
                offset[1] + landkor[zoom][i][j][0], null);
          } else {
            backG.drawImage(
                feldImg[zoom][rohstoff[i][j] & 0xF],
                offset[0] + landkor[zoom][i][j][1],
                offset[1] + landkor[zoom][i][j][0], null);
          }
        }
      }
    }

    ///////////////////
    // Kanalplaetchen

    final int[][] kanalStapel = {
      { 7, 3 },
      { 7, 4 },
      { 7, 5 },
      { 6, 6 },
      { 5, 6 },
      { 5, 5 },
      { 4, 5 },
      { 3, 5 },
      { 2, 6 }
    };

    // Bildtyp je Kanalplatz
    int[] kanalTyp = new int[9];
    kanalTyp[0] = 0 + 1;
    kanalTyp[1] = 0;
    kanalTyp[2] = 0 + 2;
    kanalTyp[3] = 0 + 3;
    kanalTyp[4] = 0 + 4;
    kanalTyp[5] = 0 + 1;
    kanalTyp[6] = 0 + 5;
    kanalTyp[7] = 0 + 6;
    kanalTyp[8] = 0 + 7;

    int kanalChips[][] = new int[9][];

    kanalChips[0] = new int[2];
    kanalChips[0][1] = 4;

    kanalChips[1] = new int[] { 0, 3 };
    kanalChips[2] = new int[] { 3, 5 };

    kanalChips[3] = new int[] { 2, 4 };
    kanalChips[4] = new int[] { 1, 3 };

    kanalChips[5] = new int[2];
    kanalChips[5][1] = 4;

    kanalChips[6] = new int[] { 1, 4 };
    kanalChips[7] = new int[] { 1, 5 };

    kanalChips[8] = new int[2];
    kanalChips[8][1] = 2;

    int[][] kanalXY = new int[6][];
    kanalXY[0] = new int[] { 0, -9 * 3 };
    kanalXY[1] = new int[] { 20, -14 };
    kanalXY[2] = new int[] { 20, 14 };
    kanalXY[3] = new int[] { 0, 9 * 3 };
    kanalXY[4] = new int[] { -20, 14 };
    kanalXY[5] = new int[] { -20, -14 };

    // Canal tile image: kanalTyp plus 0 grey, 8 finished, 16 built.
    if (hasKanal() && kanal != null) {
      for (i = 0; i < kanalTyp.length; i++) {
        int[] kor = kanalStapel[i];
        k = 0;
        if (kanalFertig) {
          k = 8;
        } else if (kanal.contains(corToInt(kor))) {
          k = 16;
        }
        backG.drawImage(
            kanalImg[zoom][kanalTyp[i] + k],
            offset[0] + landkor[zoom][kor[0]][kor[1]][1],
            offset[1] + landkor[zoom][kor[0]][kor[1]][0], null);
      }
    }

    ////////////////////
    // 2. Zahlen-chips
    boolean paint = false;
    boolean paintHigh = false;

    final int[][] startStapel = {
      { 1, 7 }, { 1, 8 }, { 2, 8 }, { 3, 7 }, { 4, 7 }
    }; // Die Startplaetze der grauen Chips
    for (i = 0; i < Zeilen; i++) {
      for (j = Spalten - 1; j > -1; j--) {
        paint = false;
        paintHigh = false;
        // Chip visibility by phase: in phase 33 swappable chips blink for the player; normally the
        // rolled number blinks; while new chips blink they are hidden in the off state; in phase
        // 18 the swappable ones blink.
        if (rohstoff[i][j] >> 10 == 0 && (rohstoff[i][j] & 0xF) > 1) {
          if (phase != 18) {
            if (phase == 33 && zahl[i][j] > 1) {
              if (!iAmPlaying || !tauschbar(zahl[i][j]) || tauschblink) {
                paint = true;
              }
              if (iAmPlaying
                  && ((kartenFenster.getAction(0) == i
                          && kartenFenster.getAction(1) == j)
                      || (kartenFenster.getAction(2) == i
                          && kartenFenster.getAction(3) == j))) {
                paintHigh = true;
              }
            } else if (altblinkCount >= 8) {
              if (zahl[i][j] > 1 && (zahl[i][j] != sum || blink)) {
                paint = true;
              }
            } else {
              if (zahl[i][j] > 1) {
                if ((i != neuChips[0][0] || j != neuChips[0][1])
                    && (i != neuChips[1][0] || j != neuChips[1][1])) {
                  paint = true;
                }
                if (altblink) {
                  paint = true;
                }
              }
            }
          } else {
            if (phase == 18) {
              if (zahl[i][j] > 1 && ((possibleChips[j] >> i & 1) == 0
                      || removeblink)) {
                paint = true;
              }
            }
          }

          // Auf den grauen Startplaetzen keine Zahlen-chips zeichnen
          if (hasKanal() && kanal != null && !kanalFertig) {
            for (k = 0; k < startStapel.length; k++) {
              if (startStapel[k][0] == i && startStapel[k][1] == j) {
                paint = false;
              }
            }
          }

          if (paint) {
            // The chip image index skips 7: 3 maps to 1, 6 to 4, 8 to 5, 12 to 9. Index 10 is the
            // highlight.
            backG.drawImage(
                zahlImg[zoom][zahl[i][j] - (zahl[i][j] > 7 ? 3 : 2)],
                offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][0],
                offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][1], null);
          }
          if (paintHigh) {
            backG.drawImage(
                zahlImg[zoom][10],
                offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][0],
                offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][1], null);
          }

          /////////////////// Altblinken

          if (zahl[i][j] == -2 && chipwechsel[0][0] == i
              && chipwechsel[0][1] == j && altblink && neuChipG > 1) {
            backG.drawImage(
                zahlImg[zoom][neuChipG - (neuChipG > 7 ? 3 : 2)],
                offset[0] + landkor[zoom][i][j][1] + zahlOff[zoom][0],
                offset[1] + landkor[zoom][i][j][0] + zahlOff[zoom][1], null);
          }

        }
      } // for j
    } // for i

    /////////////////// Die grauen Startplaetzchen

    if (hasKanal() && kanal != null && !kanalFertig) {
      backG.drawImage(
          zahlGrauImg[zoom][1],
          offset[0] + landkor[zoom][startStapel[0][0]][startStapel[0][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[0][0]][startStapel[0][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][4],
          offset[0] + landkor[zoom][startStapel[1][0]][startStapel[1][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[1][0]][startStapel[1][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][3],
          offset[0] + landkor[zoom][startStapel[2][0]][startStapel[2][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[2][0]][startStapel[2][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][2],
          offset[0] + landkor[zoom][startStapel[3][0]][startStapel[3][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[3][0]][startStapel[3][1]][0]
              + zahlOff[zoom][1],
          null);
      backG.drawImage(
          zahlGrauImg[zoom][0],
          offset[0] + landkor[zoom][startStapel[4][0]][startStapel[4][1]][1]
              + zahlOff[zoom][0],
          offset[1] + landkor[zoom][startStapel[4][0]][startStapel[4][1]][0]
              + zahlOff[zoom][1],
          null);
    }
  } // paintField

  /////////////////// Die Raeubergrafik

  @Override
  public void paintRaeuber(Graphics backG) {

    // Raeuber wird gezeichnet, wenn er blinkt oder nicht gerade gesetzt wird
    if ((rblink || (raeuberToSet & 1) == 0) && (raeuber[0] > 0 || raeuber[1] > 0)) {
      // The robber is shown unless it is pending and in the off blink; drawLocatedObj gets row |
      // column << 4.
      drawLocatedObj(backG, 37, 7, raeuber[0] | (raeuber[1] << 4), 0);
    }

    // Seeraeuber wird gezeichnet, wenn er blinkt oder nicht gerade gesetzt wird
    if (schiffe && (rblink || (raeuberToSet & 2) == 0)
        && (seeraeuber[0] > 0 || seeraeuber[1] > 0)) {
      drawLocatedObj(backG, 38, 8, seeraeuber[0] | (seeraeuber[1] << 4), 0);
    }

  } // paintRaeuber




    @Override
    public void paintFigs(Graphics backG) {
        super.paintFigs(backG);
        for (int i = 0; i < 2 * Zeilen + 1; i += 1)
            for (int j = 0; j < Spalten + 1; j += 1)
                for (int k = 0; k < 3; k += 1) {
                    if (phase == 62 && iAmPlaying && (possibleStreets[i][j] >> (removeTyp - 3 + 2 * k) & 1) == 1)
                        backG.drawRect(offset[0] + kantenkor[zoom][i][j][k][1] + siedlungOff[zoom][14],
                                offset[1] + kantenkor[zoom][i][j][k][0] + siedlungOff[zoom][15], siedlungOff[zoom][16], siedlungOff[zoom][17]);
                }
        for (int i = 0; i < 3; i++) {
            if (metropolenbes[i] > -1 && (!isBlinkBau(8, metropolenpos[i][0], metropolenpos[i][1]) || baublink))
                backG.drawImage(surImg[zoom][metropolenbes[i]], offset[0] + eckenkor[zoom][metropolenpos[i][0]][metropolenpos[i][1]][1] +
                        siedlungOff[zoom][8], offset[1] + eckenkor[zoom][metropolenpos[i][0]][metropolenpos[i][1]][0] + siedlungOff[zoom][9], null);
        }
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < 3; j++)
                if ((mauern[i][j][0] != 0 || mauern[i][j][1] != 0) && (!isBlinkBau(6, mauern[i][j][0], mauern[i][j][1]) || baublink))
                    backG.drawImage(surImg[zoom][6], offset[0] + eckenkor[zoom][mauern[i][j][0]][mauern[i][j][1]][1] + siedlungOff[zoom][8],
                            offset[1] + eckenkor[zoom][mauern[i][j][0]][mauern[i][j][1]][0] + siedlungOff[zoom][9], null);
        for (int i = 0; i < 4; i++)
            for (int j = 0; j < anzStaedte; j += 1) {
                if (staedte[i][j][0] != 0 || staedte[i][j][1] != 0) {
                    if (phase == 23 && i == iAmId && iAmPlaying && !isMetro(staedte[i][j])) {
                        backG.drawRect(offset[0] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1] + siedlungOff[zoom][20],
                                offset[1] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0] + siedlungOff[zoom][21],
                                -2 * siedlungOff[zoom][20], -siedlungOff[zoom][21]);
                    }
                    if (((phase == 21 && verloren[iAmId] && !isMetro(staedte[i][j])) || (tobuild == 6 && !hasMauer(staedte[i][j]))) && i == iAmId) {
                        backG.drawRect(offset[0] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][1] + siedlungOff[zoom][20],
                                offset[1] + eckenkor[zoom][staedte[i][j][0]][staedte[i][j][1]][0] + siedlungOff[zoom][21],
                                -2 * siedlungOff[zoom][20], -siedlungOff[zoom][21]);
                    }
                }
            }
        if (hasDragon()) {
            for (int i = 0; i < 5; i++)
                if (schatzFelderPosition[i][0] > -1 && schatzFelderPosition[i][1] > -1)
                    backG.drawImage(verLImg[zoom][0], offset[0] + landkor[zoom][schatzFelderPosition[i][0]][schatzFelderPosition[i][1]][1] + surCor[zoom][8],
                            offset[1] + landkor[zoom][schatzFelderPosition[i][0]][schatzFelderPosition[i][1]][0] + surCor[zoom][9], null);
            for (int i = 0; i < 19; i++)
                if (schatzPosition[i][0] > -1)
                    backG.drawImage(verLImg[zoom][1], offset[0] + eckenkor[zoom][schatzPosition[i][0]][schatzPosition[i][1]][1] + zahlOff[zoom][30],
                            offset[1] + eckenkor[zoom][schatzPosition[i][0]][schatzPosition[i][1]][0] + zahlOff[zoom][31], null);
        }
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < anzStrassen; j++) {
                if (phase == 51 && iAmPlaying) {
                    if (((strassen[i][j][0] != 0 || strassen[i][j][1] != 0)) && (!isBlinkBau(3, strassen[i][j][0], strassen[i][j][1], strassen[i][j][2]) || baublink))
                        backG.drawImage(bauwerkImg[zoom][8 + i + 4 * strassen[i][j][2]], offset[0] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][1] -
                                cor[zoom][strassen[i][j][2]][0], offset[1] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][0] -
                                cor[zoom][strassen[i][j][2]][1], null);
                    if (schiffe && ((strassen[i][anzStrassen + j][0] != 0 || strassen[i][anzStrassen + j][1] != 0)) && (!isBlinkBau(4, strassen[i][anzStrassen + j][0], strassen[i][anzStrassen + j][1], strassen[i][anzStrassen + j][2]) || baublink))
                        backG.drawImage(bauwerkImg[zoom][20 + i + 4 * strassen[i][anzStrassen + j][2]],
                                offset[0] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][1] -
                                        cor[zoom][strassen[i][anzStrassen + j][2] + 3][0],
                                offset[1] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][0] -
                                        cor[zoom][strassen[i][anzStrassen + j][2] + 3][1], null);
                    if (((strasseentfernFlag[i] >> j) & 1) == 1) {
                        backG.drawRect(offset[0] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][1] + zahlOff[zoom][14],
                                offset[1] + kantenkor[zoom][strassen[i][j][0]][strassen[i][j][1]][strassen[i][j][2]][0] + zahlOff[zoom][15], zahlOff[zoom][16], zahlOff[zoom][17]);
                    }
                    if (((strasseentfernFlag[i] >> (anzStrassen + j)) & 1) == 1) {
                        backG.drawRect(offset[0] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][1] + zahlOff[zoom][14],
                                offset[1] + kantenkor[zoom][strassen[i][anzStrassen + j][0]][strassen[i][anzStrassen + j][1]][strassen[i][anzStrassen + j][2]][0] + zahlOff[zoom][15], zahlOff[zoom][16], zahlOff[zoom][17]);
                    }
                }
            }
            if (isRemBau(3, i) && remblink)
                backG.drawImage(bauwerkImg[zoom][8 + i + 4 * remblinkData[4]], offset[0] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][1] -
                        cor[zoom][remblinkData[4]][0], offset[1] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][0] -
                        cor[zoom][remblinkData[4]][1], null);
            if (schiffe && isRemBau(4, i) && remblink)
                backG.drawImage(bauwerkImg[zoom][20 + i + 4 * remblinkData[4]], offset[0] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][1] -
                        cor[zoom][remblinkData[4] + 3][0], offset[1] + kantenkor[zoom][remblinkData[2]][remblinkData[3]][remblinkData[4]][0] -
                        cor[zoom][remblinkData[4] + 3][1], null);
        }
        if (haendler[2] > -1)
            drawLocatedObj(backG, 9 + haendler[2], 2, haendler[0] | (haendler[1] << 4), 0);
        backG.setColor(Color.white);
        for (int i = 0; i < ritter.size(); i++) {
            Ritter r = (Ritter) ritter.elementAt(i);
            if (((blinkRitter >> r.nr) & 1) == 0 || ritterBlink)
                if (!isBlinkBau(7, r.pos[0], r.pos[1]) || baublink)
                    backG.drawImage(ritterImg[zoom][6 * r.besitzer + 2 * r.stufe - (r.status == 0 ? 2 : 1)], offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] +
                            surCor[zoom][4 + (r.status == 0 ? 0 : 2)], offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5 + (r.status == 0 ? 0 : 2)], null);
            if (phase == 37 && iAmPlaying && r.besitzer == iAmId && (r.stufe == 1 || r.stufe == 2 && stadtausbau[r.besitzer][2] > 2) && !r.aufgewertet && materialvorrat[r.besitzer][5 + r.stufe] > 0)
                backG.drawRect(offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] + surCor[zoom][4] + surCor[zoom][14],
                        offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
            if (phase == 60 && iAmId == zwischenPlayer && r.besitzer == iAmId && !westen(r))
                backG.drawRect(offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] + surCor[zoom][4] + surCor[zoom][14],
                        offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
            if (phase == 54 && iAmId == currentPlayer && r.nr < ritterentfernFlag.length && ritterentfernFlag[r.nr])
                backG.drawRect(offset[0] + eckenkor[zoom][r.pos[0]][r.pos[1]][1] + surCor[zoom][4] + surCor[zoom][14],
                        offset[1] + eckenkor[zoom][r.pos[0]][r.pos[1]][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
        }
        for (int i = 0; i < 4; i++)
            if (isRemBau(7, i) && remblink)
                backG.drawImage(ritterImg[zoom][6 * remblinkData[1] + 2 * (remblinkData[4] >> 10) + ((remblinkData[4] & 1) == 0 ? 0 : 1)],
                        offset[0] + eckenkor[zoom][remblinkData[2]][remblinkData[3]][1] + surCor[zoom][4 + ((remblinkData[4] & 1) == 0 ? 0 : 2)],
                        offset[1] + eckenkor[zoom][remblinkData[2]][remblinkData[3]][0] + surCor[zoom][5 + ((remblinkData[4] & 1) == 0 ? 0 : 2)], null);
        for (int i = 0; i < 2 * Zeilen + 2; i++)
            for (int j = 0; j < Spalten + 1; j++) {
                if (iAmPlaying && (tobuild == 7 || phase == 61) && ((possibleKnights[i] >> j) & 1) == 1)
                    backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                            offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) - surCor[zoom][13],
                            surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                if (zwischenPlayer == iAmId && phase == 26 && aktiverRitter != null) {
                    if (!iAmPlaying && (aktiverRitter.plaetze.indexOf(corToInt(i, j)) > -1 && (aktiverRitter.pos[0] != i || aktiverRitter.pos[1] != j)))
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                    else if (iAmPlaying && westenVertreiben.indexOf(corToInt(i, j)) > -1)
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                }
                if (iAmPlaying && ritterVersetzen > -1 && aktiverRitter != null && aktiverRitter.status == 2) {
                    if (aktiverRitter.plaetze.indexOf(corToInt(i, j)) > -1)
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                    else if (aktiverRitter.vertreibplaetze.indexOf(corToInt(i, j)) > -1)
                        backG.drawRect(offset[0] + eckenkor[zoom][i][j][1] + surCor[zoom][4] + surCor[zoom][14],
                                offset[1] + eckenkor[zoom][i][j][0] + surCor[zoom][5] + ritterImg[zoom][0].getHeight(null) -
                                        surCor[zoom][13], surCor[zoom][12] - surCor[zoom][14], surCor[zoom][13]);
                }
            }
    }

    // True when the dragon is in play and one of the three fields around the knight is in the listed area.
    public boolean westen(Ritter r) {
        // Finds the three hexes around the knight's corner and returns true under hasDragon if any
        // is in the fixed list. Corner (4, 3) gives hexes (1, 2), (1, 3), (2, 2), and (1, 3) is in
        // it.
        int w[][] = {{2, 3}, {2, 4}, {2, 5}, {3, 3}, {3, 4}, {1, 6}, {4, 2}, {1, 3}, {1, 4}, {1, 5}, {2, 2}, {2, 6}, {3, 2}, {3, 5}, {4, 3}, {4, 4}};
        int[][] feld = new int[3][2];
        if ((r.pos[0] % 2) == 0) {
            feld[0][0] = (r.pos[0] / 2) - 1;
            feld[0][1] = r.pos[1] - 1;
            feld[1][0] = (r.pos[0] / 2) - 1;
            feld[1][1] = r.pos[1];
            feld[2][0] = r.pos[0] / 2;
            feld[2][1] = r.pos[1] - 1;
        } else {
            feld[0][0] = (r.pos[0] - 1) / 2;
            feld[0][1] = r.pos[1] - 1;
            feld[1][0] = (r.pos[0] - 1) / 2;
            feld[1][1] = r.pos[1];
            feld[2][0] = (r.pos[0] - 1) / 2 - 1;
            feld[2][1] = r.pos[1];
        }
        if (!hasDragon()) return false;
        for (int i = 0; i < w.length; i++)
            for (int j = 0; j < 3; j++)
                if (w[i][0] == feld[j][0] && w[i][1] == feld[j][1]) return true;
        return false;
    }

    /**
     * Skips clearing and paints directly.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }



    /**
     * Paints into the master's offscreen buffer, and only after both initialization and the layout
     * message. The board, the pieces, the menu strip, the own name and the hand cards from
     * skPointer are drawn in that order, with the floating piece and dice last.
     */
    @Override
    public void paint(Graphics g) {
		backG = master.getOffScreenGraphics();
		backG.setClip(0,0,myWidth(),myHeight());
		backG.setColor(backC);
		if(bgImg == null) return;
		backG.drawImage(bgImg,0,0,null);
		if(initialized && case101) {
			paintPreField(backG);
			paintField(backG);
			paintPostField(backG);
			paintFigs(backG);
			paintRaeuber(backG);
			if(hasKamele()) paintKamele(backG);
			backG.drawImage(menuImg[0],menuXY[0],menuXY[1],null);
			backG.drawImage(menuImg[0],menuXY[0]+60,menuXY[1],null);
			for(int w = 0;w < menuXY[6];w+=60) {
				backG.drawImage(menuImg[0],menuXY[2]+w,menuXY[1],null);
			}
			backG.drawImage(menuImg[1],menuXY[0]+4,menuXY[1]-25,null);
            backG.setColor(new Color(0x593d15));
            backG.drawLine(menuXY[2], menuXY[1], menuXY[2], menuXY[1] + 120);
            backG.setFont(ImageStore.info14Font);
			String nameStr = (!isKI() && iAmId != -1) ? (helpTexte[4] + " " + (iAmId+1)) : spielerName[0];
			int nameId = iAmId == -1 ? 0 : iAmId;
			if (nameId >= 0) {
                int xs = drawSizedBorderdString(backG,farben[nameId],Color.black,nameStr,menuXY[0]+62,menuXY[1]-3,100,true);
                if (iAmPlaying && sblink) backG.drawImage(userStatusImg[5],xs-17,menuXY[1]-19,13,19,null);
			} else {
				backG.setColor(farben[nameId]);
			    backG.drawString(nameStr,menuXY[0]+62-backG.getFontMetrics().stringWidth(nameStr)/2,menuXY[1]-4);
			}
            for (int i = 0; i < skSize; i++) {
                backG.drawImage(menuImg[2], menuXY[2] + skRest + 46 + i * 114, menuXY[3] + 16, null);  // Hintergrund der Kartenplätze
            }
			if(iAmId > -1) {
				for(int i = 0;i < 3;i++) {
					if(metropolenbes[i] == iAmId) backG.drawImage(surImg[0][5],ausbau[i].x-2,ausbau[i].y-16,null);
				}
				backG.setColor(Color.black);
				backG.setFont(ImageStore.infoFont);
				if(handkarten.size() > 0) {
					// Clamps the pointer so the last slots are filled: 5 cards and 4 slots give at
					// most 1, and fewer cards than slots give 0.
					if(skPointer > handkarten.size() - skSize) skPointer = handkarten.size() -skSize;
					if(handkarten.size() < skSize) skPointer = 0;
					for(int i = skPointer;i < skPointer+skSize;i++) {
						if(i < handkarten.size()) {
							backG.drawImage(fortschrittImg[handkarten.elementAt(i)],menuXY[2]+skRest+46+(i-skPointer)*114,menuXY[3]+16,null);
							backG.drawString(fortschrittText[handkarten.elementAt(i)],menuXY[2]+skRest+99+(i-skPointer)*114-backG.getFontMetrics().stringWidth(fortschrittText[handkarten.elementAt(i)])/2,menuXY[3]+36);
						}
					}
				}
			}
			if(seX > 0 && iAmPlaying) {
				backG.setColor(Color.black);
                backG.drawImage(bauwerkImg[zoom][20+iAmId+8-12*(4-seT)],seX-20,seY-20,null);
			}
			paintAni(backG);
			backG.dispose();
			lastPaintTime = System.currentTimeMillis();
        }
	}

	/**
	 * Shows the rolling dice while an animation runs, otherwise the final faces after phase 1,
	 * using frame 11.
	 */
	@Override
	public void paintAni(Graphics backG) {
		if(currentAni[0] > -1) {
            if(pa > 11) pa = 11;
			backG.drawImage(w_ani[currentAni[0]][pa],wkor[0]-3+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+1,null);
			backG.drawImage(w_ani[6+currentAni[1]][pa],wkor[0]+26+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+7,null);
			backG.drawImage(w_ani[12+currentAni[2]][pa],wkor[0]+14+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]-24,null);
        } else {
	        if(phase > 1) {
 				if(wuerfelz[0] > 0) backG.drawImage(w_ani[wuerfelz[0]-1][11],wkor[0]-3+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+1,null);
				if(wuerfelz[1] > 0) backG.drawImage(w_ani[6+wuerfelz[1]-1][11],wkor[0]+26+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]+7,null);
				backG.drawImage(w_ani[12+wuerfelz[2]-1][11],wkor[0]+14+w_ani_cor[19][0],wkor[1]+w_ani_cor[19][1]-24,null);
			}
        }
        if(animation == 1) drawAnim(backG);
    }

	/**
	 * Sound numbers below 18 go to the base set; 18 to 24, 25 to 26 and 27 upward map to three
	 * scenario sets starting at 0.
	 */
	@Override
	public void playSound(int clip) {
		if(clip < 18) super.playSound(clip);
		else if(clip < 25) ImageStore.playClip("surSounds",clip-18);
		else if(clip < 27) ImageStore.playClip("verLSounds",clip-25);
		else ImageStore.playClip("extraCatanSounds",clip-27);
	}

    public void scaleSuRPics(MediaTracker tracker) {
	    scaleSuRPics(tracker, false);
    }

    /**
     * Scales level-0 images for each further zoom level and registers them with tracker id 5.
     * resized true rescales only knights and scenario figures; indexes above 6 of surImg use
     * factor row 0, the others row 1.
     */
    public void scaleSuRPics(MediaTracker tracker, boolean resized) {
	    for(int i = 1;i<zoomStufen;i++) {
	    	if(!resized) {
		        try {
		        	kanalImg[i] = new Image[kanalImg[0].length];
		        	for(int j = 0;j < kanalImg[i].length;j++) {
		        		kanalImg[i][j] = getScaledInstance(kanalImg[0][j],kanalImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,kanalImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
		        		tracker.addImage(kanalImg[i][j],5);
					}
		        	zahlGrauImg[i] = new Image[zahlGrauImg[0].length];
		        	for(int j = 0;j < zahlGrauImg[i].length;j++) {
		        		zahlGrauImg[i][j] = getScaledInstance(zahlGrauImg[0][j],zahlGrauImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,zahlGrauImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
		        		tracker.addImage(zahlGrauImg[i][j],5);
					}
		        	verLImg[i] = new Image[verLImg[0].length];
		        	for(int j = 0;j < verLImg[i].length;j++) {
		        		verLImg[i][j] = getScaledInstance(verLImg[0][j],verLImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,verLImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
		        		tracker.addImage(verLImg[i][j],5);
					}
		        } catch(Exception ex) { ex.printStackTrace(); }
	    	}
	        try {
	        	ritterImg[i] = new Image[ritterImg[0].length];
	        	for(int j = 0;j < ritterImg[i].length;j++) {
	        		ritterImg[i][j] = getScaledInstance(ritterImg[0][j],ritterImg[0][j].getWidth(null)*zoomFaktoren[0][i]/100,ritterImg[0][j].getHeight(null)*zoomFaktoren[0][i]/100);
	        		tracker.addImage(ritterImg[i][j],5);
				}
	        	surImg[i] = new Image[surImg[0].length];
	        	for(int j = 0;j < surImg[i].length;j++) {
	        		surImg[i][j] = getScaledInstance(surImg[0][j],surImg[0][j].getWidth(null)*zoomFaktoren[j > 6 ? 0 : 1][i]/100,surImg[0][j].getHeight(null)*zoomFaktoren[j > 6 ? 0 : 1][i]/100);
	        		tracker.addImage(surImg[i][j],5);
				}
	        } catch(RuntimeException e) {
	            e.printStackTrace();
	        }
	    }
    }

    @Override
    public void getSetImg(String pathAdd) {
    	getSetImg(pathAdd, true);
    }

	/**
	 * Loads level-0 figure and knight images from the set path, then rescales them.
	 */
	public void getSetImg(String pathAdd, boolean s) {
		if(s) super.getSetImg(pathAdd);
		String path;
    	path = "siedlerNeuPics/Spielsteine/";
    	String[] surNames = {"Cow_Blau-Metropole.png","Cow_Gelb-Metropole.png","Cow_Rot-Metropole.png","Cow_Weiss-Metropole.png","Cow_Barbarenschiff.png","krone.gif,G","Cow_Stadtmauer.png","Cow_Blau-Haendler.png","Cow_Gelb-Haendler.png","Cow_Rot-Haendler.png","Cow_Weiss-Haendler.png",};
		surImg[0] = ImageStore.readImageSet("sur" + pathAdd,path + pathAdd,surNames);
		path = "siedlerNeuPics/Ritter/";
		String[] ritterNames = {"Cow_Blau-Ritter_1er.png","Cow_Blau-Ritter-aktiv_1er.png","Cow_Blau-Ritter_2er.png","Cow_Blau-Ritter-aktiv_2er.png","Cow_Blau-Ritter_3er.png","Cow_Blau-Ritter-aktiv_3er.png","Cow_Gelb-Ritter_1er.png","Cow_Gelb-Ritter-aktiv_1er.png","Cow_Gelb-Ritter_2er.png","Cow_Gelb-Ritter-aktiv_2er.png","Cow_Gelb-Ritter_3er.png","Cow_Gelb-Ritter-aktiv_3er.png","Cow_Rot-Ritter_1er.png","Cow_Rot-Ritter-aktiv_1er.png","Cow_Rot-Ritter_2er.png","Cow_Rot-Ritter-aktiv_2er.png","Cow_Rot-Ritter_3er.png","Cow_Rot-Ritter-aktiv_3er.png","Cow_Weiss-Ritter_1er.png","Cow_Weiss-Ritter-aktiv_1er.png","Cow_Weiss-Ritter_2er.png","Cow_Weiss-Ritter-aktiv_2er.png","Cow_Weiss-Ritter_3er.png","Cow_Weiss-Ritter-aktiv_3er.png"};
		ritterImg[0] = ImageStore.readImageSet("ritter" + pathAdd,path + pathAdd,ritterNames);
		MediaTracker tracker = new MediaTracker(this);
		scaleSuRPics(tracker, true);
	}

    // Bildschirmposition eines benannten Markers ("kartenN", "wuerfel...")
    @Override
    public Point getMarker(String name) {
        // "kartenN" is hand slot N, with 0 if the suffix is missing or unreadable; "wuerfelB" and
        // other dice markers give dice positions.
        if(name.startsWith("karten")) {
            int i = 0;
            try {
                if(name.length() > 6) i = Integer.parseInt(name.substring(6));
            } catch(Exception e) {
                i = 0;
            }
            return new Point(menuXY[2]+skRest+46+i*114+57,menuXY[3]+16);
        } else if(name.startsWith("wuerfel")) {
            if(name.startsWith("wuerfelB"))
                return new Point(wkor[0]+14+w_ani_cor[19][0]+60,wkor[1]+w_ani_cor[19][1]-24+30);
            else
                return new Point(wkor[0]+12+w_ani_cor[19][0]+60,wkor[1]+w_ani_cor[19][1]+64);
        } else
            return super.getMarker(name);
    }



    /**
     * Builds the whole UI: layout, images, sounds, cursors, trade tool, build and knight buttons,
     * status bars, user displays and dialogs. Only then does it start the thread and set
     * initialized, so the message handlers find every tool. Width 1280 gives a 574-pixel card
     * strip, 4 slots and a 14-pixel margin.
     */
    public void init(String params) {
        initialized = false;

        changedSettings(COWPreferences.p);

        gewinner = -1;
        offset[1] = offset[0] = 0;

        if (myWidth() - 588 - 118 - 90 < 114) {
            skSize = 1;
            skRest = 0;
            chatSize = myWidth() - 118 - 204;
        } else {
            chatSize = 588;
        }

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

        skSize = (menuXY[6] - 90) / 114;
        skRest = ((menuXY[6] - 90) % 114) / 2;

        master.to.removeAllTools();
        master.to.addTool(master.buttonBar);
        master.to.addTool(master.chatTool);

        master.buttonBar.disable("zoom");

        MediaTracker tracker = new MediaTracker(this);

        getBaseImg(false);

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

        String[] rohstoffurls = {"frage.png",
                "holz.png",
                "lehm.png",
                "wolle.png",
                "getreide.png",
                "erz.png",
                "buch.png",
                "tuch.png",
                "muenzen.png" };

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

        for (int i = 0; i < cnames.length; i++) {
            siedlercursor[i] = Toolkit.getDefaultToolkit()
                    .createCustomCursor(cimgs[i], hotSpot(cimgs[i], coff[i]), ids[i]);
        }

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

        ausbau = new ImageButtonTool[3];
        String[] as = {"gruen", "gelb", "blau"};
        for (int i = 0; i < ausbau.length; i++) {
            ausbau[i] = new ImageButtonTool("ausbau-" + as[i], menuXY[0] + 14 + i * 36, menuXY[1] + 86, stadtausbauImg);
            ausbau[i].setId(14 + i);
            ausbau[i].setButtonListener(this);
            if (iAmId > (-1)) {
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
        bauBubbles = new String[]{translate("Siedlung"), translate("Stadt"), translate("Strasse"), translate("Schiff"),
                translate("Stadtmauer"), translate("Ritter"), translate("Schiff versetzen")};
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

            for (int i = 0; i < bubNam[j].length; i++) {
                statusTool[j][i].setBubbleText(bubNam[j][i]);
            }
            if (j == 1) {
                statusBar[j].setPlace(menuXY[0] + menuXY[4], myHeight() - menuXY[13], menuXY[2] - menuXY[0] - menuXY[4], menuXY[13]);
            } else {
                statusBar[j].setPlace(menuXY[2], myHeight() - menuXY[13] + 1000, menuXY[6], menuXY[13]);
            }
        }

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
        cardPlayed.setPlace(menuXY[0] + 4 + 11 - 32, menuXY[1] - 25 - 90, 150, 90);
        cardPlayed.setOverlayListener(this);
        master.to.addTool(cardPlayed);

        res = new ResourceTool(menuXY[0] + 4, menuXY[1] - 25 - 35, 8, 2, this);

        res.setActive(false);
        master.to.addTool(res);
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
        kartenFenster.commit = kartenFenster.addTextButton("Ausführen", 172, 50);
        kartenFenster.ende = kartenFenster.addTextButton("Beenden", 172, 94);

        kartenFenster.yes = kartenFenster.addTextButton("Ja!", 172, 50);
        kartenFenster.no = kartenFenster.addTextButton("Nein!", 172, 94);

        for (int i = 0; i < 3; i++) {
            if (anzMitSpieler > 0) {
                kartenFenster.namen[i] = kartenFenster.addTextButton("[" + (((iAmId + i + 1) % anzMitSpieler) + 1) + "] ",
                        5, 58 + i * 30, false);
            }
            // Namen mit Pos des anlegenden Spielers
            else {
                kartenFenster.namen[i] = kartenFenster.addTextButton("[" + (iAmId + i + 1) + "] ", 5, 58 + i * 30,
                        false);
            }
        }

        kartenFenster.bubbleT = new BubbleTool();
        kartenFenster.add(kartenFenster.bubbleT);
        kartenFenster.bubbleT.setActive(false);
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

        trt.toFront();

        for (int i = 0; i < 8; i++) {
            trt.trade[16 + i] = meinerohstoffe[i];
            trt.trade[8 + i] = 0;
            trt.trade[0 + i] = 0;
        }

        final String IP = "siedlerPics/";
        initText(IP + serverId + "/");

        if (regeln != null && dispRules) {
            regeln.setActive(true);
            regeln.toFront();
        }

        start();

        currentAni[0] = -1;
        verlassen = false;
        initialized = true;

        setUserData();
        setTradeStuff();
        setupButtons();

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
     * When the chat tool resizes, the knight buttons are moved to sit on top of it.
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
     * In phase 4 a click on the own head is sent as row iAmId - 10 and column -1.
     */
    public void userClick(int mx, int my) {
        if (phase == 4 && iAmPlaying) {
            sendKoord(4, (iAmId - 10), -1);
        }
    }

    /**
     * Remembers the hovered overlay image so the tooltip logic and card expiry can keep it.
     */
    public void overlayClick(int image) {
        bubbleImage = image;
    }

    public int getOverlayClick() {
        return bubbleImage;
    }
}
