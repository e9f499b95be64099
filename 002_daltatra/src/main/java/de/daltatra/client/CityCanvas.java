/*
 * Shows a city banner image below an optional clickable strip. setLocation swaps the banner when
 * the city id changes. paint draws separator lines, a localized label and the banner, and a click
 * in the top strip opens the city URL. Strings, font and images come from a MediaAppender created
 * with this canvas as its consumer. languageChanged reloads the strings and font only when the
 * appender reports a chosen language. paint reads smallFont and localStrings, so both must be
 * loaded before the first paint.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaConsumer;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

//##########################################################################
//###  CityCanvas  #########################################################
//##########################################################################

public class CityCanvas extends JPanel implements MediaConsumer {

	private static final long serialVersionUID = 6257857147903595054L;
	
	//##########################################################################
    //###  Attribute  ##########################################################
    //##########################################################################

    Font smallFont;
    String cityId = "";
    String url = "";
    protected de.daltatra.client.media.MediaAppender loc;
    protected String[] localStrings = null;
    Image banner;
    Client master;

    //##########################################################################
    //###  Konstruktor  ########################################################
    //##########################################################################

    public CityCanvas (Client master) {
        // All setup is done in construct, starting with storing master.
        construct(master);
    }


    public void construct (Client master) {
        this.master = master;
        // The appender is created before languageChanged runs, because that method uses it right
        // away.
        loc = master.fac.newMediaAppender(this);
        // Loads the strings and font immediately, but only if chooseLanguage returns true;
        // otherwise localStrings and smallFont stay null.
        languageChanged();
        setBackground(new Color(0xd0d0d0));
    }

    public String getConsumerName () {
        return "CityBanner";
    }

    public void languageChanged () {
        if (loc.chooseLanguage()) {
            localInit();
            loc.setGlobalDir("cityBanner");
            repaint();
        }
    }

    protected boolean localInit () {
        // paint uses element 0 of this array as its label.
        localStrings = loc.getStringsLocal("t", 1);
        smallFont = loc.getFontLocal("smallFont");
        return true;
    }

    //##########################################################################
    //###  aus dem Protokoll  ##################################################
    //##########################################################################

    public void setLocation (String cId, String url) {
        // A repeated city id returns at once, so the banner is kept and a changed url for the same
        // id is ignored. A null cId throws here.
        if (cId.equals(cityId)) return;
        // The old image's resources are released before it is replaced.
        if (banner != null) banner.flush();
        cityId = cId;
        this.url = url;
        // The image name is the id plus ".gif"; for example, id "c12" loads "c12.gif".
        banner = loc.getImage(cityId+".gif");
        repaint();
    }

    public boolean mouseDown (Event e, int x, int y) {
        int off = 0;
        // With a non-empty url, any press with y below 12 opens it in the "city" target. With an
        // empty url the offset is 0, so no press opens anything. The method always returns true,
        // marking the event as handled.
        if (url.length() > 0) off = 12;
        if (y<off) master.showDocument(url, "city");
        return true;
    }

    public void paint (Graphics g) {
        super.paint(g);
        int off = 0;
        // The strip height follows the font: a 9-point smallFont gives off=12. With an empty url
        // there is no strip and off stays 0.
        if (url.length() > 0) off = smallFont.getSize()+3;
        // A gray line with a white one directly below forms an engraved separator under the strip.
        g.setColor(Color.gray);
        g.drawLine(0,off,getWidth(),off);
        g.setColor(Color.white);
        g.drawLine(0,off+1,getWidth(),off+1);
        g.setFont(smallFont);
        g.setColor(Color.black);
        // The label is centred on x=24; a text 30 pixels wide starts at x=9. Its baseline is 2
        // pixels above the separator, so with off=0 it lands at y=-2, above the visible area.
        g.drawString(
            localStrings[0],
            24 - g.getFontMetrics().stringWidth(localStrings[0])/2,
            off-2
        );
        // The banner starts just below the separator. The canvas acts as the image observer, so it
        // repaints as the image finishes loading.
        if (banner != null) g.drawImage(banner, 0, off+2, this);
        g.setColor(Color.gray);
        // The same gray and white line pair closes off the bottom edge.
        g.drawLine(0,getHeight()-2,getWidth(),getHeight()-2);
        g.setColor(Color.white);
        g.drawLine(0,getHeight()-1,getWidth(),getHeight()-1);
    }

}

//##########################################################################
//###  Ende  ###############################################################
//##########################################################################
