/*
 * Reads every pixel of an image once into an array, then cuts rectangles out of it row by row and
 * wraps each copy in a MemoryImageSource. croppingNew builds a fresh image per call, while
 * cropping refills the single destArray and destImage made by setCropImageSize. That method must
 * run before cropping or the two-argument croppingNew, because both read dwidth and dheight.
 */
package de.daltatra.client.util;

import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class CropImage extends Panel {
    Image sourceImage,destImage;
    Image cropImage;
    int posx,posy,breit,hoch;
    int width,height;
    int dwidth,dheight;
    int sourceArray[];
    int destArray[];
    MemoryImageSource source;

    public CropImage(Image sourceImage){
        this.cropImage=sourceImage;
        // With a null observer these return -1 until the image is loaded; the check below only
        // prints a message and construction continues.
        height=cropImage.getHeight(null);
        width=cropImage.getWidth(null);
        if((height==-1)||(width==-1))System.out.println("CropImageClassError:sourceImage=null");
        sourceArray=buildArray(sourceImage,width,height);
    }

    public void setCropImageSize(int dwidth,int dheight){
        this.dwidth=dwidth;this.dheight=dheight;
        destArray=new int[dwidth*dheight];
        source=new MemoryImageSource(dwidth,dheight,destArray,0,dwidth);
        source.setAnimated(false);
        destImage=createImage(source);
    }

    public Image croppingNew(int posx,int posy){
        int[] destArray=new int[dwidth*dheight];
        for(int y=0;y<dheight;y++){
            // Row y of the cut starts at (y+posy)*width+posx in the source: with width 200, posx
            // 10 and posy 5 the first row starts at index 1010.
            System.arraycopy(sourceArray,(y+posy)*width+posx,destArray,y*dwidth,dwidth);
        }
        MemoryImageSource sourceS=new MemoryImageSource(dwidth,dheight,destArray,0,dwidth);
        sourceS.setAnimated(false);
        return createImage(sourceS);
    }

    public Image croppingNew(int posx,int posy,int dwidth,int dheight){
        if(dwidth==0) return null;
        // Clamps the cut to the source: height 100, posy 95 and dheight 10 give dheight 5.
        if(posy+dheight>=height)dheight=height-posy;
        if(posx+dwidth>=width)dwidth=width-posx;
        int[] destArray2=new int[dwidth*dheight];
        for(int y=0;y<dheight;y++){
            System.arraycopy(sourceArray,(y+posy)*width+posx,destArray2,y*dwidth,dwidth);
        }
        MemoryImageSource sourceS=new MemoryImageSource(dwidth,dheight,destArray2,0,dwidth);
        sourceS.setAnimated(false);
        return createImage(sourceS);
    }

    public Image cropping(int posx,int posy,int breit,int hoch){
        for(int y=0;y<hoch;y++){
            System.arraycopy(sourceArray,(y+posy)*width+posx,destArray,y*dwidth,dwidth);
        }
        // flush drops destImage's cached pixels so it is rebuilt from destArray, which was just
        // overwritten.
        destImage.flush();
        return destImage;
    }

    public int[] buildArray(Image pic,int w,int h) {
        // Die Funktion liest die Bild Daten in ein one-dimensional Array.

        int[] pixels=new int[w*h];
        int xx=0;
        int yy=0;

        PixelGrabber pg = new PixelGrabber(pic, xx,yy,
                w,h, pixels, 0, w);
        try {
            // Blocks until the pixels are delivered; after an interrupt or abort the array is
            // still returned, with unfilled entries left at 0.
            pg.grabPixels();
        } catch (InterruptedException e) {
            return pixels;
        }
        if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
            return pixels;
        }
        pic.flush();
        return pixels;
    }
}
