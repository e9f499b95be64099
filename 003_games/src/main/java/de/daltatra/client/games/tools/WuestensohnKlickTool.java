/*
 * Draws a rounded, translucent prompt box for the Wuestensohn board, whose look depends on a mode
 * and a content code. setMode chooses which buttons are active. For content 5 and above in mode 0,
 * it also loads a notice text and resizes the box to fit. paint draws a caption and icon for each
 * content code. Any button press reports the current content and a selection code to the board
 * through actionDone, so setBoard must be called before a press. clearMode resets the box only
 * while the given content is still shown.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.games.boards.WuestensohnBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class WuestensohnKlickTool extends BaseTool implements ButtonListener{
	ButtonTool okBut;
	ButtonTool cancelBut;
	ButtonTool endeBut;
	
	/*
	 * Modes: 
	 * 0: show only
	 * 1: ok, cancel
	 * 2: Zug beenden
	 * 3: show only
	 */
	int mode=0;
	/**
	 * Content codes 1-4 and 10 are questions, and 9 is a notice. In mode 0, codes 5-9 index texte
	 * and headlines at content-5.
	 */
	int content=0;
	/**
	 * Icon 0 is used for content 2, icon 1 for contents 1, 3, 4 and 10, and icon 2 for content 9.
	 */
	Image imgs[]=new Image[3];
	
	WuestensohnBoard board;
	public WuestensohnKlickTool(int x,int y){
		this.x=x;
		this.y=y;
		imgs[0]=ImageStore.getOneImage("wuestensohnPics/macht_grau.png");
		imgs[1]=ImageStore.getOneImage("wuestensohnPics/minus_wasser.png");
		imgs[2]=ImageStore.getOneImage("wuestensohnPics/nomore.png");
		width=150;
		height=70;
		// Buttons are anchored 35 pixels above the bottom of the default 70-pixel box; setMode
		// never activates ok/cancel and Zug beenden together.
		endeBut=new TextButtonTool(width-106,height-35,"Zug beenden");
		okBut=new ButtonTool("ok",width-62-10,height-35);
		cancelBut=new ButtonTool("cancel",width-31-5,height-35);
		endeBut.setButtonListener(this);
		okBut.setButtonListener(this);
		cancelBut.setButtonListener(this);
		add(endeBut);
		add(okBut);
		add(cancelBut);
		// The notice text area starts at y=24, below the headline drawn at baseline 20.
		tr.setRect(new Rectangle(8,24,width-16,height-16));
	}
	public void setBoard(WuestensohnBoard board){
		this.board=board;
	}
	public void setMode(int newMode,int newContent){
		// Content 10 asks a question, so a request for mode 0 is promoted to mode 1, which shows
		// ok and cancel.
		if (newMode==0 && newContent==10) newMode=1;
		mode=newMode;
		content=newContent;
		// Mode 0 with content 0 is the empty state, and the whole tool is hidden.
		if (content==0 && mode==0) setActive(false);
		else setActive(true);
		if (newMode==1){
			okBut.setActive(true);
			cancelBut.setActive(true);
			endeBut.setActive(false);
		}
		if (newMode==2){
			okBut.setActive(false);
			cancelBut.setActive(false);
			endeBut.setActive(true);
		}
		if (newMode==3 || newMode==0){
			okBut.setActive(false);
			cancelBut.setActive(false);
			endeBut.setActive(false);
		}
		// For example, content 6 in mode 0 shows texte[1], and the height becomes the wrapped text
		// height + 24. Content 10 can't reach this branch because of the promotion above.
		if (content>=5 && newMode==0) {
			tr.setText(texte[content-5]);
			height=tr.getHeight()+8+16;
		} else {
			height=70;			
		}
		validate();
	}
	TextRectangle tr=new TextRectangle();
	public void paint(Graphics g){
		// Same empty state as in setMode: nothing is drawn.
		if (content==0 && mode==0) return;
		// A failure in setGraphics is only logged with content, mode and text, and painting goes
		// on.
		try {
		tr.setGraphics(g);
		} catch (Exception ex){
			System.err.println("Exception in Wuestensohn: "+content+","+mode+" --> "+tr.getText());
		}
		g.setColor(new Color(255,255,255,128));
		g.fillRoundRect(0,0,width,height,20,20);
		g.setColor(new Color(0,0,0));
		g.drawRoundRect(0,0,width,height,20,20);
		g.drawRoundRect(2,2,width-4,height-4,20,20);
		g.setFont(ImageStore.norm14Font);
		if (content==1) {
			// Each caption is centred horizontally at baseline 22, with its icon below it at
			// (10,26).
			g.drawString(t("Bonuszug?"),width/2-g.getFontMetrics().stringWidth(t("Bonuszug?"))/2,22);
			g.drawImage(imgs[1],10,26,null);
		}
		if (content==2) {
			g.drawString(t("Einsetzen/entfernen?"),width/2-g.getFontMetrics().stringWidth(t("Einsetzen/entfernen?"))/2,22);
			g.drawImage(imgs[0],10,26,null);
		}
		if (content==3) {
			g.drawString(t("Beliebig weit ziehen?"),width/2-g.getFontMetrics().stringWidth(t("Beliebig weit ziehen?"))/2,22);
			g.drawImage(imgs[1],10,26,null);
		}
		if (content==4) {
			g.drawString(t("Kärtchen nehmen?"),width/2-g.getFontMetrics().stringWidth(t("Kärtchen nehmen?"))/2,22);
			g.drawImage(imgs[1],10,26,null);
		}
		// Content 9 gets this caption only outside mode 0; in mode 0 it is shown as a notice by
		// the last branch.
		if (content==9 && mode!=0) {
			g.drawString(t("Entdecken unmöglich"),width/2-g.getFontMetrics().stringWidth(t("Entdecken unmöglich"))/2,22);
			g.drawImage(imgs[2],10,26,null);
		}
		if (content==10) {
			g.drawString(t("Kärtchen klauen?"),width/2-g.getFontMetrics().stringWidth(t("Kärtchen klauen?"))/2,22);
			g.drawImage(imgs[1],10,26,null);
		}
		if (content>=5 && mode==0){
			g.drawString(headlines[content-5],width/2-g.getFontMetrics().stringWidth(t(headlines[content-5]))/2,20);
			tr.paint();
		}
	}
	/**
	 * texte and headlines run parallel and are indexed by content-5, so both must keep the same
	 * length and order.
	 */
	String[] texte={ 
			t("Sie besitzen nun 1 Ware mehr, als Sie Platz in Ihrer Karawane haben. Wählen Sie die Ware, die Sie abgeben möchten."),
			t("Sie dürfen 1 Gerücht entfernen. Klicken Sie auf ein bliebiges Gerücht auf der Gerüchtetafel."),
			t("Ein Mitspieler hat sich ein Kärtchen von Ihnen genommen. Sie haben als Ersatz das oberste Kärtchen vom Stapel erhalten."),
			t("Sie haben 3 Kärtchen in Ihrer Auslage. Der Stapel ist gesperrt, bis sie eines dieser Kärtchen angelegt haben."),
			t("Ein Mitspieler hat sich ein Kärtchen von Ihnen genommen.")};
	String[] headlines={
			t("Karawane voll"),
			t("Gerücht entfernen"),
			t("Kärtchen gestohlen"),
			t("Stapel gesperrt"),
			t("Kärtchen gestohlen")};
	/**
	 * Selection codes are 1 ok, 2 cancel and 3 end turn; sel stays 0 for any other tool.
	 */
	public void buttonPressed(BaseTool bt){
		int sel=0;
		if (bt==okBut) sel=1;
		if (bt==cancelBut) sel=2;
		if (bt==endeBut) sel=3;
		board.actionDone(content,sel);
	}
	/**
	 * Lets a caller withdraw its own prompt without clearing a newer prompt that replaced it.
	 */
	public void clearMode(int contentToClear){
		if (content==contentToClear){
			setMode(0,0);
		}
	}
}
