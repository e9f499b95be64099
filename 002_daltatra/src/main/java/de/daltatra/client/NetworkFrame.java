/*
 * Shows a non-modal dialog with a broken-network picture; pressing the picture opens a help
 * document through the Client. The constructor leaves all content to languageChanged, which runs
 * localInit only when the appender picks a language. localInit reloads the picture, waits for it
 * on the shared Client.mediaTracker, rebuilds the content pane and shows the dialog on its first
 * build only.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.util.ImagePanel;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;

public class NetworkFrame extends JDialog implements MediaConsumer {
    
	private static final long serialVersionUID = 7149413129880352168L;
	Image errorImage;
    public boolean noTutorActive = false;
    Client master;
    protected MediaAppender loc;

    public NetworkFrame(Client ma) {
    	super(ma.localCmd.getParentFrame(),"Network Failure!",false);
        this.master= ma;
        loc = master.fac.newMediaAppender(this);

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        languageChanged();
    }
    
	public String getConsumerName() {
		return "Network";
	}

    public void languageChanged() {
        if (loc.chooseLanguage()) {
            localInit();
            
        }
    }
    protected boolean localInit() {
        loc.setGlobalDir("starterPics");
        setIconImage(master.baseImage[1]);
        errorImage = loc.getImageLocal("brokennet.jpg");
        try {
        	// NewbieFrame uses id 101 on the same shared tracker, so the image is removed again
        	// right after loading; a failed or interrupted wait is ignored.
        	Client.mediaTracker.addImage(errorImage,101);
        	Client.mediaTracker.checkID(101);
        	Client.mediaTracker.waitForID(101);
        }
        catch(Exception e) {}
        Client.mediaTracker.removeImage(errorImage);
        setTitle("Network Failure");
        setResizable(false);
        // The content pane is empty only on the first run, so later language changes rebuild in
        // place without moving or reshowing the dialog.
        boolean firstInit = getContentPane().getComponentCount() == 0;
        getContentPane().removeAll();
        ImagePanel ip = new ImagePanel(errorImage);
        // clicking the picture opens the connection help page
        ip.addMouseListener(new MouseAdapter() {
        	public void mousePressed(MouseEvent e) {
        		 master.showDocument("http://www.boardgame-portal.example/Hilfe/FAQ/Verbindung/","Document");
        		
        	}
        });
        getContentPane().add(ip);
        pack();
        if (firstInit) {
            setLocationRelativeTo(null);
            setVisible(true);
        }
        return true;
    }

    public void update(Graphics g) {
    	paint(g);
    }
    public void paint(Graphics g) {
    	Insets in = getInsets();
    	// Draws only the picture, offset by the insets so it starts inside the dialog's borders.
    	g.drawImage(errorImage,in.left,in.top,this);
    }
   
}
