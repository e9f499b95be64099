/*
 * Wraps a tagged text into lines that fit a rectangle and paints them, optionally beside a corner
 * image and inside a rounded bubble. Tags sit between § markers. layoutText fills two parallel
 * line lists: one with tags removed, used for measuring, and one with tags kept, used for drawing.
 * setBaseImage, setText, setRect and setGraphics each re-run the layout, which does nothing until
 * both a rectangle and a Graphics are set. setSize does not re-run it, so it must come before one
 * of those calls.
 */
package de.daltatra.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;


class TutorialText
{
  Graphics g=null;
  Font stdFont=new Font("Helvetica",Font.PLAIN,11);
  int size=11;
  String text="";
  Image eckBild=null;
  Rectangle rect,baseRect;
  Vector txt=new Vector(),txt2=new Vector();
  boolean layouted=false;
  public boolean sprechblase=false;
  Color dWhi=new Color(255,255,255),dBla=new Color(0,0,0);

  Color fontCol=Color.black;

  int justify=0;

  public TutorialText()
  {
  }

  public void setBaseImage(Image img)
  {
    eckBild=img;
    baseRect=new Rectangle(0,0,img.getWidth(null),img.getHeight(null));
    layoutText();
  }

  public void setText(String t)
  {
    text=t;
    layoutText();
  }

  public void setRect(Rectangle r)
  {
    rect=r;
    layoutText();
  }

  public void setGraphics(Graphics gr)
  {
    g=gr;
    layoutText();
  }

  public void setSize(int si)
  {
    stdFont=new Font("Helvetica",Font.PLAIN,si);
    size=si;
  }

  public void setColor(int i)
  {
    fontCol=new Color(i);
  }

  public void setJust(int i)
  {
    justify=i;
  }

  // drops the tags enclosed in § markers and keeps the plain text
  public String filterTag(String input)
  {
    StringTokenizer st=new StringTokenizer(input,"§");
    String ret="",f;
    boolean inTag=input.startsWith("§");
    while(st.hasMoreTokens())
    {
      f=st.nextToken();
      if(!inTag)
      {
	ret+=f; inTag=true;
      }
      else
       inTag=false; 
    }

    return(ret);
  }

  /**
   * Returns the prefix of input up to and including the visible character that brings the count of
   * characters outside tags to length. A marker toggles the in-tag state and is never counted. For
   * "ab§C0§cd" with start 0 and length 3 it stops at 'c' and returns "ab§C0§c", so tags inside a
   * line stay with that line.
   */
  public String substrTag(String input,int start,int length)
  {
    int c=0; boolean inTag=false; int i;

    for(i=start;i<input.length();i++)
    {
      if(!inTag) if(input.charAt(i)!=167) c++;
      if(input.charAt(i)==167) inTag=!inTag; else
       if(c==length) break;
    }
    return(input.substring(0,i+1));
  }

  /**
   * Returns what follows the length-th visible character, so "ab§C0§cd" with length 3 gives "d";
   * layoutText uses this to advance the tagged text and to look ahead for a break tag.
   */
  public String substrTag(String input,int length)
  {
    int c=0; boolean inTag=false;
    int i;

    for(i=0;i<input.length();i++)
    {
      if(!inTag) if(input.charAt(i)!=167) c++;
      if(input.charAt(i)==167) inTag=!inTag; else
       if(c==length) break;
    }
    return(input.substring(i+1));
  }

  public void layoutText()
  {
    layouted=false;
    if(rect==null||g==null) return;
    g.setFont(stdFont);
    FontMetrics fm=g.getFontMetrics();
    int i,sOff;
    int maxW=rect.width;
    if(baseRect!=null) maxW=rect.width-baseRect.width;
    txt.removeAllElements();
    txt2.removeAllElements();
    String te2=text,te=filterTag(text),vT="",vT2="";

    while(te.length()>0)
    {
      // Grows the line one character at a time while it stays 10 pixels inside maxW, text remains,
      // and the tagged text after it does not start with a §BR§ tag, which forces a break there.
      for(i=1,sOff=0;
           (fm.stringWidth(te.substring(0,i))<maxW-10)&&i<te.length()&&
           (!substrTag(te2,i).startsWith("§BR§")) ;i++);

      vT=te.substring(0,i);
      vT2=substrTag(te2,0,i);
      // Only a line cut short is wrapped back to its last space, which stays on the line; a line
      // without a space is cut mid-word.
      if(i<te.length())
      {
        if(vT.lastIndexOf(' ')>-1)
        {
          i=vT.lastIndexOf(' ')+1;
          vT=te.substring(0,i);
          vT2=substrTag(te2,0,i);
        }
      }
      txt2.addElement(vT2);
      txt.addElement(vT);
      // Past the image height later lines get the full width: with size 11 (13 px per line) and a
      // 40 px image, 4*13=52 exceeds 40, so lines from the fifth on are wide.
      if(baseRect!=null) if(txt.size()*(size+2)>baseRect.height) maxW=rect.width;

      // Both texts are cut by the same visible count, keeping the two lists aligned line for line.
      te=te.substring(i+sOff);
      te2=substrTag(te2,i+sOff);
    }

    layouted=true;
  }

  /**
   * Alternates between text pieces, drawn left to right by measured width, and tags; a tag
   * starting with C sets the colour from the hex after it, so "§C00FF00§" gives 0x00FF00 for what
   * follows.
   */
  public void drawIt(String input,int x,int y,Graphics g)
  {
    g.setFont(stdFont);
    g.setColor(fontCol);
    FontMetrics fm=g.getFontMetrics();
    StringTokenizer st=new StringTokenizer(input,"§");
    String f;
    int c=0;
    boolean inTag=input.startsWith("§");

    while(st.hasMoreTokens())
    {
      f=st.nextToken();
      if(!inTag)
      {
        g.drawString(f,x+c,y);
        c+=fm.stringWidth(f);
        inTag=true;
      }
      else
       {
         inTag=false;
         if(f.startsWith("C")) g.setColor(new Color(Integer.parseInt(f.substring(1),16)));
       } 
    }
  }

  public void paint()
  {
    if(!layouted) return;
    g.setFont(stdFont);
    if(sprechblase)
    {
      int ho=txt.size()*(size+2);
      g.setColor(dWhi);
      g.fillRoundRect(rect.x-10,rect.y-10,rect.width+20,ho+20,20,20);
      g.setColor(dBla);
      g.drawRoundRect(rect.x-10,rect.y-10,rect.width+20,ho+20,20,20);
    }
    g.clipRect(rect.x,rect.y,rect.width,rect.height);
    if(baseRect!=null) g.drawImage(eckBild,rect.x,rect.y,null);
    g.setColor(Color.black);
    int i,offx=0;
    offx=0;
    for(i=0;i<txt.size();i++)
    {
      if(justify==1) offx=(rect.width-
              g.getFontMetrics().stringWidth((String)txt.elementAt(i)))/2;
      if(baseRect!=null)
      {
        // Beside the image the offset replaces any centring; the threshold matches the width
        // switch in layoutText.
        if(i*(size+2)>baseRect.height) offx=0; else offx=baseRect.width+2;
      }
      drawIt((String)txt2.elementAt(i),rect.x+offx,rect.y+(i+1)*(size+2),g);
    }
  }
}
