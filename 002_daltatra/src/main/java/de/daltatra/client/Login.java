/*
 * Builds and shows the login window: a login field, a password field, an info line, an OK button
 * and, outside standalone mode, a sound checkbox, with texts and fonts taken from a MediaAppender.
 * Pressing Enter in either field or clicking the button checks the login length and hands both
 * values to Client.sendLogin, then passes the checkbox state to the media object. Closing the
 * window through its title bar destroys the whole Client. languageChanged must have loaded
 * localStrings and the fonts before the constructor reads them.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Login extends JFrame implements MediaConsumer, ActionListener, WindowListener, FocusListener {
    
    private static final long serialVersionUID = 9121985924152358017L;
    JButton butLogOk;

    JLabel infoLbl;

    JTextField log;

    JPasswordField pwd;

    Client master;

    JCheckBox sou;

    Font soundFont, infoFont;

    protected MediaAppender loc;

    /**
     * Filled by localInit; indices 0 to 6 hold the title, checkbox text, login label, password
     * label, initial info text, too-short message and button text, matching NUM_TXTS of 7.
     */
    protected String[] localStrings = null;

    static final int NUM_TXTS = 7;

    public Login(Client master) {
        
        this.master = master;
        loc = master.fac.newMediaAppender(this);
        // Must come first: every localStrings and font read below depends on localInit having run
        // through this call.
        languageChanged();
        setTitle(localStrings[0]);
        // Swaps in the name Client only for the icon lookup, then restores the previous name for
        // later lookups.
        String s = loc.getName();
        loc.setName("Client");
        
        setIconImage(loc.getImage2Local("", "mg32x32.gif")); 
        loc.setName(s);
        
        setResizable(false);
        
        GridBagLayout logBag = new GridBagLayout();
        GridBagConstraints gridConst = new GridBagConstraints();
        
        getContentPane().setBackground(new Color(192, 192, 192));
        getContentPane().setLayout(logBag);

        log = master.fac.newTextField();
        log.setColumns(16);
        pwd = master.fac.newPasswordField();
        pwd.setColumns(16);
        // Stays read-only until the field first gains focus, see focusGained.
        pwd.setEditable(false);

        sou = master.fac.newCheckBox(localStrings[1], true);
        sou.setFont(soundFont);

        Label logMsg = new Label(localStrings[2]);
        Label pwdMsg = new Label(localStrings[3]);
        infoLbl = master.fac.newLabel(localStrings[4]);
        butLogOk = master.fac.newButton(localStrings[6]);

        System.out.println("Nation: " + loc.getNation());
        
        infoLbl.setFont(infoFont);
        
        // Labels sit in column 0 with weightx 0.1 and the fields in column 1 with weightx 1, so
        // extra width goes mostly to the fields.
        gridConst.gridwidth = 1;
        gridConst.gridheight = 1;
        gridConst.insets = new Insets(3, 3, 3, 3);
        gridConst.weightx = 0.1;
        gridConst.weighty = 1;
        gridConst.fill = GridBagConstraints.HORIZONTAL;
        gridConst.gridx = 0;
        gridConst.gridy = 0;
        logBag.setConstraints(logMsg, gridConst);
        gridConst.gridx = 0;
        gridConst.gridy = 1;
        logBag.setConstraints(pwdMsg, gridConst);
        
        gridConst.weightx = 1;
        gridConst.gridx = 1;
        gridConst.gridy = 0;
        logBag.setConstraints(log, gridConst);
        gridConst.gridx = 1;
        gridConst.gridy = 1;
        logBag.setConstraints(pwd, gridConst);

        // Info line, button and checkbox take rows 2 to 4 and span both columns.
        gridConst.gridwidth=2;
        gridConst.gridx = 0;
        gridConst.gridy = 2;
        logBag.setConstraints(infoLbl, gridConst);
        gridConst.gridx = 0;
        gridConst.gridy = 3;
        logBag.setConstraints(butLogOk, gridConst);    
        gridConst.gridx = 0;
        gridConst.gridy = 4;
        logBag.setConstraints(sou, gridConst);    

        getContentPane().add(logMsg);
        getContentPane().add(pwdMsg);
        getContentPane().add(log);
        getContentPane().add(pwd);
        getContentPane().add(infoLbl);
        getContentPane().add(butLogOk);
        // actionPerformed reads the checkbox under the same condition, so it is never consulted
        // when it was not added.
        if (!Client.standAlone)
            getContentPane().add(sou);
        pack();
        setLocationRelativeTo(null);
        log.addActionListener(this);
        pwd.addActionListener(this);
        pwd.addFocusListener(this);
        butLogOk.addActionListener(this);
        addWindowListener(this);
       
        
        setVisible(true);
    }


	public String getConsumerName() {
		return "Login";
	}
    public void languageChanged() {
        if (loc.chooseLanguage()) {
            localInit();
            repaint();
        }
    }

    protected boolean localInit() {
        localStrings = loc.getStringsLocal("t", NUM_TXTS);
        soundFont = loc.getFontLocal("soundFont");
        infoFont = loc.getFontLocal("infoFont");
        return true;
    }

    public void close() {
        // Unregisters this listener before disposing, so no window events from disposal reach this
        // object.
        removeWindowListener(this);
        dispose();
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == log || e.getSource() == pwd || e.getSource() == butLogOk) {
            // Only the login length is checked: a two-character login such as ab shows the
            // too-short text, while abc is sent even with an empty password.
            if (log.getText().length() < 3) {
                infoLbl.setText(localStrings[5]);
            } else {
                master.sendLogin(log.getText(), new String(pwd.getPassword()));
                if (!Client.standAlone) {
                    master.med.setSound(sou.isSelected());
                }
            }
        }
    }

    public void focusGained(FocusEvent e) {
        // Makes the field editable on each focus gain and sets its current caret again.
        pwd.setEditable(true);
        pwd.setCaret(pwd.getCaret());
    }

    public void focusLost(FocusEvent e) {

    }

    public void windowActivated(WindowEvent e) {

    }

    public void windowClosed(WindowEvent e) {

    }

    /**
     * Closing the login window ends the whole client, not just this frame.
     */
    public void windowClosing(WindowEvent e) {
        master.destroy();
    }

    public void windowDeactivated(WindowEvent e) {

    }

    public void windowDeiconified(WindowEvent e) {

    }

    public void windowIconified(WindowEvent e) {

    }

    public void windowOpened(WindowEvent e) {

    }

}
