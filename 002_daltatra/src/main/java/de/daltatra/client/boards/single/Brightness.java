package de.daltatra.client.boards.single;

import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Keeps an untouched pixel copy of an image and produces a brightened or darkened version of
 * either a rectangle or a mask-shaped area of it.
 */
class Brightness extends Panel {
    Image pic;
    Image destPic;
    Image shadowPic;
    int[] sourceArray;
    int[] destArray;
    int[] shadowPicArray;
    int breit, hoch;
    int xpos, ypos, sxpos, sypos, width, height, spWidth, spHeight;
    int brightAmount;
    int r, g, b, rgb, pos1, pos2;

    MemoryImageSource source;

    public int getAmount() {
        return brightAmount;
    }

    /**
     * Setzt die Koordinaten des Rechteckes im Quellbild, auf das die Helligkeitsaenderung angewendet wird
     */
    public void setBrightnessRec(int xpos, int ypos, int breit, int hoch) {
        this.xpos = xpos;
        this.ypos = ypos;
        this.breit = breit;
        this.hoch = hoch;
    }

    /**
     * Setzt die Koordinaten der linken oberen Ecke des Schattens im Quellbild, das Bild wird hierbei als Maske benutzt
     */
    public void setShadowPos(int sxpos, int sypos) {
        this.sxpos = sxpos;
        this.sypos = sypos;
    }

    /**
     * legt das Schattenbild als Maske fest
     */
    public void setShadowPic(Image shadowPic) {
        this.shadowPic = shadowPic;
        spHeight = shadowPic.getHeight(null);
        spWidth = shadowPic.getWidth(null);
        // -1 means the size is not known yet; only a message is printed.
        if ((spHeight == -1) || (spWidth == -1)) {
            System.out.println("brightnessClassError:shadowImage=null");
        }
        shadowPicArray = buildArray(shadowPic, spWidth, spHeight);
    }

    /**
     * legt das Quellbild als Hintergrundbild fest
     */
    public void setBackgroundImage(Image pic) {
        this.pic = pic;
        int pheight = pic.getHeight(null);
        int pwidth = pic.getWidth(null);
        sourceArray = buildArray(pic, pwidth, pheight);
        copyPic();
    }

    /**
     * Konstruktor, legt das Bild fest, auf das spaeter Helligkeitsaenderungen angewendet werden
     */
    public Brightness(Image pic) {
        this.pic = pic;
        height = pic.getHeight(null);
        width = pic.getWidth(null);
        // -1 means the size is not known yet; only a message is printed.
        if ((height == -1) || (width == -1)) {
            System.out.println("brightnessClassError:image=null");
        }
        xpos = 0;
        ypos = 0;
        sxpos = 0;
        sypos = 0;
        // By default the brightness rectangle covers the whole image.
        breit = width;
        hoch = height;
        sourceArray = buildArray(pic, width, height);
        destArray = new int[width * height];
        // destPic is produced directly from destArray with scan width equal to width, so every
        // write to destArray is what the image shows.
        source = new MemoryImageSource(width, height, destArray, 0, width);
        source.setAnimated(false);
        destPic = createImage(source);
        copyPic();
    }

    /**
     * setzt die Aenderung um, shadowAmount-Staerke, und liefert digitalisiertes Bild
     * zurueck, der Helligkeit im Bereich um sxpos,sypos beruecksichtigen
     */
    public Image doShadow(int shadowAmount) {

        // Colors are always taken from sourceArray, so repeated calls do not stack, and pixels
        // outside the mask keep whatever destArray held before. The mask placed at sxpos,sypos
        // must lie inside the source image, since pos2 is a flat row-major index into it.
        for (int y = 0; y < spHeight; y++) {
            pos1 = (y + sypos) * width;
            for (int x = 0; x < spWidth; x++) {
                rgb = shadowPicArray[y * spWidth + x]; // merken
                // Only fully opaque mask pixels are shaded; any pixel with alpha below 0xff leaves
                // destArray as it was.
                if ((rgb & 0xff000000) == 0xff000000) {
                    pos2 = pos1 + x + sxpos; // Zeile plus Schattenversatz plus akt. Position
                    rgb = sourceArray[pos2]; // merken
                    b = (rgb & 0xff); // Blau merken
                    g = (rgb & 0xff00) >> 8; // Gruen merken
                    r = (rgb & 0xff0000) >> 16; // Rot merken
                    r += shadowAmount; // Verschieben der 3 Farben
                    if (r < 0) {
                        r = 0;
                    } // Kontrolle der Werte 0-255
                    else if (r > 255) {
                        r = 255;
                    }
                    g += shadowAmount;
                    if (g < 0) {
                        g = 0;
                    } else if (g > 255) {
                        g = 255;
                    }
                    b += shadowAmount;
                    if (b < 0) {
                        b = 0;
                    } else if (b > 255) {
                        b = 255;
                    }
                    // Output pixels are always opaque, whatever the source alpha was.
                    rgb = 0xff000000; // Alphawert setzen
                    destArray[pos2] = (rgb | b | (g << 8) | (r << 16)); // Mischen der Farben, aendern in eigenes Array
                }
            }
        }
        // Drops cached image data so the next drawing rebuilds destPic from destArray.
        destPic.flush(); // Aktualisieren
        return destPic;
    }

    /**
     * setzt die Aenderung um brightAmount-Staerke, und liefert digitalisiertes Bild
     * zurueck, der Helligkeit im Bereich Rechteck xpos,ypos beruecksichtigen
     */
    public Image setBrightness(int brightAmount) {
        this.brightAmount = brightAmount;

        // The rectangle must lie inside the image. Example: 0x00C81E64 (r=200, g=30, b=100) with
        // amount 80 gives r=255 after clamping, g=110, b=180, stored as 0xFFFF6EB4.
        for (int y = ypos; y < ypos + hoch; y++) {
            pos1 = y * width;
            for (int x = xpos; x < xpos + breit; x++) {
                pos2 = pos1 + x;
                rgb = sourceArray[pos2]; // merken
                b = (rgb & 0xff); // Blau merken
                g = (rgb & 0xff00) >> 8; // Gruen merken
                r = (rgb & 0xff0000) >> 16; // Rot merken
                r += brightAmount; // Verschieben der 3 Farben
                if (r < 0) {
                    r = 0;
                }     // Kontrolle der Werte 0-255
                else if (r > 255) {
                    r = 255;
                }
                g += brightAmount;
                if (g < 0) {
                    g = 0;
                }
                else if (g > 255) {
                    g = 255;
                }
                b += brightAmount;
                if (b < 0) {
                    b = 0;
                }
                else if (b > 255) {
                    b = 255;
                }
                rgb = 0xff000000;      // Alphawert setzen
                destArray[pos2] = (rgb | b | (g << 8) | (r << 16)); // Mischen der 3 Farben
            }
        }
        destPic.flush(); // aktualisieren
        return destPic;
    }

    /**
     * Kopiert das Originalbild 1:1
     */
    public void copyPic() {
        // Resets the output to the unmodified source over the whole image.
        System.arraycopy(sourceArray, 0, destArray, 0, width * height);
    }

    /**
     * Konvertiert ein Image in ein pixelorientiertes Array
     */
    public int[] buildArray(Image pic, int w, int h) {
        int[] pixels = new int[w * h];
        int xx = 0;
        int yy = 0;
        PixelGrabber pg = new PixelGrabber(pic, xx, yy, w, h, pixels, 0, w);

        try {
            // Blocks until the pixels are delivered as default ARGB ints.
            pg.grabPixels();
        } catch (InterruptedException e) {
            // On interruption or abort the array is returned partly or entirely zero-filled.
            return pixels;
        }

        if ((pg.getStatus() & ImageObserver.ABORT) != 0) return pixels;
        pic.flush();
        return pixels;
    }
}
