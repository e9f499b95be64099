/*
 * Shows a 201-pixel-wide sidebar of player cards sorted into four tabs, each tab backed by its own
 * Vector of UserCard objects. setData fills one tab from server data and sorts it by name, and
 * setAngebote copies trade offers and statuses onto the tab-0 cards. correctCards rebuilds the
 * visible children from selReiter and topCard and sizes the scroller, whose scrollChange moves
 * topCard. Tab clicks and the name input send their choices to the server through Client.master.
 * correctCards must run after any change of tab, scroll position or layout mode so the shown cards
 * match.
 */
package de.daltatra.client.tool;

import de.Data;
import de.Vect;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ActionListener;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

public class AvatarTool extends BaseTool implements ScrollListener, PopUpMenuListener,
		ActionListener {
	PlainInputTool binp = new PlainInputTool();
	BufferedImage[] reiterImg = new BufferedImage[4]; 
	String[] reiterNamen={"ava-reiter-raum", "ava-reiter-wirt", "ava-reiter-freunde", "ava-reiter-ignore"};
	
	BufferedImage[] cardImg = new BufferedImage[8];
	/**
	 * Entries 0-3 are handed to each UserCard; entries 4-7 are drawn by paint as the header of the
	 * selected tab, at index 4+selReiter.
	 */
	String[] cardNamen={"reiter-sand.png", "reiter-gruen.png", "reiter-rot.png", "reiter-orange.png", "reiter-sand-b.png", "reiter-gruen-b.png", "reiter-rot-b.png", "reiter-orange-b.png"};

	String[] scrollNamen={"scrollBg.png", "scrollUp.png", "scrollDown.png", "scrollBar.png"};
	Image[] scrollImg;
	
	Image[] bgImg = new Image[3];
	
	/**
	 * One card list per tab, indexed like selReiter; only tab 0 is searched for trade status and
	 * offers.
	 */
	Vector[] spielerCards = new Vector[4];
	
	int selReiter = 0; // aktuell gewaehlter Reiter
	/**
	 * Index of the first laid-out card in the selected tab's list; reset to 0 on a tab change and
	 * set by scrollChange.
	 */
	int topCard = 0;	// oberste UserCard
	
	public ScrollTool scr; // vertical scroller
	
	public int iAmId = 100;
	/**
	 * True lays cards out at their own getHeight(), false at a fixed 116 pixels; toggled from the
	 * tab popup menu.
	 */
	boolean kompakt = true;
	
	public AvatarTool() {
		width=201; height=Client.master.topHeight;
		for (int i=0; i<4; i++) {
			reiterImg[i]=ImageStore.getOneImage("avatar/button-"+reiterNamen[i]+".png");
			spielerCards[i] = new Vector();
		}
		reiterImg[0]=ImageStore.getOneImage("avatar/reiter1.png"); 
		for (int i=0; i<8; i++)
			cardImg[i]=ImageStore.getOneImage("avatar/"+cardNamen[i]);
		bgImg[0] = ImageStore.getOneImage("avatar/back.jpg");
		bgImg[1] = ImageStore.getOneImage("avatar/back_g.jpg");
		bgImg[2] = ImageStore.getOneImage("avatar/back_r.jpg");
		for (int i=0; i<3; i++) // a missing back picture (1x1 blank): an opaque blank tile of the size paint tiles it at, so the column is cleared
			if (bgImg[i].getWidth(null) <= 1) bgImg[i] = new BufferedImage(width, 116, BufferedImage.TYPE_INT_RGB);
			
		scrollImg = ImageStore.readImageSet("ava-scroll", "avatar/", scrollNamen);
		scr = new ScrollTool();
		scr.setImage(scrollImg);
		// The scroller takes the right 13 pixels below the 28-pixel header and the rest of the
		// height; resized repeats this placement.
		scr.setPlace(188, 28, 13, height-28);
		scr.setActive(true);
		scr.horizontal=false; scr.vertical=true;
		scr.setScrollListener(this);
		add(scr);
	}
	
	public void resized() {
		scr.setPlace(188, 28, 13, height-28);
	}
	
	/**
	 * Returns the status the card with uid unr holds for y, searching only tab 0, and 0 when no
	 * card matches.
	 */
	public int getStatus(int unr, int y) {
		Enumeration e = spielerCards[0].elements();
		while (e.hasMoreElements()) {
			UserCard uc = (UserCard)e.nextElement();
			if (uc.uid==unr) return uc.getStatus(y);
		}
		return 0;
	}

	/**
	 * Reads v as triples (uid, int[] offer, int[][] status) and stores them on the matching tab-0
	 * card; the own card is found during the same scan, so with an empty v it stays null and only
	 * the error line is printed.
	 */
	public void setAngebote(Vect v) {
		UserCard iAm=null;
		for (int i=0; i<v.size(); i+=3) {
			int unr = ((Integer)v.elementAt(i)).intValue();
			Enumeration e = spielerCards[0].elements();
			while (e.hasMoreElements()) {
				UserCard uc = (UserCard)e.nextElement();
				if (uc.uid==iAmId) iAm=uc;
				if (uc.uid==unr) {
					uc.angebot = (int[])v.elementAt(i+1);
					uc.status=(int[][])v.elementAt(i+2);
				} 
			}
		}
		if (iAm!=null) {
			setAngebote(iAm);
		} else System.err.println("Hab mich selber nicht gefunden ????"); 
		validate();
	}
	
	/**
	 * For each other tab-0 card with an answer tool, sets the trade answer from the status each
	 * side holds for the local uid. The card's offer is shown only when its owner's status for
	 * itself is 1, lighting cancel where the local status for that owner is 2 and ok where it is
	 * 1.
	 */
	public void setAngebote(UserCard iAmUc) {
		Enumeration e = spielerCards[0].elements();
		while (e.hasMoreElements()) {
			UserCard uc = (UserCard)e.nextElement();
			if (uc.trAns != null && iAmId > -1 && uc.uid > -1 && uc != iAmUc) {
				uc.trAns.setActive(false);
				if (uc.getStatus(iAmId) == 2 && iAmUc.getStatus(iAmId) == 1) {
					uc.setTradeAnswer(false);
				}
				else if (uc.getStatus(iAmId) == 1 && iAmUc.getStatus(iAmId) == 1) {
					uc.setTradeAnswer(true);
				}
				if (uc.getStatus(uc.uid) == 1) {
					uc.setTrade(uc.angebot);
					uc.trAns.cancel.setHigh(false);
					uc.trAns.ok.setHigh(false);
					if (iAmUc.getStatus(uc.uid) == 2)
						uc.trAns.cancel.setHigh(true);
					else if (iAmUc.getStatus(uc.uid) == 1)
						uc.trAns.ok.setHigh(true);
				} else
				uc.setTrade(null);
	
			}
		}
		correctCards();
		validate();
	}
	
	public void mouseLeave(int mx, int my) {
		Tools.setBubble(null,0,0);
	}
	
	public boolean mouseMove(int mx, int my) {
		return false;
	}
	
	/**
	 * Any click first closes the name input and hands focus back to the chat.
	 */
	public void mouseDown(int mx, int my) {
		remove(binp); binp.setActive(false);
		master.chatTool.requestFocus();
		if (my<20) { // im Reiter
			int osel = selReiter;
			// Tabs are 67 pixels wide, so x=140 selects tab 2.
			selReiter = mx/67;
			if (selReiter!=osel) 
				topCard=0;
			
			sendAuswahl();
			correctCards();
			validate();

			// A right click also opens a menu to add a name or to switch between compact and open
			// layout.
			MouseEvent bt = ListenerManager.currentEvent;
			if (bt.getButton()==bt.BUTTON3) {
				String[] hinzu = {t("Hinzufügen"),t(kompakt?"Offen" : "Kompakt")};
				Tools.openMenu(this, hinzu, hinzu, getScreenPos().x+mx-10,14);
				return;
			}
				
		}
		
	}
	
	/**
	 * Expects v as the tab index followed by pairs of an info string and an int array; the tab's
	 * old cards are dropped and rebuilt.
	 */
	public void setData(Vect v) {
		int i,j;
		int c = (Integer)v.elementAt(0);
		int rest = spielerCards[c].size(); 

		spielerCards[c].removeAllElements();
		for (i=1; i<v.size(); i+=2) {
			UserCard uc = new UserCard();
			uc.avatarTool = this;
			uc.color=c;
			uc.cardImg = cardImg;
			uc.name = (String)v.elementAt(i);
			// The info string is split on '|'; with more than one part the first part is the name,
			// otherwise the whole string is.
			uc.infos = ((String)v.elementAt(i)).split("\\|"); 
			if (uc.infos.length>1) uc.name=uc.infos[0];
			int[] a = (int[])v.elementAt(i+1);
			// sexOff is 0 when the low two bits of a[4] equal 1, else 1, and picks the rangTitel
			// column for rank row a[8].
			int sexOff  = (a[4] & 3) == 1 ? 0 : 1;
			uc.rang = uc.rangTitel[a[8]][1-sexOff];
			// a[0] packs the uid in its low 24 bits, online in bit 31, premium in bit 30 and
			// colorId in bits 27-29; e.g. 0x80000064 gives uid 100, online, not premium, colorId
			// 0.
			uc.uid = (a[0] & 0x00ffffff); 
			uc.online = ((a[0]>>31) & 1) == 1;
			uc.premium = ((a[0]>>30) & 1) == 1;
			uc.colorId = (a[0]>>27) & 7;
			uc.kleidungsStufe=a[1] & 0xf;
			uc.hausStufe=a[2] & 0xf;
			uc.anzRs=a[3];
			uc.nation = a[14]!=0 ? "en" : "de";

            // Drop data starts at index 15 and is read only when the array is longer than 15.
            if (a.length>15) {
				for (int d=0; d<uc.dropData.length; d++)
					uc.dropData[d]=a[15+d];
            } 
			uc.charakter.setData(a);
			
			int wertStummliste = (a[4]>>8)&1;
			// passenden Button instanziieren 
			if (((a[4]>>8)&1) ==1)  {
				uc.remove(uc.ignoreButton);
				uc.add(uc.ignoreButton = new ButtonTool("ava-spr_1"+uc.colorK[uc.color], 150, 25));
				uc.ignoreButton.setButtonListener(uc);
			} 
			
			spielerCards[c].addElement(uc);
			uc.trAns = new TradeAnswerTool(38,55,5,uc);
			uc.add(uc.trAns);
			uc.trAns.setActive(false);
			uc.setActive(true);
			
		}
		// Exchange sort by name ignoring case, swapping whenever an earlier card sorts after a
		// later one, so the list ends in ascending order.
		for (i=0; i<spielerCards[c].size()-1; i++) {
			for (j=i+1; j<spielerCards[c].size(); j++) {
				UserCard a = (UserCard)spielerCards[c].elementAt(i); 
				UserCard b = (UserCard)spielerCards[c].elementAt(j);
				if (a.name.compareToIgnoreCase(b.name)>0)  {
					spielerCards[c].setElementAt(b, i); spielerCards[c].setElementAt(a, j);
				}
			}
		}
		if (c==selReiter) correctCards();
		validate();
	}
	
	public void sendAuswahl() { sendAuswahl(false); }
	
	/**
	 * Message 50 carries the tab index and the chat's selected name; force adds a Boolean only
	 * when true.
	 */
	public void sendAuswahl(boolean force) {
		Data dat = Client.master.makeData(50);
		dat.v.addElement(new Integer(selReiter));
		dat.v.addElement(Client.master.chatTool.getSelName());
		if (force) dat.v.addElement(new Boolean(force));
		Client.master.sendDataObject(dat);
	}
	
	public void paint(Graphics g) {
		int y;

		g.setColor(Color.black);
		g.fillRect(0,0,width,50);
		g.drawImage(reiterImg[0], 0, 0, null);
		for (y=0; y<height; y+=116) 
			g.drawImage(bgImg[selReiter], 0, y+28,null);
		g.drawImage(cardImg[4+selReiter],0,17,null);
		
	}

	/**
	 * Packs partner and answer as partner<<4 | yesno, so yesno must fit in four bits; partner 7
	 * with yesno 1 gives 0x71 = 113, sent under code 15.
	 */
	public synchronized void sendTradeAnw(int partner, int yesno) {
		Data dat = master.makeData(60);
		int[] a = new int[1];
		a[0]=(partner<<4) | yesno;
		dat.v.addElement(new Integer(15));
		dat.v.addElement(a);
		master.sendDataObject(dat);
	}
	
	/**
	 * trto.trade holds three blocks of length l, and a holds at least two. The second block of a
	 * becomes the first block, and the first block of a is copied into the second only where the
	 * old third-block value covers it. The third block is then overwritten with own resources
	 * minus a, so that check must come first.
	 */
	public void uebernahme(int[] a) { // angeboten trade -> trade
		int i,l;
		l=Client.master.trto.size;
		for (i=0; i<l; i++) {
			Client.master.trto.trade[i]=a[i+l];
			if (Client.master.trto.trade[i+2*l]>=a[i])
				Client.master.trto.trade[i+l]=a[i];
			Client.master.trto.trade[i+2*l]=Client.master.rohstoffe[i]-a[i];
		}
		Client.master.trto.setActive(true);
		Client.master.trto.erfindung=Client.master.trto.monopol=
			Client.master.trto.abgabe=false;
	}
	
	public void correctCards() {
		int i;
		
		// Backwards removal keeps indices valid and drops only UserCard children, leaving the
		// scroller and input in place.
		for (i=childs.size()-1; i>=0; i--) {
			if (childs.elementAt(i) instanceof UserCard)
				childs.removeElementAt(i);
		}
		int top=16, sumHeight=0;
		int maxC = spielerCards[selReiter].size();
		for (i=0; i<maxC; i++) {
			UserCard uc = (UserCard)spielerCards[selReiter].elementAt(i);
			// Cards from topCard are placed from y=16 while the next top is still inside the
			// panel; all cards count toward sumHeight.
			if(i>=topCard && top<height) {
				uc.setPlace(0,top);
				uc.height=kompakt ? uc.getHeight() : 116;
				top+=kompakt ? uc.getHeight() : 116;
				add(uc);
			}
			sumHeight += kompakt ? uc.getHeight() : 116;
		}
		int posD = height, anz=sumHeight; 
		scr.setAlways(true);
		scr.setHSize(posD);
		// The scroll range is the total card height plus one extra 116-pixel slot, with the panel
		// height as the visible size.
		scr.setHMax(anz+116);
	}

	/**
	 * Picks as topCard the first card whose cumulative bottom exceeds v; heights 40, 40, 40 and
	 * v=50 give bottoms 40 and 80, so topCard becomes 1. A v past all cards leaves topCard
	 * unchanged.
	 */
	public void scrollChange(int id, int v)  {
		int i,top=0;
		for (i=0; i<spielerCards[selReiter].size(); i++) {
			UserCard uc = (UserCard)spielerCards[selReiter].elementAt(i);
			top+=kompakt ? uc.getHeight() : 116;
			if (v<top) {
				topCard=i; break;
			}
		}
		correctCards();
		validate();
	}

	/**
	 * Selection 0 opens a 24-character name input in the header; selection 1 flips the layout mode
	 * and lays the cards out again.
	 */
	public void popUpMenuSelected(Object name, int selection) {
		if (selection==0) {
			binp.setPlace(2,2,100,14);
			binp.addActionListener(this);
			binp.text = ""; binp.setLengthLimit(24);
			add(binp); binp.setActive(true); 
			binp.requestFocus();
		}
		if (selection==1) {
			kompakt=!kompakt; correctCards();
		}
		validate();

	}

	/**
	 * A confirmed name goes to friendsList on tab 1 and to ignoreList on every other tab. The tab
	 * selection is then resent with an extra Integer 1 before the input closes.
	 */
	public void executeAction(BaseTool bt) {
		if (bt==binp) {
			Data dat = Client.master.makeData(12);
			dat.v.addElement(binp.text);
			dat.v.addElement(selReiter!=1 ? "ignoreList" : "friendsList");
			Client.master.sendDataObject(dat);
			dat = Client.master.makeData(50);
			dat.v.addElement(new Integer(selReiter));
			dat.v.addElement(Client.master.chatTool.getSelName());
			dat.v.addElement(new Integer(1));
			Client.master.sendDataObject(dat);
			
			remove(binp); binp.setActive(false);
			master.chatTool.requestFocus();
		}
	}
}
