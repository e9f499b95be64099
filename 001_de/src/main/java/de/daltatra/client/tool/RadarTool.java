/*
 * A minimap that draws a radar frame, an optional map image and dots for the board's sprites. The
 * map area is 100 by 100 px at (38,20). A world coordinate maps to a pixel as
 * (coord-offset)*faktor/1000. Sprite index ich is drawn in green, the others in dark red, and a
 * red house marker is added when hausX is set. Clicks inside the map area are mapped back to world
 * coordinates and passed to the RadarClickListener.
 */
package de.daltatra.client.tool;

import de.daltatra.client.board.Sprite;
import de.daltatra.client.board.TileBoard;
import de.daltatra.client.events.RadarClickListener;
import de.daltatra.client.util.ImageStore;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class RadarTool extends BaseTool {

    public Image radar;
    public Image map;

    public int faktorX = 2;
    public int faktorY = 2;

    public int xOff;
    public int yOff;

    public int ich;

    public int hausX = -1;
    public int hausY = -1;
    RadarClickListener radClick;


    public RadarTool() {

	radar = ImageStore.getOneImage("cityPics/radar.png");

	width=176;
	height=140;

    }

    public void mouseDown( int x, int y ) {

	// Inverse of the paint mapping. With faktorX 2 and xOff 0, a click at x=88 gives (50)*1000/2 =
	// 25000.
	if( (x > 38)&&( y > 20 )&&( x < 138 )&&( y < 120 ) & radClick != null ) {
	    radClick.radarClick( (x - 38 )*1000/faktorX + xOff, ( y-20 )*1000/faktorY+yOff  );
	}

    }
    public void addRadarClickListener(RadarClickListener rad ) {
	radClick = rad;
    }
    public void paint(Graphics g) {
	g.drawImage( radar,0,0,null);
	if( map != null ) {
	    g.drawImage( map,38,20,null);
	}
	if( TileBoard.sprite != null ) {
	    for( int a = 0;a<TileBoard.sprite.length;a++) {
		Sprite sp = TileBoard.sprite[a];
		if( sp != null ) {
		    if( this.ich == a ) {
			g.setColor( Color.green );
		    } else {
			g.setColor( Color.red.darker() );
		    }
		    // Forward mapping. World x 25000 with faktorX 2 and xOff 0 gives 25000*2/1000+38 = 88,
		    // a 3x3 dot.
		    g.fillRect( (sp.fx-xOff)*faktorX/1000+38,(sp.fy-yOff)*faktorY/1000+20,3,3  );
		}
	    }
	}
	// A hausX of -1 means no house marker is drawn.
	if( this.hausX > -1 ) {
	    g.setColor( new Color( 255,0,0,192 ) );
	    g.fillRect( (hausX-xOff)*faktorX/1000+38,(hausY-yOff)*faktorY/1000+20,3,3  );
	}
    }

}
