/*
 * Methods each panel offers: construct with its Client, init with arguments, stop, data, cursor.
 */
package de.daltatra.client.base;

import de.Data;

import java.awt.Cursor;

public interface ClientPanel {
    public void construct(Client parent);

    public void init(String args);

    public void stop();

    public void getData(int argData, Data data);

    public Cursor getCursor();
}
