/*
 * Queues numbered tutorial dialogs and shows them one at a time as modal TutorialTool windows. A
 * number is skipped if it is already marked as shown, or if its flag bit 0 is clear while the
 * tutorial mode is at most 1. Callers set the tables with setDialogs and then enqueue numbers. The
 * head of modusWaitQue is the entry on screen, and closeWindow removes it and opens the next one.
 * The shown-marks live in a static array that load fills from a serialized file, so every instance
 * shares them; pressing OK or Weiter reports the dialog number to the ok listener.
 */
package de.daltatra.client.games.boards;

import de.Settings;
import de.daltatra.client.base.TranslateObject;
import de.daltatra.client.board.BaseRoomBoard;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.Tools;
import de.daltatra.client.tool.TutorialTool;

import java.awt.Point;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Vector;

public class TutorialPack implements DialogListener {

   TranslateObject language = new TranslateObject(this);

   /**
    * Hilfsmethode, um die Texte zu übersetzen.
    */
   public String t(String s) {
      return language.t(s);
   }

   /**
    * Static, so every TutorialPack shares these marks; it is indexed by dialog number, so numbers
    * must stay below the array length, which is 200 unless load reads a different array.
    */
   static boolean[] modusDisplayed = new boolean[200];
   TutorialTool modusTextTool = null;
   /**
    * Holds TutorialEntry objects; while a dialog is open its entry stays at index 0 until
    * closeWindow removes it.
    */
   Vector modusWaitQue = new Vector();
   BaseGameBoard okListener = null;
   int[] modusFlags;
   String[] modusHead, modusText;
   BaseGameBoard game; 
   private int loadTyp = 198;
   private int dataTyp = 199;
   private int dataTypServer = 988;
   int curTutorialId = -1;
   private String loadPath = "";

   class TutorialEntry {
      int nr, width;
      String prepend = "";

      public TutorialEntry(int nr, int width, String pre) {
         this.nr = nr;
         this.width = width;
         prepend = pre;
      }

      public String toString() {
         return "Typ=" + nr + " wi=" + width + " pre=" + prepend;
      }

   }

   public TutorialPack(BaseGameBoard game) {
      this.game = game;
      setOkListener(game);
   }

   /**
    * Setzt Flags, Ueberschriften und Texte der Dialoge und laedt den Anzeigestatus neu.
    */
   public void setDialogs(int[] flags, String[] heads, String[] content) {
      modusFlags = flags;
      modusHead = heads;
      modusText = content;
      reset();
   }

   public void load(String name) {
      try {
         loadPath = name;
         if (name.equals("")) return;
         // Reads one serialized boolean array, and try-with-resources closes both streams.
         try (FileInputStream fin = new FileInputStream(name); ObjectInputStream oin = new ObjectInputStream(fin)) {
            modusDisplayed = (boolean[]) oin.readObject();
         }
      } catch (Exception ex) {
         // Any failure, including a missing file or an object of another type, falls back to
         // nothing being marked as shown.
         modusDisplayed = new boolean[200];
         ex.printStackTrace();
      }
   }

   public void reset() {
      // Clearing first matters when loadPath is empty, because load then returns without touching
      // the array.
      modusDisplayed = new boolean[200];
      load(loadPath);
   }

   public void setDataTyp(int dataTyp) {
      this.dataTyp = dataTyp;
      // Keeps loadTyp one below dataTyp, so 199 gives 198.
      loadTyp = dataTyp - 1;
      modusWaitQue.removeAllElements();
      // Re-adding the open entry keeps the head equal to the entry on screen, so the next
      // closeWindow removes that entry and not a queued one.
      if (activeEntry != null) modusWaitQue.addElement(activeEntry);
   }

   boolean openFrame = false;
   TutorialEntry activeEntry = null;

   public void addDialogModus(int nr, int w, String prepend) {
      modusWaitQue.addElement(new TutorialEntry(nr, w, prepend));
   }

   public void showDialogModus(int nr, int w, String prepend) {
      addDialogModus(nr, w, prepend);
      nextOne();
   }

   private void nextOne() {
      // Does nothing while a dialog is open; the head is read but not removed, because closeWindow
      // removes it later.
      if (activeEntry == null && modusWaitQue.size() > 0) {
         activeEntry = (TutorialEntry) modusWaitQue.elementAt(0);
         openFrame = true;
         showDialogMod(activeEntry.nr, activeEntry.width, activeEntry.prepend);

      }
   }

   public void closeWindow() {
       // Removes the head, which is the entry just shown or just skipped.
       if (modusWaitQue.size() > 0) modusWaitQue.removeElementAt(0);
       Tools.clearMarker();
       game.master.to.clearMarkerTool();
       if (modusTextTool != null) {
          modusTextTool.setActive(false);
          game.master.to.removeTool(modusTextTool);
       }
       modusTextTool = null;
       openFrame = false;
       // Clearing activeEntry before nextOne lets the next queued entry open.
       activeEntry = null;
       nextOne();
    }

   public void showDialogMod(int nr, int w, String prepend) {
      if (Settings.kiMode) w = 200;
      // A skipped dialog goes through closeWindow, which drops it and tries the next one, so a run
      // of skipped entries unwinds recursively.
      if ((modusFlags[nr] & 1) == 0 && BaseGameBoard.tutorialModus <= 1) {
         closeWindow();
         return;
      }
      if (modusDisplayed[nr]) {
         closeWindow();
         return;
      }
      // Marked before display, so the same number is not shown again until reset or load replaces
      // the array.
      modusDisplayed[nr] = true;

      // Bounds are given as strings for x, y, width and height; for example, myWidth 800 and w 300
      // give x 250.
      String[] si = { game.myWidth() / 2 - w / 2 + "", "150", w + "", "20" };
      String[] txt = new String[3];
      // The header spec is "[prepend|]head". With more than one part, part 0 names a marker target
      // as name(pointer)@x,y and part 1 is the title; for example, "map(arrow)@10,20|Title" gives
      // headl "map", pointerName "arrow" and place (10,20).
      String[] head = ((prepend.length() > 0 ? prepend + "|" : "") + modusHead[nr]).split("\\|");

      if (head.length == 1) {
         txt[0] = t(head[0]);
      } else {
         String pointerName = "";
         String headl = head[0];
         Point place = new Point(0, 0);
         if (head[0].contains("@")) {
            headl = head[0].substring(0, head[0].indexOf('@'));
            String[] coor = head[0].substring(head[0].indexOf('@') + 1).split(",");
            place = new Point(Integer.parseInt(coor[0]), Integer.parseInt(coor[1]));
         }
         if (headl.contains("(")) {
            pointerName = headl.substring(headl.indexOf("(") + 1, headl.indexOf(")"));
            headl = headl.substring(0, headl.indexOf("("));
         }
         Tools.setMarkerTyp(pointerName);
         // If a marker tool matches headl, it receives the point; otherwise the name is handed to
         // Tools as the marker name.
         BaseTool markIt = game.master.to.findMarkerTool(headl);
         if (markIt == null) Tools.setMarkerName(headl);
         else markIt.setMarker(place.x, place.y);
         txt[0] = t(head[1]);
      };
      txt[1] = "img:wuestensohnPics/prof.png";
      txt[2] = t(modusText[nr]);
      Tools.modusTool = modusTextTool;

      modusTextTool = new TutorialTool(txt, si, false);
      modusTextTool.construct(game.master);

      // Pre-incrementing the shared counter gives the window a fresh id.
      modusTextTool.setId(++BaseRoomBoard.maxButId);
      modusTextTool.addTextButton("OK", modusTextTool.width - 58);

      modusTextTool.setActive(true);
      modusTextTool.setCloseable(false);
      modusTextTool.setDialogListener(this);
      modusTextTool.modal = true;
      modusTextTool.toFront();
      // The right edge sits 20 px inside topWidth, and the window is centred vertically and lifted
      // 20 px.
      modusTextTool.setPlace(game.master.topWidth - modusTextTool.width - 20, game.master.topHeight / 2 - modusTextTool.height / 2
         - 20);
      Tools.modusTool = modusTextTool;
      game.master.to.addTool(modusTextTool);
      game.master.repaint();
   }

   public void dialogSelect(String bText) { // passiert OK+Next
      if (bText.equals("OK") || bText.equals("Weiter")) {
         // Saved before closeWindow, because closeWindow nulls activeEntry and may open the next
         // dialog before the listener is told.
         curTutorialId = activeEntry.nr;
         closeWindow();
         if (okListener != null) okListener.tutorialOk(curTutorialId);
      }
   }

   public int getDataTyp() {
      return dataTyp;
   }

   public int getDataTypServer() {
      return dataTypServer;
   }

   public void setDataTypServer(int dataTypServer) {
      this.dataTypServer = dataTypServer;
   }

   /**
    * Returns the live shared array, not a copy.
    */
   public static boolean[] getModusDisplayed() {
      return modusDisplayed;
   }

   public static void setModusDisplayed(boolean[] modusDisplayed) {
      TutorialPack.modusDisplayed = modusDisplayed;
   }

   public void setOkListener(BaseGameBoard okListener) {
      this.okListener = okListener;
   }

   public int getLoadTyp() {
      return loadTyp;
   }

   public void setLoadTyp(int loadTyp) {
      this.loadTyp = loadTyp;
   }

}
