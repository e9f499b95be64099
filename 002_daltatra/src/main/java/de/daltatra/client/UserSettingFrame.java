/*
 * Shows a settings window where the user picks the default account or their own name and password,
 * and a language, then saves the choice to a properties file. localInit builds the widgets on its
 * first call; later calls, made through languageChanged, only re-label them from the localized
 * strings. Button, radio and combo events all arrive in actionPerformed. Picking a language sends
 * a "/language" command through the Client, and the OK button merges the fields into the existing
 * file before closing the window. Any edit of the name field clears the password through the
 * document listener.
 */
package de.daltatra.client;

import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.util.BrowserControl;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UserSettingFrame extends JFrame implements MediaConsumer,DocumentListener,ActionListener
{
  private static final long serialVersionUID = -3904959025151226826L;
  
  Client master;
  JButton butLogOk,butLogRegister;
  JLabel namMsg,pwdMsg,natMsg;
  JTextField nam;
  JPasswordField pwd;
  JComboBox nat,natbsw;
  JRadioButton std,spec;
  ButtonGroup grp;
  String selNation;
  Hashtable entries=new Hashtable();
  boolean bswlang=false;

  protected MediaAppender loc;
  protected String[] localStrings = null;
  /**
   * Count of localized strings read under prefix "t"; localInit and actionPerformed use indices 0
   * to 10, the last two as the saved file's header and the registration URL fallback.
   */
  static final int NUM_TXTS = 11;

   public UserSettingFrame(Client master)
   {
      construct(master);
      setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
   }

   public void construct(Client master)
   {
      this.master = master;
      loc = master.fac.newMediaAppender(this);
      loc.setGlobalDir("");
      languageChanged();
   }
   
   public String getConsumerName() { return "UserSetting"; }
   public void languageChanged() {
     if (loc.chooseLanguage()) {
       localInit();
       repaint();
     }
   }
   /**
    * When the widgets already exist only their texts change and the selected account radio is
    * kept; otherwise the widgets are created, laid out, wired and shown. Both paths return true.
    */
   protected boolean localInit() {
     boolean defaultUser;

     localStrings = loc.getStringsLocal("t",NUM_TXTS);
     Font font = loc.getFontLocal("normalFont");
     setTitle(localStrings[0]);

     String panelName = loc.getName();
     // The appender's name is switched to "Client" only for the icon lookup and restored right
     // after, so later lookups keep this consumer's name.
     loc.setName("Client");
     setIconImage(loc.getImageLocal("mg32x32.gif"));
     loc.setName(panelName);

     if(nam!=null)
     {
       // The default credentials are refilled because the default name may differ in the new
       // language. The name is set before the password because setting the name triggers the
       // listener, which empties the password.
       if (std.isSelected())
       {
         nam.setText(master.med.getParameter("DefaultUser",localStrings[1]));
         pwd.setText(master.med.getParameter("DefaultUser",localStrings[1]).toLowerCase());
       }
       namMsg.setText(localStrings[2]);
       pwdMsg.setText(localStrings[3]);
       natMsg.setText(localStrings[4]);
       std.setText(master.med.getParameter("DefaultUserTitel",localStrings[5]));
       spec.setText(localStrings[6]);
       butLogOk.setText(localStrings[7]);
       butLogRegister.setText(localStrings[8]);
       pack();
       return true;
      }
     JPanel container = new JPanel();
     container.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
     GridBagLayout logBag = new GridBagLayout();
     GridBagConstraints gridConst = new GridBagConstraints();
     container.setBackground(new Color(192,192,192));
     container.setLayout(logBag);

     // The default account is in use when the stored Name equals the DefaultUser parameter, and
     // then both fields are read-only.
     defaultUser=
      master.med.getParameter("Name",master.paramName).equals
      (master.med.getParameter("DefaultUser",localStrings[1]));

     nam=master.fac.newTextField();
     nam.setText(master.med.getParameter("Name",master.paramName));
     nam.setColumns(16);
     nam.setEditable(!defaultUser);

     pwd=master.fac.newPasswordField();
     pwd.setText(master.med.getParameter("Password",master.paramPwd));
     pwd.setColumns(16);
     pwd.setEditable(!defaultUser);

     // Row 0 of langInfo holds language codes and row 1 their display names, giving entries such
     // as "de (Deutsch)"; a missing table leaves both combos empty.
     int countLang = Client.langInfo != null && Client.langInfo[0] != null ? Client.langInfo[0].length : 0;
     DefaultComboBoxModel natMod,natbswMod;

     entries.clear();
     natMod=new DefaultComboBoxModel();
     natbswMod=new DefaultComboBoxModel();

     for(int i=0;i<countLang;i++)
     {
      String entry=Client.langInfo[0][i]+" ("+Client.langInfo[1][i]+")";
      entries.put(Client.langInfo[0][i],entry);
      if(entry.startsWith("bsw-")) natbswMod.addElement(entry); else natMod.addElement(entry);
     }

     nat=master.fac.newComboBox();
     nat.setModel(natMod);

     natbsw=master.fac.newComboBox();
     natbsw.setModel(natbswMod);
     selectNation(master.med.getNation());

     grp=new ButtonGroup();
     std=master.fac.newRadioButton();
     std.setText(master.med.getParameter("DefaultUserTitel",localStrings[5]));
     std.setSelected(defaultUser);
     std.setFont(font);
     grp.add(std);

     spec=master.fac.newRadioButton();
     spec.setText(localStrings[6]);
     spec.setSelected(!defaultUser);
     spec.setFont(font);
     grp.add(spec);

     namMsg=master.fac.newLabel(localStrings[2]);
     pwdMsg=master.fac.newLabel(localStrings[3]);
     natMsg=master.fac.newLabel(localStrings[4]);
     butLogOk=master.fac.newButton(localStrings[7]);
     butLogRegister=master.fac.newButton(localStrings[8]);

     gridConst.gridwidth = 1;
     gridConst.gridheight = 1;
     gridConst.weightx = 0.1;
     gridConst.weighty = 1.0;
     gridConst.fill = GridBagConstraints.HORIZONTAL;
     gridConst.gridx = 0;
     gridConst.gridy = 0;
     container.add(namMsg,gridConst);
     gridConst.gridx = 0;
     gridConst.gridy = 1;
     container.add(pwdMsg,gridConst);
     gridConst.gridx = 0;
     gridConst.gridy = 2;
     container.add(natMsg,gridConst);

     gridConst.weightx = 1.0;
     gridConst.gridx = 1;
     gridConst.gridy = 0;
     container.add(nam,gridConst);
     gridConst.gridx = 1;
     gridConst.gridy = 1;
     container.add(pwd,gridConst);
     gridConst.gridx = 1;
     gridConst.gridy = 2;
     container.add(nat,gridConst);
     // Both combos share one grid cell; selectNation shows and enables only the one holding the
     // current language.
     container.add(natbsw,gridConst);

     gridConst.gridwidth = 1;
     gridConst.gridx = 0;
     gridConst.gridy = 3;
     container.add(std,gridConst);
     gridConst.gridx = 1;
     gridConst.gridy = 3;
     container.add(spec,gridConst);

     gridConst.gridwidth = 2;
     gridConst.gridx = 0;
     gridConst.gridy = 4;
     container.add(butLogOk,gridConst);

     gridConst.gridwidth = 2;
     gridConst.gridx = 0;
     gridConst.gridy = 5;
     container.add(butLogRegister,gridConst);



     getContentPane().removeAll();
     getContentPane().add(container);

     pack();
     setResizable(false);

     // Listeners are attached only after every widget exists and is filled.
     nam.getDocument().addDocumentListener(this);
     nat.addActionListener(this);
     std.addActionListener(this);
     spec.addActionListener(this);
     butLogOk.addActionListener(this);
     butLogRegister.addActionListener(this);

     setLocationRelativeTo(null);

     setVisible(true);
     return true;
   }

   // lang may carry a fallback after ':' which is tried when the first is unknown
   protected void selectNation(String lang)
   {
    String alt="";
    int index;
    index=lang.indexOf(":");
    if(index>-1)
    {
      alt=lang.substring(index+1); lang=lang.substring(0,index);
    }
    // For "de:en" the lookup tries "de" first and recurses with "en" only if "de" has no entry. An
    // unknown code without a fallback leaves both combos and selNation unchanged.
    String entry=(String)entries.get(lang);

    if(entry!=null)
    {
     bswlang=entry.startsWith("bsw-");
     natbsw.setVisible(bswlang); natbsw.setEnabled(bswlang);
     nat.setVisible(!bswlang); nat.setEnabled(!bswlang);
     if(bswlang) natbsw.setSelectedItem(entry); else nat.setSelectedItem(entry);
     // selNation keeps the bare code, the form actionPerformed compares against.
     selNation=lang;
    }
    else
     if(alt.length()>0) selectNation(alt);
   }

  public void actionPerformed(ActionEvent e) {
    Object src=e.getSource(); FileOutputStream f;
    if(src==butLogOk)
    {
     String userPropFilename=master.med.getParameter("UserPropFile", "Daltatra.prop.userSet");
     Properties userProp = new Properties();
     // Existing properties are loaded first so that keys other than Name, Password and Nation
     // survive the rewrite; a read failure is printed and saving continues.
     if(new File(userPropFilename).exists())
      try
      {
       FileInputStream in = new  FileInputStream(userPropFilename);
       try { userProp.load(in); } finally { in.close(); }
      } catch(Exception ex)  {ex.printStackTrace();}

     userProp.setProperty("Name",nam.getText());
     userProp.setProperty("Password",new String(pwd.getPassword()));
     // Nation is stored as the full combo entry, code plus name in parentheses, taken from
     // whichever combo is active.
     userProp.setProperty("Nation", bswlang?(String)natbsw.getSelectedItem():(String)nat.getSelectedItem());
     try
     {
       System.out.println("UserSettingFrame: Saving user settings to '"+userPropFilename+"'...");
       f=new FileOutputStream(userPropFilename);
       try { userProp.store(f, localStrings[9]); } finally { f.close(); }
     } catch(Exception ex) {ex.printStackTrace();}
     // The window closes even when writing failed.
     dispose();
    }
    if(src==butLogRegister)
    {
      BrowserControl.init();
      BrowserControl.displayURL(master.med.getParameter("RegistrationURL",localStrings[10]));
    }
    if(src==nat)
    {
     String code=(String)nat.getSelectedItem();
     // Strips the display name, so "de (Deutsch)" gives "de"; the command goes out only when the
     // code differs from the current one.
     code=code.substring(0,code.indexOf(" ("));
     if(!code.equals(selNation))
     {
      selNation=code;
      master.sendString("/language "+selNation);
     }
    }
    if(src==std)
    {
     // The default account's password is its name in lower case. The name is set first because the
     // name's listener empties the password.
     nam.setEditable(false); pwd.setEditable(false);
     nam.setText(master.med.getParameter("DefaultUser",localStrings[1]));
     pwd.setText(master.med.getParameter("DefaultUser",localStrings[1]).toLowerCase());
     repaint();
    }
    if(src==spec)
    {
     nam.setEditable(true); pwd.setEditable(true);
     nam.setText(master.med.getParameter("Name",master.paramName));
     pwd.setText(master.med.getParameter("Password",master.paramPwd));
     repaint();
    }
  }

  /**
   * Any change to the name invalidates the password, so each document event empties it.
   */
  public void changedUpdate(DocumentEvent e) {pwd.setText("");}
  public void insertUpdate(DocumentEvent e) {pwd.setText("");;}
  public void removeUpdate(DocumentEvent e) {pwd.setText("");;}
}
