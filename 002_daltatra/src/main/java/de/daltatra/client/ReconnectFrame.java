/*
 * Shows a red window that offers to reconnect or quit. Its buttons and labels come from the client
 * factory, with texts from Client.reconnecttext. Two labels span both columns on rows 0 and 1, and
 * the two buttons sit side by side on row 2. The frame shows itself from the constructor. The
 * connect button sets a flag that online() reports, while cancelling or closing the window ends
 * the JVM.
 */
package de.daltatra.client;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * Dialog that gives the user a chance to cancel reconnection.
 */
public class ReconnectFrame extends JFrame implements ActionListener {
    private static final long serialVersionUID = -1784754645225954901L;
    /**
     * volatile so that a thread calling online() sees the write made on the event thread.
     */
    volatile boolean lOnline = false;
    JButton pshConn, pshCancel;
    JLabel desc1, desc2;
    Client master;

    public ReconnectFrame(Client ma) {
        master = ma;
        pshConn = master.fac.newButton(Client.reconnecttext[Client.TXT_RCBTNOK]);
        pshCancel = master.fac.newButton(Client.reconnecttext[Client.TXT_RCBTNAB]);
        desc1 = master.fac.newLabel(Client.reconnecttext[Client.TXT_RCLABINT]);
        desc2 = master.fac.newLabel(Client.reconnecttext[Client.TXT_RCLABRC]);
        pshConn.addActionListener(this);
        pshCancel.addActionListener(this);
        desc1.setHorizontalAlignment(JLabel.CENTER);
        desc2.setHorizontalAlignment(JLabel.CENTER);

        setIconImage(master.baseImage[1]);
        setTitle(Client.reconnecttext[Client.TXT_RCTITLE]);

        setResizable(false);
        getContentPane().setBackground(Color.red);
        // Closing the window ends the whole program, the same as the cancel button.
        setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);

        GridBagLayout logBag = new GridBagLayout();
        GridBagConstraints gridConst = new GridBagConstraints();
        getContentPane().setLayout(logBag);

        // gridwidth 2 makes each label span both button columns.
        gridConst.gridwidth = 2;
        gridConst.gridheight = 1;
        gridConst.insets = new Insets(3, 3, 3, 3);
        gridConst.weightx = 0.1;
        gridConst.weighty = 1.0;
        gridConst.fill = GridBagConstraints.HORIZONTAL;

        gridConst.gridx = 0;
        gridConst.gridy = 0;
        getContentPane().add(desc1, gridConst);
        gridConst.gridy = 1;
        getContentPane().add(desc2, gridConst);

        gridConst.gridy = 2;
        gridConst.gridwidth = 1;
        // Side insets of 20 keep the two buttons apart.
        gridConst.insets = new Insets(3, 20, 3, 20);
        getContentPane().add(pshConn, gridConst);
        gridConst.gridx = 1;
        getContentPane().add(pshCancel, gridConst);

        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public boolean online() {
        return lOnline;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == pshConn) {
            // Only ever set to true; nothing here resets it or hides the frame.
            lOnline = true;
        }
        if (e.getSource() == pshCancel) {
            System.exit(0);
        }
    }
}
