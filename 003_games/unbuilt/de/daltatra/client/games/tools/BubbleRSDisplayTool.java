/*
 * Panel showing a player's resource counts next to either five special-card counts (mode 1, set by
 * setSonderkarten) or a list of progress cards (mode 2, set by setFortschritt). Until one of these
 * setters runs, mode is -1 and paint draws nothing. Each setter resizes the panel to fit the
 * widest card label. A click switches the type to 2, which replaces the translucent box and title
 * text with the prerendered header image.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.base.Client;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

public class BubbleRSDisplayTool extends BaseTool {

   protected int[] rs = new int[5];

   int id = 0;
   int size = 0;
   Image[] rsImg, fsImg;
   String[] fsText;
   int mode = -1;
   int lines = 10;
   IntVector fsKarten = new IntVector();
   int[] sonderK = new int[5];
   BufferedImage headImg1 = null;
   String headStr1 = "Partner";
   public BubbleRSDisplayTool(int x, int y, Image[] imgRs, Image[] imgFs, String[] textFs) {
      width = 100;
      // Image 0 is not used for a count, so there is one counter fewer than images; the height
      // allows 32 px per row plus a 42 px header and an 8 px margin.
      size = imgRs.length - 1;
      rs = new int[size];
      height = 42 + size * (28 + 4) + 8;
      rsImg = new Image[imgRs.length];
      fsImg = new Image[imgFs.length];
      rsImg = imgRs;
      fsImg = imgFs;
      fsText = textFs;
      headImg1 = ImageStore.getTextSchild(headStr1);

   }

   public void setSpielerId(int id) {
      this.id = id;
   }

   public void mouseDown(int x, int y) {
      setTyp(2);
   }

   public int[] getRs() {
      return rs;
   }

   public void setRs(int[] rs) {
      this.rs = rs;
      // Unlike the constructor, size here is the full array length.
      size = rs.length;
      height = 42 + size * (28 + 4) + 8;
      width = 100;
   }

   public void paint(Graphics g) {
      if (mode == -1) return;
      if (getTyp() != 2) {
         g.setColor(new Color(255, 255, 255, 128));
         g.fillRoundRect(0, 0, width, height, 20, 20);
         g.setColor(new Color(0, 0, 0));
         g.drawRoundRect(0, 0, width, height, 20, 20);
         g.drawRoundRect(2, 2, width - 4, height - 4, 20, 20);
         g.setColor(Color.black);
         g.setFont(ImageStore.norm18Font);
         String str = headStr1;
         g.drawString(str, width / 2 - g.getFontMetrics().stringWidth(str) / 2, 32);
      };

      g.setColor(ImageStore.textCol);
      g.setFont(ImageStore.verylargeFont);

      int line = 0;
      int col = 0;
      for (int i = 0; i < size - 1; i++) {
         int sx = 22 + col * 68;
         int sy = 42 + line * 32;
         g.setColor(new Color(255, 255, 255, 128));
         g.fillRect(sx, sy, 28, 28);
         g.setColor(new Color(0, 0, 0));
         g.drawRect(sx, sy, 28, 28);
         g.drawImage(rsImg[i + 1], sx + 4, sy + 4, null);
         g.drawString(rs[i] + "", sx + 46 - g.getFontMetrics().stringWidth(rs[i] + "") / 2, sy + 25);
         // col is set to -1 so that the following col++ restarts at 0.
         if (col > 1) {
            col = -1;
            line++;
         }
         if (mode == 2 && line >= lines) col++;
         else line++;
      }

      if (mode == 1) {
         g.setFont(ImageStore.norm18Font);
         for (int i = 0; i < 5; i++) {
            int ka = sonderK[i];
            int sx = 90;
            int sy = i * 32 + 42;
            g.drawRect(sx, sy, 48, 28);
            // The source area (0,27)-(110,90) of each card image is scaled into the 48x28 cell.
            g.drawImage(fsImg[i], sx + 1, sy + 1, sx + 48, sy + 28, 0, 27, 110, 90, null);

            g.setFont(ImageStore.norm18Font);
            g.drawString(fsText[i], sx + 50, sy + 24);
            g.setFont(ImageStore.info14Font);
            // The count is drawn near the cell's lower right corner.
            ImageStore.drawBorderdString(g, Color.white, Color.black, ka + "", sx + 38, sy + 26);
            g.setColor(Color.black);
         }
      }
      if (mode == 2) {
         g.setFont(ImageStore.norm18Font);
         for (int i = 0; i < fsKarten.size(); i++) {
            // Each entry is an index into fsImg and fsText.
            int ka = fsKarten.elementAt(i);
            int sx = 90;
            int sy = i * 32 + 42;
            g.drawRect(sx, sy, 48, 28);
            g.drawImage(fsImg[ka], sx + 1, sy + 1, sx + 48, sy + 28, 0, 27, 110, 90, null);
            g.drawString(fsText[ka], sx + 50, sy + 24);
         }
      }

      if (getTyp() == 2 && headImg1 != null) {
         g.drawImage(headImg1, width / 2 - headImg1.getWidth() / 2, 8, null);
      }

   }

   public void setSonderkarten(final int[] cs) {
      sonderK = cs;
      mode = 1;
      int hi = 0;
      for (int i = 0; i < 5; i++) {
         // Row width is the label width plus 48 for the image and 4 for the gap; the panel width
         // adds 100 for the counter column.
         int wi = Client.getDummy().getFontMetrics(ImageStore.norm18Font).stringWidth(fsText[i]) + 48 + 4;
         if (wi > hi) hi = wi;
      }
      width = 100 + hi;
      // 210 fits five rows: 42 + 5*32 + 8.
      height = 210;
      lines = 10;
   }

   public void setFortschritt(IntVector partnerKarten) {
      mode = 2;
      fsKarten = partnerKarten;
      int hi = 0;
      for (int i = 0; i < partnerKarten.size(); i++) {
         final int ka = partnerKarten.elementAt(i);
         int wi = Client.getDummy().getFontMetrics(ImageStore.norm18Font).stringWidth(fsText[ka]) + 48 + 4;
         if (wi > hi) hi = wi;
      }
      width = 100 + hi;

      // lines becomes the card count, so the counters beside the cards stay in one column.
      lines = partnerKarten.size();
      if (lines > 0) {
         int rest = size - lines;
         // The remaining counters need rest/3 rows, rounded up; for example, size 7 with 2 cards
         // gives rest 5, si 2 and height 42 + 4*32 + 8 = 178.
         int si = rest / 3 + (rest % 3 == 0 ? 0 : 1);
         height = 42 + (si + lines) * 32 + 8;
      }
      else {
         height = 42 + (rs.length - 1) * 32 + 8;
         lines = 10;
      }
   }
}
