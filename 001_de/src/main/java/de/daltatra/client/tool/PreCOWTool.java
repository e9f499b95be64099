/*
 * A start dialog that shows a background image and three text buttons. The first button opens an
 * account page in the browser. The second disposes the dialog's frame and starts a StartThread.
 * The third disposes it and opens a StarterTool in a new ToolFrame. Closing the window ends the
 * program unless one of the last two buttons has already set dontExit.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.ToolFrame;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class PreCOWTool extends DialogTool implements ButtonListener {

	Image bg;
	/**
	 * The array has five slots, but construct fills only as many as there are labels, three here.
	 */
	TextButtonTool[] buts = new TextButtonTool[5];
	
	String[] but = {
		"Frei Account einrichten","Catan Onlinewelt spielen","Zur\u00fcck zum Hauptmen\u00fc",
		};
	
	boolean dontExit = false;

	public PreCOWTool( ) {
		super(0,0,430,375);
		this.setTitle("Herzlich Willkommen bei Catan - St\u00e4dte und Ritter");
	}

    public void closeWindow() {

	if( ! this.dontExit ) {
	    System.exit(0);
	}
    }		
    public void construct( Client ma ) {
	super.construct( ma );
	bg = ImageStore.getOneImage("starterPics/base2.jpg");
	
	for (int i = 0; i < but.length; i++) {
			// Buttons stack downward from y=242 at 35 px spacing.
			buts[i] = new TextButtonTool(100, 242+ 35 * i,  230, but[i]);
			buts[i].setButtonListener(this);
			add(buts[i]);
	}
    }

	
	public void buttonPressed(BaseTool button) {
		int sel = -1;
		for (int i = 0; i < but.length; i++) {
			// If no button matches, sel stays -1 and the switch does nothing.
			if (buts[i] == button) {
				sel = i;
			}		
		}
		switch (sel) {
		case 0:
		    BrowserControl.displayURL( "http://account.example/" );
		    break;
		case 1:
		    // dontExit is set before the frame is disposed, so leaving for another screen does not
		    // trigger System.exit in closeWindow.
		    this.dontExit = true;
		    inFrame.setVisible( false );
		    inFrame.dispose();
		    this.remove( this );
		    new StartThread();
		    break;
		case 2:
		    this.dontExit = true;
		    inFrame.setVisible( false );
		    inFrame.dispose();
		    this.remove( this );
		    new ToolFrame( Client.master ).addTool( new StarterTool() );
		    break;
		}
	}	
	
    public void paint(Graphics g) {
	super.paint(g);


	g.drawImage(bg,0,0,null);
	// The registeredFor text is drawn near the bottom-left corner.
	if (this.master != null) {
	    g.drawString(this.master.registeredFor,4,370);
	}
    }
}
