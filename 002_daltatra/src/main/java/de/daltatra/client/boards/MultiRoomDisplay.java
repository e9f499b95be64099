/*
 * Shows a room screen with a background, a room picture, a strip of game doors on the right and
 * the room name centered below it. Data of type 0 sets the name, the clickable zones and which
 * images to load, and type 5101 sets the door count and the game names. Mouse moves track the
 * hovered door and set the cursor, clicks send requests through master, and paint draws into
 * master's offscreen graphics before calling drawRest.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;

public class MultiRoomDisplay extends LocalPanel implements RoomPanel
{
	private static final long serialVersionUID = -4368967427816307703L;
	/**
	 * Converted coordinates of the last mouse press, returned by getFocus.
	 */
	int lcx=0;
	int lcy=0;
	int mx=0;
	int my=0;
	String roomName="Kein Raum Name";
	Font roomFont=new Font("Helvetica",Font.BOLD,16);
	Font subFont=new Font("Helvetica",Font.PLAIN,10);
	Color textCol=new Color(217,200,166);
	Image img;
	Image imgGame;
	Image bg;
	String curId;
	String curSpiel;
	/**
	 * Index of the hovered door, or -1; it selects the bubble text from spielNamen.
	 */
	int overDoor=-1;
	int counti=0;
	/**
	 * Zones of four ints each: -1, centre x, centre y and radius for a circle, otherwise left,
	 * top, right and bottom of a rectangle.
	 */
	int clickC[]=new int[0];
	/**
	 * With 6 the door strip has two rows of three; any other value gives one row.
	 */
	int anzR=3;
	String spielNamen[]= {"","",""};

	public Point getFocus()
	{
		return new Point(lcx,lcy);
	}
	public void init()
	{
		setSize(getMaximumSize().width,getMaximumSize().height);
		super.init();
	}
	protected boolean localInit()
	{
		try
		{
			bg=getImage2("pics/rooms","cityroom_bg.jpg");
			Client.mediaTracker.addImage(bg,27);
			// Blocks until the image under tracker ID 27 has loaded, then removes it so the next
			// load can reuse the ID; load errors are ignored.
			Client.mediaTracker.checkID(27,true);
			Client.mediaTracker.waitForID(27);
			Client.mediaTracker.removeImage(bg);
		}
		catch (Exception e) { }
		return true;
	}
	public void destroy()
	{
		System.gc();
	}
	public void getRoomImage(String id,String spiel,String roomName)
	{
		try
		{
			img=getImage2("pics/rooms","cityroom_"+id+".jpg");
			Client.mediaTracker.addImage(img,27);
			Client.mediaTracker.checkID(27,true);
			Client.mediaTracker.waitForID(27);
			Client.mediaTracker.removeImage(img);
		}
		catch (Exception e) { }
		curId=id;
	}
	public void getGameImage(String spiel)
	{
		// A game that is already shown is not loaded again.
		if (!spiel.equals(curSpiel))
		{
			try
			{
				imgGame=getImage2("pics/rooms","citygame_"+spiel+".jpg");
				Client.mediaTracker.addImage(imgGame,27);
				Client.mediaTracker.checkID(27,true);
				Client.mediaTracker.waitForID(27);
				Client.mediaTracker.removeImage(imgGame);
			}
			catch (Exception e) { }
			curSpiel=spiel;
		}
	}
	public void getData(int typ,Data dat)
	{
		switch(typ)
		{
			case 0: // Aktualisierung
			{
				roomName=(String)dat.v.elementAt(0);
				clickC=(int[])dat.v.elementAt(1);
				getRoomImage((String)dat.v.elementAt(2),(String)dat.v.elementAt(3),roomName);
				getGameImage((String)dat.v.elementAt(3));
				break;
			}
			case 5101:
				anzR=(Integer)dat.v.elementAt(0);
				spielNamen=(String[])dat.v.elementAt(1);
				repaint();
				break;
		}
	}
	public boolean mouseMove(java.awt.Event ev,int x,int y)
	{
		if (master.to.mouseMove(x,y))
		{
			repaint();
			return true;
		}
		x=master.convert(x);
		y=master.convert(y);
		boolean cu=false;
		mx=x;
		my=y;
		int oldOver=overDoor;
		overDoor=-1;
		// Doors are 42 pixels wide from x 474, and with six doors the lower half adds 3, so x 520
		// and y 100 give 46/42 = 1, plus 3, which is door 4.
		if ((x>474)&&(y>50)&&(y<130))
			overDoor=((x-474)/42)+((y>90)&&(anzR==6)?3:0);
		if (oldOver!=overDoor)
			repaint();
		for(int i=0;i<clickC.length;)
		{
			if (clickC[i]==-1)
			{
				int cx=clickC[i+1];
				int cy=clickC[i+2];
				int r=clickC[i+3];
				int vx=x-cx;
				int vy=y-cy;
				// Compares squared distance with squared radius, so no square root is needed.
				if (vx*vx+vy*vy<=r*r)
				{
					master.changeCursor(Client.handCursor);  
					cu=true;
				}
			}
			else
			{
				if ((x>clickC[i+0])&&(y>clickC[i+1])&&(x<clickC[i+2])&&(y<clickC[i+3]))
				{
					master.changeCursor(Client.handCursor);  
					cu=true;
				}
			}
			// Both shapes use four entries, so the index always advances by 4.
			i+=4;
		}
		if (!cu) master.changeCursor(Client.defaultCursor);
		return true;
	}
	public boolean mouseDrag(java.awt.Event ev,int x,int y)
	{
		if (master.to.mouseDrag(x,y))
		{
			repaint();
			return true;
		}
		return false;
	}
	public boolean mouseDown(java.awt.Event ev,int x,int y)
	{
		if (master.to.mouseDown(x,y))
		{
			repaint();
			return true;
		}
		x=master.convert(x);
		y=master.convert(y);
		lcx=x;
		lcy=y;
		Client.input.requestFocus();
		if ((x>474)&&(y>50)&&(y<130))
		{
			Data dat=master.makeData(10010);
			// The door is sent counted from 1, so hovered door 4 is sent as "5".
			dat.v.addElement((""+(((x-474)/42)+1+((y>90)&&(anzR==6)?3:0))));
			master.sendDataObject(dat);
		}
		if ((x>470)&&(y>300))
		{
			Data dat=master.makeData(10099);
			master.sendDataObject(dat);
		}
		repaint();
		return true;
	}
	public void paint(Graphics gi)
	{
		Graphics g=master.getOffScreenGraphics();
		g.drawImage(bg,0,0,null);
		if (img!=null)
			g.drawImage(img,30,30,null);
		if (imgGame!=null)
		{
			if (anzR==6)
			{
				// With six doors the game image is stretched to 126 by 40 for each of the two
				// rows.
				g.drawImage(imgGame,474,50,126,40,null);
				g.drawImage(imgGame,474,90,126,40,null);
			}
			else
			{
				g.drawImage(imgGame,474,50,null);
			}
		}
		g.setFont(roomFont);
		FontMetrics fm=g.getFontMetrics();
		g.setColor(Color.black);
		// Centers the name on x 235 and draws a black copy one pixel down and right first, which
		// acts as a shadow.
		int off=fm.stringWidth(roomName)/2;
		g.drawString(roomName,236-off,374);
		g.setColor(textCol);
		g.drawString(roomName,235-off,373);
		g.setFont(subFont);
		if ((overDoor>-1)&&(overDoor<spielNamen.length))
			drawBubbleString(g,spielNamen[overDoor],mx,my);
		master.drawRest(gi);
	}
}
