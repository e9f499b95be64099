/*
 * Applet entry point. On its first init it reads applet parameters into global settings, builds
 * the single Client, picks a resolution from the applet width and attaches input listeners; later
 * lifecycle, cursor and paint calls are forwarded to that Client.
 */
package de.daltatra.client.base;

import de.Settings;
import de.daltatra.client.util.ImageStore;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Graphics;

public class BrowserClient extends Applet implements Repaintable{
	
	Client client=null;
	public void init() {
		if (this.getParameter("Nation")!=null) Client.nation=this.getParameter("Nation");
		// Any PipeMode value turns on both browser and piped mode.
		if (this.getParameter("PipeMode")!=null) {
	    	System.err.println("We are running in pipedMode.");
	    	Settings.browserMode=true;
			Settings.pipedConnection=true;   
		}
	  
		ImageStore.browser=this;
		// A repeated init keeps the existing Client and skips image, size and listener setup.
		if (client==null) {
			ImageStore.codeBase=getCodeBase();
			ImageStore.init();
			
			ImageStore.codeBase=this.getCodeBase();
			client=new Client();
			
			if (Settings.browserMode) {
					if (this.getParameter("SpielerName")!=null) client.paramName=this.getParameter("SpielerName");
					else client.paramName="Spieler";
				 	client.paramPwd  ="";

				}
			client.display=this;
			// A width over 800 pixels uses the applet's own size with resolution 1, so a width of
			// 1024 gives topWidth 1024; otherwise the size is 800 by 600 with resolution 2.
			if (this.getWidth()>800){
	            System.err.println("Starting in 1024 Mode");
	            client.topWidth=this.getWidth();
	            client.topHeight=this.getHeight();
	            Client.resolution=1;     
			}
			else{
	            System.err.println("Starting in 800 Mode");
	            client.topWidth=800;
	            client.topHeight=600;
	            Client.resolution=2;     
			}
			Client.fullScreenMode=false;
			addMouseListener(new ListenerManager(client));
			addMouseMotionListener(new ListenerManager(client));
			addKeyListener(new ListenerManager(client));
		}
	}

	public void start() {
	  client.browserInit();
	}

	public void stop() {
		// The client is halted only in piped mode.
		if (Settings.pipedConnection) {
			System.err.println("@Shutting down@@@@@"); 
			client.halt();
		}
	}
	
	public void destroy() {
	}
	
	public void doCursor(Cursor w){
	    setCursor(w);
	}
	
	/**
	 * Calling paint directly skips AWT's default background clear before painting.
	 */
	public void update(Graphics g){
		paint(g);
	}

	public void paint(Graphics g) {
		client.paint(g);
	}

  }
