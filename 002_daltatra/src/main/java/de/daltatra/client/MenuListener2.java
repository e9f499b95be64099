/*
 * Looks up the source of each menu event in IconBar.menuEntries, so every source must be
 * registered there. Checkbox changes and ordinary entries call menuSelected with the entry id; ids
 * starting with *ICON* instead run the owner's action through master, only if one exists and the
 * owner is active.
 */
package de.daltatra.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MenuListener2 implements ActionListener, ItemListener
{
  Client master;

  public void itemStateChanged(ItemEvent e)
  {
    EntryOwner ret= (EntryOwner)IconBar.menuEntries.get(e.getSource());
    ret.obj.menuSelected(ret.id);
  }

  public void actionPerformed(ActionEvent event)
  {
    EntryOwner ret= (EntryOwner)IconBar.menuEntries.get(event.getSource());
    if (ret.id.startsWith("*ICON*"))
    {
      String action= ret.obj.hasAction();
      if (action != null && ret.obj.isActive())
      {
          master.executeCommand(action);
      }
    } else
    {
	  ret.obj.menuSelected(ret.id);
    }
  }
}
