/*
 * Blends each pixel of a filtered image toward the same pixel of a background image by step/steps.
 * The constructor busy-waits for the background's size, grabs its pixels into hinterGrund and
 * disables index-color filtering, so filterRGB runs per pixel with coordinates indexing
 * hinterGrund; setStep picks the blend.
 */
package de.daltatra.client.boards.single;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.awt.image.RGBImageFilter;

class SolitairFade extends RGBImageFilter {
    Solitaire master;
    int[] hinterGrund;
    int step;
    int steps;
    Image pic;

    int picSizex=-1;
    int picSizey=-1;

    public SolitairFade(Image p,Solitaire mb,int steps) {
	super();
	master=mb;
	pic=p;
	p.flush();
	this.steps=steps;

	while (picSizey==-1) picSizey=pic.getHeight(master);

	while (picSizex==-1) picSizex=pic.getWidth(master);

	this.hinterGrund=buildArray(pic,picSizex,picSizey);
	canFilterIndexColorModel=false;
	pic.flush();
    }

    public void setStep(int step) {
	this.step=step;
    }

    public int filterRGB(int x, int y, int rgb) {
	int dahinter=hinterGrund[picSizex*y+x];
	int wert1=(rgb&255);
	int dwert1=(dahinter&255);
	// Each channel becomes w + (d-w)*step/steps, alpha kept: step 1 of 4, w 200, d 40 gives 160;
	// step = steps yields the background.
	wert1=wert1+((dwert1-wert1)*step/steps);
	if(wert1<0) wert1=0;
	int wert2=(rgb&65280)>>8;
	int dwert2=(dahinter&65280)>>8;
	wert2=wert2+((dwert2-wert2)*step/steps);
	if(wert2<0) wert2=0;
	int wert3=(rgb&16711680)>>16;
	int dwert3=(dahinter&16711680)>>16;
	wert3=wert3+((dwert3-wert3)*step/steps);
	if(wert3<0) wert3=0;
	rgb=(rgb&0xFF000000);
	rgb=rgb | (wert1) | (wert2<<8) | (wert3<<16);
	return rgb;
    }

    public int[] buildArray(Image pic, int w, int h) {
	int [] pixels=new int[w*h];
	int xx=0;
	int yy=0;

	PixelGrabber pg = new PixelGrabber(pic, xx, yy, w, h, pixels, 0, w);

	try {
	    pg.grabPixels();
	} catch (InterruptedException e) {
	    // On interruption or abort the array returns as is.
	    return pixels;
	}

	if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
	    return pixels;
	}

	pic.flush();
	return pixels;
    }
}
