/*
 * A puzzle dialog with a column of text on the left, a puzzle image loaded from a URL, and a
 * one-line answer field. Typed text arrives through inputChange and is mirrored into toText and
 * the field. Choosing ABSENDEN deactivates the dialog and sends message 992 carrying the
 * InputStats line stored under this object's toString() key. setStadt fills in the number, name
 * and statistics lines and starts loading the image. A background thread then repaints the master
 * once the image is ready. construct must run before setStadt, because it creates the
 * MediaTracker. Without it, the image step throws, the exception is printed, and only the text is
 * updated.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

public class RaetselTool extends DialogTool implements ButtonListener,DialogListener,InputRec,Runnable {


	
    String headLine="";
	Font headFont=new Font("TimesRoman", Font.BOLD, 18);
	Font typFont=new Font("TimesRoman", Font.BOLD, 22);
	Font nameFont=new Font("TimesRoman", Font.BOLD, 16);
	Font textFont=new Font("TimesRoman", Font.BOLD, 12);
    Image dia[],roh[];
    Image raetselImg;
    String [] raetselText = {
    "1. Raetsel",
    "von",
    "Münzweiler.",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    "",
    ""
    };
    int raetselVersuche = 11;
    boolean raetselGeschafft =  false;

    Color shadowColor = new Color(0,0,0,128);
    Color fieldBg = new Color( 100,100,200,128 );
    Color fieldBgD = new Color( 150,100,100,128 );

    TextRectangle trRaetsel = new TextRectangle();

    MessageListener ml = null;
    MediaTracker tracki;


    /**
     * Only the value 2, the answer field, is ever set or checked.
     */
    int selected=2;
    String toText ="";
    String delTime = "";

    public boolean dispMode=false;
    public boolean viewMode=false;

    public RaetselTool(Image [] a,String text,int x, int y) {
	super(x,y,520,330);
	dia = a;
	headLine = text;
		
	this.setDialogListener(this);
	// The answer field sits at a fixed offset from the dialog's starting position and is 94 by 32
	// px.
	this.trRaetsel.setRect(new Rectangle(x+18, y+250, 94,32 ));
	this.trRaetsel.setText("");
	this.setHighlight( true );
    }
    public void setMessageListener( MessageListener ml ) {
	this.ml=ml;
    }
    public void construct( Client ma ) {
	super.construct( ma );
	tracki=new MediaTracker( ma );
    }
    public void inputChange( String inp ) {
	System.out.println("Received an INPUUUUUT: "+inp);
	// Input is copied into the field only while it is the selected one.
	if( this.selected == 2 ) {
	    this.toText = inp;
	    this.trRaetsel.setText(inp);
	}
	if( master != null ) {
	    master.repaint();
	}
    }
    public void inputSubmit( String inp ) {
	System.out.println("submiiiit");
    }
    public void getChat( String inp,String sender,int playing,int type ) {
    }
    public void getStimmung(Integer laune,String ich,int a ) {
    }

    public void mouseDown( int x, int y ) {
	this.requestFocus();
	// In display mode, clicks do not select the field but are still passed to the superclass.
	if( ! this.dispMode ) {
	    System.out.println("MouseDown "+x+","+y);
	    if((y>this.trRaetsel.rect.y)&&(y<this.trRaetsel.rect.y+this.trRaetsel.rect.height ) && (x>this.trRaetsel.rect.x)&&(x<this.trRaetsel.rect.x+this.trRaetsel.rect.width ) ) {
		this.selected=2;
	    }
	    master.repaint();
	}
	super.mouseDown(x,y);
    }
    public void afterAdd( int id) {
	super.afterAdd(id);

    }
    public void setActive( boolean f ) {

	// Switches entry 9111 of master.to together with this dialog.
	master.to.setActive( 9111 ,f);
	super.setActive( f );
    }

    public void dialogSelect( String what ) {
	if( what.equals( "ABSENDEN" )) {
	    this.setActive( false );
	    InputStats ist = (InputStats) ListenerManager.inputs.get( this.toString() );
	    // Creates an empty InputStats entry on first use, so that ist is not null when inputLine
	    // is read below.
	    if( ist == null ) {
		ListenerManager.inputs.put( this.toString(),new InputStats()  );
	    }
	    ist = (InputStats) ListenerManager.inputs.get( this.toString() );
	    System.out.println("hgjhgj: "+ist.inputLine );
	    Data dat = master.makeData( 992 );
	    dat.v.addElement( ist.inputLine );
	    master.sendDataObject( dat );
	}
    }

    public void setStadt( int x,int nr,int versuche,int erledigt,int geloest,String fileName,String rS) {
	try{
	    raetselImg = Toolkit.getDefaultToolkit().getImage( new URL( "http://updates.example/update/raetsel/"+fileName ));
	    System.out.println("Raetselbildname:"+fileName);
	    tracki.addImage( raetselImg ,0);
	    // Passing true starts loading image ID 0 if it is not already loading.
	    tracki.checkID( 0, true );
	    // wait for the image in the background and repaint when it is loaded
	    new Thread( this ).start();
	} catch (Exception ex ){ ex.printStackTrace(); }
	this.raetselText[0]=nr+". Rätsel";
	this.raetselText[2]=rS+".";
	this.raetselText[3]=("");
	this.raetselText[4]="Statistik:";
	this.raetselText[5]="Gelöst: "+geloest;
	this.raetselText[6]="Versuche: "+versuche;
	// The puzzle counts as done when erledigt equals nr. For example, nr 3 with erledigt 3 gives
	// JA.
	this.raetselText[7]="Erledigt: "+((erledigt==nr)?"JA":"NEIN");
	this.raetselVersuche = versuche;
	this.raetselGeschafft = ( erledigt == nr );
    }
    public void run() {
	// Blocks until image ID 0 finishes or fails, then repaints once.
	try{ tracki.waitForID( 0 );  } catch (Exception ex ){ ex.printStackTrace(); }
	this.master.repaint();
    }
    
    public void setViewOnly( boolean a ) {
    	this.viewMode=a;
	// Replaces all buttons. Unless view-only, a single ABSENDEN button goes just below the answer
	// field, 110 px wide.
	super.removeAllTextButtons();
    	if( ! a ) {
    	    super.addTextButton("ABSENDEN",12,this.trRaetsel.rect.y+this.trRaetsel.rect.height,110);
    	}
	this.height=374;

    }
    public void setDispMode( boolean a ,String deltim) {
    	this.dispMode=a;
    	this.delTime=deltim;
	// Display mode shows a LÖSCHEN button, otherwise ABSENDEN. Both are placed relative to the
	// right edge.
	super.removeAllTextButtons();
    	if( a ) {
    	    super.addTextButton("LÖSCHEN",width-130);
    	} else {
    	    super.addTextButton("ABSENDEN",width-140);
    	}
    }
    public void paint(Graphics g) {	
	int x = this.x+12;
	int y = this.y+0;

	// The text column is centered 64 px from the dialog's left edge.
	int center = x+52;
	Font f = g.getFont();
	super.paint(g);
	// The image is scaled to 380 by 300 px to the right of the text column.
	g.drawImage(this.raetselImg,x+111,y+48,380,300,null);

	g.setColor( Color.black );
	// Two frames at 4 and 6 px around the answer field. The inner one is filled when the dialog
	// has focus.
	g.drawRect(this.trRaetsel.rect.x-4,this.trRaetsel.rect.y-4,this.trRaetsel.rect.width+8,this.trRaetsel.rect.height+8 );
	g.drawRect(this.trRaetsel.rect.x-6,this.trRaetsel.rect.y-6,this.trRaetsel.rect.width+12,this.trRaetsel.rect.height+12 );
	if( this.focus ) {
	    g.setColor( fieldBg  );
	    g.fillRect(this.trRaetsel.rect.x-4,this.trRaetsel.rect.y-4,this.trRaetsel.rect.width+8,this.trRaetsel.rect.height+8 );
	} 
	g.setFont( this.textFont );
	g.setColor( Color.white );
	g.drawString("Lösung:",this.trRaetsel.rect.x-4, this.trRaetsel.rect.y-9);



	// Each line is drawn in black and then in white one pixel up and left, which gives a shadow.
	// Row i has its baseline at y+64+16*i.
	for (int i = 0; i < raetselText.length; i++) {
	    g.setColor(Color.black);
	    g.drawString(
		     raetselText[i],
		     center
			 - g.getFontMetrics().stringWidth(raetselText[i]) / 2,
		     y + 48 + i*16 + 16);
	    g.setColor(Color.white);
	    g.drawString(
		     raetselText[i],
		     center
			 - g.getFontMetrics().stringWidth(raetselText[i]) / 2-1,
		    y +48+ i*16 + 16-1);
	}
	if( ! this.viewMode ) {
	    this.trRaetsel.setGraphics(g);
	    this.trRaetsel.paint();
	}
	// Restores the caller's font and resets the clip to a 1024 by 768 area.
	g.setFont(f);
	g.setClip( 0, 0, 1024, 768 );
    }

}
