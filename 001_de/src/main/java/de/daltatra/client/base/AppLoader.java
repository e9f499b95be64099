/*
 * Resolves game panels by class name through reflection, caches the instances it builds, and swaps
 * the client's visible panel on a fresh thread. startGame looks the panel up on the calling thread
 * and stores it in fields together with its parameter string. It then starts a thread on this
 * object whose run stops the old top panel, initialises the new one with those parameters and
 * installs it as the client's top display. Because run reads currentPanel and param, both must be
 * set before that thread starts.
 */
package de.daltatra.client.base;

import de.Data;
import de.Settings;
import de.daltatra.client.util.InputRec;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Hashtable;

public class AppLoader extends Thread {

	Client  master;
	/**
	 * Cache of constructed panels keyed by the class name they were loaded under; both lookups
	 * check it before building anything.
	 */
	Hashtable clients=new Hashtable();
    Hashtable rooms=new Hashtable();
	Font bigFont=new Font("Helvetica",Font.BOLD,48);
	Panel currentPanel;
	public String currentClassName="";
    Data currentDat;
	int app=0;
	String param;
	Image image;
	Graphics graphics;

	public AppLoader(Client master) {
		this.master=master;
	}
	
	/**
	 * Redirects the one old board class name to its current package; every other name is returned
	 * unchanged.
	 */
	public String getClientName(String name){
		if (name.equals("de.daltatra.client.board.SiedlerBoard")){
			name="de.daltatra.client.games.boards.SiedlerBoard";
		}
		return name;
	}
	/**
	 * Tries the cache under the mapped name, then the raw name. Otherwise it loads the class from
	 * the board package, then games.boards, then as a full name, caches a new instance and calls
	 * construct. A failure with the mapped name retries once with the raw name, and null is
	 * returned if that fails too.
	 */
	public ClientPanel getClientPanel(String clName) {
		master.changeCursor(master.waitCursor);
		ClientPanel cP;	
		
		String tryName=getClientName(clName);
		cP=((ClientPanel)clients.get(tryName));
		if (cP==null) cP=((ClientPanel)clients.get(clName));
		while (cP==null)
			try {
				Class clazz;
				try{
					clazz=Class.forName("de.daltatra.client.board."+tryName);
				} 
				catch (ClassNotFoundException cnfex){
					try{
						clazz=Class.forName("de.daltatra.client.games.boards."+tryName);
					}
					catch (ClassNotFoundException cnfex2){
						clazz=Class.forName(tryName);
					}
				}
				clients.put(tryName,clazz.newInstance());
				cP=((ClientPanel)clients.get(tryName));
				cP.construct(master);
			} catch (Exception ex) {
				ex.printStackTrace();
				// After a failure the next attempt uses the raw name; a failure with the raw name ends the search.
				if (tryName.equals(clName)) break;
				tryName=clName;
			}

		master.changeCursor(master.defaultCursor);
		return cP;
	}

	/**
	 * Returns the cached object for the mapped or raw name if it implements InputRec, and null
	 * when nothing is cached or the object is of another type.
	 */
	public InputRec getInputRec(String clName) {
		InputRec iR;
	
		String tryName=getClientName(clName);
	
		Object o=clients.get(tryName);
		if (o==null) o=clients.get(clName);
		if (!(o instanceof InputRec)) return null;
	
		iR=(InputRec)clients.get(tryName);
		if (iR==null) iR=(InputRec)clients.get(clName);
		while (iR==null) {
			try {
				Class clazz=Class.forName("de.daltatra.client."+tryName);
				clients.put(tryName,clazz.newInstance());
				ClientPanel cP=((ClientPanel)clients.get(tryName));
				iR=(InputRec)clients.get(tryName);
				cP.construct(master);
				break;
			} catch (Exception ex) {
				ex.printStackTrace();
				tryName=clName;
				iR=null;
				break;
			}
		}
		
		return iR;
	}
	
	public void stopGame(){
		ClientPanel cp=((ClientPanel)currentPanel);
		if (cp!=null) cp.stop();
	}
	
	public void startGame(String gameClass,String params) {
		master.changeCursor(master.waitCursor);
		param=params;
		currentPanel=(Panel) getClientPanel(gameClass);		
		currentClassName=gameClass;
		(new Thread(this)).start();	
	}
	
	
	
	
	public void run(){
		ClientPanel newC=null;
		if (currentPanel instanceof ClientPanel){
			newC=(ClientPanel)currentPanel;
		}
		ClientPanel oldC=null;
		if (master.top instanceof ClientPanel){
			oldC=(ClientPanel)master.top;
		}
		master.to.display=false;
		if (master.top!=null) master.removeDisplay();
		if(oldC!=null){
			oldC.stop();
			clients.remove(oldC);
		}
		if (newC!=null){
			newC.init(param);
		}
		// In kiMode or selftest, a type 40 message is sent after the new panel is initialised and
		// before it is shown.
		if (Settings.kiMode || Client.selftest) master.sendDataObject(master.makeData(40));
			
		if (master.top!=null) master.removeDisplay();
		
		// With no new panel, master.top keeps the previous panel, which is added back to the
		// display.
		if (newC!=null){
			master.top=(Panel)newC;
		}
		master.addDisplay(master.top);
		master.to.display=true;
		master.repaint();
		master.changeCursor(master.defaultCursor);
		
		// The frame is sized so its content area matches topWidth by topHeight: topWidth 800 with
		// left and right insets of 4 gives a width of 808.
		if (Settings.kiMode && !Settings.browserMode){
			Frame fr=(Frame)Client.frame;
			((SelfClient)Client.frame).setSize(master.topWidth+fr.getInsets().left+fr.getInsets().right,master.topHeight+fr.getInsets().top+fr.getInsets().bottom);
		}
		
		
	}
}
