/*
 * A framed panel, tiled from nine border and background images, that draws each resource count as
 * a row of icons. Counts come from an array or, with no argument, from a linked TradeTool. In that
 * case each amount is the third trade block minus the first, and the result is written back into
 * the tool's netto. When that TradeTool is active, a click on a stack finds it with the same
 * widths paint uses. The click then changes the trade entries and refreshes the trade buttons.
 */
package de.daltatra.client.tool;

import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ResourceViewTool extends BaseTool {


    Image imgs[],background[];
	int size = 5;
	int typ = 0;
	int rs[];
	int limit = 24;
	int stapelLimit = 5;
	int sum = 0;
	TradeTool tradeTool = null;

	public ResourceViewTool(int x,int y,int  w,int  h,int s, Image imgs[]) {

		this.size = s;
		this.rs = new int[this.size];
		this.imgs = imgs;
		// Because % and / share precedence, the offset term is ((width-20)%size)/2, evaluated left
		// to right.
		this.limit = 24 * (w-10 + ( width-20)%size/2 )
					/ (  578 + (width-20)%size/2);
		// Icons per stack scale as (24/size+2) times the ratio of w-10 to 578, capped at 5. For
		// size 5, w 588 and a zero offset, this gives 6*578/578 = 6, capped to 5.
		this.stapelLimit = (24/size+2) * (w-10 + ( width-20)%size/2 )
					/ (  578 + (width-20)%size/2);
		if( this.stapelLimit > 5 ) this.stapelLimit = 5;
		this.background = ImageStore.readImageSet("resView", "chat/", new String[]
                                   		   		{"bg.png", "top.png", "right.png", "bottom.png", "left.png",
                                   		   		 "top_left2.png", "top_right.png", "bottom_left.png", "bottom_right.png"});

		this.x = x; this.width = w;
		this.y = y; this.height = h;
	}

	public void setResource( int a[] ) {
		this.sum = 0;
    	if( a == null ) {
    		for(int i = 0; i < this.size; i++) {
    			this.rs[i] = 0;
    		}
    		return ;
    	}
		for(int i = 0; i < this.size; i++) {
		    // Stores each count and adds it to sum in one step, so a must hold at least size
		    // entries.
		    this.sum += this.rs[i] = a[i];
		}
	}

	// takes the net trade amounts from the trade tool
	public void setResource( ) {
		this.sum = 0;
    	if( tradeTool == null ) {
    		for(int i = 0; i < this.size; i++) {
    			this.rs[i] = 0;
    		}
    		return ;
    	}
		for(int i = 0; i < this.size; i++) {
		    // trade holds blocks of size entries. For size 5 and i=1, the net is
		    // trade[11]-trade[1].
		    this.rs[i] = tradeTool.netto[i] = tradeTool.trade[2*size+i] - tradeTool.trade[0*size+i];
		    this.sum += this.rs[i];
		}
	}



	public void mouseDown(int x, int y) {
		if( tradeTool == null || ! tradeTool.active ) return;
		// Stacks are laid out as in paint: rx starts at 10 plus half the width remainder, and ry
		// centers a 50 px band.
		int rx = 10 + (width-20)%size/2, ry = (this.height-50)/2;

		int rsW = 40, rw = 0;
		for( int b=0;b<size;b++ ){
			if( rs[b] > 0) {
				// A stack's width is 40+(n-1)*15 when n fits the limit, otherwise
				// 40+(stapelLimit-1)*8. For example, n=3 gives 70, and n=9 with limit 5 gives 72.
				// Empty stacks are 0 wide.
				if( rs[b] <= this.stapelLimit ) {
					rw = rsW+(rs[b]-1)*15;
				} else {
					rw = rsW+(rs[b] > this.stapelLimit? this.stapelLimit-1: rs[b]-1)*8;
				}
			} else {
				rw = 0;
			}

			if( ( x > rx )
				&&( x < rx+rw )
				&&( y > ry )
				&&( y < ry+50 )
				&&( ! tradeTool.rs[1][b].disabled )
			){
				if( rs[b] > 0 ) {
					if( tradeTool != null  ) {
						// If the first block has none of b, one unit is added to the second block.
						// Otherwise one is taken from the first. Either way one is taken from the
						// third. Only the first hit stack is handled.
						if( tradeTool.trade[b] == 0 ) {
							tradeTool.add(b, this.size);
							tradeTool.remove(b, 2*this.size);
						}
						else {
							tradeTool.remove(b, 0);
							tradeTool.remove(b, 2*this.size);
						}
					}
				}
				tradeTool.tl.setButtons( tradeTool );
				return;
			}
			rx += rw;
		}
	}

	public void paint(Graphics g) {

		// These locals shrink the drawn area by offWidth and offHeight, but the resource row below
		// still centers on this.height.
		int width=this.width-offWidth;
		int height=this.height-offHeight;

		int i, j;

		// Hintergrund zeichnen
		g.setClip(8, 0, width-(8+8), height );
		// Top and bottom edges are tiled every 407 px, clipped to leave the 8 px corners free. The
		// sides repeat every 111 px.
		for (i=0; i<width; i+=407) {
			g.drawImage(background[1],8 + i, 0, null);
			g.drawImage(background[3],8 + i, height-8, null);
		}

		g.setClip(0, 8, width, height-(8+8) );
		for (i=0; i<height; i+=111) {
			g.drawImage(background[4], 0, 8 + i, null);
			g.drawImage(background[2],width - 8, 8 + i, null);
		}

		g.setClip(null);
		// Corners are drawn last, unclipped, over the edge ends.
		g.drawImage(background[5], 0, 0, null);
		g.drawImage(background[6], width - 8, 0, null);
		g.drawImage(background[7], 0, height - 8, null);
		g.drawImage(background[8], width - 8, height - 8, null);

		g.setClip(8, 8, width - (8 + 8), height - (8 + 8));
		// The inner area is filled with 37 px background tiles.
		for (i = 0; i < width; i = i + 37) {
			for (j = 0; j < height; j = j + 37) {
				g.drawImage(background[0], 8 + i, 8 + j, null);
			}
		}

		// Rohstoffe zeichnen
		int rx = 10 + (width - 20) % size / 2, ry = (this.height - 50) / 2;
		int b, c, rsW = 40, l;

		g.setClip(7, 7, width - (7 + 7), height - (7 + 7));

		g.setFont( ImageStore.largeFont );
		g.setColor(Color.white);

		for( b = 0; b < size; b++ ){
			// Small counts draw one icon per unit, 15 px apart, starting at the right. Larger
			// counts draw stapelLimit icons 8 px apart and show the number beside them.
			if( (rs[b] <= this.stapelLimit ) ) {
				for( c=0;c<rs[b];c++ ){
					g.drawImage( imgs[b] ,rx + (rs[b]-c-1)*15, ry+(c*0),null );
				}
				if( rs[b]>0) rx += rsW+(rs[b]-1)*15;
			} else {
				l = rs[b] > this.stapelLimit ? this.stapelLimit: rs[b];
				for( c = 0;c < l; c++ ) {
					g.drawImage( imgs[b], rx + (l-c-1)*8, ry+(c*0),null );
				}
				// With a stapelLimit of 5, the label sits 40 px right of the stack start and 33 px
				// down.
				ImageStore.drawBorderdString(g, Color.white, Color.black, rs[b]+"", rx + rsW + (this.stapelLimit-5)*8, ry+33);
				if( rs[b] > 0 ) rx += rsW + (rs[b] > this.stapelLimit ? this.stapelLimit-1: rs[b]-1)*8;
			}
		}

		g.setClip(null);
	}

	public TradeTool getTt() {
		return tradeTool;
	}

	public void setTt(TradeTool tt) {
		this.tradeTool = tt;
	}




}
