package de.daltatra.client.util;

import java.awt.image.RGBImageFilter;

/**
 * Darkens a pixel by subtracting col from red, green and blue, each clamped at 0, keeping alpha.
 * Example col 40: a channel of 200 becomes 160, one of 30 becomes 0.
 */
public class Dim extends RGBImageFilter{
    int dunkler;

    public Dim(int col) {
        dunkler=col<<8;
        // Remember, if the filter does not depend on pixel position, then
        // the color model can just be substitued, and we can treat the
        // pixels as if they were in the default RGB color model.
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, // X Koordinate
            int y, // Y Koordinate
            int original) { //  Original Farbwert des Pixels
        int wert1,wert2,wert3,wert4;

        wert1=original&0x000000ff;
        wert1-=dunkler>>8;
        if(wert1<0)wert1=0;

        wert2=(original&0x0000ff00)>>8;
        wert2-=dunkler>>8;
        if(wert2<0)wert2=0;


        wert3=(original&0x00ff0000)>>16;
        wert3-=dunkler>>8;
        if(wert3<0)wert3=0;

        wert4=original&0xff000000;

        return wert1|(wert2<<8)|(wert3<<16)|(wert4);
    }
}
