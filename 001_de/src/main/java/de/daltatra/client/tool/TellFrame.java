/*
 * Holds state for one private or group chat conversation: the command prefix put before outgoing
 * text, a text buffer that starts with one empty line, and the partner name. A counter shared by
 * all frames counts openings and wraps to 0 once it passes 20.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;

import java.util.Vector;

class TellFrame
{
    static int anzOpen = 0;
    
    Vector textBuffer = new Vector();
    int bufferCount = 0;
    
    String teller = "";
    String title = "";
    
    boolean changed = false;
    boolean collect = false;

    String hash = "";
    
    String content = "";
    String command = "";
    
    public TellFrame(Client master, String who, boolean show) {
        if (who.startsWith("C ")) {
            // substring(3) drops three characters, so "C #team" becomes "/gtell team ".
            command = "/gtell "+who.substring(3)+" ";
        } else {
            command = "/tell "+who+" ";
        }
        
        // The main channel sends text with no command prefix.
        if (who.equals("*MAIN*"))
            command = "";
        
        textBuffer.addElement("");
        teller = who; 
        
        if (anzOpen++ > 20)
            anzOpen = 0;
    }
    

    
    public void setTitle(String titel) {
     title = titel;   
    }
}
