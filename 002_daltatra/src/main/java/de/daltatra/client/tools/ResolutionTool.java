/*
 * Shows a bar of resolution icons and switches the client's resolution on a click or a menu
 * choice. localInit reads the icon count and width and, per icon, a menu name and a mode. It
 * starts with the highest icon whose mode is 0 selected. A mode of 0 turns on auto mode. In the
 * standalone client a positive mode also resizes the frame from Client.sizes. paintComponent draws
 * the bar and then overlays the selected icon from a second image row.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;
import de.daltatra.client.IconBar;
import de.daltatra.client.SelfClient;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;

public class ResolutionTool extends LocalTool implements ToolGame {
    private static final long serialVersionUID = 622728803110266255L;
    Image barImg;
    int iconCount, iconWidth;
    private String[] menuNames;
    private int[] modes;

    int sel;

    @Override
    public void construct(Client master) {
        super.construct(master);
        setStartLocation(4, 30);
    }

    @Override
    protected boolean localInit() {
        iconCount = getIntLocal("iconCount");
        iconWidth = getIntLocal("iconWidth");

        setPreferredSize(new Dimension(iconCount * iconWidth, 50));
        menuNames = getStringsLocal("r", iconCount);
        modes = getIntsLocal("m", iconCount);
        // Scans down from the last icon for mode 0, e.g. modes {0,1,2} end at 0; if no mode is 0
        // the scan still stops at 0.
        sel = iconCount - 1;
        while (sel > 0 && modes[sel] != 0)
            sel--;
        MediaTracker mediaTracker = new MediaTracker(master);
        toolImg = getImageLocal("who_t11.gif");
        mediaTracker.addImage(toolImg, 0);
        toolIconImg = getImageLocal("who_i11.gif");
        mediaTracker.addImage(toolIconImg, 0);
        barImg = getImageLocal("resolution2.gif");
        mediaTracker.addImage(barImg, 0);
        // Starts loading the three images, then blocks until they finish; an exception is ignored.
        mediaTracker.checkID(0, true);
        try {
        	mediaTracker.waitForAll();
            }
            catch (Exception e) {
            }
        setActive(true);
        return true;

    }

	@Override
    public boolean hasMenu() {
        return true;
    }

    @Override
    public JPopupMenu setMenu(JPopupMenu menu) {
        for (int i = 0; i < iconCount; i++) {
            menu.add(IconBar.createCheckboxMenuItem(this, i+"", menuNames[i] , sel==i));
        }
        return menu;
    }

	@Override
    public void menuSelected(String id) {
        // Turns a menu id into a press at the left edge of that icon, e.g. id "2" with width 40
        // gives x 80, so menu and mouse share one code path.
        mousePressed(new MouseEvent(this, 0, 0, 0, Integer.parseInt(id) * iconWidth, getHeight() / 2,1,false));
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int x = e.getX();
        // The x >= 0 test is needed because integer division maps small negative x to icon 0.
        if (x / iconWidth < iconCount && x >= 0) {
            sel = x / iconWidth;
            int res = modes[sel];
	    // Mode 0 means automatic resolution; any other mode is passed to setResolution as an
	    // index.
	    Client.appLoader.autoMode = res == 0;
            Client.appLoader.setResolution(res);
            if(res > 0 && Client.standAlone) {
                JFrame frame = SelfClient.frame;                
                                
                int cityDispWidth=0;
                // A CityBanner parameter that is present and not "off" adds 48 px of width.
                if (master.med.getParameter("CityBanner")!=null && !master.med.getParameter("CityBanner").equals("off"))
                    cityDispWidth=48;
                
                // Client.sizes holds width and height pairs, so mode res reads entries res*2 and
                // res*2+1; the frame insets and 150 px of extra height are added.
                frame.setSize(cityDispWidth+Client.sizes[res * 2] + frame.getInsets().left + frame.getInsets().right,
                              Client.sizes[res * 2 + 1] + frame.getInsets().top + frame.getInsets().bottom + 150);
                frame.validate();
            }
            repaint();
        }
        e.consume();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int width = iconCount * iconWidth;
        int height = getHeight();
        // The upper band of barImg, as tall as the component, is the plain bar; the band below it
        // holds the highlighted icons.
        g.drawImage(barImg, 1, 1, 1 + width, 1 + height, 0 , 0, width, height,null);
        // Copies only the selected icon's slice from the lower band, e.g. sel 2 with width 40
        // copies source x 80–120 to target x 81–121.
        g.drawImage(barImg, 1 + sel * iconWidth, 1, 1 + (sel + 1) * iconWidth, 1 + height,
                sel * iconWidth, height, (sel + 1) * iconWidth, 2 * height, null);


    }

}
