/*
 * Loads 64×64 tiles into int pixel arrays and returns any tile as a new image turned by quarter
 * turns. Tiles come from separate images, each read with a PixelGrabber, or from one 640×512 sheet
 * cut into a grid. turnIt sizes the output buffer, calculate rotates the chosen tile into it, and
 * the buffer is wrapped in a MemoryImageSource that this Panel turns into an Image.
 */
package de.daltatra.client.util;

import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

	/**
	 * Gibt ein Bild als gedreht zurück
	 */

public class TurnImage extends Panel
{
	/**
	 * Number of tiles; the constructor taking only the image array needs at least this many
	 * images.
	 */
	int anzahlTeilGraph = 29;
	int [][] sourceArray;
	int destArray[];
	int height;
	int width;
	MemoryImageSource source;

	public TurnImage(Image [] sourceImg)
	{
		sourceArray = new int[anzahlTeilGraph][64*64];

		for(int i=0;i<anzahlTeilGraph;i++)
		{
			buildArray(sourceImg[i],i);
		}

	}

	public TurnImage(Image [] sourceImg,int anz)
	{
		anzahlTeilGraph = anz;
		sourceArray = new int[anzahlTeilGraph][64*64];

		for(int i=0;i<anzahlTeilGraph;i++)
		{
			buildArray(sourceImg[i],i);
		}

	}

	public TurnImage(Image sourceImg,int anz,int width)
	{
		int imageData[] = new int[640*512];
	     // Grab failures are only printed, so loading goes on with whatever pixels arrived.
	     PixelGrabber pg = new PixelGrabber(sourceImg, 0, 0,640,512,imageData,0,640);
		long st = System.currentTimeMillis();
		try
		{
			pg.grabPixels();
		}
		catch(InterruptedException e)
		{
			System.err.println("interrupted waiting for pixels!");


		}

		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			System.err.println("image fetch aborted or errored");

		}

		System.out.println("Took to grab "+(System.currentTimeMillis()-st)+"ms.");

		anzahlTeilGraph = anz;
		sourceArray = new int[anzahlTeilGraph][64*64];

		for(int i=0;i<anzahlTeilGraph;i++)
		{
		    // Tiles are read row by row, width tiles per row: with width 10, tile 13 starts at x
		    // 192, y 64.
		    int sx=(i%width)*64;
		    int sy=(i/width)*64;
  	            buildArray(sx,sy,imageData,i);
		}

	}


	public Image turnIt(int typ,int wieOft)
	{
		// calculate reads width and height, so these and destArray must be set before it runs.
		width = 64;
		height = 64;
		destArray = new int[width*height];  // Ziel Array

		calculate(typ,wieOft);
		MemoryImageSource s = new MemoryImageSource(width,height,destArray,0,width);
		s.setAnimated(false);
		return(createImage(s));
	}

	public void calculate(int typ,int wieOft)

	{
		int sp = 0;
		int y=0;
		int x = 0;
		int[] tmpArray = new int[64*64];;  // Zwischen Array

		// Zero turns copies the tile unchanged.
		if(wieOft==0)
		{
			System.arraycopy(sourceArray[typ],0,destArray,0,height*width);
			return;
		}
		System.arraycopy(sourceArray[typ],0,tmpArray,0,height*width);
		for(int t=0;t<wieOft;t++)
		{
			for(int sx=0;sx<width;sx++)
			 {
				for(int sy=0;sy<height;sy++)
				{

				// Pixel (sx, sy) moves to (63 - sy, sx), a clockwise quarter turn with y pointing
				// down, so the top-left corner lands top-right.
				sp=tmpArray[sy*width+sx];
				y=sx;
				x = width-sy-1;
				destArray[y*width+x]=sp;
				}
			 }
			 // Each result feeds the next pass, so two turns give 180 degrees; a single turn needs
			 // no copy back.
			 if(wieOft>1)  System.arraycopy(destArray,0,tmpArray,0,height*width);
		}
	}


	public void buildArray(Image pic,int typ)

	{

    	    int xx = 0;
			int yy = 0;
	    PixelGrabber pg = new PixelGrabber(pic, xx, yy,64,64,sourceArray[typ],0,64);
		long st = System.currentTimeMillis();

		try
		{
			pg.grabPixels();
		}
		catch(InterruptedException e)
		{
			System.err.println("interrupted waiting for pixels!");


		}

		if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		{
			System.err.println("image fetch aborted or errored");

		}
	}


	/**
	 * Copies one 64×64 block out of the sheet, using a source row stride of 640 to match the sheet
	 * width.
	 */
	public void buildArray(int xx,int yy,int[] picData,int typ)

	{

    	    int y,x;
	    for(y=0;y<64;y++)
	    {
		for(x=0;x<64;x++)
		{
		    sourceArray[typ][x+y*64] = picData[(xx+x)+(yy+y)*640];
		}
	    }
	}
}
