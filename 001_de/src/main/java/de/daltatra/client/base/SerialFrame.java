/*
 * Shows a fixed-size registration window: three text fields over a background image, with
 * register, buy and close areas as plain rectangles. Mouse listener events are turned into
 * old-style Event calls to mouseMove and mouseDown, which test those rectangles after subtracting
 * the top inset. Register calls Decode.checkSerial by reflection; success appends the entered data
 * to register.jpg, records registeredFor, starts a new Decode thread and opens the tool window,
 * while failure keeps error set so paint draws the red notice. Typing clears the notice through
 * handleEvent, and closing the window exits the program.
 */
package de.daltatra.client.base;

import de.daltatra.client.board.Chooser;
import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.tool.StarterTool;
import de.daltatra.client.util.BrowserControl;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;

public class SerialFrame extends Frame {
	TextField name,email,serial;
	Client master;
	Image loginImg;
	TranslateObject language=new TranslateObject(this);
	public String t(String text){
		return language.t(text);
	}
	public SerialFrame(Client master) {
		this.master=master;
		setTitle(t("Registrieren"));
		loginImg=ImageStore.getOneImage("starterPics/register.jpg");
		setIconImage( ImageStore.getOneImage("starterPics/logo.png"));
		setResizable(false);
		Font normal=new Font("Helvetica", Font.PLAIN, 12);
		// tr is initialised at its declaration further down; field initialisers run before the
		// constructor body, so it is already set here.
		tr.setText(t("Die eingegebenen Daten sind leider falsch. Bitte geben Sie die Daten noch einmal ein. Sollte trotz korrekter Eingabe keine Freischaltung m\u00f6glich sein, wenden Sie sich bitte an service@shop.example"));
		setLayout(null);
		name=new TextField("",16);
		email=new TextField("",16);
		serial=new TextField("",16);
		add(name);
		add(email);
		add(serial);
		// Once the text fields are shown the window gets listener events only; they are passed to
		// the old methods below.
		MouseAdapter ma=new MouseAdapter(){
			public void mousePressed(MouseEvent me){mouseDown(new Event(null,me.getButton(),null),me.getX(),me.getY());}
			public void mouseMoved(MouseEvent me){mouseMove(new Event(null,me.getButton(),null),me.getX(),me.getY());}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
		addWindowListener(new WindowAdapter(){public void windowClosing(WindowEvent we){handleEvent(new Event(SerialFrame.this,Event.WINDOW_DESTROY,null));}});
		// Insets are added so the client area is 410x393; they can be zero before the frame is
		// shown, which is why paint sets the size again once they are known.
		setSize(410+getInsets().left+getInsets().right,393+getInsets().top+getInsets().bottom);
		
		int sx=300,sy=300;
		
		// Fenster auf dem Bildschirm zentrieren
		sx=(master.getToolkit().getScreenSize().width)/2-preferredSize().width/2;
		// Places the window's centre at the screen's centre using the preferred size.
		sy=(master.getToolkit().getScreenSize().height)/2-preferredSize().height/2;	
		move(sx,sy);	
		show();
		
	}

	public boolean action(Event e, Object arg) {
		Object target = e.target;
		return false;
	}
	
	/**
	 * Rectangles are in client-area coordinates, measured below the title bar; e.g. register
	 * covers x 316 to 399 and y 236 to 259.
	 */
	Cursor hand=new Cursor(Cursor.HAND_CURSOR),defC=new Cursor(Cursor.DEFAULT_CURSOR);
	Rectangle register=new Rectangle(316,236,84,24);
	Rectangle kaufen=new Rectangle(316,291,84,24);
	Rectangle close=new Rectangle(154,342,84,24);
	/**
	 * Only y is shifted by the top inset before the tests; returning false leaves the event
	 * unconsumed.
	 */
	public boolean mouseMove(Event e, int x, int y) {
	    y-=this.getInsets().top;
		if(register.contains(x,y))
		{
			setCursor(hand);
			return false;
		}
		if(kaufen.contains(x,y))
		{
			setCursor(hand);
			return false;
		}
		if(close.contains(x,y))
		{
			setCursor(hand);
			return false;
		}
		
		setCursor(defC);
		return false;
	}
	/**
	 * Starts true, so the red notice is painted from the first paint until a text-field event
	 * clears it.
	 */
	boolean error=true;
	public boolean mouseDown(Event e, int x, int y) {
		y-=this.getInsets().top;
		if(register.contains(x,y))
		{
		   boolean reg=false;
		   // The Decode class is looked up by a name built at run time; any exception from lookup
		   // or call prints its trace and leaves error as it was.
		   try{reg=(Boolean)Class.forName("de.daltatra.client.base."+"Decode").getMethod("checkSerial",new Class[]{String.class,String.class,String.class}).invoke(null,new Object[]{name.getText(),email.getText(),serial.getText()});
		    if(reg){
		    // Opened in append mode, so the bytes go after the existing image data; each
		    // ISO-8859-1 byte is XORed with 205, and characters outside that charset become '?'.
		    FileOutputStream fos=new FileOutputStream("starterPics/register.jpg",true);
			String regs=("\u00b0"+name.getText()+"\u00b0"+email.getText()+"\u00b0"+serial.getText());
		    byte[] bi=regs.getBytes("ISO-8859-1");
		    for(int i=0;i<bi.length;i++)
		    fos.write(bi[i]^205);fos.close();
		    	master.registeredFor=name.getText()+" - "+email.getText();
		    	Chooser ch=(Chooser)MenuBoard.klassen.get("Chooser");
		    	ch.tt.setActive(false);
		    	try {
		    	// Runs on the AWT event thread, so the window does not respond during the
		    	// one-second sleep before the new Decode thread starts.
		    	Decode.quit=1; Thread.sleep(1000); Decode d = new Decode();
				Decode.thread = new Thread(d);
				Decode.thread.start();
		    	} catch (Exception ex){ex.printStackTrace();}
		    	dispose();
		    	ToolFrame toolFrame = new ToolFrame(Client.master);
				toolFrame.addTool(new StarterTool());
		    	return false;
		    }

			// Reached only when checkSerial returns false; the repaint shows the notice.
			error=true;
			repaint();
		    }catch(Exception ex){ex.printStackTrace();reg=false;}
			return false;
		} 
		// Buy closes this window, opens the tool window, then opens the shop page in a browser.
		if(kaufen.contains(x,y))
		{
			dispose();
			ToolFrame toolFrame = new ToolFrame(Client.master);
			toolFrame.addTool(new StarterTool());
			BrowserControl.displayURL("http://www.shop.example/kaufen");
			return false;
		}
		if(close.contains(x,y))
		{
			dispose();
			ToolFrame toolFrame = new ToolFrame(Client.master);
			toolFrame.addTool(new StarterTool());
			
			return false;
		}
		return false;
	}

	/**
	 * super runs first so old-style dispatch still happens; any event from a text field clears the
	 * notice, and WINDOW_DESTROY, also sent by the window listener above, exits.
	 */
	public boolean handleEvent(Event e) {

		super.handleEvent(e);
		if(e.target instanceof TextField){
			error=false;
			repaint();
		}
		if ( e.id == Event.WINDOW_DESTROY) {
			dispose();
			master.halt();
			System.exit(0);
			return true;	}
		 return false;
		
	}
	public void update(Graphics g) {
		paint(g);
	}
	TextRectangle tr=new TextRectangle();
	boolean placed=false;
	public void paint(Graphics g) {
		// placed is never set to true, so on every paint with a nonzero top inset the fields are
		// placed again at fixed offsets below the title bar and the size is reapplied.
		if(!placed && this.getInsets().top!=0)
		{
			name.reshape(19,   175+this.getInsets().top,286,20);
			email.reshape(19,  207+this.getInsets().top,286,20);
			serial.reshape(19, 239+this.getInsets().top,286,20);
			setSize(410+getInsets().left+getInsets().right,393+getInsets().top+getInsets().bottom);
			
		}
		g.drawImage(loginImg,0,this.getInsets().top,null);
		if(error){
			// The text box sits 15 px inside; hi is text height plus 20, the red box starts 10 px
			// in with height hi and the white box 5 px further in with hi-10, leaving a 5 px red
			// border. E.g. text height 60 gives red from +10 to +90 and white from +15 to +85.
			tr.setRect(new Rectangle(15,this.getInsets().top+15,this.getWidth()-this.getInsets().left-this.getInsets().right-30,190));
			tr.setGraphics(g);int hi=tr.getHeight()+20;
			g.setColor(Color.red);
			g.fillRect(10,this.getInsets().top+10,this.getWidth()-this.getInsets().left-this.getInsets().right-20,hi);
			g.setColor(Color.white);
			g.fillRect(15,this.getInsets().top+15,this.getWidth()-this.getInsets().left-this.getInsets().right-30,hi-10);
			g.setColor(Color.black);
			tr.paint();
		}
	}
}
