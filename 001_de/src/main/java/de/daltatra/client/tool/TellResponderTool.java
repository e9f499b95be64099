/*
 * Asks the user whether to accept a private chat request from a named user, offering Yes, No and
 * Ignore buttons. While the question is open, messages from that user are held through addQueue. A
 * button press sends a type-17 data object holding uid, name and an answer code, then removes the
 * dialog. On Yes the held messages are first replayed to chatTool.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

public class TellResponderTool extends DialogTool {
    Vector<String[]> queue = new Vector<String[]>();
    TextButtonTool tj, tn, ti;
    TextRectangle tr = new TextRectangle();
    

    int uid = 0;
    String name="";
    
    

    public TellResponderTool(String name, int uid) {
        super(master.getWidth()/2-150,master.getHeight()/2,350,120);
        this.uid = uid;
        this.name = name;
        tr.setText(name+" "+
                       t("möchte einen privaten Chat zu ihnen öffnen. Wollen sie dem zustimmen?"));
        // The three buttons sit at x offsets 0, 100 and 200.
        tj = addTextButton(t("Ja"),0);
        tn = addTextButton(t("Nein"),100);
        ti = addTextButton(t("Ignore"),200);
        setHeadLine(name,false);
        tj.setButtonListener(this);
        tn.setButtonListener(this);
        ti.setButtonListener(this);
    }
    
    public void buttonPressed(final BaseTool bt) {
        Data dat = master.makeData(17);
        dat.v.addElement(uid);
        dat.v.addElement(name);
        // Answer codes are 0 for Yes, 1 for No and 2 for Ignore. Only Yes replays the queue; No
        // empties it.
        if (bt==tj) {
            dat.v.addElement(0);
            Iterator i = queue.iterator();
            while (i.hasNext()) {
                String[] msg = (String[]) i.next();
                master.chatTool.gotAnswer(msg[0],msg[1],msg[2]);
            }
            queue.removeAllElements();
        } else if (bt==tn) {
            queue.removeAllElements();
            dat.v.addElement(1);
        } else {
            dat.v.addElement(2);
        }
        master.sendDataObject(dat);
        master.to.removeTool(this);
        System.err.println("BT: "+bt);
        
    }
    

    public void paint(Graphics g) {
        super.paint(g);
        tr.setGraphics(g);
        tr.setRect(new Rectangle(10,60,width-20,60));
        tr.paint();        
    }
    
    /**
     * Each entry keeps the order resp, from, ort that gotAnswer receives.
     */
    public void addQueue(String resp, String from, String ort) {
        String[] t = new String[3];
        t[0] = resp;
        t[1] = from;
        t[2] = ort;
        queue.add(t);
    }
    
}
