/*
 * Holds the mod's shared static state (master client, configuration, strings, command handler,
 * screen bounds, minimum window size) and sets it up. init stores the master, builds the command
 * handler, makes sure a strings object exists and reloads the configuration, which everything
 * after it reads. Only on the first call does it redirect output to the error log, print a banner,
 * compute the virtual screen bounds and set the minimum window size. Every call then reapplies the
 * look and feel and, under the tooltip option on older Java, installs a shared popup factory.
 */
package de.daltatra.client.mod;

import de.daltatra.client.Client;
import de.daltatra.client.util.JavaVersionChecker;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import javax.swing.UIManager;

public class ClientMod {

  /* Filename: ClientMod.java
   * Content:  Some static settings/configuration informations for
   *           ClientMod.
   */

  // AKTUELLE VERSION
  public static final String VERSION = "8.1";  

  // MAXIMALE ANZAHL ANGEZEIGTER MENUEPUNKTE im Hautpmenue
  public static final byte MAXMENUS = 99;

  // MAXIMALE ANZAHL EIGENER STARTUP-BEFEHLE
  public static final byte MAXSTARTUPCOMMANDS = 10;

  // MAXIMALE ANZAHL DER HAUPT-FUNKTIONSBUTTONS (Current Tells, Spiel anlegen,...)
  public static final byte MAXBUTTONS = 99;

  // HAUPT-CLIENT
  public static Client master = null;

  // WAR DIES DER ERSTE START
  private static boolean firstStart = true;

  // ZU LADENE CONFIG-FILE
  public static final String configFile = "ClientMod.prop";

  // CLIENTMOD-CONFIG-FILE
  public static ClientModConfigFile cfg = null;

  // CLIENTMOD-STRINGS
  public static ClientModStrings str = null;

  // CLIENTMOD-IMAGES
  public static ClientModImages img = null;

  // Modul zum Bearbeiten der ClientMod-Kommandos
  static public ClientModCommand command = null;

  // Grösse des virtuellen Screens
  static public Rectangle virtualBounds = null;

  // Minimale Fenstergrösse
  static public Dimension minWindowSize = null;

  // Anzahl offener Fenster
  public static int windowCount = 0;

  //***********************************************************************************************

  /**
   * Initialisiert ClientMod
   * @param master Client-Instanz, für die ClientMod geladen wird
   */
  static public void init(Client master) {
    ClientMod.master = master;
    command = new ClientModCommand();

    // ClientMod.str initialisieren - wird an weiterer Stelle groesstenteils wieder
    // ueberschrieben - aber im Fehler fall gleich ein AusgabeString definiert sein
    // und sonst die Variable nicht auf NULL liegen :-)
    if (str == null) str = new ClientModStrings(master);
    
    // Must run before any cfg read below; calling init again therefore picks up config file
    // changes.
    reloadConfig();
    
    if (firstStart) {
      // The flag is cleared first, so the log redirect, banner and bounds calculation happen once
      // per JVM however often init is called.
      firstStart = false;
     
      if (cfg.isSetParameter("errorlog",0)) {
        try {
          PrintStream ps;
          // Index 0 is the log file path and index 1 chooses append mode; autoflush is on, and
          // both stdout and stderr share this stream.
          ps = new PrintStream(new FileOutputStream(cfg.getParameter("errorlog",0),cfg.isSetOn("errorlog",1)),true);
          System.setOut(ps);
          System.setErr(ps);
         
          String str;
          java.util.Calendar cal;
          cal = java.util.Calendar.getInstance();
         
          str = "\n\n";
          str = str+"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n";
          str = str+"++                         ClientMod v"+VERSION+"\n";
          str = str+"+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n";
          // Calendar months are zero-based, hence the +1; fields are not zero-padded, so 9:05:03
          // prints as "9:5:3".
          str = str+"++ Starttime: "+cal.get(java.util.Calendar.DAY_OF_MONTH)+"."+(cal.get(java.util.Calendar.MONTH)+1)+"."+
            cal.get(java.util.Calendar.YEAR)+" "+cal.get(java.util.Calendar.HOUR_OF_DAY)+":"+
            cal.get(java.util.Calendar.MINUTE)+":"+cal.get(java.util.Calendar.SECOND);
          System.out.println(str);
          System.out.println("\n++ Redirecting to errorlog activated: "+cfg.getParameter("errorlog",0));
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
     
      // Informationen ausgeben
      System.out.println("++\n++ ClientMod v"+VERSION+" ("+str.loc.getNation()+"), Java "+System.getProperty("java.version")+"\n++");
      
      // Relies on cfg already loaded by reloadConfig.
      readVirtualBounds();
      minWindowSize = new Dimension(50,50);
    }

    // Setting for LookandFeel
    if (cfg.isSetOn("javastyle")) {
      // With "javastyle" on, the cross-platform Swing look is used, otherwise the native one; a
      // failure only prints a trace and keeps the current look.
      try { UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName()); } catch(Exception e) { e.printStackTrace(); }
    } else {
      try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());      } catch(Exception e) { e.printStackTrace(); }
    }

    // Applies only when tooltips are enabled and JavaVersionChecker.isPossible(1,5) reports false.
    if (cfg.isSetOn("buttonshowtooltips") && !JavaVersionChecker.isPossible(1,5)) {
      // Fensterunabhängige ToolTips
      javax.swing.PopupFactory.setSharedInstance(new javax.swing.PopupFactory() {
        public javax.swing.Popup getPopup(java.awt.Component owner,java.awt.Component contents, int x, int y) {
          // The owning window is the owner itself or its nearest window ancestor.
          java.awt.Window win = (owner instanceof java.awt.Window) ? (java.awt.Window)owner :
            javax.swing.SwingUtilities.getWindowAncestor(owner);
          // Over an inactive window the popup is anchored to the JOptionPane root frame instead,
          // so the tooltip does not depend on that window.
          if (win.isActive()) return super.getPopup(owner, contents, x, y);
          else return super.getPopup(javax.swing.JOptionPane.getRootFrame(), contents, x, y);
        }
      });
    }
  }

  //***********************************************************************************************

  static public void reloadConfig() {
    // A fresh object replaces the old one, so settings from earlier imports are dropped.
    cfg = new ClientModConfigFile(configFile);

    ArrayList arrIgnore;
    arrIgnore = new ArrayList();
    
    // This list of the two import keys is passed to every importFile call.
    arrIgnore.add(new String("import"));
    arrIgnore.add(new String("importuser"));

    if (cfg.isSetParameter("import")) {
      // Laden evtl. weiterer Konfig-Dateien
      int i;
      // Indices are read 0, 1, 2, … and the loop stops at the first unset index, so a gap ends the
      // chain.
      for (i=0;cfg.isSetParameter("import",i);i++) {
        cfg.importFile(cfg.getParameter("import",i),arrIgnore);
      }
    }
  }


  //***********************************************************************************************

  private static void readVirtualBounds() {
    // All four values (x, y, width, height, in Rectangle constructor order) must be integers;
    // otherwise the bounds are computed from the screens.
    if (cfg.isIntParameter("screensize",0) &&
        cfg.isIntParameter("screensize",1) &&
        cfg.isIntParameter("screensize",2) &&
        cfg.isIntParameter("screensize",3)) {
      virtualBounds = new Rectangle(cfg.getIntParameter("screensize",0),
                                    cfg.getIntParameter("screensize",1),
                                    cfg.getIntParameter("screensize",2),
                                    cfg.getIntParameter("screensize",3));
    } else {
      // Every configuration of every device is united into one box, e.g. 1920x1080 at 0,0 plus
      // 1280x1024 at 1920,0 gives 0,0,3200,1080.
      virtualBounds = new Rectangle();
    
      GraphicsEnvironment  ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[]     gs = ge.getScreenDevices();

      for (int j = 0; j < gs.length; j++) {
        GraphicsDevice gd = gs[j];
        GraphicsConfiguration[] gc = gd.getConfigurations();
      
        for (int i = 0; i < gc.length; i++) {
          virtualBounds = virtualBounds.union(gc[i].getBounds());
        }
      }
    }
    
    System.out.println("++ ClientMod: screensize: "+virtualBounds.toString());
  }

  //***********************************************************************************************

}
