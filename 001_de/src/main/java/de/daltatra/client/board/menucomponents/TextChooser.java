/*
 * Shows one entry at a time from a list of labels, each with an optional value and image, and lets
 * the user step through the list with two arrow zones. setChoose parses a delimited string into
 * the parallel arrays spiele, value, image and spielImg, which are all indexed by selGame.
 * mouseDown moves selGame and notifies the listener, and paint draws the current entry. setPlace
 * should run before setChoose, because setChoose derives the font size and box height from
 * place.height.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.board.Inputer;
import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.util.ImageStore;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Auswahl mehre Texte ueber pfeile
 */
public class TextChooser implements MenuComp {


    /**
     * When false, paint draws everything at 40% opacity, with plain text instead of bordered text
     * and no arrow overlay, and mouseDown ignores clicks.
     */
    boolean enabled = true;
    public void disable() {
        enabled=false;
    }
    public void enable() {
        enabled=true;
    }

    /**
     * Listener
     */
    Inputer listener;

    /**
     * Top-left corner of the two 26x26 arrow hit zones used by mouseDown, and of the arrow image
     * drawn by paint; setChoose recomputes it.
     */
    Point dropPlace= new Point(67,94);
    Image choos;
    /**
     * Defaults used until setChoose replaces them; value[i] is what getValue returns while
     * spiele[i] is shown.
     */
    String[] spiele = {"Basisspiel", "Zu neuen Ufern", "Die 4 Inseln", "Ozeanien II" };
    String[] value = {"Catan Spiele|Basisspiel| ", "Catan Spiele|Seefahrer Szenarien|Zu neuen Ufern", "Catan Spiele|Seefahrer Szenarien|Die 4 Inseln", "Catan Spiele|Seefahrer Szenarien|Ozeanien II"};
    String image[];

    /**
     *  kopfzeile das Men&uuml;
     */
    String headLine=null;

    /**
     * Hoehe nach dem verschieben
     */
    int rHeight;


    /**
     * Indexed by selGame in paint; an entry without an image leaves its slot null.
     */
    BufferedImage spielImg[] = new BufferedImage[8];

    public TextChooser() {
        // Arrow image drawn at dropPlace while the pointer hovers over the chooser.
        choos=de.daltatra.client.util.ImageStore.getOneImage(MenuBoard.dataPath+"img/drop.png");


    }
    public void init() {}
    public void start() {}
    public void stop() {}
    /**
     * Format: an optional headline before the first '|', then entries separated by ';', each
     * written 'label-value-image'. For example, 'Pick|A-a-x;B-b' gives the headline Pick, labels A
     * and B, values a and b, and image x for A only. A value or image stays null when its part is
     * missing.
     */
    public void setChoose(String chooseable){
        if(chooseable.contains("|")) {
            headLine=chooseable.split("\\|")[0];
            chooseable=chooseable.split("\\|")[1];
        }
        String what[] = chooseable.split(";");
        spiele = new String[what.length];
        value = new String[what.length];
        image = new String[what.length];
        spielImg = new BufferedImage[what.length];
        for (int i = 0; i < spiele.length; i++) {
            String[] wh = what[i].split("-");
            spiele[i]=wh[0];
            if(wh.length>1)value[i]=wh[1];
            if(wh.length>2)image[i]=wh[2];
        }
        // Each image moves the arrow zones to 26 px left of and 13 px above its bottom-right
        // corner, and the last image wins. With no images the zones stay at (10,10).
        dropPlace= new Point(10,10);
        // Font size is three quarters of the height: a height of 40 gives 40-10=30.
        exF=new Font("Serif", Font.BOLD, place.height-place.height/4);
        // rHeight keeps the height from before the growth below, so the drawn box keeps its size
        // while place.height may grow.
        rHeight = place.height;
        for (int i = 0; i < spiele.length; i++) {
          if(image[i]!=null) {
              spielImg[i]=de.daltatra.client.util.ImageStore.getOneImage(MenuBoard.dataPath+"img/"+image[i]+".png");
              dropPlace=new Point(spielImg[i].getWidth()-26,spielImg[i].getHeight()-13);
              // Grows place.height so the 26 px arrow zone fits inside the area.
              if(dropPlace.y+26>place.height){
                place.height=dropPlace.y+26;
              }

          }

        }

    }
    /**
     * Null for an entry given without a value part.
     */
    public String getValue() {
        return value[selGame];
    }

    /**
     * Compares trimmed values case-insensitively, so padded defaults still match. The last match
     * wins, no match leaves selGame unchanged, and the listener is not told.
     */
    public void setValue(String val) {
        for (int i = 0; i < value.length; i++) {
            if(value[i]!=null&&value[i].trim().equalsIgnoreCase(val)){
                selGame=i;
            }
        }
    }

    String name;
    public String getName() {
        return name;
    }

    public void setName(String n) {
        this.name=n;
    }
    /**
     * Ausgewaehltes Spiel
     */
    int selGame = 0;
    Font exF;
    boolean showArrow;
   @Override
    public void paint(Graphics g) {
       // Saved so that the 40% alpha set for a disabled chooser can be undone at the end.
       Composite bo=((Graphics2D)g).getComposite();
       if(!enabled)

       {((Graphics2D)g).setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f ));
       }

       g.setFont(exF);
       g.setColor(Color.white);
       if(headLine!=null){
           // The baseline sits one descent above y=0, so the headline is drawn above the box.
           if(!enabled)g.drawString(headLine,0,-g.getFontMetrics().getDescent());
           else MenuBoard.drawBorderString(g,headLine,0,-g.getFontMetrics().getDescent());
       }
           g.setColor(new Color(0, 0, 0, 64));
            g.fillRoundRect(0, 0, place.width, rHeight, 12, 12);
       int imgW=10;
       // Without an image the label starts at x=20; otherwise it starts 10 px right of the image.
       if(spielImg[selGame]!=null){
         imgW=spielImg[selGame].getWidth();
       }
       g.drawImage(spielImg[selGame],4,0,null);

       // Ascent plus leading, scaled by 96 over the screen DPI: at 120 DPI, a value of 30 becomes
       // 24.
       int ty = ((g.getFontMetrics().getAscent() + g.getFontMetrics().getLeading()) * 96) /  Toolkit.getDefaultToolkit().getScreenResolution();
       g.setColor(new Color(0xf1e370));
       if(!enabled)g.drawString(spiele[selGame], imgW+10, ty);
        else MenuBoard.drawBorderString(g,spiele[selGame],imgW+10,ty);
        g.setColor(new Color(0xf1e370));

       g.drawRoundRect(0, 0, place.width, rHeight, 12, 12);
       // Hover state from mouseMove lightens the box and shows the arrows.
       if(showArrow&&enabled){
           g.setColor(new Color(255, 255, 255, 64));
           g.fillRoundRect(0, 0, place.width, rHeight, 12, 12);
           g.drawImage(choos,dropPlace.x,dropPlace.y,null);

       }
       // Only the disabled case changed the composite, so only that case restores it.
       if(!enabled){
           ((Graphics2D)g).setComposite(bo);
       }

   }

    /**
     * Darstellbereich
     */
    public Rectangle place = new Rectangle();

    public void setPlace(Rectangle r) {
        place = r;
    }

    public Rectangle getPlace() {
        return place;
    }

    @Override
    public void mouseDown(int x, int y) {
        if(!enabled)return;
        int oldSelGame=selGame;
        // A click strictly inside the 26x26 square at dropPlace steps back, and one inside the
        // square to its right steps forward. Points on the square edges hit neither zone.
        if(x>dropPlace.x&&y>dropPlace.y&&x<dropPlace.x+26&&y<dropPlace.y+26){
            selGame--;
        }
        if(x>dropPlace.x+26&&y>dropPlace.y&&x<dropPlace.x+52&&y<dropPlace.y+26){
            selGame++;
        }
        // Wraps around: with 4 entries, stepping forward from 3 gives 4 and then 0. With a single
        // entry the index returns to its old value, so no event fires.
        if(selGame<0)selGame=spiele.length-1;
        if(selGame>spiele.length-1)selGame=0;
        if(oldSelGame!=selGame&&listener!=null)listener.dropChange(this);


    }

    @Override
    public void mouseMove(int x, int y) {
        // Any negative x hides the arrow overlay; any other x shows it.
        if(x<0)showArrow=false;
        else showArrow=true;
    }

    /**
     * Ein "Listener", der andere Tools ueber InputChanges informiert
     * @param li
     */
    public void setListener(Inputer li){
      listener=li;
    }
}
