/*
 * Lets the user pick games for three slots and shows, per slot, the game image, a header button,
 * optional extra-option toggles and the names found so far. It also shows a timed
 * accept-or-decline prompt when a gather request comes in. Clicks go through actionPerformed,
 * which sends Data messages to the server via master. Server messages arrive in getDataThreadSave,
 * which rewrites slot state and the shared gather fields. A background thread driven by run counts
 * gatherCountdown down and sends a decline if no answer was given. localInit calls setDetails,
 * which needs the components made by buildGUI, so buildGUI has to run first.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.tools.items.ToolImageButton;
import de.daltatra.client.tools.items.ToolUIDefaults;

import java.applet.AudioClip;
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
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Werkzeug zum Sammeln von Mitspielern fuer bis zu drei Spiele (Slots).
 */
public class GatherTool extends LocalTool implements Runnable, ActionListener {
   private static final long serialVersionUID = -8829059140063858150L;

   /**
    * Layer depths for the JLayeredPane, where higher values paint above lower ones: slot controls
    * sit on MAIN_LAYER, the gather panel on GATHERBUTTON_LAYER and the ok/no buttons above that
    * panel.
    */
   protected static final Integer MAIN_LAYER = new Integer(0);

   protected static final Integer ABOVEMAIN_LAYER = new Integer(5);

   protected static final Integer GATHERBUTTON_LAYER = new Integer(10);

   protected static final Integer ABOVEGATHERBUTTON_LAYER = new Integer(15);

   /**
    * der bernutzer versuche einen Slot auszuwaehlen.
    * 
    * @param e
    *           das Event
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      // A source that is not a Component maps to an empty name.
      String name = e.getSource() instanceof Component ? ((Component) e
            .getSource()).getName() : "";

      if (name == null)
         return;
      int slot = -1; // kein Slot ausgewaehlt.

      // Detail, RunStart and Gather are handled before the gatherPan visibility check, so they
      // still work while a gather request is shown; every other click is ignored then.
      if (name.endsWith("Detail")) {
         setDetails(!openDetails);
         return;
      } else if (name.endsWith("RunStart")) {
         runStart = !runStart;
         // Shows image 9 (smallok) when runStart is on and image 10 (smallnook) when it is off.
         detailBut[1].setImage(tutorInfo[runStart ? 9 : 10]);
         return;
      } else if (name.endsWith("Gather")) {
         // 4: abgelehnt, 3: angenommen
         Data dat = master.makeData(20004);
         dat.v.addElement("GatherTool");
         if (name.startsWith("no"))
            dat.v.addElement(new Integer(4));
         else
            dat.v.addElement(new Integer(3));
         dat.v.addElement(new Long(gatherStamp));
         dat.v.addElement(new Integer(runStart ? 1 : 0));
         master.sendDataObject(dat);
         noGatherBut.setVisible(false);
         okGatherBut.setVisible(false);
         // Clearing the stamp keeps run() from sending its own timeout decline once the countdown
         // ends.
         gatherStamp = 0;
         return;
      } else if (gatherPan.isVisible()) {
         return; // wat lohos ned.
      } else if (name.startsWith("Cho")) {
         // Header buttons are named "Cho" plus the slot index. Message 20002 asks to flip
         // activity: 0 becomes 1 and any other value becomes 0.
         slot = Integer.parseInt(name.substring(3));
         Data dat = master.makeData(20002);
         dat.v.addElement("GatherTool");
         dat.v.addElement(new Integer(slot));
         dat.v.addElement(new Integer(activity[slot] == 0 ? 1 : 0));
         master.sendDataObject(dat);
         return;
      } else
         if (name.startsWith("Toggle")) {
            // Names have the form "Toggle<slot>-<button>", so "Toggle2-10" gives slot 2 and button
            // 10; the slot must be a single digit.
            slot = Integer.parseInt(name.substring(6, 7));
            int sub = Integer.parseInt(name.substring(8));
            // Buttons 0 to 5 form one exclusive group stored in subSels[slot][0], and 6 to 10 form
            // a second group stored as button minus 6 in [1]. Button 11 is an on/off flag stored
            // as 1 or -1 in [2]. Clicking the selected button again clears its group to -1.
            if (sub < 6) {
               if (subSels[slot][0] == sub)
                  subSels[slot][0] = -1;
               else
                  subSels[slot][0] = sub;
            } else if (sub > 5 && sub < 11) {
               if (subSels[slot][1] == sub - 6)
                  subSels[slot][1] = -1;
               else
                  subSels[slot][1] = sub - 6;
            } else if (sub == 11) {
               if (subSels[slot][2] == 1)
                  subSels[slot][2] = -1;
               else
                  subSels[slot][2] = 1;
            }
            // Within a group that has a selection, every button except the selected one is
            // darkened; with no selection none are. Button 11 is darkened and labelled with the
            // nation while its flag is set.
            for (int i = 0; i < subBut[slot].length; i++) {
               if (i < 6)
                  subBut[slot][i].setDark(!(subSels[slot][0] > -1 && subSels[slot][0] == i) && subSels[slot][0] > -1);
               else if (i < 11)
                  subBut[slot][i]
                        .setDark(!(subSels[slot][1] > -1 && subSels[slot][1] == i - 6) && subSels[slot][1] > -1);
               else if (i == 11)
                  if (subSels[slot][2] > -1) {
                     subBut[slot][i].setDark(true);
                     subBut[slot][i].setText(master.med.getNation());
                  } else {
                     subBut[slot][i].setDark(false);
                     subBut[slot][i].setText(null);
                  }
            }
            repaint();
         } else {
            // The remaining names are the image buttons "Spiel<slot>"; an assigned game id is
            // replaced by -2 before the message below is sent.
            slot = Integer.parseInt(name.substring(5));
            if (headID[slot] > -1)
               headID[slot] = -2;
         }

      // Toggles and image clicks fall through to here. Message 20001 carries the slot, headID and
      // the three selections. The first group is sent as index plus 2 (button 0 is sent as 2),
      // while -1 stays -1.
      if (slot > -1) {
         Data dat = master.makeData(20001);
         dat.v.addElement("GatherTool");
         dat.v.addElement(new Integer(slot));
         dat.v.addElement(new Integer(headID[slot]));
         dat.v.addElement(new Integer(subSels[slot][0] == -1 ? -1
               : subSels[slot][0] + 2));
         dat.v.addElement(new Integer(subSels[slot][1]));
         dat.v.addElement(new Integer(subSels[slot][2]));
         master.sendDataObject(dat);
      }
   }

   /**
    * baut die Oberflaeche auf.
    */
   @Override
   public void buildGUI() {
      setLayout(new BorderLayout());

      // Every child is placed with absolute bounds inside the layered pane.
      JLayeredPane lp = new JLayeredPane();
      add(lp, BorderLayout.CENTER);
      imgBut = new ToolImageButton[3];
      // Slots sit at x = 10 + 90 * i. Only the first two iterations build the detail row: "Detail"
      // at x 10 and "RunStart" at x 256.
      for (int i = 0; i < 3; i++) {
         if (i < 2) {
            int x = 10 + (i == 1 ? 246 : 0);
            detailBut[i] = master.fac.newToolImageButton();
            detailBut[i].setBounds(x, 70, 14, 17);
            detailBut[i].setBaseShape(new Ellipse2D.Double(0, 0, 14, 14));
            detailBut[i].setClipShape(new Rectangle2D.Double(0, 0, 14, 17));
            detailBut[i].setName(i == 0 ? "Detail" : "RunStart");
            detailBut[i].addActionListener(this);
            lp.add(detailBut[i], MAIN_LAYER);
            x = i == 0 ? 30 : 100;
            int w = i == 0 ? 70 : 150;
            detailLbl[i] = master.fac.newToolLabel();
            detailLbl[i].setBounds(x, 70, w, 14);
            lp.add(detailLbl[i], MAIN_LAYER);
         }
         headBut[i] = master.fac.newToolButton();
         headBut[i].setBounds(10 + 90 * i, 2, 80, 14);
         headBut[i].setName(new StringBuffer("Cho").append(i).toString());
         headBut[i].setRolloverEnabled(false);
         headBut[i].addActionListener(this);
         lp.add(headBut[i], MAIN_LAYER);

         imgBut[i] = master.fac.newToolImageButton();
         imgBut[i].setBounds(10 + 90 * i, 18, 80, 50);
         imgBut[i].setName(new StringBuffer("Spiel").append(i).toString());
         imgBut[i].addActionListener(this);
         lp.add(imgBut[i], MAIN_LAYER);
         userTherePanel[i] = master.fac.newToolPanel(new GridBagLayout());
         // The names panel starts at y 86, just below the detail strip; setDetails moves it down
         // by 56 when details are open.
         userTherePanel[i].setBounds(10 + i * 90, 86, 80, userTherePanel[i]
               .getPreferredSize().height);
         lp.add(userTherePanel[i], MAIN_LAYER);

         int ox = 10 + 90 * i;
         int oy = 86;
         // Each option button takes four values from subBounds, relative to the slot origin (ox,
         // 86). For example, j = 6 reads 1, 36, 14, 14, giving a 14x14 button at (ox + 1, 122).
         for (int j = 0; j < subBut[i].length; j++) {
            subBut[i][j] = new DarkImageButton(this, null);
            subBut[i][j].setName(new StringBuffer("Toggle").append(i).append(
                  "-").append(j).toString());
            subBut[i][j].setBounds(subBounds[j * 4] + ox,
                  subBounds[j * 4 + 1] + oy, subBounds[j * 4 + 2],
                  subBounds[j * 4 + 3]);
            subBut[i][j].addActionListener(this);
            subBut[i][j].setBorderPainted(false);
            subBut[i][j].setClipShape(new Rectangle2D.Double(0, 0,
                  subBounds[j * 4 + 2], subBounds[j * 4 + 3]));
            lp.add(subBut[i][j], MAIN_LAYER);

         }
      }

      detailLbl[1].setHorizontalAlignment(SwingConstants.RIGHT);
      detailLbl[1].setVisible(false);
      // The gather panel stays hidden until a 10004 message arrives.
      gatherPan = new GatherPanel(this);
      gatherPan.setBounds(20, 0, 240, 100);
      gatherPan.setVisible(false);
      lp.add(gatherPan, GATHERBUTTON_LAYER);

      noGatherBut = master.fac.newToolImageButton();
      noGatherBut.setBounds(140, 64, 38, 38);
      noGatherBut.setName("noGather");
      noGatherBut.addActionListener(this);
      noGatherBut.setVisible(false);
      noGatherBut.setBorderPainted(false);
      // Only the circle inside the 38x38 button is used as its base shape.
      noGatherBut.setBaseShape(new Ellipse2D.Double(8, 7, 22, 23));
      lp.add(noGatherBut, ABOVEGATHERBUTTON_LAYER);

      okGatherBut = master.fac.newToolImageButton();
      okGatherBut.setBounds(110, 64, 38, 38);
      okGatherBut.setName("Gather");
      okGatherBut.addActionListener(this);
      okGatherBut.setVisible(false);
      okGatherBut.setBorderPainted(false);
      okGatherBut.setBaseShape(new Ellipse2D.Double(8, 7, 22, 23));
      lp.add(okGatherBut, ABOVEGATHERBUTTON_LAYER);
   }

   public void construct(Client master) {
      super.construct(master);
      setStartLocation(74, 34);
   }

   /**
    * ein Verbindungs Info kommt von server.
    * 
    * @param typ
    *           ein Konstante
    * @param dat
    *           das Objekt
    */
   @Override
   public void getDataThreadSave(int typ, Data dat) {
      // Each case reads its fields by position from dat.v; the message type decides the layout.
      switch (typ) {
         case 10001: {
            System.out.println("delete slot");
            int slot = ((Integer) dat.v.elementAt(0)).intValue();
            // Resets the slot to its empty look: default header text, the addgame image, no id,
            // activity 0 and no selections.
            headUp[slot] = null;
            headBut[slot].setText(localStrings[0]);
            headBut[slot].setEnabled(true);
            headBut[slot].setRolloverEnabled(false);
            headBut[slot].setBackground(ToolUIDefaults.toolBackgroundSelected);
            activity[slot] = 0;
            headID[slot] = -1;
            subSels[slot][0] = -1;
            subSels[slot][1] = -1;
            subSels[slot][2] = -1;
            imgBut[slot].setImage(tutorInfo[0]);
            // Removing the labels sets their parent to null, which lets getUserThereLablel reuse
            // them.
            userTherePanel[slot].removeAll();
            // Re-applies the current detail state so the panels are relaid out and the tool
            // resized.
            setDetails(openDetails);

            break;
         }
         case 10002: {
            System.out.println("update slot ("
                  + ((String[]) dat.v.elementAt(4)).length + ")");
            // Fields: 0 slot, 1 activity, 2 game id, 3 game name, 4 array of names found.
            int slotU = ((Integer) dat.v.elementAt(0)).intValue();
            int spAct = ((Integer) dat.v.elementAt(1)).intValue();
            int spId = ((Integer) dat.v.elementAt(2)).intValue();
            String gameName = (String) dat.v.elementAt(3);
            String[] gefunden = (String[]) dat.v.elementAt(4);
            // Any name containing "Board" loses its last five characters, so "XBoard" becomes "X".
            if (gameName.indexOf("Board") > -1) {
               gameName = gameName.substring(0, gameName.length() - 5);
            }
            // Images are cached in the map shared with UserGameTool. A failed load caches nothing,
            // so the button gets null from the map and the load is tried again on the next update.
            if (!UserGameTool.gameImages.containsKey(gameName)) {
               Image img = getImage2("manPics/spiele", gameName + ".jpg");
               if (img != null) {
                  UserGameTool.gameImages.put(gameName, img);
               }
            }
            imgBut[slotU].setImage((Image) UserGameTool.gameImages
                  .get(gameName));
            headID[slotU] = spId;
            headUp[slotU] = gameName;
            headBut[slotU].setText(gameName);
            headBut[slotU].setEnabled(true);
            headBut[slotU].setRolloverEnabled(false);
            headBut[slotU].setBackground(spAct == 1 ? Color.orange
                  : ToolUIDefaults.toolBackgroundSelected);
            activity[slotU] = spAct;
            userThere[slotU] = gefunden;
            userTherePanel[slotU].removeAll();

            // One reused label per name, stacked in a single GridBag column.
            for (int i = 0; i < gefunden.length; i++)
               userTherePanel[slotU].add(getUserThereLablel(gefunden[i]),
                     new GridBagConstraints(0, i, 1, 1, 1.0, 1.0,
                           GridBagConstraints.CENTER, GridBagConstraints.NONE,
                           new Insets(0, 0, 0, 0), 0, 0));
            setDetails(openDetails);
            break;
         }
         case 10003: {
            System.out.println("Close ack");
            int minimize = ((Integer) dat.v.elementAt(0)).intValue();
            // Sound indices follow the order given to getSoundPack: 0 is go.wav and 1 is fail.wav.
            // With runStart off, the UserGameTool is shown after this tool hides.
            if (minimize == 1) {
               playSound(0);
               setVisible(false);
               if (!runStart && master.to.getUserTool("UserGameTool") != null)
                  master.to.getUserTool("UserGameTool").setVisible(true);
            } else
               playSound(1);
            gatherSlot = -1;
            gatherStamp = 0;
            gatherPan.setVisible(false);
            noGatherBut.setVisible(false);
            okGatherBut.setVisible(false);
            // The stamp is already cleared, so the run loop ends at its next check without sending
            // a decline.
            gatherCountdown = 0; // aus der schleife raus
            break;
         }
         case 10004: {
            System.out.println("acknowledge");
            setVisible(true);
            // Synchronized with the end of run(). Either the running thread sees the new countdown
            // and starts a successor, or it has already cleared runThread and a new thread is
            // started here.
            synchronized (this) {
               // 100 ticks of 150 ms each give about 15 seconds to answer.
               gatherCountdown = 100;
               gatherPan.setVisible(true);
               noGatherBut.setVisible(true);
               okGatherBut.setVisible(true);
               gatherSlot = ((Integer) dat.v.elementAt(0)).intValue();
               gatherStamp = ((Long) dat.v.elementAt(1)).longValue();
               gatherSpieler = ((String[]) dat.v.elementAt(2));
               if (runThread == null) {
                  runThread = new Thread(this);
                  runThread.start();
               }
            }
            break;
         }
         case 10005: {
            System.out.println("active");
            int activeSlot = ((Integer) dat.v.elementAt(0)).intValue();
            int activityF = ((Integer) dat.v.elementAt(1)).intValue();
            // Only values 0 and 1 change the colour; any value is stored.
            if (activityF == 0)
               headBut[activeSlot].setBackground(ToolUIDefaults.toolBackgroundSelected);
            if (activityF == 1)
               headBut[activeSlot].setBackground(Color.orange);
            activity[activeSlot] = activityF;
            System.err.println("Change act:" + activeSlot + "-" + activityF);
            break;
         }
      }
      // Panel heights and gatherPan visibility feed getPreferredSize, so the size is recomputed
      // after every message.
      setSize(getPreferredSize());
   }

   /**
    * Es wird initialisiert. Die Detail Steuerung wird gesetzt.
    * 
    * @return true
    */
   @Override
   protected boolean localInit() {
      // localStrings[0] is the empty-slot header text; [1] and [2] label the two detail buttons.
      localStrings = getStringsLocal("a", 3);
      bigFont = getFontLocal("bigFont");
      MediaTracker mediaTracker = new MediaTracker(master);
      toolImg = getImageLocal("who_t25.gif");
      mediaTracker.addImage(toolImg, 0);
      toolIconImg = getImageLocal("who_i18.gif");
      mediaTracker.addImage(toolIconImg, 0);

      tutorInfo[0] = getImage("addgame.png");
      tutorInfo[1] = getImage("subgame.png");
      tutorInfo[2] = getImage("gather.png");
      tutorInfo[3] = getImage("gathershine.png");
      tutorInfo[4] = getImage("gatherload.png");
      tutorInfo[5] = getImage("gathercancel.png");
      tutorInfo[6] = getImage("gatherok.png");
      tutorInfo[7] = getImage("smallplus.png");
      tutorInfo[8] = getImage("smallminus.png");
      tutorInfo[9] = getImage("smallok.png");
      tutorInfo[10] = getImage("smallnook.png");
      for (int i = 0; i < subButImg.length; i++) {
         subButImg[i] = getImage(subNames[i]);
         mediaTracker.addImage(subButImg[i], 0);
      }

      mediaTracker.addImage(tutorInfo[0], 0);
      mediaTracker.addImage(tutorInfo[1], 0);
      mediaTracker.addImage(tutorInfo[2], 0);
      mediaTracker.addImage(tutorInfo[3], 0);
      mediaTracker.addImage(tutorInfo[4], 0);
      mediaTracker.addImage(tutorInfo[5], 0);
      mediaTracker.addImage(tutorInfo[6], 0);
      mediaTracker.addImage(tutorInfo[7], 0);
      mediaTracker.addImage(tutorInfo[8], 0);
      mediaTracker.addImage(tutorInfo[9], 0);
      mediaTracker.addImage(tutorInfo[10], 0);

      // checkID with true starts loading ID 0. waitForAll then blocks until every image is done,
      // and any exception is ignored.
      mediaTracker.checkID(0, true);
      try {
         mediaTracker.waitForAll();
      } catch (Exception ex) {
      }
      for (int i = 0; i < 3; i++) {
         headUp[i] = null;
         headID[i] = -1;
         subSels[i][0] = -1;
         subSels[i][1] = -1;
         subSels[i][2] = -1;
      }
      // Uses detailBut and userTherePanel, so buildGUI must already have run.
      setDetails(false);
      getSoundPack(null, new String[] {
            "go.wav", "fail.wav"
      });
      tickerClip = getAudioClip("ticker.wav");
      setActive(true);
      return true;
   }

   @Override
   protected void paintChildren(Graphics g) {
      // Draws a translucent strip behind the detail row before the children, so they paint over
      // it. It is 15 px high, or 71 px with the 56 px option area open.
      g.setColor(new Color(200, 200, 255, 128));
      g.fillRect(10, 70, 260, 15 + (openDetails ? 56 : 0));
      super.paintChildren(g);
   }

   /**
    * der Thread ist nur dafuer gedacht den Balken zu zeigen.
    */
   @Override
   public void run() {
      // Each pass shows the remaining ticks as progress (100 down to 1), sleeps 150 ms and
      // decrements.
      tickerClip.loop();
      while (gatherCountdown > 0) {
         gatherPan.setProgress(gatherCountdown);
         repaint();
         try {
            Thread.sleep(150);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
         gatherCountdown--;
      }
      // Draws the bar at its final value of 0 or below.
      gatherPan.setProgress(gatherCountdown);
      tickerClip.stop();
      repaint();
      synchronized (this) {
         // A request that arrived after the loop ended gets a thread of its own.
         if (gatherCountdown > 0) {
            runThread = new Thread(this);
            runThread.start();
            return;
         }
         // A stamp still set means neither answer nor close arrived, so decline code 4 is sent
         // with 1 in the last field.
         if (gatherStamp > 0) {
            Data dat = master.makeData(20004);
            dat.v.addElement("GatherTool");
            dat.v.addElement(new Integer(4));
            dat.v.addElement(new Long(gatherStamp));
            dat.v.addElement(new Integer(1));
            master.sendDataObject(dat);
            gatherStamp = 0;
         }
         // Cleared so the next 10004 message starts a fresh thread.
         runThread = null;
      }
   }

   /**
    * die defaultgroesse. die Breite ist 280, die Hoehe orientiert sich an den
    * angezeigten Namen
    * 
    * @return die Groesse
    */
   @Override
   public Dimension getPreferredSize() {
      int slots = 3;
      int hi = 0;
      for (int i = 0; i < slots; i++) {
         // The null checks allow calls before buildGUI has created the panels.
         hi = Math.max(hi, userTherePanel != null && userTherePanel[i] != null
               ? userTherePanel[i].getY() + userTherePanel[i].getHeight() : 0);
      }
      hi = Math.max(hi, gatherPan != null && gatherPan.isVisible() ? gatherPan
            .getHeight() : 0);
      // Width is fixed at 280. Height is the bottom of the lowest names panel or the gather panel
      // height, plus 3; for example, a 20 px panel at y 86 gives 109.
      return new Dimension(280, hi + 3);
   }

   /**
    * einschalte der Details
    * 
    * @param details
    *           an oder aus
    */
   public void setDetails(boolean details) {
      openDetails = details;

      for (int i = 0; i < 3; i++) {
         for (int j = 0; j < subBut[i].length; j++)
            subBut[i][j].setVisible(details);

         // Opening details moves each names panel down 56 px, below the option buttons.
         userTherePanel[i].setBounds(10 + i * 90, 86
               + (openDetails ? 56 : 0), 80, userTherePanel[i]
               .getPreferredSize().height);
      }
      detailBut[1].setVisible(details);
      detailLbl[1].setVisible(details);
      // Image 7 (plus) when closed, image 8 (minus) when open.
      detailBut[0].setImage(tutorInfo[7 + (details ? 1 : 0)]);
      setSize(getPreferredSize());
   }

   /**
    * zeichen Images und Texte.
    */
   @Override
   public void updateGUI() {
      // Needs the strings and images loaded by localInit.
      detailBut[0].setImage(tutorInfo[7]);
      detailBut[1].setImage(tutorInfo[9]);
      detailLbl[0].setFont(bigFont);
      detailLbl[0].setText(localStrings[1]);
      detailLbl[1].setFont(bigFont);
      detailLbl[1].setText(localStrings[2]);

      for (int i = 0; i < 3; i++) {
         headBut[i].setFont(bigFont);
         headBut[i].setText(localStrings[0]);

         imgBut[i].setImage(tutorInfo[0]);

         for (int j = 0; j < subBut[i].length; j++) {
            subBut[i][j].setImage(subButImg[j]);
            subBut[i][j].setFont(bigFont);
         }
      }
      noGatherBut.setImage(tutorInfo[5]);
      okGatherBut.setImage(tutorInfo[6]);
   }

   protected JLabel getUserThereLablel(String name) {
      int i = 0;
      while (i < userThereLbl.size() && ((JLabel) userThereLbl.get(i)).getParent() != null)
         i++;
      // Labels are reused from the pool: i is the first one not placed in any panel. One
      // label is added when every pooled label is in use.
      if (i >= userThereLbl.size()) {
         JLabel l = master.fac.newToolLabel();
         l.setFont(bigFont);
         userThereLbl.add(l);
      }
      // When a label was just added, i equals the old list size, which is that new label's index.
      JLabel l = (JLabel) userThereLbl.get(i);
      l.setText(name);
      return l;
   }

   /**
    * Ein Knopf, der abgedunkelt werden kann.
    */
   static class DarkImageButton extends ToolImageButton {

      private static final long serialVersionUID = -2191897302702694528L;

      /**
       * Read by paintComponent; setDark does not repaint, so callers repaint themselves, as
       * actionPerformed does.
       */
      boolean dark;

      final GatherTool owner;

      public DarkImageButton(GatherTool tool, Image s) {
         super(s);
         owner = tool;
         dark = false;
      }

      public boolean isDark() {
         return dark;
      }

      /**
       * paint the image.
       */
      @Override
      protected void paintComponent(Graphics g) {
         super.paintComponent(g);
         // A half-transparent black overlay dims the image.
         if (dark) {
            g.setColor(new Color(0, 0, 0, 128));
            g.fillRect(0, 0, getWidth(), getHeight());
         }
         String text = getText();
         if (text != null) {
            g.setColor(getForeground());
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            Object oldVal = ((Graphics2D) g)
                  .getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
            ((Graphics2D) g).setRenderingHint(
                  RenderingHints.KEY_TEXT_ANTIALIASING,
                  RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // Centres the text horizontally and sets the baseline so the descent ends at the
            // bottom edge; the previous antialias hint is restored afterwards.
            g.drawString(text, (getWidth() - fm.stringWidth(text)) / 2,
                  getHeight() - fm.getDescent());
            ((Graphics2D) g).setRenderingHint(
                  RenderingHints.KEY_TEXT_ANTIALIASING, oldVal);
         }
      }

      public void setDark(boolean d) {
         dark = d;
      }
   }

   /**
    * Das Panel fuer das Matchen.
    */
   static class GatherPanel extends JPanel {

      private static final long serialVersionUID = -6051939737111061231L;

      int progress;

      final GatherTool owner;

      public GatherPanel(GatherTool tool) {
         super(null);
         owner = tool;
         progress = 0;
         setOpaque(false);
      }

      @Override
      protected void paintComponent(Graphics g) {
         // Paints in order: background, the chosen slot's game image scaled to 80x50, the bar
         // frame, the bar, the names, then the shine overlay on top. It reads gatherSlot and
         // gatherSpieler, which a 10004 message sets.
         g.drawImage(owner.tutorInfo[2], 0, 0, null);

         g.drawImage(owner.imgBut[owner.gatherSlot].getImage(), 16, 16, 80, 50,
               null);

         g.drawImage(owner.tutorInfo[4], 16, 69, null);
         // The fill covers progress percent of 78 px, so progress 50 fills 39 px and darkens the
         // other 39.
         int w = (78 * progress) / 100;
         g.setColor(new Color(128, 255, 128, 90));
         g.fillRect(17, 70, w, 12);
         g.setColor(new Color(0, 0, 0, 64));
         g.fillRect(17 + w, 70, 78 - w, 12);

         g.setFont(owner.bigFont);
         g.setColor(new Color(255, 255, 255, 128));

         int startY = 48;
         int lineHeight = 12;
         // With more than four names, lines start higher and sit closer. Each name is centred on x
         // 164 at y = lineHeight * i + startY - 20, so three names land at 28, 40 and 52.
         if (owner.gatherSpieler.length > 4) {
            startY = 44;
            lineHeight = 10;
         }
         for (int i = 0; i < owner.gatherSpieler.length; i++) {
            g.drawString(
                  owner.gatherSpieler[i],
                  164 - g.getFontMetrics().stringWidth(
                        owner.gatherSpieler[i]) / 2, lineHeight * i + startY
                        - 20);
         }
         g.drawImage(owner.tutorInfo[3], 0, 0, null);
         super.paintComponent(g);

      }

      public void setProgress(int progress) {
         this.progress = progress;
         // Repaints only the bar area.
         repaint(16, 69, 80, 14);
      }
   }

   String[] localStrings;

   /** die Bilder der gewaehlten Spiele. */
   ToolImageButton[] imgBut;

   ToolImageButton[] detailBut = new ToolImageButton[2];

   JLabel[] detailLbl = new JLabel[2];
   
   /**
    * One header button per slot.
    */
   JButton[] headBut = new JButton[3];

   /**
    * Twelve option buttons per slot, matching the twelve names in subNames and the 48 values in
    * subBounds.
    */
   DarkImageButton[][] subBut = new DarkImageButton[3][12];

   Image[] subButImg = new Image[12];

   String[] subNames = {
      "2.gif", "3.gif", "4.gif", "5.gif", "6.gif", "7.gif", "1.png", "2.png",
      "3.png", "4.png", "5.png", "fahne.png"
   };

   Font bigFont;

   boolean openDetails = false;

   boolean runStart = true;

   Image[] tutorInfo = new Image[11];

   /**
    * Eintraege in der Liste.
    */
   ArrayList userThereLbl = new ArrayList();

   /**
    * Game name of each slot, or null when empty.
    */
   String[] headUp = new String[3];

   /**
    * -1 when the slot is empty, -2 after an image click, otherwise the id from the server.
    */
   int[] headID = new int[3];

   /**
    * die angezeigten User.
    */
   String[][] userThere = new String[3][];

   JPanel[] userTherePanel = new JPanel[3];

   /**
    * die Auswahl der Zusatzoptionen je Slot.
    */
   int[][] subSels = new int[3][3];

   AudioClip tickerClip;

   /** x, y, Breite und Hoehe der Zusatzknoepfe, je vier Werte pro Knopf. */
   int[] subBounds = new int[] {
         0, 0, 10, 10, 0, 12, 10, 10, 0, 24, 10, 10, 70, 0, 10, 10, 70, 12,
         10, 10, 70, 24, 10, 10, 1, 36, 14, 14, 17, 36, 14, 14, 33, 36, 14, 14,
         49, 36, 14, 14, 65, 36, 14, 14, 17, 0, 46, 35
   };

   private GatherPanel gatherPan;

   /**
    * Index of the slot whose image the gather panel shows.
    */
   private int gatherSlot;

   /**
    * Stamp of the pending request, echoed in replies; 0 means none is pending.
    */
   private long gatherStamp;

   private String[] gatherSpieler;

   private ToolImageButton noGatherBut, okGatherBut;

   /**
    * Per-slot activity from the server; 1 shows an orange header.
    */
   private int[] activity = new int[3];

   /**
    * Null whenever no countdown thread is running.
    */
   Thread runThread = null;

   /**
    * Ticks left; set by the message handler and decremented by the run thread.
    */
   private int gatherCountdown;
}
