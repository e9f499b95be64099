/*
 * Start dialog with five buttons over a background image: play against the computer, enter the
 * online world, unlock the program, open online help, or quit. buttonPressed finds the pressed
 * button by reference and acts on its index. Every path that leaves the dialog sets dontExit
 * first, so disposing the dialog does not end the program through closeWindow.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.SelfClient;
import de.daltatra.client.base.SerialFrame;
import de.daltatra.client.base.ToolFrame;
import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.util.Properties;

/**
 * Startet COW
 * @see de.daltatra.client.tool.PreCOWTool
 */
public class StarterTool extends DialogTool implements ButtonListener{
    Image bg;
    TextButtonTool[]buts = new TextButtonTool[5];
    String[]but = new String[] {"Spiel gegen den Computer","Catan Onlinewelt","Programm freischalten","Online Hilfe","Beenden"}; 

    boolean dontExit = false;
    public StarterTool(){
	super(0,0,430,345);
	setTitle(t("Herzlich Willkommen bei Catan - St\u00E4dte und Ritter"));
	dontExit = false;
    }
    public void construct(Client pc){
	super.construct(pc);
	bg = ImageStore.getOneImage("starterPics/base.jpg");
	for(int i=0;i<but.length;i++){
	    buts[i] = new TextButtonTool(100,136+i*38,230,but[i]);
	    buts[i].setButtonListener(this);
	    add(buts[i]);
	    // The unlock button is disabled when registeredFor contains " - ". paint repeats this
	    // check in case the value changes later.
	    if(i==2 && master.registeredFor.contains(" - ")){
    		buts[i].disable();
    	    }
	}
    }
    public void closeWindow(){if (!dontExit) System.exit(0);}
    public void buttonPressed(BaseTool bt){
	int sel = -1;
	for(int i=0;i<but.length;i++){
	    if(buts[i]==bt)
		sel = i;
	}

	// sel stays -1 for a button not in buts, and -1 matches no case.
	switch(sel){
	case 2:
	    dontExit = true;
	    inFrame.setVisible(false);
	    inFrame.dispose();
	    remove(this);
	    new SerialFrame(master);
	    break;
	case 0:
	    // Ab in COW...
	    dontExit = true;

	    ((SelfClient)Client.frame).setVisible(true);
	    ((SelfClient)Client.frame).setResizable(false);
	    COWPreferences.getDeviceResolutions();
	    Properties p = new Properties();
	    try{
		// A missing or unreadable file only prints a stack trace, and the settings are then
		// applied from an empty set.
		FileInputStream fi = new FileInputStream("preferences.prop");
		p.load(fi);
		fi.close();
	    }catch(Exception ex){ex.printStackTrace();}
		COWPreferences.changeResolution(p);
		COWPreferences.changeSettings(p);
	    // Throws NumberFormatException if bgvolume is missing or not a number. 0 mutes the music,
	    // 1 and 2 set volumes of 0.3 and 1.0, and any other value leaves the volume unchanged.
	    int volbg = Integer.parseInt(COWPreferences.p.getProperty("bgvolume"));
	    if (volbg == 0){
	    	MenuBoard.musicMute = true;
	    	MenuBoard.setMainVolume(0.5f,true);
	    }
	    if (volbg == 1){
	    	MenuBoard.musicMute = false;
		    MenuBoard.setMainVolume(0.3f,false);
	    }

	    if (volbg == 2){
	    	MenuBoard.musicMute = false;
		    MenuBoard.setMainVolume(1.0f,false);
	    }
	    Frame fr = (Frame)Client.frame;
	   	// Centres the frame on the screen. For example, a screen 1920 pixels wide, topWidth 1000
	   	// and a left inset of 8 give x = (1920-1000-16)/2 = 452.
	   	fr.setLocation((Toolkit.getDefaultToolkit().getScreenSize().width - master.topWidth - fr.getInsets().left*2)/2, Toolkit.getDefaultToolkit().getScreenSize().height/2 - ((master.topHeight  + fr.getInsets().top + fr.getInsets().bottom))/2);

	    inFrame.setVisible(false);
	    inFrame.dispose();
	    remove(this);
	    break;
	case 1:
	    dontExit = true;
	    new ToolFrame(master).addTool(new PreCOWTool());
	    inFrame.setVisible(false);
	    inFrame.dispose();
	    remove(this);
	    break;
	case 3:
	    // Opens the online help page in the browser and leaves the dialog open.
	    BrowserControl.displayURL("http://www.boardgame-help.example/hilfe");
	    break;
	case 4:
	    System.exit(0);
	    break;
	}
    }

    public void paint (Graphics g){
	if((master.registeredFor.contains(" - ")) && !buts[2].isDisabled()){
		buts[2].disable();
	}
	super.paint(g);
	g.drawImage(bg,0,0,null);
	if(master!=null)
	    g.drawString(t(master.registeredFor),4,340);
    }

}
