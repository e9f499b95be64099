/*
 * Callback for VampireTab events; the state argument is one of these constants, which are not
 * consecutive.
 */
package de.daltatra.client.vampire;

public interface VampireTabAdapter {
    public static final int SELECTED = 1;
    public static final int DESELECTED = 2;
    public static final int CLOSED = 3;
    public static final int ASK_CLOSE = 6;
    public static final int ACTIVE = 7;
    public static final int NAME_CHANGED = 8; 
    
    public void itemStateChanged(VampireTab tab, int state);
}
