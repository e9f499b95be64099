/*
 * Image button that shows a small label box beneath itself while the pointer is over it. Each
 * constructor passes its images to ButtonTool and stores the label through t. paint selects the
 * image from the disabled, up and hover state, then draws the box.
 */
package de.daltatra.client.tool;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * An <code>BubbleButton</code> Tool, which has its label in a
 * bubble.<br>
 *
 */

public class BubbleButtonTool extends ButtonTool {

    String bubble="";
    Font normFont=new Font("Helvetica",Font.PLAIN,10);


    public BubbleButtonTool(Image img1,int x,int y,String bub) {
        super(img1,x,y);
        // Label is stored as returned by t, the inherited TranslateObject method.
        bubble=t(bub);
    }

    public BubbleButtonTool(Image img1,Image img2,int x,int y,String bub) {
        super(img1,img2,x,y);
        bubble=t(bub);
    }
    public BubbleButtonTool(Image img1,Image img2,Image img3,int x,int y,String bub) {
        super(img1,img2,img3,x,y);
        bubble=t(bub);
    }
    public BubbleButtonTool(Image img1,Image img2,Image img3,Image img4,int x,int y,String bub) {
        super(img1,img2,img3,img4,x,y);
        bubble=t(bub);
    }
    public BubbleButtonTool(Image img1,Image img2,Image img3,Image img4,int x,int y,int nr,String bub) {
        super(img1,img2,img3,img4,x,y,nr);
        bubble=t(bub);
    }

    public void init() { }

    /**
     * Image choice: disabled uses imgs[3], pressed (not up) imgs[1], up and hovered imgs[2],
     * otherwise imgs[0]. A hidden button shows imgs[0] only while hovered.
     */
    public void paint(Graphics g) {
        Font f=g.getFont();
        g.setFont(normFont);
        FontMetrics fm=g.getFontMetrics();
        // Box width is the text width plus 8; for text 40 wide, bw is 48 and the text starts at
        // x+4.
        int bw=fm.stringWidth(bubble)+8;

        if(!hidden) {
            if(disabled) g.drawImage(imgs[3],x,y,null);
            else {
                if(up)
                    if(mouseInside)	g.drawImage(imgs[2],x,y,null);
                    else g.drawImage(imgs[0],x,y,null);
                else g.drawImage(imgs[1],x,y,null);
            }
        } else if(mouseInside) g.drawImage(imgs[0],x,y,null);

        if(mouseInside) {
            // Box sits 16 pixels below y and is 11 high, with the baseline at y+25.
            g.setColor(Color.white);g.fillRect(x,y+16,bw,11);
            g.setColor(Color.black);g.drawRect(x,y+16,bw,11);
            g.drawString(bubble,x+(bw-fm.stringWidth(bubble))/2,y+25);
        }
        // Restores the caller's font.
        g.setFont(f);
    }

}
