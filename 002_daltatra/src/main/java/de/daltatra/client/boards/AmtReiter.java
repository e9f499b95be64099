/*
 * Draws a 150-pixel-wide panel image that lists `tv.cityAemter` as pairs. The even entry of each
 * pair is a heading in yellow `subNameFont`, and the odd entry is a line below it in white
 * `subFont`. Both are centred on x=75 and given a one-pixel black shadow.
 */
package de.daltatra.client.boards;

import java.awt.Color;
import java.awt.Graphics;

class AmtReiter extends Reiter
{
   public AmtReiter(TerrainView tv)
   {
      create(tv);
   }

   public void create(TerrainView tv)
   {
      // Each pair gets 40 pixels of height, so 6 entries make 3 pairs and a 120-pixel image.
      img=tv.master.createImage(150,tv.cityAemter.length/2*40);
      Graphics back=img.getGraphics();
      back.drawImage(tv.baseImg[0],0,-216,null);
      // The loop steps by two and reads `i+1`, so the array length must be even.
      for (int i=0; i<tv.cityAemter.length; i+=2)
      {
         back.setFont(tv.subNameFont);
         back.setColor(Color.black);
         // The shadow is drawn one pixel right and down before the coloured text covers it. Pair
         // `i/2` sits 36 pixels below the previous pair, so with i=4 the heading baseline is
         // 21+72=93.
         back.drawString(tv.cityAemter[i],75-back.getFontMetrics().stringWidth(tv.cityAemter[i])/2+1,21+36*i/2+1);
         back.setColor(Color.yellow);
         back.drawString(tv.cityAemter[i],75-back.getFontMetrics().stringWidth(tv.cityAemter[i])/2,21+36*i/2);
         back.setFont(tv.subFont);
         back.setColor(Color.black);
         back.drawString(tv.cityAemter[i+1],75-back.getFontMetrics().stringWidth(tv.cityAemter[i+1])/2+1,34+36*i/2+1);
         back.setColor(Color.white);
         back.drawString(tv.cityAemter[i+1],75-back.getFontMetrics().stringWidth(tv.cityAemter[i+1])/2,34+36*i/2);
      }
   }

   public String getBubbleHelp()
   {
      return "Ämter der Stadt";
   }

}
