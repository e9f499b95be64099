/*
 * Object picker tab that works like the floor picker. The 16 grid cells each keep a variant index
 * in `object[i]`. `objectMatrix[cell][variant]` supplies the value placed in `toPlot`, and -1
 * marks an empty slot. A click below y=145 calls `plotButtonPressed(1)` without any validity
 * check. The grid hit-test still runs after that call.
 */
package de.daltatra.client.boards;

import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Graphics;

class BauObjectReiter extends Reiter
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

   public BauObjectReiter(TerrainView tv)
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
         v.plotButtonPressed(1);
      }
      for (int i=0; i<16; i++)
      {
         int sx=5+i%4*35;
         int sy=5+i/4*35+topOff;
         if (x>sx&&y>sy&&x<sx+32&&y<sy+32)
         {
            selObj=i;
            // The value is taken directly from the matrix and is not re-encoded, unlike the floor
            // tab.
            v.toPlot=v.drawer.images.objectMatrix[i][object[selObj]];
            // Offsets the drag origin by the current variant, so dragging continues from it in
            // 5-pixel steps.
            rsx=x-object[selObj]*5;
            render();
            v.master.changeCursor(Client.moveLeftRightCursor);
            return true;
         }
      }
      return false;
   }

   public void drag(int x,int y)
   {
      int d=(x-rsx)/5;
      if (d>15)
         d=15;
      else if (d<0)
         d=0;
      // A variant is accepted only if the matrix has an image (not -1); otherwise the last valid
      // choice remains.
      if (v.drawer.images.objectMatrix[selObj][d]>-1)
      {
         object[selObj]=d;
         v.toPlot=v.drawer.images.objectMatrix[selObj][object[selObj]];
         System.out.println("Selected image: "+v.toPlot+", i:"+selObj+" sel: "+selObj);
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
         // Cells are drawn from the `baseImg[13]` sheet: row `i` is the object, and column
         // `object[i]` is its variant.
         back.drawImage(v.baseImg[13],sx,sy,sx+32,sy+32,object[i]*32,i*32,object[i]*32+32,i*32+32,null);
         back.setColor(cl);
         back.draw3DRect(sx,sy,32,32,i!=selObj);
      }
      
      back.drawImage(v.baseImg[10],5,147,145,140+topOff+32,0,0,140,25,null);

      v.master.repaint();
   }

   public String getBubbleHelp()
   {
      return "Objekte";
   }

}
