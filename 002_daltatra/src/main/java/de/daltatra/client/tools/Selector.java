/*
 * Draws and handles a simple drop-down list inside a rectangle, with every draw offset by a
 * caller-given origin. clickSelector toggles the list open or closed, or picks an entry.
 * drawSelector paints the closed box with the active entry. drawSelectorAfter paints the open list
 * under the box, so it is meant to be drawn later on top.
 */
package de.daltatra.client.tools;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

class Selector {
   /**
    * -1 means closed; any larger value (set to 1000 on open) means the list is shown.
    */
   int                select  = -1;
   int                active  = 0;
   String[]           entries = new String[10];
   Rectangle          place   = new Rectangle(0, 0, 0, 0);


   /**
    * Keeps the caller's array itself, so later changes to it show in the selector.
    */
   public Selector(String[] items, Rectangle area) {
      place = area;
      entries = items;
   }

   public Selector(Vector items, Rectangle area) {
      place = area;
      entries = new String[items.size()];
      items.copyInto(entries);
   }

   /**
    * Returns "" when a click inside the box (past its left edge) toggles the list, the entry text
    * when an open list is hit, and null otherwise. Rows are 10 px below the box, e.g. place.y 20
    * with height 14 and a click at y 50 give (50-34)/10 = entry 1.
    */
   public String clickSelector(int x, int y) {
      if (place.contains(x, y) && x > place.x) {
         if (select == -1) {
            select = 1000;
            return "";
         }
         if (select != -1) {
            select = -1;
            return "";
         }
      }
      if (select > -1 && y > (place.y + place.height) && x > place.x && x < place.x + place.width) {
         int index = (y - place.y - place.height) / 10;
         if (index >= 0 && index < entries.length) {
            select = -1;
            active = index;
            return entries[index];
         }
      }
      return null;
   }

   public void drawSelector(Graphics backG, int x, int y) {

      // Nothing is drawn if the active entry is null.
      int cur = active;
      if (entries[cur] != null) {
         backG.setColor(Color.blue);
         backG.fillRect(x + place.x, y + place.y, place.width, place.height);
         backG.setColor(Color.yellow.darker());
         backG.fill3DRect(x + place.x + place.width - 12 + 1, y + place.y + 1, 11, place.height - 1, true);
         backG.setColor(Color.black);
         backG.drawRect(x + place.x + place.width - 12, y + place.y, 12, place.height);
         backG.setColor(Color.white);
         backG.drawRect(x + place.x, y + place.y, place.width, place.height);
         String text = entries[cur];
         backG.drawString(text, x + place.x + 4, y + place.y + 10);
      }
   }

   public void drawSelectorAfter(Graphics backG, int x, int y) {

      if (select > -1) {
         backG.setColor(Color.blue.darker());
         // The list panel is 10 px per entry plus 3, matching the row size clickSelector divides
         // by.
         backG.fillRect(x + place.x, y + place.y + place.height, place.width, entries.length * 10 + 3);
         backG.setColor(Color.white.darker());
         backG.drawRect(x + place.x, y + place.y + place.height, place.width, entries.length * 10 + 3);
         for (int i = 0; i < entries.length; i++) {
            if (i == select) {
               backG.setColor(Color.white);
            } else {
               backG.setColor(Color.white);
            }
            backG.drawString(entries[i], x + place.x + 4, y + place.y + place.height + 11 + i * 10);
         }
      }

   }
}
