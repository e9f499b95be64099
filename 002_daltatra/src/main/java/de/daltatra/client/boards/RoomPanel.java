/*
 * Declares what each room view provides: construction with the master Client, the init, start,
 * stop and destroy hooks, and getData for typed server messages.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;

public interface RoomPanel {
  public void construct(Client master);
  public void init();
  public void start();
  public void stop();
  public void destroy();
  public void getData(int typ,Data dat);
}
