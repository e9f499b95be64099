/*
 * Runs the client as a standalone AWT frame. The constructor reads the arguments to pick image
 * paths and KI or normal mode, builds the Client, attaches ListenerManager input handlers and this
 * window listener, then starts the client; painting is handed to the Client. attemptFullScreenMode
 * switches the default screen to a display mode matching the client's size, and window closing is
 * routed through the current board so games can show their own exit handling.
 */
package de.daltatra.client.base;

import de.daltatra.client.board.TileBoard;
import de.daltatra.client.games.boards.BaseGameBoard;
import de.daltatra.client.tool.StarterTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Canvas;
import java.awt.Cursor;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferStrategy;
import java.net.URL;

public class SelfClient extends Frame implements WindowListener,Repaintable {
	
	public static void main(String[] param)
	{
		new SelfClient(param);
	}
	Client c = null;
	public GraphicsDevice dev;
	java.awt.DisplayMode originalDM;
	public boolean fullScreenMode=true;
	Canvas bloek = new Canvas();
	BufferStrategy bs;
	public Graphics bg;
	/**
	 * Argument count chooses behaviour: 2 or 5 arguments load images from the working directory
	 * plus param[1] and clear KI mode even when param[0] is "KI", 4 arguments set the starter and
	 * login before init, and 5 set name, password and room after init. E.g. {"KI"} starts KI mode,
	 * {"KI","x"} starts normal mode with images from subfolder x.
	 */
	public SelfClient(String[] param)
	{
		// param[0]=="KI" startet den KI-Modus
		// bei 5 Parametern: param[2] Name, param[3] Passwort, param[4] Raum
		
		boolean kiMode=(param!=null && param.length > 0 && param[0].equals("KI"));
		try{
			if(
					param.length==2
					|| 
					param.length==5)
			{
				ImageStore.codeBase=new URL("file:"+System.getProperty("user.dir")+"/");
				ImageStore.subFolder = ((param!=null && param.length>1)?param[1]:"");
				System.err.println("Pfad fuer images : "+ImageStore.subFolder);
				kiMode = false;
			}} catch (Exception ex) {ex.printStackTrace();}
		
		Toolkit.getDefaultToolkit().getScreenSize();
		
		String host=Client.hostSetting(null);
		if (host!=null) ImageStore.baseUrl="http://"+host+Client.baseUrlPath;
		ImageStore.init();
		c = new Client();
		if(kiMode){
			// Only 3 or 4 arguments reach this in KI mode, because 5 arguments cleared kiMode
			// above.
			if(param.length>2)
				c.registeredFor=param[1]+" - "+param[2];
		}
		c.display=this;
		
		// Client starts at the origin with an 800x600 top area before COWPreferences is
		// initialised and its resolution applied.
		c.offX = 0;
		c.offY = 0;
		c.topWidth = 800;
		c.topHeight = 600;
		Client.master = c;
		
		COWPreferences.init();
		COWPreferences.changeResolution(COWPreferences.p);
		setIconImage(ImageStore.getOneImage("./starterPics/logo.png"));
		// Each input type gets its own ListenerManager, all bound to the same client.
		addMouseListener(new ListenerManager(c));
		addMouseMotionListener(new ListenerManager(c));
		addMouseWheelListener(new ListenerManager(c));
		addKeyListener(new ListenerManager(c));	
		addWindowListener(this);
		Client.frame=this;
		if(param.length==4 ){
			// "wirtshaus", in any letter case, selects starter 2; any other value selects 1.
			c.newStarter=(param[1].equalsIgnoreCase("wirtshaus"))?2:1;
			c.paramName=param[2];
			c.paramPwd=param[3];
		}
		if(kiMode)
			c.kiInit();
		else
			c.frameInit();
		// Unlike the four-argument case, these values are assigned after kiInit or frameInit has
		// run.
		if(param.length==5 )
			c.paramName=param[2];
		if(param.length==5 )
			c.paramPwd=param[3];
		if(param.length==5 )
			c.paramRoom=param[4];
		setTitle(c.t("Catan Online Welt"));
		c.start();
		ImageStore.init();
		if(kiMode){
			setTitle(c.t("Catan - St\u00e4dte & Ritter"));
			ToolFrame toolFrame = new ToolFrame(c);
			toolFrame.addTool(new StarterTool());
		}
		c.topImage= ImageStore.getOneImage("baseSet/window.png");
	}
	/**
	 * Only in windowed mode: restores the frame from minimised and raises it.
	 */
	public void toFullFront()
	{
		if(!fullScreenMode)
		{
			setExtendedState(java.awt.Frame.NORMAL);
			toFront();
		}
	}
	public void doCursor( Cursor cursor) {
		setCursor(cursor);
	}
	
	/**
	 * Two passes over the device's modes: the first finds the highest refresh rate among modes
	 * with the client's width and height and bit depth 32 when gmode for the resolution is 0, else
	 * 16; the second sets best to a matching mode index with that rate. E.g. 800x600x32 at 60 and
	 * 75 Hz gives 75. With no match best stays 0 and dm[0] is used. Returns false when full screen
	 * is unsupported or any step throws.
	 */
	public boolean attemptFullScreenMode(Client c)
	{
		int topWidth=c.topWidth;
		int topHeight=c.topHeight,resolution=c.resolution;

		int freqBest,best;

		try{
			dev = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
			originalDM=dev.getDisplayMode();
			if(dev.isFullScreenSupported())
			{
				setSize(topWidth,topHeight);
				DisplayMode[] dm=dev.getDisplayModes();
				// beste Bildwiederholrate fuer Aufloesung und Farbtiefe suchen
				freqBest=0;
				for(int i=0;i<dm.length;i++)
					if(dm[i].getWidth()==topWidth && dm[i].getHeight()==topHeight &&
							dm[i].getBitDepth()==     ((COWPreferences.gmode[c.resolution]==0)?32:16) && dm[i].getRefreshRate()>freqBest)
						freqBest=dm[i].getRefreshRate();
				best=0;
				for(int i=0;i<dm.length;i++)
					if(best==0 && dm[i].getRefreshRate()==freqBest && dm[i].getWidth()==topWidth && dm[i].getHeight()==topHeight &&
							dm[i].getBitDepth()==     ((COWPreferences.gmode[c.resolution]==0)?32:16))
						best=i;

				// Decoration can only change while the frame is not displayable, so it is disposed
				// first.
				dispose();
				setUndecorated(true);
				setResizable(false);
				// Display-mode changes are made in full-screen exclusive mode, so the window is
				// set full-screen before the mode is switched.
				dev.setFullScreenWindow(this);
				dev.setDisplayMode(dm[best]);
				setVisible(true);
				java.awt.GraphicsConfiguration config=dev.getDefaultConfiguration();

			} else {
				return false;
			}
		}catch(Exception e){e.printStackTrace();return false;}
		return true;

	}



	/**
	 * Builds a browser-mode client only when no client exists yet.
	 */
	public void init() {
		if(c==null)
		{
			ImageStore.init();
			c = new Client();
			c.browserInit();	
			setTitle(c.t("Catan Online Welt"));
			setIconImage(ImageStore.getOneImage("starterPics/logo.png"));
		}
	}


	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public void windowOpened( WindowEvent e) {
	}

	/**
	 * Closing this frame exits at once in self-test; otherwise a game board is sent its exit
	 * button, a tile board shows its exit dialog, and any other screen halts the client and exits.
	 */
	public void windowClosing( WindowEvent e) {
		if(e.getWindow()==this){
			if(Client.selftest){
				System.exit(0);
			}
			if(c.top instanceof BaseGameBoard)
				((BaseGameBoard)c.top).buttonPressed(c.exitButton);	
			else if(c.top instanceof TileBoard) {
				((TileBoard)c.top).exitDialog.setActive(true);
				((TileBoard)c.top).exitDialog.toFront();
			}
			else{
				c.halt();
				System.exit(0);}}
		if(e.getWindow() == c.error)
		{
			c.error.dispose();
			System.exit(0);
		}
	}

	public void windowClosed( WindowEvent e) {
	}

	public void windowIconified( WindowEvent e) {
	}

	public void windowDeiconified( WindowEvent e) {
	}

	public void windowActivated( WindowEvent e) {
	}

	public void windowDeactivated( WindowEvent e) {
	}

	/**
	 * Calls paint directly, so the client redraws over the current contents.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}
	public void paint(Graphics g) {
		c.paint(g);
	}



}
