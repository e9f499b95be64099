package de.daltatra.client.util;

import java.awt.image.RGBImageFilter;

/**
 * Changes the brightness of an image in percent: 50 halves every channel, 130 brightens by 30%
 * (each channel capped at 255).
 */
public class ImageBrightFilter extends RGBImageFilter
{
    int percent;

    public ImageBrightFilter(int percent) {
        canFilterIndexColorModel = true;
        this.percent = percent;
    }

    public int filterRGB(int x, int y, int rgb) {
        if ((rgb >> 24) == 0) return rgb;
        int r = Math.min(255, ((rgb >> 16) & 0xff) * percent / 100);
        int g = Math.min(255, ((rgb >> 8) & 0xff) * percent / 100);
        int b = Math.min(255, (rgb & 0xff) * percent / 100);
        return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
    }
}
