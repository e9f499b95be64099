/*
 * Building picker tab that shares `toPlot`, `drawer.topTile` and `drawer.floating` with its
 * `TerrainView`. A click puts the selected building into `toPlot` and makes it the floating tile.
 * Dragging sideways from that click steps through `possibleBuildings`, one entry per 5 pixels.
 * `render` repaints a preview of the current building scaled into a 92-pixel box.
 */
package de.daltatra.client.boards;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Graphics;

class BauBuildingReiter extends Reiter
{
   Graphics back=null;
   TerrainView v=null;
   int rsx=-1;
   int[] floor=new int[16];
   int[] object=new int[16];
   int selHouse=0;
   int houseImg;
   int clickHouse=-1;
   static int topOff=5;

   public BauBuildingReiter(TerrainView tv)
   {
      v=tv;
      create(tv);
   }

   public void create(TerrainView tv)
   {
      img=tv.master.createImage(150,180+topOff);
      back=img.getGraphics();
      back.setFont(tv.nameFont);
      render();
   }

   public boolean click(int x,int y)
   {
      if (selHouse>-1) v.toPlot=v.possibleBuildings[selHouse];
      // Loads the house image into the `topTile` slot for the chosen building before it is marked
      // as floating.
      v.drawer.topTile[v.toPlot]=v.drawer.images.getHouse(v.toPlot);
      v.drawer.floating=v.toPlot;
      // The press position and the selection at that moment form the origin that `drag` measures
      // from.
      rsx=x;
      clickHouse=selHouse;
      v.master.changeCursor(Client.moveLeftRightCursor);
      return true;
   }

   public void drag(int x,int y)
   {
      // With `clickHouse` 2 and a drag 17 pixels right, 17/5=3 selects index 5. Integer division
      // truncates toward zero, so a move of -4 pixels leaves the selection unchanged. The result
      // is then clamped to the array bounds.
      selHouse=clickHouse+(x-rsx)/5;
      if (selHouse>=v.possibleBuildings.length)
         selHouse=v.possibleBuildings.length-1;
      else if (selHouse<0)
         selHouse=0;
      houseImg=v.possibleBuildings[selHouse];
      v.toPlot=houseImg;
      v.drawer.topTile[v.toPlot]=v.drawer.images.getHouse(v.toPlot);
      v.drawer.floating=v.toPlot;
      render();
   }

   public void keyDown(int k)
   {
   }

   Color cl=new Color(9597786);

   public void render()
   {
      houseImg=v.possibleBuildings[selHouse];
      back.drawImage(v.baseImg[0],0,-216,null);
      {
         int sx=25;
         int sy=5+topOff;
         back.setColor(cl);
         back.fill3DRect(sx,sy,100,100,false);
         back.setColor(Color.black);
         if (v.drawer.images.house[houseImg]!=null)
         {
            int w=92;
            int h=92;
            try
            {
               // Fits the longer side to 92 and keeps the aspect ratio: 184x92 becomes 92x46.
               w=v.drawer.images.house[houseImg].getWidth(null);
               h=v.drawer.images.house[houseImg].getHeight(null);
               int m=0;
               if (w>h)
                  m=w;
               else
                  m=h;
               w=92*w/m;
               h=92*h/m;
            }
            catch (Exception e)
            {
            }
            // Centres the image on the middle of the 100x100 well, at `sx+50`, `sy+50`.
            back.drawImage(v.drawer.images.house[houseImg],sx+4+46-w/2,sy+4+46-h/2,w,h,null);
         }
      }
      v.master.repaint();
   }

   public String getBubbleHelp()
   {
      return "Gebäude";
   }

}
