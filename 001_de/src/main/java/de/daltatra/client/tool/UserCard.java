/*
 * Draws one player's card in a list, with name, rank, online light, house and clothing levels and
 * game counters, and handles the options menu and a pending trade proposal for that player. The
 * constructor builds the head view and the options button. buttonPressed opens a menu picked by
 * color and the premium flag, and popUpMenuSelected turns the chosen entry into slash commands
 * sent through master. setTrade and setTradeAnswer drive the trAns tool, whose ok and cancel
 * buttons come back through buttonPressed, which checks resources and answers through
 * sendTradeAnw. Hovering switches the card between full and collapsed height and asks avatarTool
 * to lay the cards out again.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Diese Klasse stellt einen Spielercharakter in der Liste im Wirtshaus dar
 * 
 */
class UserCard extends BaseTool implements ButtonListener, PopUpMenuListener {
    /**
     * Rank titles from lowest to highest, one row per rank, with the female form at index 0 and
     * the male form at index 1.
     */
    public String[][] rangTitel = {
            { t("Vagabundin"), t("Vagabund") },
            { t("Bettlerin"), t("Bettler") },
            { t("Tagelöhnerin"), t("Tagelöhner") },
            { t("Magd"), t("Knecht") },
            { t("Großmagd"), t("Großknecht") },
            { t("Gesellin"), t("Geselle") },
            { t("Hebamme"), t("Barbier") },
            { t("Bäuerin"), t("Bauer") },
            { t("Pfandleiherin"), t("Pfandleiher") },
            { t("Krämerin"), t("Händler") },
            { t("Meisterin"), t("Meister") },
            { t("Schreiberin"), t("Schreiber") },
            { t("Gelehrte"), t("Gelehrter") },
            { t("Zunftmeisterin"), t("Zunftmeister") },
            { t("Handelsherrin"), t("Handelsherr") },
            { t("Patrizierin"), t("Patrizier") }, };
    /**
     * Card backgrounds indexed by color in paint, so there must be an entry for each color value
     * in use.
     */
    Image[] cardImg;
    /**
     * Index 0 is the red light shown while offline, index 1 the green light shown while online.
     */
    Image[] lichtImg;
    boolean premium;
    int colorId = 0;// Variable für Schriftfarbe
    AvatarTool avatarTool = null;
    /**
     * 0 for an ordinary player, 1 for a friend-list entry, 2 for an ignore-list entry; it picks
     * the menu, the meaning of "Entfernen", the background and the colorK suffix.
     */
    int color;
    String name;
    String[] infos = new String[0];
    String rang;
    boolean online;
    int uid;
    int hausStufe;
    int kleidungsStufe;
    /**
     * Three counters drawn right-aligned at x 178; the hover bubble over that column names them as
     * started, normally finished and substitute-finished games.
     */
    int[] dropData = new int[3];
    int anzRs;
    String nation = "de";
    boolean trade;
    TradeAnswerTool trAns;
    /**
     * Amounts of five resources asked for in a trade, compared entry by entry with the player's
     * own stock.
     */
    int[] angebot;
    /**
     * Rows of {id, value} pairs searched by getStatus.
     */
    int[][] status;
    boolean tradeVorschlag = false;
    boolean tradeNo = false;
    ButtonTool ignoreButton;

    /**
     * The menus are matched by entry text in popUpMenuSelected, and the ignore entry is rewritten
     * in place, so each array also holds the mute toggle state; popMenuFB and popMenu are separate
     * arrays and toggle independently.
     */
    String[] popMenuFB = { t("Ignorieren EIN"), t("Freundesliste"),
            t("Ignoreliste"), t("Chat..."), t("Nachricht...") };
    String[] popMenuFF = { t("Entfernen"), t("Chat..."), t("Nachricht..."),
            t("Gehe zu...") };
    String[] popMenu = { t("Ignorieren EIN"), t("Freundesliste"),
            t("Ignoreliste"), t("Chat..."), t("Nachricht...") };
    String[] popMenuF = { t("Entfernen"), t("Chat..."), t("Nachricht..."),
            t("Gehe zu...") };
    String[] popMenuI = { t("Ignorieren EIN"), t("Entfernen"), t("Nachricht...") };
    /**
     * Suffix appended to the button sprite name, indexed by color; index 0 adds nothing.
     */
    String[] colorK = { "", "g", "r", "o" };
    UserHeadTool charakter;
    boolean fullSize = false;
    /**
     * Name colours indexed by colorId; colorId 0 means the name is drawn in plain black.
     */
    int[] accColor = { 0, 0xc0c0c0, 0xa0a0a0, 0xffffff, 0x8080ff };

    /**
     * color is still 0 here, so the first button sprite is "ava-spr_0" with no suffix; 188 by 116
     * is the full-size card.
     */
    public UserCard() {
        lichtImg = new Image[2];
        premium = true;
        lichtImg[0] = ImageStore.getOneImage("avatar/light-red.png");
        lichtImg[1] = ImageStore.getOneImage("avatar/light-green.png");
        add(charakter = new UserHeadTool());
        charakter.setPlace(5, 30);
        add(ignoreButton = new ButtonTool("ava-spr_0" + colorK[color], 150,
                25,
                "Ändern Sie die Optionen für diesen Spieler", true));
        ignoreButton.setButtonListener(this);
        width = 188;
        height = 116;
    }

    /**
     * Linear search by the first column; 0 is returned both when status is null and when no row
     * matches.
     */
    public int getStatus(int nr) {
        if (status == null) {
            return 0;
        }
        for (int i = 0; i < status.length; i++) {
            if (status[i][0] == nr) {
                return status[i][1];
            }
        }
        return 0;
    }

    /**
     * Packs the player id and answer code into one int, id shifted left 4 bits and the code in the
     * low 4 bits, e.g. uid 5 and s 2 give 82; s must stay within 0 to 15 or it spills into the id
     * bits.
     */
    public synchronized void sendTradeAnw(int uid, int s) {
        Data dat = Client.master.makeData(60);
        int[] m = new int[1];
        m[0] = (uid << 4) | s;
        dat.v.addElement(new Integer(15));
        dat.v.addElement(m);
        Client.master.sendDataObject(dat); // handling of trading with players.
    }

    /**
     * The first entry whose text matches handles the choice and returns; an unmatched entry does
     * nothing.
     */
    public void popUpMenuSelected(Object menuItems, int selection) {
        System.out.println("Selected: " + menuItems + " selection: "
                + selection);
        String[] popMenu = (String[]) menuItems;
        if (popMenu[selection].equals(t("Nachricht..."))) {
            // The message window is created once and shared through Client.nachricht, then cleared
            // and addressed to this player on every use.
            if (Client.nachricht == null) {
                Client.nachricht = new InputTool("Persönliche Nachricht.", 200,
                        100, 480, 350);
                Client.nachricht.construct(Client.master);
                Client.nachricht.setId(24);
                Client.nachricht.setMessageListener(Client.master);
                Client.master.to.addTool(Client.nachricht);
            }
            Client.nachricht.setDisplayText("");
            Client.nachricht.setToName(name);
            Client.nachricht.setDispMode(false, "", 0);
            Client.nachricht.setActive(true);
            Client.nachricht.selected = 2;
            Client.nachricht.toFront();
            return;
        }
        if (popMenu[selection].equals(t("Chat..."))) {
            master.sendString("/tell " + name);
            return;
        }
        if (popMenu[selection].equals(t("Gehe zu..."))) {
            master.sendString("/hook " + name);
            return;
        }
        if (popMenu[selection].equals(t("Freundesliste"))) {
            master.sendString("/add friends " + name);
            master.sendString("/save");
            return;
        }
        if (popMenu[selection].equals(t("Ignoreliste"))) {
            master.sendString("/add ignore " + name);
            master.sendString("/save");
            return;
        }
        // "Entfernen" appears in both the friend and the ignore menu, so color decides which list
        // is edited; with color 0 nothing happens.
        if (popMenu[selection].equals(t("Entfernen"))
                && color == 1) {
            master.sendString("/delete friends " + name);
            master.sendString("/save");
            return;
        }
        if (popMenu[selection].equals(t("Entfernen"))
                && color == 2) {
            master.sendString("/delete ignore " + name);
            master.sendString("/save");
            return;
        }
        // Swaps the button for sprite variant 1 and rewrites the menu entry, so the next opening
        // of the same array offers "Ignorieren AUS", which reverses the steps.
        if (popMenu[selection].equals(t("Ignorieren EIN"))) {
            remove(ignoreButton);
            add(ignoreButton = new ButtonTool("ava-spr_1" + colorK[color], 150,
                    25));
            ignoreButton.setButtonListener(this);
            popMenu[selection] = t("Ignorieren AUS");
            master.sendString("/add mute " + name);
            master.sendString("/save");
            return;
        }
        if (popMenu[selection].equals(t("Ignorieren AUS"))) {
            remove(ignoreButton);
            add(ignoreButton = new ButtonTool("ava-spr_0" + colorK[color], 150,
                    25));
            ignoreButton.setButtonListener(this);
            popMenu[selection] = t("Ignorieren EIN");
            master.sendString("/delete mute " + name);
            master.sendString("/save");
            return;
        }
    }

    // Verwaltung der ButtonTools
    public void buttonPressed(BaseTool bt) {
        // Friends get popMenuF, ignored players popMenuI and everyone else popMenu, each swapped
        // for its FF or FB twin when premiumUser is 0; the menu opens 30 pixels left of the
        // button.
        if (bt == ignoreButton) {
            if (color == 1) {
                Tools.openMenu(
                        this,
                        (master.premiumUser == 0) ? popMenuFF : popMenuF,
                        (master.premiumUser == 0) ? popMenuFF : popMenuF,
                        bt.getScreenPos().x - 30, bt.getScreenPos().y);
            }
            if (color == 2) {
                Tools.openMenu(this, popMenuI, popMenuI,
                        bt.getScreenPos().x - 30, bt.getScreenPos().y);
            }
            if (color == 0) {
                Tools.openMenu(
                        this,
                        (master.premiumUser == 0) ? popMenuFB : popMenu,
                        (master.premiumUser == 0) ? popMenuFB : popMenu,
                        bt.getScreenPos().x - 30, bt.getScreenPos().y);
            }
        }
        int id = bt.id;
        // This check runs for every pressed button, including ignoreButton, so trAns has to be set
        // by then.
        if (bt.equals(trAns.cancel)) {
            trAns.cancel.setHigh(true);
            sendTradeAnw(uid, 2);
            trAns.validate();
        }
        if (bt.equals(trAns.ok)) {
            // Unless the own status is 1, trade slots 10 to 14 must cover angebot; after
            // uebernahme the trade is executed only if slots 0 to 4 and slots 5 to 9 each hold a
            // positive value. With slots 0 to 4 of {0,0,3,0,0} and slots 5 to 9 all 0, nothing is
            // executed. With status 1 the answer is code 1 and the proposal closes.
            if (getStatus(Client.master.uid) != 1) {
                boolean substanz = false;
                {
                    boolean zuwenig = false;
                    for (int i = 0; i < 5; i++) {
                        if (Client.master.trto.trade[i + 10] < angebot[i]) {
                            zuwenig = true;
                        }
                    }
                    if (!zuwenig) {
                        Client.master.uebernahme(angebot);
                        for (int i = 0; i < 5; i++) {
                            if (Client.master.trto.trade[i] > 0) {
                                substanz = true;
                            }
                        }
                        if (substanz) {
                            substanz = false;
                            for (int i = 5; i < 10; i++) {
                                if (Client.master.trto.trade[i] > 0) {
                                    substanz = true;
                                }
                            }
                        }
                        if (substanz) {
                            trAns.ok.setHigh(true);
                            Client.master.executeTrade(Client.master.trto, Client.master.trto.trade);
                        }
                    }
                    Client.master.repaint();
                }
            } else {
                sendTradeAnw(uid, 1);
                tradeVorschlag = false;
                trAns.setActive(false);
                trAns.ok.setHigh(false);
            }
            Client.master.avatare.validate();
        }
    }

    /**
     * A null trade clears the proposal; otherwise the answer tool is reset and shown, and ok is
     * enabled only when rohstoffe covers all five entries of angebot, so angebot must be set
     * first.
     */
    public void setTrade(int[] trade) {
        if (trade == null) {
            tradeVorschlag = false;
            trAns.setTrade(null);
        } else {
            tradeVorschlag = true;
            trAns.setTrade(trade);
            trAns.setActive(true);
            trAns.cancel.setHigh(false);
            trAns.ok.setHigh(false);
            trAns.cancel.setPressed(false);
            trAns.cancel.enable();
            {
                boolean zuwenig = false;
                for (int i = 0; i < 5; i++) {
                    if (Client.master.rohstoffe[i] < angebot[i]) {
                        zuwenig = true;
                    }
                }
                if (!zuwenig) {
                    trAns.ok.enable();
                }
                trAns.validate();
            }
        }
    }

    /**
     * Answer 0 means yes and 1 means no.
     */
    public void setTradeAnswer(boolean yes) {
        trAns.setActive(true);
        if (yes) {
            trAns.setAnswer(0);
        } else {
            trAns.setAnswer(1);
        }

        trAns.validate();
    }

    /**
     * Expanding changes getHeight, so the cards have to be laid out again.
     */
    @Override
    public void mouseEnter(int mx, int my) {
        fullSize = true;
        if (avatarTool != null)
            avatarTool.correctCards();
    }

    @Override
    public void mouseLeave(int mx, int my) {
        fullSize = false;
        if (avatarTool != null)
            avatarTool.correctCards();
    }

    @Override
    public boolean mouseMove(int mx, int my) {
        // The top strip shows the home from infos[1] and needs at least two infos; the box x 141
        // to 179, y 66 to 114 labels the three counters; anywhere else the bubble is cleared.
        if (mx > 0 && mx < 140 && my < 40 && infos.length > 1) {
            Tools.setBubble(
                    new String[] { t("Bewohner von:"), infos[1] },
                    getScreenPos().x +mx,getScreenPos().y+ my );
        } else {
            if ((mx > 140) && (mx < 180) && (my > 65) && (my < 115)) {
                Tools.setBubble(new String[] { t("Angefangene Spiele"),
                        t("Normal beendete Spiele"),
                        t("Als Ersatz beendete Spiele") },
                        getScreenPos().x + mx,getScreenPos().y+ my );
            } else {
                Tools.setBubble(null, 0,0);
            }
        }
        return false;
    }

    public int getHeight() {
        // Collapsed cards are 20 pixels high, a one-line row.
        return (trAns.active||fullSize)?116:20;
    }

    @Override
    public void paint(Graphics g) {
        // Text is centred on x 56 by subtracting half its width, e.g. a 40-pixel name starts at
        // 36; the numbers are right-aligned by subtracting their full width from 136 or 178.
        g.drawImage(cardImg[color], 0, 0, null);
        g.setFont(ImageStore.textButtonFont);
        if(colorId>0) {
            Color co=new Color(accColor[colorId]);
            BaseTool.drawBorderedString(g,co,Color.black,name,56
                    - g.getFontMetrics().stringWidth(name) / 2, 3
                    + g.getFontMetrics().getHeight()); // user name
        }else {
        g.setColor(Color.black);
        g.drawString(name, 56 - g.getFontMetrics().stringWidth(name) / 2, 3
                + g.getFontMetrics().getHeight()); // user name
        }
        g.setColor(Color.black);
        g.setFont(ImageStore.normFont);
        g.drawString(rang, 56 - g.getFontMetrics().stringWidth(rang) / 2, 15
                + g.getFontMetrics().getHeight()); // user rang
        g.drawImage(lichtImg[(online) ? 1 : 0], 4, 8, null);
        g.setFont(ImageStore.norm12Font);
        // The house level shows "--" outside 1 to 15, while the clothing level shows "--" only
        // above 15, so 0 is printed as a number.
        String houseText = (hausStufe > 15 || hausStufe <= 0) ? "--"
                : (hausStufe + "");
        g.drawString(houseText, 136 - g.getFontMetrics().stringWidth(houseText), 59);
        g.drawString(((kleidungsStufe > 15) ? "--" : ((kleidungsStufe) + "")),
                136 - g.getFontMetrics().stringWidth((kleidungsStufe > 15) ? "--" : (kleidungsStufe + "")), 85);
        g.drawString((anzRs + ""), 136 - g.getFontMetrics().stringWidth(anzRs + ""), 111);
        g.drawString(nation, 135 - g.getFontMetrics().stringWidth(nation), 33);
        g.drawString((dropData[0] + ""), 178 - g.getFontMetrics().stringWidth(dropData[0] + ""), 79);
        g.drawString((dropData[1] + ""), 178 - g.getFontMetrics().stringWidth(dropData[1] + ""), 95);
        g.drawString((dropData[2] + ""), 178 - g.getFontMetrics().stringWidth(dropData[2] + ""), 111);
    }
}
