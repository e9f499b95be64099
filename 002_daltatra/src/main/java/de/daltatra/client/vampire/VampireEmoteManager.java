package de.daltatra.client.vampire;

import java.util.Hashtable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ImageIcon;

/**
 * <b>Manage smiley</b><br>
 * Tools who give smiley order and actions about "smiley action"
 */
public class VampireEmoteManager {
	private static VampireEmoteManager instance = null;

	private Hashtable smileyByCode = null;

	/**
	 * Parallel to previewSmileyCode: the same index holds the image file of that code.
	 */
	private ArrayList<String> previewSmileyPicture = null;

	private ArrayList<String> previewSmileyCode = null;

	private int nbByPage;

	private int buttonSize = 25;

	public static VampireEmoteManager getInstance() {
		if(instance == null) {
			instance = new VampireEmoteManager();
		}
		return instance;
	}

	/**
	 * Built-in smileys are added first, so a user entry with the same code replaces its icon and
	 * its preview slot.
	 */
	private VampireEmoteManager() {
		smileyByCode = new Hashtable();
		previewSmileyPicture = new ArrayList<String>();
		previewSmileyCode = new ArrayList<String>();
        
		//     		  CODE        FILE            SYSTEM    PREVIEW
		addSmiley(":D", "emo_vhappy.gif", true, true);
		// Shares its image with ":D". Only one code per image file gets a preview button.
		addSmiley("^^", "emo_vhappy.gif", true, false);
		addSmiley(":)", "emo_happy.gif", true, true);
		addSmiley(":-)", "emo_happy.gif", true, false);
		addSmiley(":P", "emo_tongue.gif", true, true);
		addSmiley(":p", "emo_tongue.gif", true, false);
		addSmiley(":(", "emo_sad.gif", true, true);
		addSmiley(";)", "emo_wink.gif", true, true);
		addSmiley(";-)", "emo_wink.gif", true, false);
		addSmiley(":'(", "emo_cry.gif", true, true);
		addSmiley(":-/", "emo_pers.gif", true, true);
		addSmiley(":$", "emo_emb.gif", true, true);
		addSmiley("8|", "emo_cool.gif", true, true);
		addSmiley("8-)", "emo_roll.gif", true, true);
		addSmiley(":o", "emo_shocked.gif", true, true);
		addSmiley(":O", "emo_shocked.gif", true, false);
		addSmiley(":x", "emo_shut.gif", true, true);
		addSmiley(":X", "emo_shut.gif", true, false);

		/* Get user parameter */
		Enumeration e = Vampire.cfg.getPropSmileyMod().elements();
		while(e.hasMoreElements()) {
			String line = (String)e.nextElement();
			if(line.indexOf('=')>=0){
				try {
					// Expects "SmileyMod-<code>=<image>|<preview>". The last '=' splits the line,
					// so the code may itself contain '='. For example
					// "SmileyMod-<3=heart.gif|false" gives code "<3", image "heart.gif" and no
					// preview.
					String code = line.substring("SmileyMod-".length(), line.lastIndexOf('=')).trim();
					String []params = line.substring(line.lastIndexOf('=') + 1).split("\\|"); 
					String imageURI = params[0].trim();
					boolean preview = true;
					if(params.length >  1) {
						preview = Vampire.cfg.getBooleanValue(params[1], true);
					}
					addSmiley(code, imageURI, false, preview);
				} catch(RuntimeException e1) {
					e1.printStackTrace();
				}
			}
		}
		nbByPage = Vampire.cfg.getIntParameter("smileyByPage");
		// Non-positive values fall back to 18 per page.
		if(nbByPage <=0) {
			nbByPage = 18;
		}
		buttonSize = Vampire.cfg.getIntParameter("smileySize");
		// The button size never goes below 25.
		if(buttonSize < 25) {
			buttonSize = 25;
		}
	}

	/** 
	 * Return if <b>sentence</b> is a smiley command<br>
	 * Like ":D"
	 * @param sentence the talk sentence who begin with a smiley code
	 * @return true if the sentence begins with a known smiley code
	 */
	public boolean needCastEmote(String sentence) {
		// Only sentences starting with ':' are checked, so codes such as "^^", ";)" or "8|" never
		// match here.
		if(sentence.startsWith(":")) {
			for(Enumeration enumSmileysCode= getSmileysCode(); enumSmileysCode.hasMoreElements();) {
				String code = (String)enumSmileysCode.nextElement(); 
				if(sentence.startsWith(code)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Add a smiley code, it's a basic method
	 * @param code the smiley code
	 * @param imageURI the file the image
	 * @param drawPreview if this smiley have to be drawing in the preview smiley menu
	 */
	public void addSmiley(String code, String imageURI, boolean drawPreview) {
		// Smileys added through this overload are always non-system.
		addSmiley(code, imageURI, false, drawPreview);
	}

	/**
	 * Add a smiley in list
	 * @param code the smiley code
	 * @param imageURI the file the image
	 * @param system if the smiley is a built-in one
	 * @param preview if this smiley have to be drawing in the preview smiley menu
	 */
	private void addSmiley(String code, String imageURI, boolean system, boolean preview) {
		ImageIcon icon = null;
		if(system) {
			// System and user icons are registered under different key prefixes.
			icon = Vampire.img.loadIcon("systemSmiley " + code, imageURI);
		} else {
			icon = Vampire.img.loadIcon("userSmiley " + code, imageURI);
		}
		smileyByCode.put(code, icon);
		// Re-adding a code first drops its old preview slot, so it moves to the end of the preview
		// or leaves it.
		int idx = previewSmileyCode.indexOf(code);
		if(idx >= 0) {
			previewSmileyCode.remove(idx);
			previewSmileyPicture.remove(idx);
		}
		// At most one preview entry per image file.
		if(preview && !previewSmileyPicture.contains(imageURI)) {
			previewSmileyCode.add(code);
			previewSmileyPicture.add(imageURI);
		}
	}

	/**
	 * Get all smiley code
	 * @return the smiley codes
	 */
	public Enumeration getSmileysCode() {
		return smileyByCode.keys();
	}

	/**
	 * Get the image of a smiley code
	 * @return the image, or null if the code is unknown
	 */
	public ImageIcon getSmileyImage(String code) {
		return (ImageIcon)smileyByCode.get(code);
	}

	/**
	 * Get the smiley codes shown in the preview menu
	 * @return the preview smiley codes
	 */
	public Iterator getPreviewSmileys() {
		return previewSmileyCode.iterator();
	}

	/**
	 * Return the size of a smiley button in the menu
	 * @return the button size
	 */
	public int getButtonSize() {
		return buttonSize;
	}

	/**
	 * The smiley number by menu page
	 * @return the smiley number by page
	 */
	public int getNbByPage() {
		return nbByPage;
	}

	public int getPreviewSmileysSize() {
		return previewSmileyCode.size();
	}
}
