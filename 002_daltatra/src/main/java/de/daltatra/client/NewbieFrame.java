/*
 * Shows a localized picture with clickable zones: the top band and the lowest button open
 * documents, and two middle buttons send /ttell and /thook to the server. localInit, run through
 * languageChanged, loads texts and both pictures on the shared Client.mediaTracker, rebuilds the
 * content and shows the frame on its first build only. The public flag noTutorActive, set from
 * outside, both disables the two middle zones and makes ImagePanel2 paint an overlay picture from
 * y 196.
 */
package de.daltatra.client;

import de.daltatra.client.media.LocalManager;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.util.ImagePanel;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;

public class NewbieFrame extends JFrame implements MediaConsumer, MouseMotionListener, MouseListener {
    
	private static final long serialVersionUID = -5117032821267463234L;
	static final int TXT_NEWBIETIT= 0;
    static final int TXT_URLMAIN= TXT_NEWBIETIT+1;
    static final int TXT_URLHELP= TXT_URLMAIN+1;
    static final int NUM_TXTS= TXT_URLHELP+1;
    protected MediaAppender loc;
    protected String[] localStrings;
    /**
     * Paints the background, then the second picture at y 196 whenever the owning frame has
     * noTutorActive set; it reads the frame's fields on each paint.
     */
    static class ImagePanel2 extends ImagePanel {
		
		private static final long serialVersionUID = -1452183610592272638L;
		final NewbieFrame frame;
	    
    	public ImagePanel2(NewbieFrame frame, Image bg) {
    		super(bg);
    		this.frame = frame;
    	}
    	protected void paintComponent(Graphics g) {
    		super.paintComponent(g);
    		if(frame.noTutorActive) g.drawImage(frame.newbieNoImage,0,196, this);
    	}
    }
    Image newbieImage;
    Image newbieNoImage;
    public boolean noTutorActive = false;
    Client master;

    public NewbieFrame(Client ma) {
        master= ma;
        loc = master.fac.newMediaAppender(this);
        loc.setGlobalDir("basePics");
        languageChanged();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * callback called when language changed
     */
    public void languageChanged() {
        if (loc.chooseLanguage()) {
            localInit();
            repaint();
        }
    }
    protected boolean localInit() {
        localStrings = loc.getStringsLocal("t", NUM_TXTS);
        newbieImage = LocalManager.sheet(loc.getImageLocal("NewbieFrame.jpg"), 300, 300);
        newbieNoImage = loc.getImageLocal("NewbieNoTutor.gif");
        try {
        	// Both pictures share id 101 on the shared tracker, so waitForID returns once both are
        	// loaded; they are removed afterwards so other frames can reuse the id.
        	Client.mediaTracker.addImage(newbieImage,101);
        	Client.mediaTracker.addImage(newbieNoImage,101);
        	Client.mediaTracker.checkID(101);
        	Client.mediaTracker.waitForID(101);
        }
        catch(Exception e) {}
        Client.mediaTracker.removeImage(newbieImage);
        Client.mediaTracker.removeImage(newbieNoImage);
        setIconImage(master.baseImage[1]);
        setTitle(localStrings[TXT_NEWBIETIT]);
        // True only on the first run, so language changes rebuild the panel in place without
        // recentering or reshowing.
        boolean firstInit = getContentPane().getComponentCount() == 0;
        getContentPane().removeAll();
        ImagePanel2 ip= new ImagePanel2(this,newbieImage);
        ip.addMouseListener(this);
        ip.addMouseMotionListener(this);
        getContentPane().add(ip);
        setResizable(false);
        pack();
        if (firstInit) {
            setLocationRelativeTo(null);
            setVisible(true);
        }
        return true;
    }
    
	public String getConsumerName() {
		return "Newbie";
	}
    public void mouseDragged(MouseEvent e) { }

    public void mouseMoved(MouseEvent e) { 
        boolean hoover= false;
        int x= e.getX();
        int y= e.getY();
        // Zones in panel coordinates with strict bounds: y below 69; x 189 to 290 with y 205 to
        // 223, 236 to 254 or 267 to 285. The two middle ones are off while noTutorActive is set;
        // keep in sync with mousePressed.
        if (y < 69)
        {
            hoover= true;
        }
        if (x > 188 && y > 204 && x < 291 && y < 224 && !noTutorActive)
        {
            hoover= true;
        }
        if (x > 188 && y > 235 && x < 291 && y < 255 && !noTutorActive)
        {
            hoover= true;
        }
        if (x > 188 && y > 266 && x < 291 && y < 286)
        {
            hoover= true;
        }
        
        if (hoover)
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        else
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    public void mouseClicked(MouseEvent e) { }

    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) { }

    public void mousePressed(MouseEvent e) {
	    
      int x= e.getX();
      int y= e.getY();
      if (y < 69)
        master.showDocument(localStrings[TXT_URLMAIN], "Document");
      // Example: a press at (200,210) sends /ttell unless noTutorActive is set; the repaint
      // redraws the panel with the current overlay state.
      if (x > 188 && y > 204 && x < 291 && y < 224 && !noTutorActive)
      {
        master.sendString("/ttell");
        repaint();
      }
      if (x > 188 && y > 235 && x < 291 && y < 255 && !noTutorActive)
      {
        master.sendString("/thook");
        repaint();
      }
      // The lowest zone works regardless of noTutorActive.
      if (x > 188 && y > 266 && x < 291 && y < 286)
      {
        master.showDocument(localStrings[TXT_URLHELP], "Document");
      }
       
    }

    public void mouseReleased(MouseEvent e) { }

}
