/*
 * Panel for the card game screen that reacts only to server data type 200, passing its String
 * array to a new KartenspielControl that starts the game for the client. It reports the client's
 * top area as every size, consumes mouse drags, and sends 999 to leave the house.
 */
package de.daltatra.client.board;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.ClientPanel;
import de.daltatra.client.util.KartenspielControl;

import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

public class KartenspielBoard extends Panel implements ClientPanel {
    Font fontBig = new Font ("Helvetica", Font.BOLD,45);
    Font fontSmall = new Font ("Helvetica", Font.PLAIN,9);
    Font fontDefault = new Font ("Helvetica", Font.PLAIN,12);

    Client master;
    Graphics backG;
    Thread thread = null;
    Image[] homeImg;
    boolean truheActive = false;

    public void construct(Client master) {
	this.master=master;
    }

    public void init(String params) {

    }

    public void stop() {

    }

    public void getData(int typ, Data dat) {
	System.out.println("Got Start request ?" + typ);
	int c=0;
	int k=0;
	switch (typ) {
	    // A fresh KartenspielControl is made for each start request. Other message types are
	    // ignored.
	    case 200 : KartenspielControl kc = new KartenspielControl();
	               kc.startKartenspiel(master,(String[])dat.v.elementAt(0)); break;
	}
    }

    public void sendLeaveHouse() {
	Data dat = master.makeData(999);
	master.sendDataObject(dat);
    }

    /**
     * Every size query returns master.topWidth by master.topHeight, so construct must run before
     * layout.
     */
    public Dimension getMaximumSize() { return new Dimension(master.topWidth,master.topHeight);}
    public Dimension getMinimumSize() { return new Dimension(master.topWidth,master.topHeight);}
    public Dimension getPreferredSize() { return new Dimension(master.topWidth,master.topHeight);}
    public Dimension minimumSize() { return new Dimension(master.topWidth,master.topHeight);}
    public Dimension preferredSize() { return new Dimension(master.topWidth,master.topHeight);}

    /**
     * Drags are consumed. Clicks and moves return false and pass on.
     */
    public boolean mouseDrag(Event ev, int x, int y) {return true;}

    public boolean mouseDown(Event ev,int x, int y) {
	return false;
    }



    public boolean mouseMove(Event ev, int x, int y) {
	return false;
    }

    public void update(Graphics g) {
	paint(g);
    }



    public void paint(Graphics g) {

    }
}
