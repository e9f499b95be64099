/*
 * Shows one player's profile as the server sends it: name, age or mail, rank, city, status,
 * description, picture, game statistics, guild and a row of icons. construct fills descText with
 * placeholder texts, and localInit loads the caption strings and the 13 translation strings before
 * running translateDesc over those placeholders. getData takes a server record and extracts the
 * user name. It then translates the record in place and loads every picture it names, blocking
 * until they arrive. getDataThreadSave copies descText and those pictures into the labels that
 * buildGUI created, indexed by the same constants. mousePressed turns clicks on the guild, city,
 * mail and status labels into server commands or a mailto document.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.tools.items.ToolUIDefaults;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A Tool to give the User informations about a spieler
 * 
 * <br>@Description: This class handles the spieler info. The server sends the
 * information about a specific user (rank, city, guild, status, statistics,
 * description, icons, picture) and this tool shows it.
 */
public class UserInfoTool extends LocalTool implements ToolGame {

	private static final long serialVersionUID = 7994489577681977457L;
/**
 * Indices shared by descText and labels. STAT_AMOUNT..11 and STAT_PERCENT..16 each cover
 * STATSCOUNT slots. ICONS equals LABELSCOUNT, so it exists only in descText and has no label.
 */
static final int DATACOUNT = 6,
  STATSCOUNT = 5,
  LABELSCOUNT = 19, NAME = 0, AGE_MAIL = 1, RANK = 2, CITY = 3, STATUS = 4, DESC =
    5, USERPIC = 6, STAT_AMOUNT = 7, STAT_PERCENT = 12, GUILD = 17, STAT_ACT =
    18, ICONS = 19;
  JLabel[] labels, dataLbl;
  JPanel iconPanel, mainIconPanel;
  JLabel cityIcon, guildIcon;
  ArrayList iconLabels;
  /**
   * Sized LABELSCOUNT+1 so the ICONS slot fits. getData replaces it with the server's array, whose
   * length may differ, which is why setDescImage checks the length before reading ICONS.
   */
  String[] descText = new String[LABELSCOUNT+1]; // show data
  String[] localStrings;
  /**
   * isMainIcon, iconImgs and iconTxts are parallel arrays that setDescImage fills with one entry
   * per icon token.
   */
  boolean[] isMainIcon;
  Image[] iconImgs;
  String[] iconTxts;
  Image descImg;
  Image cityWappenImg;
  Image gildenWappenImg; // show data
  String[] translations;
  /**
   * Bare player name taken from NAME; languageChanged resends it with /info and a status click
   * sends it with /ghook.
   */
  String user = ""; // show data
  MediaTracker mediaTracker;

  /**
   * Constructs the Tool
   * 
   * @param master
   *            the client
   */
  public void construct(Client master) {
    super.construct(master);
    setStartLocation(4, 205);
    // startupData
    descText[NAME] = "Unbekannt";
    descText[AGE_MAIL] = "Unbekannt"; // age, mail
    descText[RANK] = "Unbekannt";
    descText[CITY] = "Unbekannt";
    descText[STATUS] = "Unbekannt";
    descText[DESC] = "Noch ohne Beschreibung."; // desc
    descText[USERPIC] = "pics/spieler/0.jpg"; // userpic
    // Fills indices 7..16, both amounts and percents, with "|". Its empty number fails to parse in
    // getDataThreadSave, so those rows show blank.
    for (int i = STAT_AMOUNT; i < GUILD; i++) {
      descText[i] = "|"; // Stats
    }
    descText[GUILD] = "Unbekannt";
    descText[STAT_ACT] = "0|0|Kein Spiel";
    descText[ICONS] = "";
  }

  protected boolean localInit() {
    // Both string sets must be loaded before translateDesc, which reads translations[0] to
    // translations[12].
    localStrings = getStringsLocal("a", DATACOUNT);
    translations = getStringsLocal("t", 13);
    descText = translateDesc(descText);

    iconLabels = new ArrayList();
    mediaTracker = new MediaTracker(master);
    descImg = getImage2Local(".", "pics/spieler/0.jpg");
    mediaTracker.addImage(descImg, 0);
    toolImg = getImageLocal("who_t2.gif");
    mediaTracker.addImage(toolImg, 0);
    toolIconImg = getImageLocal("who_i2.gif");
    mediaTracker.addImage(toolIconImg, 0);
    // checkID with true starts loading the three images on ID 0; waitForAll then blocks until they
    // finish, and an interruption is ignored.
    mediaTracker.checkID(0, true);
    try {
      mediaTracker.waitForAll();
    } catch (Exception e) {
    }
    return true;
  }

  /**
   * Builds the layout of the tool
   */
  public void buildGUI() {
    // Column 0 stacks the top block, the statistics block and the description, which spans both
    // columns. Column 1 holds iconPanel beside the first two rows.
    setLayout(new GridBagLayout());
    // Must exist before buildTop and buildMiddle, which store their labels in it.
    labels = new JLabel[LABELSCOUNT];
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0);
    add(buildTop(), gbc);
    gbc.gridy++;
    gbc.gridheight = 1;
    add(buildMiddle(), gbc);
    gbc.gridy++;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(0, 2, 2, 2);
    labels[DESC] = master.fac.newToolLabel();
    labels[DESC].setFont(master.to.textFont);
    add(labels[DESC], gbc);
    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.fill = GridBagConstraints.NONE;
    iconPanel = master.fac.newToolPanel(new GridBagLayout());
    add(iconPanel, gbc);
  }

  /** Here the two Columns at the top are built */
  protected JComponent buildTop() {
    JPanel p = master.fac.newToolPanel(new GridBagLayout());
    // The picture sits in column 0 and spans STATSCOUNT+1 rows, matching the height of the caption
    // column.
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, STATSCOUNT + 1,
            1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(-2, 0, 0, 2), 0, 0);
    labels[USERPIC] = master.fac.newToolLabel();
    p.add(labels[USERPIC], gbc);
    JPanel[] sub = new JPanel[3];
    dataLbl = new JLabel[6];
    for (int i = 0; i < 3; i++) {
      sub[i] = master.fac.newToolPanel(new GridBagLayout());
      for (int j = 0; j < 2; j++) {
        int idx = i * 2 + j;
        // gbc is one shared object, so gridx, gridy, height, weight and anchor are reset before
        // each add.
        gbc.gridx = 1;
        gbc.gridy = idx;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        dataLbl[idx] = master.fac.newToolLabel();
        p.add(dataLbl[idx], gbc);
        gbc.gridx = 0;
        gbc.gridy = j;
        // The value labels get a far larger weight than the icon cell (1.0), so spare width goes
        // to the text.
        gbc.weightx = 1000;
        // idx runs 0..5, but slot 5 is DESC, which buildGUI places below. The sixth value label is
        // therefore GUILD, so sub[2] holds STATUS and GUILD, and sub[1] holds RANK and CITY.
        int k = idx == DESC ? GUILD : idx;
        labels[k] = master.fac.newToolLabel();
        sub[i].add(labels[k], gbc);
      }
      gbc.gridx = 1;
      gbc.gridy = 0;
      gbc.gridheight = 2;
      gbc.weightx = 1.0;
      gbc.anchor = GridBagConstraints.EAST;
      // The icon cell in each pair is main icons for NAME/AGE_MAIL, the city crest for RANK/CITY
      // and the guild crest for STATUS/GUILD.
      switch (i) {
        case 0:
          mainIconPanel = master.fac
                  .newToolPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
          sub[i].add(mainIconPanel, gbc);
          break;
        case 1:
          cityIcon = master.fac.newToolLabel();
          cityIcon.addMouseListener(this);
          cityIcon.setCursor(Client.handCursor);
          sub[i].add(cityIcon, gbc);
          break;
        case 2:
          guildIcon = master.fac.newToolLabel();
          guildIcon.addMouseListener(this);
          guildIcon.setCursor(Client.handCursor);
          sub[i].add(guildIcon, gbc);
          break;
      }
      gbc.gridx = 2;
      // Each pair panel spans the two rows of its captions: sub[i] starts at row i*2 of column 2.
      gbc.gridy = i * 2;
      gbc.gridheight = 2;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.WEST;
      p.add(sub[i], gbc);
    }
    return p;
  }

  protected JComponent buildMiddle() {
    JPanel p = master.fac.newToolPanel(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
            -2, 2, 0, 2), 0, 0);
    // Row 0 shows the current game. Rows 1..5 put an amount in column 0 and a percent in column 1.
    labels[STAT_ACT] = master.fac.newToolLabel();
    p.add(labels[STAT_ACT], gbc);
    for (int i = 0; i < STATSCOUNT; i++) {
      gbc.gridy = i + 1;
      gbc.gridx = 0;
      labels[STAT_AMOUNT + i] = master.fac.newToolLabel();
      p.add(labels[STAT_AMOUNT + i], gbc);
      gbc.gridx = 1;
      labels[STAT_PERCENT + i] = master.fac.newToolLabel();
      p.add(labels[STAT_PERCENT + i], gbc);
    }
    return p;
  }

  /**
   * Updates the captions of the data labels
   */
  public void updateGUI() {
    // Needs buildTop to have made dataLbl and localInit to have loaded localStrings.
    for (int i = 0; i < DATACOUNT; i++) {
      dataLbl[i].setText(localStrings[i]);
    }
  }

  /**
   * Update a tool when language changed: requests the shown user's info again
   */
  public void languageChanged() {
    super.languageChanged();
    // Asking the server again makes it resend the record, which getData translates with the
    // strings of the new language.
    if (isVisible()) {
      master.sendString("/info " + user);
    }
  }

  /**
   * events from mouse
   * 
   * @param e
   */
  public void mousePressed(MouseEvent e) {
    Object src = e.getSource();
    // descText[GUILD] has already had its " #id" removed by getDataThreadSave, so only the guild
    // name is sent.
    if (labels[GUILD].equals(src) || guildIcon.equals(src)) {
      master.sendString("/guildroom " + descText[GUILD]);
    }
    if (labels[CITY].equals(src) || cityIcon.equals(src)) {
      // The city's first word is the room. With no space, indexOf gives -1, substring throws and
      // nothing is sent. For example, "C12 Town" sends "/room C12", while a first word like
      // "CC..." or one not starting with 'C' sends "/room 0".
      try {
        String city = descText[CITY]
                .substring(0, descText[CITY].indexOf(' '));
        if (!city.startsWith("C") || city.charAt(1) == 'C') {
          master.sendString("/room 0");
        } else {
          master.sendString("/room " + city);
        }
      } catch (Exception e2) {
      }
    }
    if (labels[AGE_MAIL].equals(src)) { // mailto link
      String mail = descText[AGE_MAIL].substring(descText[AGE_MAIL].indexOf("/") + 1);
      if (mail.indexOf("@") > -1) {
        master.showDocument("mailto:" + mail, "dummy");
      }
    }
    // This listener is only attached while the status starts with the online prefix
    // translations[8].
    if (labels[STATUS].equals(src)) {
      master.sendString("/ghook " + user);
    }
    super.mousePressed(e);
  }

  /**
   * recieve messages from the server
   * 
   * @param typ
   * @param dat
   */
  public void getData(int typ, Data dat) {
    // Each vector element is cast to String. NAME and the other slots keep the server's order.
    String desc[] = new String[dat.v.size()];
    for (int i = 0; i < dat.v.size(); i++) {
      desc[i] = (String) dat.v.elementAt(i);
      System.out.println("Desc " + i + ": " + desc[i]);
    }
    // Runs before translateDesc, because that replaces a trailing "Client" in NAME and rewrites
    // other fields.
    user = getUserFromDesc(desc);
    descText = translateDesc(desc);
    // Blocks until the picture, crests and icons are loaded, so getDataThreadSave can read them at
    // once.
    setDescImage();
    setActive(true);
  }

  /**
   * shows the received data in the GUI
   * 
   * @param typ
   * @param dat
   */
  public void getDataThreadSave(int typ, Data dat) {
    labels[USERPIC].setIcon(new ImageIcon(descImg));
    // Also sets DESC (index 5) as plain text; the end of this method rereads it and wraps it.
    for (int i = 0; i < DATACOUNT; i++) {
      labels[i].setText(descText[i]);
    }
    if (descText[STATUS].startsWith(translations[8])) {
      // Removing first keeps repeated updates from stacking a second listener on the same label.
      labels[STATUS].removeMouseListener(this);
      labels[STATUS].addMouseListener(this);
      labels[STATUS].setCursor(Client.handCursor);
    } else {
      labels[STATUS].removeMouseListener(this);
      labels[STATUS].setCursor(Client.defaultCursor);
    }
    if (descText[AGE_MAIL].indexOf('@') > -1) {
      labels[AGE_MAIL].removeMouseListener(this);
      labels[AGE_MAIL].addMouseListener(this);
      labels[AGE_MAIL].setCursor(Client.handCursor);
    } else {
      labels[AGE_MAIL].removeMouseListener(this);
      labels[AGE_MAIL].setCursor(Client.defaultCursor);
    }
    // STAT_ACT is "count|percent|game": "3|50|Chess" shows "Chess 3x 50%". A 0|0 record is hidden
    // unless the name starts with "Puppet".
    if (descText[STAT_ACT].startsWith("0|0|") && !descText[NAME].startsWith("Puppet")) {
      labels[STAT_ACT].setText("");
    } else {
      StringTokenizer st = new StringTokenizer(descText[STAT_ACT], "|");
      String res = st.nextToken() + "x " + st.nextToken() + "%";
      labels[STAT_ACT].setText(st.nextToken() + " " + res);
    }
    for (int i = 0; i < STATSCOUNT; i++) {
      int amo = STAT_AMOUNT + i;
      int per = STAT_PERCENT + i;
      try {
        // Each slot is "number|game": an amount "12|Chess" shows "Chess 12x" and a percent
        // "40|Chess" shows "Chess 40%". A missing '|' or a bad number blanks both labels of that
        // row.
        int split = descText[amo].indexOf('|');
        int val = Integer.parseInt(descText[amo].substring(0, split));
        labels[amo].setText(descText[amo].substring(split + 1) + " " + val
                + "x");
        split = descText[per].indexOf('|');
        val = Integer.parseInt(descText[per].substring(0, split));
        labels[per].setText(descText[per].substring(split + 1) + " " + val
                + "%");
      } catch (Exception e) {
        labels[amo].setText(" ");
        labels[per].setText(" ");
      }
    }
    if (cityWappenImg == null) {
      cityIcon.setVisible(false);
    } else {
      cityIcon.setIcon(new ImageIcon(cityWappenImg));
      cityIcon.setVisible(true);
    }
    if (gildenWappenImg == null) {
      guildIcon.setVisible(false);
      labels[GUILD].removeMouseListener(this);
      labels[GUILD].setCursor(Client.defaultCursor);
    } else {
      guildIcon.setIcon(new ImageIcon(gildenWappenImg));
      // The " #digits" guild id was needed by setDescImage to find the crest. Here it is stripped
      // for display and for the /guildroom click, but only when a crest was loaded.
      descText[GUILD] = descText[GUILD].replaceAll(" #[0-9]+", "").trim();
      labels[GUILD].removeMouseListener(this);
      labels[GUILD].addMouseListener(this);
      labels[GUILD].setCursor(Client.handCursor);
      guildIcon.setVisible(true);
    }
    labels[GUILD].setText(descText[GUILD]);
    // Clearing first resets the component count that getIconLabel uses as its pool index back to
    // 0.
    iconPanel.removeAll();
    mainIconPanel.removeAll();
    if (iconImgs != null) {
      GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1,
              GridBagConstraints.CENTER, GridBagConstraints.NONE,
              new Insets(1, 1, 1, 1), 0, 0);
      for (int i = 0, j = 0; i < iconImgs.length; i++) {
        JLabel l = getIconLabel(iconImgs[i], iconTxts[i]);
        if (isMainIcon[i]) {
          mainIconPanel.add(l);
        } else {
          // Side icons fill column-major, six per column: the eighth one (j=7) goes to column 1,
          // row 1.
          gbc.gridx = j / 6;
          gbc.gridy = j % 6;
          iconPanel.add(l, gbc);
          j++;
        }
      }
    }
    iconPanel.setVisible(iconPanel.getComponentCount() > 0);
    mainIconPanel.setVisible(mainIconPanel.getComponentCount() > 0);

    // wordwrap the description to the width of the tool
    String desc = labels[DESC].getText();
    // The old text is emptied before measuring, so a long previous description does not widen the
    // preferred size; that width then becomes the HTML body width that wraps the text.
    labels[DESC].setText("");
    Dimension pref = getPreferredSize();
    labels[DESC]
            .setText("<html><body width=\"" + pref.width + "\">"
                    + escapeHtml(desc).replaceAll("\\n", "<br>") + "</body></html>");
    setSize(getPreferredSize());
  }

  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    // Replaces the four HTML-special characters with entities, one character at a time.
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * extracts the user name from the description
   * 
   * @param desc
   *            return String
   */
  public String getUserFromDesc(String[] desc) {
    // "Puppet Bob xyz" gives "Bob" (the text after the 7-character prefix, up to a space); "Alice
    // (…)" gives "Alice". A name with neither form is returned whole.
    String ret = desc[NAME];

    if (ret.startsWith("Puppet ")) {
      ret = ret.substring(7);
      int pos = ret.indexOf(" ");
      if (pos > -1) {
        ret = ret.substring(0, pos);
      }
    } else {
      int pos = ret.indexOf(" (");
      if (pos > -1) {
        ret = ret.substring(0, pos);
      }
    }
    return (ret);
  }

  /**
   * translation of descriptions
   * 
   * @param desc
   *            Strings for description return String
   */
  public String[] translateDesc(String[] desc) { // translate some static
    // strings
    desc[DESC] = filterText(desc[DESC]);
    // Only NAME through STATUS are checked for the generic unknown and no-data texts.
    for (int i = 0; i <= STATUS; i++) {
      if (desc[i].equals("Unbekannt")) {
        desc[i] = translations[0];
      }
      if (desc[i].equals("Keine Angaben.")) {
        desc[i] = translations[1];
      }
    }

    // "Gesperrt" is 8 characters, so substring(8) and length-8 swap it at either end for
    // translations[12].
    if (desc[AGE_MAIL].startsWith("Gesperrt")) {
      desc[AGE_MAIL] = translations[12] + desc[AGE_MAIL].substring(8);
    }
    if (desc[AGE_MAIL].endsWith("Gesperrt")) {
      desc[AGE_MAIL] = desc[AGE_MAIL]
              .substring(0, desc[AGE_MAIL].length() - 8)
              + translations[12];
    }

    if (desc[DESC].equals("Gesperrt")) {
      desc[DESC] = translations[12];
    }

    if (desc[DESC].equals("Noch ohne Beschreibung.")) {
      desc[DESC] = translations[2];
    }
    for (int i = STAT_AMOUNT; i < GUILD; i++) {
      if (desc[i].equals("0|Kein Spiel")) {
        desc[i] = "0|" + translations[3];
      }
    }

    if (desc[STAT_ACT].equals("0|0|Kein Spiel")) {
      desc[STAT_ACT] = "0|0|" + translations[3];
    }

    if (desc[CITY].equals("Keine Stadtzugeh\u00f6rigkeit")) {
      desc[CITY] = translations[4];
    }
    if (desc[GUILD].equals("Keine Gildenzugeh\u00f6rigkeit")) {
      desc[GUILD] = translations[5];
    }
    // Replaces the 6-character suffix "Client".
    if (desc[NAME].endsWith("Client")) {
      desc[NAME] = desc[NAME].substring(0, desc[NAME].length() - 6)
              + translations[6];
    }
    if (desc[STATUS].equals("Offline.")) {
      desc[STATUS] = translations[7];
    }
    // "Online @" is 8 characters: "Online @Lobby as Bob" becomes
    // translations[8]+"Lobby"+translations[9]+"Bob". That translations[8] prefix is what
    // getDataThreadSave checks to make the status clickable.
    int pos = desc[STATUS].indexOf(" as ");
    if (desc[STATUS].startsWith("Online @") && pos != -1) {
      desc[STATUS] = translations[8] + desc[STATUS].substring(8, pos)
              + translations[9] + desc[STATUS].substring(pos + 4);
    }
    // "Starter:" is 8 characters and "Ohne Besitzer" 13, matching the cut lengths.
    if (desc[GUILD].startsWith("Starter:")) {
      desc[GUILD] = translations[10] + desc[GUILD].substring(8);
    }

    if (desc[GUILD].endsWith("Ohne Besitzer")) {
      desc[GUILD] = desc[GUILD].substring(0, desc[GUILD].length() - 13)
              + translations[11];
    }

    return (desc);
  }

  /** Strips tags and decodes numeric entities; unclosed tags or entities are kept as text */
  public String filterText(String txt) {
    // level counts open '<' minus closed '>', so nested angle brackets stay hidden until the
    // outermost one closes; text only passes through at level 0.
    int level = 0;
    int firstoff = -1;
    boolean at = false;
    int atpos = -1;
    String ret = "";
    for (int i = 0; i < txt.length(); i++) {
      char ch = txt.charAt(i);
      // While inside an entity, every character up to ';' is consumed, even '<'. Only decimal
      // numeric entities produce output: "&#65;" gives "A". Any other name yields nothing.
      if (at) {
        if (ch == ';') {
          String name = txt.substring(atpos + 1, i).trim();
          if (name.startsWith("#")) {
            try {
              ret += (char) Integer.parseInt(name.substring(1));
            } catch (NumberFormatException ex) {
              ex.printStackTrace();
              // A value that does not parse, such as "&#x41;", is kept as written.
              ret += txt.substring(atpos, i + 1);
            }
          }
          at = false;
          atpos = -1;
        }
      } else if (ch == '&') {
        at = true;
        atpos = i;
      } else {
        if (level > 0) {
          if (ch == '<') {
            level++;
          }
          if (ch == '>') {
            level--;
          }
        } else {
          if (ch == '<') {
            level++;
            firstoff = i;
          } else {
            ret += ch;
          }
        }
      }
    }
    if (at) {
      // The rest is filtered again without its opening character, which is then put back: "a &b"
      // gives "a " + "&" + "b". Each call works on a shorter string, so the recursion ends.
      ret += '&' + filterText(txt.substring(atpos + 1));
    } else if (level > 0) {
      ret += '<' + filterText(txt.substring(firstoff + 1));
    }
    return ret;
  }

  public JLabel getIconLabel(Image icon, String toolTip) {
    // The labels already placed in both panels give the pool index. This works because
    // getDataThreadSave empties the panels before it adds icons.
    int i = iconPanel.getComponentCount() + mainIconPanel.getComponentCount();
    // Adds a label whenever the pool is not yet longer than i+1, so index i always exists. For
    // example, with an empty pool the first call adds one label and returns it.
    if (i + 1 >= iconLabels.size()) {
      JLabel l = master.fac.newToolLabel();
      l.setIcon(new ImageIcon());
      iconLabels.add(l);
    }
    JLabel l = (JLabel) iconLabels.get(i);
    ((ImageIcon) l.getIcon()).setImage(icon);
    // An empty tooltip is set as null, which removes the tooltip instead of showing an empty one.
    l.setToolTipText(toolTip.length() == 0 ? null : toolTip);
    return l;
  }

  public void setDescImage() {
    // A fresh tracker per record, with every image on ID 1, lets waitForID wait just for this
    // record's pictures.
    mediaTracker = new MediaTracker(master);
    Image gildenWappen = null;
    int wi = descText[GUILD].indexOf(" #");
    if (wi > -1) {
      // The id runs from after " #" up to the next space: "Knights #42 x" loads
      // pics/gilden/icons/42.gif.
      String gildenId = descText[GUILD].substring(wi + 2);
      if (gildenId.indexOf(" ") > -1) {
        gildenId = gildenId.substring(0, gildenId.indexOf(" "));
      }
      gildenWappen = getImage2("pics/gilden/icons", gildenId + ".gif");
      mediaTracker.addImage(gildenWappen, 1);
      mediaTracker.checkID(1, true);
    }
    Image cityWappen = null;
    wi = descText[CITY].indexOf(" ");
    if (wi > -1 && !descText[CITY].equals(translations[4])) {
      // Skips the first character of the first word: "C12 Town" loads pics/cities/12.gif. The
      // translated no-city text is excluded.
      String cityId = descText[CITY].substring(1, wi);
      cityWappen = getImage2("pics/cities", cityId + ".gif");
      mediaTracker.addImage(cityWappen, 1);
      mediaTracker.checkID(1, true);
    }
    iconImgs = null;
    if (descText.length > ICONS && descText[ICONS].length() > 0) {
      // The icon list is comma separated, with each entry "name" or "name:tooltip". A leading '!'
      // marks a main icon: "!Star:Winner" loads star.png into the top panel with tooltip "Winner".
      StringTokenizer st = new StringTokenizer(descText[ICONS], ",");
      iconImgs = new Image[st.countTokens()];
      isMainIcon = new boolean[iconImgs.length];
      iconTxts = new String[iconImgs.length];
      for (int i = 0; st.hasMoreTokens(); i++) {
        String eintragIcon = st.nextToken();
        String eintragImg = eintragIcon;
        String eintragText = "";
        if (eintragIcon.indexOf(':') > -1) {
          eintragImg = eintragIcon.substring(0, eintragIcon.indexOf(':'));
          eintragText = eintragIcon.substring(eintragIcon.indexOf(':') + 1);
        }
        try {
          iconTxts[i] = eintragText;
          isMainIcon[i] = eintragImg.charAt(0) == '!';
          iconImgs[i] = getImage2("pics/icons", eintragImg.substring(isMainIcon[i] ? 1
                  : 0).toLowerCase() + ".png");
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // An empty entry throws on charAt(0), and any failed load leaves null here, so none.png
        // stands in.
        if (iconImgs[i] == null) {
          iconImgs[i] = getImage2("pics/icons", "none.png");
        }
        mediaTracker.addImage(iconImgs[i], 1);
        mediaTracker.checkID(1, true);
      }
    }
    // Hack for wrong Userpics
    if (descText[USERPIC].startsWith("../")) {
      descText[USERPIC] = descText[USERPIC].substring(3);
    }
    // The default picture goes through getImage2Local, as in localInit; any other picture goes
    // through getImage2.
    if (descText[USERPIC].endsWith("/0.jpg")) {
      descImg = getImage2Local(".", descText[USERPIC]);
    } else {
      descImg = getImage2(".", descText[USERPIC]);
    }
    mediaTracker.addImage(descImg, 1);
    mediaTracker.checkID(1, true);
    try {
      mediaTracker.waitForID(1);
    } catch (Exception e) {
    }
    if (gildenWappen != null) {
      // Crests are scaled to 20x25 only after the wait, and an absent crest sets the field to
      // null, which getDataThreadSave uses to hide that icon.
      gildenWappenImg = gildenWappen.getScaledInstance(20, 25, Image.SCALE_AREA_AVERAGING);
    } else {
      gildenWappenImg = null;
    }
    if (cityWappen != null) {
      cityWappenImg = cityWappen.getScaledInstance(20, 25, Image.SCALE_AREA_AVERAGING);
    } else {
      cityWappenImg = null;
    }
  }

  protected void paintComponent(Graphics g) {
    if (iconPanel.isVisible()) {
      // The separator is drawn one pixel left of iconPanel, from the top down to 2 pixels above
      // the description's height from the bottom.
      int h = getHeight() - labels[DESC].getHeight() - 2, x = iconPanel.getX()
              - 1;
      g.setColor(ToolUIDefaults.toolForegroundEnabled);
      g.drawLine(x, 1, x, h);
    }
    super.paintComponent(g);
  }
}
