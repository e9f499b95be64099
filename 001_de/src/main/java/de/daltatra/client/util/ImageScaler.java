/*
 * Scales images to a target size or factor and returns a newly created BufferedImage. Every
 * overload converts its input to a BufferedImage and ends in getScaledInstance2. At factor 1 that
 * method only copies. For images with alpha it uses its own area-averaging resampler when
 * useSystemScaling is false, and otherwise it resizes in repeated bicubic passes. useSystemScaling
 * checks the Java version once and caches the answer in the two static flags.
 */
package de.daltatra.client.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

public class ImageScaler {
	private static boolean javaChecked = false;
	private static boolean useSystemJava = false;
	
	public static BufferedImage getScaledInstance(Image img,
		       						int width, int height) {
		return getScaledInstance(imageToBufferedImage(img), width, height);
	}
	       	     
	public static BufferedImage getScaledInstance(BufferedImage img,
		       						int width, int height) {
		// Factors come from the requested size, so a 200-wide image asked for 50 gets factorX
		// 0.25.
		double factorX = (double)width / (double)img.getWidth();
		double factorY = (double)height / (double)img.getHeight();
		return getScaledInstance2(img, factorX, factorY);
	}
	
	public static BufferedImage getScaledInstance(Image img, double factor) {
	      return getScaledInstance(imageToBufferedImage(img), factor, factor);
	}
	
	public static BufferedImage getScaledInstance(BufferedImage img, double factor) {
	      return getScaledInstance(img, factor, factor);
	}
	
	public static BufferedImage getScaledInstance(Image img, double factorX, double factorY) {
	      return getScaledInstance2(imageToBufferedImage(img), factorX, factorY);
	}
	
	public static BufferedImage getScaledInstance2(BufferedImage img, double factorX, double factorY) {
		// At factor 1 the pixels are copied into a new image of the same type, with custom types
		// becoming INT_ARGB or INT_RGB depending on alpha.
		if(factorX == 1 && factorY == 1) {
			BufferedImage imgNew = new BufferedImage(
				img.getWidth(), img.getHeight(), img.getType() != BufferedImage.TYPE_CUSTOM ? img.getType()
					: (img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB));  
			Graphics g = imgNew.getGraphics();
			g.drawImage(img, 0, 0, null);
			g.dispose();
			return imgNew;
		}
		int origWidth = img.getWidth();
		int origHeight = img.getHeight();
		
		int targetWidth = (int)(origWidth * factorX);
		int targetHeight = (int)(origHeight * factorY);
		if(img.getColorModel().hasAlpha() && !useSystemScaling()) {
			BufferedImage newImg = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
			WritableRaster tmpRaster = newImg.getRaster();
			Raster srcRaster = img.getRaster();
			ColorModel cm = img.getColorModel();
			// The factors are recomputed from the truncated target size, so each output pixel's
			// source span matches the size actually produced.
			factorX = (double)targetWidth / (double)origWidth;
			factorY = (double)targetHeight / (double)origHeight;
			// pixelW and pixelH are how many source pixels one target pixel covers.
			double pixelH = 1.0/factorY;
			double pixelW = 1.0/factorX;
			
			int offX[] = new int[targetWidth];
			int offY[] = new int[targetHeight];
			
			double dimY[][] = new double[targetHeight][];
			double dimX[][] = new double[targetWidth][];
			int numPixel = 0;
			double rest = 0;	
			double next = 0;	
			double alphaFactor = 1/255.0;
			int wh = Math.max(targetWidth, targetHeight);
			// For each target column and row this records the first source index and the overlap
			// with every source pixel it touches. Scaling width 3 to 2 gives pixelW 1.5, so column
			// 0 covers source 0 and 1 with weights 1.0 and 0.5, and column 1 starts at source 1
			// with weights 0.5 and 1.0.
			for(int i = 0; i < wh; i++) {
				if(i<targetWidth) {
					//Dimensionen fuer X berechnen
					offX[i] = (int)(i * pixelW);
					double p = (double)i * pixelW;
					numPixel = (int)Math.ceil(p + pixelW - Math.floor(p));
					rest = pixelW;
					dimX[i] = new double[numPixel];
					int offset = 0;	
					do {
						next = Math.min( Math.floor(p+1), p + rest);
						double aktDim = (next - p);
						p = next;
						rest -= aktDim;
						dimX[i][offset++] = aktDim;	
					} while(offset < numPixel);
				}	
				if(i<targetHeight) {
					//Dimensionen fuer Y berechnen
					offY[i] = (int)(i * pixelH) * origWidth;
					double p = (double)i * pixelH;
					numPixel = (int)Math.ceil(p + pixelH - Math.floor(p));
					rest = pixelH;
					dimY[i] = new double[numPixel];
					int offset = 0;	
					do {
						next = Math.min( Math.floor(p+1), p + rest);
						double aktDim = (next - p);
						p = next;
						rest -= aktDim;
						dimY[i][offset++] = aktDim;	
					} while(offset < numPixel);
				}
			}	
			// Converts all source pixels once to default ARGB ints, so the inner loop needs no
			// per-pixel colour model calls.
			int colorData[] = new int[origWidth * origHeight];
			Object pixel = null;
			int offset = 0;	
			for(int y = 0; y < origHeight; y++) {
				for(int x = 0; x < origWidth; x++) {
					colorData[offset++] = cm.getRGB(srcRaster.getDataElements(x, y, pixel));
				}	
			}
			offset = 0;		
			for(int y = 0; y < targetHeight; y++) {
				for(int x = 0; x < targetWidth; x++) {
					double sumB=0, sumG=0, sumR=0, sumFC=0; //Summe Farbanteile                            
					double sumA=0, sumFA=0;			
					double aktDimX[] = dimX[x];
					double aktDimY[] = dimY[y];
					int aktOffY = offY[y];
					int aktOffX = offX[x];
					for(int y2 = 0; y2 < dimY[y].length; y2++) {			
						for(int x2 = 0; x2 < dimX[x].length; x2++) {
							offset = aktOffY + y2 * origWidth + aktOffX + x2;
							// This bound skips source positions past the end of the array.
							if(offset < colorData.length) {
								int color = colorData[offset];
								int a = (color>>24)&0xff;
								int r = (color>>16)&0xff;
								int g = (color>>8)&0xff;
								int b = color&0xff;
								// Alpha is averaged by area alone, but colours are weighted by
								// area times alpha, so transparent pixels add no colour to their
								// neighbours. If every covered pixel is fully transparent, sumFC
								// is 0, the division gives NaN and the cast turns the channel into
								// 0.
								double f = aktDimX[x2] * aktDimY[y2];  
								sumFA += f;
								sumA += a*f;
								f *= a*alphaFactor;							
								sumFC += f;
								sumR += f*r; 
								sumG += f*g; 
								sumB += f*b;
							}
						}
					}	
					tmpRaster.setDataElements(x, y,
						new int[] {(((int)(sumA / sumFA))<<24)|
								(((int)(sumR / sumFC))<<16)|
								(((int)(sumG / sumFC))<<8)|
								((int)(sumB / sumFC))});
				}						
			} 
			colorData = null;
			return newImg;
		} 
		BufferedImage newImg = img;		
		// Starting from the larger of source and target size means an enlarged dimension reaches
		// its target in the first pass, while a reduced one halves each pass until it is clamped;
		// for 800 to 150 the widths are 400, 200 and then 150.
		int w = origWidth < targetWidth ? targetWidth : origWidth;
		int h = origHeight < targetHeight ? targetHeight : origHeight;
		int type = img.getType();
		if(type == BufferedImage.TYPE_CUSTOM) {
			type = img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB; 
		}
		do {			
			if (w > targetWidth) {
				w /= 2;
				if (w < targetWidth) {
					w = targetWidth;
				}       
			}
			if (h > targetHeight) {
				h /= 2;
				if (h < targetHeight) {
					h = targetHeight;
				}
			}
			BufferedImage tmp = new BufferedImage(w, h, type);
			Graphics2D g2 = tmp.createGraphics();               
			g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g2.drawImage(newImg, 0, 0, w, h, null);
			g2.dispose();			
			newImg = tmp;			
		} while (w != targetWidth || h != targetHeight);
		return newImg; 
	}	    	
	private static BufferedImage imageToBufferedImage(Image img) {
		if(img instanceof BufferedImage) return (BufferedImage)img;	
	    BufferedImage img2 = new BufferedImage(img.getWidth(null),
	    	img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
	    Graphics g = img2.getGraphics();
	    g.drawImage(img, 0,0, null);
	    g.dispose();
		return img2;
	}
    private static boolean useSystemScaling() {
    	if(!javaChecked) {
    		javaChecked = true;
            // Versions 1.6 and up, or any leading number above 1, select the system path, while
            // "1.5.0" does not. A string with fewer than two dot-separated parts leaves the flag
            // false. Parts that fail to parse fall back to 1 and 1, which also gives false.
            String sVersion[] = System.getProperty("java.version", "").split("\\.");
            if(sVersion.length >= 2) {
            	int a=1, b=1;
            	try {
            		a = Integer.parseInt(sVersion[0]);
            		b = Integer.parseInt(sVersion[1]);
            	} catch(Exception e) {}           	
            	useSystemJava = (a == 1 && b >= 6) || (a > 1);
            }
    	}
    	return useSystemJava;
    }
}
