/*
 * Shows a localized background picture with a transparent text field laid on it, whose text is
 * sent as a /report helper command. localInit, run through languageChanged, loads texts and the
 * picture, waits for the picture on a private MediaTracker and rebuilds the content, showing the
 * frame only on its first build. mousePressed and mouseMoved test the same three pixel zones of
 * the panel: the top band and the upper button open documents, the lower button sends the text.
 */
package de.daltatra.client;

import de.daltatra.client.media.LocalManager;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.util.ExtendedDocument;
import de.daltatra.client.util.ImagePanel;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class NewbieAskFrame extends JFrame implements MediaConsumer, MouseMotionListener, MouseListener {
    private static final long serialVersionUID = -7531479646502971310L;
    /**
     * Indices into localStrings: title, main document, client document; NUM_TXTS is therefore 3.
     */
    static final int TXT_WERTIT= 0;
    static final int TXT_URLMAIN= TXT_WERTIT+1;
    static final int TXT_URLCLIENT= TXT_URLMAIN+1;
    static final int NUM_TXTS= TXT_URLCLIENT+1;
    protected MediaAppender loc;
    protected String[] localStrings;

    JTextField input1;
    Client master;

    public NewbieAskFrame(Client ma) {
        master= ma;
        
        
        loc = master.fac.newMediaAppender(this);
        loc.setGlobalDir("basePics");
        languageChanged();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

	public String getConsumerName() {
		return "Newbie";
	}
    public void languageChanged() {
        if (loc.chooseLanguage()) {
            localInit();
            
        }
    }
    protected boolean localInit() {
        boolean firstInit = getContentPane().getComponentCount() == 0;
        getContentPane().removeAll();
        localStrings = loc.getStringsLocal("a", NUM_TXTS);
        Image newbieAskImage = LocalManager.sheet(loc.getImageLocal("NewbieFrame2.jpg"), 300, 390);
        // A tracker private to this frame, so id 101 does not collide with the shared tracker in
        // Client; checkID with true also starts loading.
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(newbieAskImage,101);
        try {
        	tracker.checkID(101,true);
        	tracker.waitForID(101);
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        }
        tracker.removeImage(newbieAskImage);
        ImagePanel ip= new ImagePanel(newbieAskImage);
        ip.setLayout(null);
        ip.addMouseListener(this);
        ip.addMouseMotionListener(this);
        ip.setLayout(null);
        setIconImage(master.baseImage[1]);
        setTitle(localStrings[TXT_WERTIT]);
        setResizable(false);

        ExtendedDocument doc = new ExtendedDocument();
        // Input is capped at 32 characters through setMaxLength.
        doc.setMaxLength(32);
        input1= master.fac.newTextField(doc);
        input1.setBackground(null);
        input1.setBorder(new EmptyBorder(0, 5, 0, 5));
        input1.setOpaque(false);
        // Absolute placement on the null-layout panel: 280x27 at (10,320), just above the send
        // zone that starts at y 356.
        input1.setSize(280,27);
        input1.setLocation(10,320);
        ip.add(input1);
        input1.requestFocus();
        getContentPane().add(ip);
        pack();
        if (firstInit) {
            setLocationRelativeTo(null);
            setVisible(true);
        }
        return true;
    }

    public void mouseDragged(MouseEvent e) { }

    public void mouseMoved(MouseEvent e) { 
    	boolean hoover= false;
        int x= e.getX();
        int y= e.getY();
        // Zones use strict bounds in panel coordinates: y below 69, and x 189 to 290 with y 214 to
        // 232 or y 356 to 374; these must match mousePressed.
        if (y < 69)
        {
            hoover= true;
        }
        if (x > 188 && y > 213 && x < 291 && y < 233)
        {
            hoover= true;
        }
        if (x > 188 && y > 355 && x < 291 && y < 375)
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
      if (x > 188 && y > 355 && x < 291 && y < 375)
      {
 	// A text under three characters is cleared; otherwise the field is locked and, for example,
 	// Bob is sent as /report helper Bob. A locked field ignores further presses, so the text goes
 	// out once until a language change rebuilds the field.
 	if (input1.getText().length() < 3)
          input1.setText("");
	else if (input1.isEnabled())
	{
          input1.setEnabled(false);
          input1.setEditable(false);
          master.sendString("/report helper " + input1.getText());
	}
      }
      if (x > 188 && y > 213 && x < 291 && y < 233)
        master.showDocument(localStrings[TXT_URLCLIENT], "Document");
    }

    public void mouseReleased(MouseEvent e) { }

}
