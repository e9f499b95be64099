package de.daltatra.client;

import de.Data;

/**
 * A board shown in the client's top area. AppLoader creates it by class name, calls construct
 * once, init with the start parameters each time it is shown and stop when another board replaces
 * it; Client hands it the server messages of its name.
 */
public interface ClientPanel {
    public void construct(Client master);

    public void init(String params);

    public void stop();

    public void getData(int typ, Data dat);

    public void getTimerData(int typ, Data dat);

    public String getHelp();

    public int getPaintMode();
}
