/*
 * Shows a choice between two directions for the two fields that getFeldAt returns at offsets -1
 * and 1 of a chosen field. setData stores the player and field. setup reads both fields, takes
 * their entry 8 as the images to show and decides which direction may be chosen. reset then
 * enables the side buttons to match. paint shows both directions as rows of two boxes with an
 * arrow between them.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameCardTransferTool extends CardGameBaseTool {
  
  TextRectangle tr = new TextRectangle();
  int[] sendData = new int[3];
  
  public TextButtonTool cancel;
  public TextButtonTool side0;
  public TextButtonTool side1;
  
  boolean[] chooseable = new boolean[2];
  int[] cor = new int[2];
  
  int[] rs = new int[2];
  int player=-1;
  
  
  public CardGameCardTransferTool(int paraX, int paraY, int paraWidth, int paraHeight) {
    super(paraX, paraY, paraWidth, paraHeight);
  }

  public void setText(int typ){
    try{
      tr.setText(prepareParam(sb.sonstText[15][typ]));
      tr.setRect(new Rectangle(10,50,220,50));
    }
    catch(Exception e){
      e.printStackTrace();
    }
    
  }

public void paint(Graphics g){
  super.paint(g);
  g.setFont(ImageStore.verylargeFont);
  g.setColor(Color.black);
  int c=0;
  // j^i swaps the order on the second row: row 0 shows rs[0] then rs[1], and row 1 shows rs[1]
  // then rs[0].
  for (int i=0;i<2;i++){
    c=0;
    for (int j=0;j<2;j++){
      {
        g.setColor(sb.glowCol3);
        g.fillRect(135+(c*55),140+(i*40),28,28);
        
        g.setColor(new Color(0,0,0));
        g.drawRect(135+(c*55),140+(i*40),28,28);
        
        g.drawImage(sb.rsImg[rs[j^i]],135+(c*55),140+(i*40),null);
        
        c++;
      }
    }
    g.drawString(">",175,140+(i*40)+35);
  }
  
  tr.setGraphics(g);
  tr.paint();
}

  public int[] getSendData() {
    return sendData;
  }

  public void setData(int s) {
    sendData[2]=s;
  }
  
  public void setData(int pl,int f, int s){
    sendData[0]=pl;
    sendData[1]=f;
    sendData[2]=s;
  }

  public void reset(){
    cancel.setDisabled(false);
    // Each side button is enabled only if setup marked its direction chooseable.
    if (chooseable[0]) side0.setDisabled(false);
    else side0.setDisabled(true);
    if (chooseable[1]) side1.setDisabled(false);
    else side1.setDisabled(true);
    validate();
  }
  
  /**
   * sendData[0] and [1] must be set first, and the three buttons assigned, because reset uses
   * them. The locals side0 and side1 hide the button fields inside this method.
   */
  public void setup(int pl) {
    cor[0]=sendData[0];
    cor[1]=sendData[1];
    player = pl;
    int side0=sb.getFeldAt(cor[0],-1);
    int side1=sb.getFeldAt(cor[0],1);
    rs[0] = sb.field[player][side0][8];
    rs[1] = sb.field[player][side1][8];
    // Direction 0 needs at least 1 in entry 4 of side 0 and less than 3 in entry 4 of side 1. For
    // example, values 2 and 3 block direction 0 but allow direction 1.
    if (sb.field[player][side0][4]>=1 && sb.field[player][side1][4]<3) chooseable[0]=true;
    else chooseable[0]=false;
    if (sb.field[player][side1][4]>=1 && sb.field[player][side0][4]<3) chooseable[1]=true;
    else chooseable[1]=false;
    reset();
  }

  public void setSendData(int[] is) {
    sendData = is;
  }

}
