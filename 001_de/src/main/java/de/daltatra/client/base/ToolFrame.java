/*
 * Wraps one BaseTool in a non-resizable window. addTool binds the tool to this frame, lets it
 * build itself against the Client, then sizes the frame to the tool's size plus the window border
 * and centers it. Painting goes through an offscreen image that the tool draws into. Mouse
 * presses, releases and moves are shifted by the border insets into tool coordinates before being
 * forwarded. Closing disposes the window, and the closed event then tells the tool to close and
 * deactivate.
 */
package de.daltatra.client.base;

import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class ToolFrame extends JFrame implements MouseListener, MouseMotionListener {

    Client master;
    BaseTool bt;
    Image offImg;
    Graphics offG;

    public ToolFrame(Client master) {
        super();
        this.master = master;
        // The frame has no size yet, so getWidth and getHeight are zero and this puts its top-left
        // corner at the screen center; addTool recenters once the size is known.
        setLocation((Toolkit.getDefaultToolkit().getScreenSize().width/2)-getWidth()/2,
                (Toolkit.getDefaultToolkit().getScreenSize().height/2)-getHeight()/2);
        this.setResizable(false);
        addMouseListener(this);
        addMouseMotionListener(this);
        addWindowListener(new WindowListener() {
            public void windowActivated(WindowEvent e) {
            }

            public void windowClosed(WindowEvent e) {
                if (bt != null) {
                    bt.closeWindow();
                    bt.setActive(false);
                }
            }

            public void windowClosing(WindowEvent e) {
                // Disposing fires windowClosed above, which is where the tool is shut down.
                dispose();
            }

            public void windowDeactivated(WindowEvent e) {
            }

            public void windowDeiconified(WindowEvent e) {
            }

            public void windowIconified(WindowEvent e) {
            }

            public void windowOpened(WindowEvent e) {
            }
        });
    }

    public void addTool(BaseTool bt) {
        this.bt = bt;
        bt.inFrame = this;
        bt.inFrame.setTitle(bt.getTitle());
        bt.inFrame.setIconImage(ImageStore.getOneImage("./starterPics/logo.png"));
        bt.construct(master);
        // Insets stay zero until the frame is displayable, so this first size is just the tool
        // size. The call after setVisible repeats it with the real border: a 300x200 tool with
        // 8-pixel sides and a 30-pixel title bar ends up 316x238.
        setSize(bt.getToolSize().width + getInsets().left + getInsets().right, bt.getToolSize().height + getInsets().top + getInsets().bottom);
        setLocation((Toolkit.getDefaultToolkit().getScreenSize().width/2)-getWidth()/2,
                (Toolkit.getDefaultToolkit().getScreenSize().height/2)-getHeight()/2);
        setVisible(true);
        setSize(bt.getToolSize().width + getInsets().left + getInsets().right, bt.getToolSize().height + getInsets().top + getInsets().bottom);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        if (bt != null) {
            if (offG == null) {
                // Created only on the first paint and reused afterwards, sized from the tool's
                // width and height at that moment.
                offImg = createImage(bt.width, bt.height);
                offG = offImg.getGraphics();
            }
            bt.basePaint(offG);
            g.translate(getInsets().left, getInsets().top);
            g.drawImage(offImg, 0, 0, null);
        }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        // Event coordinates include the window border, so the left and top insets are subtracted
        // to give tool-relative positions.
        bt.baseMouseDown(e.getX() - getInsets().left, e.getY() - getInsets().top, false);
    }

    public void mouseReleased(MouseEvent e) {
        bt.baseMouseUp(e.getX() - getInsets().left, e.getY() - getInsets().top, false);
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
        // Each move is reported to the tool as an enter, a move and a leave at the same point, in
        // that order.
        bt.baseMouseEnter(e.getX() - getInsets().left, e.getY() - getInsets().top, false);
        bt.baseMouseMove(e.getX() - getInsets().left, e.getY() - getInsets().top, false);
        bt.baseMouseLeave(e.getX() - getInsets().left, e.getY() - getInsets().top, false);
    }

}
