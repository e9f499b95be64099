/*
 * Moves the chat into a separate window. The constructor places master.colFrame in this frame,
 * removes master.chat from the client and shows the frame. Closing the window puts colFrame back
 * into the client's centre, clears master.chatFenster and asks the client to correct its frame.
 * Every other window event is ignored.
 */
package de.daltatra.client;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

//##########################################################################
//###  ChatFenster  ##########################################################
//##########################################################################

public class ChatFenster extends JFrame implements WindowListener {

	private static final long serialVersionUID = -508801404389002379L;
	Client master;

//##########################################################################
//###  Konstruktor  ########################################################
//##########################################################################

    public ChatFenster (Client master) {
        super("DaltaTra - Chat");
	this.master = master;
        getContentPane().setLayout(new BorderLayout());
        // Adding colFrame here takes it out of its previous parent, because an AWT component can
        // belong to only one container.
        getContentPane().add(master.colFrame, BorderLayout.CENTER);
        // Sizes the window to the preferred size of the chat contents.
        pack();
        setIconImage(master.baseImage[1]);
        master.remove(master.chat);
        // The frame is disposed after windowClosing has finished restoring the chat into the
        // client.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(this);
        setVisible(true);
    }

//##########################################################################
//###  WindowListener  #####################################################
//##########################################################################

    public void windowClosing (WindowEvent e) {
	// Re-adds colFrame to the client's centre, which removes it from this frame. The validate
	// calls then redo the layout of the client and of master.chat.
	master.add(master.colFrame, BorderLayout.CENTER);
	master.validate();
	master.chat.validate();
	master.chatFenster = false;
	master.correctFrame();
    }

    public void windowActivated (WindowEvent e) {}
    public void windowClosed (WindowEvent e) {}
    public void windowDeactivated (WindowEvent e) {}
    public void windowDeiconified (WindowEvent e) {}
    public void windowIconified (WindowEvent e) {}
    public void windowOpened (WindowEvent e) {}


//##########################################################################
//###  Ende  ###############################################################
//##########################################################################
}
