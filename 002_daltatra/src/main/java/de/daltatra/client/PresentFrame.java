/*
 * Shows a gift-voucher window: a background sheet with a picture, an amount, a sender name and a
 * message painted over it, and a button strip that lights up on hover. The constructor gets a
 * media appender from the client's factory and calls languageChanged, which rebuilds the content
 * through localInit when chooseLanguage returns true. setInfo then fills the fields, loads the
 * picture, shows the frame and sizes it. A press inside the button strip sends a data object with
 * code 69 carrying the voucher id, then disposes the window.
 */
package de.daltatra.client;

import de.Data;
import de.daltatra.client.media.LocalManager;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.util.ImagePanel;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JFrame;

public class PresentFrame extends JFrame implements MediaConsumer, MouseMotionListener, MouseListener {
    private static final long serialVersionUID = -8511936804609232474L;
    /**
     * Static, so shared by every voucher frame; it is raised once per frame on its first content
     * setup and is never lowered here.
     */
    static int openAmount = 0;
    Font geld = new Font("Helvetica", Font.PLAIN, 36);
    Font f = new Font("Helvetica", Font.PLAIN, 16);
    Font s = new Font("Helvetica", Font.PLAIN, 12);
    TextRectangle tr = new TextRectangle();
    Image baseImage, button, pic;
    public boolean buttonActive = false;
    Client master;
    protected MediaAppender loc;

    public PresentFrame(Client ma) {
        master = ma;
        loc = master.fac.newMediaAppender(this);
        languageChanged();
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    }

    @Override
    public String getConsumerName() {
        return "Gutschein";
    }

    @Override
    public void languageChanged() {
        if (loc.chooseLanguage()) {
            localInit();
            repaint();
        }
    }

    protected boolean localInit() {
        baseImage = LocalManager.sheet(loc.getImageLocal("base.jpg"), 300, 310);
        button = loc.getImageLocal("button.jpg");
        try {
            // Both images go under ID 101 on the client's shared tracker, and waitForID blocks
            // until they finish. Exceptions are swallowed so setup goes on with whatever has
            // loaded.
            Client.mediaTracker.addImage(baseImage, 101);
            Client.mediaTracker.addImage(button, 101);
            Client.mediaTracker.checkID(101);
            Client.mediaTracker.waitForID(101);
        } catch (Exception e1) {
        }
        Client.mediaTracker.removeImage(baseImage);
        setIconImage(master.baseImage[1]);
        setTitle("Gutscheingeschenk");
        ImagePanel ip = new ImagePanel(baseImage);
        ip.addMouseListener(this);
        ip.addMouseMotionListener(this);
        // Must be read before removeAll, which always leaves zero components; a language reload
        // therefore does not raise openAmount again.
        boolean firstInit = getContentPane().getComponentCount() == 0;
        getContentPane().removeAll();
        getContentPane().add(ip);
        pack();
        setResizable(false);
        setLocationRelativeTo(null);
        if (firstInit) {
            openAmount++;
        }
        return true;
    }

    String id = "-1";
    String name = "Spielefreund";
    String value = "30";
    /**
     * These defaults are painted until setInfo replaces them.
     */
    String text = "Viel Spass und wunderschöne Weihnachten mit dem Gutschein. Kauf Dir oder Deiner Familie schöne Spiele. Ich hoffe ihr werdet viel Spass haben damit. Dein Spielefreund";

    /**
     * info needs at least five entries, and entry 4 picks the picture file: "3" loads "pic3.jpg".
     * A shorter array throws after the earlier fields have already been assigned.
     */
    public void setInfo(String[] info) {
        id = info[0];
        name = info[1];
        value = info[2];
        text = info[3];
        pic = loc.getImageLocal("pic" + info[4] + ".jpg");
        setTitle(name + " - Geschenk (#" + id + ")");
        try {
            Client.mediaTracker.addImage(pic, 101);
            Client.mediaTracker.checkID(101);
            Client.mediaTracker.waitForID(101);
        } catch (Exception e1) {
        }
        Client.mediaTracker.removeImage(pic);
        setVisible(true);
        Insets in = getInsets();
        // The frame size is the sheet size plus the frame insets, so the content area matches the
        // sheet exactly.
        setSize(baseImage.getWidth(this) + in.left + in.right, baseImage.getHeight(this) + in.top + in.bottom);
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        boolean hoover = false;
        int x = e.getX();
        int y = e.getY();
        Insets in = getInsets();
        // The hit box is in panel coordinates, because the listener sits on the ImagePanel. The
        // repaint region adds the insets to reach frame coordinates, and 120 by 33 covers the box
        // 90 to 210 by 262 to 295.
        if (x > 90 && y > 262 && x < 210 && y < 295) {
            hoover = true;
        }
        if (hoover) {
            // Repaints only when the state flips, not on every move; the cursor is still set on
            // each event.
            if (!buttonActive) {
                buttonActive = true;
                repaint(90 + in.left, 262 + in.top, 120, 33);
            }
            setCursor(new Cursor(Cursor.HAND_CURSOR));
        } else {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            if (buttonActive) {
                buttonActive = false;
                repaint(90 + in.left, 262 + in.top, 120, 33);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        buttonActive = false;
        Insets in = getInsets();
        repaint(90 + in.left, 262 + in.top, 120, 33);
    }

    public void mousePressed(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        if (x > 90 && y > 262 && x < 210 && y < 295) {
            // This test must match the box in mouseMoved, or the highlight and the clickable area
            // drift apart.
            Data dat = master.makeData(69);
            dat.v.addElement(id);
            master.sendDataObject(dat);
            dispose();
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Runs after the child panel has painted, so the overlay lands on top of the sheet. The insets
     * translation lets the overlay use the same coordinates as the panel.
     */
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Insets in = getInsets();
        g2.translate(in.left, in.top);
        g2.drawImage(pic, 15, 76, null);
        if (buttonActive) {
            g2.drawImage(button, 90, 261, this);
        }
        g2.setColor(Color.black);
        g2.setFont(geld);
        // off is the text width, so the amount is right-aligned near x 205; a 40-pixel-wide value
        // starts at 165.
        int off = g2.getFontMetrics().stringWidth(value);
        // The nine copies, offset from 204,118 to 206,120, make a black outline around the white
        // text at 205,119. The copy at 208,122 adds a shadow.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                g2.drawString(value, 204 + i - off, 118 + j);
            }
        }
        g2.setColor(Color.black);
        g2.drawString(value, 208 - off, 122);
        g2.setColor(Color.white);
        g2.drawString(value, 205 - off, 119);
        g2.setFont(f);
        g2.setColor(Color.black);
        // The same outline trick is used for the name, which is left-aligned with its yellow copy
        // at 151,165.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                g2.drawString(name, 150 + i, 164 + j);
            }
        }
        g2.setColor(Color.yellow);
        g2.drawString(name, 151, 165);
        tr.setRect(new Rectangle(19, 174, 267, 82));
        tr.setFont(s);
        tr.setColor(null, null, Color.white);
        tr.setText(text);
        tr.setGraphics(g2);
        tr.paint();
        // Only the copy made by create is disposed; the caller's g stays usable.
        g2.dispose();
    }
}
