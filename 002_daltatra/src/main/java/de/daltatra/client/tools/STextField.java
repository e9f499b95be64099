/*
 * Extends the AWT TextField, which starts with the text "Help", and repaints the whole client on
 * every event before normal handling.
 */
package de.daltatra.client.tools;

import de.daltatra.client.Client;

import java.awt.Event;
import java.awt.TextField;

class STextField extends TextField
{
   Client master;
   public STextField(Client master)
   {
      super("Help");
      this.master=master;
   }
   public boolean handleEvent(Event e)
   {
      master.repaint();
      return super.handleEvent(e);
   }
}
