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

public class StaedteUndRitterBoard extends SiedlerBaseBoard implements ClientPanel,
        Runnable, ButtonListener, TradeListener, DialogListener, UserClickListener, OverlayListener {

    /**
     * Only row 0 holds values, 16 of them. Rows 1 to 4 are empty, so reading any element from them
     * throws.
     */
    int[][] surCor = new int[][] {
            { -30, -40, -30, 4, -18, -68, -18, -86, 30, 27, 60, 97, 32, 56, 6, 0 },
            {}, {}, {}, {} };
    /**
     * Same layout as surCor: 12 values in row 0, and rows 1 to 4 empty.
     */
    int[][] surEckeCor = new int[][] {
            { -30, -40, -30, -47, -9, -54, -9, -72, 30, 27, 90, 87 }, {}, {},
            {}, {} };
    int[][] kanalCor = new int[][] { { -10, -11 } };

    /**
     * The single row is empty, so any element access throws until the row is replaced.
     */
    int[][] verLandCor = new int[][] { {} };

    /**
     * Field initializers run after the superclass constructor returns, so translate must already
     * be usable by then. All these texts hold the language active at construction.
     */
    String[] ritterBubbles = new String[] { translate("Aktivieren"),
            translate("Versetzen"),
            translate("R\u00e4uber vertreiben"), translate("Aufwerten") };

    String[] rsName = new String[] { translate("Holz"), translate("Lehm"),
            translate("Wolle"), translate("Getreide"),
            translate("Erz"), translate("Papier"), translate("T\u00fccher"),
            translate("M\u00fcnzen"), translate("Gold") };

    String[] farbe = new String[] { translate("gr\u00fcne"),
            translate("gelbe"), translate("blaue") };

    /**
     * The row order green, yellow, blue matches farbe and the metropolis named in entry 4 of each
     * row. Entry 0 is a blank so that levels can index from 1. Entry 6 repeats the building name
     * of entry 3 without its description.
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
     * Row 0 holds singular forms and row 1 plural forms. Row 1 lists the same goods, in the same
     * order, as rsName entries 5 to 7.
     */
    String[][] stadtausbauRsText = new String[][] {
            { translate("Papier"), translate("Tuch"),
                    translate("M\u00fcnze"), },
            { translate("Papier"), translate("T\u00fccher"),
                    translate("M\u00fcnzen"), } };

    /**
     * Each text starts with a space and continues a sentence, so it is appended to a preceding
     * name rather than shown alone. The row order matches the rows of stadtausbauText.
     */
    String[][] stadtausbauInfo = new String[][] {
            { translate(" darf sich ab sofort einen beliebigen Rohstoff nehmen, wenn er beim Ausw\u00fcrfeln der Rohstoff-Einnahmen leer ausgeht. Ausnahme: 7") },
            { translate(" darf ab sofort Handelswaren im Verh\u00e4ltnis 2:1 tauschen.") },
            { translate(" darf ab sofort Starke Ritter zu m\u00e4chtigen Rittern aufwerten.") }, };

    /**
     * Holds 33 names. Indices 0 to 24 each name a distinct card. From 25 on, names repeat, some
     * marked passiv, and the card text tables mirror this row by row.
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
     * Row i is the full card text for fortschrittText[i], and both hold 33 entries. Inserting or
     * removing a card means editing every parallel table at the same position. Entries 0 and 16
     * both read as one victory point.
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
     * Row i is the short prompt for fortschrittText[i], and both tables hold 33 rows. Row 27
     * carries two extra untranslated entries, so code must not assume each row has length one.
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
     * Rows follow fortschrittText indices 0 to 24 only, so a lookup for entries 25 to 32 throws
     * ArrayIndexOutOfBoundsException. Cards without a message here hold an untranslated empty
     * string.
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

    boolean pipeInfo = false;

    /**
     * The outer length follows zoomStufen. The inner arrays stay null until assigned, so indexing
     * one before the images are loaded throws NullPointerException.
     */
    Image[][] ritterImg = new Image[zoomStufen][];

    /**
     * Same rule as ritterImg: inner arrays are null until loaded.
     */
    public Image[][] surImg = new Image[zoomStufen][];

    /**
     * Holds 24 images, fewer than the 33 names in fortschrittText, so an image index has to stay
     * below 24.
     */
    public Image[] fortschrittImg = new Image[24];

    Image[] stadtausbauImg = new Image[18];

    Image[] statusImg = new Image[3];

    Color backC = new Color(22, 136, 118);

    /**
     * Same rule as ritterImg: inner arrays are null until loaded.
     */
    Image[][] verLImg = new Image[zoomStufen][];

    StatusBar[] statusBar = new StatusBar[2];

    /**
     * Starts at -1, which is outside any array index, so using it as an index before it is set
     * throws.
     */
    int seT = -1;

    int rblinkCount = 0;

    int altblinkCount = 8;

    boolean bau = false;

    boolean status = false;

    boolean tausch = false;

    /**
     * A raw Vector, so element types are not checked at compile time and reads need a cast.
     */
    Vector ritter = new Vector();

    int[] anzahlrs = new int[4];

    public int[][] anzahlsonder = new int[4][3];

    int[] goldanz = new int[4];

    int[] goldgrund = new int[4];

    IntVector handkarten = new IntVector();

    int[] neu = new int[5];

    int skPointer = 0;

    boolean[] changed = new boolean[4];

    /**
     * Starts with length zero, so it has to be replaced with a sized array before any element is
     * read or written.
     */
    long[] strasseentfernFlag = new long[0];

    /**
     * Starts with length zero, like strasseentfernFlag, and must be replaced before indexing.
     */
    boolean[] ritterentfernFlag = new boolean[0];

    boolean allImpossible = true;

    int oldcur = 0;

    int zwischenPlayer = -1;

    boolean case101 = false;

    int wPhaseF = 0;

    long wInfoF = 0;

    boolean beendbar = false;

    boolean passbar = false;

    public int[] barbaren = new int[2];

    /**
     * The second dimension of 3 matches the three rows of stadtausbauText.
     */
    int[][] stadtausbau = new int[4][3];

    public int[] ritterStaerke = new int[5];

    int[] retterPunkte = new int[4];

    boolean[] gewonnen = new boolean[4];

    boolean[] verloren = new boolean[4];

    boolean[] abgabeKarten = new boolean[4];

    /**
     * Starts at -1, like seT, and is not a valid index until assigned.
     */
    int activeRitter = -1;

    int ritterVersetzen = -1;

    int vertreibRitter = -1;

    Ritter aktiverRitter = null;

    int handelsmeisterOpfer = -1;

    public int[] fremderohstoffe = new int[8];

    int removeTyp = -1;

    int spionOpfer = -1;

    public IntVector fremdehandkarten = new IntVector();

    boolean ritterBlink = true;

    int blinkRitter = 0;

    int[] schaetze = new int[4];

    /**
     * Byte cells hold only -128 to 127, so a larger value would wrap when cast in.
     */
    byte[][] schatzPosition = new byte[19][2];

    /**
     * Byte cells, with the same range limit as schatzPosition.
     */
    byte[][] schatzFelderPosition = new byte[5][2];

    int siegschaetze = 6;

    IntVector westenVertreiben = new IntVector();

    int schatzRitter = -1;

    boolean barbarenErfolgt = true;

    int oldcards = 0;

    int ritterBlinkPos = 0;

    int blinkAusbau = -1;

    boolean tauschblink = false;

    int blinkAusbauPl = -1;

    boolean baupressed = false;

    boolean ritterpressed = false;

    boolean bauOn = false;

    boolean robAni = false;

    boolean got101 = false;

    IntVector partnerKarten = new IntVector();

    int[][] partnerFortschrittskarten = new int[3][4];

    /**
     * Starts at -1, like seT, and is not a valid index into the card tables until assigned.
     */
    public int bubbleCard = -1;

    public int bubbleRsInfo = -1;

    public int bubbleDisplayInfo = -1;

    public long lastMove = -1;

    public String[] helpTexte = new String[] { translate("nichts."), translate("von"),
            translate("der Bank"), translate(""), translate("Platz"),
            translate("Karte"), translate("Karten"),
            translate("der Stadt"), translate("Dist."), translate("St\u00e4rke"),
            translate("Ritter St\u00e4rke"), translate("Vorrat:") };

}
