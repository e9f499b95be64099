/*
 * Shows one card from a CardGameBoard in a translucent rounded panel. The panel holds its picture,
 * name, a row of cost boxes, a row of attribute boxes, its description and an error message.
 * setActiveCard takes the name and description from the board's cardText and calls calcSize, which
 * fits the panel to the name width, the box rows and the wrapped text. paint and calcSize read the
 * board's image and table arrays, so setCardGameBoard has to run before a card is chosen. Card
 * numbers index the board tables directly, with -1 meaning no card.
 */
package de.daltatra.client.games.tools;

import de.daltatra.client.games.boards.CardGameBoard;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameCardInfoTool extends BaseTool{
  
  /**
   * Description text; calcSize places it to the right of the picture.
   */
  TextRectangle tr = new TextRectangle();
  /**
   * Error message; calcSize places it under the picture.
   */
  TextRectangle err = new TextRectangle();
  int activeCard = -1;
  int activeIndex = -1;
  String cardName = "";
  
  private int rightWi;
  protected CardGameBoard sb;
  public void setCardGameBoard(CardGameBoard csb){
    sb=csb;
  }
  
public CardGameCardInfoTool(int x, int y, int wi, int h){
   
}
/**
 * Stores the card without reading its name or text and without resizing; setActiveCard does both.
 */
public void setCard(int index, int card){
  activeCard = card;
  activeIndex = index;
  validate();
}
  
/**
 * Clears only the card and the name; tr and err keep their last text.
 */
public void reset(){
  activeCard=-1;
  activeIndex=-1;
  cardName="";
}
public void paint(Graphics g){
	g.setColor(new Color(255,255,255,192));
  g.fillRoundRect(0,0,width,height,20,20);
  g.setColor(new Color(0,0,0));
  g.drawRoundRect(0,0,width,height,20,20);
  g.drawRoundRect(2,2,width-4,height-4,20,20);
  g.setFont(ImageStore.norm14Font);
  g.setColor(Color.black);
  g.setFont(ImageStore.largeFont);
  g.drawString(cardName,190,32);
  g.setFont(ImageStore.infoFont);
  g.setColor(ImageStore.textCol);
  int c = 0;
  // For each cost entry i, costs[activeCard][i] boxes of resource image i are drawn 32 px apart.
  // For example, costs {1,0,2} draw image 0 once and then image 2 twice.
  if (activeCard>-1){
    g.drawImage(sb.feldImg[0][activeCard],10,10,null);
    for (int i=0; i<CardGameBoard.costs[activeCard].length; i++) {
      for (int j=0; j<CardGameBoard.costs[activeCard][i]; j++) {
        g.setColor(sb.glowCol3);
        g.fillRect(190+(c*32),40,28,28);
        g.setColor(new Color(0,0,0));
        g.drawRect(190+(c*32),40,28,28);
        g.drawImage(sb.rsImg[i],190+(c*32),40,28,28,null);
        c++;
      }
    }
    
    // The attributes start again at the left edge, one row lower, and use symbol images.
    c=0;
    for (int i=0; i<CardGameBoard.cardAtts[activeCard].length; i++) {
      for (int j=0; j<CardGameBoard.cardAtts[activeCard][i]; j++) {
        g.setColor(sb.glowCol3);
        g.fillRect(190+(c*32),72,28,28);
        g.setColor(new Color(0,0,0));
        g.drawRect(190+(c*32),72,28,28);
        g.drawImage(sb.symImg[0][i],190+(c*32),72,null);
        c++;
      }
    }
  	
  	
  }
  else {
    // With no card, an empty picture frame and five empty cost boxes are outlined.
    g.drawRect(10,10,170,170);
    for (int i=0;i<5;i++){
      g.drawRect(190+(c++*32),40,28,28);
    }
  }
  g.setColor(Color.black);
  
  // The text is refreshed from the board only when a board is set and the card number is above
  // zero.
  if (sb!=null && activeCard>0)tr.setText(prepareParam(sb.cardText[activeCard][3]));
  tr.setGraphics(g);
  tr.paint();
  err.setGraphics(g);
  err.paint();
}

public int getActiveCard()
{
	return activeCard;
}


public void setActiveCard(int ac)
{
	activeCard = ac;
	// The name and the text come from columns 2 and 3 of the card's cardText row.
	if (activeCard > -1 && sb != null) {
	   cardName = sb.cardText[activeCard][2];
	   tr.setText(prepareParam(sb.cardText[activeCard][3]));
	   calcSize();
	}
}

    public void setErrorText(String errStr) {
      
        err.setTextPercent(errStr);
      // Resizing needs a card, because calcSize indexes the board tables with activeCard.
      if (activeCard > -1) calcSize();
        validate();
    }

	/**
	 * The right column is as wide as the widest of the name (at least 110 px), the cost row and
	 * the attribute row, at 32 px per box. For example, a 90 px name, 3 cost boxes and 2
	 * attributes give max(110, 96, 64) = 110. The text starts at y 106, moving 32 px up with no
	 * costs and 28 px up with no attributes.
	 */
	void calcSize(){
	  Graphics g = master.getDummy();
	  int wi = g.getFontMetrics(ImageStore.largeFont).stringWidth(cardName);
	  if (wi<110) wi=110;
	  int c=0;
	  g.drawImage(sb.feldImg[0][activeCard],10,10,null);
	  for (int i=0; i<CardGameBoard.costs[activeCard].length; i++) {
	    for (int j=0; j<CardGameBoard.costs[activeCard][i]; j++) {
	      c+=32;
	    }
	  }
	  if (c>wi) wi = c;
	  int hr = 106;
	  if (c==0) hr-=32;
	  c=0;
	  for (int i=0; i<CardGameBoard.cardAtts[activeCard].length; i++) {
	    c+=(32*CardGameBoard.cardAtts[activeCard][i]);
			}
	  if (c>wi) wi = c;
	  int rightWi=wi;
	  if (c==0) hr-=28;
	  tr.setRect(new Rectangle(190,hr,rightWi,0));
	  int hr2 = hr+tr.getHeight();
	  // The left column is at least 186 px tall so it clears the picture; a longer text pushes the
	  // error further down.
	  int hl = 186;
	  if (hr2>hl) hl = hr2;
	  // err keeps the height it was laid out with when its text was set; with 0 it would be clipped away.
	  err.setRect(new Rectangle(10,hl,180,err.getHeight()));
	  int hl2 = hl+err.getHeight();
	  // The panel ends 10 px right of the right column and 20 px below the error.
	  setSize(190+rightWi+10,hl2+20);
	 }


}
