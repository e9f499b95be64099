package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Tool for displaying constant information in an bubble-help like way.<br>
 *
 */

public class BubbleTool extends BaseTool {


  String headLine = "";
  String[] info={""};
  TextRectangle tr=new TextRectangle();

  /** default-constructor */
  public BubbleTool() {
  }

  /** most sensefull constructor:
      @param x,y - upper left corner
      @param w,h - width and height of the rectangle
      @param inf - information which will be displayed
  */
  public BubbleTool(int x,int y,int w,int h,String[] inf) {
    // The place must be set first, since the text rectangle uses width and height. The height is
    // then replaced by the text height.
    setPlace(x,y,w,h);
    tr.setRect(new Rectangle(4,0,width,height));
    tr.setFont(ImageStore.norm12Font);
    setInfo(inf);
    setSize(width,tr.getHeight());
  }

  public void construct(Client master) {
    this.master=master;
  }

  /** @param x,y - place of the left upper corner
      @param w,h - size
      @param i - the information
  */
  public void setAll(int x,int y,int w,int h,String[] i) {
    setPlace(x,y,w,h);
    setInfo(i);
  }

  public void setHeadLine(String hl) {
    headLine=hl;
  }

  public void setInfo(String head,String[] inf) {
    info=inf;
    // Non-null entries are joined, each followed by a space: {"a",null,"b"} gives "a b ". A null
    // array gives empty text.
    String text="";
    
    // show all strings in one (reduces distance)
    if(inf!=null)
      for(int i=0;i<inf.length;i++) {
        if(inf[i]!=null)
          text+=inf[i]+" ";
      }
    setText(head,text);
  }

  public void setInfo(String[] inf) {
    setInfo("",inf);
  }

  /** sets the displayed text as one-liner. */
  public void setText(String head,String text) {
    tr.setRect(new Rectangle(4,0,width,height));
    tr.setFont(ImageStore.norm12Font);
    tr.setText(text);
    setSize(width,tr.getHeight());
    // head must not be null. An empty head keeps the previous headline.
    if(head.length()>0) setHeadLine(head);    
  }

  public void paint(final Graphics g) {
    // The size is recomputed on each paint. The extra 8 pixels cover the 4-pixel text offset and a
    // matching right margin.
    width=tr.rect.width+8;
    height=tr.getHeight();
    g.setColor(Color.white);
    // The drawing is at 0,0 because basePaint has already translated to this tool's origin.
    g.fillRect(0,0,width,height);
    g.setColor(Color.black);
    g.drawRect(0,0,width,height);
    tr.setGraphics(g);
    tr.paint();    
  }

}
