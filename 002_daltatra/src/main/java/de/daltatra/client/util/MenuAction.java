/*
 * Forwards a command string to the client when triggered. It also records a control-key
 * accelerator in a table shared by all instances, so fireAll can trigger the action from a raw key
 * event.
 */
package de.daltatra.client.util;

import de.daltatra.client.Client;
import de.daltatra.client.SelfClient;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class MenuAction extends AbstractAction{
    private static final long serialVersionUID = 2057725234897169690L;
    Client master;
    String toDo="";
    KeyStroke ks;

    /**
     * Static and keyed by KeyStroke, so a later action with the same accelerator replaces the
     * earlier entry.
     */
    static Hashtable actionMap = new Hashtable();

    public MenuAction(Client master,String toDo, String accelerator, String name){
        super(name);
        this.master=master;
        this.toDo=toDo;
        if( accelerator != null ){
            ks=KeyStroke.getKeyStroke("control "+accelerator.toUpperCase());
            if( ks != null )
                actionMap.put( ks, this );
        }
    }

    public Object getValue(String key){
        if (key=="AcceleratorKey")
            return ks;
        return super.getValue(key);
    }

    public void actionPerformed(ActionEvent e){
        System.err.println("WHAT: "+toDo);
        if(toDo.equals("TotalQuit")){
            // For "TotalQuit", SelfClient.endAll runs first when the master is a SelfClient; the
            // command then goes to executeCommand like every other command.
            if( master instanceof SelfClient ){
                SelfClient.endAll((SelfClient)this.master);
            }
        }
        master.executeCommand(toDo);
    }

    public static void fireAll(KeyEvent e){
        KeyStroke ks = KeyStroke.getKeyStroke(e.getKeyCode(),e.getModifiers());
        if( ks != null ){
            Action action = (Action)actionMap.get(ks);
            if( action != null ){
                // The null event is fine because actionPerformed never reads it; consuming the key
                // marks it as handled.
                action.actionPerformed(null);
                e.consume();
            }
        }
    }
}
