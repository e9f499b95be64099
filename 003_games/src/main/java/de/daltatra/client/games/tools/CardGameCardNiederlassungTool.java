/*
 * Shows a text from row 16 of the board's sonstText and, when the inherited typ is 2, three rows
 * of symbol boxes taken from symbs. sendData holds a player, a field and a chosen value for the
 * caller to read through getSendData.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameCardNiederlassungTool extends CardGameBaseTool {
  
  TextRectangle tr = new TextRectangle();
  int[] sendData = new int[3];
  
  public TextButtonTool cancel;
  public TextButtonTool side1;
  public TextButtonTool side2;
  public TextButtonTool side3;
  
  /**
   * One table of three rows. Entry j of a row counts the copies of symbol j to draw, so
   * {0,0,1,1,0} draws symbol 2 and then symbol 3.
   */
  int[][][] symbs = {{{0,0,2,0,0}, {0,0,1,1,0}, {0,0,0,2,0}}};


  public CardGameCardNiederlassungTool(int paraX, int paraY, int paraWidth, int paraHeight) {
    super(paraX, paraY, paraWidth, paraHeight);
  }

  public void setText(int typ){
    try{
      // Any failure while loading the text, such as a missing entry, is printed, and the previous
      // text stays.
      tr.setText(prepareParam(sb.sonstText[16][typ]));
      tr.setRect(new Rectangle(10,50,220,50));
    }
    catch(Exception e){
      e.printStackTrace();
    }
    
  }

public void paint(Graphics g){
  super.paint(g);
  
  g.setFont(ImageStore.infoFont);
  g.setColor(ImageStore.textCol);
  int c=0;
  // typ here is the inherited field, not setText's argument, and typ 2 maps to table 0. Rows start
  // at y 140 and are 40 px apart.
  if (typ==2){
    for (int i=0;i<symbs[typ-2].length;i++){
      c=0;
      for (int j=0;j<symbs[typ-2][i].length;j++){
        for (int k=0;k<symbs[typ-2][i][j];k++){
          g.setColor(sb.glowCol3);
          g.fillRect(150+(c*32),140+(i*40),28,28);
          g.setColor(new Color(0,0,0));
          g.drawRect(150+(c*32),140+(i*40),28,28);
          g.drawImage(sb.symImg[0][j],150+(c*32),140+(i*40),null);
          c++;
        }
      }
    }
  }
  
  tr.setGraphics(g);
  tr.paint();
}

  public int[] getSendData() {
    return sendData;
  }

  public void setData(int s) {
    // Changes only the chosen value and keeps the player and field.
    sendData[2]=s;
  }
  
  public void setData(int pl,int f, int s){
    sendData[0]=pl;
    sendData[1]=f;
    sendData[2]=s;
  }
  
  public void setup(int[] executeCard, int iAmId) {
  }

  public void setSendData(int[] is) {
    // Keeps the given array itself, so later setData calls write into the caller's array.
    sendData = is;
  }

}
