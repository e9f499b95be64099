/*
 * Shows a production building's room: the resource icon and name, a large capacity number, and six
 * buttons whose tooltip bubbles list costs and yield. A 5004 message fills type, capacity,
 * benefits and costs and rebuilds the bubble texts. The mouse handlers move each button through
 * states 0, 1 and 2. A release over buttons 0 to 4 sends a 10032 message with the index, and a
 * release over button 5 sends a 10030 message. paintOffScreen draws everything from this state, so
 * `type` must hold 0 to 4 before painting.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;


public class SourceRoomDisplay extends CityBaseDisplay implements RoomPanel {

	private static final long serialVersionUID = -3036492366963590694L;

	/**
	 * Button 5 is the demolish button; all six share the same y.
	 */
	public SourceRoomDisplay() {
	  // x, y, state (0 = normal, 1 = hover, 2 = pressed)
	  buts=new int[][] {
			   {34,285,0},
				{102,285,0},
				{170,285,0},
				{238,285,0},
				{306,285,0},
				{374,285,0}};
		}

	Image button[]=new Image[6];
	Image rsImg[]=new Image[5];
	Image hint;
	int type;
	int kapazitaet;
	int[] kosten;
	int[] nutzen;
	Font big=new Font("TimesRoman", Font.BOLD, 96);
	Font bigT=new Font("TimesRoman", Font.BOLD, 42);

	String[] namen={"Sägewerk","Steinbruch","Erzmine","Schafzucht","Bauernhof"};
	String[] bubbleText=new String[6];

	/**
	 * Button rows as {x, y, state}; the state decides shadow and highlight in drawButton.
	 */
	int[][] buts;
	Color shadow=new Color(0,0,0);
	Color high=new Color(128,128,128);
	/**
	 * Mouse position and index of the button for the tooltip; mx of -1 means no bubble is drawn.
	 */
	int mx=-1,my=-1,mi=-1;

	String[] desc={"Holz","Stein","Erz","Wolle","Nahrung"};

	/**
	 * Loads all images under tracker ID 27 and blocks until they arrive, then removes them so the
	 * shared tracker does not keep them.
	 */
	protected boolean localInit() {
		super.localInit();

		loc.setGlobalDir("prodPics");

		try {
			hint=getImage("ProdBG.jpg");
			Client.mediaTracker.addImage(hint,27);
			button[0]=getImage("w50.gif");
			button[1]=getImage("w100.gif");
			button[2]=getImage("w150.gif");
			button[3]=getImage("w250.gif");
			button[4]=getImage("w500.gif");
			button[5]=getImage("wabriss.gif");
			rsImg[0]=getImage("holz.gif");
			rsImg[1]=getImage("stein.gif");
			rsImg[2]=getImage("erz.gif");
			rsImg[3]=getImage("wolle.gif");
			rsImg[4]=getImage("nahrung.gif");

			for (int i=0; i<5; i++) {
				Client.mediaTracker.addImage(rsImg[i],27);
			}

			for (int i=0; i<6; i++) {
				Client.mediaTracker.addImage(button[i],27);
			}

			// The true argument starts loading, so waitForID has something to wait on.
			Client.mediaTracker.checkID(27,true);
			Client.mediaTracker.waitForID(27);
			Client.mediaTracker.removeImage(hint);
			for (int i=0; i<5; i++) {
				Client.mediaTracker.removeImage(rsImg[i]);
			}

			for (int i=0; i<6; i++) {
				Client.mediaTracker.removeImage(button[i]);
			}

			// Standalone mode uses alpha 64 so drawButton's filled highlight stays see-through.
			if(Client.standAlone) {
				shadow=new Color(0,0,0,64);
				high=new Color(128,128,128,64);
			}

		}
			catch (Exception e) {}
		return true;

	}

	public void getData(int typ, Data dat) {
		switch (typ) {

			case 0:
				setRoomName((String)dat.v.elementAt(0));
				break;

			// Elements are type, capacity, a benefit array and a cost array; the bubble loop
			// assumes both arrays have no more than five entries.
			case 5004: {
				type=((Integer)dat.v.elementAt(0)).intValue();
				kapazitaet=((Integer)dat.v.elementAt(1)).intValue();
				nutzen=(int [])dat.v.elementAt(2);
				kosten=(int [])dat.v.elementAt(3);

				for (int i=0; i<nutzen.length; i++) {
					bubbleText[i]="";
					for (int j=0; j<desc.length; j++) {
						// Each entry lists the same kosten[i] against every resource except the
						// produced one. Example: type 1 and kosten[i]=50 give
						// ",50Holz,50Erz,50Wolle,50Nahrung", and substring(1) drops the leading
						// comma before " / " and the yield are appended.
						bubbleText[i]+=(j!=type ?
							(",")+kosten[i]+desc[j] : "");
					}
					bubbleText[i]=bubbleText[i].substring(1)+" / "+nutzen[i];
				}

				bubbleText[5]="Abriss des Gebaeudes.";

				repaint();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Strict comparisons leave the image's edge pixels outside the button.
	 */
	public boolean overButton (int x, int y, Image i ,int nr) {
		if ((x>buts[nr][0])&&(y>buts[nr][1])&&
			(x<(buts[nr][0]+(i.getWidth(null))))&&
			(y<(buts[nr][1]+(i.getHeight(null)))))
			return true;
		else
			return false;
	}



	public void drawButton (Graphics g, Image i, int nr) {
		// Buttons not pressed get a shadow offset by 3 pixels, so a pressed button looks flat.
		if (buts[nr][2]<2) drawShadow (g,buts[nr][0]+3,buts[nr][1]+3,
			i.getWidth(null)-3,i.getHeight(null)-3);
		g.drawImage(i,buts[nr][0],buts[nr][1],null);
		if (buts[nr][2]>0) {
			g.setColor(high);
			// Standalone mode fills a translucent overlay; otherwise only an outline is drawn.
			if(Client.standAlone)
				g.fillRect(buts[nr][0],buts[nr][1],i.getWidth(null),i.getHeight(null));
			else
				g.drawRect(buts[nr][0],buts[nr][1],i.getWidth(null),i.getHeight(null));
		}
	}

	public void mouseReleased(MouseEvent e) {

		int x=master.convert(e.getX());
		int y=master.convert(e.getY());

		// Every button under the release point sends its message, whether or not the press started
		// on it.
		for (int i=0; i<buts.length; i++) {
			if (buts[i][2]==2) {
				buts[i][2]=1;
				repaint();
			}

			if (overButton(x,y,button[i],i)) {
				if ((i>=0)&&(i<=4)) {
					Data dat=master.makeData(10032);
					dat.v.addElement(new Integer(i));
					master.sendDataObject(dat);
				}
				if (i==5) {
					Data dat=master.makeData(10030);
					master.sendDataObject(dat);
				}

			}
		}
	}

	public void mousePressed(MouseEvent e) {
		int x=master.convert(e.getX());
		int y=master.convert(e.getY());
		for (int i=0; i<buts.length; i++) {
			if ((overButton(x,y,button[i],i))) {
				if (buts[i][2] != 2) {
					buts[i][2]=2;
					repaint();
				}
			}
		}
		// Button states are updated before the base class sees the press.
		super.mouseDown(x,y);

	}

	public void mouseMoved(MouseEvent e) {
		int x=master.convert(e.getX());
		int y=master.convert(e.getY());

		// mx and my are set only on the move that switches a button into hover. Later moves over
		// the same button leave mx at -1, so the next repaint draws no bubble.
		mx=-1;
		my=-1;

		for (int i=0; i<buts.length; i++) {
			if ((overButton(x,y,button[i],i))) {
				if (buts[i][2]!=1) {
					mi=i;
					mx=x;
					my=y;
					buts[i][2]=1;
					repaint();
				}
			}
			else {
				if (buts[i][2]!=0) {
					buts[i][2]=0;
					repaint();
				}
			}
		}
	}

	protected boolean paintOffScreen(Graphics osg) {
		super.paintOffScreen(osg);

		osg.drawImage(hint,30,30,null);

		osg.drawImage(rsImg[type],45,45,null);

		osg.setFont(bigT);
		drawBorderdString(osg,Color.black,Color.yellow,namen[type],95,80);


		osg.setFont(big);
		// Centers the capacity on x=235: a 100-pixel-wide number starts at 185.
		drawBorderdString(osg,Color.black,Color.yellow,
			""+kapazitaet,
			235-osg.getFontMetrics().stringWidth(""+kapazitaet)/2,
			206);


		for (int i=0; i<button.length; i++) {
			drawButton(osg,button[i],i);
		}

		if (mx>-1) {
			osg.setFont(smallFont);
			drawBubbleString(osg,bubbleText[mi],mx,my);
		}
		return true;
	}
}
