/*
 * A button that runs one or more pipe-separated local commands for its tell panel and can
 * alternate between a normal and an alternative action on each click. The constructor joins the
 * command parts, sets up the normal action, shows it through switchAction and then stores the
 * optional alternative. actionPerformed runs the current cmdline, toggles the mode and hands focus
 * back to the panel's input field, because the button itself is not focusable.
 */
package de.daltatra.client.vampire;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;

public class VampireActionButton extends VampireButton implements
        ActionListener {


    private static final long serialVersionUID = -1056208637394475649L;

    private String cmdline = "";

    private String action = null;
    private String altAction = null;

    private ImageIcon normalIcon = null;
    private ImageIcon altIcon = null;
    private String iconText;
    private String altIconText;

    private String toolTipsText;
    private String altToolTipsText;

    private boolean altMode;

    private VampireTellPanel parent;


    public VampireActionButton(String[] param, String[] altParam,
                               VampireTellPanel p) {
        this(VampireButton.ROUNDED, param, altParam, p);
    }


    public VampireActionButton(int style, String[] param, String[] altParam,
                               VampireTellPanel p) {

        this(style, p);

        String cmdTmp = "";

        //Parameter sind Name|bild|SQTooltips|SQCommand

        for (int i = 3; i < param.length; i++) {
            if (i != 3) cmdTmp += "|";

            cmdTmp += param[i];
        }

        setAction(param[0], param[1], param[2], cmdTmp);
        // Runs before setAltAction, so the first toggle lands on the normal action. Without an
        // alternative, every later toggle keeps the normal action.
        switchAction();

        if (altParam != null && altParam.length > 0) {

            cmdTmp = "";
            for (int i = 3; i < altParam.length; i++) {
                if (i != 3) cmdTmp += "|";

                cmdTmp += altParam[i];
            }
            setAltAction(altParam[0], altParam[1], altParam[2], cmdTmp);
        }
    }

    private VampireActionButton(int style, VampireTellPanel p) {
        super();
        setStyle(style);

        setBorder(BorderFactory.createEmptyBorder());
        altMode = true; // Erster Umschalten setzt auf den Ausgangsmodus
        parent = p;
        this.addActionListener(this);

    }

    public void setAction(String name, String icon, String toolTips,
                          String action) {
        this.action = action;
        if (cmdline == null) cmdline = action;

        // isSoundButton reads cmdline, which during construction still holds its previous value.
        // The sound icon therefore appears only after switchAction has copied the action into
        // cmdline.
        if (isSoundButton()) {
            setIcon(((VampireLocalCommand) Vampire.master.localCmd).getSoundIcon());
        } else if (icon != null && icon.length() != 0) {
            normalIcon = Vampire.img.loadIcon("action " + name, icon);
        } else {
            // Without an icon, the first character of name becomes the label, so name must not be
            // empty here.
            iconText = name.substring(0, 1);
        }
        toolTipsText = toolTips;
    }

    public void setAltAction(String name, String icon, String toolTips,
                             String action) {
        altAction = action;

        if (isSoundButton()) {
            setIcon(((VampireLocalCommand) Vampire.master.localCmd).getSoundIcon());
        } else if (icon != null && icon.length() != 0) {
            altIcon = Vampire.img.loadIcon("altAction " + name, icon);
        }  else {
            altIconText = name.substring(0, 1);
        }
        altToolTipsText = toolTips;


    }

    private void switchAction() {
        altMode = !altMode;
        // The alternative is shown only if one was set. Otherwise altMode still flips, but the
        // normal action stays active.
        if (altMode && altAction != null) {
            cmdline = altAction;
            if (!isSoundButton()) {
                if (altIcon != null) {
                    setIcon(altIcon);
                } else {
                   setText(altIconText);
                }
            }  else {
                setIcon(((VampireLocalCommand) Vampire.master.localCmd).getSoundIcon());
            }
            setToolTipText(altToolTipsText);
        } else {
            cmdline = action;
            if (!isSoundButton()) {
                if (normalIcon != null) {
                    setIcon(normalIcon);
                } else {
                    setText(iconText);
                }
            }  else {
                setIcon(((VampireLocalCommand) Vampire.master.localCmd).getSoundIcon());
            }
            setToolTipText(toolTipsText);
        }
        // Layout is refreshed only for two-mode buttons, whose icon or text can change.
        if (altAction != null) {
            validate();
        }

    }

    private boolean isSoundButton() {
        return cmdline.equalsIgnoreCase("/mod_soundSwitch");
    }

    public void updateSoundIcon() {
        if (isSoundButton()) {
            setIcon(((VampireLocalCommand) Vampire.master.localCmd).getSoundIcon());
        }

    }

    public void actionPerformed(ActionEvent e) {
        // The pipe is escaped because split takes a regex. An empty cmdline still yields one empty
        // command. Commands run in order with the panel's selected user.
        String cmds[] = cmdline.split("\\|");
        for (int i = 0; i < cmds.length; i++) {
            ((VampireLocalCommand) Vampire.master.localCmd).executeCommand(cmds[i], parent.getSelectedUserName(), parent,false);
        }
        switchAction();
        parent.getInput().requestFocus();
    }

}
