/*
 * Gathers settings from an outer parameter source and from property files, and in standalone mode
 * saves and restores per-user files. loadFile appends one parsed file to the list and collects raw
 * context-menu and smiley lines. It returns the names listed under subVampProp so the caller can
 * load them next. The getParameter family resolves a key so that later files override earlier
 * ones. loadProperties and saveProperties move tell-frame layout to and from "<user>.tabs". They
 * move user colors and gender codes to and from "<user>.users", exchanging that data with
 * VampireColorManager.
 */
package de.daltatra.client.vampire;

import java.util.Hashtable;

import de.daltatra.client.Client;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;

public class VampireConfig {
    /**
     * Parsed files in load order; getParameter lets later entries win.
     */
    private Vector properties = new Vector();
    /**
     * Raw matching lines kept in file order across all loaded files, duplicates included.
     */
    private Vector propContextMenuMod = new Vector();
    private Vector propSmileyMod = new Vector();
    private Properties tabProperties;
 
    /**
     * Returns an empty array when the file is missing or reading fails; exceptions are printed,
     * not thrown.
     */
    public String[] loadFile(String propFilename) {
        String[] subProps = new String[0];
        
        if ( !(new File(propFilename)).exists() )
             return (subProps);

        try {
             FileInputStream f = new FileInputStream(propFilename);
             Properties props = new Properties();
             try {
                 props.load(f);
             } finally {
                 f.close();
             }
             // Added before the text scan, so the file's settings still count even if that scan
             // fails.
             this.properties.add(props);
             // Suche nach Kontextmenü
             BufferedReader fr = new BufferedReader(new FileReader(propFilename));
             String line = "";
             while ((line = fr.readLine()) != null) {
                if (line.trim().startsWith("ContextMenuTellMod")) this.propContextMenuMod.addElement(line);
                if (line.trim().startsWith("ContextMenuChanMod")) this.propContextMenuMod.addElement(line);
                if (line.trim().startsWith("ContextMenuRoomMod")) this.propContextMenuMod.addElement(line);
                if (line.trim().startsWith("ContextMenuUserMod")) this.propContextMenuMod.addElement(line);
                if (line.trim().startsWith("SmileyMod")) this.propSmileyMod.addElement(line);
                                        
             }
             String subProp = props.getProperty("subVampProp");
             // For example "a.prop,b.prop" yields {"a.prop","b.prop"}; the names are not trimmed.
             if (subProp!=null && !subProp.trim().equals("")) subProps = subProp.split(",");
             fr.close();

        } catch (Exception ex) {
             ex.printStackTrace();
        }
        return (subProps);
    }

    /**
     * Outside standalone mode tabProperties stays null, so asTabProperties returns false.
     */
    public void loadProperties() {
        if (Client.standAlone) {
			this.loadTabProperties();
			this.loadUsersProperties();
        }
    }
    
    public void saveProperties() {
        if (Client.standAlone) {
			this.saveTabProperties();
			this.saveUsersProperties();
        }
    }
    
    /**
     * Each entry reads "user=color,gender". For example "x=FF0000,F" sets red and the female icon,
     * while "x=,P" sets only the puppet icon. "M", or an image name whose icon fails to load,
     * stores no icon. A missing file or read error leaves the maps unchanged.
     */
    private void loadUsersProperties() {
        try {
            FileInputStream f = new FileInputStream(this.getUserFileName() + ".users");
            Properties props = new Properties();
            props.load(f);
            f.close();
            Enumeration users = props.keys();
            while (users.hasMoreElements()) {
                String user = (String)users.nextElement();
                String str = (String)props.get(user);
                if (str!=null && !str.trim().equals("")) {
                    // Struktur <Hex Farbe>,<Gender M, F, P, oder BildName>
                    String[] infos = str.trim().split(",");
                    if (!infos[0].trim().equals("")) {
                        try {
                            // An invalid color is skipped but the gender field is still processed.
                            VampireColorManager.getInstance().addUserColor(user.trim(), new Color(Integer.parseInt(infos[0].trim(), 16)));
                        } catch (NumberFormatException nfe) {
                            // Ungueltige Farbe wird ignoriert
                        }
                    }
                    if (infos.length > 1 && !infos[1].trim().equals("")) {
                        String gender = infos[1].trim();
                        ImageIcon icon = null;
                        if (gender.equalsIgnoreCase("M")) icon = null;
                        else if (gender.equalsIgnoreCase("F")) icon = Vampire.img.getIcon("iconFemale");
                        else if (gender.equalsIgnoreCase("P")) icon = Vampire.img.getIcon("iconPuppet");
                        else icon = Vampire.img.loadIcon(user, gender);
                        if (icon != null) VampireColorManager.getInstance().addUserIcon(user.trim(), gender, icon);
                    }
                }
            }
        } catch (FileNotFoundException fnfe) {
            // Die Datei wurde nicht gefunden
        } catch (IOException ioe) {
            // Fehler beim Lesen der Datei aufgetreten
        }
    }

    /**
     * Merges the color and gender maps into one two-slot array per user, then writes them as
     * "color,gender".
     */
    private void saveUsersProperties() {
        try {
            Hashtable users = new Hashtable();
            Hashtable userColor = VampireColorManager.getInstance().getUsersColors();
            Enumeration keys = userColor.keys();
            while (keys.hasMoreElements()) {
                String user = (String)keys.nextElement();
                // getRGB puts alpha in the top byte, so an opaque red gives "ffff0000", and
                // dropping two characters leaves "ff0000".
                String color = Integer.toHexString(((Color)userColor.get(user)).getRGB());
                if (color.length() > 6) color = color.substring(2);
                putUserProp(0, user, color, users);
            }

            Hashtable userGender = VampireColorManager.getInstance().getUsersGenders();
            keys = userGender.keys();
            while (keys.hasMoreElements()) {
                String user = (String)keys.nextElement();
                String gender = (String)userGender.get(user);
                putUserProp(1, user, gender, users);
            }
        
            // Struktur <Hex Farbe>,<Gender M, F, P, oder BildName>
            Properties props = new Properties();
            keys = users.keys();
            while (keys.hasMoreElements()) {
                String user = (String)keys.nextElement();
                String[] values = (String[])users.get(user);
                // Null slots become empty text, so a color-only user is written "ff0000," and a
                // gender-only user ",F". The loader reads both back.
                String res = "";
                for (int i=0; i<values.length; i++) {
                    if (values[i] == null) values[i] = "";
                    if (i != 0) res += "," + values[i];
                    else res = values[i];
                }
                props.put(user, res);
            }
            // The whole file is rewritten, so users no longer in either map are dropped.
            FileOutputStream out = new FileOutputStream(this.getUserFileName() + ".users");
            try {
                props.store(out, "Users properties");
            } finally {
                out.close();
            }
        } catch (FileNotFoundException fnfe) {
            // Die Datei wurde nicht gefunden
        } catch (IOException ioe) {
            // Fehler beim Schreiben in die Datei aufgetreten ( zB. write protect )
        }
    }
    
    /**
     * Slot 0 holds the color and slot 1 the gender code; the array is created on the first value
     * for a user.
     */
    private void putUserProp(int idx, String user, String value, Hashtable users) {
        String[] values = (String[])users.get(user);
        if (values == null) {
            values = new String[2];
            users.put(user, values);
        }
        values[idx] = value;
    }

    private void saveTabProperties() {
        try {
           
			// Replaced with a fresh set, so after saving, getTabParameter answers only for the
			// frames open at that moment.
			this.tabProperties = new Properties();
            Enumeration tfs = ((VampireCollectionPanel)Vampire.master.colFrame).tellFrames.elements();
            while (tfs.hasMoreElements()) {
                VampireTellFrame tf = (VampireTellFrame)tfs.nextElement();
                // Keys are "<teller>-<field>", the same form that getTabParameter lookups use.
                this.tabProperties.put(tf.teller + "-Order", String.valueOf(tf.getOrder()));
                this.tabProperties.put(tf.teller + "-Sound", String.valueOf(tf.hasSound()));
                this.tabProperties.put(tf.teller + "-Collect", String.valueOf(tf.isCollect()));
                this.tabProperties.put(tf.teller + "-Width", String.valueOf(tf.getWidth()));
                this.tabProperties.put(tf.teller + "-Height", String.valueOf(tf.getHeight()));
                this.tabProperties.put(tf.teller + "-X", String.valueOf(tf.getX()));
                this.tabProperties.put(tf.teller + "-Y", String.valueOf(tf.getY()));
                this.tabProperties.put(tf.teller + "-Tools", String.valueOf(tf.getToolsPosition()));
            }
            
            FileOutputStream out = new FileOutputStream(this.getUserFileName() + ".tabs");
            try {
                this.tabProperties.store(out, "Vampire Tab Properties");
            } finally {
                out.close();
            }

        } catch (FileNotFoundException fnfe) {
            // Die Datei wurde nicht gefunden
        } catch (IOException ioe) {
            // Fehler beim Schreiben in die Datei aufgetreten ( zB. write protect )
        }
    }
    
	public String getTabParameter(String param)
	{
		// Null until loadTabProperties or saveTabProperties has run, which only happens in
		// standalone mode.
		if (this.tabProperties != null) {
			return (String)this.tabProperties.get(param);
		}
		return null;
	}
	
	private void loadTabProperties() {
		// Created before the file is opened, so a missing file still leaves an empty, non-null
		// set.
		this.tabProperties = new Properties();
		try {
			FileInputStream f = new FileInputStream(this.getUserFileName() + ".tabs");
			try {
				this.tabProperties.load(f);
			} finally {
				f.close();
			}
		} catch (FileNotFoundException fnfe) {
			// Die Datei wurde nicht gefunden
		} catch (IOException ioe) {
			// Fehler beim Lesen der Datei aufgetreten
		}
	}
	
	/**
	 * True once tabs were loaded or saved, even if the set is empty.
	 */
	public boolean asTabProperties() {
		if (this.tabProperties != null) {
			return (true);
		}
		return (false);
	}
	
    public Vector getPropContextMenuMod() {
        return this.propContextMenuMod;
    }
    
    public Vector getPropSmileyMod() {
        return this.propSmileyMod;
    }

    /**
     * For example the value "A,,B" gives "A" for idx 0, null for idx 1 (empty), and null for idx 3
     * (out of range). Elements are not trimmed.
     */
    public String getParameter(String param, int idx) {
        String curr = this.getParameter(param);
        if (curr == null) return null;
        String[] params = curr.split(",");
        if (params.length <= idx) return null;
        curr = params[idx];
        if (curr==null || curr.equalsIgnoreCase("")) curr = null;
        return curr;
    }

    /**
     * The outer source's value is taken first; then each loaded file in order replaces it when its
     * own value is non-blank. For example outer "x", file one "y" and file two blank give "y". A
     * result that is empty is returned as null.
     */
    public String getParameter(String param) {
        String currValue = Vampire.master.med.getParameter(param);
    	if (currValue!=null) currValue = currValue.trim();
        for (int i=0; i<this.properties.size(); i++) {
            Properties prop = (Properties)this.properties.get(i);
            String value = prop.getProperty(param);
            if (value!=null && !value.trim().equals("")) currValue = value.trim();
        }
        if (currValue != null && currValue.equals("")) {
            currValue = null;
        }
        return currValue;
    }
    
    public boolean isParameter(String param) {
        String currValue = this.getParameter(param);
        return (currValue!=null && !currValue.trim().equals(""));
    }
    
    /**
     * -1 stands for missing or non-numeric, so a configured -1 looks the same as no value.
     */
    public int getIntParameter(String param, int idx) {
        try {
            String currValue = this.getParameter(param, idx);
            if (currValue == null || currValue.equals("")) {
                return -1;
            } else {
                return Integer.parseInt(currValue);
            }
        }catch (Exception e){
        }
        return -1;
    }
    
    public int getIntParameter(String param) {
        return this.getIntParameter(param, 0);
    }

    public boolean getBooleanParameter(String param) {
        return this.getBooleanParameter(param, false);
    }

    public boolean getBooleanParameter(String param, int idx, boolean defaultValue) {
        return this.getBooleanValue(this.getParameter(param, idx), defaultValue);
    }
         
    public boolean getBooleanParameter(String param, boolean defaultValue) {
        return this.getBooleanParameter(param, 0, defaultValue);
    }
         
    /**
     * Accepts on/true/1 and off/false/0 in any case; anything else gives the default. For example
     * " false" (from "true, false" at idx 1) is not trimmed and so yields the default.
     */
    public boolean getBooleanValue(String currValue, boolean defaultValue) {
        if (currValue != null && !currValue.equals("")) {
          // Teste es auf erlaubte Werte
          if ( currValue.equalsIgnoreCase("on") || currValue.equalsIgnoreCase("true") || currValue.equalsIgnoreCase("1"))
              return (true);
              else if ( currValue.equalsIgnoreCase("off") || currValue.equalsIgnoreCase("false") || currValue.equalsIgnoreCase("0"))
                        return (false);
                   else return (defaultValue);
        } else {
           // Returniere den Defaultwert
           return (defaultValue);
        }
    }

    public boolean isTabParameter(String param) {
        String currValue = this.getTabParameter(param);
        return (currValue!=null && !currValue.trim().equals(""));
    }
    
    /**
     * Uses the same -1 convention for missing or non-numeric values as getIntParameter.
     */
    public int getIntTabParameter(String param) {
        try {
            String currValue = this.getTabParameter(param);
            if (currValue == null || currValue.equals("")) {
                return -1;
            } else {
                return Integer.parseInt(currValue);
            }
        }catch (Exception e){
        }
        return -1;
    }

    public boolean getBooleanTabParameter(String param) {
        return this.getBooleanTabParameter(param, false);
    }

    public boolean getBooleanTabParameter(String param, boolean defaultValue) {
        return this.getBooleanValue(this.getTabParameter(param), defaultValue);
    }

	/**
	 * Base name for the .tabs and .users files; "VampireMod" is used when no user name is set, and
	 * spaces become underscores, so "a b" gives "a_b".
	 */
	public String getUserFileName()
	{
		String fileName = Vampire.userName;
		if (fileName == null) fileName = "VampireMod";
		return (fileName.replaceAll(" ", "_"));
	}
}
