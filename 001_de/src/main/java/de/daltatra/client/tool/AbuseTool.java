/*
 * Shows a dialog for reporting chat, with a reason chooser, a comment field, a footnote and a send
 * button. The constructor builds the chooser entries by pairing each translated label with its
 * key. Pressing the button sends the comment and the selected entry through the master's chat-log
 * call and closes the dialog.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class AbuseTool extends DialogTool implements DialogListener, ButtonListener {

    TextButtonTool bto;
    TextFieldTool tft;
    TextChooseTool setter = new TextChooseTool();

    /**
     * Entries are "label-key" pairs separated by ';'; only the part before the first '-' is kept
     * as the label, and it is paired by position with textChooseKeys, so both lists need the same
     * order and count.
     */
    String textChoose="ChatLog-chatlog;Beleidigung-beleidigung;unerlaubtes Teamspiel-teamspiel;Spielverzögerung-verzögerung;Belästigung-belaestigung";
    String textChooseKeys="chatlog;beleidigung;teamspiel;verzögerung;belaestigung";
    
    SelectListener selLis = null;

    Font bigFont=new Font("TimesRoman",Font.BOLD,30);
    
    public AbuseTool() 
    {
        super(30, 50, 400, 280);
        setHeadLine("Chat speichern", true);
        setter.x = 10;
        setter.width = width - 20;
        setter.y = 70;
        setter.setTitle(t("Meldegrund"));
        String[] texte=t(textChoose).split(";");
        String[] textKeys=t(textChooseKeys).split(";");
        String[] setterString=new String[texte.length];
        for (int j=0;j<texte.length;j++)
        {
        	String[] va=texte[j].split("-");
        	// E.g. "Beleidigung-beleidigung" yields label "Beleidigung" joined to key
        	// "beleidigung".
        	setterString[j]=va[0]+"-"+textKeys[j]; 
        }
        setter.setValues(setterString);
        add(setter);
        // The field starts below the reason chooser and takes the height left over for the button
        // and footnote, e.g. 280-(120+70) = 90.
        int top=120;
        tft = new TextFieldTool(10, top, width - 20, height - (top + 70));
        add(tft);
        // The button sits 46 px above the bottom, e.g. at y 234 for height 280, under the footnote
        // drawn at height-50.
        bto = new TextButtonTool(10, height - 10 - 36, width - 20, "Absenden");
        bto.setActive(true);
        bto.setId(9106);
        bto.setButtonListener(this);
        add(bto);
    }
        
    public void setActive(boolean f)
    {
    	// Layout is validated before the base class shows or hides the dialog.
    	validate();
    	super.setActive(f);
    }
    
    /* (non-Javadoc)
     * @see de.daltatra.client.events.DialogListener#dialogSelect(java.lang.String)
     */
    public void dialogSelect(String value) {
    }

    public void mouseDown(int mx, int my)
    {
    }

    public void buttonPressed(BaseTool bt) 
    {
        super.buttonPressed(bt);
        // bto is assigned in the constructor, so any press routed here sends the log and closes
        // the dialog.
        if (bto!=null) {
            master.sendChatLog(100, tft.getText(),setter.getSelection());
            setActive(false);
        }
        validate();
    }
   
    /**
     * Outlines the text by drawing it in black at the eight surrounding pixel offsets, then in
     * colour c on top.
     */
    public void drawBString(Graphics g, String t, int x, int y, Color c)
    {
        g.setColor(Color.black);
        g.drawString(t,x-1,y-1);
        g.drawString(t,x-1,y);
        g.drawString(t,x-1,y+1);
        g.drawString(t,x+1,y-1);
        g.drawString(t,x+1,y);
        g.drawString(t,x+1,y+1);
        g.drawString(t,x,y-1);
        g.drawString(t,x,y+1);
        g.setColor(c);
        g.drawString(t,x,y);
    }

    public void paint(Graphics g) {
        super.paint(g);
        g.setFont(ImageStore.norm14Font);
        g.drawString(t("Kommentar*"), 10, tft.y-4);
        g.setFont(ImageStore.smallFont);
        g.drawString(t("*) Der Kommentar wird zusammen mit einem ChatLog abgesendet."), 10, height-10-40);
    }
}
