/*
 * Image filter that darkens pixels by subtracting reduce, 40 by default, from red, green and blue,
 * clamping each channel at zero.
 */
package de.daltatra.client.util;

import java.awt.image.RGBImageFilter;

public class BlackFilter extends RGBImageFilter
{
    int reduce=40;

    public BlackFilter() {
        canFilterIndexColorModel = true;
    }
    
    public BlackFilter(int reduce) {
        canFilterIndexColorModel = true;
        this.reduce=reduce;
    }
    
    public int filterRGB(int x, int y, int rgb) {
        // Only fully transparent pixels, whose shifted top byte is 0, pass unchanged; every other
        // pixel comes back with alpha 0xff.
        if ((rgb>>24)==0) return rgb;
        
        int r=(rgb>>16)&0xff;
        int g=(rgb>>8)&0xff;
        int b=rgb&0xff;
        
        r-=reduce;
        if (r<0) r=0;
        g-=reduce;
        if (g<0) g=0;
        b-=reduce;
        if (b<0) b=0;
            
        return (0xff000000|(r<<16)|(g<<8)|b);
    }
}
