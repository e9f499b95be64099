/*
 * Shows the game rooms of a lobby as 32-pixel-high tiles in columns that wrap down the panel and
 * scroll sideways through a horizontal ScrollTool. setData or changeData parse "#"-separated room
 * strings into EinRaum objects, and each parsed room queues its game icon in toLoad for the
 * background run() loader. paint, calcMaxWidth and mouseMove each walk the same column layout,
 * skipping rooms rejected by the language filter, so hit-testing matches what is drawn. Hover and
 * selection are kept as room numbers in raumOver and raumSel, and a click passes the index to the
 * GameListTool.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class GameDisplayTool extends BaseTool implements ScrollListener,Runnable
{
	TreeTool treeTool;

	OptionTool2 optionTool;

	/**
	 * Must be called before any room is parsed, because the EinRaum constructor calls optionTool.t
	 * and reads treeTool. The passed option tool is not stored; a fresh OptionTool2 is created
	 * instead.
	 */
	public void setTransTools(TreeTool treeTool2, OptionTool2 optionTool2) {
		treeTool=treeTool2;
		optionTool=new OptionTool2();
		
	}


	/**
	 *
	 * Like a single Line of the GameListTool, There is more interpreation
	 * of Data in here. In fact we know all the mitspieler and so on.
	 *
	 */
	public class EinRaum
	{
		int spielStatus=0;
		boolean timeLimitActive=false;
		String spielID;
		String name;
		String raumNr;
		String raumSpiel;
		String raumName;
		String minMax;
		String nurSpiel;
		String[] texte=new String[8];
		int anzChatter=0;
		int anzSpieler=0;
		boolean runningGame = false;
		boolean mayJoin = false;
		int joinMode=0;
		String mitspieler = "";
		String mitspieler2= "";
		String chatter = "";
		String chatter2= "";
		int maxSpieler=-1;
		int turnier = -1;
		Vector mitSpieler=new Vector();
		Vector mitChatter=new Vector();
		boolean zusehen;
		boolean einsteigen;
		boolean eroeffnen;
		boolean passwordSecured;


		public boolean isPasswordSecured() { return passwordSecured; }

		/**
		 * Rooms count as equal when their room numbers match, whatever their other contents.
		 */
		public boolean equals(EinRaum e) {
			if(raumNr.equals(e.raumNr)) return true;
			return false;
		}

		/**
		 * Returns the untranslated game name of this room.
		 */
		public String getTyp(){ return nurSpiel; }


		/**
		 * 0 if the host does not have the language, 1 if the host has it,
		 * 2 if all players have it
		 * @param lang
		 * @return
		 */
		public int getLanguageFilter(String lang) {
			// Each mitSpieler entry holds the two-letter language code just after its first "(",
			// so "A-Bob (de)" yields "de". first records whether the host, entry 0, matches. With
			// no players the result is 0.
			boolean all=true;
			boolean first=false;
			int bildNr,laPos;
			for(int i=0;i<anzSpieler;i++)
			{
				String value=(String)mitSpieler.elementAt(i);
				bildNr=(int)value.charAt(0) - (int)'A';
				laPos=value.indexOf("(")+1;
				String lang1=value.substring(laPos,laPos+2);
				if(lang1.equals(lang)) {
					if(i==0) first=true;
				} else {
					all=false;
				}
			}
			return first?(all?2:1):0;
		}

		public EinRaum(String raum)
		{
			// Token order is room id, status bits, min/max text, tournament number, game name,
			// option list, then one name#status#sex triple per person.
			StringTokenizer st=new StringTokenizer(raum,"#");
			spielID=st.nextToken();raumNr=spielID;
			int stat=Integer.parseInt(st.nextToken());
			// The low three bits hold the game state; bit 8 is the time limit and bit 16 the
			// password flag. A status of 26 gives state 2 with both flags set.
			spielStatus=stat&7;
			timeLimitActive = (stat & 8)>0;
			passwordSecured = (stat & 16)>0;
			minMax=st.nextToken();
			String tstr = st.nextToken();
			try {
				// A tournament value that is not a number is stored as -1.
				turnier = Integer.parseInt(tstr);
			} catch(NumberFormatException nfe) { turnier=-1;}
			raumSpiel=st.nextToken();nurSpiel=raumSpiel;
			spielID="";
			// The icon key keeps only the ASCII letters of the game name, so "Ab-2c" becomes
			// "Abc".
			for(int i=0;i<raumSpiel.length();i++)
				if( (raumSpiel.charAt(i)>='A' && raumSpiel.charAt(i)<='Z')
					|| (raumSpiel.charAt(i)>='a' && raumSpiel.charAt(i)<='z')
					)
					spielID+=raumSpiel.charAt(i);

			String transSpiel = raumSpiel;
			if(treeTool!=null) transSpiel = treeTool.t(raumSpiel);
			String optionenStr = st.nextToken();
			String optionenStrNew = "";

			// Each comma-separated option may be "key" or "key:value", and both halves are
			// translated separately. So "a:b,c" becomes t(a):t(b),t(c).
			String[] opts = optionenStr.split(",");

			for (int i=0;i<opts.length;i++)
			{
				if(i!=0) optionenStrNew+=",";
				String[] pars = opts[i].split(":");
				optionenStrNew+=optionTool.t(pars[0]);
				if(pars.length==2) optionenStrNew+=":"+optionTool.t(pars[1]);
			}

			raumSpiel=transSpiel+" ("+optionenStrNew+")";
			// Icons not yet cached are queued here; the caller starts run() afterwards to load
			// them.
			if(spielImageID.get(spielID)==null) toLoad.addElement(spielID);

			texte[0]="Spiel: "+raumSpiel+" für "+minMax+" Spieler";
			texte[1]="Raum: "+raumName+" ["+raumNr+"]";

			String nam,status,sex;
			joinMode=0;
			char code = 'A';
			while(st.hasMoreTokens())
			{
				nam=st.nextToken();status=st.nextToken();sex=st.nextToken();
				code = 'A';
				// The icon letter is 'A' plus the sex number. Status 0 adds 2 more and then falls
				// through into the player case, so sex 1 with status 0 gives 'D'.
				code+=Integer.parseInt(sex);

				switch(Integer.parseInt(status)) {
					case -1000:
					break;
					case 0:
						code+=2;
					case -1:
					case 1:
						anzSpieler++;
						mitSpieler.addElement(""+code+"-"+nam);
						if(anzSpieler<8) { mitspieler=mitspieler+", "+nam; continue; }
					break;
					default:
					    continue; // dont display it!
				}
				// status -1000 and players beyond the first seven are listed as chatters
				anzChatter++;
				mitChatter.addElement("A-"+nam);
				// Only the first fifteen spectator names go into the summary text, but every one
				// stays in mitChatter for drawing.
				if(anzChatter<16){ chatter=chatter+", "+nam; }
			}

			if(anzSpieler>0 && !mayJoin || runningGame){ zusehen = true;}
			if(anzSpieler<maxSpieler && mayJoin && !runningGame) einsteigen = true;
			if(anzSpieler==0 && !runningGame) eroeffnen = true;

			texte[2]="Status: "+(runningGame?"Laufendes Spiel":"Wartend");
			int c = 3;
		    // substring(2) drops the leading ", " that each appended name brings with it.
		    texte[c++]=mitspieler.length()>2?"Mitspieler: "+mitspieler.substring(2):null;

			if(mitspieler2.length()>2)
				texte[c++]=mitspieler2.substring(2);
			texte[c++]=chatter.length()>2?"Zuseher: "+chatter.substring(2):null;
			if(chatter2.length()>2 && c<=5)
				texte[c++]=chatter2.substring(2);
		}

		public Dimension getPaintSize(Graphics backG)
		{
			return getPaintSize(
				backG.getFontMetrics(ImageStore.norm12Font),
				backG.getFontMetrics(ImageStore.textButtonFont)
					);
		}
		/**
		 * The width is the wider of two rows. Both start at 32 for the game icon. The top row adds
		 * the title in the button font plus each spectator, and the bottom row adds each player.
		 * Each person costs name width + 16 for the avatar + 4 gap. A 100-pixel title with two
		 * 30-pixel spectators gives 32+104+2*50 = 236.
		 */
		public Dimension getPaintSize(FontMetrics fm,FontMetrics fm2)
		{
			int zeile1=32;int zeile2=32;
			String name="";
			int bildNr;int wi;String nam;
			String rNam =  (
			  runningGame?
			  "*"
			  	:""
			  		)+raumSpiel;

			zeile1+=fm2.stringWidth(rNam)+4;
			zeile2+=fm.stringWidth(name)+4;

			for(int u=0;u<anzChatter;u++)
			{
				String value=(String)mitChatter.elementAt(u);
				bildNr=(int)value.charAt(0) - (int)'A';
				nam=value.substring(2);
				wi=fm.stringWidth(nam)+4+16;
				zeile1+=wi;
			}
			for(int u=0;u<anzSpieler;u++)
			{
				String value=(String)mitSpieler.elementAt(u);
				bildNr=(int)value.charAt(0) - (int)'A';
				nam=value.substring(2);
				wi=fm.stringWidth(nam)+4+16;
				zeile2+=wi;
			}
			return new Dimension(zeile1>zeile2?zeile1:zeile2,32);
		}
		public Dimension paint(Graphics backG,int posX,int posY)
		{
			// Other status values leave joinMode as it was, which is 0 for a freshly parsed room.
			if(spielStatus==0)
				joinMode=1;
			if(spielStatus==2)
				joinMode=2;

			int zeile1=32;
			int zeile2=32;
			backG.setFont(ImageStore.norm12Font);
			FontMetrics fm=backG.getFontMetrics();
			Dimension di=getPaintSize(fm,backG.getFontMetrics(ImageStore.textButtonFont));
			// A hovered or selected tile first gets a translucent black box at its normal place.
			// The tile is then moved 3 pixels up and left so the box shows as a shadow.
			if(raumOver.equals(raumNr)||raumSel.equals(raumNr))
			{
				backG.setColor(new Color(0,0,0,128));
				backG.fillRect(posX,posY,di.width,di.height);
				posX-=3;posY-=3;
			}
			backG.setColor(new Color(121,106,74));
			backG.fillRect(posX,posY,di.width,di.height);
			backG.drawImage(bgImg[2],posX,posY+1,di.width,30,null);
			if(runningGame) {
			  backG.setColor(new Color(100,100,150));
			  backG.fillRect(posX,posY,di.width,di.height);
			  backG.drawImage(bgImg[2],posX,posY+1,di.width,30,null);
			} else {
			  if(joinMode==1)
				  backG.setColor(new Color(80,150,60));
			  if(joinMode==2)
			      backG.setColor(new Color(40,110,20));
			  if(joinMode-1>-1) {
				int jm = joinMode-1;
				// bgImg[0] and bgImg[1] match join modes 1 and 2, and a status-2 room with a time
				// limit uses bgImg[3] instead.
				if(spielStatus==2 && timeLimitActive) jm=3;
				 backG.drawImage(bgImg[jm],posX,posY+1,di.width,30,null);
			  }
			}




			backG.setFont(ImageStore.norm12Font);
			// A red square stands in for the game icon until the loader thread has put the image
			// into spielImageID.
			if(spielImageID.get(spielID)!=null)
				backG.drawImage((Image)spielImageID.get(spielID),posX,posY,null);
			else {
			  backG.setColor(Color.red);backG.fillRect(posX,posY,32,32);
			}
			if(passwordSecured)
				backG.drawImage(lock,posX+18,posY+18,null);
			backG.setColor(Color.white);

			int bildNr;int wi;String nam;
			String name="";
			String rNam =  (
			  runningGame?
			  "*"
			  	:""
			  		)+raumSpiel;
			Color co1=Color.white,co2=null;
			// Text is black on the lighter modes 0 and 1 and white otherwise.
			if(joinMode==0 || joinMode==1)
			  co1=Color.black;
			backG.setFont(ImageStore.textButtonFont);
			if(co2==null) {
			  backG.setColor(co1);
			  backG.drawString(rNam,posX+zeile1+1,posY+fm.getAscent());}
			else drawBorderedString(backG,co1,co2,rNam,posX+zeile1+1,posY+fm.getAscent());
			zeile1+=backG.getFontMetrics(ImageStore.textButtonFont).stringWidth(rNam)+4;
			backG.setFont(ImageStore.norm12Font);
			if(co2==null) {
			  backG.setColor(co1);
			  backG.drawString(name,posX+zeile2+1,posY+fm.getAscent()+16);}
			else drawBorderedString(backG,co1,co2,name,posX+zeile2+1,posY+fm.getAscent()+16);
			zeile2+=fm.stringWidth(name)+4;

			for(int u=0;u<anzChatter;u++)
			{
				String value=(String)mitChatter.elementAt(u);
				bildNr=(int)value.charAt(0) - (int)'A';
				nam=value.substring(2);
				wi=fm.stringWidth(nam)+4+16;
				if(co2==null) {
				  backG.setColor(co1);
				  backG.drawString(nam,posX+zeile1+1+16,posY+fm.getAscent());}
				else drawBorderedString(backG,co1,co2,nam,posX+zeile1+1+16,posY+fm.getAscent());
				backG.drawImage(userImg[bildNr&7],posX+zeile1,posY+1,null);
				zeile1+=wi;
			}

			for(int u=0;u<anzSpieler;u++)
			{
				String value=(String)mitSpieler.elementAt(u);
				bildNr=(int)value.charAt(0) - (int)'A';
				nam=value.substring(2);
				wi=fm.stringWidth(nam)+4+16;
				// Names wrapped in square brackets are drawn in grey.
				if(nam.startsWith("[") && nam.endsWith("]"))
				{
					backG.setColor(new Color(204,204,204));
				} else { backG.setColor(co1);
				}
				if(co2==null) {
				  backG.drawString(nam,posX+zeile2+1+16,posY+fm.getAscent()+16);}
				else drawBorderedString(backG,co1,co2,nam,posX+zeile2+1+16,posY+fm.getAscent()+16);
				backG.drawImage(userImg[bildNr&7],posX+zeile2,posY+1+16,null);
				zeile2+=wi;
			}
			// Hover alone adds a light wash over everything right of the icon; selection only gets
			// the shadow.
			if(raumOver.equals(raumNr))
			{
				backG.setColor(new Color(255,255,255,64));
				backG.fillRect(posX+32,posY+1,di.width-32,31);
			}
			backG.setColor(new Color(121,106,74));
			backG.draw3DRect(posX,posY,di.width,32,false);

			// The result is the same size getPaintSize reports, rebuilt from the widths used while
			// drawing.
			return new Dimension(zeile1>zeile2?zeile1:zeile2,32);
		}
	}
	Image[] userImg=new Image[8];
	Image[] bgImg=new Image[4];

	/**
	 * Maps an icon key to its loaded game image; a missing key means the image is still to be
	 * loaded.
	 */
	Hashtable spielImageID=new Hashtable();
	Vector toLoad=new Vector();
	EinRaum[] raeume=new EinRaum[0];
	ScrollTool hst=new ScrollTool();
	/**
	 * Room numbers of the hovered and the selected room; "" means none.
	 */
	String raumOver="";
	String raumSel="";

	GameListTool tl;

	/**
	 * Indexes into raeume, so a changed room list can leave them pointing at a different room;
	 * getActiveStatus checks the range.
	 */
	int selectedGame = -1;
	int overGame = -1;
	public static final int ADD = 0;
	public static final int DEL = 1;
	public static final int MOD = 2;
	Image lock;


	public int getActiveStatus() {
	  int ret = -1;
	  if(selectedGame >-1 && selectedGame<raeume.length)
	    ret = raeume[selectedGame].spielStatus;
	  return ret;
	}

	public EinRaum getRaum(int gameId) {
	  for(int i=0;i<raeume.length;i++) {
	    // Rooms are matched by comparing their number text with the decimal form of gameId, in a
	    // linear scan.
	    if(raeume[i].raumNr.equals(""+gameId)) return raeume[i];
	  }
	  return null;
	}

	public String getRaumTyp(int gameId) {
	  for(int i=0;i<raeume.length;i++) {
	    if(raeume[i].raumNr.equals(""+gameId)) return raeume[i].nurSpiel;
	  }
	  return "unbekannt";
	}

	public Vector getRaumMitSpieler(int gameId) {
	  for(int i=0;i<raeume.length;i++) {
	    if(raeume[i].raumNr.equals(""+gameId)) return raeume[i].mitSpieler;
	  }
	  return null;
	}

	/**
	 * Loads queued icons one at a time with a 200 ms pause, then triggers a redraw. Ids already in
	 * the cache are skipped inside the lock on toLoad. A thread is started on every data update
	 * that leaves the queue non-empty, so more than one loader can be running.
	 */
	public void run()
	{
		while(toLoad.size()>0)
		{
			String id="";
			synchronized(toLoad) {
			if(toLoad.size()==0) break;
			do {
			id=(String)toLoad.elementAt(0);
			toLoad.removeElementAt(0);
			} while(spielImageID.get(id)!=null && toLoad.size()>0 );
			}

			if(spielImageID.get(id)==null) {
				Image i=ImageStore.getOneImage("manager/"+id+".png");
				spielImageID.put(id,i);
			}

			try { Thread.sleep(200); } catch(Exception e) {}
		}

		validate();
	}

	public GameDisplayTool(GameListTool tl)
	{
		for(int i=0;i<4;i++)
			userImg[i]=ImageStore.getOneImage("manager/f"+((i)^1)+".gif");
		for(int i=0;i<4;i++)
			bgImg[i]=ImageStore.getOneImage("manager/bg"+i+".png");
		lock =ImageStore.getOneImage("manager/lock.png");
		add(hst);
		this.tl=tl;
	}

	@Override
	public void mouseWheel(int mx,int my,int notches)
	{
		// Each wheel notch scrolls 8 pixels.
		hst.mouseWheel(mx,my,notches*8);
	}

	@Override
	public void mouseDown(int x,int y)
	{
		// The grid index is passed on so the list tool highlights the same row.
		if(!raumOver.equals("")){ raumSel=raumOver; tl.setSelectedRow(overGame); selectedGame = overGame;}
	}

	@Override
	public synchronized boolean mouseMove(int x,int y)
	{
		// Repeats the layout of paint to find the room under the mouse. If tiles overlapped, the
		// later room would win. Only a change of hovered room causes a redraw.
		FontMetrics fm=master.getOffScreenGraphics().getFontMetrics(ImageStore.norm12Font);
		int w=0;
		if(raeume==null) return true;
		int xOff=6,yOff=4;
		String oldRaumOver = raumOver;
		raumOver="";
		int maxW=0;
		for(int i=0;i<raeume.length;i++)
		{
			if(!filtered(raeume[i])) continue;
			Dimension st=raeume[i].getPaintSize(
				fm,master.getOffScreenGraphics().getFontMetrics(
					ImageStore.textButtonFont));
			if(st.width>maxW) maxW=st.width;
			if(x>xOff-scrollOff && y>yOff && x<xOff+st.width-scrollOff && y<yOff+st.height)
			{
				raumOver=raeume[i].raumNr; overGame = i;
			}
			yOff+=st.height+4;
			// A new column starts when another 32-pixel tile would reach past height-18, above the
			// scrollbar. With a height of 200, tiles sit at 4, 40, 76, 112 and 148; the next yOff
			// of 184 wraps, giving five rooms per column.
			if(yOff+32>height-18) {yOff=4;xOff+=maxW+4;maxW=0;}
		}
		if(!oldRaumOver.equals(raumOver)) validate();
		return true;
	}


	public synchronized void changeData(int spielId,String spielType,Vector ve)
	{
		EinRaum[] backupRaeume=raeume.clone();
		for(int i=0;i<ve.size();i++)
		{
			String entry = (String)ve.elementAt(i);
			System.err.println("ENTRY change request: "+entry);
			String subEntries[] = entry.split("#");
			// raumDef starts at the room number, because EinRaum reads its first token as the room
			// id.
			String raumDef = entry.substring(entry.indexOf('#')+1);
			int changeTyp = Integer.parseInt(subEntries[0]);
			// MOD only replaces rooms that already exist; a MOD for an unknown number changes
			// nothing.
			if (changeTyp == MOD) {
				for (int r=0;r<raeume.length;r++)
				{
					EinRaum raum=raeume[r];
					if (raum.raumNr.equals(subEntries[1])) {
						raeume[r] = new EinRaum(raumDef);
					}
				} // alle raeume
			} // MODIFY
			if (changeTyp == ADD) {
				// becomes modify, if the room is allready active
				boolean modify=false;
				Vector newRooms=new Vector();
				for (int r=0;r<raeume.length;r++)
				{
					EinRaum raum=raeume[r];
					if (raum.raumNr.equals(subEntries[1])) {
						newRooms.addElement(new EinRaum(raumDef));
						modify=true;
					}
					else
						newRooms.addElement(raum);
				} // alle raeume
				if (!modify) {
					newRooms.addElement(new EinRaum(raumDef));
				}
				EinRaum nset[]=new EinRaum[newRooms.size()];
				newRooms.copyInto(nset);
				raeume=nset;
			} // ADD
			// DEL removes every room with that number, and the surviving rooms keep their order.
			if (changeTyp == DEL) {
				Vector newRooms=new Vector();
				for (int r=0;r<raeume.length;r++)
				{
					EinRaum raum=raeume[r];
					if (!raum.raumNr.equals(subEntries[1])) {
						newRooms.addElement(raeume[r]);
					}
				} // alle raeume
				EinRaum nset[]=new EinRaum[newRooms.size()];
				newRooms.copyInto(nset);
				raeume=nset;

			} // DEL
		}
		// The saved copy is only used for this log, which dumps the whole batch when a list of
		// more than fifteen rooms has become empty.
		if ( raeume.length==0 && backupRaeume.length>15) {
			// Problem!
			System.err.println("ManagerProblem------start-------"+raeume.length+", before "+backupRaeume.length);
			for(int i=0;i<ve.size();i++)
			{
			  String entry = (String)ve.elementAt(i);
			  System.err.println("ManagerProblem:"+entry);
			}
			System.err.println("ManagerProblem-------end------");
		}


		hst.setActive(true);
			hst.vertical=false;
			hst.horizontal=true;
			hst.displayAlways=true;
			hst.setScrollListener(this);
			// The scrollbar is a 13-pixel strip 20 pixels above the bottom edge. Its range is the
			// full layout width and its visible size is the panel width.
			hst.setPlace(0,height-20,width,13);
			calcMaxWidth();
			hst.setVMax(maxWidth);
			hst.setVSize(width);
			if(toLoad.size()>0)
				new Thread(this).start();
			validate();
	}

	public synchronized void setData(Vector dat)
	{
		// Replaces the whole room list. Hover and selection indices are not reset.
		raeume=new EinRaum[dat.size()];
		for(int i=0;i<dat.size();i++) raeume[i]=new EinRaum((String)dat.elementAt(i));

		hst.setActive(true);
			hst.vertical=false;
			hst.horizontal=true;
			hst.displayAlways=true;
			hst.setScrollListener(this);
			hst.setPlace(0,height-20,width,13);
			calcMaxWidth();
			hst.setVMax(maxWidth);
			hst.setVSize(width);
			if(toLoad.size()>0)
				new Thread(this).start();
			validate();
	}

	@Override
	public void resized()
	{
		hst.setPlace(0,height-20,width,13);
		calcMaxWidth();
		hst.setVMax(maxWidth);
		hst.setVSize(width);
	}

	public  void changeData()
	{
		calcMaxWidth();
		hst.setVMax(maxWidth);
		validate();
	}

	public  void resetLeft()
	{
		calcMaxWidth();
		hst.setVMax(maxWidth);
		hst.setVPos(0);
		validate();
	}

	public void scrollChange(int id,int offset)
	{
		// Negative offsets are clamped to 0 so tiles never move right of their start position.
		if(offset<0)offset=0;
		scrollOff=offset;
		validate();
	}

	int scrollOff=0;
	int maxWidth=0;

	/**
	 * Runs the same column layout as paint without drawing, measuring with Client.baG. It stores
	 * the right edge of the last column in maxWidth for the scrollbar range.
	 */
	public synchronized void calcMaxWidth()
	{
		int xOff=6,yOff=4;
		int maxW=0;
		if(raeume==null) return;
		EinRaum r;
		for(int i=0;i<raeume.length;i++)
		{
			r=raeume[i];if(!filtered(r)) continue;
			Dimension st=r.getPaintSize(Client.baG);
			if(st.width>maxW) maxW=st.width;
			yOff+=st.height+4;
			if(yOff+32>height-18) {yOff=4;xOff+=maxW+4;maxW=0;}
		}
		maxWidth = xOff+maxW;
	}

	@Override
	public synchronized void paint(Graphics g)
	{
		calcMaxWidth();
		hst.setVMax(maxWidth);
		// When everything fits in the panel, a leftover scroll offset is dropped so the tiles are
		// not shifted off-screen.
		if(scrollOff>0 && maxWidth<width) scrollOff=0;
		if(scrollOff<0) scrollOff=0;
		g.setClip(0,0,width,height);

		int xOff=6,yOff=4;
		int maxW=0;
		if(raeume==null) return;
		EinRaum r;
		for(int i=0;i<raeume.length;i++)
		{
			r=raeume[i];if(!filtered(r)) continue;
			Dimension st=r.getPaintSize(g);
			if(st.width>maxW) maxW=st.width;
			r.paint(g,xOff-scrollOff,yOff);
			yOff+=st.height+4;
			if(yOff+32>height-18) {yOff=4;xOff+=maxW+4;maxW=0;}
		}
		maxWidth = xOff+maxW;
	}

	/**
     * Returns true, if this room should be displayed with the current filter applied.
	 */
	private boolean filtered(EinRaum einRaum) {
		String ph=tl.setter[2].getSelectionKey();
		if(tl.setter[2].getSelectionKey().equals("all")) return true;
		// The last two characters of the filter key are taken as a language code. A key starting
		// with "host" needs only the host to match. Any other key starting with "all", apart from
		// "all" itself, needs every player to match.
		int w=einRaum.getLanguageFilter(ph.substring(ph.length()-2));
		if(w>=1 && tl.setter[2].getSelectionKey().startsWith("host")) return true;
		if(w==2 && tl.setter[2].getSelectionKey().startsWith("all")) return true;
		return false;
	}

	/**
	 * @return Returns the selectedGame.
	 */
	public int getSelectedGame() {
		return selectedGame;
	}
	/**
	 * @param selectedGame The selectedGame to set.
	 */
	public void setSelectedGame(int selectedGame) {
		this.selectedGame = selectedGame;
	}

}
