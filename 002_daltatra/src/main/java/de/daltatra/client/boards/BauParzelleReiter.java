/*
 * Land-parcel tab with one editable owner-name field. Key presses go to the field and the tab
 * re-renders whenever the field reports a change. A click below y=42 submits the field's
 * `inputLine` through `plotLandPressed`.
 */
package de.daltatra.client.boards;

import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

class BauParzelleReiter extends Reiter
{
   Graphics back=null;
   TerrainView v=null;
   TextRectangle trName=new TextRectangle();
   int rsx=-1;
   int[] floor=new int[16];
   int[] object=new int[16];
   int selFloor=-1;
   int selObj=-1;
   int selHouse=-1;
   int sel=0;

   public BauParzelleReiter(TerrainView tv)
   {
      v=tv;
      create(tv);
   }

   public void create(TerrainView tv)
   {
      img=tv.master.createImage(150,180);
      back=img.getGraphics();
      back.setFont(tv.nameFont);
      trName.setText("BesitzerName");
      trName.setColor(null,Color.white,Color.black,Color.black);
      trName.setGraphics(back);
      trName.setRect(new Rectangle(5,22,140,12));
      trName.setBorders(1,0);
      trName.setEditable(true);
      render();
   }

   public boolean click(int x,int y)
   {
      // Editing is switched off first and switched back on only when the click falls inside the
      // field, so clicking elsewhere ends editing.
      trName.setEditable(false);
      if (trName.rect.contains(x,y))
         trName.setEditable(true);
      // The plot button image is drawn from y=42 to y=67, so any click below 42 counts as pressing
      // it.
      if (y>42)
         v.plotLandPressed(trName.inputLine);

      // Always returns false, including when the click landed on the field or the button.
      return false;
   }

   public void keyDown(int k)
   {
      if (trName.keyDown(k))
         render();
   }

   public void render()
   {
      back.drawImage(v.baseImg[0],0,-216,null);

      v.drawBorderdString(back,v.textCol,Color.black,"Land für:",5,12);
      trName.paint();
      
      back.drawImage(v.baseImg[10],5,42,145,67,0,0,140,25,null);

      v.master.repaint();
   }

   public String getBubbleHelp()
   {
      return "Parzellen";
   }

}
