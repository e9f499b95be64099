/*
 * Public holder for a component result: a next class name, a parameter string and a property
 * table.
 */
package de.daltatra.client.board;

import java.util.Hashtable;

public class ComponentResult {
    public String nextClass = null;
    public String parameter = null;
    public Hashtable props = new Hashtable();
    
    public ComponentResult() {
        super();
    }
}
