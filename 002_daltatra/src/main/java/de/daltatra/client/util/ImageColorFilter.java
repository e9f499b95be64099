package de.daltatra.client.util;

import java.awt.image.RGBImageFilter;

/**
 * Colours an image in one colour: each pixel keeps its brightness and takes the hue of rgb, so a
 * grey figure becomes a figure of the player's colour. With onlyGrey only grey pixels are coloured
 * and coloured pixels stay. The level is the brightness that gives the full colour (255: white
 * becomes rgb; a lower level brightens, a higher one darkens).
 */
public class ImageColorFilter extends RGBImageFilter
{
    int red, green, blue;
    boolean onlyGrey = false;
    int level = 255;

    public ImageColorFilter(int rgb) {
        canFilterIndexColorModel = true;
        red = (rgb >> 16) & 0xff;
        green = (rgb >> 8) & 0xff;
        blue = rgb & 0xff;
    }

    public ImageColorFilter(int rgb, boolean onlyGrey) {
        this(rgb);
        this.onlyGrey = onlyGrey;
    }

    public void setLevel(int level) {
        if (level > 0)
            this.level = level;
    }

    public int filterRGB(int x, int y, int rgb) {
        if ((rgb >> 24) == 0) return rgb;
        int r = (rgb >> 16) & 0xff;
        int g = (rgb >> 8) & 0xff;
        int b = rgb & 0xff;
        if (onlyGrey && (r != g || g != b)) return rgb;
        int l = (r + g + b) / 3;
        r = Math.min(255, red * l / level);
        g = Math.min(255, green * l / level);
        b = Math.min(255, blue * l / level);
        return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
    }
}
