/*
 * Draws a board whose layout is designed for a 1220-pixel width and scaled to the current width
 * through co and scalePics. It offers two round buttons and a name field. mouseMove sets
 * overButton from the raw mouse position, playing a sound and repainting on change. mouseDown
 * sends the play, wait or stop-waiting messages. keyDown edits inputLine with a cursor and mirrors
 * it with a "|" marker into tr. paint shows a wait screen while the images are rescaled for a new
 * width, then draws the background, the waiting image, translucent hover highlights and the name
 * text.
 */
package de.daltatra.client.boards;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.ClientPanel;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

public class ManagerSimpleMuBoard extends LocalPanel implements ClientPanel,Runnable
{

    Graphics backG;
	
    Image bg;

    Image bg2;

    Image mask;

    Image clos;
	
    int maske[] = new int[610 * 392];
	
    /**
     * Images scaled to the current width, rebuilt from soloOrgImg by scalePics. Index 0 is the
     * background and index 1 is the waiting picture.
     */
    Image[] soloImg;
    Image[] soloOrgImg;
    
    Font bigFont;
    
    String[] localStrings;
    
    int[] lookup = {
        0, 82, 16, 96, 32, 4, 48, 3, 64, 78, 80, 47, 96, 34, 112, 80, 128, 97
    };
    
    int[][] places;
	
    int gameSel = -1;
	
    int toStart = -1;
    
    boolean closed = true;
	
    /**
     * Set by paint around scalePics, so a paint arriving meanwhile shows the wait screen.
     */
    boolean scaling = false;
    /**
     * Width the images were last scaled for. The value 0 forces the next scalePics to rescale.
     */
    int oldSize = 0;
    int spacing;
    int pix2;
    
    /**
     * Toggled by the second round button. It decides whether that button sends 990 or 995 and
     * whether the waiting picture is drawn.
     */
    boolean waiting = false;
    
    public ManagerSimpleMuBoard()
    {
        super();
        panelName = "SimpleMuMan";
    }
    
    public void construct(Client parent)
    {
        panelName = "SimpleMuMan";
        // The placeholder text is set before super.construct; mouseDown clears it when the field
        // is clicked while it still shows.
        tr.setText("hier eintragen");
        
        super.construct(parent);
    }
    
    public void initPics()
    {
        String[] orgFiles = {"bg.jpg","suche.gif"};
        
        waiting = false;
        
        MediaTracker mt = new MediaTracker(this);
        int nr = 5;
        
        soloOrgImg = new Image[orgFiles.length];
        for (int i = 0; i < orgFiles.length; i++ )
        {
            soloOrgImg[i] = getImageLocal(orgFiles[i]);
            // Both originals share tracker ID 5, so waitForID returns only once both have loaded.
            mt.addImage(soloOrgImg[i],nr);
        }
        
        try
        {
            mt.checkID(nr,true);
            mt.waitForID(nr);
        }
        catch (Exception e)
        {
        }
        
        oldSize = 0;
        scalePics();
    }
    
    public synchronized void scalePics()
    {
        // Returns at once when the width is unchanged, so repeated paints do not rescale.
        if (oldSize == myWidth()) return;
        
        // For example, a width of 610 gives scale 0.5, spacing 6 and pix2 2.
        double scale = ((double)myWidth())/1220;
        
        spacing=12*myWidth()/1220;
        pix2=4*myWidth()/1220;
        
        soloImg = new Image[soloOrgImg.length];
        
        for (int i = 0; i < soloOrgImg.length; i++ )
        {
            soloImg[i] = getScaledInstance(soloOrgImg[i],scale);
        }
        
        bigFont = getFontLocal("bigFont",scale);
        
        oldSize = myWidth();
        scaling = false;
    }
    
    public int co(int co)
    {
        // Multiplying before dividing keeps precision in integer maths. At width 610, co(785) is
        // 392 and co(98) is 49.
        return co*myWidth()/1220;
    }
    
    public boolean hasMode(int mode)
    {
        // Only mode 0 is reported as supported.
        if (mode == 0) return true;
        
        return false;
    }
    
    public void changeBoard(BaseBoard old)
    {
        init("");
    }
    protected boolean localInit()
    {
        localStrings = getStringsLocal("t",1);
        double scale = ((double)myWidth())/1220;
        bigFont = getFontLocal("bigFont",scale);
        initPics();
        // make sounds
        return getSoundPack(null,new String[] {"click.wav", "mouseover.wav"});
    }
	
    public void sendSpielen(int i)
    {
        // Sends type 991 for the first round button and 990 for the second, with no payload.
        Data dat = master.makeData(990+i);
        master.sendDataObject(dat);
    }
    public void sendNichtSpielen()
    {
        Data dat = master.makeData(995);
        master.sendDataObject(dat);
    }
    public void sendName(String n)
    {
        Data dat = master.makeData(992);
        dat.v.addElement(n);
        master.sendDataObject(dat);
    }


    public void getData(int typ, Data dat)
    {
        switch (typ)
        {
            case 990:
                repaint();
                
                break;

            case 999:
            {
                String s = (String) dat.v.elementAt(0);
		
                if (s.length() == 0)
                    closed = true;
                else
                    closed = false;
		
                repaint();
            }
        }
    }
    
    /**
     * Hovered control: 1 and 2 are the round buttons, 3 is the name field, -1 is none.
     */
    int overButton = -1;
    boolean edit = true;
    TextRectangle tr = new TextRectangle();
    String inputLine = "";
    /**
     * Cursor position in inputLine, kept between 0 and inputLine.length() by the arrow keys.
     */
    int inputPos = 0;
    Rectangle nameRect = new Rectangle(100,100,200,200);
    
    public boolean mouseMove(Event e, int x, int y) 
    {
        if (master.to.mouseMove(x,y))
        {
            repaint();
            
            return true;
        }
        int oldOv = overButton;
        overButton = -1;
        int vx;
        int vy;
        // round buttons with a scaled radius of 98
        vx = x-co(785);
        vy = y-co(639);
        // Inside the circle when the squared distance from the centre (785, 639) is below the
        // squared scaled radius. Later tests overwrite earlier ones, so the name field wins on any
        // overlap.
        if (vx*vx + vy*vy < co(98)*co(98)) overButton = 1;
        vx = x-co(572);
        vy = y-co(639);
        if (vx*vx + vy*vy < co(98)*co(98)) overButton = 2;
        nameRect = new Rectangle(co(44),co(653),co(397),co(69));
        if (nameRect.contains(x,y)) overButton = 3;
        
        if (oldOv != overButton)
        {
            playSound(1);
            repaint();
        }
        
        x = master.convert(x);
        y = master.convert(y);
        
        // The hit test below is skipped while places is null.
        if (closed) return true;
        
        if (toStart == -1)
        {
            int oSel = gameSel;
            gameSel = -1;
            
            for (int i = 0; (places != null) && (i < places.length); i++)
            {
                if ((x > places[i][0]) && (y > places[i][1]) && 
                    (x < places[i][2]) && (y < places[i][3]))
                {
                    gameSel = i;
                    
                    break;
                }
            }
            
            if (gameSel != oSel)
            {
                repaint();
            }
        }
        
        return false;
    }
	
    public boolean mouseDown(Event e, int x, int y)
    {
        if (master.to.mouseDown(x, y))
        {
            repaint();
            
            return true;
        }
        
        if ( (overButton == 3) && (tr.getText().equals("hier eintragen")) )
        {
            tr.setText("");
            repaint();
        }
        
        if (nameRect.contains(x,y))
        {
            playSound(0);
            // A click in the name field plays the click sound and sends nothing.
            return false;
        }
        if (overButton == 1)
        {
            playSound(0);
            sendSpielen(1);
        }
        
        // The second button toggles: the first click sends 990 and shows the waiting picture, and
        // the next click sends 995 and hides it.
        if (!waiting && (overButton == 2))
        {
            playSound(0);
            sendSpielen(0);
            waiting = true;
        }
        else if (waiting && (overButton == 2))
        {
            playSound(0);
            sendNichtSpielen();
            waiting = false;
        }
        repaint();
        return true;
    }
    
    int anim = 0;
	
    public void run()
    {
        while (!quit)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            
            if (toStart > -1)
            {
                anim++;
                
                if (anim == 18)
                    anim = 0;
                
                repaint();
            }
        }
    }
    
    public boolean keyDown(Event evt, int key)
    {
        if ((edit) && (master.edit))
        {
            int keyCode = key;
            
            switch (keyCode)
            {
                case 10: // enter
                    if (inputLine.length() > 0)
                        sendName(inputLine);
                    
                    break;
                    
                case 8: // backspace
                    if (inputPos > 0)
                    {
			inputPos--;
			// The cursor first moves left, then the character now at inputPos is cut out. For
			// example, "abc" with the cursor at 3 becomes "ab" with the cursor at 2.
			inputLine = inputLine.substring(0,inputPos) + ((inputLine.length() > inputPos)?inputLine.substring(inputPos+1,inputLine.length()):"");
                    }
                    
                    break;
                    
                case 127: // delete
                    if (inputPos >= 0)
                        inputLine = inputLine.substring(0,inputPos) + ((inputLine.length() > inputPos)?inputLine.substring(inputPos+1,inputLine.length()):"");
                    
                    break;
                    
                case Event.LEFT:
                    if (inputPos > 0) inputPos--;
                    
                    break;
                    
                case Event.RIGHT:
                    if (inputPos < inputLine.length()) inputPos++;
                    
                    break;
                    
                default:
                {
                    // Non-character keys reported as KEY_ACTION are not inserted.
                    if (evt.id == Event.KEY_ACTION) break;
                    String oldLine = inputLine;
                    String keyText = ""+((char)((keyCode == 60)?129:keyCode));
                    inputLine = inputLine.substring(0,inputPos) + keyText + ((inputLine.length() > inputPos)?inputLine.substring(inputPos,inputLine.length()):"");
                    
                    // Measures the text with the font of the last paint's backG. Text wider than
                    // the field minus co(16) is rejected, and the cursor stays where it is.
                    if (backG.getFontMetrics(bigFont).stringWidth(inputLine) > nameRect.width-co(16))
                    {
                        inputLine = oldLine;
                    }
                    else inputPos++;
                    
                    break;
                }
            }
            
            if (keyCode != 10)
            {
                // The shown text carries a "|" at the cursor. After Enter, tr is left as it was.
                String texti = inputLine.substring(0,inputPos)+"|"+((inputLine.length() > inputPos)?inputLine.substring(inputPos,inputLine.length()):"");
                
                tr.setText(texti);
            }
            
            repaint();
        }
        
        // This runs on every key, whether or not editing is enabled.
        sendName(inputLine);
        
        return super.keyDown(evt,key);
    }
    
    public boolean releaseFocus(int x, int y)
    {
        // A click inside the name field keeps focus; anywhere else releases it.
        if (nameRect.contains(x,y)) return false;
        x = master.convert(x);
        y = master.convert(y);
        
        return true;
    }
    
    public void paint(Graphics g)
    {
        if (scaling || (oldSize != myWidth()))
        {
            Graphics gl = master.getOffScreenGraphics();
            gl.setColor(Color.black);
            gl.fillRect(0,0,myWidth(),myHeight());
            gl.setColor(Color.white);
            FontMetrics fm = gl.getFontMetrics();
            gl.drawString("Bitte warten..",myWidth()/2-fm.stringWidth("Bitte warten..")/2,myHeight()/2);
            master.drawRest(g);
            // If only the scaling flag caused the wait screen, this paint ends here. After a width
            // change, it goes on to rescale below.
            if (oldSize == myWidth()) return;
        }
        int x1 = 44;
        int x2 = 474;
        int x3 = 687;
        int y1 = 653;
        int y2 = 539;
        nameRect = new Rectangle(co(x1),co(y1),co(397),co(69));
        
        scaling = true;
        scalePics();
        scaling = false;
        
        backG = master.getOffScreenGraphics();
        
        backG.setColor(new Color(252,246,184));
        backG.fillRect(myWidth()-4,0,6,myHeight());
        
        backG.drawImage(soloImg[0],0,0,null);
        
        backG.setColor(new Color(255,255,255,64));
        if (waiting) backG.drawImage(soloImg[1],co(x2-2),co(y2),null);
        

        // The ovals are drawn at the top-left corner (x3, 541) with a size of 196, centring them
        // on the hover circles (785, 639) and (572, 639). The fill is white at alpha 64, so the
        // background shows through.
        if (overButton == 1) backG.fillOval(co(x3),co(541),co(196),co(196));
        if (overButton == 2) backG.fillOval(co(x2),co(541),co(196),co(196));
        if (overButton == 3) backG.fillRect(nameRect.x,nameRect.y,nameRect.width,nameRect.height);
        
        backG.setFont(bigFont);
        drawBorderdString(backG,Color.yellow,Color.black,tr.getText(),nameRect.x+co(8),nameRect.y+nameRect.height-co(20));
        
        master.drawRest(g);
    }
    
}
