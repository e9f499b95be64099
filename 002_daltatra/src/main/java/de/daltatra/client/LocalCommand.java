package de.daltatra.client;

import de.Data;
import de.daltatra.client.boards.games.PuertoRicoBoard;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.util.RadioThread;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * This class sits between the user and the Client. It will check for localized
 * commands, whether they are for the client, or have to be sent to the server.
 * Some of the commands only make sense in conjunction with a client, others
 * will make a difference for the user how he views the received data from the
 * server.
 * <br><br>
 * Finally, this class is used for all debugging output that appears "below" the
 * control panel for the user.
 */

public class LocalCommand implements Runnable, MediaConsumer
{
	/**
	 * Indices of the localized strings in the ausgabetext string array.
	 */
	static final int TXT_NOTELL=0, TXT_PARERR=1;
	static final int TXT_HEIGHT=2, TXT_WIDTH=3;
	static final int TXT_POSX=4, TXT_POSY=5;
	static final int TXT_TIMEON=6, TXT_TIMEOFF=7;
	static final int TXT_SOUNDON=8, TXT_SOUNDOFF=9;
	static final int TXT_AWAYON=10, TXT_AWAYOFF=11, TXT_AWAYMSG=12;
	static final int TXT_JAVAVM=13;
	static final int TXT_PRAMON=14, TXT_PRAMOFF=15;
	static final int TXT_MOQON=16, TXT_MOQOFF=17, TXT_MOQTIT=18, TXT_AWAYFRM=19;	
	static final int TXT_AWAY=20, TXT_SENDERR=21,TXT_SENDDEB=22;
	static final int TXT_DEBSND=23, TXT_DEBWEB=24, TXT_DEBINFO=25, TXT_DEBLIST=26;
	static final int TXT_DEBSTR=27, TXT_DEBID=28, TXT_DEBSIZE=29, TXT_DEBPOS=30, TXT_DEBDATA=31;
	static final int TXT_DATEFMT=32, TXT_TIMEFMT=33, TXT_DATIFMT=34;
	static final int TXT_DATEON=35, TXT_DATEOFF=36;
	static final int TXT_CONSOLE1=37, TXT_CONSOLE2=38, TXT_CONSOFF=39;
	static final int TXT_CLIVIEW=40,TXT_CLISEL=41,TXT_CLIUNK1=42,TXT_CLIUNK2=43;	
	/**
	 * Must equal the number of strings loaded, which is one more than the highest TXT_ index; the
	 * indices follow the order of those strings.
	 */
	static final int NUM_TXTS=44;
	// language strings and date/time format setting
	public String fmtDate, fmtTime, fmtDateTime;
	// do not display timestamps
	public boolean lDisplayDate=false; // "/date"
	public boolean lDisplayTime=false; // "/time"
	boolean lDisplayDebug=false; // "/moq debug"
	volatile boolean lNoOp=false; // NoOp without /moq debug possible
	boolean lAway=false; // turns on AutoReply
	boolean lSendAway=false; // currently sending an AutoReply
	String cAway;
	static final PrintStream conOut=System.out, conErr=System.err; // the console's own, set back by "/console"
	// reference to the localized strings
	protected MediaAppender loc;
	protected String[] ausgabetext;
	// client, debug frame and NoOp thread
	protected Client master;
	TellFrame debugframe; volatile Thread NoOpThread;

	/**
	 * Constructor.
	 *
	 * @param client the client
	 */
	public LocalCommand (Client client)
	{
		master = client;
		loc = master.fac.newMediaAppender(this);
		languageChanged();
	}
	
	/**
	 * Get the MediaConsumer name.
	 * @return  the media consumer name
	 */
	public String getConsumerName()     {  return "LocalCommand";       }
	
	/**
	 * We are now to supposed to choose a new language.
	 */
	public void languageChanged()
	{
		// The strings and formats are reloaded only when a language was actually chosen.
		if (loc.chooseLanguage())
			localInit();
	}
	
	/**
	 * Init the localized fields.
	 * @return always true */
	protected boolean localInit()
	{
		// load data string
		ausgabetext = loc.getStringsLocal("t",NUM_TXTS);
		// initialize date/time format settings
		fmtDate  = master.med.getParameter("DateFormat",ausgabetext[TXT_DATEFMT]);
		fmtTime  = master.med.getParameter("TimeFormat",ausgabetext[TXT_TIMEFMT]);
		fmtDateTime = master.med.getParameter("DateTimeFormat",ausgabetext[TXT_DATIFMT]);
		return true;
	}
	
	/**
	 * Startup hook; does nothing here.
	 * @param firstStart  if this is the first start
	 */
	protected void runStartup(boolean firstStart) { }
	
	/**
	 * We are now initialized, parameters have been read and so on.
	 *
	 * @param firstInit if we are running for the first time
	 */
	public void onInit(boolean firstInit)
	{
		// Startup runs on a later init, but on the first start it waits for the first login.
		if (!firstInit)
			runStartup(firstInit);
	}
	
	/**
	 * We are now fully logged in.
	 *
	 * @param firstLogin if we are running for the first time
	 */
	public void onLogin(boolean firstLogin)
	{
		if (firstLogin)
			runStartup(firstLogin);
	}
	
	/**
	 * This looks for the topmost parent component, until it finds a frame.
	 * @return the frame, if it was found, else null
	 */
	public Frame getParentFrame()
	{ Component c = master.med.getParent();
		// Returns null when no ancestor is a Frame.
		while (c!=null && !(c instanceof Frame))
			c = c.getParent();
		return (Frame) c;
	}

	/**
	 * Here happens the local command processing. Note that it is synchronized to
	 * ensure atomicity.
	 *
	 * @param s the command
	 * @return true when processed locally
	 */
	public synchronized boolean IsForMe(String s)
	{ boolean lForMe=false,lDone=false;
		try
		{
			// Commands match on a case-insensitive prefix only, so e.g. "/timex" is treated as
			// "/time". The order of the branches decides which prefix wins.
			if (s.length()>=5 && s.substring(0,5).equalsIgnoreCase("/tell"))
			{ if (lAway)
				// autoreply on: display tell error
				{ lForMe=true; master.output(ausgabetext[TXT_NOTELL]); }
			}
			else if (s.length()>=6 && s.substring(0,6).equalsIgnoreCase("/mtell"))
			{ if (lAway)
				// autoreply on: display tell error
				{ lForMe=true; master.output(ausgabetext[TXT_NOTELL]); }
			}
			else if (s.length()>=6 && s.substring(0,6).equalsIgnoreCase("/gtell"))
			{ if (lAway)
				// autoreply on: display tell error
				{ lForMe=true; master.output(ausgabetext[TXT_NOTELL]); }
			}
			else if (s.length()>=8 && s.substring(0,8).equalsIgnoreCase("/version"))
			{ lForMe=true;
				master.output(master.getVersion());
				master.output(ausgabetext[TXT_JAVAVM]+System.getProperty("java.version","0.0"));
				Data dat = master.makeData(25);
				master.sendDataObject(dat);
			}
			else if (s.length()>=8 && s.substring(0,8).equalsIgnoreCase("/getsize"))
			{ lForMe=true;
				Frame frame = getParentFrame();
				if (frame == null) return lForMe;
				Rectangle r = frame.getBounds();
				Insets i    = frame.getInsets();
				master.output(ausgabetext[TXT_HEIGHT]+(r.height-i.top-i.bottom));
				master.output(ausgabetext[TXT_WIDTH]+(r.width-i.left-i.right));
				master.output(ausgabetext[TXT_POSX]+r.x);
				master.output(ausgabetext[TXT_POSY]+r.y);
			}
			else if (s.length()>=8 && s.substring(0,8).equalsIgnoreCase("/setsize"))
			{
				lForMe=true;
				Frame frame = getParentFrame();
				if (frame == null) return lForMe;
				Insets i    = frame.getInsets();
				Dimension dim = frame.getSize();
				Point pt      = frame.getLocation();
				boolean lSize=false, lPos=false;
				int X=pt.x, Y=pt.y;
				int height=dim.height-i.top-i.left;
				int width =dim.width-i.left-i.right;
				int i1=-1;
				String cOrder = "";
				// The argument starts one character after the command word, e.g. "/setsize 800
				// 600" gives width 800 and height 600, both of which must be positive.
				if (s.length()>9)
				{
					cOrder = s.substring(9).trim();
					i1 = cOrder.indexOf(" ");
				}
				if (i1!=-1)
				{
					try {
						width=Integer.parseInt(cOrder.substring(0,i1));
						height=Integer.parseInt(cOrder.substring(i1+1));
						if (width>0 && height>0) lSize=true;
					} catch(Exception ignore) {}
				}
				// Without a valid size argument, the WinWidth/WinHeight and WinPosX/WinPosY
				// parameters are used. The position is changed only on this path.
				if (!lSize)
				{
					try {
						width=Integer.parseInt(master.med.getParameter("WinWidth"));
						height=Integer.parseInt(master.med.getParameter("WinHeight"));
						lSize=true;
					} catch(Exception ignore) {}
					try {
						X=Integer.parseInt(master.med.getParameter("WinPosX"));
						Y=Integer.parseInt(master.med.getParameter("WinPosY"));
						lPos=true;
					} catch(Exception ignore) {}
				}
				if (frame != null)
				 {
					if (lPos) frame.setLocation(X, Y);
					// The insets are added back so the given numbers are the inner area, e.g.
					// 800x600 with insets of 4 left, 4 right, 30 top and 4 bottom gives a frame of
					// 808x634.
					if (lSize) frame.setSize(width+i.left+i.right,height+i.top+i.bottom);
					frame.validate();
				}
				lForMe=true;
			}
			else if (s.length()>=5 && s.substring(0,5).equalsIgnoreCase("/time"))
			{ lForMe=true;
				if (s.trim().equalsIgnoreCase("/time on"))
				{ lDisplayTime = true; lDone=true;
					master.output(ausgabetext[TXT_TIMEON]);
				}
				if (s.trim().equalsIgnoreCase("/time off"))
				{ lDisplayTime = false; lDone=true;
					master.output(ausgabetext[TXT_TIMEOFF]);
				}
				if (s.trim().equalsIgnoreCase("/time switch"))
				{ lDisplayTime = !lDisplayTime; lDone=true;
					if (lDisplayTime)
						master.output(ausgabetext[TXT_TIMEON]);
					else
						master.output(ausgabetext[TXT_TIMEOFF]);
				}
				if (!lDone) master.output(ausgabetext[TXT_PARERR]);
			}
			else if (s.length()>=5 && s.substring(0,5).equalsIgnoreCase("/date"))
			{ lForMe=true;
				if (s.trim().equalsIgnoreCase("/date on"))
				{ lDisplayDate = true; lDone=true;
					master.output(ausgabetext[TXT_DATEON]);
				}
				if (s.trim().equalsIgnoreCase("/date off"))
				{ lDisplayDate = false; lDone=true;
					master.output(ausgabetext[TXT_DATEOFF]);
				}
				if (s.trim().equalsIgnoreCase("/date switch"))
				{ lDisplayDate = !lDisplayDate; lDone=true;
					if (lDisplayDate)
						master.output(ausgabetext[TXT_DATEON]);
					else
						master.output(ausgabetext[TXT_DATEOFF]);
				}
				if (!lDone) master.output(ausgabetext[TXT_PARERR]);
			}
			else if (s.length()>=6 && s.substring(0,6).equalsIgnoreCase("/sound")
							 && master.med.hasSoundDevice())
			{ lForMe=true;
				if (s.trim().equalsIgnoreCase("/sound on"))
				{ master.med.setSound(true); lDone=true;
					master.output(ausgabetext[TXT_SOUNDON]);
				}
				if (s.trim().equalsIgnoreCase("/sound off"))
				{ master.med.setSound(false); lDone=true;
					master.output(ausgabetext[TXT_SOUNDOFF]);
				}
				if (!lDone) master.output(ausgabetext[TXT_PARERR]);
			}
			else if (s.length()>=5 && s.substring(0,5).equalsIgnoreCase("/away"))
			{ lForMe=true;
				// "/away" alone switches autoreply off. Otherwise the text after the separator
				// character, prefixed with the current timestamp, becomes the away message.
				if (s.length()==5)
				{ lAway = false; cAway="";
					master.output(ausgabetext[TXT_AWAYOFF]);
				}
				else
				{ lAway = true;
					cAway = DateTime()+s.substring(6);
					master.output(ausgabetext[TXT_AWAYON]);
					master.output(ausgabetext[TXT_AWAYMSG]+" ["+cAway+"]");
				}
			}
			else if (s.length()>=12 && s.substring(0,12).equalsIgnoreCase("/PR-AutoMode"))
			{ lForMe=true;
				lDone=false;
				s = s.substring(12).trim();
				System.out.println("arg is "+s);
				if(s.equalsIgnoreCase("on") && Client.appLoader.currentPanel instanceof PuertoRicoBoard) {
					((PuertoRicoBoard)Client.appLoader.currentPanel).autoMode = true;
					master.output(ausgabetext[TXT_PRAMON]); lDone=true;
				}
				if(s.equalsIgnoreCase("off")&& Client.appLoader.currentPanel instanceof PuertoRicoBoard) {
					((PuertoRicoBoard)Client.appLoader.currentPanel).autoMode = false;
					master.output(ausgabetext[TXT_PRAMOFF]); lDone=true;
				}
				if (!lDone) master.output(ausgabetext[TXT_PARERR]);
			}
			else if ((s.length()>=4) && s.substring(0,4).equals("/moq"))
			{ lForMe=true;
				if (s.equals("/moq debug on"))
				{ lForMe=true;
					if (!lDisplayDebug)
					{ enableDebug(); lDisplayDebug = true;
						master.output(ausgabetext[TXT_MOQON]);
					}
				}
				if (s.equals("/moq debug off"))
				{ lForMe=true;
					if (lDisplayDebug)
					{ lDisplayDebug = false;	
						master.output(ausgabetext[TXT_MOQOFF]);
					}
				}
			}
			else if (s.length()>=11 && s.substring(0,11).equalsIgnoreCase("/disconnect"))
			{ lForMe=true;
				master.inStream.close(); master.outStream.close();
			}
			else if (s.length()>=8 && s.substring(0,8).equalsIgnoreCase("/console"))
			{ lForMe=true; if (System.out!=conOut) { System.out.close(); System.err.close(); }
				if (s.length()==8)
				{ System.setOut(conOut);
					System.setErr(conErr);
					master.output(ausgabetext[TXT_CONSOFF]);
				}
				else
				{ String fname = s.substring(9);
					PrintStream ps = new PrintStream(new FileOutputStream(fname,false));
					System.setOut(ps);
					System.setErr(ps);
					master.output(ausgabetext[TXT_CONSOLE1]+fname+ausgabetext[TXT_CONSOLE2]);
				}
			}
			else if (s.length()>=7 && s.substring(0,7).equalsIgnoreCase("/client"))
			{ String what = s.substring(7).trim();
				lForMe=true;
				// An empty argument only reports the current view without changing it.
				if (what.length()==0 || master.initFactory(what))
					master.output(ausgabetext[TXT_CLIVIEW]+master.fac.getName(Client.standAlone)
								+ausgabetext[TXT_CLISEL]);
				else // could not initialize the factory class
					master.output(ausgabetext[TXT_CLIUNK1]+what+ausgabetext[TXT_CLIUNK2]);
			}
			else if (s.length()>=7 && s.substring(0,6).equalsIgnoreCase("/radio"))
			{ String what = s.substring(6).trim();
				System.err.println("Radio: " + what);
				lForMe = true;
				if(what.equalsIgnoreCase("off"))
					RadioThread.radioOff();
				if(what.equalsIgnoreCase("meanvariation"))
					RadioThread.radioOn("http://radio-one.example:8000/");
				if(what.equalsIgnoreCase("brettspielwelle"))
					RadioThread.radioOn("http://radio-two.example:7460/");
				if (what.equalsIgnoreCase("ebm"))
					RadioThread.radioOn("http://radio-three.example:36715");
				if (what.equalsIgnoreCase ("rivendell"))
					RadioThread.radioOn(master.med.getParameter("RadioRivendell","http://203.0.113.75:8001"));
				if (what.startsWith("http://")) {
					RadioThread.radioOn(what);
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); lForMe=true; sendError(e," in IsForMe()"); }
		return lForMe;
	}

	/**
	 * NoOp thread.
	 */
	public void run()
	{
		// NoOp Thread
		if (Thread.currentThread() == NoOpThread)
		{
			
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
			// Keep-alive rule: a pong goes out only once 60 s have passed since
			// master.lastMsgTime; otherwise the thread sleeps the remainder, e.g. last message 45
			// s ago gives a 15 s sleep. After a pong it sleeps a full 60 s, so a cleared lNoOp is
			// noticed only when the current sleep ends.
			while (lNoOp)
			{
				// calculate time in milliseconds for next noop
				long nextMsgTime = master.lastMsgTime + 60000;
				long now = System.currentTimeMillis();
				try
				{
					if (now >= nextMsgTime)
					{
						sendNoOp();
						Thread.sleep(60000);
					}
					else
						Thread.sleep(nextMsgTime-now);
				}
				catch (Exception ex) { sendError(ex,"runThread() in LocalCommand"); }
			}
			// Clearing the field is the signal StopNoOp polls for; it must happen only after the
			// loop has ended.
			NoOpThread = null;
		}
	}

	/**
	 * This merely formats the local time according to the user's settings.
	 * @return the date/time string
	 * @see #output(BSWTextArea, String)
	 */
	public synchronized String DateTime()
	{ String ret="",format=null;
  	// Format choice: date plus time uses fmtDateTime, date alone fmtDate, time alone fmtTime. With
  	// neither, the prefix is an empty string.
  	if (lDisplayDate)
  	{ if (lDisplayTime) format = fmtDateTime;
  		else                format = fmtDate;
  	}
  	else
    { if (lDisplayTime) format = fmtTime;
    }
  	if (format != null)
  	{ SimpleDateFormat fm_sdf;
  		try
		   { fm_sdf = new SimpleDateFormat(format); }
		  catch (IllegalArgumentException ex)
		   { ex.printStackTrace();
		     // Used when a configured pattern is not a valid SimpleDateFormat pattern.
		     fm_sdf = new SimpleDateFormat("(HH:mm:ss) ");
		   }
		  ret = fm_sdf.format(new Date());
  	}
  	return ret;
	}

	/**
	 * Writes the text line by line to the area, each line prefixed with the
	 * current date/time string.
	 *
	 * @param area the text area to write to
	 * @param text the text
	 * @see #DateTime()
	 */
	public synchronized void output(BSWTextArea area, String text)
	{
		// Every line gets the same timestamp. StringTokenizer drops empty lines, so blank lines
		// are never written.
		String sPrefix = "\n"+DateTime();
		StringTokenizer st = new StringTokenizer(text,"\n");
		while (st.hasMoreTokens())
			area.append(sPrefix+st.nextToken());
	}

	/**
	 * Starts a new NoOp thread, stopping a running one first.
	 */
	public void StartNoOp()
	{
		// Only one NoOp thread may run, because run() checks identity against this single field.
		if (NoOpThread != null) StopNoOp();
		lNoOp = true; 
		NoOpThread = new Thread(this);
		NoOpThread.setName("LocalCommand NoOp");
		NoOpThread.start();
		sendDebug("Start NoOp");
	}

	/**
	 * Stops the NoOp Thread, by setting the control flag for the thread.
	 */
	public void StopNoOp()
	{
		lNoOp = false;
		if (NoOpThread != null)
		{
			sendDebug("Stop NoOp");
			// Blocks the caller, polling every 500 ms, until run() clears NoOpThread, which can
			// take up to one full sleep of 60 s.
			while (NoOpThread != null)
			{
				try
				{ Thread.sleep(500); }
				catch (Exception ex) { ex.printStackTrace(); NoOpThread = null; }
			}
		}
	}

	/**
	 * Enables the debug output.
	 */
	public void enableDebug()
	{ debugframe = master.fac.newTellFrame("moq-debug",true);
		debugframe.setTitle(ausgabetext[TXT_MOQTIT]);
	}
	
	/**
	 * We are to display a debug string.
	 * @param s the debug string
	 */
	public synchronized void sendDebug(String s)
	{ if (lDisplayDebug)
		output(debugframe.textArea,ausgabetext[TXT_SENDDEB]+ausgabetext[TXT_DEBSTR]+s);
  }

	/**
	 * Shows an error in the output window.
	 * @param e Exception that occured.
	 * @param s text to show
	 * @see #output(BSWTextArea, String)
	 */
	public synchronized void sendError(Exception e, String s)
	{ try
		{ master.output(ausgabetext[TXT_SENDERR]+s); master.output(e.getMessage()); }
		catch (Exception exc) {}
  }

	/**
	 * Sends a keep-alive to the server.
	 */
	public synchronized void sendNoOp()
	{ sendDebug("send NoOp"); master.sendPong();
	}
	
	/**
	 * Sends a special AutoAnswer.
	 *
	 * @param teller the receiver of the AutoAnswer
	 */
	public synchronized void IamAway(String teller)
	{ Data dat;
		// avoid recursion
		lSendAway = true;
		// While this flag is set, sendDebug does not pass the outgoing /tell lines through
		// IsForMe, so the autoreply is not blocked by the away check that rejects every /tell
		// while lAway is on.
		String text="/tell "+teller+" "+ausgabetext[TXT_AWAYFRM];
		(dat = master.makeData(1)).v.addElement(text); master.sendDataObject(dat);
		text="/tell "+teller+" "+ausgabetext[TXT_AWAY];
		(dat = master.makeData(1)).v.addElement(text); master.sendDataObject(dat);
		text="/tell "+teller+" "+cAway;
		(dat = master.makeData(1)).v.addElement(text); master.sendDataObject(dat);
		text="/tell "+teller+" "+ausgabetext[TXT_AWAYFRM];
		(dat = master.makeData(1)).v.addElement(text); master.sendDataObject(dat);
		lSendAway=false;
	}

	/**
	 * Check if we need to display an AutoAnswer upon received /tell.
	 * @param data the /tell Data object
	 */
	public void checkTellWindow(Data data)
	{ if (lAway)
		{ String cText = ((String)data.v.elementAt(0));
			String cWith = ((String)data.v.elementAt(1));
			// Element layout relied on here: 0 is the text, 1 the partner name, 3 the Boolean
			// own-message flag. No reply goes to an empty partner, to ourselves, to our own
			// messages or to text starting with the fixed nine-character prefix.
			boolean cSelf = ((Boolean)data.v.elementAt(3)).booleanValue();
			if (cWith.length()>0 && !cWith.equals(Username()) && !cSelf
					&& !(cText.length()>=9 && (cText.length()<9 || cText.substring(0,9).equals("Du sagst:"))))
			IamAway(cWith);
		}
	}
	
	/**
	 * @return  the current user name
	 */
	public String Username()
	{ return master.myName; }
	
	/**
	 * We received Data from the server, sent or are about to send Data to the
	 * server: display in the "Below" window.
	 *
	 * @param io semantics of the Data: either "IN" or "OUT"
	 * @param data the received Data
	 * @see #output(BSWTextArea, String)
	 */
	public synchronized void sendDebug(String io, Data data)
	{ Object usual; int i = data.typ;
		int loop=0,size=0;
		boolean show = false;
		String element;
		// handle outgoing local commands and incoming tells
		try
		{
			// Exceptions from the routing are swallowed so the debug display below still runs for
			// the same Data.
			switch (i)
			{
				case 1:
					// Outgoing text commands go through IsForMe so local commands and the away
					// check apply; this is skipped while IamAway is sending its own /tell lines.
					if (!lSendAway && io.equals("OUT"))
						IsForMe((String)data.v.elementAt(0));
					break;
				case 2:
					checkTellWindow(data);
					break;
			}
		}
		catch (Exception ex) {    /* nothing, for consistency */ }

		if (lDisplayDebug)
		{ try { size = data.v.size(); } catch (Exception ex) { size=0; }
			// check data type for pretty displays
			try
			{ switch (i)
				{
					// Types 1 and 2 are routed above and not shown; the listed types print a
					// one-line summary, and all other types dump every non-empty element.
					case 1: // ignore
					case 2:
						break;
					case 10002:
						output(debugframe.textArea,ausgabetext[TXT_SENDDEB]+ausgabetext[TXT_DEBLIST]);
						break;
					case 98:
						output(debugframe.textArea,ausgabetext[TXT_SENDDEB]+ausgabetext[TXT_DEBWEB]);
						break;
					case 10001:
						output(debugframe.textArea,ausgabetext[TXT_SENDDEB]+ausgabetext[TXT_DEBINFO]);
						break;
					case 19:
						output(debugframe.textArea,ausgabetext[TXT_SENDDEB]+ausgabetext[TXT_DEBSND]);
						break;
					default: show = true;
				}
			}
			catch (Exception ex) {  /* nothing, for consistency */ }
			if (show)
			{ output(debugframe.textArea,ausgabetext[TXT_SENDDEB]+io+" "+
				ausgabetext[TXT_DEBID]+i+" "+ausgabetext[TXT_DEBSIZE]+size);
				for(;loop<size;loop++)
				{ try
					{ usual = data.v.elementAt(loop); element = usual.toString(); }
					catch (Exception ex) { element="*exception*"; }
					if (element.length()>0)
						output(debugframe.textArea,ausgabetext[TXT_SENDDEB]+ausgabetext[TXT_DEBPOS]+loop+" "+
							ausgabetext[TXT_DEBDATA]+element);
				}
			}
		}
	}
}
