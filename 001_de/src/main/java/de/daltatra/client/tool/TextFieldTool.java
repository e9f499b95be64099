/*
 * A text box whose current text lives in a shared InputStats entry in ListenerManager.inputs,
 * keyed by this object's toString(). kommentar only displays the text. Input arrives through
 * inputChange, which creates the entry on first use, sets a length limit from format, updates the
 * display and notifies the ChangeListener. getText and setText read and write that entry, and
 * validate also revalidates the parent set through setParentRep.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TextFieldTool extends BaseTool implements InputRec {
    TextRectangle kommentar = new TextRectangle();
    private String label;
    /**
     * Only its length is used, as the maximum input length with input mode 1.
     */
    private String format;
    
    ChangeListener cl = null;
    
    BaseTool tp;

    
    public String getFormat() {
        return format;
    }
    

    public void setChangeListener(ChangeListener cls) {
        cl = cls;
    }
    
    public void setFormat(String format) {
        this.format = format;
    }

    public TextFieldTool(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        kommentar.setRect(new Rectangle(0,0,w,h));
    }
    
    public void resized() {
        // Both the original and the current rectangle take the new size before the text is laid
        // out again.
        kommentar.getOrgRect().width=width;
        kommentar.getOrgRect().height=height;
        kommentar.getRect().width=width;
        kommentar.getRect().height=height;
        kommentar.layoutText();
    }
    
    public void inputChange(String inp) {
        InputStats ist = (InputStats) ListenerManager.inputs.get(this.toString());
        // The entry is created on the first change, so before that getText returns "" and setText
        // does nothing.
        if (ist==null) {
            ListenerManager.inputs.put(this.toString(),new InputStats());
            ist = (InputStats) ListenerManager.inputs.get(this.toString());
        }
        // For example, format "##.##" limits input to 5 characters with mode 1.
        if (format!=null && format.length()>0) {
            ist.inputMaxLength = format.length();
            ist.inputMode = 1;
        }
        kommentar.setText(inp);
        if (cl!=null)
            cl.inputChanged(this);
        validate();
    }

    public void inputSubmit(String inp) {
        // Only the display is cleared; the InputStats entry keeps its line.
        kommentar.setText("");
        validate();
    }
    public void getChat(String inp, String sender, int playing, int type) {
        
    }
    public void getStimmung(Integer laune, String sender, int playing) {
        
    }

    public String getText() {
        InputStats ist = (InputStats) ListenerManager.inputs.get(this.toString());
        return ist!=null ? ist.inputLine : "";
    }
    

    public void setText(String text) {
        InputStats ist = (InputStats) ListenerManager.inputs.get(this.toString());
        if (ist!=null) {
            ist.inputLine = text;
            // Puts the cursor at the end of the new text.
            ist.inputPos = text.length();
            kommentar.setText(text);
            validate();
        }
    }

    
    public void mouseDown(int mx, int my) {
        requestFocus();
    }

    public void paint(Graphics g) {
        System.err.println("PAint ");
        kommentar.setGraphics(g);
        Rectangle kRect = kommentar.getOrgRect();
        // Draws a border, a translucent blue fill, a black border again, then an outer frame 2
        // pixels larger; the label sits just above that frame.
        g.drawRect(kRect.x       , kRect.y,
                   kRect.width, kRect.height);
        g.setColor(new Color(0,0,255,64));
        g.fillRect(kRect.x       , kRect.y,
                   kRect.width, kRect.height);
        g.setColor(new Color(0,0,0));
        g.drawRect(kRect.x       , kRect.y,
                   kRect.width, kRect.height);
        g.drawRect(kRect.x-2, kRect.y-2, kRect.width+4,kRect.height+4);
        if (label!=null)
            g.drawString(label,kRect.x-2,kRect.y-3);       
        kommentar.paint();
    }

    public void setLabel(String string) {
       label = string;
    }
    
    public void validate() {
        super.validate();        
        // Revalidates the containing tool as well, so it redraws together with the field.
        if (tp!=null)
            tp.validate();
    }

    public void setParentRep(BaseTool passwordTool) {
        tp = passwordTool;
    }
    
}
