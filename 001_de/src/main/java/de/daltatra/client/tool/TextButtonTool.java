/*
 * A clickable button whose image ImageStore renders from its text. The constructors choose an
 * optional fixed width and translation flag, and prefWi keeps that width or -1.
 */
package de.daltatra.client.tool;

import de.daltatra.client.util.ImageStore;

import java.awt.image.BufferedImage;

public class TextButtonTool extends ButtonTool {

    String text="Cancel";
    int prefWi = -1;
    
    boolean centered = false;

    public TextButtonTool(int x, int y, String te) {
        super(x,y);
        this.text=te;
        setImage(ImageStore.getTextButton(te));
    }


    public TextButtonTool(int x, int y, String te,boolean translate) {
        super(x,y);
        this.text=te;
        setImage(ImageStore.getTextButton(te,translate));
    }


    public TextButtonTool(int x, int y, int w, String te) {
        super(x,y);
        this.text=te;
        setImage(ImageStore.getTextButton(te,w));
        prefWi = w;
    }

    public TextButtonTool(int x, int y, int w, String te, boolean translate) {
        super(x,y);
        this.text=te;
        setImage(ImageStore.getTextButton(te,w,translate));
        prefWi = w;
    }

    
    /**
     * Only sets the flag; nothing shown here reads it.
     */
    public void setCentered() {
        centered = true;
    }
    
    
    public String getText() {
        return text;
    }


    /**
     * Changes only the stored text; the image built in the constructor stays as it was.
     */
    public void setText(String t) {
        this.text = t;
    }
}
