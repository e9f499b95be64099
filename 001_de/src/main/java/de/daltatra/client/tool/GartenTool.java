/*
 * Garden editor dialog with a palette of garden objects in three categories, shown four at a time,
 * and a 3×3 grid of 64-pixel cells that holds the house and the placed objects. The obs list keeps
 * the house first, then the objects loaded by setCurrentGarten, then every object placed since.
 * mouseMove builds a preview object, mouseDown commits it and adds its price to bauKosten, and
 * paint draws all of them in depth order. Saving packs only the new objects into ints and sends
 * them as message 795.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.board.StadtBoard;
import de.daltatra.client.board.TerrainDrawer;
import de.daltatra.client.board.TerrainImages;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class GartenTool extends DialogTool implements ButtonListener,DialogListener {

	/**
	 * A house or object on the grid, stored as a cell (fx, fy) plus a pixel offset (ox, oy) inside
	 * that 64-pixel cell; tmpX and tmpY hold the screen position from the last setupScreenCoor
	 * call.
	 */
	class TerrainObject
	{
		static final int OBJECT=0;
		static final int HOUSE=1;
		int ox,oy,fx,fy,tmpX,tmpY;
		int art=OBJECT;
		int typ;
		public TerrainObject(int x,int y,int typ)
		{
			super();
			// Splits a grid-relative pixel position into cell and offset; for example, x=130 gives
			// fx=2 and ox=2.
			fx=x/64;
			fy=y/64;
			ox=x-fx*64;
			oy=y-fy*64;
			this.typ=typ;
		}
		public TerrainObject(int fx,int fy,int ox,int oy,int typ,int art)
		{
			super();
			this.ox=ox;
			this.oy=oy;
			this.fx=fx;
			this.fy=fy;
			this.typ=typ;
			this.art=art;
		}
		public void setupScreenCoor(int mx, int my, int zoom) 
		{
			// Scales the grid pixel position by zoom/256 and shifts it to the grid origin; with
			// zoom 256, fx=2, ox=10 and mx=98, tmpX is 128+10+98=236.
			tmpX=(((fx*64+ox)*zoom)/256)+mx;
			tmpY=(((fy*64+oy)*zoom)/256)+my;
		}
		public int nr=-1;
	}
	/**
	 * One row per category, indexed like auswahl; the values are object type ids, which selected,
	 * whatIs and getPreis work with.
	 */
	int[][] gartenUtensilien={{92,93,94,95,96,97},
			{98,99,100,101,102,103},
			{104,105,106,107}};
	int[] gartenPreise={24,12,24};
	Image[][] gartenImages=new Image[3][16];
	Image rasen=null;
	/**
	 * Type id of the palette object picked for placing, not a palette index; -1 when nothing is
	 * picked.
	 */
	int selected=-1;
	int feldX=98;
	int feldY=224;
	/**
	 * Order matters: index 0 is the house, the next initalGarten.length entries are the loaded
	 * garden, and only the entries after them are sent on save.
	 */
	Vector<TerrainObject> obs=new Vector<TerrainObject>();
	TerrainObject selOb=null;
	public GartenTool(String headLine, int x, int y) {
		super(x, y, 400, 500);
		// column and row of each of the nine garden places
		gartenPlaces=new int[18];
		// Place p maps to column gartenPlaces[2p] and row gartenPlaces[2p+1], the inverse of
		// fx+fy*3 used when saving; place 0 keeps the default zeros, which is cell (0,0).
		gartenPlaces[1*2]=1;
		gartenPlaces[2*2]=2;
		gartenPlaces[3*2]=0;
		gartenPlaces[3*2+1]=1;
		gartenPlaces[4*2]=1;
		gartenPlaces[4*2+1]=1;
		gartenPlaces[5*2]=2;
		gartenPlaces[5*2+1]=1;
		
		gartenPlaces[6*2]=0;
		gartenPlaces[6*2+1]=2;
		gartenPlaces[7*2]=1;
		gartenPlaces[7*2+1]=2;
		gartenPlaces[8*2]=2;
		gartenPlaces[8*2+1]=2;
		
		
		bauKosten=0;
		int w=400,h=500;
		wanted=0;
		auswahl=0;
		setHeadLine(t(headLine));
		setDialogListener(this);
		ButtonTool but=new ButtonTool("pfeil-li",20,147);
		but.setButtonListener(this);
		but.setActive(true);
		but.setId(9211);
		but.setButtonListener(this);
		add(but);
		but=new ButtonTool("pfeil-re",347,147);
		but.setButtonListener(this);
		but.setActive(true);
		but.setId(9212);
		but.setButtonListener(this);
		add(but);
		addTextButton("B\u00e4ume",20,95,116);
		addTextButton("Blumen",142,95,116);
		addTextButton("Sonstiges",260,95,116);
		
		addTextButton("Speichern",23);
		addTextButton("Reset",160);
		addTextButton("Abbrechen",250);
		rasen=ImageStore.getOneImage("gartenPics/rasen.jpg");
		
		for (int i=0;i<3;i++)
			for (int j=0;j<gartenUtensilien[i].length;j++)
			{
				gartenImages[i][j]=ImageStore.getOneImage(TerrainImages.cityPicsPath+"object"+gartenUtensilien[i][j]+".png");
				int typ=gartenUtensilien[i][j];
				// Caches the object's image in the shared TerrainDrawer table that paint draws
				// from.
				TerrainDrawer.objectTopTile[typ]=TerrainDrawer.images.getObject(typ);
			}
		setCurrentGarten(new int[]{0x5c062020,0x5e071000},4,10);
			
	}
	int initalHouse=0;
	int initalMuenzen=0;
	int[] initalGarten=new int[0];
	int[] gartenPlaces;
	int bauKosten;
	/**
	 * Replaces the whole grid: it resets the cost, puts the house at cell (2,1) offset (63,63) and
	 * unpacks each stored int into an object. Reset calls it again with the kept arguments, which
	 * drops all new placements.
	 */
	public void setCurrentGarten(int[] garten,int hausStufe,int muenzen)
	{
		initalMuenzen=muenzen;
		initalHouse=hausStufe;
		bauKosten=0;
		initalGarten=garten;
		// hausStufe is 1-based, so level 1 reads row 0.
		int htyp=44+StadtBoard.stufenAnbau[hausStufe-1][0];
		TerrainDrawer.houseTopTile[htyp]=TerrainDrawer.images.getHouse(htyp);
		obs.removeAllElements();
		obs.addElement(new TerrainObject(2,1,63,63,htyp,TerrainObject.HOUSE));
		for (int i=0;i<initalGarten.length;i++)
		{
			// Each int is typ<<24 | place<<16 | x<<8 | y; for example, 0x5D070A14 gives typ 93,
			// place 7 (column 1, row 2) and offset (10, 20).
			int w=initalGarten[i];
			int typo=(w>>24)&0xff;
			int place=(w>>16)&0xff;
			int px=(w>>8)&0xff;
			int py=(w>>0)&0xff;
			int rx=gartenPlaces[place*2];
			int ry=gartenPlaces[place*2+1];
			obs.addElement(new TerrainObject(rx,ry,px,py,typo,TerrainObject.OBJECT));
		}
	}
	public void construct(Client con)
	{
		super.construct(con);
	}
	public int whatIs(int typ)
	{
		for (int i=0;i<3;i++)
			for (int j=0;j<gartenUtensilien[i].length;j++)
				if (gartenUtensilien[i][j]==typ)
					return i;
		return -1;
	}
	int wanted;
	int auswahl;
	public void dialogSelect(String what)
	{
		if (what.equals("B\u00e4ume"))
			auswahl=0;
		if (what.equals("Blumen"))
			auswahl=1;
		if (what.equals("Sonstiges"))
			auswahl=2;
		if (what.equals("Reset"))
			setCurrentGarten(initalGarten, initalHouse, initalMuenzen);
		if (what.equals("Abbrechen"))
			setActive(false);
		if (what.equals("Speichern"))
		{
			// New objects start after the house and the loaded entries, so the array holds exactly
			// the placements made since the last setCurrentGarten.
			int[] sendBau=new int[obs.size()-initalGarten.length-1];
			for (int i=initalGarten.length+1;i<obs.size();i++)
			{
				TerrainObject bi=obs.elementAt(i);
				// Uses the packing that setCurrentGarten reads; each part fits a byte because
				// offsets stay below 64 and fx+fy*3 is at most 8.
				sendBau[i-initalGarten.length-1]=(bi.typ<<24)|((bi.fx+bi.fy*3)<<16)|(bi.ox<<8)|(bi.oy<<0);
			}
			Data dat=master.makeData(795);
			dat.v.addElement(sendBau);
			master.sendDataObject(dat);
			setActive(false);
		}
		selected=-1;
		validate();
	}
	public int getPreis(int typ)
	{
		for (int i=0;i<gartenUtensilien.length;i++)
		for (int j=0;j<gartenUtensilien[i].length;j++)
			if (gartenUtensilien[i][j]==typ)
				return gartenPreise[i];
		return 0;
	}
	public void mouseDown(int x, int y)
	{
		if (selected>-1)
		{
			// The bounds are strict, so a click exactly on the grid border places nothing; the
			// pick is cleared either way.
			if ((x>feldX)&&(y>feldY)&&((x<feldX+192)&&(y<feldY+192)))
			{
				int px=x-feldX;
				int py=y-feldY;
				// The middle row holds the house and is drawn shaded, so drops there are refused.
				if (py/64!=1)
					if (obs.size()<31)
					{
						obs.addElement(new TerrainObject(px/64, py/64, px%64, py%64,selected,TerrainObject.OBJECT));
						bauKosten+=getPreis(selected);
					}
			}
			selected=-1;
			validate();
		}
		// Palette slots are 65 pixels wide from x=70; with wanted=1, x=200 gives slot 2 and picks
		// the category's fourth entry. The length test ignores empty slots.
		if ((x>70)&&(x<330)&&(y>130)&&(y<190)&&(wanted+(x-70)/65<gartenUtensilien[auswahl].length))	
			selected=gartenUtensilien[auswahl][wanted+(x-70)/65];		
	}
	public boolean mouseMove(int x, int y)
	{
		if (selected>-1)
		{
			if ((x>feldX)&&(y>feldY)&&((x<feldX+192)&&(y<feldY+192)))
			{
				int px=x-feldX;
				int py=y-feldY;
				if (py/64!=1)
					selOb=new TerrainObject(px/64, py/64, px%64, py%64,selected,TerrainObject.OBJECT);
			} else selOb=null;
			validate();
		}
		else
			selOb=null;
		return false;
	}
	public void buttonPressed(BaseTool bt)
	{
		int id=bt.id;
		if (id==9211)
			wanted--;
		if (id==9212)
			wanted++;
		// Keeps the four visible slots inside the category; with 6 entries wanted stays in 0..2,
		// and with 4 or fewer the lower clamp, applied last, holds it at 0.
		if (wanted>gartenUtensilien[auswahl].length-4)
			wanted=gartenUtensilien[auswahl].length-4;
		if (wanted<0)
			wanted=0;
		validate();
		super.buttonPressed(bt);
	}
	public int[] getSend()
	{
		int[] ret=new int[obs.size()-initalGarten.length-1];
		int c=0;
		for (int i=initalGarten.length+1;i<obs.size();i++)
		{
			TerrainObject tb=obs.elementAt(i);
			ret[(c++)]=(tb.oy|(tb.ox<<8)|((tb.fx+tb.fy*3)<<16)|(tb.typ<<24));
		}
		return ret;
	}
	public void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(Color.WHITE);
		g.setFont(ImageStore.info14Font);
		FontMetrics fm=g.getFontMetrics();
		g.drawImage(rasen,74,200,null);
		g.drawRect(feldX,feldY,192,192);
		g.setColor(ImageStore.shadowCol);
		g.fillRect(feldX,feldY+64,192,64);
		g.fillRect(feldX,feldY+64,192,64);
		g.drawRect(feldX,feldY+64,192,64);
		for (int i=0;i<4;i++)
		{
			if (gartenUtensilien[auswahl].length>wanted+i)
			{
				if (selected==gartenUtensilien[auswahl][wanted+i])
				{
					g.setColor(ImageStore.shadowCol);
					g.fillRect(70+65*i,130,65,62);
				}
				// Shrinks the icon to fit a 65×62 slot while keeping its aspect ratio; for
				// example, 130×40 becomes 65×20.
				int bw=gartenImages[auswahl][wanted+i].getWidth(null);
				int bh=gartenImages[auswahl][wanted+i].getHeight(null);
				if (bw>65)
				{
					bh=bh*(65)/bw;
					bw=(65);
				}
				if (bh>62)
				{
					bw=bw*(62)/bh;
					bh=(62);
				}										
				g.drawImage(gartenImages[auswahl][wanted+i],70+65*i+32-bw/2,161-bh/2,null);
			}
		}
		g.setColor(Color.black);
		Vector objs=new Vector<Object>();
		for (int i=0;i<obs.size();i++){obs.elementAt(i).setupScreenCoor(feldX,feldY,256);objs.add(obs.elementAt(i));}
		if (selOb!=null)
			{
				selOb.setupScreenCoor(feldX,feldY,256);
				objs.addElement(selOb);
			}
		String label=t("Kosten:")+" "+24;
		g.drawString(label,77-fm.stringWidth(label)/2,89);
		label=t("Kosten:")+" "+12;
		g.drawString(label,200-fm.stringWidth(label)/2,89);
		label=t("Kosten:")+" "+24;
		g.drawString(label,315-fm.stringWidth(label)/2,89);	
		
		label=t("Geld:");
		g.drawString(label,45-fm.stringWidth(label)/2,215);	
		label=initalMuenzen+"/"+bauKosten;
		g.drawString(label,45-fm.stringWidth(label)/2,230);	

		label=t("Plätze:");
		g.drawString(label,345-fm.stringWidth(label)/2,215);	
		label=""+(31-obs.size());
		g.drawString(label,345-fm.stringWidth(label)/2,230);	

		// Exchange sort on each object's y within the grid, including the preview, so lower
		// objects are drawn later and overlap those behind them.
		if (objs.size()>1)
		for (int i=0;i<objs.size()-1;i++)
		for (int j=i+1;j<objs.size();j++)
		{
		TerrainObject ti=(TerrainObject) objs.elementAt(i);
		TerrainObject tj=(TerrainObject) objs.elementAt(j);
		if (ti.oy+ti.fy*64>tj.oy+tj.fy*64)
		{
			objs.setElementAt(ti,j);
			objs.setElementAt(tj,i);
		}
		}
		Enumeration e=objs.elements();
		while (e.hasMoreElements())
		{
			TerrainObject to=(TerrainObject) e.nextElement();
			if (to.art==TerrainObject.OBJECT)
				g.drawImage((Image)TerrainDrawer.objectTopTile[to.typ],to.tmpX-TerrainDrawer.images.objectInfo[to.typ][2],to.tmpY-TerrainDrawer.images.objectInfo[to.typ][3],TerrainDrawer.images.objectInfo[to.typ][0],TerrainDrawer.images.objectInfo[to.typ][1],null);
			if (to.art==TerrainObject.HOUSE)
				g.drawImage(TerrainDrawer.houseTopTile[to.typ],to.tmpX-TerrainDrawer.images.houseInfo[to.typ][0],to.tmpY-TerrainDrawer.images.houseInfo[to.typ][1],TerrainDrawer.images.houseInfo[to.typ][0],TerrainDrawer.images.houseInfo[to.typ][1],null);
		}		

	}
}
