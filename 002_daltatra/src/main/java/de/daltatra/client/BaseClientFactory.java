/*
 * Builds the client's windows, helpers, layout managers and Swing widgets behind the ClientFactory
 * interface, so callers get their parts from one object instead of calling constructors
 * themselves. The no-argument constructor leaves master null, and construct must run before any
 * method that hands master to a product; until then those products receive null as their owner.
 * Widgets come in plain and tool-styled forms. Each tool form first builds the plain widget,
 * keeping its listeners and settings, then installs a tool UI delegate or applies
 * setTextComponentToolStyle. The text area class is chosen by runtime version and loaded by name,
 * and a static helper draws placeholder icons.
 */
package de.daltatra.client;

import de.Vect;
import de.daltatra.client.media.LocalAppender;
import de.daltatra.client.media.MediaConsumer;
import de.daltatra.client.media.MediaStreamReader;
import de.daltatra.client.tools.Tools;
import de.daltatra.client.tools.items.DaltatraUI;
import de.daltatra.client.tools.items.ToolButtonUI;
import de.daltatra.client.tools.items.ToolCheckBoxUI;
import de.daltatra.client.tools.items.ToolComboboxUI;
import de.daltatra.client.tools.items.ToolImageButton;
import de.daltatra.client.tools.items.ToolListUI;
import de.daltatra.client.tools.items.ToolRadioButtonUI;
import de.daltatra.client.tools.items.ToolScrollPaneUI;
import de.daltatra.client.tools.items.ToolTabbedPaneUI;
import de.daltatra.client.tools.items.ToolUIDefaults;
import de.daltatra.client.util.CopyPasteProvider;
import de.daltatra.client.util.JavaVersionChecker;
import de.daltatra.client.util.tooltips.TooltipTimer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.MediaTracker;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.RenderingHints;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.text.Format;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableModel;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

//##########################################################################
//###  BaseClientFactory  ##################################################
//##########################################################################

public class BaseClientFactory implements ClientFactory {

    //##################################################################
    //  Attribute
    //##################################################################

    protected Client master;

    //##################################################################
    //  Konstruktor
    //##################################################################

    public BaseClientFactory () {
    }

    /**
     * Stores the client that most products of this factory receive as their owner; nothing else is
     * initialised here.
     */
    public void construct (Client master) {
        this.master = master;
    }

    /**
     * Picks the display name by mode: true gives "Client", false gives "Browser".
     */
    public String getName (boolean standAlone) {
        return standAlone ? "Client" : "Browser";
    }

    //##################################################################
    //  Komponentenfabrik
    //##################################################################

    public AppLoader newAppLoader () {
        return new AppLoader(master);
    }

    public ChatFenster newChatFenster () {
        return new ChatFenster(master);
    }

    public CityCanvas newCityCanvas () {
        return new CityCanvas(master);
    }

    public ClientLoader newClientLoader () {
        // Unlike the other products, the loader also receives this factory, so it can build
        // further parts through the same factory instance.
        return new ClientLoader(master, this);
    }

    public CopyPasteProvider newCopyPasteProvider () {
        return new CopyPasteProvider(master);
    }

    public EventDistributor newEventDistributor () {
        return new EventDistributor(master);
    }

    public IconBar newIconBar () {
        return new IconBar(master);
    }

    /**
     * Each of these layout methods returns a new BorderLayout on every call. BorderLayout keeps
     * per-container references to its placed components, so one instance must not be shared
     * between containers.
     */
    public LayoutManager newLayoutChat () {
        return new BorderLayout();
    }

    public LayoutManager newLayoutClient () {
        return new BorderLayout();
    }

    public LayoutManager newLayoutCollection () {
        return new BorderLayout();
    }

    public LayoutManager newLayoutSwing () {
        return new BorderLayout();
    }

    public LayoutManager newLayoutTabbed () {
        return new BorderLayout();
    }
    public LayoutManager newLayoutTop () {
        // TopLayout is the only layout here that is bound to the client.
        return new TopLayout(master);
    }

    public LayoutManager newLayoutMenuBar () {
        return new MenuBarLayout(0, 2, 0);
    }

    public de.daltatra.client.media.MediaAppender newMediaAppender (MediaConsumer consumer) {
        // The consumer passed in, for example a CityCanvas passing itself, is paired with the
        // client's med object in a LocalAppender.
        return new LocalAppender(master.med, consumer);
    }

    public MediaStreamReader newMediaStreamReader (String myLang, String myDir, String myFile, String myTarget, boolean myTestUnicode, boolean myTestDefaultLang) {
        return new MediaStreamReader(myLang, myDir, myFile, myTarget, myTestUnicode, myTestDefaultLang);
    }

    public MediaTracker newMediaTracker () {
        // The client serves as the component that the MediaTracker uses for image loading.
        return new MediaTracker(master);
    }

    public MenuItem newMenuItem (String label) {
        return new MenuItem(label);
    }

    public MenuShortcut newMenuShortcut (int key) {
        return new MenuShortcut(key);
    }

    public LocalCommand newLocalCommand () {
        return new LocalCommand(master);
    }

    public Login newLogin () {
        return new Login(master);
    }

    public NetworkFrame newNetworkFrame () {
        return new NetworkFrame(master);
    }

    public NewbieFrame newNewbieFrame () {
        return new NewbieFrame(master);
    }

    public NewbieAskFrame newNewbieAskFrame () {
        return new NewbieAskFrame(master);
    }

    public JPanel newPanelChat () {
        return new JPanel();
    }

    public JPanel newPanelCollection () {
        return new CollectionPanel(master);
    }

    public Container newPanelSwing () {
        return null;
    }

    public Container newPanelTabbed () {
        return null;
    }

    public JPanel newPanelTop () {
        return new JPanel();
    }

    public PopupMenu newPopupMenu (String label) {
        return new PopupMenu(label);
    }

    public PresentFrame newPresentFrame () {
        return new PresentFrame(master);
    }

    public ReconnectFrame newReconnectFrame () {
        return new ReconnectFrame(master);
    }

    public ReconnectThread newReconnectThread () {
        return new ReconnectThread();
    }

    public RequestFrame newRequestFrame (Sound snd, String who) {
        return new RequestFrame(snd, who);
    }

    public Sound newSound () {
        return new Sound(master);
    }

    public TellFrame newTellFrame (String who) {
        // Convenience form that passes show=false and create=false.
        return newTellFrame(who, false, false);
    }

    public TellFrame newTellFrame (String who, boolean show) {
        // Convenience form that keeps the caller's show flag and always passes create=true.
        return newTellFrame(who, show, true);
    }

    public TellFrame newTellFrame (String who, boolean show, boolean create) {
        return new TellFrame(master, who, show, create);
    }

    public BSWTextArea newBSWTextArea () {
        // On a runtime of version 1.4.0 or later the J variant is requested, otherwise the classic
        // one. Both go through the reflective loader, so only the chosen class is ever loaded.
        if (JavaVersionChecker.isPossible(1, 4, 0))
            return newBSWTextArea("BSWTextAreaJClassic");
        else
            return newBSWTextArea("BSWTextAreaClassic");
    }

    public TextField newTextField (String text) {
        return new TextField(text);
    }

    public TextField newTextField (String text, int columns) {
        return new TextField(text, columns);
    }

    public Tools newTools () {
        return new Tools(master);
    }

    public TooltipTimer newTooltipTimer () {
        return new TooltipTimer(master);
    }

    public TranslationFrame newTranslationFrame (Vect v) {
        return new TranslationFrame(master, v);
    }

    public UserSettingFrame newUserSettingFrame () {
        return new UserSettingFrame(master);
    }

    public JLabel newMessageLabel () {
        // Opaque is required so the black background is actually painted behind the white text.
        JLabel msg = new JLabel();
        msg.setOpaque(true);
        msg.setForeground(Color.white);
        msg.setBackground(Color.black);
        // Outer 1-pixel white line, inner padding of 3 pixels at top and bottom and 20 pixels at
        // left and right.
        msg.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(Color.white, 1),
                BorderFactory.createEmptyBorder(3, 20, 3, 20)));
        return msg;
    }

    // Members for class factory only

    protected BSWTextArea newBSWTextArea (String className) {
        try {
            // Resolves the name inside de.daltatra.client; for example "BSWTextAreaClassic"
            // becomes de.daltatra.client.BSWTextAreaClassic. The class needs an accessible
            // no-argument constructor.
            return (BSWTextArea) Class.forName("de.daltatra.client." + className).newInstance();
        }
        catch (Exception ex) {
            // Any failure, such as a missing class, a failed instantiation or a failed cast, is
            // printed and turned into a null result, so callers must handle null.
            ex.printStackTrace();
            return null;
        }
    }

    //##################################################################
    //  Swing-Komponenten (C+P)
    //##################################################################

    public JLabel newLabel (String text) {
        // Transparent so the parent's background shows through.
        JLabel l = new JLabel(text);
        l.setOpaque(false);
        return l;
    }

    public JTextField newTextField () {
        JTextField tf = new JTextField();
        // Every plain text field gets a CppMouseEventListener tied to master and the field. The
        // tool variants inherit it because they are built through this method.
        tf.addMouseListener(new CppMouseEventListener(master, tf));
        return tf;
    }

    public JTextField newTextField (Document doc) {
        JTextField tf = newTextField();
        // The document is replaced after construction, so the field keeps the listener added by
        // newTextField() but edits the caller's document.
        tf.setDocument(doc);
        return tf;
    }

    public JFormattedTextField newFormattedTextField (Format form) {
        JFormattedTextField ftf = new JFormattedTextField(form);
        ftf.addMouseListener(new CppMouseEventListener(master, ftf));
        return ftf;
    }

    public JTextArea newTextArea () {
        JTextArea ta = new JTextArea();
        ta.addMouseListener(new CppMouseEventListener(master, ta));
        return ta;
    }

    public JTextArea newTextArea (Document doc) {
        JTextArea ta = newTextArea();
        ta.setDocument(doc);
        return ta;
    }

    public JPasswordField newPasswordField () {
        JPasswordField pf = new JPasswordField();
        // The mask character is set explicitly, so it does not depend on the look-and-feel
        // default. Password fields get no CppMouseEventListener.
        pf.setEchoChar('*');
        return pf;
    }

    public JPasswordField newPasswordField (Document doc) {
        JPasswordField pf = newPasswordField();
        pf.setDocument(doc);
        return pf;
    }

    public JScrollPane newScrollPane () {
        return new JScrollPane();
    }

    public JScrollPane newScrollPane (Component view) {
        JScrollPane sp = newScrollPane();
        sp.setViewportView(view);
        return sp;
    }

    public JCheckBox newCheckBox () {
        JCheckBox cb = new JCheckBox();
        // Check boxes, radio buttons, combo boxes and buttons are made non-opaque so they blend
        // into the panel behind them.
        cb.setOpaque(false);
        return cb;
    }

    public JCheckBox newCheckBox (String text, boolean selected) {
        JCheckBox cb = newCheckBox();
        cb.setText(text);
        cb.setSelected(selected);
        return cb;
    }

    public JRadioButton newRadioButton () {
        JRadioButton rb = new JRadioButton();
        rb.setOpaque(false);
        return rb;
    }

    public JRadioButton newRadioButton (String text, boolean selected) {
        JRadioButton rb = newRadioButton();
        rb.setText(text);
        rb.setSelected(selected);
        return rb;
    }

    public JComboBox newComboBox () {
        JComboBox cb = new JComboBox();
        cb.setOpaque(false);
        return cb;
    }

    public JButton newButton (String text) {
        JButton b = new JButton(text);
        b.setOpaque(false);
        return b;
    }

    public JList newList () {
        // An empty array is used rather than a model, so the list starts with zero entries.
        return newList(new Object[0]);
    }

    public JList newList (ListModel model) {
        JList l = newList(new Object[0]);
        // The list is first built empty through newList(Object[]), and then its model is swapped
        // for the caller's.
        l.setModel(model);
        return l;
    }

    public JList newList (Object[] data) {
        return new JList(data);
        }

    public JTable newTable () {
        return new JTable();
    }

    public JTable newTable (TableModel model) {
        JTable t = newTable();
        t.setModel(model);
        return t;
    }

    public JTabbedPane newTabbedPane () {
        // Tabs sit on top and scroll in a single row instead of wrapping into several rows when
        // they do not fit.
        return new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    }

    //##################################################################
    //  Swing-Komponenten (tool)
    //##################################################################

    public JPanel newToolPanel (LayoutManager lm) {
        // Transparent with a zero empty border, so the panel adds neither background nor inset
        // around its children.
        JPanel panel = new JPanel(lm);
        panel.setOpaque(false);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        return panel;
    }
    
    public JLabel newToolLabel () {
        // Starts from an empty, transparent label. The border, foreground and font come from
        // ToolUIDefaults so it matches the other tool widgets.
        JLabel l = newLabel("");
        l.setOpaque(false);
        l.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        l.setForeground(ToolUIDefaults.toolForegroundEnabled);
        l.setFont(ToolUIDefaults.toolDefaultFont);
        return l;
    }

    public JTextField newToolTextField () {
        JTextField tf = newTextField();
        // Styling is applied after construction, so the listener from newTextField stays attached.
        setTextComponentToolStyle(tf);
        return tf;
    }

    public JTextField newToolTextField (Document doc) {
        JTextField tf = newTextField(doc);
        setTextComponentToolStyle(tf);
        return tf;
    }

    public JFormattedTextField newToolFormattedTextField (Format form) {
        JFormattedTextField ftf = newFormattedTextField(form);
        setTextComponentToolStyle(ftf);
        return ftf;
    }

    public JTextArea newToolTextArea () {
        JTextArea ta = newTextArea();
        setTextComponentToolStyle(ta);
        return ta;
    }

    public JTextArea newToolTextArea (Document doc) {
        JTextArea ta = newTextArea(doc);
        setTextComponentToolStyle(ta);
        return ta;
    }

    public JPasswordField newToolPasswordField () {
        JPasswordField pf = newPasswordField();
        setTextComponentToolStyle(pf);
        return pf;
    }

    public JPasswordField newToolPasswordField (Document doc) {
        JPasswordField pf = newPasswordField(doc);
        setTextComponentToolStyle(pf);
        return pf;
    }

    public JScrollPane newToolScrollPane () {
        JScrollPane sp = newScrollPane();
        // Each pane gets its own ToolScrollPaneUI instance.
        sp.setUI(new ToolScrollPaneUI());
        return sp;
    }

    public JScrollPane newToolScrollPane (Component view) {
        JScrollPane sp = newToolScrollPane();
        sp.setViewportView(view);
        return sp;
    }

    public JCheckBox newToolCheckBox () {
        JCheckBox cb = newCheckBox();
        // The tool UI's createUI is called with the widget and its result cast to the tool type.
        // The same pattern is used for radio buttons, combo boxes, buttons, lists and tabbed
        // panes.
        cb.setUI((ToolCheckBoxUI) ToolCheckBoxUI.createUI(cb));
        return cb;
    }

    public JRadioButton newToolRadioButton () {
        JRadioButton rb = newRadioButton();
        rb.setUI((ToolRadioButtonUI) ToolRadioButtonUI.createUI(rb));
        // Opacity is set again after the new UI is installed, so the radio button stays
        // transparent whatever the delegate installs.
        rb.setOpaque(false);
        return rb;
    }

    public JComboBox newToolComboBox () {
        JComboBox cb = newComboBox();
        cb.setUI((ToolComboboxUI) ToolComboboxUI.createUI(cb));
        return cb;
    }

    public JButton newToolButton () {
        JButton b = newButton("");
        b.setUI((ToolButtonUI) ToolButtonUI.createUI(b));
        return b;
    }

    public ToolImageButton newToolImageButton () {
        return new ToolImageButton(null);
    }

    public JList newToolList () {
        return newToolList(new Object[0]);
    }

    public JList newToolList (ListModel model) {
        // As with newList, the list starts empty with the tool UI already installed, and then the
        // model is replaced. The UI delegate therefore stays in place.
        JList l = newToolList(new Object[0]);
        l.setModel(model);
        return l;
    }

    public JList newToolList (Object[] data) {
        JList l = new JList(data);
        // The tool list is built directly rather than through newList, and then gets its tool UI.
        l.setUI((ToolListUI) ToolListUI.createUI(l));
        return l;
        }

    public JTabbedPane newToolTabbedPane () {
        JTabbedPane tp = newTabbedPane();
        tp.setUI((ToolTabbedPaneUI) ToolTabbedPaneUI.createUI(tp));
        tp.setOpaque(false);
        return tp;
    }

    public JTable newToolTable () {
        // The tool table forms return plain tables; no tool UI is installed.
        return newTable();
    }

    public JTable newToolTable (TableModel model) {
        return newTable(model);
    }

    protected void setTextComponentToolStyle (JTextComponent tc) {
        // Opaque is forced so the background chosen below is painted.
        tc.setOpaque(true);
        // The lowered bevel takes its light and dark edge colours from ToolUIDefaults.
        tc.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                ToolUIDefaults.toolShadowLight, ToolUIDefaults.toolShadowDark));
        // Each colour is replaced only while the current value is a UIResource, that is, one
        // installed by the look and feel. A colour the caller set explicitly, for example with
        // setForeground(Color.red) before styling, is kept. The new value comes from
        // DaltatraUI.getColor with the matching Tool.TextField key.
        tc.setForeground((tc.getForeground() instanceof UIResource) ? DaltatraUI.getColor(
                "Tool.TextField.foreground", "#000000"
                ) : tc.getForeground());
        tc.setBackground((tc.getBackground() instanceof UIResource) ? DaltatraUI.getColor(
                "Tool.TextField.background", "#ffffff"
                ) : tc.getBackground());
        tc.setSelectionColor((tc.getSelectionColor() instanceof UIResource) ? DaltatraUI.getColor(
                "Tool.TextField.selectionBackground", "#2382aa"
                ) : tc.getSelectionColor());
        tc.setSelectedTextColor((tc.getSelectedTextColor() instanceof UIResource) ? DaltatraUI.getColor(
                "Tool.TextField.selectionForeground", "#ffffff"
                ) : tc.getSelectedTextColor());
        // The font follows the same rule: a look-and-feel font is replaced by the tool default,
        // and an explicit one is kept.
        tc.setFont((tc.getFont() instanceof UIResource) ? ToolUIDefaults.toolDefaultFont : tc.getFont());
    }

    //##################################################################
    //  Standard-Icons
    //##################################################################

    public static Icon createDefaultIcon (String iconName) {
        // Draws on a 10x10 ARGB image, so the pixels outside the red drawing stay transparent.
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) img.getGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.red);
        // A name such as "button.rolloverIcon" gets a red diagonal from (0,0) to (9,9). Any other
        // name, for example "button.icon", gets a full 360-degree red circle in the 9x9 box. A
        // null name throws at endsWith.
        if (iconName.endsWith("rolloverIcon"))
            g.drawLine(0, 0, 9, 9);
        else
            g.drawArc(0, 0, 9, 9, 0, 360);
        // The graphics context is released before the image is wrapped in an ImageIcon.
        g.dispose();
        return new ImageIcon(img);
    }

}

//##########################################################################
//###  Ende  ###############################################################
//##########################################################################
