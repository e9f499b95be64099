/*
 * Floor picker tab showing 16 floor types in a 4x4 grid, each with its own variant index in
 * `floor[i]` (0 to 15). Clicking a cell selects the type and sets `toPlot`. Dragging sideways
 * changes that type's variant in 5-pixel steps. Only variants flagged in `floorMatrix` are
 * accepted. A click below y=145 hits the plot button and calls `plotButtonPressed(0)`, but only
 * for a valid selection.
 */
package de.daltatra.client.boards;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Graphics;

class BauFloorReiter extends Reiter
{
   Graphics back=null;
   TerrainView v=null;
   int rsx=-1;
   int[] floor=new int[16];
   int[] object=new int[16];
   int selFloor=-1;
   int selObj=-1;
   int selHouse=-1;
   int sel=0;
   static int topOff=1;

   public BauFloorReiter(TerrainView tv)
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
      if (y>145)
      {
         if (selFloor>=0&&v.drawer.images.floorMatrix[selFloor][floor[selFloor]])
            v.plotButtonPressed(0);
      }
      for (int i=0; i<16; i++)
      {
         // Cells are 32 pixels on a 35-pixel pitch. Cell 5 is column 1, row 1, at sx=40, sy=41.
         int sx=5+i%4*35;
         int sy=5+i/4*35+topOff;
         if (x>sx&&y>sy&&x<sx+32&&y<sy+32)
         {
            selFloor=i;
            if (v.drawer.images.floorMatrix[i][floor[selFloor]])
            {
            }
            // Encodes type in the low 4 bits and variant above them, so type 3 with variant 2
            // gives 3+32=35.
            v.toPlot=i+(floor[selFloor]<<4);
            // Offsets the drag origin by the current variant, so that `(x-rsx)/5` in `drag` starts
            // from that variant rather than from 0.
            rsx=x-floor[selFloor]*5;
            render();
            v.master.changeCursor(Client.moveLeftRightCursor);
            return true;
         }
      }
      return false;
   }

   public void drag(int x,int y)
   {
      int nd=(x-rsx)/5;
      if (nd>15)
         nd=15;
      else if (nd<0)
         nd=0;
      // An unavailable variant is skipped, and the previous valid variant stays in `floor` and
      // `toPlot`.
      if (v.drawer.images.floorMatrix[selFloor][nd])
      {
         floor[selFloor]=nd;
         v.toPlot=selFloor+(floor[selFloor]<<4);
      }
      render();
   }

   public void keyDown(int k)
   {
   }

   Color cl=new Color(9597786);

   public void render()
   {
      back.drawImage(v.baseImg[0],0,-216,null);
      for (int i=0; i<16; i++)
      {
         int sx=5+i%4*35;
         int sy=5+i/4*35+topOff;
         // The sprite sheet holds one row per type and one 32-pixel column per variant.
         back.drawImage(v.baseImg[14],sx,sy,sx+32,sy+32,floor[i]*32,i*32,floor[i]*32+32,i*32+32,null);
         back.setColor(cl);
         back.draw3DRect(sx,sy,32,32,i!=selFloor);
      }
      
      // Scales the 140x25 top of `baseImg[10]` into the plot button area starting at y=147.
      back.drawImage(v.baseImg[10],5,147,145,140+topOff+32,0,0,140,25,null);

      v.master.repaint();
   }

   public String getBubbleHelp()
   {
      return "Untergrund";
   }

}
