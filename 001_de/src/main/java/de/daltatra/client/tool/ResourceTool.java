/*
 * A 111 by 53 px panel that shows resource counts as small stacks of icons over a frame image. The
 * frame depends on typ: 0, 1 or any other value. setResource copies the counts, and paint draws
 * one icon per unit.
 */
package de.daltatra.client.tool;

import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Graphics;
import java.awt.Image;

public class ResourceTool extends BaseTool {


    Image imgs[];
    ButtonListener buttonListener;
    int size = 5;
    int typ=0;
    int rs[];

    public ResourceTool(int x, int y,int s,int t, ButtonListener buttonListener ) {
	String [] rohstoffNames = {
	    "frage.png",	    
	    "holz.png",	    
	    "lehm.png",	    
	    "wolle.png",	    
	    "getreide.png",	    
	    "erz.png",	    
	    "buch.png",	    
	    "tuch.png",	    
	    "muenzen.png"
	};

	this.typ=t;
	this.size=s;
	rs = new int[this.size];
	imgs = new Image[1];
	if( typ == 0 ) {
	    imgs[0] = ImageStore.getOneImage( "siedlerPicsNeu/gegner/ertrag_r.png" );
	} else if( typ == 1 ){
	    imgs[0] = ImageStore.getOneImage( "siedlerPicsNeu/gegner/ertrag_l.png" );
	} else {	    
	    imgs[0] = ImageStore.getOneImage( "siedlerPicsNeu/gegner/ertrag_u.png" );
	}

	// The resource icons are read into the set that already holds the frame. paint draws the frame
	// from index 0 and resource b from index 2+b.
	imgs=ImageStore.readImageSet( imgs,"tradeHandel","siedlerPicsNeu/rohstoffe/",rohstoffNames);

	this.x = x; width = 111;
	this.y = y; height = 53;
    }


    /**
     * Copies the first size entries, so a must hold at least that many. null clears every count to
     * zero.
     */
    public void setResource( int a[] ) {
    	if( a == null ) {
    		for(int i = 0; i < this.size; i++) {
    			rs[i] = 0;
    		}
    		return ;
    	}
	for(int i=0; i<this.size;i++) {
	  this.rs[i]=a[i];
	}
    }

    public void paint(Graphics g) {
	
	g.drawImage(imgs[0],0,0,null );
	int rx = 23;
	int ry = 10;
	// Type 0 starts its stacks at x=9 instead of 23.
	if( this.typ == 0 ) {
	    rx = 9;
	}

	for( int b=0;b<this.size;b++ ){
	    // Each unit shifts 2 px right and 4 px down. The next stack moves 14 px only if this count
	    // is above zero, so empty resources take no space. With counts {2,0,1}, stacks start at 23
	    // and 37.
	    for( int c=0;c<rs[b];c++ ){
	      g.drawImage(imgs[2+b],rx+(c*2),ry+(c*4),null);
	    }
	    if( rs[b]>0) rx+=14;
	}
    }

}
