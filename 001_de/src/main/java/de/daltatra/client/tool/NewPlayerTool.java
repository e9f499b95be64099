/*
 * Shows a dialog that asks for a new player's name and sends it through a MessageListener when the
 * user confirms. Input state lives in an InputStats entry in ListenerManager.inputs, keyed by this
 * object's toString(). Four static slots hold saved copies of that state, and saveInput and
 * loadInput copy between the slots and the entry. Activating the dialog loads slot 1, a
 * 12-character field of letters and digits. Deactivating it resets the entry. OK or submit sends
 * the entry's current line, then closes the dialog.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Dialog zur Eingabe des Namens eines neuen Spielers.
 */

public class NewPlayerTool extends DialogTool implements ButtonListener, DialogListener, InputRec {
 Font nameFont = new Font("Helvetica", Font.BOLD, 16);
 Font textFont = new Font("Helvetica", Font.BOLD, 12);
 Color sa = new Color(0, 0, 0, 128);
 /**
  * Half-transparent fill (alpha 128) drawn behind the name field in paint.
  */
 Color fieldBg = new Color(100, 100, 200, 128);
 Color fieldBgD = new Color(150, 100, 100, 128);

 /**
  * Stays null until setMessageListener is called; while it is null, OK sends nothing and submit
  * does not close the dialog.
  */
 MessageListener ml = null;

 /**
  * auswahl.
  */
 public int selected = 1;

 /**
  * Zielname.
  */
 public String toName = "";

 /**
  * Nachrichtentext.
  */
 public String toText = "";

 /**
  * Zeit.
  */
 public String delTime = "";

 /**
  * Text.
  */
 public TextRectangle tr = new TextRectangle();

 /**
  * Darstellungsmodus.
  */
 public boolean dispMode = false;

 /**
  * Konstruktor.
  *
  * @param x x-Position
  * @param y y-Position
  * @param w Breite
  * @param h Höhe
  */
 public NewPlayerTool(final int x, final int y, final int w, final int h) {
  super(x, y, w, h + 36);
  setHeadLine("Neuer Spieler", true);
  setDialogListener(this);
  tr.setFont(ImageStore.norm18Font);
  // topOff is already 58 here, because instance field initializers run after super() and before
  // this body, wherever the field is declared.
  tr.setRect(new Rectangle(20, topOff, w - 20, 10));
  tr.setText(t("Bitte geben Sie einen Namen für einen neuen Spieler an."));
  setHighlight(true);
  // Slot 1 allows 12 characters and slot 2 allows 495, both starting empty; slot 0 then takes
  // whatever the shared entry holds right now.
  setInput(1, 0, 1, 12, "");
  setInput(2, 0, 1, 495, "");
  saveInput(0);
 }

 /**
  * set message listener.
  *
  * @param anl message listener
  */
 public void setMessageListener(final MessageListener anl) {
  ml = anl;
 }

 @Override
 public void construct(final Client m) {
  super.construct(m);
 }

 /**
  * Static, so every NewPlayerTool instance shares these four slots; a slot index outside 0..3
  * throws ArrayIndexOutOfBoundsException.
  */
 static int[] savLen = new int[4];
 static int[] savMode = new int[4];

 static int[] savPos = new int[4];

 static String[] savText = new String[4];

 /**
  * set target name.
  *
  * @param to name
  */
 public void setToName(final String to) {
  toName = to;
  savText[1] = to;
  loadInput(2);
 }

 /**
  * setInput.
  *
  * @param slot Platz
  * @param pos position
  * @param mode mode
  * @param len length
  * @param line line
  */
 public static void setInput(final int slot, final int pos, final int mode, final int len, final String line) {
  savPos[slot] = pos;
  savMode[slot] = 0;
  savLen[slot] = len;
  savText[slot] = line;
 }

 /**
  * Diese Methode speichert die aktuelle Eingabe in einen Platz.
  *
  * @param slot slot
  */
 public void saveInput(final int slot) {
  // The entry is created on demand, so the casts below never see null.
  InputStats ist = (InputStats) ListenerManager.inputs.get(toString());
  if (ist == null) {
   ListenerManager.inputs.put(toString(), new InputStats());
  }
  ((InputStats) ListenerManager.inputs.get(toString())).inputMode = 0;
  savPos[slot] = ((InputStats) ListenerManager.inputs.get(toString())).inputPos;
  savMode[slot] = ((InputStats) ListenerManager.inputs.get(toString())).inputMode;
  savLen[slot] = ((InputStats) ListenerManager.inputs.get(toString())).inputMaxLength;
  savText[slot] = ((InputStats) ListenerManager.inputs.get(toString())).inputLine;
 }

 /**
  * Diese Methode lädt die gespeicherte Eingabe eines Platzes.
  *
  * @param slot slot
  */
 public void loadInput(final int slot) {
  InputStats ist = (InputStats) ListenerManager.inputs.get(toString());
  if (ist == null) {
   ListenerManager.inputs.put(toString(), new InputStats());
  }
  // Fetched again because ist is still null when the entry was only just created above.
  ist = (InputStats) ListenerManager.inputs.get(toString());
  ist.inputPos = savPos[slot];
  // Restricts typing to ASCII letters and digits.
  ist.validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  ist.inputMode = 0;
  ist.inputMaxLength = savLen[slot];
  ist.inputLine = savText[slot];
 }

 /**
  * Diese Methode reseted Input.
  */
 public void resetInput() {
  InputStats ist = (InputStats) ListenerManager.inputs.get(toString());
  if (ist == null) {
   ListenerManager.inputs.put(toString(), new InputStats());
  }

  ist = (InputStats) ListenerManager.inputs.get(toString());

  ist.validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
  ist.inputPos = 0;
  ist.inputMode = 0;
  // A maximum length of 0 is left in place until the next loadInput.
  ist.inputMaxLength = 0;
  ist.inputLine = "";
 }

 /**
  * Each change is mirrored into toName, which paint draws, and into toText.
  */
 public void inputChange(final String inp) {
  toName = inp;
  toText = inp;
  validate();
 }

 public void inputSubmit(final String inp) {
  if (ml != null) {
   // Sends the live input line from the entry, not the inp argument.
   ml.sendMessage(((InputStats) ListenerManager.inputs.get(toString())).inputLine, "", "", 0);
   setActive(false);
  }
 }

 public void getChat(final String inp, final String from, final int type,
                     final int send) {
 }

 public void getStimmung(final Integer inp, final String from,
                         final int send) {
 }

 @Override
 public void mouseDown(final int x, final int y) {
  requestFocus();
  super.mouseDown(x, y);
 }

 @Override
 public void afterAdd(final int top) {
  // The "OK" label must match the string that dialogSelect compares against.
  addTextButton("OK", -100);
  addTextButton("Abbrechen", -10);
  super.afterAdd(top);
 }

 @Override
 public void setActive(final boolean f) {
  if (!f) {
   resetInput();
  } else {
   // Each activation restores slot 1, the 12-character name field.
   loadInput(1);
   selected = 1;
  }
  master.to.setActive(9110 + 1, f);
  super.setActive(f);
 }

 public void dialogSelect(final String which) {
  // Any other label, such as "Abbrechen", closes the dialog without sending.
  if (which.equals("OK")) {
   if (ml != null) {
    ml.sendMessage(((InputStats) ListenerManager.inputs.get(toString())).inputLine, "", "", 0);
   }
  }
  // setActive(false) also clears the shared input entry through resetInput.
  setActive(false);
 }


 /**
  * topOff places the prompt text in the constructor; topOff2 is the top of the name field in
  * paint.
  */
 int topOff = 58;
 int topOff2 = 120;

 @Override
 public void paint(final Graphics g) {
  super.paint(g);
  final Font f = g.getFont();

  g.setFont(textFont);
  g.setColor(fieldBg);
  // Field box from x 16, width - 32 wide and 24 high, starting 4 px above topOff2 (y 116).
  g.fillRect(16, topOff2 - 4, width - 40 + 8, 24);

  tr.setGraphics(g);
  tr.paint();

  g.setFont(nameFont);
  // The shadow is drawn one pixel below the text, which lands at baseline 134.
  g.setColor(Tools.shadowCol);
  g.drawString(toName, 20, topOff2 + 15);
  g.setColor(Tools.fontColor);
  g.drawString(toName, 20, topOff2 + 14);

  g.setColor(Color.black);
  g.drawRect(16, topOff2 - 4, width - 40 + 8, 24);
  // Outer frame, 2 px outside the inner box on each side.
  g.drawRect(14, topOff2 - 6, width - 40 + 12, 28);
  g.setFont(f);
  g.setClip(null);
 }
}
