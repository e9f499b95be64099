/*
 * Shows and saves user preferences through the shared COWPreferences.p. start reloads
 * "preferences.prop" into it and puts each setting into its chooser, falling back to a default
 * when a key is missing. "Set" copies the chooser values back, applies the background volume to
 * MenuBoard and calls COWPreferences.save. The resolution is not read from its chooser on "Set".
 * It comes from the field resolution, which dropChange updates.
 */
package de.daltatra.client.board;

import de.daltatra.client.base.COWPreferences;
import de.daltatra.client.board.menucomponents.TextChooser;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Klasse zur Einstellung von Optionen.
 */
public class MenuOptions extends Inputer {
    
		private static final long serialVersionUID = -1536244364507702839L;
    
    int resolution = 0;
    static int[] gross = new int[40];
    
    Properties p;
    
    @Override
		public void start() {
        
        // p refers to the same Properties object as COWPreferences.p, so the values set here are
        // the ones COWPreferences.save writes.
        p = COWPreferences.p;
        
        getChooser("resolution").place.height = 40;
        getChooser("resolution").setChoose(COWPreferences.getDeviceResolutions());
        
        // If loading fails, the error is printed and the settings come from whatever p already
        // held, plus the defaults below.
        try (FileInputStream f = new FileInputStream("preferences.prop")) {
            

            
            p.load(f);
            
            f.close();
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // A non-numeric stored resolution makes parseInt throw, which stops start before the
        // remaining choosers are set.
        resolution               = Integer.parseInt(p.getProperty("resolution", "0"));
        
        getChooser("resolution").setValue(p.getProperty("resolution", "0"));
        
        getChooser("speed").setValue(p.getProperty("speed", "0"));
        getChooser("grafik").setValue(p.getProperty("grafik", "0"));
        
        getChooser("volume").setValue(p.getProperty("volume", "2"));
        getChooser("bgvolume").setValue(p.getProperty("bgvolume", "2"));
        
        getChooser("fullscreen").setValue(p.getProperty("fullscreen", "false"));
        
        
        
        getChooser("animation").setValue(p.getProperty("animation", "1"));
        
        getChooser("waterAni").setValue(p.getProperty("waterAni", "1"));
    }
    
    @Override
		public void buttonExecute(Object[] buttonDef, int toggle) {
        
        if (buttonDef[2].equals("Set")) {
            
            p.setProperty("fullscreen", ""+getChooser("fullscreen").getValue());
            // The saved resolution is the last value picked in dropChange, or the loaded value if
            // the drop-down was never changed.
            p.setProperty("resolution", ""+resolution);
            
            p.setProperty("speed", ""+getChooser("speed").getValue());
            
            p.setProperty("animation", ""+getChooser("animation").getValue());
            
            p.setProperty("grafik", ""+getChooser("grafik").getValue());

            p.setProperty("waterAni", ""+getChooser("waterAni").getValue());
            
            p.setProperty("volume", ""+getChooser("volume").getValue());
            p.setProperty("bgvolume", ""+getChooser("bgvolume").getValue());
            
            
            // bgvolume 0 mutes the music and calls setMainVolume(0.5, true), 1 calls
            // setMainVolume(0.3, false), and 2 calls setMainVolume(1, false). Any other value
            // leaves the music settings unchanged.
            int volbg = Integer.parseInt(p.getProperty("bgvolume"));
            
            if (volbg == 0) {
                
                MenuBoard.musicMute = true;
                MenuBoard.setMainVolume((float)0.5, true);
                
            }
            
            if (volbg == 1) {
                
                MenuBoard.musicMute = false;
                MenuBoard.setMainVolume((float)0.3, false);
                
            }
            
            if (volbg == 2) {
                
                MenuBoard.musicMute = false;
                MenuBoard.setMainVolume(1, false);
                
            }
            
            
            
            // Saving happens after every property has been copied into p.
            COWPreferences.save();
            
            
        }
        
        
        super.buttonExecute(buttonDef, toggle);
        
    }
    
    @Override
		public void dropChange(TextChooser c) {
        
        // Only the "resolution" drop-down is tracked here, and its value must parse as an int.
        if (c.getName().equals("resolution")) {
            System.err.println("res: "+c.getValue());
            resolution = Integer.parseInt(c.getValue());
        }
        
        
    }
    
}
