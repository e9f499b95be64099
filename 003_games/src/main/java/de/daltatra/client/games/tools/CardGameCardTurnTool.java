/*
 * Card 0 offers three side buttons, each with a row of symbols; any other card offers up and down
 * buttons that preview the levels above and below the current one. setText picks the mode, the
 * buttons and the text. setData stores the player, field and value and reads the current level
 * from the board. paint draws the rows from the symbs table.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameCardTurnTool extends CardGameBaseTool {
  
  TextRectangle tr = new TextRectangle();
  int[] sendData = new int[3];
  
  public TextButtonTool cancel;
  public TextButtonTool side1;
  public TextButtonTool side2;
  public TextButtonTool side3;
  public TextButtonTool up;
  public TextButtonTool down;
  
  int turnTyp=0;   // 0 = side buttons; 2 = up/ down buttons
  int card = 0;
  int stufe = 0;
  
  /**
   * Indexed by card, then by row or level, then by symbol; each number is how many of that symbol
   * to draw. Cards 1 and 2 have four levels, 0 to 3.
   */
  int[][][] symbs = {{{0,0,2,0,0}, {0,0,1,1,0}, {0,0,0,2,0}},
                     {{0,0,0,0,0},{0,0,1,0,0},{0,0,2,0,0},{0,0,3,0,0}},
                     {{0,0,0,0,0},{0,0,1,0,0},{0,1,1,0,0},{1,1,1,0,0}}
  };

  public CardGameCardTurnTool(int paraX, int paraY, int paraWidth, int paraHeight) {
    super(paraX, paraY, paraWidth, paraHeight);
  }

  /**
   * typ is the card number and also selects text 2+typ in row 13 of sonstText.
   */
  public void setText(int typ){
    try{
      card = typ;
      if (card==0) turnTyp = 0;
      else turnTyp = 2;
      
      // cancel must be assigned; if it is null, the exception is printed and nothing after it
      // runs.
      cancel.setDisabled(false);
      if (side1!=null)side1.setDisabled(turnTyp != 0);
      if (side2!=null)side2.setDisabled(turnTyp != 0);
      if (side3!=null)side3.setDisabled(turnTyp != 0);
      if (up!=null)up.setDisabled(turnTyp != 2);
      if (down!=null)down.setDisabled(turnTyp != 2);
      tr.setText(prepareParam(sb.sonstText[13][2+typ]));
      tr.setRect(new Rectangle(10,50,220,50));
      validate();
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
  if (turnTyp == 0)for (int i=0;i<symbs[card].length;i++){
    c=0;
    for (int j=0;j<symbs[card][i].length;j++){
      for (int k=0;k<symbs[card][i][j];k++){
        g.setColor(sb.glowCol3);
        g.fillRect(150+(c*32),140+(i*40),28,28);
        g.setColor(new Color(0,0,0));
        g.drawRect(150+(c*32),140+(i*40),28,28);
        g.drawImage(sb.symImg[0][j],150+(c*32),140+(i*40),null);
        c++;
      }
    }
  }
  else{
    // Row 0 previews level stufe+1 and row 1 previews level stufe-1, each only while its button is
    // enabled and the level is within 0 to 3. For example, stufe 3 on card 1 leaves row 0 blank,
    // and row 1 shows two of symbol 2.
    int ind = 0;
    for (int i=0;i<2;i++){
      ind = -1;
      if (i==0 && !up.isDisabled())ind = stufe+1;
      if (i==1 && !down.isDisabled())ind = stufe-1;
      c=0;
      if (ind>-1 && ind<4){
        for (int j=0;j<symbs[card][ind].length;j++){
          for (int k=0;k<symbs[card][ind][j];k++){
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
  }
  
  tr.setGraphics(g);
  tr.paint();
}

/**
 * @return Returns the turnTyp.
 */
public int getTurnTyp() {
  return turnTyp;
}
/**
 * @param turnTyp The turnTyp to set.
 */
public void setTurnTyp(int turnTyp) {
  this.turnTyp = turnTyp;
}
/**
 * @return Returns the card.
 */
public int getCard() {
  return card;
}
/**
 * @param card The card to set.
 */
public void setCard(int card) {
  this.card = card;
}
  public int[] getSendData() {
    return sendData;
  }

  /**
   * Changes only the value and keeps the player and field.
   */
  public void setData(int s) {
    sendData[2]=s;
  }
  
  /**
   * Also reads the level, 0 to 3 because of the two-bit mask, from the card info at this player
   * and field. For example, a word of 0x20000000 gives 2, and paint uses this level for the
   * previews.
   */
  public void setData(int pl,int f, int s){
    sendData[0]=pl;
    sendData[1]=f;
    sendData[2]=s;
    sb.getCardAt(pl,f);
    // current level is kept in bits 28-29 of the card info
    stufe = (sb.getCardInfoAt(pl,f)[10] >> 28) & 3;
    
  }

  public void setSendData(int[] is) {
    // Keeps the caller's array itself, so setData writes into it.
    sendData = is;
  }

}
