/*
 * Shows a welcome dialog with a headline, a text block with clickable links and two text buttons,
 * sized to fit the text. The constructor measures the text to fix the button row and the dialog
 * height, and construct then creates the buttons at those positions. Either button runs
 * closeAndStart, which sets dontExit, shows the main frame and disposes the dialog. Closing the
 * dialog any other way ends the program through closeWindow.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.SelfClient;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.games.boards.BaseGameBoard;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class COWStarterTool extends DialogTool implements ButtonListener
{
    Image bg;
    TextButtonTool[] buts=new TextButtonTool[2];
    String[] but={"Zum eigenen Haus/Herberge","Direkt zu den Spielen"};
    boolean dontExit=false;
    TextRectangle textRect=new TextRectangle();
    int butOffY=0;
    String headline="Meldung des Tages";
    
    /**
     * COWStarterTool
     * @param headline String
     * @param text String
     */
	public COWStarterTool(String headline, String text) {
		super(0,0,430,345);
		setTitle(t("Herzlich Willkommen in der CatanOnlineWelt"));
		dontExit=false;
		textRect.setRect(new Rectangle(10,138,410,200));
		textRect.setBaseImage(ImageStore.getOneImage("starterPics/marianne.png"));
		textRect.setText(text);
		
		// Buttons start 10 pixels below the text: with 100-pixel-high text the offset is 248 and
		// the height is 248 + 2*38 + 16 = 340.
		butOffY=textRect.getHeight()+138+10;
		height=butOffY+buts.length*38+16;
		this.headline=headline;
	}
	
	public void construct(Client ma)
	{
		super.construct(ma);
		bg=ImageStore.getOneImage("starterPics/init.jpg");
		for (int i=0;i<buts.length;i++)
		{
			buts[i]=new TextButtonTool(100,butOffY+i*38,230,but[i]);
			buts[i].setButtonListener(this);
			add(buts[i]);
			if (i==2 && master.registeredFor.contains(" - "))
			{
				buts[2].disable();
			}
		}
	}
	public void closeWindow()
	{
		// Only closeAndStart sets dontExit, so closing the window before a button is pressed exits
		// the whole JVM.
		if (!dontExit) System.exit(0);
	}
	int overTag=-1;
	public boolean mouseMove(int x,int y)
	{
		int oOver=overTag;
		overTag=-1;
		if (textRect.rect.contains(x,y))
		{
			overTag=textRect.mouseOn(x,y);
		}
		// Repaints only when the hovered tag changes, not on every mouse move.
		if (overTag!=oOver)
		{
			validate();
		}
		return true;
	}
	public void mouseDown(int x,int y)
	{
		if (textRect.rect.contains(x,y))
		{
			String link=textRect.mouseLink(x,y);
			if (link!=null)
			{
				BrowserControl.displayURL(link);
			}
		}
	}

	public void buttonPressed(BaseTool bt)
	{
		int sel=-1;
		for (int i=0;i<but.length;i++)
		{
			// A source that matches no button leaves sel at -1, which no case handles.
			if (buts[i]==bt) sel=i;
		}
		switch (sel)
		{
			case 0:
				closeAndStart();
				break;
			case 1:
				if (master.top instanceof BaseGameBoard)
				{
					((BaseGameBoard) master.top).buttonPressed(bt);
				}
				else
				{
					Data dat=master.makeData(10);
					dat.v.addElement(".2:WirtshausBoard");
					master.sendDataObject(dat);
				}	
				closeAndStart();
				break;
		}
	}

	private void closeAndStart() {
		// Set first so that any later closeWindow call no longer exits.
		dontExit=true;
		if (master.frame!=null)
		{
			Frame fr=(Frame)master.frame;
			if (master.fullScreenMode)
				((SelfClient) master.frame).attemptFullScreenMode(master);
			else
			{
				if (master.undecorate) ((SelfClient) master.frame).setUndecorated(true);
				((SelfClient) master.frame).setVisible(true);
				((SelfClient) master.frame).setSize(master.topWidth+fr.getInsets().left+fr.getInsets().right,master.topHeight+fr.getInsets().top+fr.getInsets().bottom);
				if (master.msgFrame!=null)	master.msgFrame.toFront();
			}	
		}
		inFrame.setVisible(false);
		inFrame.dispose();
		remove(this);
	}
	
	public void paint(Graphics g)
	{ 
		if (buts.length>2 && master.registeredFor.contains(" - ") && buts[2].isDisabled()==false)
		{	
			buts[2].disable();
		}
		super.paint(g);
		g.drawImage(bg,0,0,null);
		// The lower part of bg is drawn again at the bottom of a taller dialog: with height 340,
		// top is 205, so source rows 140 to 345 go to rows 135 to 340.
		int top=height-135;
		if (top>210) top=210;
		g.drawImage(bg,0,height-top,429,height,0,345-top,429,345,null);
		g.setColor(Color.black);
		g.setFont(ImageStore.norm18Font);
		// The headline is centred on x = 215 at baseline 127.
		g.drawString(headline,215-g.getFontMetrics().stringWidth(headline)/2,127);
		textRect.setGraphics(g);
		textRect.paint();
	}
}
