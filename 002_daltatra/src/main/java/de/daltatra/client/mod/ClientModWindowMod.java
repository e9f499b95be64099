/*
 * Builds the input strip of a chat window and applies per-window settings from the ClientMod
 * configuration. The strip holds the given input component in the centre and, when enabled for the
 * window's kind, a row of buttons read from the configuration. Each button can have up to two
 * label/command pairs. actionPerformed runs the active command according to its leading prefix
 * character and then flips the button to its other pair. The constructor casts the parent to
 * ClientModWindow, loads the configuration if none is loaded yet, and fills the static screen
 * bounds and minimum window size. Those two statics are shared by every instance. For tell frames
 * it also decides whether the conversation moves into a collection. setTellFrameSizePos and the
 * parent helpers choose between a collection panel and a tell frame for the text area and the
 * input field.
 */
package de.daltatra.client.mod;

import de.daltatra.client.Client;
import de.daltatra.client.CollectionPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * AWT panel that also serves as the single ActionListener for all of its buttons; actionPerformed
 * tells the buttons apart by object identity.
 */
public class ClientModWindowMod extends Panel implements ActionListener {
    private static final long serialVersionUID = -753454891775862581L;
    /**
     * Number of consecutively numbered buttons found by the last createInputPanel run that built
     * buttons; it sizes all the per-button arrays and bounds the search loop in actionPerformed.
     */
    private int buttonCount = 0;
    /**
     * Indexed [button][slot], where slot 0 is the primary definition and slot 1 the optional
     * alternate; an unused alternate holds empty strings, as do buttonCmd and buttonPic.
     */
    private String[][] buttonName;
    private String[][] buttonCmd;
    private String[][] buttonPic;
    /**
     * Prefix for icon files; createImageIcon loads by the bare path while this is empty, and
     * createInputPanel sets it before the first icon is loaded.
     */
    private String iconPath = "";
    /**
     * Active slot (0 or 1) for each button; it picks which command runs and which label or icon is
     * shown.
     */
    private int [] buttonCurrentCmd;
    private JButton[] button;                     // Buttons in tellFrames/main
    /**
     * Set by the constructor through a cast, so a parent that is not a ClientModWindow throws
     * ClassCastException there.
     */
    private ClientModWindow parent = null;
    /**
     * Runs the "/mod_" and "/mod-" client commands that actionPerformed dispatches with the '*'
     * prefix.
     */
    private ClientModCommand commandMod = null;

    
    /****************************************************************
    *****************************************************************
    **
    **   Allgemeines 
    **
    *****************************************************************
    *****************************************************************/
    
    /** Returns an ImageIcon, or null if the path was invalid. */
    protected ImageIcon createImageIcon(String path,
                                               String description) {
        // Looks up the cache first; only an icon that is freshly loaded gets the description and a
        // log line, while a cached icon is returned unchanged.
        ImageIcon icon;

        // mit dem Dateinamen Icon aus dem Cache holen
        if (ClientMod.img.existsIcon(path)) {
            // Icon im Cache gefunden
            icon = ClientMod.img.getIcon(path);
        }
        else {
            // Icon neu erzeugen
            if (iconPath.length() == 0) 
            {
                // With no icon directory configured yet, the path is handed to the loader as it
                // is.
                icon = ClientMod.img.loadIconLocal(path);
            }
            else 
            {
                icon = ClientMod.img.loadIcon2Local(iconPath, path);
            }

            // A null icon is still returned to the caller; the error log below is the only signal.
            if (icon != null) {
                // Icon wurde geladen

                icon.setDescription(description);

                // The logged name is iconPath plus path, for example "ClientMod/icons/" +
                // "send.png".
                System.out.println("++ ClientModWindowMod: Icon loaded: " + iconPath + path + " (" + icon.getIconWidth() + ", " + icon.getIconHeight() + ") " + icon.getDescription());
            }
            else {
                System.err.println("++ ClientModWindowMod: file not found: " + iconPath + path);
            }
        }

        return icon;
    }
    


    /****************************************************************
    *****************************************************************
    **
    **   Konstruktoren
    **
    *****************************************************************
    *****************************************************************/
    public ClientModWindowMod (Component parent)
    {
        super ();
        // The parent must be assigned before init, because init and every type query (isChannel,
        // isTell, isMainChat) read it.
        this.parent = (ClientModWindow)parent;
        // A new command runner is created for each panel; it is used only by the '*' branch of
        // actionPerformed.
        this.commandMod = new ClientModCommand();
        init();
    }

    /**************************************************************
    **
    **   init
    **
    **************************************************************/
    
    private void init() {
        // The config null check comes first, because every later step reads ClientMod.cfg.
        System.out.println("++ ClientModWindowMod: " + parent.toString());
        
        if (ClientMod.cfg == null)
        { ClientMod.reloadConfig(); }

        // minWindowSize is static, so the first instance fixes the 50x50 minimum for all later
        // windows; isInVirtualBounds and isMinWindowSize both read it.
        if (minWindowSize == null)
        {
            minWindowSize = new Dimension(50,50);
        }
        
        // virtualBounds is also static and is read only once; readVirtualBounds always leaves it
        // non-null.
        if (virtualBounds == null)
        {
            readVirtualBounds();
        }
        
        // The look and feel is set process-wide on every construction; "javastyle" selects the
        // cross-platform look, otherwise the system look is used.
        if (ClientMod.cfg.isSetOn("javastyle"))
        {
          try {
             UIManager.setLookAndFeel(
                UIManager.getCrossPlatformLookAndFeelClassName());
          } catch (Exception e) { e.printStackTrace(); }
        }
        else
        {
            try
            {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) { e.printStackTrace(); }
        }

        if (ClientMod.cfg.isSetOn("buttonshowtooltips"))
        {
            // Replaces the shared PopupFactory for the whole process, so every tooltip goes
            // through it. When the owner's window is not active, the popup is created against the
            // JOptionPane root frame instead of the owner.
            PopupFactory.setSharedInstance(new PopupFactory() {
                @Override
                public Popup getPopup(Component owner, Component contents, int x, int y) {
                    Window win  = SwingUtilities.getWindowAncestor(owner);
                    if (win.isActive())
                    {
                        return super.getPopup(owner, contents, x, y);   
                    }
                    else
                    {
                        return super.getPopup(JOptionPane.getRootFrame(),
                            contents, x, y);                     
                    }
                }
            });       
        }

        // Collectiontest (Tellframe)
        if (parent instanceof ClientModTellFrame)
        {
            // Only tell frames take part in automatic collection; the other parent kinds skip this
            // block.
            ClientModTellFrame tf = (ClientModTellFrame)parent;

            // Check automatic Collection
            String channel = tf.teller;
            // The collection marker is stripped first, so a tell frame that is already in a
            // collection compares by its plain name.
            if (channel.startsWith(CollectionPanel.MARKER))
            { channel = channel.substring(CollectionPanel.MARKER.length()); }
            // For channels the first two characters are skipped when comparing. Matching against
            // setTellFrameSizePos, which builds channel tellers as "C " + keyword, a teller "C
            // news" compares as "news".
            int start = 0; 
            if (isChannel())
            {
                start = 2;
            }
            String param = "tellto";
            if (isChannel())
            {  param = "channelto"; }
            boolean toCollect = false;
            // Reads the list parameter "tellto"+"collect" or "channelto"+"collect" entry by entry
            // until an index is unset; "*" matches every name.
            for (int i=0; ClientMod.cfg.isSetParameter(param+"collect", i);i++)
            {
                if (ClientMod.cfg.getParameter(param+"collect", i).equals(channel.substring(start))
                  || ClientMod.cfg.getParameter(param+"collect", i).equals("*"))     
                {
                    toCollect = true;
                    break;
                }
            }
            // A matching "...window" entry overrides collection. For example, channeltocollect "*"
            // together with channeltowindow "news" collects every channel except news.
            for (int i=0; ClientMod.cfg.isSetParameter(param+"window", i);i++)
            {
                if (ClientMod.cfg.getParameter(param+"window", i).equals(channel.substring(start))
                  || ClientMod.cfg.getParameter(param+"window", i).equals("*"))     
                {
                    toCollect = false;
                    break;
                }
            }
            
            if (toCollect)
            {
                // Passes the name with the marker removed but with any channel prefix still in
                // place.
                tf.toColFrame(channel);
            }
        }
    }


    /**************************************************************
    **
    **   Inputfeld mit Buttons anlegen/ersetzen
    **
    **************************************************************/
    public void createInputPanel(Component input)
    {
        // Rebuilds the panel from scratch each time: removeAll drops the old input and button row,
        // then the new input is placed in the centre.
        System.out.println("createInputPanel(): count=" + getComponents().length + " classname=" + input.getClass().getName()); 
        removeAll();
        setLayout(new BorderLayout());
        add(input, "Center");

        // Config testen
        if ((ClientMod.cfg.isSetOn("tellbuttons") && isTell())
         ||  (ClientMod.cfg.isSetOn("channelbuttons") && isChannel())
         ||  (ClientMod.cfg.isSetOn("mainbuttons") && isMainChat())) {
            // Exactly one of the three window kinds picks the config key stem; the matching
            // "...buttons" switch must be on for any buttons to be built.
            String label = new String("");
            if (isChannel())
            {
                label = "channelbutton";
            }
            else if (isTell())
            {
                label = "tellbutton";
            }
            else if (isMainChat())
            {
                label = "mainbutton";
            }
            
            // The font comes from "<stem>font": index 0 is the family (default Arial) and index 1
            // the point size (default 8). The size must parse as an integer.
            Font buttonFont =
                new Font ((ClientMod.cfg.isSetParameter(label+"font", 0))
                    ? ClientMod.cfg.getParameter(label+"font", 0)
                    : "Arial", Font.PLAIN,
                    (ClientMod.cfg.isSetParameter(label+"font", 1))
                        ? Integer.parseInt(ClientMod.cfg.getParameter(label+"font", 1))
                        : 8
                );
            // Button keys take the form "<stem>_N" with N starting at 1, for example
            // "tellbutton_1".
            label += "_";
            buttonCount = 0;
            // Counting stops at the first N that lacks either a name (index 0) or a command (index
            // 1). With _1, _2 and _4 defined, buttonCount is 2 and _4 is ignored.
            while (ClientMod.cfg.isSetParameter(label + (buttonCount+1), 0)
                   && ClientMod.cfg.isSetParameter(label+(buttonCount+1), 1)) {
                buttonCount++;
            }
            Panel buttonPanel = null;
            // FlowLayout keeps each button at its preferred size, packed to the left with no gaps;
            // GridLayout makes one row of equally wide cells.
            if (ClientMod.cfg.isSetOn("buttonoptimalsize"))
            {
                buttonPanel = new Panel(new FlowLayout(FlowLayout.LEFT,0,0));
            }
            else
            {
                buttonPanel = new Panel(new GridLayout(1, buttonCount));
            }
            // All five arrays are replaced together, so every index below buttonCount refers to
            // the same button in each of them.
            button = new JButton[buttonCount];
            buttonName = new String[buttonCount][2];
            buttonCmd  = new String[buttonCount][2];
            buttonPic  = new String[buttonCount][2];
            buttonCurrentCmd = new int[buttonCount];
            String strName;
            String strPic;
            String [] str;
            // The separator between label and icon file defaults to ":" unless "iconseparator" is
            // set.
            String iconseparator = new String(":");
            if (ClientMod.cfg.isSetParameter("iconseparator"))
            { iconseparator = ClientMod.cfg.getParameter("iconseparator"); }
            
            for (int i = 0; i < buttonCount; ++i) {
                // Daten des ersten Buttons einlesen
                strName = new String(ClientMod.cfg.getParameter(label + (i + 1), 0));
                strPic  = new String("");
                // A name like "Label:pic.png" becomes the label "Label" and the icon "pic.png".
                // The separator is matched literally.
                if (strName.indexOf(iconseparator) >= 0)
                {
                    // The -1 limit keeps a trailing empty piece, so "Label:" gives an empty
                    // picture and stays a text button. Any pieces after the second are dropped, so
                    // "A:b.png:x" gives the label "A" and the icon "b.png".
                    str = strName.split(Pattern.quote(iconseparator), -1);
                    strName = str[0];
                    strPic  = str[1];
                }
                buttonName[i][0] = new String(strName);
                // Index 1 of the button key is the primary command; its first character is the
                // prefix that actionPerformed dispatches on.
                buttonCmd[i][0]  = new String(ClientMod.cfg.getParameter(label + (i + 1), 1));
                buttonPic[i][0]  = new String(strPic);
                buttonCurrentCmd[i] = 0;                
                // Set on every pass to the same value: the configured directory plus "/", or
                // "ClientMod/icons/". This happens before createImageIcon is first called below.
                if (ClientMod.cfg.isSetParameter("iconpath"))
                    iconPath = ClientMod.cfg.getParameter("iconpath")+"/";
                else
                    iconPath = "ClientMod/icons/";
                
                // Wenn die Daten des zweiten Buttons existieren, diese einlesen
                if  (ClientMod.cfg.isSetParameter(label + (i + 1), 2)
                     && ClientMod.cfg.isSetParameter(label + (i + 1), 3)) {
                    strName = new String(ClientMod.cfg.getParameter(label + (i + 1), 2));
                    strPic = new String("");
                    if (strName.indexOf(iconseparator) >= 0)
                    {
                        str = strName.split(Pattern.quote(iconseparator), -1);
                        strName = str[0];
                        strPic  = str[1];
                    }
                    buttonName[i][1] = new String(strName);
                    buttonCmd[i][1]  = new String(ClientMod.cfg.getParameter(label + (i + 1), 3));
                    buttonPic[i][1]  = new String(strPic);
                }
                else {
                    // Empty alternates keep actionPerformed from toggling, because it needs a
                    // command of more than one character.
                    buttonName[i][1] = new String("");
                    buttonCmd[i][1]  = new String("");
                    buttonPic[i][1]  = new String("");  
                }

                // Button erzeugen
                // - Tooltip-Versatz fuer die Appletversion
                
                final int appletOfsY = (Client.standAlone) ? 0:20; 
                
                // A picture takes precedence over the label; the label is then shown only in the
                // tooltip.
                if (buttonPic[i][0].length() > 0)
                {
                    ImageIcon icon = createImageIcon(buttonPic[i][0], "icon");
                    button[i] = new JButton (icon) {
                        private static final long serialVersionUID = 7502354692078780459L;

                        // Puts the tooltip above the button: y is -35 in the standalone client and
                        // -55 otherwise.
                        public Point getToolTipLocation(MouseEvent e) {
                            return new Point(10, -35 - appletOfsY);
                        }      
                    };                 
                }
                else
                {
                    // The label is copied into a final local so the anonymous subclass can be
                    // built with it.
                    final String name = buttonName[i][0];
                    button[i] = new JButton (name) {
                        private static final long serialVersionUID = -6195902050755126034L;

                        public Point getToolTipLocation(MouseEvent e) {
                            return new Point(10, -35 - appletOfsY);
                        }     
                    };                    
                }

                // Button konfigurieren und ggf. Tooltip aktivieren
                button[i].setFont(buttonFont);
                // The small fixed margin keeps text buttons compact at the default 8-point font.
                button[i].setMargin(new Insets(2, 2, 2, 2));
                // This panel is the listener for every button it creates.
                button[i].addActionListener(this);

                if (ClientMod.cfg.isSetOn("buttonshowtooltips"))
                {
                    // The tooltip shows the bold label on one line and the raw command, prefix
                    // included, on the next.
                    button[i].setToolTipText("<html><b>" + buttonName[i][0] + "</b><br>" + buttonCmd[i][0] + "</html>");
                }
                buttonPanel.add(button[i]);
            }
            // Any value other than West, South or North, ignoring case, puts the buttons on the
            // East side.
            String buttonPos = ClientMod.cfg.getParameter("buttonposition");
            if (buttonPos.equalsIgnoreCase("West"))
            {
                add(buttonPanel, "West");                       
            }
            else if (buttonPos.equalsIgnoreCase("South"))
            {
                add(buttonPanel, "South");            
            }
            else if (buttonPos.equalsIgnoreCase("North"))
            {
                add(buttonPanel, "North");            
            }       
            else // default East
            {
                add(buttonPanel, "East");
            } 
        }
    }

    /**
     * The whole strip is the input component that the parent window embeds.
     */
    public Panel getInputComponent()
    {
        return this;
    }
    
    /**
     * Removes the current text field and button panel, then rebuilds through createInputPanel,
     * which clears the panel and re-reads the configuration.
     */
    public void setInputField(Component input, String location)
    {
        Component oldInput = getInputField();
        Component oldButtons = getInputButtons();
        if (oldInput != null)
        { remove(oldInput); }
        if (oldButtons != null)
        { remove(oldButtons); }
        createInputPanel(input);
    }
    
    public Component getInputField()
    {
        // Returns the first child that is a java.awt.TextField, or null; a Swing text component
        // passed as input is not found here.
        Component[] pl = getComponents();
        for (int i=0; i<pl.length; i++)
        {
            if (pl[i] instanceof TextField)
                return pl[i];
        }
        return null;
    }
    
    /**
     * Returns the first Panel child in add order, or null; normally this is the button row, which
     * is an AWT Panel.
     */
    public Component getInputButtons()
    {
        Component[] pl = getComponents();
        for (int i=0; i<pl.length; i++)
        {
            if (pl[i] instanceof Panel)
                return pl[i];
        }
        return null;
    }
    
    
    /**************************************************************
    **
    **   Fenstergroesse/Position aus Config setzen
    **
    **************************************************************/
    private static int windowCount = 0;
    /**
     * Only tell and channel windows are handled; the else branch returns even though the outer
     * check already excludes other kinds. Explicit entries come first; defaults are applied only
     * for whatever the entries left unset.
     */
    public void setTellFrameSizePos()
    {
        if (isTell() || isChannel())
        {
            String label   = new String("");
            String prefix  = new String("");
            if (isChannel())
            {
                label = "channel";
                prefix = "C ";
            }
            else if (isTell())
            {
                label = "tell";
                prefix = "";
            }
            else
            {
                return;
            }

            // These flags track whether an explicit entry applied a position or a size; if not,
            // the defaults below fill it in.
            boolean posChanged = false;
            boolean sizeChanged = false;
            Enumeration enu = ClientMod.cfg.propertyNames();
            // Scans every config key for ones named "tell_..." or "channel_..." whose index 0
            // equals this window's teller after the prefix is added. For channels the prefix is "C
            // ", so a keyword "news" matches the teller "C news".
            while (enu.hasMoreElements()) {
                String param = (String)enu.nextElement();
                if (!param.startsWith(label + "_"))
                {
                    continue;
                }
                String keyword = ClientMod.cfg.getParameter(param, 0);
                if (!getTellParent().teller.equals(prefix + keyword))
                {
                    continue;
                }

                // Position setzen
                if (   ClientMod.cfg.isIntParameter(param, 1)
                    && ClientMod.cfg.isIntParameter(param, 2)) {
                    int posx = ClientMod.cfg.getIntParameter(param, 1);
                    int posy = ClientMod.cfg.getIntParameter(param, 2);
                    if (isInVirtualBounds(posx, posy))   
                    {
                        ((Component)parent).setLocation(posx ,posy);
                        posChanged = true;
                    }
                    else
                    {
                        // An out-of-range position is reported in the window's text area using
                        // message wm[0] with x, y and the bounds, and the window is left where it
                        // is.
                        getParentTextArea().appendText("\n"+ClientMod.master.localCmd.DateTime()+"++ "+ ClientModPrintf.format(ClientMod.str.wm[0],new String[] {String.valueOf(posx), String.valueOf(posy), virtualBounds.toString()}));
                    }
                }

                // Groesse setzen
                if (   ClientMod.cfg.isIntParameter(param, 3)
                    && ClientMod.cfg.isIntParameter(param, 4)) {
                    int width  = ClientMod.cfg.getIntParameter(param, 3);
                    int height = ClientMod.cfg.getIntParameter(param, 4);
                    if (isMinWindowSize(width, height))
                    {
                        ((Component)parent).setSize(width, height);  
                        sizeChanged = true;
                    }  
                    else
                    {
                        getParentTextArea().appendText("\n"+ClientMod.master.localCmd.DateTime()+"++ "+ ClientModPrintf.format(ClientMod.str.wm[1],new String[] {String.valueOf(width), String.valueOf(height), String.valueOf(minWindowSize.getWidth()), String.valueOf(minWindowSize.getHeight())}));
                    }
                }
                
                // Farben setzen
                if (ClientMod.cfg.isColorParameter(param, 5)) {
                    getParentTextArea().setForeground (ClientMod.cfg.getColorParameter(param, 5));
                }
                if (ClientMod.cfg.isColorParameter(param, 6)) {
                    getParentTextArea().setBackground (ClientMod.cfg.getColorParameter(param, 6));
                }
                if (ClientMod.cfg.isColorParameter(param, 7)) {
                    getParentInput().setForeground (ClientMod.cfg.getColorParameter(param, 7));
                }
                if (ClientMod.cfg.isColorParameter(param, 8)) {
                    getParentInput().setBackground (ClientMod.cfg.getColorParameter(param, 8));
                }
                // Only the first matching entry is applied.
                break;
            }
            if (!posChanged)
            {
                // Defaultposition erzeugen
                if (   ClientMod.cfg.isIntParameter(label + "default", 0)
                    && ClientMod.cfg.isIntParameter(label + "default", 1)) {
                    // windowCount is static and cascades default positions across all windows. The
                    // check uses the value before the increment, so offsets run 20, 40, ... 420
                    // and then drop to 0. For example, a stored 21 becomes 22 and is reset to 0.
                    if (windowCount++ > 20)
                    {
                        windowCount = 0;
                    }
                    int posx = ClientMod.cfg.getIntParameter(label + "default", 0) + windowCount*20;
                    int posy = ClientMod.cfg.getIntParameter(label + "default", 1) + windowCount*20;
                    // A default position outside the bounds is skipped silently, unlike an
                    // explicit entry, which produces a message.
                    if (isInVirtualBounds(posx, posy))
                        ((Component)parent).setLocation(posx, posy);
                }                    
            }

            if (!sizeChanged)
            {
                // Defaultgroesse erzeugen
                if (   ClientMod.cfg.isIntParameter(label + "default", 2)
                    && ClientMod.cfg.isIntParameter(label + "default", 3)) {
                    int width  = ClientMod.cfg.getIntParameter(label + "default", 2);
                    int height = ClientMod.cfg.getIntParameter(label + "default", 3);
                    // Default size indices 2 and 3 use the same strictly-greater rule as
                    // isMinWindowSize, but a rejected size gives no message.
                    if (  width > minWindowSize.getWidth() 
                       && height > minWindowSize.getHeight())
                    {
                        ((Component)parent).setSize(width, height);
                    }
                }
            }
        }
    }


    /****************************************************************
    *****************************************************************
    **
    **   globale Bounds
    **
    *****************************************************************
    *****************************************************************/ 
    static private Rectangle virtualBounds = null;
    private static Dimension minWindowSize = null;
    public Rectangle getVirtualBounds()
    {
        return virtualBounds;
    }
    private void readVirtualBounds()
    {
        // All four "screensize" indices (x, y, width, height) must be integers to override
        // detection; otherwise the bounds are detected.
        if (!ClientMod.cfg.isIntParameter("screensize", 0)
                || !ClientMod.cfg.isIntParameter("screensize", 1)
                || !ClientMod.cfg.isIntParameter("screensize", 2)
                || !ClientMod.cfg.isIntParameter("screensize", 3))
        {    
            // The detected bounds are the union of the bounds of every configuration of every
            // screen device, which covers multi-monitor layouts.
            virtualBounds = new Rectangle();
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            for (int j = 0; j < gs.length; j++) 
            { 
                GraphicsDevice gd = gs[j];
                GraphicsConfiguration[] gc = gd.getConfigurations();
                for (int i=0; i < gc.length; i++) 
                {
                    virtualBounds = virtualBounds.union(gc[i].getBounds());
                }
            }
        }
        else
        {
            virtualBounds = new Rectangle(ClientMod.cfg.getIntParameter("screensize", 0),
                    ClientMod.cfg.getIntParameter("screensize", 1),
                    ClientMod.cfg.getIntParameter("screensize", 2),
                    ClientMod.cfg.getIntParameter("screensize", 3));
        }
        System.out.println("++ ClientModWindowMod: screensize: "+virtualBounds.toString());
    }
    public boolean isInVirtualBounds(int posx, int posy)
    {
        // Before the bounds are read, every position is rejected.
        if (virtualBounds == null)
            return false;
        
        // Accepts x from bounds.x minus the minimum width up to, but not including, bounds.x
        // plus the bounds width, and the same for y. With bounds 0,0,1920,1080 and a 50x50
        // minimum, x runs from -50 to 1919.
        if ((posx >= virtualBounds.getX()-minWindowSize.getWidth()) 
           && (posx < virtualBounds.getX()+virtualBounds.getWidth())
           && (posy >= virtualBounds.getY()-minWindowSize.getHeight())
           && (posy < virtualBounds.getY()+virtualBounds.getHeight()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Uses strict comparison on both axes and rejects everything while minWindowSize is unset.
     */
    public boolean isMinWindowSize(int width, int height)
    {
        if (minWindowSize == null)
            return false;
        
        if ((width > minWindowSize.getWidth()) 
           && (height > minWindowSize.getHeight()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**************************************************************
    **
    **   ermittle Fenstervater
    **
    **************************************************************/
    public boolean isChannel()
    {
        // The window kind is taken from the parent; the three queries are tested in a fixed order
        // elsewhere, channel before tell in most places.
        if (parent.isChannel())
        { return true; }
        else
        { return false; }
    }
    public boolean isTell()
    {
        if (parent.isTell())
        { return true; }
        else
        { return false; }
    }
    public boolean isMainChat()
    {
        if (parent.isMainChat())
        { return true; }
        else
        { return false; }
    }

    /** Diese Methode prueft, ob der parent ein Kollectionpanel ist
     */
    public boolean isWindowCollectionPanel()
    {
        // A collection panel holds a chat inside another window, so input and text area are then
        // taken from the panel instead of a tell frame.
        if (parent instanceof ClientModCollectionPanel)
        { return true; }
        else
        { return false; }
    }
    
    /** Diese Methode liefert ein Kollectionpanel als parent
     * @return CollectionPanle or null
     */
    private ClientModCollectionPanel getMainParent()
    {
        // Returns null unless the parent is a collection panel; callers check
        // isWindowCollectionPanel first.
        if (parent instanceof ClientModCollectionPanel)
        {
            return (ClientModCollectionPanel)parent;
        }
        else
        {
            return null;
        }        
    }

    /** Diese Methode liefert ein Tellframe als parent
     * @return ClientModTellFrame or null
     */    
    private ClientModTellFrame getTellParent()
    {
        // Returns null unless the parent is a tell frame.
        if (parent instanceof ClientModTellFrame)
        { return (ClientModTellFrame)parent; }
        else
        { return null; }
    }    
    
    /** Diese Methode liefet das Inputfeld vom FensterVater (kann
     * auch im anderen Fenster liegen
     */
    private Component getParentInput()
    {
        // The collection panel check comes first, so a collection panel that is also a channel or
        // tell still uses the panel's input; a plain main chat gets null.
        if (isWindowCollectionPanel())
            return getMainParent().input;
        else if (isChannel() || isTell())
            return getTellParent().input;
        else
            return null;
    }

    /** Diese Methode liefet die Textarea vom FensterVater (kann
     * auch im anderen Fenster liegen
     */
    private ClientModTextArea getParentTextArea()
    {
        // Follows the same order as getParentInput; the casts assume the text area is a
        // ClientModTextArea.
        if (isWindowCollectionPanel())
            return (ClientModTextArea)getMainParent().textArea;
        else if (isChannel() || isTell())
            return (ClientModTextArea)getTellParent().textArea;
        else
            return null;
    }
    
    /**************************************************************
    **
    **   Action (Buttons)
    **
    **************************************************************/
    public void actionPerformed(ActionEvent evt) {
        // Finds the clicked button by identity among the current buttons; a command shorter than
        // two characters is ignored. The method returns after handling the first match.
        Object src = evt.getSource();
        int lastButtonIndex = buttonCount;
        
        for (int i = 0; i < lastButtonIndex; ++i) {
            if (src == button[i] && buttonCmd[i][buttonCurrentCmd[i]].length() > 1) {
                String cmd = buttonCmd[i][buttonCurrentCmd[i]];
                // The first character selects the action; the second matters only for '!', where
                // it picks between replace, insert and send.
                int prefix = cmd.charAt(0);
                int prefix2 = cmd.charAt(1);
                // From here on cmd lacks the first prefix character, so for "+hello" it is
                // "hello".
                cmd = cmd.substring(1);
                
                // Wildcard $channel$ ersetzen
                if (isTell()) {
                    if (parent instanceof ClientModTellFrame)
                    {
                       cmd = cmd.replaceAll("\\$channel\\$", 
                            Matcher.quoteReplacement(getTellParent().teller));
                    }
                    else
                    {
                        cmd = cmd.replaceAll("\\$channel\\$",
                            Matcher.quoteReplacement(getMainParent().aF.teller));
                    }
                }
                else if (isChannel()) {
                    if (parent instanceof ClientModTellFrame)
                    {
                        cmd = cmd.replaceAll("\\$channel\\$",
                            Matcher.quoteReplacement(getTellParent().teller.substring(3)));
                    }
                    else
                    {
                        cmd = cmd.replaceAll("\\$channel\\$", 
                            Matcher.quoteReplacement(getMainParent().aF.teller.substring(3)));
                    }
                }
                else
                {
                    cmd = cmd.replaceAll("\\$channel\\$","");
                }
                
                // Button ausfuehren
                if (prefix == '!') {
                    if (prefix2 == '+') {
                        cmd = cmd.substring(1);
                        Client.input.setText(cmd);
                        Client.input.setCaretPosition(cmd.length());
                    }
                    else if (prefix2 == '-') {
                        // "!-text" inserts "text" at the selection start without removing any
                        // selected text, then puts the caret right after the insertion.
                        cmd = cmd.substring(1);
                        int start = Client.input.getSelectionStart();
                        String str = Client.input.getText();
                        str = str.substring(0, start) + cmd + str.substring(start);
                        Client.input.setText(str);
                        Client.input.select(start + cmd.length(), start + cmd.length());                        
                    }
                    else {
                        // Any other '!' command is sent as it stands, second character included,
                        // so "!/who" sends "/who".
                        ClientMod.master.sendString(cmd);                        
                    }
                }
                else if (prefix == '*') {
                    // Clientbefehle in unserer Classe
                    if (cmd.startsWith("/mod_")
                      ||cmd.startsWith("/mod-"))
                    {
                        if (isWindowCollectionPanel())
                        {
                            // Main chat
                            if (isChannel() || isTell())
                            {
                                commandMod.runCommand(cmd, (ClientModTellFrame)getMainParent().aF);   
                            }
                            else if (isMainChat())
                            {
                                commandMod.runCommand(cmd, getMainParent());                            
                            }
                        }
                        else
                        {
                            // Tellframe/Channel
                            if (isChannel() || isTell())
                            {
                                commandMod.runCommand(cmd, getTellParent());                            
                            }
                        }
                        
                    }
                    else
                    {
                    
                        // Befehle an den Server senden
                        if (isWindowCollectionPanel())
                        {
                            if (isChannel())
                            {
                                cmd = "/gtell "
                                    + getMainParent().aF.teller.substring(3) + " " + cmd;
                                ClientMod.master.sendString(cmd);                        
                            }
                            else if (isTell())
                            {
                                cmd = "/tell "
                                    + getMainParent().aF.teller + " " + cmd;                                
                                ClientMod.master.sendString(cmd);                        
                            }
                            else if (isMainChat())
                            {
                                ClientMod.master.sendString(cmd);                        
                            }       
                        }
                        else
                        {
                            if (isChannel())
                            {
                                cmd = "/gtell "
                                    + getTellParent().teller.substring(3) + " " + cmd;
                                ClientMod.master.sendString(cmd);                        
                            }
                            else if (isTell())
                            {
                                cmd = "/tell "
                                    + getTellParent().teller + " " + cmd;                            
                                ClientMod.master.sendString(cmd);                        
                            }
                        }
                    }
                }
                else if (prefix == '+') {
                    // '+' replaces the text of the window's own input field and moves the caret to
                    // the end; the field must be an AWT TextField.
                    TextField input = (TextField)getParentInput();
                    input.setText(cmd);
                    input.setCaretPosition(cmd.length());
                }
                else if (prefix == '-') {
                    // '-' inserts at the selection start and moves the caret to just after the
                    // inserted text. For example, "ab|c" with "X" becomes "abX|c".
                    TextField input = (TextField)getParentInput();
                    int start = input.getSelectionStart();
                    String str = input.getText();
                    str = str.substring(0, start) + cmd + str.substring(start);
                    input.setText(str);
                    input.select(start + cmd.length(), start + cmd.length());  
                }
                else {
                    // An unknown prefix only prints message ta[4] together with the list of valid
                    // prefixes; no command is sent.
                    getParentTextArea().appendText("\n"+ClientMod.master.localCmd.DateTime()+"++ "+
                         ClientMod.str.ta[4]+" (+, -, *, !, !+, !-)");
                }
                // Focus returns to the input field after every handled click, whatever the prefix
                // was.
                getParentInput().requestFocusInWindow();

                // The button toggles only when the other slot has a command of more than one
                // character. A button with no alternate stays on slot 0, and its face is never
                // redrawn.
                if (buttonCurrentCmd[i] == 0 && buttonCmd[i][1].length() > 1) {
                    buttonCurrentCmd[i] = 1;
                    if (buttonPic[i][1].length() > 0)
                    {
                        // An icon face clears the text and a text face clears the icon, so only
                        // one of them is shown at a time.
                        button[i].setIcon(createImageIcon(buttonPic[i][1], "icon"));
                        button[i].setText("");
                    }
                    else
                    {
                        button[i].setIcon(null);
                        button[i].setText(buttonName[i][1]);
                    }
                    if (ClientMod.cfg.isSetOn("buttonshowtooltips"))
                    {
                         button[i].setToolTipText("<html><b>" + buttonName[i][1] + "</b><br>"+buttonCmd[i][1]+"</html>");
                    }
                }
                else if (buttonCurrentCmd[i] == 1 && buttonCmd[i][0].length() > 1) {
                    // Returning from slot 1 to slot 0 restores the primary icon or label and its
                    // tooltip.
                    buttonCurrentCmd[i] = 0;
                    if (buttonPic[i][0].length() > 0)
                    {
                        button[i].setIcon(createImageIcon(buttonPic[i][0], "icon"));
                        button[i].setText("");
                    }
                    else
                    {
                        button[i].setIcon(null);
                        button[i].setText(buttonName[i][0]);
                    }
                    if (ClientMod.cfg.isSetOn("buttonshowtooltips"))
                    {
                         button[i].setToolTipText("<html><b>" + buttonName[i][0] + "</b><br>"+buttonCmd[i][0]+"</html>");
                    }
                }
                // Stops after the clicked button, because each button object occurs only once in
                // the array.
                return;
            }
        }
    }
    
    
    

}
