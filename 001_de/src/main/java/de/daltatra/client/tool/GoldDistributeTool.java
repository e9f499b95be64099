/*
 * Dialog for sending gold to a chosen group of users. Selecting a row in the left table appends
 * that user to the right table, and selecting a right-hand row removes it. Arrow zones below the
 * tables set sel, the amount each recipient gets. The button sends message 991 with sel, the
 * recipients and the text, but only when sel times the recipient count fits within amountAvl.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public class GoldDistributeTool extends DialogTool implements 
DialogListener, ButtonListener 
{
	TextFieldTool tft;
	InnerTableTool it;
	InnerTableTool it2;
	String tabName="";
	Font headFont = new Font("TimesRoman", Font.BOLD, 18);
	Color sa = new Color(0, 0, 0, 128);
	boolean hasTop = true;
	int tx, ty, tw, th;
	int canSelect = 0;
	Image goldImg;
	int sel=1;
	int amountAvl=60;
	SelectListener selLis=null;
	Font bigFont = new Font("TimesRoman", Font.BOLD, 30);
	Vector v;
	Vector v1;
	Image[] dia;
	public GoldDistributeTool() 
	{
		super(30, 50, 600, 480);
		int x=30;
		int y=50;
		int w=600;
		int h=480;
		x = 0;
		y = 18;
		tw = (w - 40) / 2 - 5;
		th = h - 190;
		ty = y + 40;
		tx = x + 20;
		setHeadLine("Gold Verteilung",true);
		v1=new Vector();
		v=new Vector();
		String[] headl={t("Name"),t("Premium"),t("Status")};
		goldImg=ImageStore.getOneImage("toolPics/golddist.png");
		it = new InnerTableTool(tx, ty, tw, th - 40, v, headl);
		it.setSelectable(1);
		it.setSelectListener(new SelectListener(){
			public void tableSelect(int i,String[] cont)
			{
				// There is no duplicate check, so the same user can be added again and each copy
				// counts toward the total.
				v1.addElement(v.elementAt(i));
				it2.setVector(v1);
				validate();
			}
		});
		add(it);

		it2 = new InnerTableTool(tx+tw+10, ty, tw, th - 40, v1, headl);
		it2.setSelectable(1);
		it2.setSelectListener(new SelectListener(){
			public void tableSelect(int i,String[] cont)
			{
				v1.removeElementAt(i);
				it2.setVector(v1);
				validate();
			}
		});
		add(it2);
		tft = new TextFieldTool(x + 180 - 10, y + height - 100 - 20 - 34 - 10, width - 200, 90);	
		add(tft);	
		bto = new TextButtonTool(50, y + height - 30 - 36, w - 100, "Überweisen");
		bto.setActive(true);
		bto.setId(9106);
		bto.setButtonListener(this);
		add(bto);
	}
	/**
	 * Clears the recipient list whenever the dialog is shown or hidden.
	 */
	public void setActive(boolean flag)
	{
		v1.removeAllElements();
		it2.setVector(v1);
		validate();
		super.setActive(flag);
	}
	public void setUser(Vector users)
	{
		v=users;
		it.setVector(v);
	}
	public void setMoney(int geld)
	{
		amountAvl=geld;
	}
	public void dialogSelect(String what)
		{
		}
	public void mouseDown(int mx,int my)
	{
		int botHei = height - 100;
		// The up zone spans x 102..132 and y botHei-4..botHei+16; it refuses any step that would
		// exceed amountAvl, so 4 recipients with 60 available stop sel at 15.
		if ((mx>102)&&(mx<132)&&(my>botHei-54+50)&&(my<botHei-54+70))
			if ((sel+1)*v1.size()<=amountAvl)
			{
				sel++;
				validate();
			}
		// The down zone lies directly below, and sel never drops under 1.
		if ((mx>102)&&(mx<132)&&(my>botHei-54+70)&&(my<botHei-54+90))
		{
				sel--;
				if (sel<1)
					sel=1;
				validate();
		}	
	}
	TextButtonTool bto;
	public void buttonPressed(BaseTool bt) 
	{
		super.buttonPressed(bt);
		// The check is repeated here because recipients can be added after sel was raised.
		if ((bt.id==9106)&&(sel*v1.size()<=amountAvl))
		{
			Data dat=master.makeData(991);	
			dat.v.addElement(new Integer(sel));
			dat.v.addElement(v1);
			dat.v.addElement(tft.getText());
			master.sendDataObject(dat);
			setActive(false);
		}
		validate();
	}
	public void drawBString(Graphics g,String text,int x,int y,Color c)
	{
		// Draws the text in black at the eight neighbouring offsets and then in c on top, which
		// gives it a one-pixel outline.
		g.setColor(Color.black);
		g.drawString(text,x-1,y-1);
		g.drawString(text,x-1,y);
		g.drawString(text,x-1,y+1);
		g.drawString(text,x+1,y-1);
		g.drawString(text,x+1,y);
		g.drawString(text,x+1,y+1);
		g.drawString(text,x,y-1);
		g.drawString(text,x,y+1);
		g.setColor(c);
		g.drawString(text,x,y);
	}
	public void paint(Graphics g) 
	{
		super.paint(g);
		int x=0;
		int y=0;
		int botHei = height - 100;
		g.drawImage(goldImg,x+22, y+botHei-20-34, null);
		// Shows the available gold, the total to send (sel times recipients) and the amount per
		// recipient.
		drawBString(g,""+amountAvl, x+23+32+8, y+botHei-24, Color.yellow);		
		drawBString(g,""+(sel*v1.size()), x+83+32+8, y+botHei-24, Color.yellow);		
		drawBString(g,""+(sel), x+23+32+8, y+botHei+50-24, Color.yellow);		
	}
}
