/*
 * Offers commit, discard and destroy for one card of a CardGameBoard. setCard loads the card's
 * name and text and decides, from the board phase and the given flags, which buttons are shown and
 * enabled. calcSize then fits the panel and moves the buttons to its bottom edge. Card numbers
 * here are one below the board's table rows, so every lookup uses activeCard+1, and -1 reads row
 * 0. The reset, commit and discard buttons must be assigned before setCard; destroy may stay null.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.games.boards.CardGameBoard;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGameCardTool extends CardGameBaseTool{
  
  TextRectangle tr = new TextRectangle();
  TextRectangle err = new TextRectangle();
  int activeCard = -1;
  int activeIndex = -1;
  int activeBackSide = -1;
  String cardName = "";
  public TextButtonTool reset;
  public TextButtonTool commit;
  public TextButtonTool discard;
  public TextButtonTool destroy;
  
public CardGameCardTool(int x, int y, int wi, int h){
   super(x,y,wi,h);
}
  
/**
 * Here err is an int flag that hides the error field. A value above 0, or ex other than 1,
 * disables commit.
 */
public void setCard(int index, int card, int err, int back, int ex, int destr){
  activeCard = card;
  activeIndex = index;
  activeBackSide = back;
  cardName = sb.cardText[activeCard+1][2];
  tr.setText(prepareParam(sb.cardText[activeCard+1][3]));
  
  // In phases 15, 16 and 35 only discard is offered.
  if (sb.getPhase()==16 || sb.getPhase()==15 || sb.getPhase()==35){
    commit.setActive(false);
    discard.setActive(true);
    discard.setDisabled(false);
    if (destroy!=null)destroy.setActive(false);
  }
  else{
    // In other phases discard is shown only in phase 10, for an index of 0 or more, when the
    // player owns card 130 and okSell accepts entry 5 of the player data at that index.
    if (activeIndex>-1 && sb.getPhase()==10 && sb.hasCard(sb.iAmId, 130) && sb.okSell(sb.getPlayerdat(sb.iAmId)[5][activeIndex])){
      discard.setActive(true);
      discard.setDisabled(false);
    }
    else discard.setActive(false);
    commit.setActive(true);
    commit.setDisabled(err>0 || ex!=1);
    if (destroy!=null){
      // Destroy needs phase 10, a server id other than 86, an execute card above -100 and a
      // positive destr.
      if (sb.getPhase()==10 && sb.getServerId()!=86 && sb.getExecuteCard()[0]>-100 && destr>0){
        destroy.setActive(true);
      }
      else destroy.setActive(false);
    }
  }
  calcSize();
  validate();
}
  
/**
 * Lays out the message and resizes; calcSize reads the board tables, so a card should be set
 * first.
 */
public void setErrorText(String errStr){
  err.setTextPercent(errStr);
  calcSize();
  validate();
}
  
/**
 * Keeps the name, text and button states; only the card and index go back to -1.
 */
public void reset(){
  activeCard=-1;
  activeIndex=-1;
}
  
public void mouseDown(int a, int b){
  if (a>width/2-60 && b>70 && a<(width/2-60)+120 && b<91){
    int wh = (a-(width/2-60))/24;
  }
}
/**
 * Widths follow the same rule as the info panel. The text starts at y 140 (32 px higher with no
 * costs, 28 px higher with no attributes) and the error at y 226. The height is the lower bottom
 * of the two columns plus 45. For example, text ending at 260 and an error from 226 to 246 give
 * 305.
 */
void calcSize(){
  Graphics g = master.getDummy();
  int wi = g.getFontMetrics(ImageStore.largeFont).stringWidth(cardName);
  if (wi<110) wi=110;
  int c=0;
  g.drawImage(sb.feldImg[0][activeCard+1],10,10,null);
  for (int i=0; i<CardGameBoard.costs[activeCard+1].length; i++) {
    for (int j=0; j<CardGameBoard.costs[activeCard+1][i]; j++) {
     		c+=32;
    	}
  }
  if (c>wi) wi = c;
  int hr = 140;
  if (c==0) hr-=32;
  c=0;
  for (int i=0; i<CardGameBoard.cardAtts[activeCard+1].length; i++) {
    c+=(32*CardGameBoard.cardAtts[activeCard+1][i]);
		}
  if (c>wi) wi = c;
  int w1=wi;
  if (c==0) hr-=28;
  tr.setRect(new Rectangle(190,hr,w1,0));
  int hr2 = hr+tr.getHeight();
  int hl = 226;
  // err is laid out when its text is set, and setRect does not lay out a laid-out text again, so
  // the new rect takes that height; with 0 the message would be clipped away when painted.
  err.setRect(new Rectangle(10,hl,175,err.getHeight()));
  int hl2 = hl+err.getHeight();
  int hw = hl2;
  if (hl2<hr2) hw = hr2;
  setSize(190+w1+40,hw+10+35);
  // Buttons move after setSize, so height-45 uses the new height.
  commit.setPlace(commit.x,height-45);
  reset.setPlace(reset.x,height-45);
  discard.setPlace(discard.x,height-45);
  if (destroy!=null)destroy.setPlace(destroy.x,height-45);
 }

public void paint(Graphics g){
  super.paint(g);
  g.setColor(ImageStore.textCol);
  g.setFont(ImageStore.largeFont);
  g.drawString(cardName,190,72);
	
  g.setFont(ImageStore.infoFont);
  
  // Cost boxes at y 80 use resource images, and attribute boxes at y 112 use symbol images, 32 px
  // apart.
  if (activeCard>-1){
    int c=0;
    
    g.drawImage(sb.feldImg[0][activeCard+1],10,50,null);
    
    for (int i=0; i<CardGameBoard.costs[activeCard+1].length; i++) {
      for (int j=0; j<CardGameBoard.costs[activeCard+1][i]; j++) {
    	    g.setColor(sb.glowCol3);
        g.fillRect(190+(c*32),80,28,28);
	    
    	    g.setColor(new Color(0,0,0));
    	    g.drawRect(190+(c*32),80,28,28);
    	    
    	    g.drawImage(sb.rsImg[i],190+(c*32),80,28,28,null);
    	    c++;
      }
    }
    
    c=0;
    for (int i=0; i<CardGameBoard.cardAtts[activeCard+1].length; i++) {
      for (int j=0; j<CardGameBoard.cardAtts[activeCard+1][i]; j++) {
	    g.setColor(sb.glowCol3);
	    g.fillRect(190+(c*32),112,28,28);
	    
	    g.setColor(new Color(0,0,0));
	    g.drawRect(190+(c*32),112,28,28);
	    
	    g.drawImage(sb.symImg[0][i],190+(c*32),112,null);
	    c++;
      }
    }
  }
  // The text is set again on every paint, even with no card, in which case row 0 is used.
  tr.setText(prepareParam(sb.cardText[activeCard+1][3]));
  tr.setGraphics(g);
  tr.paint();
  err.setGraphics(g);
  err.paint();
}

	public int getActiveCard()
	{
		return activeCard;
	}

	public void setActiveCard(int activeCard)
	{
		this.activeCard = activeCard;
	}

	/**
	 * @return Returns the activeIndex.
	 */
	public int getActiveIndex() {
		return activeIndex;
	}
	/**
	 * @param activeIndex The activeIndex to set.
	 */
	public void setActiveIndex(int activeIndex) {
		this.activeIndex = activeIndex;
	}
	/**
	 * @return Returns the activeBackSide.
	 */
	public int getActiveBackSide() {
		return activeBackSide;
	}
	/**
	 * @param activeBackSide The activeBackSide to set.
	 */
	public void setActiveBackSide(int activeBackSide) {
		this.activeBackSide = activeBackSide;
	}
	
	/**
	 * @return Returns toSend.
	 */
	public IntVector getToSend() {
		// Returns a new IntVector on each call.
		return new IntVector();
	}
	/**
	 * @return Returns toPaint.
	 */
	public int[][] getToPaint() {
		// Always returns a new array of one row of three zeros; nothing is stored.
		IntVector toPaint = new IntVector();
		return new int[1][3];
	}

}
