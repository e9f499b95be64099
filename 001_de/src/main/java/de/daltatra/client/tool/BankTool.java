/*
 * Shows a bank dialog where the player steps through the resource to receive with arrow buttons
 * and clicks a pile to give, at a rate set by setTradeLevel. The caller sets the piles with
 * setRohstoffe and the wait time with setTradeTime before setTradeLevel, which resets both choices
 * and the message. A valid click asks for confirmation with JA/NEIN text buttons handled by the
 * DialogTool parent, and getWanted and getGive report the choice.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class BankTool extends DialogTool implements ButtonListener{
	String headLine = "";
	Font headFont = new Font("TimesRoman", Font.BOLD, 18);
	Font descFont = new Font("TimesRoman", Font.PLAIN, 10);
	Font textFont = new Font("TimesRoman", Font.BOLD, 12);
	Image[] roh;
	int[] toBuy;
	int userLevel = 0;
	Color shade = new Color(0,0,0, 128);
	TextRectangle textRect = new TextRectangle();
	String text;
	String noText;
	int wanted = 0;
	int give = -1;
	int remaining = 0;
	int rohYPos = 0;

	public BankTool(String headLine, String text, String noText, int[] rohs, int x, int y, int w, int h) {
		// Height is fixed at 190 whatever h is passed; h only sizes the text area.
		super(x,y,w,190);
		toBuy = rohs;
		// Index 0 is the backdrop, 1-5 the small and 6-10 the large resource pictures, and 11 the
		// large joker; painting uses 6 plus a resource index.
		String trad[] = {"tradeBack.gif", "rohHolzM.gif", "rohLehmM.gif", "rohWolleM.gif", "rohGetreideM.gif", "rohErzM.gif",
                         "rohHolzG.gif", "rohLehmG.gif", "rohWolleG.gif", "rohGetreideG.gif", "rohErzG.gif", "rohJokerG.gif"};
		roh=ImageStore.readImageSet("trade", "cityStuff/", trad);
		setHeadLine(headLine);
		ButtonTool but = new ButtonTool("pfeil-li", width-120, 55);
		but.setButtonListener(this); but.setActive(true); but.setId(9111); but.setButtonListener(this); add(but);
		but = new ButtonTool("pfeil-re", width-50, 55);
		but.setButtonListener(this); but.setActive(true); but.setId(9112); but.setButtonListener(this); add(but);
		textRect.setRect(new Rectangle(15,88,w-30,h-80));
		this.text = text;
		this.noText = noText;
		textRect.setText(text);
		rohYPos = 110;
	}

	public void setRohstoffe(int[] bd) {toBuy = bd; }
	/**
	 * Stored plus one so that 0 means no time was set.
	 */
	public void setTradeTime(int i) { remaining = i+1; }
	public void setTradeLevel(int ct) {
		userLevel = ct;
		
		// Level 0 means the bank is closed: with no time set, 24 hours is shown. userLevel becomes
		// 110, so a pile is clickable only with at least 110 items, or the sixth slot with any.
		if (userLevel == 0) {
			if (remaining == 0)
				remaining = 24+1;
			textRect.setText(t("Banknutzung erst wieder in \u00a71h m\u00f6glich.\u00b0"+(remaining-1)));
			userLevel = 110;
		}
		else
			textRect.setText(t("Hier kannst Du \u00a71:1 Rohstoffe tauschen.\u00b0"+userLevel));
		wanted = 0;
		give = -1;
		removeAllTextButtons();
	}
	public int getWanted() { return wanted; }
	public int getGive() { return give; }
	
	/**
	 * Ids 9111 and 9112 step wanted through 0-4 with wrap-around, so stepping left from 0 gives 4;
	 * only text buttons are passed to the dialog.
	 */
	public void buttonPressed(BaseTool bt) {
		if (bt.id==9111) wanted-= 1;
		if (bt.id==9112) wanted+= 1;
		if (wanted<0) wanted=4;
		if (wanted>4) wanted=0;
		validate();
		if (bt instanceof TextButtonTool) super.buttonPressed(bt); 
	}
	
	public void mouseDown(int mx, int my) {
		// Six 40-pixel slots centred in the dialog; at width 300, center is 30 and slot 2 lies
		// between x 110 and 150, bounds exclusive.
		int center = 10 + (width-20)/2 - 120;
		for (int i=0; i<6; i++) {
			if (mx>center+i*40 && mx<center+i*40+40 &&
					my>rohYPos && my<rohYPos+40 && (toBuy[i] >= userLevel || (i == 5 && toBuy[i] > 0))) {
				give = i;
				removeAllTextButtons();
				textRect.setText(t("Willst Du diesen tausch ausführen?"));
				addTextButton("JA", width-140);
				addTextButton("NEIN", width-90);
				setActive(true);
			}
		}
		super.mouseDown(mx,my);
	}
	
	public void paint(Graphics g) {
		int center = 10 + (width-20)/2;		
		super.paint(g);
		g.drawImage(roh[6+wanted],width-90, 50, null);
		if (give>-1) {
			if (give != 5) {
				// The chosen pile is drawn userLevel times, each copy shifted 2 pixels, while the
				// joker slot shows one picture.
				for (int i=0; i<userLevel; i++)
					g.drawImage(roh[6+give],50+i*2, 50+i*2, null);
			} else {
				for (int i=0; i<1; i++)
					g.drawImage(roh[6+give],40+i*2, 50+i*2, null);				
			}
		}
		center -= 120;
		g.setColor(ImageStore.textCol);
		g.drawRect(center-5, rohYPos-5, 250,50);
		g.drawRect(center-3,rohYPos-3,246,46);
		// Each resource shows toBuy[i] stacked copies in its slot.
		for (int i=0; i<6; i++) 
			for (int j=0; j<toBuy[i]; j++)
				g.drawImage(roh[6+i], center+i*40+j*2, rohYPos+j*2, null);

		textRect.setFont(ImageStore.normFont);
		textRect.setGraphics(g);
		textRect.paint();
	}
}
