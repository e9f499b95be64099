/*
 * Shows a month calendar of Termin entries received from the server. It has a compact grid view
 * (viewState 0) and an expanded view (viewState 1) whose tabs hold an entry list, a detail page,
 * an editor and filter checkboxes. Server messages arrive in getDataThreadSave and getData, which
 * rebuild termine and the list model and clear isCalendarCalculated; the next paint then runs
 * doLayout and getPreferredSize, which measure fonts, size the tool and rebuild calCells before
 * drawCalendar paints them. Edits flow through document and action listeners into editTermin, a
 * working copy of selTermin, and the itemError bitmask gates the save button that calls
 * sendTerminSave. The scratch Calendar cal is shared by most methods and repositioned before each
 * use, while a low-priority thread started by localInit keeps its own clone for the clock text,
 * and buildGUI must have created the components before updateGUI or any server data is handled.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.util.ExtendedDocument;
import de.daltatra.client.util.KeyValueComboBoxModel;
import de.daltatra.client.util.tooltips.TermineTooltip;
import de.daltatra.client.util.tooltips.Tooltip;
import de.daltatra.client.util.tooltips.TooltipProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * One instance is the listener for nearly every component it builds, so actionPerformed,
 * stateChanged and the document callbacks tell their sources apart by object identity, by
 * component name or by document properties.
 */
public class TermineTool extends LocalTool
implements Runnable, ChangeListener, ListSelectionListener, ActionListener, DocumentListener, TooltipProvider
{
    private static final long serialVersionUID = -3748420385029816530L;
    /**
     * Indexes into filterBoxes and filterStrings; actionPerformed walks the boxes in this index
     * order when it rebuilds the filter string, so the order decides the letter order sent to the
     * server.
     */
    static final int FILTER_BSWS      = 0;
    static final int FILTER_LIGEN     = 1;
    static final int FILTER_SONSTIGE  = 2;
    static final int FILTER_CITY      = 3;
    static final int FILTER_ADMIN     = 4;
    static final int FILTER_BSWSNACH  = 5;
    
    /**
     * Index into detaillStrings.
     */
    static final int D_FILTER         = 0;
    
    /**
     * Field indices shared by termineLabels, terminData and editItems; checkAndUpdateEdittermin
     * also uses each index as a bit number in itemError, so T_MAXTN (4) owns the value 16 and
     * T_VON/T_BIS (6 and 7) own 64 and 128.
     */
    static final int T_NAME           = 0;
    static final int T_URL            = 1;
    static final int T_ANSPRECH       = 2;
    static final int T_CHANNEL        = 3;
    static final int T_MAXTN          = 4;
    static final int T_STARTGELD      = 5;
    static final int T_VON            = 6;
    static final int T_BIS            = 7;
    static final int T_TYP            = 8;
    static final int T_TEAM           = 9;
    static final int T_VERANSTALTER   = 10;
    static final int T_ANZEIGEN       = 11;
    static final int T_ANMELDUNG      = 12;
    static final int T_TYP_ALTERNATIV = 13;
    static final int T_VERANSTALTER_ALTERNATIV = 14;
    
    /**
     * Indices into artStrings, chosen by the team flag when the detail page is filled.
     */
    static final int A_EINZEL         = 0;
    static final int A_TEAM           = 1;
    
    /**
     * Tab positions in tabPane in the order buildGUI adds them; the value 0 also doubles as the
     * compact viewState in drawCalendar, and toolDim rows are indexed with these constants as
     * well.
     */
    static final int REGTAB_OVER      = 0;
    static final int REGTAB_DETAIL    = 1;
    static final int REGTAB_EDIT      = 2;
    static final int REGTAB_SETTING   = 3;
    
    /**
     * Indices into localStrings: checkbox texts and the organizer text used for type 'A'.
     */
    static final int S_TERM_ANZ       = 0;
    static final int S_BSW            = 1;
    static final int S_ANMELDUNG      = 2;
    
    /**
     * Positions in the colors array built by localInit; the array literal must keep the same
     * order, because CalendarCell.paint receives the whole array and the filter boxes and error
     * borders pick entries by these constants.
     */
    static final int COLOR_SCHRIFT       = 0;
    static final int COLOR_EDIT_OK        = 1;
    static final int COLOR_EDIT_FEHLER    = 2;
    static final int COLOR_URL            = 3;
    static final int COLOR_KOPF_HG        = 4;
    static final int COLOR_KOPF_TEXT      = 5;
    static final int COLOR_A_TERMIN       = 6;
    static final int COLOR_L_TERMIN       = 7;
    static final int COLOR_S_TERMIN       = 8;
    static final int COLOR_OX_TERMIN      = 9;
    static final int COLOR_C_TERMIN       = 10;
    static final int COLOR_RAHMEN         = 11;
    static final int COLOR_SEL_TERMIN     = 12;

    /**
     * Row kinds stored as the first element of each tooltip row built by addToTooltip.
     */
    public static final int TOOLTIP_DATUM = 0;
    public static final int TOOLTIP_UEBERSCHRIFT = 1;
    public static final int TOOLTIP_TERMIN = 2;
    public static final int TOOLTIP_SELECTIERTER_TERMIN = 3;

    /**
     * Static, so every instance shares it; buildGUI replaces it with a SHORT/SHORT format, which
     * then formats the Von/Bis fields and the detail dates, and that text must be parseable again
     * by one of the dateTimeParser formats.
     */
    public static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    /**
     * Volatile because destruct and stop write it on the Swing side while the clock thread reads
     * it in its loop.
     */
    protected volatile boolean quit  = false;
    protected Thread runThread;
    protected boolean isAdmin = false;

    protected Font defaultFont;
    protected Font boldFont;
    protected Font smallFont;
    
    protected String[] localStrings;
    protected String[] detaillStrings;
    protected String[] termineStrings;
    protected String[] registerStrings;
    protected String[] filterStrings;
    protected String[] typStrings;
    protected String[] artStrings;
    protected String[] buttonStrings;
    protected String[] dayStrings;
    protected String[] meldungenStrings;

    /**
     * dayNameLayouts is indexed by Calendar.DAY_OF_WEEK value, while week maps a grid column to
     * that value, so drawCalendar looks up dayNameLayouts[week[i]].
     */
    protected TextLayout[] dayNameLayouts;
    protected int[] week;
    /**
     * Rows are weeks of the shown month and columns follow week order; getPreferredSize rebuilds
     * the array whenever the layout is recalculated.
     */
    protected CalendarCell[][] calCells;

    /**
     * Measured layout of the month title, rebuilt in getPreferredSize and drawn centred in the
     * header.
     */
    protected TextLayout tlMonthHeader;
    /**
     * cal is scratch state: many methods set it to aktMonat or move it by months before use, so no
     * caller may rely on its value between calls; uhrCal is a separate clone so the clock thread
     * never moves cal.
     */
    protected Calendar cal;
    protected Calendar uhrCal;
    protected DateFormat calHeaderFormat;
    protected DateFormat[] dateTimeParser;
    /**
     * Written by the clock thread once per minute and read by paintComponent for the bottom-right
     * clock.
     */
    protected String date = "";
    protected String time = "";
    protected String strTimeZone = "";
    /**
     * Cleared whenever month data, fonts or calendar settings change; paintComponent then forces
     * doLayout, whose getPreferredSize call rebuilds the whole layout and sets it true again.
     */
    protected boolean isCalendarCalculated = false;

    /**
     * toolDim[viewState] holds {width, height}: row 0 for the compact calendar, row 1 for the
     * expanded view. getPreferredSize overwrites both rows, so these starting numbers apply only
     * until a Graphics context is available.
     */
    protected int[][] toolDim = {{100, 100}, {500, 350}};
    protected int calTopHeight = 0;
    protected int calBottomHeight = 0;
    protected int calCellWH = 0;
    protected int daysInWeek = 0;
    protected int firstDayOfWeek = 1;
    protected int viewState = 0;
    /**
     * The *Orig images are the loaded originals; arrowLeft/arrowRight are copies scaled to the
     * header height by getPreferredSize.
     */
    protected Image arrowRightOrig;
    protected Image arrowLeftOrig;
    protected Image markerOrig;
    protected Image arrowRight;
    protected Image arrowLeft;

    /**
     * Hit areas of the month arrows, set in getPreferredSize and tested in mousePressed.
     */
    protected Rectangle rectLeftArrow = new Rectangle();
    protected Rectangle rectRightArrow = new Rectangle();
    /**
     * filterLocked makes actionPerformed ignore filter box events while updateFilterBoxes sets
     * boxes from code; filterChanged marks a sent filter whose month reload is made on the next
     * tab change.
     */
    protected boolean filterLocked = false;
    protected boolean filterChanged = false;
    
    //  Diese Daten sind Server Daten
    protected String filter;
    /**
     * Derived from the server flags in getDataThreadSave: creating is allowed for editors of
     * either the fixed types or a guild or city, and a guild or city id above 0 names what this
     * user may edit.
     */
    protected boolean canCreateTermin = false;
    protected boolean isAdminEditor = false;
    protected boolean isBswsEditor = false;
    protected int gildenEditId = 0;
    protected int cityEditId = 0;
    protected String gildenEditName = "";
    protected String cityEditName = "";
    protected String userName = "";
    /**
     * True only when the init message carried a user id above 0; canRegister requires it.
     */
    protected boolean canJoin = false;
    
    /**
     * Organizer choice lists for admin editing, loaded lazily through sendVeranstalterRequest;
     * they stay null until the reply reaches getData, and checkVeranstalterVisible does nothing
     * with the combo until both exist.
     */
    protected KeyValueComboBoxModel adminCities;
    protected KeyValueComboBoxModel adminGuilds;
    /**
     * Type choices for the editor combo, rebuilt from the user's permissions by updateTypList.
     */
    protected KeyValueComboBoxModel types;
    // Bitmaske der Eingabefelder mit ungueltigem Inhalt (Bit = Feldnummer)
    protected int itemError = 0;
    /**
     * Two rows of eleven header labels, row 0 on the detail tab and row 1 on the editor tab;
     * updateGUI gives label j the text termineStrings[j].
     */
    protected JLabel[][] termineLabels = new JLabel[2][11];
    protected JTabbedPane tabPane;
    protected JPanel editPanel;
    protected JList termineListe;
    protected JButton viewStateButton;
    protected JButton saveButton;
    protected JButton resetButton;
    protected JButton anmeldeButton;
    protected JCheckBox[] filterBoxes;
    /**
     * Fifteen slots indexed by the T_ constants holding text fields, the type combo, checkboxes
     * and plain labels; the casts elsewhere assume which kind sits at each index.
     */
    protected JComponent[] editItems;
    protected JComboBox veranstalterCombo;
    protected JLabel[] terminData;
    protected Color[] colors;
    /**
     * Start time in milliseconds of the month the server last sent; month navigation and reloads
     * start from it.
     */
    protected long aktMonat;
    /**
     * All entries of the shown month, including type 'A' entries that the list hides from
     * non-admins but the calendar cells and tooltips still use.
     */
    protected Vector termine = new Vector();              
    /**
     * selTermin is the list selection, editTermin a separate Termin being edited (a copy of the
     * selection or a blank new one); comparing them with equals decides whether save and reset are
     * enabled.
     */
    protected Termin selTermin;
    protected Termin editTermin;
    /**
     * tt caches the last tooltip and lastTooltipTime the start of the cell it was built for; a
     * month reload resets the time to 0 so the next hover builds a fresh tooltip.
     */
    protected Tooltip tt;
    protected long lastTooltipTime = -1;


    /**
     * super.construct runs first because setCalendar reads a parameter through master; passing
     * nulls selects the default locale, time zone and calendar.
     */
    public void construct(Client master)
    {
        super.construct(master);
        setStartLocation(30, 50);
        setCalendar(null, null, null);
    }

    /**
     * Interrupting wakes the clock thread from its minute-long sleep at once, so it sees quit and
     * ends instead of waiting for the next minute.
     */
    public void destruct()
    {
        quit  = true;
        if (runThread != null)
            runThread.interrupt();
    }

    /**
     * Loads localized strings with fixed counts (meldungenStrings needs every index the server may
     * send in an error message), fonts that are also stored as CalendarCell statics shared by all
     * cells, and images, then starts the clock thread and reports success.
     */
    protected boolean localInit()
    {

        localStrings = getStringsLocal("s", 3);
        detaillStrings = getStringsLocal("d", 1);
        termineStrings = getStringsLocal("t", 13);
        filterStrings    = getStringsLocal("f", 5);
        typStrings    = getStringsLocal("ty", 6);
        artStrings    = getStringsLocal("a", 2);
        registerStrings  = getStringsLocal("r", 4);
        buttonStrings  = getStringsLocal("b", 6);
        meldungenStrings = getStringsLocal("m", 13);
        isCalendarCalculated = false;
        defaultFont = CalendarCell.defaultFont = getFontLocal("defaultFont");
        boldFont = CalendarCell.boldFont = new Font(defaultFont.getFontName(), Font.BOLD, defaultFont.getSize());
        smallFont = getFontLocal("smallFont");
        toolImg = getImageLocal("who_t23.gif");
        toolIconImg = getImageLocal("who_i23.gif");
        arrowLeftOrig = getImageLocal("arrow_left.png");
        arrowRightOrig = getImageLocal("arrow_right.png");
        markerOrig = getImageLocal("terminmarker.png");

        // Blocks until all five images are loaded or failed, so getScaledImage can later draw them
        // at once; an interruption is only printed and the method goes on.
        MediaTracker mediaTracker = new MediaTracker(master);
        mediaTracker.addImage(toolImg, 0);
        mediaTracker.addImage(toolIconImg, 0);
        mediaTracker.addImage(arrowLeftOrig, 0);
        mediaTracker.addImage(arrowRightOrig, 0);
        mediaTracker.addImage(markerOrig, 0);
        try
        {
            mediaTracker.waitForAll();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        // The order must match the COLOR_ constants, e.g. index 2 (red) is COLOR_EDIT_FEHLER for
        // invalid field borders and index 6 is the translucent colour for type 'A'.
        colors = new Color[] {Color.white, Color.black, Color.red, Color.cyan, new Color(35, 130, 170), Color.white, new Color(88,205,255,150), Color.green.darker(), Color.green, Color.blue, Color.yellow, Color.lightGray, Color.white};


        // start only creates a thread when none is running.
        setActive(true);
        start();
        return true;
    }

    /**
     * Applies localized texts to components created by buildGUI, so it must run after it;
     * buttonStrings 0 and 1 label the two view states, 2 and 5 the save button for existing and
     * new entries, 3 reset and 4 register.
     */
    public void updateGUI()
    {
        setLayout(null);
		
        tabPane.setTitleAt(REGTAB_OVER, registerStrings[REGTAB_OVER]);
        tabPane.setTitleAt(REGTAB_DETAIL, registerStrings[REGTAB_DETAIL]);
        tabPane.setTitleAt(REGTAB_EDIT, registerStrings[REGTAB_EDIT]);
        tabPane.setTitleAt(REGTAB_SETTING, registerStrings[REGTAB_SETTING]);
        viewStateButton.setText(buttonStrings[viewState]);
        saveButton.setText(buttonStrings[2]);
        resetButton.setText(buttonStrings[3]);
        anmeldeButton.setText(buttonStrings[4]);
        for (int i = 0; i < termineLabels.length; i++)
        {
            for  (int j = 0; j < termineLabels[i].length; j++)
            {
                termineLabels[i][j].setText(termineStrings[j]);
                termineLabels[i][j].setFont(boldFont);
            }
        }
        ((JCheckBox)editItems[T_TEAM]).setText(artStrings[A_TEAM]);
        ((JCheckBox)editItems[T_ANZEIGEN]).setText(localStrings[S_TERM_ANZ]);
        ((JCheckBox)editItems[T_ANMELDUNG]).setText(localStrings[S_ANMELDUNG]);
        // Each filter box gets its label and the colour of its entry type; the first box uses
        // COLOR_OX_TERMIN because it stands for both 'X' and 'O'.
        for (int i = 0; i < filterBoxes.length; i++)
        {
            filterBoxes[i].setText(filterStrings[i]);
            switch (i)
            {
                case FILTER_BSWS:
                    filterBoxes[i].setBackground(colors[COLOR_OX_TERMIN]);
                    break;
                case FILTER_LIGEN:
                    filterBoxes[i].setBackground(colors[COLOR_L_TERMIN]);
                    break;
                case FILTER_SONSTIGE:
                    filterBoxes[i].setBackground(colors[COLOR_S_TERMIN]);
                    break;
                case FILTER_CITY:
                    filterBoxes[i].setBackground(colors[COLOR_C_TERMIN]);
                    break;
                case FILTER_ADMIN:
                    filterBoxes[i].setBackground(colors[COLOR_A_TERMIN]);
                    break;
            }
        }
    }

    /**
     * Uses no layout manager, so doLayout positions everything by hand; save and reset start
     * hidden and the tab pane is shown only in the expanded view, with tabs added in REGTAB order.
     */
    public void buildGUI()
    {
        removeAll();
        setLayout(null);
        // From here on the shared format is SHORT/SHORT, the same style as dateTimeParser[1], so
        // text written into the Von/Bis fields can be parsed back when the locales match.
        dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        viewStateButton = master.fac.newToolButton();
        viewStateButton.setName("ViewState");
        viewStateButton.setVisible(true);
        viewStateButton.addActionListener(this);
        add(viewStateButton);
        saveButton = master.fac.newToolButton();
        saveButton.setName("Speichern");
        saveButton.setVisible(false);
        saveButton.addActionListener(this);
        add(saveButton);
        resetButton = master.fac.newToolButton();
        resetButton.setName("Zurücksetzen");
        resetButton.setVisible(false);
        resetButton.addActionListener(this);
        add(resetButton);

        tabPane = master.fac.newToolTabbedPane();
        tabPane.setName("Register");
        tabPane.addChangeListener(this);
        tabPane.setVisible(viewState == 1);
        tabPane.addTab("", buildTabOver());
        tabPane.addTab("", buildTabDetaill());
        tabPane.addTab("", buildTabEdit());
        tabPane.addTab("", buildTabSettings());
        add(tabPane);
    }

    /**
     * getDataThreadSave casts the list model to DefaultListModel, so the model set here must stay
     * of that class.
     */
    protected JPanel buildTabOver()
    {
        JPanel pan = master.fac.newToolPanel(new BorderLayout());
        // Links Liste
        termineListe = master.fac.newToolList();
        termineListe.setName("Termine");
        termineListe.setModel(new DefaultListModel());
        termineListe.setCellRenderer(new TerminCellRenderer());
        termineListe.addListSelectionListener(this);
        pan.add(master.fac.newToolScrollPane(termineListe), BorderLayout.CENTER);
        return pan;
    }

    /**
     * Places header labels for row i of termineLabels on even grid rows (0, 2, 4, ...), one row
     * above where buildTabDetaill and buildTabEdit put the matching values; column 0 holds name,
     * URL, contact, participants and Von, column 1 the second field of each pair, column 2 type,
     * organizer and team.
     */
    protected void buildLabels(JPanel parent, int i)
    {
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 2, 1, 1, 1.0D, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 5, 5);
        termineLabels[i][T_NAME] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_NAME], gbc);
        gbc.gridy += 2;
        termineLabels[i][T_URL] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_URL], gbc);
        gbc.gridy += 2;
        gbc.gridwidth = 1;
        termineLabels[i][T_ANSPRECH] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_ANSPRECH], gbc);
        gbc.gridy += 2;
        termineLabels[i][T_MAXTN] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_MAXTN], gbc);
        gbc.gridy += 2;
        termineLabels[i][T_VON] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_VON], gbc);
        // Restarting at row 4 in column 1 lines the T_CHANNEL header up with T_ANSPRECH, and
        // T_STARTGELD and T_BIS then fall beside T_MAXTN and T_VON.
        gbc.gridy = 4;
        gbc.gridx = 1;
        termineLabels[i][T_CHANNEL] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_CHANNEL], gbc);
        gbc.gridy += 2;
        termineLabels[i][T_STARTGELD] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_STARTGELD], gbc);
        gbc.gridy += 2;
        termineLabels[i][T_BIS] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_BIS], gbc);
        gbc.gridy = 0;
        gbc.gridx = 2;
        gbc.weightx = 0.5;
        termineLabels[i][T_TYP] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_TYP], gbc);
        gbc.gridy = 2;
        termineLabels[i][T_VERANSTALTER] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_VERANSTALTER], gbc);
        gbc.gridy = 6;
        termineLabels[i][T_TEAM] = master.fac.newToolLabel();
        parent.add(termineLabels[i][T_TEAM], gbc);
    }
    


    /**
     * Builds the read-only detail page: each value label sits one row under its header from
     * buildLabels, e.g. the T_ANSPRECH header at row 4 and its value at row 5.
     */
    protected JPanel buildTabDetaill()
    {
        JPanel pan = master.fac.newToolPanel(new GridBagLayout());
        // Detaillierte Ansicht
        buildLabels(pan, 0);

        // Thirteen slots, indexed by the T_ constants.
        terminData = new JLabel[13];

        GridBagConstraints gbc = new GridBagConstraints(0, 1, 2, 1, 1, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 3), 5, 5);
        terminData[T_NAME] = master.fac.newToolLabel();
        pan.add(terminData[T_NAME], gbc);
        gbc.gridy += 2;
        terminData[T_URL] = master.fac.newToolLabel();
        terminData[T_URL].setCursor(Client.handCursor);
        // Farbe für Link
        terminData[T_URL].setForeground(new Color(0x63cbf7));
        // The tool itself listens, and mousePressed opens selTermin.url when this label is the
        // source.
        terminData[T_URL].addMouseListener(this);
        pan.add(terminData[T_URL], gbc);
        gbc.gridy += 2;
        gbc.gridwidth = 1;
        terminData[T_ANSPRECH] = master.fac.newToolLabel();
        pan.add(terminData[T_ANSPRECH], gbc);
        gbc.gridy += 2;
        terminData[T_MAXTN] = master.fac.newToolLabel();
        pan.add(terminData[T_MAXTN], gbc);
        gbc.gridy += 2;
        terminData[T_VON] = master.fac.newToolLabel();
        pan.add(terminData[T_VON], gbc);
        gbc.gridy = 5;
        gbc.gridx = 1;
        terminData[T_CHANNEL] = master.fac.newToolLabel();
        pan.add(terminData[T_CHANNEL], gbc);
        gbc.gridy += 2;
        terminData[T_STARTGELD] = master.fac.newToolLabel();
        pan.add(terminData[T_STARTGELD], gbc);
        gbc.gridy += 2;
        terminData[T_BIS] = master.fac.newToolLabel();
        pan.add(terminData[T_BIS], gbc);
        gbc.gridy = 1;
        gbc.gridx = 2;
        gbc.weightx = 0.5;
        terminData[T_TYP] = master.fac.newToolLabel();
        pan.add(terminData[T_TYP], gbc);
        gbc.gridy = 3;
        terminData[T_VERANSTALTER] = master.fac.newToolLabel();
        pan.add(terminData[T_VERANSTALTER], gbc);
        gbc.gridy = 7;
        terminData[T_TEAM] = master.fac.newToolLabel();
        pan.add(terminData[T_TEAM], gbc);
        // The register button fills rows 9 and 10 of column 2, beside the Von/Bis values.
        gbc.gridy = 9;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        anmeldeButton = master.fac.newToolButton();
        anmeldeButton.addActionListener(this);
        pan.add(anmeldeButton, gbc);

        return pan;
    }

    /**
     * Builds the editor on the same grid as the detail page; each text field's ExtendedDocument
     * gets a setMaxLength value (30 for the name, 200 for the URL, 5 for T_MAXTN, 4 for
     * T_STARTGELD), while Von and Bis use plain documents.
     */
    protected JPanel buildTabEdit()
    {
        editPanel = master.fac.newToolPanel(new GridBagLayout());
        buildLabels(editPanel, 1);
        editItems = new JComponent[15];

        GridBagConstraints gbc = new GridBagConstraints(0, 1, 2, 1, 1, 1.0D, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 5, 5);
        GridBagConstraints gbc2 = new GridBagConstraints(0, 0, 1, 1, 1, 1.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0);

        //Name
        ExtendedDocument doc = new ExtendedDocument();
        doc.setMaxLength(30);

        editPanel.add(getInitTextField(T_NAME, doc), gbc);
        gbc.gridy += 2;

        doc = new ExtendedDocument();
        doc.setMaxLength(200);
        editPanel.add(getInitTextField(T_URL, doc), gbc);

        gbc.gridy += 2;
        gbc.gridwidth = 1;
        doc = new ExtendedDocument();
        doc.setMaxLength(32);
        editPanel.add(getInitTextField(T_ANSPRECH, doc), gbc);
        gbc.gridy += 2;
        doc = new ExtendedDocument();
        doc.setMaxLength(5);
        editPanel.add(getInitTextField(T_MAXTN, doc), gbc);
        gbc.gridy += 2;

        editPanel.add(getInitTextField(T_VON, null), gbc);

        gbc.gridy = 5;
        gbc.gridx = 1;
        doc = new ExtendedDocument();
        doc.setMaxLength(32);
        editPanel.add(getInitTextField(T_CHANNEL, doc), gbc);

        gbc.gridy += 2;
        doc = new ExtendedDocument();
        doc.setMaxLength(4);
        editPanel.add(getInitTextField(T_STARTGELD, doc), gbc);
        gbc.gridy += 2;
        editPanel.add(getInitTextField(T_BIS, null), gbc);

        gbc.gridy = 1;
        gbc.gridx = 2;
        gbc.weightx = 0.5;
        gbc.fill = GridBagConstraints.BOTH;
        // The type combo starts hidden; updateTypList decides whether it or the T_TYP_ALTERNATIV
        // label is visible.
        editItems[T_TYP] = master.fac.newToolComboBox();
        editItems[T_TYP].setVisible(false);
        types = new KeyValueComboBoxModel();
        ((JComboBox)editItems[T_TYP]).setModel(types);
        ((JComboBox)editItems[T_TYP]).addActionListener(this);
        editPanel.add(editItems[T_TYP], gbc);
        editItems[T_TYP_ALTERNATIV] = master.fac.newToolLabel();
        ((JLabel)editItems[T_TYP_ALTERNATIV]).setVerticalAlignment(SwingConstants.TOP);
        gbc.gridy = 3;
        // The organizer label and veranstalterCombo share one cell; checkVeranstalterVisible shows
        // the label exactly when the combo is hidden.
        editItems[T_VERANSTALTER_ALTERNATIV] = master.fac.newToolLabel();
        ( (JLabel)editItems[T_VERANSTALTER_ALTERNATIV] ).setVerticalAlignment(SwingConstants.TOP);
        editPanel.add(editItems[T_VERANSTALTER_ALTERNATIV], gbc);
        veranstalterCombo = master.fac.newToolComboBox();
        veranstalterCombo.setVisible(false);
        veranstalterCombo.addActionListener(this);
        editPanel.add(veranstalterCombo, gbc);

        //Drei Checkboxen
        gbc.gridy = 7;
        // The three checkboxes are stacked inside a nested panel that spans rows 7 to 9, each on
        // its own row through gbc2.
        gbc.gridheight = 3;
        JPanel checkGroup = master.fac.newToolPanel(new GridBagLayout());
        editPanel.add(checkGroup, gbc);
        editItems[T_TEAM] = master.fac.newToolCheckBox();
        checkGroup.add(editItems[T_TEAM], gbc2);
        gbc2.gridy++;
        editItems[T_ANZEIGEN] = master.fac.newToolCheckBox();
        checkGroup.add(editItems[T_ANZEIGEN], gbc2);
        gbc2.gridy++;
        editItems[T_ANMELDUNG] = master.fac.newToolCheckBox();
        checkGroup.add(editItems[T_ANMELDUNG], gbc2);
        ((JCheckBox)editItems[T_TEAM]).addActionListener(this);
        ((JCheckBox)editItems[T_ANZEIGEN]).addActionListener(this);
        ((JCheckBox)editItems[T_ANMELDUNG]).addActionListener(this);
        return editPanel;
    }

    /**
     * Stores the field, its index and its original border as document properties, because
     * checkAndUpdateEdittermin only receives the Document from the event and needs them to find
     * the field, its itemError bit and the border to restore; the tool listens so every edit is
     * validated.
     */
    protected JComponent getInitTextField(int idx, Document doc)
    {
        if (doc == null)
            editItems[idx] = master.fac.newToolTextField();
        else
            editItems[idx] = master.fac.newToolTextField(doc);
        ((JTextComponent)editItems[idx]).getDocument().addDocumentListener(this);
        ((JTextComponent)editItems[idx]).getDocument().putProperty("target", editItems[idx]);
        ((JTextComponent)editItems[idx]).getDocument().putProperty("target_no", new Integer(idx));
        ((JTextComponent)editItems[idx]).getDocument().putProperty("origBorder", editItems[idx].getBorder());
        return editItems[idx];
    }

    /**
     * Creates five filter boxes named FilterBox_0 to FilterBox_4; actionPerformed recognizes them
     * by that prefix, and the admin box stays hidden until the init message reports an admin.
     */
    protected JPanel buildTabSettings()
    {
        JPanel pan = new JPanel(new GridBagLayout());
        pan.setOpaque(false);
        filterBoxes = new JCheckBox[5];
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0);
        for (int i = 0; i < filterBoxes.length; i++)
        {
            filterBoxes[i] = master.fac.newToolCheckBox();
            filterBoxes[i].setName(new StringBuffer("FilterBox_").append(i).toString());
            filterBoxes[i].addActionListener(this);
            filterBoxes[i].setVisible(i != FILTER_ADMIN);
            pan.add(filterBoxes[i], gbc);
            gbc.gridy++;
        }
        return pan;
    }

    /**
     * Adds a new detail label and the given editor component to the same cell, one row below y, on
     * the detail and edit tabs; a scroll pane fills both directions, anything else only
     * horizontally. tabPane must already exist.
     */
    protected void addTerminDetailAndView(String label, JComponent edit, int idx, int x, int y, int width, int height)
    {
        GridBagConstraints gbc = new GridBagConstraints(x, y, width, height, 1, 1.0D, GridBagConstraints.SOUTHWEST, (edit instanceof JScrollPane) ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL,
        new Insets(0, 0, 0, 0), 0, 0);
        terminData[idx] = master.fac.newToolLabel();
        gbc.gridy++;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        ((JPanel)tabPane.getComponentAt(REGTAB_DETAIL)).add(terminData[idx], gbc);
        ((JPanel)tabPane.getComponentAt(REGTAB_EDIT)).add(edit, gbc);
    }

    /**
     * Null arguments are replaced by defaults; the method then derives the clock suffix, header
     * format, weekday names, column order and date parsers, and marks the layout for
     * recalculation.
     */
    public void setCalendar(Calendar cal, Locale locale, TimeZone timeZone)
    {
        if (locale == null)
            locale = Locale.getDefault();
        if (timeZone == null)
            timeZone = TimeZone.getDefault();
        if (cal == null)
            cal = Calendar.getInstance(timeZone, locale);
        this.cal = cal;
        uhrCal = (Calendar)cal.clone();

        // The suffix comes from the JVM default time zone: "CET" is dropped, any other
        // abbreviation is kept with a leading space and appended to the clock time by run.
        strTimeZone = new SimpleDateFormat("zzz").format(new Date());
        if (strTimeZone.equals("CET"))
            strTimeZone = "";
        else
            strTimeZone = new StringBuffer(" ").append(strTimeZone).toString();

        // An invalid pattern in the parameter makes SimpleDateFormat throw
        // IllegalArgumentException, and the code then uses the "MMMM yyyy" default.
        String pattern = master.med.getParameter("CalendarHeaderFormat", "MMMM yyyy");
        try
        {
            calHeaderFormat = new SimpleDateFormat(pattern);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            calHeaderFormat = new SimpleDateFormat("MMMM yyyy");
        }

        // With a GregorianCalendar DAY_OF_WEEK runs from 1 to 7, so daysInWeek is 7 and dayStrings
        // gets 8 slots: slot 0 stays empty and slots 1 to 7 are addressed directly by DAY_OF_WEEK.
        int minDay = cal.getMinimum(Calendar.DAY_OF_WEEK);
        int maxDay = cal.getMaximum(Calendar.DAY_OF_WEEK);

        daysInWeek = maxDay - minDay + 1;
        firstDayOfWeek = cal.getFirstDayOfWeek();

        dayStrings = new String[minDay + maxDay];
        DateFormat df = new SimpleDateFormat("EE");
        for (int i = 0; i < minDay + maxDay; i++)
        {
            if (i < minDay)
            {
                dayStrings[i] = "";
            }
            else
            {
                // Moves cal within its current week only to format that weekday's short name with
                // "EE".
                cal.set(Calendar.DAY_OF_WEEK, i);
                dayStrings[i] = df.format(cal.getTime());
            }
        }

        week = new int[daysInWeek];
        // week[i] is the DAY_OF_WEEK of column i; with Monday (2) as first day it becomes {2, 3,
        // 4, 5, 6, 7, 1}, because adding a day after Saturday wraps to Sunday.
        cal.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
        for (int i = 0; i < daysInWeek; i++)
        {
            week[i] = cal.get(Calendar.DAY_OF_WEEK);
            cal.add(Calendar.DATE, 1);
        }
        // With one minimal day, the week containing the 1st always counts as week 1, which matches
        // how getPreferredSize sizes calCells from getActualMaximum(WEEK_OF_MONTH).
        cal.setMinimalDaysInFirstWeek(1);

        // checkAndUpdateEdittermin tries these in order: date with time and seconds, date with
        // short time, and date only (giving midnight).
        dateTimeParser = new DateFormat[3];
        dateTimeParser[0] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
        dateTimeParser[1] = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        dateTimeParser[2] = DateFormat.getDateInstance(DateFormat.SHORT, locale);

        isCalendarCalculated = false;
    }

    /**
     * Handles three server message types: initial permissions, the entry list of a month, and a
     * filter update; each one refreshes derived flags and the visible components.
     */
    public void getDataThreadSave(int typ, Data dat)
    {
        switch (typ)
        {
            // Reads nine values at fixed positions: filter, admin flag, editor flag, guild id,
            // city id, guild name, city name, user name and user id.
            case 10015:
                /****************************/
                /* Initialisierung          */
                /****************************/
                filter = (String)dat.v.elementAt(0);
                isAdmin = ((Boolean)dat.v.elementAt(1)).booleanValue();
                isBswsEditor = ((Boolean)dat.v.elementAt(2)).booleanValue();
                gildenEditId = ((Integer)dat.v.elementAt(3)).intValue();
                cityEditId = ((Integer)dat.v.elementAt(4)).intValue();
                gildenEditName = (String)dat.v.elementAt(5);
                cityEditName = (String)dat.v.elementAt(6);
                userName = (String)dat.v.elementAt(7);
                int uid = ((Integer)dat.v.elementAt(8)).intValue();


                // isAdminEditor needs both the admin flag and an 'A' in the filter, so clearing
                // the admin filter box also removes admin editing from the UI.
                canJoin = uid > 0;
                isAdminEditor = isAdmin && filter.indexOf('A') >= 0;
                canCreateTermin = isBswsEditor || (cityEditId > 0) || (gildenEditId > 0);
                // editTermin must exist before updateFilterBoxes, because updateTypList reads its
                // type.
                editTermin = new Termin(cal, gildenEditId, cityEditId, userName);
                updateRegister();
                if (isAdmin)
                {
                    filterBoxes[FILTER_ADMIN].setVisible(isAdmin);
                    tabPane.getComponentAt(REGTAB_EDIT);
                }
                // Organizer lists are requested only once, while at least one of them is still
                // missing.
                if (isAdminEditor && (adminCities == null || adminGuilds == null))
                {
                    sendVeranstalterRequest();
                }
                updateFilterBoxes();
                sendTerminRequest();
                break;
            case 10016:
                // Element 0 is the month start and each entry then takes 18 elements from offset
                // 1; e.g. 37 elements hold two entries at offsets 1 and 19.
                termine = new Vector();
                aktMonat = ((Long)dat.v.elementAt(0)).longValue();
                int offset = 1;
                // The old selection and edit copy are saved first because clearing the list model
                // can clear the selection and run valueChanged, which replaces selTermin and
                // editTermin.
                Termin oldSelTermin = selTermin;
                Termin oldEditTermin = editTermin;
                DefaultListModel model = (DefaultListModel)termineListe.getModel();
                model.removeAllElements();
                while (offset < dat.v.size())
                {
                    Termin termin = new Termin(dat, offset);
                    termine.add(termin);
                    // Type 'A' entries always go into termine for the calendar and tooltips, but
                    // into the list only for admins.
                    if (termin.typ != 'A' || isAdmin)
                        model.addElement(termin);


                    if (oldSelTermin != null && (termin.id == oldSelTermin.id))
                    {
                        // Reselecting the row runs valueChanged again; when Termin.equals finds
                        // the reloaded entry unchanged, the old objects are restored below, so
                        // edits in progress survive the reload, otherwise both are replaced by the
                        // new data.
                        termineListe.addSelectionInterval(model.getSize() - 1, model.getSize() - 1);
                        if (!termin.equals(oldSelTermin))
                        {
                            oldSelTermin = termin;
                            oldEditTermin =  new Termin(termin);
                        }
                    }
                    offset += 18;
                }
                selTermin = oldSelTermin;
                editTermin = oldEditTermin;
                // New data invalidates the cell layout, and a zero tooltip time forces the next
                // hover to rebuild its tooltip.
                isCalendarCalculated = false;
                updateRegister();
                updateItems();
                lastTooltipTime = 0;
                repaint();
                break;
            case 10017:
                // Filter-only update: recomputes the same derived flags as the init message and
                // resyncs the boxes.
                filter = (String)dat.v.elementAt(0);
                isAdminEditor = isAdmin && filter.indexOf('A') >= 0;
                canCreateTermin = isBswsEditor || (cityEditId > 0) || (gildenEditId > 0);
                updateRegister();
                updateFilterBoxes();
                repaint();
                break;
            default:
              break;
        }
    }

    /**
     * Handles organizer lists, save confirmations and error messages from the server.
     */
    public void getData(int typ, Data dat)
    {
        switch(typ)
        {
            case 10018:
                // Each list is built from parallel arrays of int keys and String names; cities
                // come from elements 0 and 1, guilds from 2 and 3.
                adminCities = new KeyValueComboBoxModel((int[])dat.v.elementAt(0), (String[])dat.v.elementAt(1));
                adminGuilds = new KeyValueComboBoxModel((int[])dat.v.elementAt(2), (String[])dat.v.elementAt(3));
                break;
            case 10019:
                long oldFrom = ( (Long)dat.v.elementAt(0) ).longValue();
                long oldTo = ( (Long)dat.v.elementAt(1) ).longValue();
                long newFrom = ( (Long)dat.v.elementAt(2) ).longValue();
                long newTo = ( (Long)dat.v.elementAt(3) ).longValue();
                // A newly saved entry (id -1) takes the id returned by the server, so a later save
                // updates it instead of creating another.
                int id = ( (Integer)dat.v.elementAt(4) ).intValue();
                if (editTermin.id == -1)
                {
                    editTermin.id = id;
                }
                // aktMonatEnd is the last millisecond of the shown month: the month start plus one
                // month, minus one millisecond.
                cal.setTimeInMillis(aktMonat);
                cal.add(Calendar.MONTH, 1);
                cal.add(Calendar.MILLISECOND, -1);
                long aktMonatEnd = cal.getTimeInMillis();
                // Interval overlap test on both the old and the new time range, so moving an entry
                // into or out of the shown month triggers a reload, while changes in other months
                // do not.
                if ((oldFrom < aktMonatEnd && oldTo > aktMonat) || (newFrom < aktMonatEnd && newTo > aktMonat))
                {
                    System.err.println("SendRequest");
                    sendTerminRequest();
                }
                master.output(new StringBuffer("-- ").append(meldungenStrings[0]).toString());
                break;
            case 10020:
                // Element 0 selects the message text that is appended after meldungenStrings[1].
                master.output(new StringBuffer("-- ").append(meldungenStrings[1]).append(" ").append(meldungenStrings[((Integer)dat.v.elementAt(0)).intValue()]).toString());
                break;
            default:
                break;
        }
    }

    /**
     * A click on the URL label opens the selected entry's link; clicks on the arrows move cal one
     * month from aktMonat and request that month, and the display changes only when the reply
     * arrives.
     */
    public void mousePressed(MouseEvent e)
    {
        if (e.getSource() == terminData[T_URL])
        {
            master.showDocument(selTermin.url, selTermin.name);
        }
        Point p = e.getPoint();
        if (rectLeftArrow.contains(p))
        {
            cal.setTimeInMillis(aktMonat);
            cal.add(Calendar.MONTH, -1);
            sendTerminRequest();
        }
        if (rectRightArrow.contains(p))
        {
            cal.setTimeInMillis(aktMonat);
            cal.add(Calendar.MONTH, 1);
            sendTerminRequest();
        }
        super.mousePressed(e);
    }

    /**
     * Validates the field whose document changed; valid input is copied into editTermin, invalid
     * input leaves it unchanged, gives the field a red border and sets the field's itemError bit,
     * then the buttons are refreshed.
     */
    public void checkAndUpdateEdittermin(Document doc)
    {
        // Wir stellen fest, welches Feld eigentlich den Event ausgeloest hat.

        JTextField t = (JTextField)doc.getProperty("target");
        int itemNo = ((Integer)doc.getProperty("target_no")).intValue();
        Border orig = (Border)doc.getProperty("origBorder");
        String txt = t.getText();
        boolean ok = false;
        switch (itemNo)
        {
            case T_NAME:
                // An empty name is invalid and keeps the previous name in editTermin.
                ok = txt.length() > 0;
                if (ok)
                {
                    this.editTermin.name = txt;
                }
                break;
            case T_URL:
                ok = true;
                this.editTermin.url = txt;
                break;
            case T_ANSPRECH:
                // Contact may be empty or at least three characters; e.g. "ab" is rejected and
                // sets bit 2 (value 4).
                ok = txt.length() == 0 || txt.length() >= 3;
                if (ok)
                {
                    this.editTermin.ansprechpartner = txt;
                }
                break;
            case T_CHANNEL:
                ok = true;
                this.editTermin.channel = txt;
                break;
            case T_MAXTN:
            case T_STARTGELD:
                // "-3" parses but fails the sign check and "abc" throws; both leave ok false and
                // set bit 4 or 5.
                try
                {
                    int valI = Integer.parseInt(txt);
                    if (valI >= 0)
                    {
                        if (itemNo == T_MAXTN)
                            this.editTermin.max_teilnehmer = valI;
                        else
                            this.editTermin.startgeld = valI;
                        ok = true;
                    }
                }
                catch (NumberFormatException e)
                {
                    ok = false;
                }
                break;
            case T_VON:
            case T_BIS:
                // Both date fields are parsed whenever either changes, so the order check between
                // them is always current; -1 marks a field not yet parsed, and each field keeps
                // the first parser that succeeds.
                long from = -1;
                long to = -1;
                String fromTxt = ((JTextComponent)editItems[T_VON]).getText();
                String toTxt = ((JTextComponent)editItems[T_BIS]).getText();
                for (int j = 0; j < dateTimeParser.length; j++)
                {
                    try
                    {
                        if (from < 0)
                        {
                            from = dateTimeParser[j].parse(fromTxt).getTime();
                        }
                    }
                    catch (ParseException e)
                    {
                    }
                    try
                    {
                        if (to < 0)
                        {
                            to = dateTimeParser[j].parse(toTxt).getTime();
                        }
                    }
                    catch (ParseException e)
                    {
                    }
                }
                // Only the field that fired is written into editTermin, but the error bits of both
                // fields are updated.
                if (from < 0)
                    itemError |= 64;
                else
                {
                    itemError = itemError & (~64);
                    if (itemNo == T_VON)
                        this.editTermin.begin = from;
                }

                if (to < 0)
                    itemError |= 128;
                else
                {
                    itemError = itemError & (~128);
                    if (itemNo == T_BIS)
                        this.editTermin.end = to;
                }

                // A start after the end flags both fields, e.g. from 10:00 to 09:00 gives 64 |
                // 128.
                if (from > 0 && to > 0 && from > to)
                {
                    itemError |= 64;
                    itemError |= 128;
                }
                // 64 and 128 equal 1 << T_VON and 1 << T_BIS, so these bits match the generic
                // branch below; the early return skips that branch because both borders are
                // handled here.
                editItems[T_VON].setBorder(((itemError & 64) > 0) ? BorderFactory.createLineBorder(colors[COLOR_EDIT_FEHLER], 1) : orig);
                editItems[T_BIS].setBorder(((itemError & 128) > 0) ? BorderFactory.createLineBorder(colors[COLOR_EDIT_FEHLER], 1) : orig);
                updateButtons();
                return;
        }
        // Generic case: e.g. an invalid T_NAME (index 0) sets bit value 1, and a valid one clears
        // it.
        if (ok)
        {
            editItems[itemNo].setBorder(orig);
            itemError = itemError & ~(1 << itemNo);
        }
        else
        {
            editItems[itemNo].setBorder(BorderFactory.createLineBorder(colors[COLOR_EDIT_FEHLER], 1));
            itemError = itemError | (1 << itemNo);
        }
        updateButtons();
    }

    /**
     * The detail tab is usable for a selection that is shown (its anzeigen flag set and its type
     * letter in the filter) or editable, or for admin editors; the edit tab for an editable
     * selection, for no selection when creating is allowed, or for admin editors.
     */
    public void updateRegister()
    {
        tabPane.setEnabledAt(REGTAB_DETAIL, selTermin != null && ((selTermin.anzeigen && filter.indexOf(selTermin.typ) >= 0) || selTermin.edit || isAdminEditor));
        tabPane.setEnabledAt(REGTAB_EDIT, (selTermin != null && selTermin.edit) || (selTermin == null && canCreateTermin) || isAdminEditor);
        // The hideTab client property on the edit panel is set when the user can neither create
        // entries nor is an admin.
        editPanel.putClientProperty("hideTab", ((!canCreateTermin) && (!isAdmin)));

    }

    /**
     * Syncs the checkboxes with the server filter string, with filterLocked held so
     * actionPerformed ignores any FilterBox events meanwhile; the first box is checked if either
     * 'X' or 'O' is present.
     */
    public void updateFilterBoxes()
    {
        filterLocked = true;
        filterBoxes[FILTER_ADMIN].setSelected(filter.indexOf('A') >= 0);
        filterBoxes[FILTER_BSWS].setSelected(filter.indexOf('X') >= 0 || filter.indexOf('O') >= 0);
        filterBoxes[FILTER_LIGEN].setSelected(filter.indexOf('L') >= 0);
        filterBoxes[FILTER_SONSTIGE].setSelected(filter.indexOf('S') >= 0);
        filterBoxes[FILTER_CITY].setSelected(filter.indexOf('C') >= 0);
        // The type list follows because a changed filter can change isAdminEditor.
        updateTypList();
        filterLocked = false;
    }

    /**
     * With both organizer lists loaded, admin editors get a combo of cities for type 'C' or of
     * guilds for 'S' and 'L'; other types hide it, and without both lists the combo keeps its
     * visibility.
     */
    public void checkVeranstalterVisible()
    {
        if (this.adminGuilds != null && this.adminCities != null)
        {
            switch (editTermin.typ)
            {
                case 'C':
                    this.veranstalterCombo.setModel(this.adminCities);
                    this.veranstalterCombo.setVisible(isAdminEditor);
                    break;
                case 'S':
                case 'L':
                    this.veranstalterCombo.setModel(this.adminGuilds);
                    this.veranstalterCombo.setVisible(isAdminEditor);
                    break;
                default:
                    this.veranstalterCombo.setVisible(false);
            }
        }
        editItems[T_VERANSTALTER_ALTERNATIV].setVisible(!veranstalterCombo.isVisible());
    }

    /**
     * Rebuilds the type choices in the order O, X, L, S, C, A according to the permissions,
     * preselecting editTermin.typ; with at most one choice the label replaces the combo, e.g. a
     * city-only editor sees typStrings[3] as plain text.
     */
    public void updateTypList()
    {
        this.types.removeAllElements();
        if (isBswsEditor || isAdminEditor)
        {
            types.addElement("O", typStrings[0]);
            if (editTermin.typ == 'O')
                types.setSelectedKey("O");
            types.addElement("X", typStrings[5]);
            if (editTermin.typ == 'X')
                types.setSelectedKey("X");
        }
        if ((gildenEditId > 0) || isAdminEditor)
        {
            types.addElement("L", typStrings[1]);
            if (editTermin.typ == 'L')
                types.setSelectedKey("L");
            types.addElement("S", typStrings[2]);
            if (editTermin.typ == 'S')
                types.setSelectedKey("S");
        }
        if (cityEditId > 0 || isAdminEditor)
        {
            types.addElement("C", typStrings[3]);
            if (editTermin.typ == 'C')
                types.setSelectedKey("C");
        }
        if (isAdminEditor)
        {
            types.addElement("A", typStrings[4]);
            if (editTermin.typ == 'A')
                types.setSelectedKey("A");
        }
        if (types.getSize() == 1)
        {
            ((JLabel)editItems[T_TYP_ALTERNATIV]).setText((String)types.getElementAt(0));
        }
        if (types.getSize() <= 1)
        {
            editItems[T_TYP_ALTERNATIV].setVisible(true);
            editItems[T_TYP].setVisible(false);
        }
        else
        {
            editItems[T_TYP_ALTERNATIV].setVisible(false);
            editItems[T_TYP].setVisible(true);
        }
        checkVeranstalterVisible();
    }

    /**
     * Selects the entry with the given id and shows its details; type 'A' entries open their link
     * instead, and a compact view switches to the expanded one first.
     */
    public void setSelectedTermin(int id)
    {
        master.tooltipTimer.hidePopup();
        if (id >= 0)
        {
            for (int i = 0; i < termine.size(); i++)
            {
                Termin t = (Termin)termine.elementAt(i);
                if (t.id == id)
                {
                    if (t.typ == 'A')
                    {
                        master.showDocument(t.url, t.name);
                        return;
                    }
                    if (viewState == 0)
                    {
                        // Same toggle as the view state button in actionPerformed: show the tab
                        // pane and resize to the expanded toolDim row.
                        viewState = (viewState == 0) ? 1 : 0;
                        tabPane.setVisible(viewState == 1);
                        setSize(getPreferredSize());
                    }
                    // Die Liste enthaelt nicht alle Termine, daher Index ueber das Listenmodell bestimmen
                    if (t != selTermin)
                        termineListe.setSelectedIndex(((DefaultListModel)termineListe.getModel()).indexOf(t));
                    break;
                }
            }
        }
        // The detail tab is shown even when no entry matched or id is negative.
        tabPane.setSelectedIndex(REGTAB_DETAIL);
        anmeldeButton.setEnabled(canRegister());
    }

    /**
     * Registration is possible only for entries open for it whose end has not passed, and only
     * once the user may join.
     */
    boolean canRegister()
    {
        // Compared with the current clock on each call, so the button state is only as fresh as
        // the last call.
        return selTermin != null && selTermin.anmelden && selTermin.end > System.currentTimeMillis() && canJoin;
    }

    /**
     * Save and reset appear only on the edit tab of the expanded view; save needs no input errors
     * and either no selection or a changed copy, reset is usable whenever there is an error, a
     * change or no selection.
     */
    public void updateButtons()
    {
        boolean edit = (tabPane.getSelectedIndex() == REGTAB_EDIT) && (viewState == 1);
        saveButton.setVisible(edit);
        saveButton.setEnabled(itemError == 0 && (selTermin == null || !selTermin.equals(editTermin)));
        // A new entry (id -1) gets the buttonStrings[5] label instead of buttonStrings[2].
        saveButton.setText((editTermin.id == -1) ? buttonStrings[5] : buttonStrings[2]);
        resetButton.setVisible(edit);
        resetButton.setEnabled((itemError > 0 || (selTermin != null && !selTermin.equals(editTermin))) || (selTermin == null));
        viewStateButton.setText(buttonStrings[viewState]);
    }

    /**
     * Copies editTermin into the editor fields and selTermin into the detail labels, with defaults
     * when either is null; every setText also fires the document listener, so
     * checkAndUpdateEdittermin reparses the text and writes it back into editTermin.
     */
    protected void updateItems()
    {
        boolean e = editTermin != null;
        boolean s = selTermin != null;
        ((JTextComponent)editItems[T_NAME]).setText(e ? this.editTermin.name.trim() : "");
        terminData[T_NAME].setText(s ? this.selTermin.name.trim() : "");
        ((JTextComponent)editItems[T_URL]).setText(e ? this.editTermin.url.trim() : "");
        // Wrapped in HTML underline tags so the label looks like a link.
        terminData[T_URL].setText(s ? new StringBuffer("<html><u>").append(this.selTermin.url.trim()).append("</u></html>").toString() : "");
        ((JTextComponent)editItems[T_ANSPRECH]).setText(e ? this.editTermin.ansprechpartner.trim() : "");
        terminData[T_ANSPRECH].setText(s ? this.selTermin.ansprechpartner.trim() : "");
        ((JTextComponent)editItems[T_CHANNEL]).setText(e ? this.editTermin.channel.trim() : "");
        terminData[T_CHANNEL].setText(s ? this.selTermin.channel.trim() : "");
        ((JTextComponent)editItems[T_MAXTN]).setText(e ? new StringBuffer().append(this.editTermin.max_teilnehmer).toString() : "1000");
        terminData[T_MAXTN].setText(s ? new StringBuffer().append(this.selTermin.max_teilnehmer).toString() : "");
        ((JTextComponent)editItems[T_STARTGELD]).setText(e ? new StringBuffer().append(this.editTermin.startgeld).toString() : "0");
        terminData[T_STARTGELD].setText(s ? new StringBuffer().append(this.selTermin.startgeld).toString() : "");

        ((JTextComponent)editItems[T_VON]).setText(e ? dateTimeFormat.format(new Date(this.editTermin.begin)) : dateTimeFormat.format(new Date()));
        terminData[T_VON].setText(s ? dateTimeFormat.format(new Date(this.selTermin.begin)) : "");
        ((JTextComponent)editItems[T_BIS]).setText(e ? dateTimeFormat.format(new Date(this.editTermin.end)) : dateTimeFormat.format(new Date()));
        terminData[T_BIS].setText(s ? dateTimeFormat.format(new Date(this.selTermin.end)) : "");
        ((JCheckBox)editItems[T_TEAM]).setSelected(e ? this.editTermin.team : false);
        terminData[T_TEAM].setText(s ? this.selTermin.team ? artStrings[A_TEAM] : artStrings[A_EINZEL] : artStrings[A_EINZEL]);
        ((JCheckBox)editItems[T_ANZEIGEN]).setSelected(e ? this.editTermin.anzeigen : true);
        ((JCheckBox)editItems[T_ANMELDUNG]).setSelected(e ? this.editTermin.anmelden : true);
        anmeldeButton.setEnabled(canRegister());
        //Umschaltbare Felder:
        ((JLabel)editItems[T_VERANSTALTER_ALTERNATIV]).setText(this.editTermin.veranstalter);
        //Detail Tabelle:
        terminData[T_VERANSTALTER].setText(s ? this.selTermin.veranstalter : "");

        if (e)
        {
            // The key is the type as a one-character string, matching the keys added in
            // updateTypList.
            this.types.setSelectedKey(new StringBuffer().append(this.editTermin.typ).toString());
            setTextFromTyp((JLabel)editItems[T_TYP_ALTERNATIV], this.editTermin.typ);
        }
        else
        {
            ((JLabel)editItems[T_TYP_ALTERNATIV]).setText("");
        }
        if (s)
        {
            setTextFromTyp(terminData[T_TYP], this.selTermin.typ);
        }
        else
        {
            terminData[T_TYP].setText("");
        }
        // Runs last so the type choices and the organizer combo follow the editTermin just shown.
        updateTypList();
    }

    /**
     * 'X' and 'O' both show typStrings[0] here; any other character leaves the label text
     * unchanged.
     */
    protected void setTextFromTyp(JLabel c, char typ)
    {
            switch (typ)
            {
                case 'X':
                case 'O':
                    c.setText(typStrings[0]);
                    break;
                case 'L':
                    c.setText(typStrings[1]);
                    break;
                case 'S':
                    c.setText(typStrings[2]);
                    break;
                case 'C':
                    c.setText(typStrings[3]);
                    break;
                case 'A':
                    c.setText(typStrings[4]);
                    break;
            }
    }

    /**
     * Clears quit and creates a new thread only when none exists, so a start shortly after stop
     * keeps the old thread running, since it has not yet reached its exit.
     */
    public void start()
    {
        quit = false;
        if (runThread == null)
        {
            runThread = new Thread(this);
            runThread.setName("Termine Uhr");
            runThread.setPriority(Thread.MIN_PRIORITY);
            runThread.start();
        }
    }

    /**
     * Only sets the flag; the thread ends after its current sleep, up to a minute later, and
     * clears runThread on exit.
     */
    public void stop()
    {
        quit = true;
    }

    /**
     * Rebuilds the date and time text when the minute changes and repaints if visible, then sleeps
     * until half a second past the next minute; e.g. at 12:34:20.100 it sleeps 40.4 s, until
     * 12:35:00.500.
     */
    public void run()
    {
        int oldMin = -1;

        while (!quit)
        {
            try
            {
                uhrCal.setTimeInMillis(System.currentTimeMillis());
                int newMin = uhrCal.get(Calendar.MINUTE);
                if (oldMin != newMin)
                {
                    oldMin = newMin;
                    date = DateFormat.getDateInstance(DateFormat.LONG).format(uhrCal.getTime());
                    time = new StringBuffer(DateFormat.getTimeInstance(DateFormat.SHORT).format(uhrCal.getTime())).append(strTimeZone).toString();
                    if (isVisible())
                        repaint();
                }
                // The 500 ms offset makes the thread wake just after the minute has turned, so the
                // next pass sees the new minute.
                uhrCal.set(Calendar.MILLISECOND, 500);
                uhrCal.set(Calendar.SECOND, 0);
                uhrCal.add(Calendar.MINUTE, 1);
                long sleep = uhrCal.getTimeInMillis() - System.currentTimeMillis();
                // A non-positive wait, e.g. after a clock change, falls back to 100 ms so the loop
                // never busy-spins.
                if (sleep <= 0)
                    sleep = 100;
                Thread.sleep(sleep);
            }
            catch (InterruptedException e)
            {
            };
        }
        // Cleared on exit so a later start creates a new thread.
        runThread = null;
    }

    /****************************/
    /* Zeichenroutinen          */
    /****************************/

    protected void paintComponent(Graphics g)
    {
        // Layout is recomputed lazily: when data or settings clear the flag, the next paint runs
        // doLayout, which calls getPreferredSize.
        if (!isCalendarCalculated)
            doLayout();
        FontMetrics smallFm = g.getFontMetrics(smallFont);
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Date and time are centred on each other and right-aligned at x = width - dateTimeCenter;
        // e.g. a 120 px date and a 40 px time give centres 60 and 20, so the date starts at width
        // - 120 and the time at width - 80, one line above it.
        int dateCenter = smallFm.stringWidth(date) / 2;
        int timeCenter = smallFm.stringWidth(time) / 2;
        int dateTimeCenter = Math.max(dateCenter, timeCenter);
        g2.setFont(smallFont);
        g2.setColor(colors[COLOR_SCHRIFT]);
        g2.drawString(date, toolDim[viewState][0] - dateTimeCenter - dateCenter, toolDim[viewState][1] - smallFm.getDescent());
        g2.drawString(time, toolDim[viewState][0] - dateTimeCenter - timeCenter, toolDim[viewState][1] - smallFm.getDescent() - smallFm.getHeight());
        g2.dispose();

        // drawCalendar paints on the original Graphics, since the antialiased copy has been
        // disposed.
        drawCalendar(g);

        super.paintComponent(g);
    }

    /**
     * Draws the calendar.
     */
    public void drawCalendar(Graphics g)
    {
        /* Paint the background */
        g.setColor(colors[COLOR_KOPF_HG]);
        // The header band spans the whole width and calTopHeight, which holds two lines (month and
        // weekdays) in the compact view and one in the expanded view.
        g.fill3DRect(0, 0, toolDim[viewState][0], calTopHeight, true);

        /* Paint the month name, days, and dates. */
        g.setColor(colors[COLOR_SCHRIFT]);
        g.setFont(defaultFont);
        Graphics2D g2 = (Graphics2D)g;

        g2.setPaint(colors[COLOR_KOPF_TEXT]);
        int lineHeight = calTopHeight / ((viewState == 0) ? 2 : 1);
        // Centres the month title horizontally and within the first header line, using the
        // layout's own bounds.
        tlMonthHeader.draw(g2, (float)(toolDim[viewState][0] / 2 - tlMonthHeader.getBounds().getCenterX() + 1),
                                                                        (float)(lineHeight / 2 - tlMonthHeader.getBounds().getCenterY() + 1));
        g.drawImage(arrowLeft, rectLeftArrow.x, rectLeftArrow.y, null);
        g.drawImage(arrowRight, rectRightArrow.x, rectRightArrow.y, null);
        // The expanded view stops after the title and arrows; weekday names and day cells appear
        // only in the compact view (value 0).
        if (viewState != REGTAB_OVER)
            return;
        for (int i = 0; i < daysInWeek; i++)
        {
            // Column i shows the name of the weekday week[i], centred in its cell on the second
            // header line.
            dayNameLayouts[week[i]].draw(g2, (float)(i * calCellWH + calCellWH / 2 - dayNameLayouts[week[i]].getBounds().getCenterX() + 1),
                                                                    (float)(lineHeight + lineHeight / 2 - dayNameLayouts[week[i]].getBounds().getCenterY() + 1));

        }

        // Each cell paints itself with the shared colors array.
        for (int i = 0; i < calCells.length; i++)
            for (int j = 0; j < daysInWeek; j++)
                calCells[i][j].paint(g, colors);
    }


    /****************************/
    /* Layout Kalender          */
    /****************************/
    public Dimension getPreferredSize()
    {
        // Recomputes every size only when a Graphics context exists; otherwise it returns the last
        // toolDim row for the current view.
        Graphics2D g2 = (Graphics2D)getGraphics();
        if (g2 != null)
        {
            FontRenderContext frc = g2.getFontRenderContext();
            double maxWidthHeader = 0;
            double maxHeightHeader = 0;
            cal.setTimeInMillis(aktMonat);
            // Measures the headers of a whole year so the cell size stays the same across months:
            // with MONTH maximum 11 it steps back 5 months and loops 12 times until the start
            // month comes round again.
            cal.add(Calendar.MONTH, cal.getMaximum(Calendar.MONTH) / -2);
            int startMonth = cal.get(Calendar.MONTH);
            do
            {
                TextLayout tl = new TextLayout(calHeaderFormat.format(cal.getTime()), defaultFont, frc);
                maxWidthHeader = Math.max(tl.getBounds().getWidth(), maxWidthHeader);
                maxHeightHeader = Math.max(tl.getBounds().getHeight(), maxHeightHeader);
                cal.add(Calendar.MONTH, 1);
            }
            while (cal.get(Calendar.MONTH) != startMonth);
            // Adds a 20 % margin, then room for two arrows as tall as the title plus 8 px.
            maxWidthHeader *= 1.2;
            maxHeightHeader *= 1.2;
            maxWidthHeader += maxHeightHeader * 2 + 8;

            double cellWidth = 0;
            double cellHeight = 0;
            // Slot 0 stays null because dayStrings[0] is empty.
            dayNameLayouts = new TextLayout[dayStrings.length];
            for (int i = 0; i < dayStrings.length; i++)
                if (dayStrings[i].length() > 0)
                {
                    dayNameLayouts[i] = new TextLayout(dayStrings[i], defaultFont, frc);
                    cellWidth = Math.max(dayNameLayouts[i].getBounds().getWidth(), cellWidth);
                }

            // Every day number from the calendar's minimum to its maximum (1 to 31) is measured so
            // any date fits.
            int maxDay = cal.getMaximum(Calendar.DATE);
            for (int i = cal.getMinimum(Calendar.DATE); i <= maxDay; i++)
            {
                TextLayout tl = new TextLayout(new StringBuffer().append(i).toString(), defaultFont, frc);
                cellWidth = Math.max(tl.getBounds().getWidth(), cellWidth);
                cellHeight = Math.max(tl.getBounds().getHeight(), cellHeight);
            }
            // Cells are square: the larger of text width and height plus 10 px, widened when the
            // header would not fit, e.g. a 300 px header over 7 cells of 30 px gives 300 / 7 =
            // 42.9, rounded up to 43.
            double cellWH = Math.max(cellWidth, cellHeight) + 10;

            if (maxWidthHeader > cellWH * daysInWeek)
                cellWH = maxWidthHeader / daysInWeek;

            cal.setTimeInMillis(aktMonat);
            tlMonthHeader = new TextLayout(calHeaderFormat.format(cal.getTime()), defaultFont, frc);
            int lineHeight = (int)Math.ceil(tlMonthHeader.getAscent() + tlMonthHeader.getDescent()) + 4;
            calTopHeight = (viewState == 0) ? lineHeight * 2 : lineHeight;
            calCellWH = (int)Math.ceil(cellWH);
            // One extra pixel lets the right border of the last column show; the height reserves
            // the calendar's maximum week count, so the tool keeps one size for every month.
            toolDim[REGTAB_OVER][0] = calCellWH * daysInWeek + 1;
            toolDim[REGTAB_OVER][1] = calTopHeight + cal.getMaximum(Calendar.WEEK_OF_MONTH) * calCellWH;

            firstDayOfWeek = cal.getFirstDayOfWeek();

            int aktMonth = cal.get(Calendar.MONTH);
            int maxWeek = cal.getActualMaximum(Calendar.WEEK_OF_MONTH);
            // Rewinds to the first of the month, then back to the first day of the week, so the
            // top-left cell can belong to the previous month; e.g. a month starting on Wednesday
            // with Monday first steps back two days.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // to adjust the first day to the beginning of the week,
            // we subtract the number of weekdays before getting the first
            // day in with first_day_of_week.
            while (cal.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek)
                cal.add(Calendar.DAY_OF_MONTH, -1);

            // One row more than the month's actual week count; cells outside the month are built
            // with null data.
            calCells = new CalendarCell[maxWeek + 1][daysInWeek];
            // The marker image is scaled to cell size and stored as a CalendarCell static shared
            // by all cells.
            CalendarCell.marker = getScaledImage(calCellWH, calCellWH, markerOrig);
            for (int i = 0; i < calCells.length; i++)
                for (int j = 0; j < daysInWeek; j++)
                {
                    if (cal.get(Calendar.MONTH) == aktMonth)
                    {
                        calCells[i][j] = new CalendarCell(cal, termine, g2, j * calCellWH, calTopHeight + i * calCellWH, calCellWH, calCellWH);
                    }
                    else
                    {
                        calCells[i][j] = new CalendarCell(null, null, g2, j * calCellWH, calTopHeight + i * calCellWH, calCellWH, calCellWH);
                    }
                    cal.add(Calendar.DATE, 1);
                }

            // Arrows are squares 4 px smaller than a header line (half of calTopHeight in the
            // compact view), placed 2 px inside the top corners.
            int arrowWH = (viewState == 0) ? calTopHeight / 2 - 4 : calTopHeight - 4;
            arrowLeft = getScaledImage(arrowWH, arrowWH, arrowLeftOrig);
            arrowRight = getScaledImage(arrowWH, arrowWH, arrowRightOrig);
            rectLeftArrow.setBounds(2, 2, arrowWH, arrowWH);
            rectRightArrow.setBounds(toolDim[viewState][0] - arrowWH - 2, 2, arrowWH, arrowWH);

            // The bottom strip holds the buttons and the clock: at least two small-font lines or
            // 22 px, plus 4 px.
            calBottomHeight = Math.max(g2.getFontMetrics(smallFont).getHeight() * 2,22) + 4;
            toolDim[REGTAB_OVER][1] += calBottomHeight;
            // The expanded size comes from the bold font height: 16 rows of height + 5 with width
            // 1.5 times that, e.g. a 15 px font gives 320 by 480.
            toolDim[REGTAB_DETAIL][1] = 16 * (g2.getFontMetrics(boldFont).getHeight() + 5);
            toolDim[REGTAB_DETAIL][0] = (int)(toolDim[REGTAB_DETAIL][1] * 1.5);
            isCalendarCalculated = true;
            // getGraphics returned a new context, so it is disposed here.
            g2.dispose();
        }
        return new Dimension(toolDim[viewState][0], toolDim[viewState][1]);
    }

    /**
     * Places the buttons in the bottom strip and the tab pane between header and strip; quarter is
     * half the width in the compact view for the single button and a quarter in the expanded view
     * for three buttons, e.g. 480 px gives 120 px slots.
     */
    public void doLayout()
    {
        Dimension pref = getPreferredSize();
        int quarter = pref.width / (viewState + 1) / 2;
        viewStateButton.setBounds(5, pref.height - calBottomHeight + 3, quarter-10, calBottomHeight-4);
        saveButton.setBounds(5 + quarter, pref.height - calBottomHeight + 3, quarter-10, calBottomHeight-4);
        resetButton.setBounds(5 + quarter * 2, pref.height - calBottomHeight + 3, quarter-10, calBottomHeight-4);
        tabPane.setBounds(0, calTopHeight + 2, pref.width, pref.height - calTopHeight - calBottomHeight);
        // When getPreferredSize could measure, the calendar is ready and the rest is skipped;
        // otherwise cal is reset to the shown month before the superclass layout runs.
        if (isCalendarCalculated)
            return;
        cal.setTimeInMillis(aktMonat);
        super.doLayout();
    }

    /**
     * Gets a scaled version of the given buffered image.
     * @param width the scaled image's width
     * @param height the scaled image's height
     * @param original the original image to scale
     * @return the scaled image
     */
    BufferedImage getScaledImage(int width, int height, Image original)
    {
        // ARGB keeps the transparency of the PNG originals; drawing with a null observer relies on
        // localInit having waited for the images to load.
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        /* Use the image rendering hints for better image quality */
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                           RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING,
                           RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(original, 0, 0, width, height, null);
        g.dispose();
        return img;
    }

    /**
     * Only the compact view has tooltips; the point is matched against each cell, empty cells give
     * none, and hovering the same cell again returns the cached tooltip.
     */
    public Tooltip getTooltip(int x, int y)
    {
        if (viewState == 0)
        {
            boolean hitCell = false;
            for (int i = 0; i < calCells.length; i++)
                for (int j = 0; j < daysInWeek; j++)
                {
                    if (calCells[i][j].r.contains(x, y))
                    {
                        if (calCells[i][j].empty)
                        {
                            return null;
                        }
                        hitCell = true;
                        long from = calCells[i][j].from;
                        long to = calCells[i][j].to;
                        if (lastTooltipTime == from)
                        {
                            return tt;
                        }
                        // The first row is always the date, so a tooltip is created only when more
                        // than one row exists.
                        String datum = DateFormat.getDateInstance(DateFormat.LONG).format(calCells[i][j].date);
                        Vector v = new Vector();
                        this.addToTooltip(v, TOOLTIP_DATUM, datum);
                        // uebergeordnete Termine (Systemtermine/Fixe Termine)
                        for (int k = 0; k < termine.size(); k++)
                        {
                            Termin t = (Termin)termine.elementAt(k);
                            // Type 'A' entries appear on every day they overlap, unlike the other
                            // types.
                            if (t.typ == 'A' && t.begin <= to && t.end >= from)
                                this.addToTooltip(v, t == selTermin ? TOOLTIP_SELECTIERTER_TERMIN : TOOLTIP_TERMIN, t, (t.begin >= from && t.end <= to));
                        }
                        // BSWS
                        boolean header = true;
                        for (int k = 0; k < termine.size(); k++)
                        {
                            Termin t = (Termin)termine.elementAt(k);
                            // Unselected entries are listed only on their start day, the selected
                            // one on every day it spans; e.g. an entry from Monday to Wednesday
                            // shows only on Monday unless selected. Headings are added before the
                            // first matching row only.
                            if ((t.typ == 'O' || t.typ == 'X') && ( (t != selTermin && t.begin >= from && t.begin <= to) || (t == selTermin && t.begin <= to && t.end >= from) ))
                            {
                                if (header)
                                {
                                    this.addToTooltip(v, TOOLTIP_UEBERSCHRIFT, filterStrings[FILTER_BSWS]);
                                    header = false;
                                }
                                this.addToTooltip(v, t == selTermin ? TOOLTIP_SELECTIERTER_TERMIN : TOOLTIP_TERMIN, t, (t.begin >= from && t.end <= to));
                            }
                        }
                        // Ligen
                        header = true;
                        for (int k = 0; k < termine.size(); k++)
                        {
                            Termin t = (Termin)termine.elementAt(k);
                            if (t.typ == 'L' && ( (t != selTermin && t.begin >= from && t.begin <= to) || (t == selTermin && t.begin <= to && t.end >= from) ))
                            {
                                if (header)
                                {
                                    this.addToTooltip(v, TOOLTIP_UEBERSCHRIFT, filterStrings[FILTER_LIGEN]);
                                    header = false;
                                }
                                this.addToTooltip(v, t == selTermin ? TOOLTIP_SELECTIERTER_TERMIN : TOOLTIP_TERMIN, t, (t.begin >= from && t.end <= to));
                            }
                        }
                        // Sonstige
                        header = true;
                        for (int k = 0; k < termine.size(); k++)
                        {
                            Termin t = (Termin)termine.elementAt(k);
                            if (t.typ == 'S' && ( (t != selTermin && t.begin >= from && t.begin <= to) || (t == selTermin && t.begin <= to && t.end >= from) ))
                            {
                                if (header)
                                {
                                    this.addToTooltip(v, TOOLTIP_UEBERSCHRIFT, filterStrings[FILTER_SONSTIGE]);
                                    header = false;
                                }
                                this.addToTooltip(v, t == selTermin ? TOOLTIP_SELECTIERTER_TERMIN : TOOLTIP_TERMIN, t, (t.begin >= from && t.end <= to));

                            }
                        }
                        // City
                        header = true;
                        for (int k = 0; k < termine.size(); k++)
                        {
                            Termin t = (Termin)termine.elementAt(k);
                            if (t.typ == 'C' && ( (t != selTermin && t.begin >= from && t.begin <= to) || (t == selTermin && t.begin <= to && t.end >= from) ))
                            {
                                if (header)
                                {
                                    this.addToTooltip(v, TOOLTIP_UEBERSCHRIFT, filterStrings[FILTER_CITY]);
                                    header = false;
                                }
                                this.addToTooltip(v, t == selTermin ? TOOLTIP_SELECTIERTER_TERMIN : TOOLTIP_TERMIN, t, (t.begin >= from && t.end <= to));
                            }
                        }
                        // The cache key is the cell's start time; getDataThreadSave resets it when
                        // new data arrives.
                        lastTooltipTime = from;
                        if (v.size() > 1)
                        {
                            tt = new TermineTooltip(this, v.toArray());
                        }
                        else
                        {
                            tt = null;
                        }
                        return tt;
                    }
                }
            return hitCell ? tt : null;
        }
        return null;
    }

    protected void addToTooltip(Vector v, int typ, Termin t, boolean oneDay)
    {
        DateFormat dfd = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat dft = DateFormat.getTimeInstance(DateFormat.SHORT);
        Date begin = new Date(t.begin);
        Date end = new Date(t.end);
        String datum;
        if (oneDay)
        {
            datum = dfd.format(begin);
            if (t.begin < t.end)
                datum = new StringBuffer(datum).append(" ").append(dft.format(begin)).append(" - ").append(dft.format(end)).toString();
        }
        else
        {
            datum = new StringBuffer(dfd.format(begin)).append(" - ").append(dfd.format(end)).toString();
        }
        switch (t.typ)
        {
            case 'A':
                v.add(new Object[] {new Integer(typ), new Integer((t.url.length() > 10 && t.url.startsWith("http://"))?t.id:-1), new String[] {datum, t.name, ""}});
                break;
            case 'O':
            case 'X':
                v.add(new Object[] {new Integer(typ), new Integer(t.id), new String[] {datum, t.name, ""}});
                break;
            default:
                v.add(new Object[] {new Integer(typ), new Integer(t.id), new String[] {datum, t.name, t.veranstalter}});
                break;
        }
    }

    protected void addToTooltip(Vector v, int typ, String s)
    {
        // Heading and date rows use id -1 and a single text.
        v.add(new Object[] {new Integer(typ), new Integer(-1), new String[] {s}});
    }

    /**
     * Requests the month containing cal: it moves cal to the 1st at 00:00 and sends that start and
     * the next month's start, leaving cal one month ahead, so callers set cal first.
     */
    public void sendTerminRequest()
    {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Data dat = master.makeData(20001);
        dat.v.addElement("TermineTool");
        dat.v.putLong(cal.getTimeInMillis());
        cal.add(Calendar.MONTH, 1);
        dat.v.putLong(cal.getTimeInMillis());
        master.sendDataObject(dat);
    }

    /**
     * Sends the filter string built from the checkboxes.
     */
    public void sendFilter()
    {
        Data dat = master.makeData(20002);
        dat.v.addElement("TermineTool");
        dat.v.putElement(filter);
        master.sendDataObject(dat);
    }

    public void sendVeranstalterRequest()
    {
        Data dat = master.makeData(20003);
        dat.v.addElement("TermineTool");
        master.sendDataObject(dat);
    }

    /**
     * Sends editTermin field by field; the receiver reads values by position, so this order
     * matters, and the type goes as a one-character string.
     */
    public void sendTerminSave()
    {
        Data dat = master.makeData(20004);
        dat.v.addElement("TermineTool");
        dat.v.putInt(editTermin.id);
        dat.v.putLong(editTermin.begin);
        dat.v.putLong(editTermin.end);
        dat.v.putInt(editTermin.gilde);
        dat.v.putInt(editTermin.city);
        dat.v.putInt(editTermin.startgeld);
        dat.v.putInt(editTermin.max_teilnehmer);
        dat.v.putElement(new StringBuffer().append(editTermin.typ).toString());
        dat.v.putElement(editTermin.name);
        dat.v.putElement(editTermin.veranstalter);
        dat.v.putElement(editTermin.url);
        dat.v.putElement(editTermin.ansprechpartner);
        dat.v.putElement(editTermin.channel);
        dat.v.putBoolean(editTermin.anmelden);
        dat.v.putBoolean(editTermin.team);
        dat.v.putBoolean(editTermin.anzeigen);
        master.sendDataObject(dat);
    }

    /**
     * Runs on tab changes: a pending filter change reloads the shown month once, and with an edit
     * copy present the save/reset visibility, register button and organizer combo are refreshed.
     */
    public void stateChanged(ChangeEvent e)
    {
        if (filterChanged)
        {
            cal.setTimeInMillis(aktMonat);
            sendTerminRequest();
            filterChanged = false;
        }
        if (editTermin != null)
        {
            boolean edit = (tabPane.getSelectedIndex() == REGTAB_EDIT);
            saveButton.setVisible(edit);
            resetButton.setVisible(edit);

            anmeldeButton.setEnabled(canRegister());
            checkVeranstalterVisible();
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        Component source = (e.getSource() instanceof Component) ? (Component)e.getSource() : null;
        String sourceName = (source != null && source.getName() != null)?source.getName():null;
        if (source == viewStateButton)
        {
            // Toggles between compact and expanded view, refreshes the buttons for the new state,
            // then resizes to the new preferred size.
            viewState = (viewState == 0) ? 1 : 0;
            tabPane.setVisible(viewState == 1);
            updateButtons();
            setSize(getPreferredSize());
        }
        else if (source == resetButton)
        {
            // Discards edits by taking a blank entry or a fresh copy of the selection, and moves
            // the organizer combos to the copy's city and guild keys.
            if (selTermin == null)
                editTermin = new Termin(cal, gildenEditId, cityEditId, userName);
            else
                editTermin = new Termin(selTermin);
            if (adminCities != null)
                adminCities.setSelectedKey(new Integer(editTermin.city));
            if (adminGuilds != null)
                adminGuilds.setSelectedKey(new Integer(editTermin.gilde));
            updateItems();
            updateButtons();
        }
        else if (source == saveButton)
        {
            // editTermin stays as it is after sending; getData's confirmation branch fills in a
            // new id and may reload the month.
            sendTerminSave();
        }
        else if (source == anmeldeButton)
        {
            if (selTermin == null)
                return;
            // Opens the registration page for the selected entry's id, titled with its name.
            master.showDocument(new StringBuffer("http://www.games.example/User/Turniere/Anmelden/?turnierID=").append(selTermin.id).toString(), selTermin.name);
        }
        else if (source == veranstalterCombo)
        {
            // The combo's current model shows which list is active: a selection copies its key
            // into city or gilde and its name into veranstalter, a null selection restores the key
            // from editTermin.
            KeyValueComboBoxModel model = (KeyValueComboBoxModel)veranstalterCombo.getModel();
            if (model == adminCities)
            {
                if (adminCities.getSelectedItem() != null)
                {
                    editTermin.city = ((Integer)adminCities.getSelectedKey()).intValue();
                    editTermin.veranstalter = (String)adminCities.getSelectedItem();
                }
                else
                    model.setSelectedKey(new Integer(editTermin.city));
            }
            else
            {
                if (adminGuilds.getSelectedItem() != null)
                {
                    editTermin.gilde = ((Integer)adminGuilds.getSelectedKey()).intValue();
                    editTermin.veranstalter = (String)adminGuilds.getSelectedItem();
                }
                else
                    model.setSelectedKey(new Integer(editTermin.gilde));
            }
            updateButtons();
        }
        else if (source == editItems[T_TYP])
        {
            Object sel = types.getSelectedKey();
            if (sel != null)
            {
                // The type is the first character of the selected key; the organizer then becomes
                // a fixed type text for 'O', 'X' and 'A', the user's own guild or city name for
                // non-admins, while admins keep the id and only resync the combo.
                editTermin.typ = ((String)sel).charAt(0);
                switch (editTermin.typ)
                {
                    case 'O':
                        editTermin.veranstalter = typStrings[0];
                        break;
                    case 'X':
                        editTermin.veranstalter = typStrings[5];
                        break;
                    case 'L':
                        if (!isAdminEditor)
                            editTermin.veranstalter = gildenEditName;
                        else
                        if (adminGuilds != null)
                            adminGuilds.setSelectedKey(new Integer(editTermin.gilde));
                        break;
                    case 'S':
                        if (!isAdminEditor)
                            editTermin.veranstalter = gildenEditName;
                        else
                        if (adminGuilds != null)
                            adminGuilds.setSelectedKey(new Integer(editTermin.gilde));
                        break;
                    case 'C':
                        if (!isAdminEditor)
                            editTermin.veranstalter = cityEditName;
                        else
                        if (this.adminCities != null)
                            adminCities.setSelectedKey(new Integer(editTermin.city));
                        break;
                    case 'A':
                        this.editTermin.typ = 'A';
                        this.editTermin.veranstalter = this.localStrings[S_BSW];
                        break;
                }
                ((JLabel)this.editItems[T_VERANSTALTER_ALTERNATIV]).setText(editTermin.veranstalter);
            }
            checkVeranstalterVisible();
        }
        else
        {
            // Rebuilds the filter from the boxes in index order, e.g. first and city boxes checked
            // give "XOC"; the admin box counts only for admins and first loads the organizer
            // lists, and the reload waits for the next tab change.
            if (sourceName != null && sourceName.startsWith("FilterBox") && !filterLocked)
            {
                filter = "";

                for (int j = 0; j < filterBoxes.length; j++)
                {
                    boolean sel = filterBoxes[j].isSelected();
                    switch (j)
                    {
                        case FILTER_BSWS:
                            if (sel)
                                filter = filter.concat("XO");
                            break;
                        case FILTER_LIGEN:
                            if (sel)
                                filter = filter.concat("L");
                            break;
                        case FILTER_SONSTIGE:
                            if (sel)
                                filter = filter.concat("S");
                            break;
                        case FILTER_CITY:
                            if (sel)
                                filter = filter.concat("C");
                            break;
                        case FILTER_ADMIN:
                            if (isAdmin)
                            {
                                if ((this.adminCities == null) || (this.adminGuilds == null))
                                    this.sendVeranstalterRequest();
                                if (sel)
                                    filter = filter.concat("A");
                            }
                            break;
                    }
                }
                filterChanged = true;
                sendFilter();
            }
            else if (source == editItems[T_TEAM])
            {
                // The checkboxes write straight into editTermin, without validation or a button
                // refresh.
                editTermin.team = ((JCheckBox)editItems[T_TEAM]).isSelected();
            }
            else if (source == editItems[T_ANZEIGEN])
            {
                editTermin.anzeigen = ((JCheckBox)editItems[T_ANZEIGEN]).isSelected();
            }
            else if (source == editItems[T_ANMELDUNG])
            {
                editTermin.anmelden = ((JCheckBox)editItems[T_ANMELDUNG]).isSelected();
            }
        }
    }

    /**
     * Ignores adjusting events; a selection yields selTermin plus an editable copy, no selection a
     * blank new entry built from cal and the user's guild and city ids.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if (e.getValueIsAdjusting())
            return;
        if (e.getSource() == termineListe)
        {
            Termin t = (Termin)termineListe.getSelectedValue();
            if (t == null)
            {
                selTermin = null;
                editTermin = new Termin(cal, this.gildenEditId, this.cityEditId, userName);
            }
            else
            {
                selTermin = t;
                editTermin = new Termin(selTermin);
            }
            anmeldeButton.setEnabled(canRegister());
            updateRegister();
            updateItems();
        }
    }

    /**
     * Attribute changes carry no text change, so nothing is validated.
     */
    public void changedUpdate(DocumentEvent e)
    {
    }

    public void insertUpdate(DocumentEvent e)
    {
        // Every insertion or removal revalidates; setText fires a removal and then an insertion,
        // so a field can be flagged invalid briefly while it is empty.
        checkAndUpdateEdittermin(e.getDocument());
    }

    public void removeUpdate(DocumentEvent e)
    {
        checkAndUpdateEdittermin(e.getDocument());
    }
}
