/*
 * Keeps one shared set of button gradient colors and per-user display settings, and offers a popup
 * palette that edits them. getInstance builds the single instance on first use. Its constructor
 * reads the three button color pairs from Vampire.cfg, so that config must be ready before the
 * first call. showColorChooser remembers the target user and shows the palette. One shared
 * listener applies whichever button was clicked to that user's color or icon and then hides the
 * popup. VampireConfig reads and writes the user maps through the public accessors.
 */
package de.daltatra.client.vampire;

import java.util.Hashtable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class VampireColorManager {

    /**
     * Each pair holds the two ends of one button state, taken from values 0 and 1 of the matching
     * comma-separated config entry.
     */
    private Color buttonColor_Normal1;
    private Color buttonColor_Normal2;
    private Color buttonColor_RollOver1;
    private Color buttonColor_RollOver2;
    private Color buttonColor_Pressed1;
    private Color buttonColor_Pressed2;
    
    /**
     * userColor maps a user name to a Color, userIcon maps it to an ImageIcon, and userGender maps
     * it to the code saved with that icon. The icon and gender maps are always changed together.
     * Hashtable throws NullPointerException on a null key or value, so a null user or color must
     * not reach these maps.
     */
    private Hashtable userColor;
    private Hashtable userIcon;
    private Hashtable userGender;
    
    private JPopupMenu colorChooser;
    /**
     * Set by showColorChooser before the popup opens and read by the listener when a button is
     * clicked.
     */
    private String     selectedUser;
    private ActionListener colorListener;
    
	   /**
	    * Current RGB components that getNextTabColor advances; they start at 51, 102, 255.
	    */
	   private int[] tabListColor = new int[3];
    
    private static VampireColorManager instance;
    
    /**
     * The constructor is lazy, so the first caller triggers the config reads; a malformed hex
     * value there throws NumberFormatException out of this call.
     */
    public final static VampireColorManager getInstance() {
        if (instance==null)
            instance = new VampireColorManager();
        return instance;
    }
    
    private VampireColorManager() {
        tabListColor[0] = 51;
        tabListColor[1] = 102;
        tabListColor[2] = 255;
        
        // getParameter(param, idx) returns null when the value is missing or blank, and
        // decodeColor passes that null through.
        buttonColor_Normal1 = decodeColor(Vampire.cfg.getParameter("button_bgCol", 0));
        buttonColor_Normal2 = decodeColor(Vampire.cfg.getParameter("button_bgCol", 1));
        // The order matters: a missing second value first copies the first, so a single configured
        // color gives a flat button. Both hardcoded defaults are used only when neither value is
        // configured.
        if (buttonColor_Normal2 == null) buttonColor_Normal2 = buttonColor_Normal1;
        if (buttonColor_Normal1 == null) buttonColor_Normal1 = new Color(255,255,255);
        if (buttonColor_Normal2 == null) buttonColor_Normal2 = new Color(180,180,180);
        
        buttonColor_RollOver1 = decodeColor(Vampire.cfg.getParameter("button_rollCol", 0));
        buttonColor_RollOver2 = decodeColor(Vampire.cfg.getParameter("button_rollCol", 1));
        if (buttonColor_RollOver2 == null) buttonColor_RollOver2 = buttonColor_RollOver1;
        if (buttonColor_RollOver1 == null) buttonColor_RollOver1 = new Color(234,251,251);
        if (buttonColor_RollOver2 == null) buttonColor_RollOver2 = new Color(72,72,72);

        buttonColor_Pressed1 = decodeColor(Vampire.cfg.getParameter("button_pressCol", 0));
        buttonColor_Pressed2 = decodeColor(Vampire.cfg.getParameter("button_pressCol", 1));
        if (buttonColor_Pressed2 == null) buttonColor_Pressed2 = buttonColor_Pressed1;
        if (buttonColor_Pressed1 == null) buttonColor_Pressed1 = new Color(0,84,227);
        if (buttonColor_Pressed2 == null) buttonColor_Pressed2 = new Color(149,255,255);
        
        
        userColor = new Hashtable();
        userIcon  = new Hashtable();
        userGender = new Hashtable();
        // "clear" drops the color, and "gender_male" drops both icon and code, so male is stored
        // as no entry at all. The female and puppet commands store an icon with code F or P. Any
        // other command is a palette button whose action command is its hex string, so it is
        // decoded back into a Color.
        this.colorListener = new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
	            if (event.getActionCommand().equalsIgnoreCase("clear")) {
	                removeUserColor(selectedUser);
	            } else if (event.getActionCommand().equalsIgnoreCase("gender_male")) {
	                removeUserIcon(selectedUser);
	            } else if (event.getActionCommand().equalsIgnoreCase("gender_female")) {
	                addUserIcon(selectedUser, "F", Vampire.img.getIcon("iconFemale"));
	            } else if (event.getActionCommand().equalsIgnoreCase("gender_puppets")) {
	                addUserIcon(selectedUser, "P", Vampire.img.getIcon("iconPuppet"));
	            } else {
	                addUserColor(selectedUser, decodeColor(event.getActionCommand()));
	            }
	            // Runs after every branch, so each click closes the popup.
	            colorChooser.setVisible(false);
	        }
        };
    }
    
    /**
     * Each component moves on its own along 0→51→204→0 or 102→153→255→0. From the start
     * (51,102,255) the calls return (204,153,0), then (0,255,51), then (51,0,204), then
     * (204,51,0). Values outside these chains fall to 0.
     */
    public Color getNextTabColor() {
        for (int i=0; i<tabListColor.length; i++) {
            switch (tabListColor[i]) {
                case 0:
                    tabListColor[i] = 51;
                    break;
                case 51:
                    tabListColor[i] = 204;
                    break;
                case 102:
                    tabListColor[i] = 153;
                    break;
                case 153:
                    tabListColor[i] = 255;
                    break;
                case 255:
                    tabListColor[i] = 0;
                    break;
                default:
                    tabListColor[i] = 0;  
            }
        }    
 return( new Color(tabListColor[0],tabListColor[1],tabListColor[2]));
        
    }
    
    /**
     * The action command is the hex string itself, which is how the shared listener learns which
     * color was chosen.
     */
    private VampireButton getColoredButton(String color){
        VampireButton button = new VampireButton(VampireButton.NO_ROUNDED, decodeColor(color));
        button.setActionCommand(color);
        button.addActionListener(this.colorListener);
        button.setHeight(15);
        button.setWidth(15);
        return button;  
    }
    
    public Color getButtonColor_Normal1() {
        return buttonColor_Normal1;
    }
    
    public Color getButtonColor_Normal2() {
        return buttonColor_Normal2;
    }
    
    public Color getButtonColor_Pressed1() {
        return buttonColor_Pressed1;
    }
    
    public Color getButtonColor_Pressed2() {
        return buttonColor_Pressed2;
    }
    
    public Color getButtonColor_RollOver1() {
        return buttonColor_RollOver1;
    }
    
    public Color getButtonColor_RollOver2() {
        return buttonColor_RollOver2;
    }
    
    /**
     * Parses the trimmed text as a base-16 RGB value, giving an opaque color; for example "FF8C00"
     * becomes (255,140,0). It returns null for null or blank text and throws NumberFormatException
     * for non-hex text.
     */
    public static Color decodeColor(String color) {
        if (color == null || color.trim().equals("")) return null;
        return new Color(Integer.parseInt(color.trim(), 16));
    }
    
    /**
     * Same lookup as getUserColor; it returns null when no color is set for the user.
     */
    public Color colorize(String user) {
        return (Color)userColor.get(user);
    }
    
    public void addUserColor(String user, Color color) {
        userColor.put(user, color);
    }
    
    public void removeUserColor(String user) {
        userColor.remove(user);
    }
    
    public Color getUserColor(String user) {
        return (Color)userColor.get(user);
    }
    
    /**
     * The code string is what VampireConfig later saves as the second field of the user's entry.
     */
    public void addUserIcon(String user, String code, ImageIcon icon) {
        userIcon.put(user, icon);
        userGender.put(user, code);
    }
    
    public ImageIcon getUserIcon(String user) {
        return (ImageIcon)userIcon.get(user);
    }
    
    public void removeUserIcon(String user) {
        userIcon.remove(user);
        userGender.remove(user);
    }

    /**
     * The popup holds 24 colour swatches with a tall clear button beside them, and a row of three
     * gender buttons below.
     */
    private void buildColorChooser() {
        colorChooser = new JPopupMenu();
        colorChooser.setPopupSize(new Dimension(115,90));
        JPanel content = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        colorChooser.add(content);
        
        JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        // 4 rows × 6 columns fit exactly the 24 swatches added below.
        JPanel gridColorPanel = new JPanel(new GridLayout(4,6));
        gridColorPanel.add(getColoredButton("FF0000"));
        gridColorPanel.add(getColoredButton("FFFF00"));
        gridColorPanel.add(getColoredButton("00FF00"));
        gridColorPanel.add(getColoredButton("0000FF"));
        gridColorPanel.add(getColoredButton("FF00FF"));
        gridColorPanel.add(getColoredButton("000000"));
        gridColorPanel.add(getColoredButton("C90000"));
        gridColorPanel.add(getColoredButton("FF8C00"));
        gridColorPanel.add(getColoredButton("339966"));
        gridColorPanel.add(getColoredButton("3366FF"));
        gridColorPanel.add(getColoredButton("8D00C9"));
        gridColorPanel.add(getColoredButton("808080"));
        gridColorPanel.add(getColoredButton("FF8080"));
        gridColorPanel.add(getColoredButton("FFCC00"));
        gridColorPanel.add(getColoredButton("99CC00"));
        gridColorPanel.add(getColoredButton("00FFFF"));
        gridColorPanel.add(getColoredButton("E400E4"));
        gridColorPanel.add(getColoredButton("C0C0C0"));
        gridColorPanel.add(getColoredButton("FFC0C0"));
        gridColorPanel.add(getColoredButton("FFFF99"));
        gridColorPanel.add(getColoredButton("C0FFC0"));
        gridColorPanel.add(getColoredButton("99CCFF"));
        gridColorPanel.add(getColoredButton("CC99FF"));
        gridColorPanel.add(getColoredButton("FFFFFF"));
        colorPanel.add(gridColorPanel);
        
        
        VampireButton clearButton = new VampireButton(VampireButton.NO_ROUNDED);
        clearButton.setHeight(60); clearButton.setWidth(20);
        clearButton.setIcon(Vampire.img.getIcon("action Clear"));
        clearButton.setActionCommand("clear");
        clearButton.addActionListener(colorListener);
        colorPanel.add(clearButton);
        content.add(colorPanel);
        
        JPanel genderPanel = new JPanel(new GridLayout(1,3));
        VampireButton male = new VampireButton(VampireButton.ROUNDED_LEFT);
        male.setActionCommand("gender_male"); male.setWidth(35); male.setHeight(20);
        male.setIcon(Vampire.img.getIcon("iconNormal"));
        male.addActionListener(colorListener);
        
        VampireButton female = new VampireButton(VampireButton.NO_ROUNDED);
        female.setActionCommand("gender_female"); female.setWidth(35); female.setHeight(20);
        female.setIcon(Vampire.img.getIcon("iconFemale"));
        female.addActionListener(colorListener);
        
        VampireButton puppets = new VampireButton(VampireButton.ROUNDED_RIGHT);
        puppets.setActionCommand("gender_puppets"); puppets.setWidth(35); puppets.setHeight(20);
        puppets.setIcon(Vampire.img.getIcon("iconPuppet"));
        puppets.addActionListener(colorListener);
        
        genderPanel.add(male); genderPanel.add(female); genderPanel.add(puppets); 
        content.add(genderPanel);
    }
    
    /**
     * selectedUser must be set before the popup can fire any action, otherwise the listener would
     * act on the previous user.
     */
    public void showColorChooser(Component invoker, String userName) {
        if (colorChooser == null) buildColorChooser();
        selectedUser = userName;
        colorChooser.show(invoker, 0, 0);
    }
    
    /**
     * Both getters return the live tables, so callers see and can change the manager's state
     * directly.
     */
    public Hashtable getUsersColors() {
        return userColor;
    }
    
    public Hashtable getUsersGenders() {
        return userGender;
    }
}
