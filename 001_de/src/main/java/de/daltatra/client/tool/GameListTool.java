/*
 * Shows a filterable list of game tables in a dialog and turns the user's choices into requests on
 * the WirtshausBoard. Three drop-down choosers (scope, mode and language) feed popUpMenuSelected.
 * It maps the mode to a tournament id, switches the companion TreeTool's branch and, when anything
 * changed, leaves the current table and re-sends the game, user and chat requests. The tree
 * reports category picks through changeSelect, which stores them in spielAuswahl for the path
 * painted at the top. Three painted status toggles build the board's gameFilter bitmask in
 * mouseUp. afterAdd uses master, which construct sets, to create and register the tree.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.board.WirtshausBoard;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.events.TreeListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class GameListTool extends DialogTool implements TreeListener,
        PopUpMenuListener {
    static final int STADT = 0;
    static final int WELT = 1;
    static final int SPIEL = 2;
    /**
     * Tournament id per mode chooser index, in the order of textChoose[1]: open -1, premium -2,
     * official 1, community 0. popUpMenuSelected indexes it with setter[1]'s selection index, and
     * resetMenu uses the same -2 for premium.
     */
    static final int[] MODES = { -1, -2, 1, 0 };

    public TreeTool dsb;
    public OptionTool2 ot;
    public GameDisplayTool gdt;

    Color sa = new Color(0,0,0,128);

    VertScrollTool vst;
    WirtshausBoard wb;

    // which is currently selected
    public int selectedRow = -1;
    Image[] listImg;
    String[] beschriftungOptions = { t("Offene Spiele"), t("Laufende"),
            t("Unterbrochene") };
    public boolean[] activity = new boolean[3];
    public boolean[] selected = new boolean[3];
    int turnierId = -1;

    int[] posX = new int[3];
    /**
     * Filled only by paint, so until the first paint every entry is 0 and clicks on the toggles
     * hit nothing.
     */
    int[] posOptX = new int[3];

    int tvOff = 40;
    /**
     * Tree branch last passed to changeSelect; it is only stored here.
     */
    public Vector selBranch = new Vector();
    /**
     * One past the index of the last non-empty entry of spielAuswahl, recomputed by changeSelect;
     * 0 means no category is chosen.
     */
    public int selLast = 0;
    public String lastHead = "Alle Spiele";

    TextChooseTool[] setter = new TextChooseTool[3];
    String[] textChooseHead = { "Sichtbarkeit", "Modus", "Sprache" };
    String[] textChooseKey = { "scope", "mode", "lang" };
    /**
     * Each option is 'label-key'. The constructor keeps only the translated label before the first
     * '-' and pairs it with the key at the same position in textChooseKeys, so both lists must
     * have the same count and order.
     */
    String[] textChoose = { "Weltweit-world;Stadtintern-city",
            "Offener Bereich-open;Premium Bereich-premium;Offizielle Turniere-official;Community Turniere-community",
            "Alle-all;Anleger DE-hostde;Anleger EN-hosten;Alle DE-allde;Alle EN-allen" };
    String[] textChooseKeys = { "world;city",
            "open;premium;official;community",
            "all;hostde;hosten;allde;allen" };


    Color backlight = new Color(120, 255, 0, 90);

    /** Current chosen treeSelect */
    public String[] spielAuswahl = new String[WirtshausBoard.tablength];

    /** Filters Active */
    public boolean[] optionActive = new boolean[3];

    public GameListTool(Image[] images, int x, int y, int w, int h,
            WirtshausBoard wirt) {
        super(x, y, w, h);
        canBeResized=12;
      
        // Entries start as empty strings so cmpEntries, changeSelect and paint can call length and
        // equals on every one.
        for (int i = 0; i < WirtshausBoard.tablength; i++)
            spielAuswahl[i] = "";

        // Choosers sit 110 px apart (x = 10, 120, 230) with width 100. For example, untranslated
        // 'Weltweit-world' yields label 'Weltweit' and key 'world', giving the value
        // 'Weltweit-world'.
        for (int i=0;i<setter.length;i++) {
        	setter[i] = new TextChooseTool();
        	setter[i].x=10+i*110;
        	setter[i].width=100;
        	setter[i].y=25;
        	setter[i].setTitle(t(textChooseHead[i]));
        	String[] texte = t(textChoose[i]).split(";");
        	String[] textKeys = t(textChooseKeys[i]).split(";");
        	String[] setterString = new String[texte.length];
        	for (int j=0;j<texte.length;j++) {
        		String[] va = texte[j].split("-");
        		setterString[j] = va[0]+"-"+textKeys[j];
        	}
        	setter[i].setValues(setterString,false);
        	setter[i].setSelectionKey(textChooseKey[i]);
        	setter[i].setPopUpListener(this);
        	add(setter[i]);
        }

        gdt = new GameDisplayTool(this);
        gdt.setPlace(10, 55, w - 20, h - 60);

        gdt.setActive(true);
    	add(gdt);
        wb = wirt;
    }

    @Override
    public void resized() {
    	// Takes 52 px off height before placing the list, and super.resized sees the reduced
    	// height.
    	height-=52;
        gdt.setPlace(10,55,width-20,height-60);
        gdt.validate();
    	super.resized();
    }

    @Override
    public Dimension getMinSize() {
    	return new Dimension(555,190);
    }

    @Override
    public void construct(Client master) {
        this.master = master;

        String[] bNam = { "nocheck.png", "check.png", "select.png" };
        listImg = ImageStore.readImageSet("gameListTitle", "treePics/", bNam);
        // The initial scope is world (WELT), matching wunschSpielModus 2, which popUpMenuSelected
        // also uses for every non-city scope.
        selected[WELT] = true;
        wb.wunschSpielModus = 2;

        super.construct(master);
    }

    /**
     * Loads the same images as the other construct but leaves the scope selection and wish mode as
     * they are; its extra parameters are not used.
     */
    public void construct(Client master, int nr, int vx, int vy, int h,
            int s) {
        this.master = master;

        String[] bNam = { "nocheck.png", "check.png", "select.png" };
        listImg = ImageStore.readImageSet("gameListTitle", "treePics/", bNam);
        super.construct(master);

    }

    @Override
    public void afterAdd(int nr) {
        turnierId = -1;

        // A new tree is created on each add, offset from this dialog, given id nr+382 and
        // registered with master.to. It stays hidden until the icon click in mouseUp shows it.
        dsb = new TreeTool(ImageStore.getImageSet("dialog"), "Spiele",x + 120, y + 70);
        dsb.setTreeListener(this);
        dsb.construct(master);
        dsb.setId(nr+382);
        dsb.setActive(false);
        master.to.addTool(dsb);
        dsb.setActive(false);
        gdt.setTransTools(dsb, ot);
    }

    public void setContent(Vector data) {
        gdt.setData(data);
    }

    public void changeContent(int spielId, String spielType, Vector ve) {
        gdt.changeData(spielId, spielType, ve);
    }

    @Override
    public void setActive(boolean active) {
        // Deactivation also hides the option tool, while activation leaves it as it is.
        if (vst != null)
            vst.setActive(active);

        if (!active) {
            if (ot != null)
                ot.setActive(false);
        }

        super.setActive(active);
    }

    /**
     * The scope selection is kept one-hot. getSelected returns the first set index, or -1 if none
     * is set.
     */
    public void setSelected(int i) {
        for (int j = 0; j < 3; j++)
            selected[j] = false;

        selected[i] = true;
    }

    public int getSelected() {
        for (int j = 0; j < 3; j++)
            if (selected[j])
                return j;

        return -1;
    }
    public boolean isSelected(int i) {
        if (selected[i])
            return true;
        return false;
    }

    public void setActivity(int i, boolean active) {
        activity[i] = active;
    }

    public boolean getActivity(int i) {
        return activity[i];
    }

    public int getTurnierId() {
        return turnierId;
    }

    public void setTurnierId(int turnierId) {
        this.turnierId = turnierId;
    }

    /**
     * Returns false only when some non-empty new entry differs from the old one; empty new entries
     * act as wildcards. For example, alt {"Skat","","",""} with neu all empty gives true, and with
     * neu {"Doko","","",""} gives false. The loop runs over alt.length, so neu needs at least as
     * many entries.
     */
    public boolean cmpEntries(String[] alt, String[] neu) {
    	for (int i=0;i<alt.length;i++) {
    		if (neu[i].length()!=0 && !neu[i].equals(alt[i])) return false;
    	}
    	return true;
    }
    
    public void changeSelect(String id, String[] ts, Vector branch) {
    	changeSelect(id, ts, branch, true);
    }

    public void changeSelect(String id, String[] ts, Vector branch, boolean updateGames) {
        System.out.println("Comparing: "+ts+" id="+id);
        // A differing category drops the board's current table status and clears the row
        // selection.
        if (!cmpEntries(spielAuswahl,ts)) {
            wb.currentSpielStatus = -1;
            int[] params = new int[] { wb.currentSpielId, wb.wunschSpielModus };
            setSelectedRow(-1);
        }
        // For example, ts {"Karten","Skat","",""} gives selLast 2 and lastHead "Skat", while
        // all-empty ts gives 0 and "Spiele". ts needs at least spielAuswahl.length entries.
        selLast = 0;
        boolean changed = false;
        String[] oldAuswahl = new String[spielAuswahl.length];
        for (int i = 0; i < spielAuswahl.length; i++) {
            oldAuswahl[i] = spielAuswahl[i];
            spielAuswahl[i] = ts[i];
            if (!spielAuswahl[i].equals(oldAuswahl[i]))
                changed = true;

            if (spielAuswahl[i].length() != 0)
                selLast = i + 1;
        }

        lastHead = (selLast == 0) ? "Spiele" : ts[selLast - 1];

        selBranch = branch;
        // Sends only when an entry actually changed. popUpMenuSelected passes false because it
        // sends its own requests afterwards. selected[0] is the city scope (STADT).
        if (updateGames && changed) {
            wb.sendGamesReq(selected[0] ? "inner" : "inter",
                spielAuswahl, turnierId);
        }
        validate();
    }

    public void resetMenu(String scope,String mode){
    	// Mode 'premium' maps to -2, as MODES[1] does; other modes leave turnierId unchanged.
    	if (mode.equals("premium")) turnierId=-2; // hard coded
    	setter[0].setSelectionKey(scope);
    	setter[1].setSelectionKey(mode);
    }

    public void popUpMenuSelected(Object chooser, int selection) {
       	boolean change = false;
       	int newSelT = setter[1].getSelectionIndex();
       	
       	// city scope is not offered for official or open mode
       	if ((setter[1].getSelectionKey().equals("official") ||
       		setter[1].getSelectionKey().equals("open")) &&
       		setter[0].getSelectionKey().equals("city")) 
       		setter[0].setSelectionKey("world");
       	
        // game type changed
        if (turnierId != MODES[newSelT]) {
            // On a mode change the tree switches branch: positive ids use 'turnier', -1 uses
            // 'gast', and -2 and 0 use 'base'. The category is then cleared without a request,
            // because the change block below sends one.
            turnierId = MODES[newSelT];
            if (turnierId > 0)
                dsb.setActiveId("turnier");
            else {
            	dsb.setActiveId("gast");
            	if (turnierId==-2 || turnierId==0) {
            		dsb.setActiveId("base");
            	}
            }
            changeSelect(dsb.getActiveId(), new String[] { "", "", "", "" },
                dsb.getTreeVector(),false);
            change=true;
        }

        // preSel is the last set scope index, or -1; newSel comes from the scope key world, city
        // or game.
        int preSel = -1;
        for (int j = 0; j < 3; j++)
            if (selected[j])
                preSel = j;
        int newSel = -1;
        if (setter[0].getSelectionKey().equals("world")) newSel=WELT;
        if (setter[0].getSelectionKey().equals("city")) newSel=STADT;
        if (setter[0].getSelectionKey().equals("game")) newSel=SPIEL;
        if (preSel != newSel) {
            for (int j = 0; j < 3; j++)
                selected[j] = false;

            selected[newSel] = true;
            change=true;
        }
        if (change) {
            // leave the previously selected table
            if (wb.currentSpielId > -1 || selectedRow > -1) {
            	if (wb.currentSpielId > -1) {
            		wb.currentSpielStatus = -1;
            		wb.sendSpielAktion(902,
            			new int[] { wb.currentSpielId, wb.wunschSpielModus },wb.wunschSpielTyp);
            	}
                wb.currentSpielId = -1;
                setSelectedRow(-1);
                gdt.selectedGame = -1;
            }

            // City scope asks for mode 1 and the 'inner' list; every other scope asks for mode 2
            // and 'inter'. The user list and chat follow the same scope and tournament id.
            if (newSel==STADT)
            	wb.wunschSpielModus = 1;
            else
            	wb.wunschSpielModus = 2;
            wb.sendGamesReq(newSel==STADT?"inner":"inter",
                spielAuswahl, turnierId);
            wb.sendUserReq(wb.wunschSpielModus, spielAuswahl, turnierId);
            wb.setChat(newSel,turnierId);
            validate();
        }
        System.err.println("TurnierID=" + turnierId);

    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        g.setColor(Color.white);
        g.drawImage(listImg[2], 10, 10, null);
        g.setColor(Color.black);

        // Builds the path: each non-empty level is translated and prefixed with '/', and
        // substring(1) cuts the first slash. 'Alle Spiele' is shown when no level is set.
        String sp = "";
        for (int i = 0; i < spielAuswahl.length; i++) {
            if (spielAuswahl[i] != null && spielAuswahl[i].length() > 0)
                sp += "/" + dsb.t(spielAuswahl[i]);
        }

        if (sp.length() == 0)
            sp = "/" + dsb.t("Alle Spiele");

        g.setColor(ImageStore.textCol);
        g.drawString(sp.substring(1), 37, 22);

        FontMetrics fm = g.getFontMetrics();
        // For example, a label 60 px wide at optX 355 gets hit edges 333 and 407, and the next
        // label starts at 447.
        int optX = 355;
        for (int i = 0; i < beschriftungOptions.length; i++) {
            g.drawString(beschriftungOptions[i], optX, 42);
            g.drawImage(listImg[optionActive[i] ? 1 : 0], optX - 15, 24 + 6,
                null);
            // left edge in the low 16 bits, right edge in the high bits
            posOptX[i] = ((optX - 22)) | ((optX - 22 + fm.stringWidth(
                beschriftungOptions[i]) + 14) << 16);
            optX += fm.stringWidth(beschriftungOptions[i]) + 32;
        }
    }

    @Override
    public void toFront() {
        // Companion windows are raised after this dialog so they end up above it.
        super.toFront();
        if (dsb != null)
            dsb.toFront();
        if (ot != null)
            ot.toFront();

        if (wb.dsb != null)
            wb.dsb.toFront();
        if (wb.einsteigWindow != null)
            wb.einsteigWindow.toFront();
    }

    public void setSelectedRow(int zeile) {
    	// -1 is stored as -2. Any negative value clears gdt.raumSel, and the getters below accept
    	// only rows above -1.
    	if (zeile==-1) zeile--;
        selectedRow = zeile;
        if (zeile < 0)
            gdt.raumSel = "";
        validate();
    }
    
    /**
     * Linear search by room number parsed as an int. An unknown id leaves the selection as it is,
     * and a non-numeric raumNr throws NumberFormatException.
     */
    public void setSelectedId(int spielId) {
    	for (int i=0;i<gdt.raeume.length;i++) {
    		if (Integer.parseInt(gdt.raeume[i].raumNr)==spielId) {
    			setSelectedRow(i);
    			return;
    		}
    	}
    }

    /**
     * Finds the row from gdt.raumSel, not from selectedRow, so the getters below report the
     * display's selection.
     */
    public int getSelectedRow() {
    	for (int i=0;i<gdt.raeume.length;i++) {
    		if (gdt.raeume[i].raumNr.equals(gdt.raumSel)) {
    			return i;
    		}
    	}
        return -1;
    }

    public int getSelectedRaumId() {
        // Each getter repeats the row search on every getSelectedRow call and returns -1 or null
        // when no row is selected.
        if (getSelectedRow() > -1 &&
                getSelectedRow() < gdt.raeume.length) {
            return Integer.parseInt(gdt.raeume[getSelectedRow()].raumNr);
        }
        return -1;
    }
    public GameDisplayTool.EinRaum getSelectedRaum(){
    	if (getSelectedRow() > -1 &&
            getSelectedRow() < gdt.raeume.length) {
    	    return gdt.raeume[getSelectedRow()];
    	    }
    	return null;
    }

    public int getSelectedRaumStatus(){
    	if (getSelectedRow() > -1 &&
            getSelectedRow() < gdt.raeume.length) {
    	    return gdt.raeume[getSelectedRow()].spielStatus;
    	    }
    	    return -1;
    }

    public Vector getSelectedMitspieler(){
    	if (getSelectedRow() > -1 &&
            getSelectedRow() < gdt.raeume.length) {
    	    return gdt.raeume[getSelectedRow()].mitSpieler;
    	    }
    	    return null;
    }

    public String getSelectedSpielTyp(){
    	if (getSelectedRow() > -1 &&
            getSelectedRow() < gdt.raeume.length) {
    	    return gdt.raeume[getSelectedRow()].nurSpiel;
    	    }
    	    return null;
    }

    @Override
    public void mouseUp(int mx, int my) {
        // The icon area (x 10-31, y 11-34) toggles the tree only while the board's own tree dialog
        // is not active. Reopening it places the tree at 40,40 on top.
        if ((wb.dsb == null) || !wb.dsb.getActive()) {
            if ((mx >= 10) && (mx < 32) && (my > 10) && (my < 35)) {
                if (dsb.active) {
                    dsb.setActive(false);
                } else {
                    dsb.x = 40;
                    dsb.y = 40;
                    dsb.toFront();
                    dsb.setActive(true);
                }
                validate();
            }
        }

        boolean ch=false;
        for (int i = 0; i < 3; i++) {
            if ((mx >= (posOptX[i] & 0xffff)) &&
                    (mx < (posOptX[i] >> 16)) && (my > 32) && (my < 60)) {
                optionActive[i] = !optionActive[i];
                validate();
                ch=true;
            }
        }

        if (ch) {
            // Bit i of gameFilter is set when option i is active. For example, options on, off, on
            // give 0b101 = 5; with currentSpielStatus 1, (5>>1)&1 is 0, so the selected table is
            // deselected.
            wb.gameFilter = 0x00;

            for (int i = 0; i < 3; i++)
                if (optionActive[i])
                    wb.gameFilter |= (1 << i);

            if ((wb.currentSpielId > -1 || selectedRow > -1)&&((wb.gameFilter>>wb.currentSpielStatus)&1)==0) {
                setSelectedRow(-1);
                gdt.selectedGame = -1;
            }

            wb.sendFilter();
            validate();
        }
        ((WirtshausBoard) dialogListener).setupButtons();

    }

    @Override
    public void closeWindow() {
        // Resets the board's wish settings before telling it to leave.
        wb.wunschreset();
        wb.dialogSelect("Verlassen");
    }
    
    public void setUsage(String usage) {
    	// 'simpleCOW' disables the mode chooser; other usages change nothing.
    	if (usage.equals("simpleCOW")) {
    		setter[1].setActive(false);
    	}
    }
}
