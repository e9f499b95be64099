/*
 * A dialog with one text area, tr, for writing or viewing a message. Live input state sits in the
 * ListenerManager.inputs entry keyed by toString(). Four static slots, shared by every instance,
 * hold snapshots that saveInput and loadInput copy out of and into that entry. The constructor
 * sets slot 1 to a 20-character limit and slot 2 to a 500-character limit, and selected picks
 * which slot typed text is saved to. In display mode a LÖSCHEN button sends a type-908 request
 * with delTime and "RathausBoard". Any button closes the dialog through setActive(false), which
 * clears the input entry.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class TextInputTool extends DialogTool implements ButtonListener,
        DialogListener, InputRec {

    // ******************** Fonts
    String headLine = "";
    Font headFont = new Font("TimesRoman", Font.BOLD, 18);
    Font typFont = new Font("TimesRoman", Font.BOLD, 22);
    Font nameFont = new Font("TimesRoman", Font.BOLD, 16);
    Font textFont = new Font("TimesRoman", Font.BOLD, 12);

    // ******************** Bilder
    Image[] dia;

    Image[] roh;

    // ******************** Farben
    Color sa = new Color(0, 0, 0, 128);

    Color fieldBg = new Color(100, 100, 200, 128);
    Color fieldBgD = new Color(150, 100, 100, 128);

    // ******************** Controls
    public TextRectangle tr = new TextRectangle();

    MessageListener ml = null;

    // ******************** Inhalt
    int selected = 2;

    /**
     * Last text typed while slot 2 was selected.
     */
    String toText = "";

    // ******************** DispMode
        
    public String delTime = "";
        
    /**
     * When true, clicks no longer switch slots or take focus, and the text area gets the reddish
     * fill.
     */
    public boolean dispMode = false;
    
    public boolean viewMode = false;

    public TextInputTool(Image[] images, String headLine, int x, int y, int w,
            int h) {
        // Adds 36 pixels of height; the text area is at (20,56) and measures w-40 by h-38.
        super(x, y, w, h + 36);
        dia = images;
        super.setHeadLine(headLine, true);
        setDialogListener(this);

        tr.setRect(new Rectangle(20, 56, w - 40, h - 70 + 32));
        tr.setText("");
        
        // Slot 1: cursor 0, mode 1, at most 20 characters; slot 2: mode 1, at most 500.
        this.setInput(1,0,1,20,"");
        this.setInput(2,0,1,500,"");
        
        // Copies the fresh entry into slot 0; this also creates the entry.
        saveInput(0);
        
        setHighlight(true);
    }

    public void setMessageListener(MessageListener ml) {
        this.ml = ml;
    }

    public void construct(Client ma) {
        super.construct(ma);
    }
    
    
    /**
     * Static, so every TextInputTool reads and overwrites the same four slots.
     */
    static int savLen[] = new int[4];
    static int savMode[] = new int[4];
    static int savPos[] = new int[4];
    static String savText[] = new String[4];

    
    
    public void setInput(int sav, int pos, int mode, int len, String lin) {
        savPos[sav] = pos;
        savMode[sav] = mode;
        savLen[sav] = len;
        savText[sav] = lin;
    }
    
    
    public void saveInput(int sav) {
        InputStats ist = (InputStats) ListenerManager.inputs.get(this.toString());
        // A missing entry is created and then fetched again, so ist is not null below.
        if (ist==null) 
            ListenerManager.inputs.put(this.toString(),new InputStats());
        ist = (InputStats) ListenerManager.inputs.get(this.toString());
        
        savPos[sav] = ist.inputPos;
        savMode[sav] = ist.inputMode;
        savLen[sav] = ist.inputMaxLength;
        savText[sav] = ist.inputLine;
    }
    
    public void loadInput(int sav) {
        InputStats ist = (InputStats) ListenerManager.inputs.get(this.toString());
        if (ist==null) 
            ListenerManager.inputs.put(this.toString(),new InputStats());
        ist = (InputStats) ListenerManager.inputs.get(this.toString());
        
        ist.inputPos = savPos[sav];
        ist.inputMode = savMode[sav];
        ist.inputMaxLength = savLen[sav];
        ist.inputLine = savText[sav];
        
    }

    public void resetInput() {
        InputStats ist = (InputStats) ListenerManager.inputs.get(this.toString());
        if (ist==null) 
            ListenerManager.inputs.put(this.toString(),new InputStats());
        ist = (InputStats) ListenerManager.inputs.get(this.toString());
        
        ist.inputPos = 0;
        ist.inputMode = 0;
        ist.inputMaxLength = 0;
        ist.inputLine = "";
    }
    
    public void inputChange(String inp) {
        System.out.println("Received an INPUUUUUT: " + inp);
        // With slot 1 active, the area keeps showing slot 2's text and the input is saved into
        // slot 1. With slot 2 active, the input is shown and saved into slot 2.
        if (selected == 1) {
            tr.setText(savText[2]);
            saveInput(1);
        }
        if (selected == 2) {
            toText = inp;
            tr.setText(inp);
            saveInput(2);
        }
        validate();        
    }

    public void inputSubmit(String inp) {
    }
    public void getChat(String inp, String sender, int playing, int type) {
        
    }
    public void getStimmung(Integer laune, String sender, int playing) {
        
    }

    public void mouseDown(int mx, int my) {
        if (!dispMode) {
            System.out.println("MouseDown " + mx + "," + my);
            // A click below y=40, under the headline, saves slot 1 if it was active and switches
            // to slot 2.
            if (my > 40) {
                if (selected == 1) 
                    saveInput(1);
                selected = 2;
                loadInput(2);
            }
            
            tr.setText(savText[2]);
            master.repaint();
            requestFocus();
        }
        // Runs even in display mode, so the dialog's buttons keep working.
        super.mouseDown(mx, my);        
    }

    public void afterAdd(int id) {
        // Adds the close button once the dialog has been added.
        addTextButton("Schliessen", width - 140);
        super.afterAdd(id);
    }
    
    public void setActive(boolean f) {
        // Closing clears position, mode, limit and line; opening restores slot 1 and selects it.
        // Tool 9111 is switched on or off along with this dialog.
        if (!f) {
            resetInput();
        } else {
            loadInput(1);
            selected = 1;
        }
        master.to.setActive(9111,f);
        super.setActive(f);
    }
        
    public void dialogSelect(String what) {
        // Only LÖSCHEN sends the delete request; any button then closes the dialog.
        if (what.equals("LÖSCHEN")) {                   
                Data dat = master.makeData(908);
                dat.v.addElement(delTime);
                dat.v.addElement("RathausBoard");                
                master.sendDataObject(dat);
        }
        setActive(false);
    }
     
    /**
     * View-only mode just removes all buttons; viewMode is not read elsewhere here.
     */
    public void setViewOnly(boolean viewOnly) {
        this.viewMode = viewOnly;
        if (viewOnly) {            
            this.removeAllTextButtons();
        }
    }
    
    public void setDispMode(boolean disp, String deltim) {
        dispMode = disp;
        // A deltim of "0" only changes the local flag: setDispMode(true,"0") keeps dispMode true
        // but shows Schliessen instead of LÖSCHEN.
        if (deltim.equals("0"))
            disp = false;
        delTime = deltim;
        removeAllTextButtons();
        if (disp)
            addTextButton("LÖSCHEN", width-130);
        else
            addTextButton("Schliessen", width-140);
            
    }

    public void paint(Graphics g) {
        int x = 0, y = 0;
        int center = x + 10 + (width - 20) / 2;

        super.paint(g);

        g.setFont(textFont);
        
        // The field box is height-128 tall with a 4-pixel margin. In display mode it is always
        // filled reddish; in edit mode it is filled blue only while slot 2 is selected. Two black
        // frames are drawn 4 and 6 pixels outside the text area.
        if (dispMode) {
            g.setColor(fieldBgD);
            g.fillRect(x + 20 - 4, y + 56 - 4, width - 40 + 8, height - 128 + 8);
        } else {
            g.setColor(fieldBg);
            if (selected==2)
                g.fillRect(x + 20 - 4, y + 56 - 4, width - 40 + 8, height - 128 + 8);
        }
        g.setFont(nameFont);
        g.setColor(Color.black);
        g.drawRect(x + 20 - 4, y + 56 - 4, width - 40 + 8, height - 128 + 8);
        g.drawRect(x + 20 - 6, y + 56 - 6, width - 40 + 12, height - 128 + 12);
        
        
        tr.setGraphics(g);
        tr.paint();
    }
}
