/*
 * Shows a rule explanation for one rule name: a sheet with hover tooltips and a timed highlight
 * animation, driven by a help script and paired with an audio stream. localInit fetches the script
 * through master.med.getHelp and disposes the frame when no script comes back. Only script[0] is
 * read; its entries look like "ms:x,y,w,h" with optional ":text", and an "ende" action ends the
 * list. A press below y 80 starts two threads, one playing ruleName.mp3 through RadioThread and
 * one, run, stepping markRect along the timeline. The animation thread writes playing, count and
 * markRect, which the event thread and paint read.
 */
package de.daltatra.client;

import de.daltatra.client.media.LocalManager;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaStreamReader;
import de.daltatra.client.util.ImagePanel;
import de.daltatra.client.util.RadioThread;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

/**
 * Frame that tries to explain the rules.
 */
public class QuickStartFrame extends JFrame implements MediaConsumer, Runnable, WindowListener, MouseListener, MouseMotionListener {
    private static final long serialVersionUID = -7531479646502971310L;
    protected MediaAppender loc;
    protected String[] localStrings;
    Image newbieAskImage;
    Rectangle markRect = null;
    /**
     * The rows come from getPages; overScript and run walk row 0 only.
     */
    String[][] script;
    int currPage = 0;
    Client master;
    String ruleName = "";
    boolean hoover = false;
    String hooverStr = null;
    TextRectangle tr = new TextRectangle();
    boolean playing = false;
    /**
     * -1 means no animation is running: run sets it to 0 and back to -1 at "ende", and paint shows
     * the play button only at -1.
     */
    int count = -1;
    long time;

    public QuickStartFrame(Client ma, String ruleName) {
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        addWindowListener(this);
        master = ma;
        this.ruleName = ruleName;
        loc = master.fac.newMediaAppender(this);
        loc.setGlobalDir("quickStart");
        languageChanged();
    }

    @Override
    public String getConsumerName() {
        return "QuickStart";
    }

    @Override
    public void languageChanged() {
        if (loc.chooseLanguage()) {
            localInit();
            repaint();
        }
    }

    protected boolean localInit() {
        // No pictures ship: a rule is there when its script is, and gets a blank sheet.
        script = getPages(ruleName + ".easy");
        newbieAskImage = script.length == 0 ? null : LocalManager.sheet(loc.getImageLocal(ruleName + ".jpg"), 610, 392);
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(newbieAskImage, 101);
        try {
            // The true flag starts loading, and waitForID then blocks until the sheet is ready or
            // has failed.
            tracker.checkID(101, true);
            tracker.waitForID(101);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the rule is missing, the frame is disposed and true is still returned.
        if (newbieAskImage == null) {
            dispose();
            System.err.println("Quickstartrule `" + ruleName + "` not found.");
            return true;
        }
        tracker.removeImage(newbieAskImage);
        ImagePanel ip = new ImagePanel(newbieAskImage);
        ip.addMouseListener(this);
        ip.addMouseMotionListener(this);
        // Read before removeAll. Only the first setup centres and shows the frame, so a language
        // reload keeps the window's place.
        boolean firstInit = getContentPane().getComponentCount() == 0;
        getContentPane().removeAll();
        getContentPane().add(ip);
        setIconImage(master.baseImage[1]);
        setTitle("QuickStart");
        setResizable(false);
        pack();
        if (firstInit) {
            setLocationRelativeTo(null);
            setVisible(true);
        }
        return true;
    }

    /**
     * @param name
     *        name of the help script
     * @return the script
     */
    public String[][] getPages(String name) {
        // Also resets currPage to 0 as a side effect.
        currPage = 0;
        return master.med.getHelp(master.med.getNation(), name);
    }

    /**
     * Scans the entries in order and returns the text of the first rectangle that holds the point.
     * It returns null when no rectangle matches or the hit entry has no text. When not playing,
     * markRect follows each rectangle scanned, so it ends as the hit rectangle or null. For
     * example, "500:10,90,100,40:Deck" at point 50,100 sets markRect to 10,90,100,40 and returns
     * "Deck".
     */
    public String overScript(int x, int y) {
        for (int j = 0; j < script[0].length; j++) {
            String akt = script[0][j];
            String[] actions = akt.split(":");
            String action = actions[1];
            if (action.equalsIgnoreCase("ende"))
                break;
            String[] aktRect = action.split(",");
            Rectangle tMark = new Rectangle(Integer.parseInt(aktRect[0]), Integer.parseInt(aktRect[1]), Integer.parseInt(aktRect[2]),
                    Integer.parseInt(aktRect[3]));
            if (!playing)
                markRect = tMark;
            if (tMark.contains(x, y))
                return actions.length > 2 ? actions[2] : null;
        }
        if (!playing)
            markRect = null;
        return null;
    }


    /**
     * Timestamps are absolute milliseconds from the start, and each sleep is only the difference
     * from the last one. With entries at 500 and 1200 it sleeps 500, then 700. Timestamps must not
     * decrease, since Thread.sleep rejects negative values.
     */
    public void run() {
        count = 0;
        time = 0;
        while (true) {
            String akt = script[0][count++];
            long aktTim = Long.parseLong(akt.substring(0, akt.indexOf(':')));
            String[] actions = akt.split(":");
            String action = actions[1];
            try {
                Thread.sleep(aktTim - time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            time = aktTim;
            // Clearing count and playing here is what lets a later press start the animation
            // again.
            if (action.equalsIgnoreCase("ende")) {
                markRect = null;
                repaint();
                count = -1;
                playing = false;
                return;
            }
            String[] aktRect = action.split(",");
            markRect = new Rectangle(Integer.parseInt(aktRect[0]), Integer.parseInt(aktRect[1]), Integer.parseInt(aktRect[2]), Integer.parseInt(aktRect[3]));
            repaint();
        }
    }

    /**
     * Draws a translucent play button of diameter w centred at x, y.
     */
    public void drawPlay(Graphics g, int x, int y, int w) {
        // With w 100, wh is 50 and the circle spans x-50 to x+50. The triangle points are
        // x-12,y-25, x+25,y and x-12,y+25, because wh/4 uses integer division.
        int wh = w / 2;
        g.setColor(new Color(0, 0, 0, 128));
        g.drawOval(x - wh, y - wh, w, w);
        g.setColor(new Color(255, 255, 255, 128));
        g.fillOval(x - wh, y - wh, w, w);
        g.fillPolygon(new int[] { x - wh / 4, x + wh / 2, x - wh / 4 }, new int[] { y - wh / 2, y, y + wh / 2 }, 3);
        g.setColor(new Color(0, 0, 0, 128));
        g.drawPolygon(new int[] { x - wh / 4, x + wh / 2, x - wh / 4 }, new int[] { y - wh / 2, y, y + wh / 2 }, 3);
    }

    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Insets in = getInsets();
        // tr is configured in mouseMoved; here it only receives the new graphics.
        if (hooverStr != null) {
            tr.setGraphics(g2);
            tr.paint();
        }
        if (markRect != null) {
            g2.setColor(new Color(255, 255, 255, 128));
            // markRect is in panel coordinates, so the insets shift it into frame space.
            g2.fillRoundRect(markRect.x + in.left, markRect.y + in.top, markRect.width, markRect.height, 10, 10);
            g2.setColor(new Color(255, 255, 255));
            g2.drawRoundRect(markRect.x + in.left, markRect.y + in.top, markRect.width, markRect.height, 10, 10);
        }
        // The button is centred, a quarter of the frame width across, and shown only on hover
        // while idle.
        if (hoover && count == -1)
            drawPlay(g2, getSize().width / 2, getSize().height / 2, getSize().width / 4);
        g2.dispose();
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Handles windowClosing, so the audio stops when the user closes the window. A dispose
        // from code, as for a missing rule, does not raise this event.
        RadioThread.radioOff();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {

    }

    public void windowOpened(WindowEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
        hoover = false;
        hooverStr = null;
        repaint();
    }

    public void mousePressed(MouseEvent e) {
        // The playing guard stops a second press from starting more threads. The audio and
        // animation threads start independently, with nothing keeping them in step afterwards.
        if (e.getY() > 80 && !playing) {
            playing = true;
            Runnable s = new Runnable() {
                @Override
                public void run() {
                    MediaStreamReader sr = loc.getStreamLocal(ruleName + ".mp3");
                    System.err.println("SR: " + sr + " - " + sr.stream);
                    RadioThread.playStream(sr.stream);
                }
            };
            new Thread(s).start();
            new Thread(this).start();
        }
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        // The old state is saved so that a repaint happens only on a change of hover state or
        // tooltip text.
        boolean oHover = hoover;
        hoover = false;
        if (y > 80) {
            String oldStr = hooverStr;
            hooverStr = overScript(x, y);
            if (hooverStr != null) {
                tr.setText(hooverStr);
                tr.setColor(Color.white, Color.white, Color.black);
                Insets in = getInsets();
                tr.setRect(new Rectangle(in.left, in.top, getWidth() - in.left - in.right, 30));
            }
            hoover = true;
            // StringBuffer.append turns null into "null", so two nulls compare equal and do not
            // trigger a repaint.
            if (hoover != oHover || !(new StringBuffer().append(oldStr).toString().equals(new StringBuffer().append(hooverStr).toString())))
                repaint();
        } else if (oHover || hooverStr != null) {
            hooverStr = null;
            repaint();
        }
    }
}
