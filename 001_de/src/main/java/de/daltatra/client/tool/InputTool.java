/*
 * Works as a message dialog with two fields: a recipient name (slot 1) and a message body (slot
 * 2). `selected` tells which field is being edited. Field states are kept in static per-slot
 * arrays shared by all instances. saveInput and loadInput copy a slot to and from the InputStats
 * entry that ListenerManager.inputs holds under this tool's toString(). inputChange routes typed
 * text into the selected field, and mouseDown switches fields by click position. dialogSelect
 * handles the four button labels. setDispMode switches between send mode (send and clear buttons,
 * target and language choosers) and display mode (reply and delete buttons).
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.events.PopUpMenuListener;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A tool to read user input.
 */
public class InputTool extends DialogTool implements ButtonListener, DialogListener, InputRec, PopUpMenuListener
{
    Font nameFont = new Font ("Helvetica", Font.BOLD, 16);
    Font textFont = new Font ("Helvetica", Font.BOLD, 12);
    Color sa = new Color (000, 000, 000, 128);

    /**
     * fieldBg marks the field being edited in send mode; fieldBgD fills both fields in display
     * mode.
     */
    Color fieldBg = new Color (100, 100, 200, 128);
    Color fieldBgD = new Color (150, 100, 100, 128);

    MessageListener ml = null;
    /**
     * A value of 1 means the name field is being edited, and 2 means the body.
     */
    public int selected = 1;

    public String toName = "", toText = "";
    public String delTime = "";
    public TextRectangle tr = new TextRectangle ();
    TextChooseTool tch, tlang;
    CheckboxTool check;
    /**
     * Picks the list of send targets in initTextChoooser; only setDispMode changes it.
     */
    int ratFlag = 0;

    //false: send mode, true: display mode
    public boolean dispMode = false;

    /**
    * Constructor.
    * @param name The headline of this tool.
    * @param x The x of this tool.
    * @param y The y of this tool.
    * @param w The width of this tool.
    * @param h The height of this tool (plus 36)
    */
    public InputTool(String name, int x, int y, int w, int h)
    {
        super (x, y, w, h + 36);
        setHeadLine (name, true);
        setDialogListener (this);
        // topOff2 is already 92 here, because field initializers run before the constructor body.
        tr.setRect (new Rectangle (20, topOff2, w - 40, h - topOff2));
        tr.setText ("");
        setHighlight (true);
        // Slot 1 allows 20 characters and slot 2 allows 1000; LEEREN and ANTWORTEN later reset
        // slot 2 to 2495.
        setInput (1, 0, 1, 20, "");
        setInput (2, 0, 1, 1000, "");

        // Slot 0 gets a copy of the stats as they stand at construction.
        saveInput (0);
        initTextChoooser ();
    }

    public void initTextChoooser()
    {
        // Old choosers are removed before new ones are built, so repeated setDispMode calls don't
        // stack copies.
        if (tch != null)
        {
            remove (tch);
        }
        if (tlang != null)
        {
            remove (tlang);
        }
        if (check != null)
        {
            remove (check);
        }
        if (dispMode == false)
        {
            // In send mode the name field starts at x 232, to the right of the two choosers;
            // mouseDown uses topLeft for its hit test.
            topLeft = 232;
            // Items are separated by ';', and the suffix after '-' matches the keys dialogSelect
            // compares against getSelectionKey.
            String send = "Einen User-one;Alle Premium User-premium;Alle B\u00fcrger-all;Alle Ratsherren-rat";
            // ratFlag 0 and 1 give only the single-user target; 2 adds council members and active
            // users; 3 adds every target. Any other value keeps the four-entry default.
            if (ratFlag == 0)
            {
                send = "Einen User-one";
            }
            if (ratFlag == 1)
            {
                send = "Einen User-one";
            }
            if (ratFlag == 2)
            {
                send = "Einen User-one;Alle Ratsherren-rat;Alle Aktiven-act";
            }
            if (ratFlag == 3)
            {
                send = "Einen User-one;Alle Premium User-premium;Alle B\u00fcrger-all;Alle Ratsherren-rat;Alle Aktiven-act";
            }
            tch = new TextChooseTool ();
            tch.x = 10;
            tch.width = 100;
            tch.y = 50;
            tch.setTitle (t ("Senden an:"));
            tch.setValues (t (send).split (";"));
            tch.setSelectionKey ("target");
            tch.setPopUpListener (this);
            add (tch);
            tlang = new TextChooseTool ();
            tlang.x = 120;
            tlang.width = 100;
            tlang.y = 50;
            tlang.setTitle (t ("Sprache f\u00fcr:"));
            tlang.setValues (t ("Alle-egal;Deutsche-de;Englische-en").split (";"));
            tlang.setSelectionKey ("language");
            tlang.setPopUpListener (this);
            add (tlang);

            // The checkbox exists only for ratFlag 3; dialogSelect allows check to be null.
            if (ratFlag == 3)
            {
                check = new CheckboxTool ();
                check.setPlace (12, tr.rect.y + height - 150, 200, 20);
                check.setTitle ("An das \u00f6ffentliche Brett.");
                check.setChecked (false);
                add (check);
            }
        }
        else
        {
            topLeft = 20;
        }
    }

    public void setMessageListener(MessageListener ml)
    {
        this.ml = ml;
    }

    public void construct(Client cl)
    {
        super.construct (cl);
    }

    /**
     * Static, so every InputTool instance reads and writes the same four slots.
     */
    static int[] savLen = new int[4];
    static int[] savMode = new int[4];
    static int[] savPos = new int[4];
    static String[] savText = new String[4];

    public void setToName(String name)
    {
        toName = name;
        // Switches to the body slot right away, so editing goes on in the message text.
        savText[1] = name;
        selected = 2;
        loadInput (2);
    }

    /**
     * Writes only the static slot; loadInput must follow before InputStats sees the values.
     */
    public static void setInput(int which, int pos, int mode, int maxLen, String set)
    {
        savPos[which] = pos;
        savMode[which] = mode;
        savLen[which] = maxLen;
        savText[which] = set;
    }

    public void saveInput(int toSave)
    {
        // The InputStats entry is created on demand here, in loadInput and in resetInput.
        if (ListenerManager.inputs.get (toString ()) == null)
        {
            ListenerManager.inputs.put (toString (), new InputStats ());
        }
        savPos[toSave] = (((InputStats) (ListenerManager.inputs.get (toString ()))).inputPos);
        savMode[toSave] = (((InputStats) (ListenerManager.inputs.get (toString ()))).inputMode);
        savLen[toSave] = (((InputStats) (ListenerManager.inputs.get (toString ()))).inputMaxLength);
        savText[toSave] = (((InputStats) (ListenerManager.inputs.get (toString ()))).inputLine);
    }

    public void loadInput(int toLoad)
    {
        if (ListenerManager.inputs.get (toString ()) == null)
        {
            ListenerManager.inputs.put (toString (), new InputStats ());
        }
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputPos = savPos[toLoad];
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputMode = savMode[toLoad];
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputMaxLength = savLen[toLoad];
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputLine = savText[toLoad];
    }

    /**
     * Clears the shared InputStats entry but leaves the static slots untouched.
     */
    public void resetInput()
    {
        if (ListenerManager.inputs.get (toString ()) == null)
        {
            ListenerManager.inputs.put (toString (), new InputStats ());
        }
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputPos = 0;
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputMode = 0;
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputMaxLength = 0;
        ((InputStats) (ListenerManager.inputs.get (toString ()))).inputLine = "";
    }

    public void setDisplayText(String text)
    {
        tr.setText (tr.tagLinks (text));
    }

    //InputRec
    public void inputChange(String which)
    {
        // When the name is being edited, the body display comes from slot 2; when the body is
        // being edited, the name comes from slot 1.
        if (selected == 1)
        {
            tr.setText (savText[2]);
            toName = which;
            saveInput (1);
        }
        if (selected == 2)
        {
            toName = savText[1];
            which = tr.tagLinks (which);
            toText = which;
            tr.setText (which);
            saveInput (2);
        }
        validate ();
    }

    public void inputSubmit(String which)
    {}

    public void getChat(String msg, String name, int id, int dispMode)
    {}

    public void getStimmung(Integer wert, String name, int id)
    {}
    //InputRec Ende

    public void setActive(boolean b)
    {
        // Deactivating clears the live input state. Activating always resumes on the name field,
        // loading slot 1.
        if (b == false)
        {
            resetInput ();
        }
        else
        {
            loadInput (1);
            selected = 1;
        }
        master.to.setActive (9111, b);
        super.setActive (b);
    }

    public void dialogSelect(String which)
    {
        if (which.equals ("ABSENDEN"))
        {
            // The reset in setActive(false) doesn't touch savText, so the name and body sent below
            // are still intact.
            setActive (false);
            int mode = 0;
            // Bit flags: checkbox 1, premium 2, all 4, rat 8, act 16. At most one of 2 to 16 is
            // set, since the key matches at most one value. For example, "rat" with the box
            // checked gives 9.
            mode |= (check != null && check.isChecked ()) ? 1 : 0;
            mode |= tch.getSelectionKey ().equals ("premium") ? 2 : 0;
            mode |= tch.getSelectionKey ().equals ("all") ? 4 : 0;
            mode |= tch.getSelectionKey ().equals ("rat") ? 8 : 0;
            mode |= tch.getSelectionKey ().equals ("act") ? 16 : 0;
            if (ml != null)
            {
                // The language argument is the key of the entry chosen in tlang.
                ml.sendMessage (savText[1], savText[2], tlang.getSelectionKey (), mode);
            }
        }
        if (which.equals ("L\u00d6SCHEN"))
        {
            setActive (false);
            if (ml != null)
            {
                ml.sendMessage ("DEL", "DEL", "--", 0);
            }
        }
        if (which.equals ("LEEREN"))
        {
            // Both slots are reset to empty (name at most 20, body at most 2495), and editing
            // returns to the name field.
            if (selected == 2)
            {
                saveInput (2);
            }
            setInput (1, 0, 1, 20, "");
            setInput (2, 0, 1, 2495, "");
            resetInput ();
            selected = 1;
            loadInput (1);
            tr.setText (savText[2]);
            toName = savText[1];
            master.repaint ();
        }
        if (which.equals ("ANTWORTEN"))
        {
            if (selected == 2)
            {
                saveInput (2);
            }
            resetInput ();
            // The reply is addressed to the current toName, and the body is emptied.
            setInput (1, 0, 1, 20, toName);
            setInput (2, 0, 1, 2495, "");

            setDisplayText (savText[2]);
            toName = savText[1];
            setDispMode (false, "", ratFlag);
            // setActive(true) sets selected to 1 and loads slot 1, so the following loadInput(2)
            // and selected = 2 must come after it to start in the body.
            setActive (true);
            loadInput (2);
            selected = 2;
            requestFocus ();
            master.repaint ();
        }
    }

    public void setDispMode(boolean mode, String time, int tp)
    {
        ratFlag = tp;
        dispMode = mode;
        delTime = time;
        removeAllTextButtons ();
        if (mode)
        {
            // The positions passed in are overwritten: tb1 is right-aligned 10 pixels from the
            // edge, and tb2 sits 10 pixels to its left.
            TextButtonTool tb1 = addTextButton ("ANTWORTEN", width - 140);
            TextButtonTool tb2 = addTextButton ("L\u00d6SCHEN", width - 150);
            tb1.x = width - 10 - tb1.width;
            tb2.x = width - 20 - tb1.width - tb2.width;
        }
        else
        {
            TextButtonTool tb1 = addTextButton ("ABSENDEN", width - 140);
            TextButtonTool tb2 = addTextButton ("LEEREN", width - 150);
            tb1.x = width - 10 - tb1.width;
            tb2.x = width - 20 - tb1.width - tb2.width;
        }
        initTextChoooser ();
    }

    /**
     * topOff is the top of the name field and topOff2 the top of the body area; mouseDown treats
     * topOff2 as the boundary between them.
     */
    int topOff = 56, topOff2 = 92;
    int overTag = -1;

    public boolean mouseMove(int x, int y)
    {
        int oOver = overTag;
        overTag = -1;
        if (tr.rect.contains (x, y))
        {
            overTag = tr.mouseOn (x, y);
        }
        // Repaints only when the hovered tag changes; the method always returns true.
        if (overTag != oOver)
        {
            validate ();
        }
        return true;
    }

    public void mouseDown(int x, int y)
    {
        if (tr.rect.contains (x, y))
        {
            // Links in the text are opened in both modes.
            String link = tr.mouseLink (x, y);
            if (link != null)
            {
                BrowserControl.displayURL (link);
            }
        }

        if (dispMode == false)
        {
            // Above topOff2 and right of topLeft selects the name field; below topOff2 selects the
            // body. Clicks over the choosers change nothing. The field being left is saved before
            // the other is loaded.
            if (y < topOff2 && x > topLeft)
            {
                if (selected == 2)
                {
                    saveInput (2);
                }
                selected = 1;
                loadInput (1);
            }
            if (y > topOff2)
            {
                if (selected == 1)
                {
                    saveInput (1);
                }
                selected = 2;
                loadInput (2);
            }
            requestFocus ();
            setDisplayText (savText[2]);
            toName = savText[1];
            validate ();
        }
        super.mouseDown (x, y);
    }

    int topLeft = 232;

    public void paint(Graphics g)
    {
        super.paint (g);
        Font of = g.getFont ();
        g.setFont (textFont);
        if (dispMode)
        {
            g.setColor (fieldBgD);
            // These fills match the inner frame rectangles drawn below; the body area is height -
            // 160 + 8 pixels tall.
            g.fillRect (topLeft - 4, topOff - 4, width - topLeft - 20 + 8, 24);
            g.fillRect (16, topOff2 - 4, width - 40 + 8, height - 160 + 8);
        }
        else
        {

            g.setColor (fieldBg);
            if (selected == 1)
            {
                g.fillRect (topLeft - 4, topOff - 4, width - topLeft - 20 + 8, 24);
            }
            if (selected == 2)
            {
                g.fillRect (16, topOff2 - 4, width - 40 + 8, height - 160 + 8);
            }

        }

        g.setFont (nameFont);
        g.setColor (Tools.shadowCol);
        g.drawString (toName, topLeft + 6, topOff + 15);
        g.setColor (Tools.fontColor);
        g.drawString (toName, topLeft + 6, topOff + 14);

        g.setColor (Color.black);
        g.drawRect (16, topOff2 - 4, width - 40 + 8, height - 160 + 8);
        // Each field gets a double frame, with the outer rectangle 2 pixels larger on every side.
        g.drawRect (14, topOff2 - 6, width - 40 + 12, height - 160 + 12);
        g.drawRect (topLeft - 4, topOff - 4, width - topLeft - 20 + 8, 24);
        g.drawRect (topLeft - 6, topOff - 6, width - topLeft - 20 + 12, 28);
        tr.setGraphics (g);
        tr.paint ();

        g.setFont (of);
        // Clears any clip left on g after the text rectangle is painted.
        g.setClip (null);

    }

    public void popUpMenuSelected(Object comp, int which)
    {}
}
