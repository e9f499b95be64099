/*
 * Status icon loaded from "status/status-<name>.png" and sized to that image, with a number drawn
 * at its bottom right. The number is either a plain value or, after setTime, a clock in minutes
 * since midnight that a background thread advances once a minute. Hovering shows the bubble text
 * through Tools and tells an optional BubbleListener with mode 0. A right click tells the listener
 * with mode 1 instead.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * Symbole/Werte unten
 *
 */
public class StatusTool extends BaseTool {
	
    protected String bubbleText = null;

    BufferedImage img;
    Color drawColor = Color.black;
    Font valFont = ImageStore.norm12Font;
    /**
     * Written under the lock on this. The timer thread's increment is a read-modify-write, so it
     * holds the same lock.
     */
    volatile int val=0;
    /**
     * Distance in pixels of the number from the right edge [0] and the bottom edge [1].
     */
    int[] valOff = new int[2];
    boolean hasVal = true;
    /**
     * When false, a value of zero or less is not drawn.
     */
    boolean showZero = true;

    boolean timeMode = false;
    Thread timeThread = null;

    public StatusTool(String name,int x,int y){
		img = ImageStore.getOneImage("status/status-"+name+".png");
		this.x = x;
		this.y = y;
		width = img.getWidth();
		height = img.getHeight();
		valOff[0]=7;
		valOff[1]=7;
		setName(name);
    }
    public StatusTool(String name,int w){
		img = ImageStore.getOneImage("status/status-"+name+".png");
		x = 0;
		y = 0;
		width = img.getWidth();
		height = img.getHeight();
		valOff[0]=7;
		valOff[1]=7;
		setName(name);
		setValue(w);
    }

    public StatusTool(String name,int w,String bubbleText){
		img = ImageStore.getOneImage("status/status-"+name+".png");
		x = 0;
		y = 0;
		width = img.getWidth();
		height = img.getHeight();
		valOff[0]=7;
		valOff[1]=7;
		setName(name);
		setValue(w);
		setBubbleText(bubbleText);
    }

    public StatusTool(String name,int w,String bubbleText,boolean translate){
		img = ImageStore.getOneImage("status/status-"+name+".png");
		x = 0;
		y = 0;
		width = img.getWidth();
		height = img.getHeight();
		valOff[0]=7;
		valOff[1]=7;
		setName(name);
		setValue(w);
		setBubbleText(bubbleText,translate);
    }

    public void setValue(int v){
		synchronized(this){ val = v; }
    }

    public void setTime(int v){
		synchronized(this){ val = v; }
		timeMode = true;

		// Only one timer thread is ever created; later calls only change the time.
		if(timeThread == null){
		    timeThread = new Thread(new Runnable(){
			    public void run(){
				while(true){
				    try{
					Thread.sleep(1000*60);
				    }catch(InterruptedException ex){ex.printStackTrace();}
				    synchronized(StatusTool.this){
				    val++;
				    // Wraps at 24*60 = 1440 minutes, so 23:59 is followed by 0:00.
				    if(val>=24*60)
					val = 0;
				    }
				    StatusTool.this.validate();
				}
			    }
			});
		    timeThread.start();
		}
		
    }

    public void setColor(Color col){
		drawColor = col;
    }

    public void setBubbleText(String btext){
	    bubbleText = btext;
    }
    public void setBubbleText(String btext,boolean translate){
	    if (translate)
	    	btext = t(btext);
	    bubbleText = btext;
    }

    BubbleListener bubbleListener = null;

    public void setBubbleListener(BubbleListener bl){
    	bubbleListener = bl;
    }

    /**
     * Clears the shared bubble on leaving, but only if this tool can have set one.
     */
    public void mouseLeave(int x, int y){
        if(bubbleText!=null)
            Tools.setBubble(null,0,0);
        if(bubbleListener!=null)
        	bubbleListener.removeBubble(this);
    }

    public boolean mouseMove(int mx, int my){
        if(bubbleText!=null && getScreenPos()!=null)
            Tools.setBubble(new String[]{bubbleText},getScreenPos().x + mx,getScreenPos().y + my);
        if(getScreenPos()!=null && bubbleListener!=null)
        	bubbleListener.setBubble(this,getScreenPos().x + mx,getScreenPos().y + my,0);
    	return false;
}

    public void mouseDown(int mx,int my){
        // Only the right mouse button opens the listener's bubble. Other buttons, and clicks with
        // no current event, are ignored.
        if(ListenerManager.currentEvent==null || ListenerManager.currentEvent.getButton()!=MouseEvent.BUTTON3)
            return;
        if(getScreenPos()!=null && bubbleListener!=null)
        	bubbleListener.setBubble(this,getScreenPos().x + mx,getScreenPos().y + my,1);
    }

    public void paint(Graphics g){
		g.setFont(valFont);
		g.setColor(drawColor);
		g.drawImage(img,0,0,null);
		if(timeMode){
		    // Zeiten werden nur von 0-24 Uhr dargestellt:
		    String str = (val/60)+":"+((val%60<10)?"0"+(val%60):""+(val%60));
		    // The clock text sits 2 pixels further right than a plain value would.
		    g.drawString(str
				 ,width +2- valOff[0] - g.getFontMetrics().stringWidth(str),height - valOff[1]);
		}
		else if(hasVal && (showZero || (val>0))) g.drawString(""+val,width - valOff[0] - 
		    g.getFontMetrics().stringWidth(""+val),height - valOff[1]);
    }

    public boolean hasVal() {
        return hasVal;
    }

    public void setHasVal(boolean hasVal) {
        this.hasVal = hasVal;
    }

    public boolean showZero() {
        return showZero;
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }
    public Font getValFont() {
        return valFont;
    }

    public void setValFont(Font valFont) {
        this.valFont = valFont;
    }

    public int getValOff(int i) {
        return valOff[i];
    }

    public void setValOff(int i, int valOff) {
        this.valOff[i] = valOff;
    }
}
