/*
 * Builds the frames of a transition between two images of equal size, read once into pixel arrays
 * by buildArray. Each doFade(step) call writes one frame into a shared buffer that a
 * MemoryImageSource turns into the returned image. Every call returns the same Image object, so a
 * frame should be drawn before the next call. The default mode wipes through black in 16-pixel
 * tiles, and soft mode blends each colour channel toward the destination by step out of the set
 * maximum.
 */
package de.daltatra.client.boards.single;

import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

class Fade extends Panel
{
	Image sourceIm;
	Image destIm;
	Image ergIm;
	
	int[] sourceArray,destImArray,ergImArray;
	
	MemoryImageSource source;

	boolean fadeRec=true;
	boolean startBild=false,startBild2=false;

	int dahinter;
	int wert1,wert2,wert3;
	int rgb,erg;
	int steps;
	
	int height;
	int width;
	
	public void setSoftFade(boolean soft)
	{
		fadeRec=!soft;
	}
	public boolean isSoftFade()
	{
		return !fadeRec;
	}
	public void setMaxStepsSoftFade(int max)
	{
		// The maximum is stored shifted by 16 to match step<<16 in doFade, and the getter shifts
		// it back.
		steps=max<<16;
	}
	public int getMaxStepsSoftFade()
	{
		return (steps>>16);
	}
	public void setStartBild(boolean bild)
	{
		// has no effect
	}
	
	public Fade (Image sourceIm, Image destIm)
	{
		super();

		this.sourceIm=sourceIm;
		this.destIm=destIm;

		steps=100<<16;

		// With a null observer, these sizes read -1 if the image is not loaded yet; destIm is also
		// read at the source's size.
		height=sourceIm.getHeight(null);
		width=sourceIm.getWidth(null);
		if(height==-1||width==-1)
			System.out.println("fadeClassError:imageSize=-1");

		sourceArray=buildArray(sourceIm,width,height);
		destImArray=buildArray(destIm,width,height);

		ergImArray=new int[width*height];
		
		source=new MemoryImageSource(width,height,ergImArray,0,width);
		source.setAnimated(false);
		ergIm=createImage(source);
	}
	
	public Image doFade(int step)
	{
		int fStep=32-step,step2=step;
		
		// With startBild2 false, reaching step 15 sets startBild, which swaps the image in front
		// with the one behind.
		if (step2==15)
			startBild=!startBild2;

		step<<=16;
		
		for(int y=0;y<height;y++)
		{
			for(int x=0;x<width;x++)
			{
				if(fadeRec)
				{
					if(startBild)
					{
						rgb=sourceArray[y*width+x];
						dahinter=destImArray[y*width+x];
					}
					else
					{
						rgb=destImArray[y*width+x];
						dahinter=sourceArray[y*width+x];
					}

					// Tile offsets below step turn black, and offsets above 32-step then show the
					// image behind. For example, step 20 blacks out offsets 0..15 and then reveals
					// 13..15.
					if((x&0xF)<step2)
						rgb=0xFF000000;
					if((y&0xF)<step2)
						rgb=0xFF000000;
					if(step>15)
					{
						if((x&0xF)>fStep)
						    rgb=dahinter;
						if((y&0xF)>fStep)
							rgb=dahinter;
					}
					ergImArray[y*width+x]=rgb;
				}
				else
				{
					dahinter=destImArray[y*width+x];
					rgb=sourceArray[y*width+x];
					// Pixels whose destination value is 0 keep the source pixel unchanged.
					if(dahinter!=0)
					{
						wert1 =rgb        &  0xFF;
					    wert2=(rgb & 0xFF00)>>8;
					    wert3=(rgb & 0xFF0000)>>16;
	    
					    // Linear blend: source 100, destination 200 and step 50 of a maximum of
					    // 100 give 100+100*50/100=150. The shift by 16 cancels out in the ratio.
					    wert1+=(((dahinter        &  0xFF )    -wert1)*step/steps);
					    wert2+=(((dahinter & 0xFF00)>>8 )-wert2)*step/steps;
					    wert3+=(((dahinter & 0xFF0000)>>16)-wert3)*step/steps;
					    if(wert1<0)wert1 = 0;
					    if(wert2<0)wert2 = 0;
					    if(wert3<0)wert3 = 0;
						// Keeps the source's alpha byte while the colour bytes are replaced.
						rgb&= ~0xFFFFFF;
						erg=rgb|wert1|wert2<<8|wert3<<16;
						ergImArray[y*width+x]=erg;
					}
					else
					{
						ergImArray[y*width+x]=rgb;
					}
				}
			}
		}
		// flush makes the image rebuild from the updated buffer when it is next drawn.
		ergIm.flush();
		return ergIm;
	}
	public int[] buildArray(Image pic, int w, int h)
    {
        int[] pixels = new int[w * h];
        
        int xx = 0;
        int yy = 0;

        PixelGrabber pg = new PixelGrabber(pic, xx, yy, w, h, pixels, 0, w);

        // On interruption or abort, the array is returned with whatever was grabbed and zeros
        // elsewhere.
        try 
        {
            pg.grabPixels();
        } 
        catch (InterruptedException e) 
        {
            return pixels;
        }
        if ((pg.getStatus() & ImageObserver.ABORT) != 0) return pixels;
        pic.flush();
        return pixels;
    }
}
