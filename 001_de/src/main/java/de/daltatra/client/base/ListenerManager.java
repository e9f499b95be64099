/*
 * Routes mouse, wheel and key events from the client window to the tool layer (master.to) and the
 * current screen (master.toPaint), and edits text for the active InputRec. If toPaint implements
 * the matching listener interface, it gets the raw event and nothing else runs. Otherwise the tool
 * layer is asked first, and toPaint receives an inset-adjusted event only when the tool did not
 * consume it. Line-editing state lives in the static inputs table keyed by the receiver's
 * toString(), so keyPressed (cursor, deletion, paste) and keyTyped (insertion, Enter) work on the
 * same line and cursor.
 */
package de.daltatra.client.base;

import de.daltatra.client.util.InputRec;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.util.Hashtable;

public class ListenerManager implements MouseListener,MouseMotionListener,KeyListener,
		MouseWheelListener,ClipboardOwner {
	
Client master;
/**
 * Holds the pressed event only while master.to.mouseDown runs, so code called from there can read
 * the raw event; null otherwise.
 */
public static MouseEvent currentEvent;

/**
 * Maps an InputRec's toString() to its InputStats. Entries are created on the first key and never
 * removed, so receivers with equal toString() share one line.
 */
public static Hashtable inputs = new Hashtable();

public ListenerManager(Client master) {
	this.master = master;
}

public void lostOwnership(Clipboard aClipboard,Transferable aContents) {
}

public void setClipboardContents(String aString){
    StringSelection stringSelection = new StringSelection( aString );
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    clipboard.setContents( stringSelection, this );
}

/**
 * Returns "" when the clipboard holds no text or reading it fails.
 */
public String getClipboardContents() {
    String result = "";
    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    Transferable contents = clipboard.getContents(null);
    boolean hasTransferableText =
      (contents != null) &&
      contents.isDataFlavorSupported(DataFlavor.stringFlavor)
    ;
    if ( hasTransferableText ) {
      try {
        result = (String)contents.getTransferData(DataFlavor.stringFlavor);
      }
      catch (UnsupportedFlavorException ex){
        System.out.println(ex);
      }
      catch (IOException ex) {
        System.out.println(ex);
      }
    }
    return result;
  }

	
  /**
   * In an undecorated window, presses with y < 10 in the last 224 pixels before topWidth act as a
   * title bar. With topWidth 800: x ≥ 788 exits, 764–787 moves the window to 0,0, and 577–763
   * records the grab offset for mouseDragged.
   */
  public void mousePressed(MouseEvent me) {
	  if (master.toPaint instanceof MouseListener) {((MouseListener)master.toPaint).mousePressed(me);return;}
	  // Clearing the grab first means a drag only moves the window when this press starts a new
	  // grab.
	  master.supermoveX = -1;
      if (master.undecorate) { 
			if (me.getX() > master.topWidth-224 && me.getY() < 10) {
				  if (me.getX() >= master.topWidth-12) System.exit(0);
				  if (me.getX() < master.topWidth-12 && me.getX() >= master.topWidth-24) {
					  master.display.setLocation(0,0);
					  master.supermoveX = -1;
					  return;
				  }
				  if (me.getX() < master.topWidth-24 && me.getX() >= master.topWidth-36) {
						  master.display.setLocation(0,0);
						  master.supermoveX = -1;
						  return;
					  }
				master.supermoveX = me.getX()-master.display.getInsets().left; 
				master.supermoveY = me.getY()-master.display.getInsets().top; 
				return;  
			}
      }
      // Left and right buttons go to the tool layer first; other buttons go straight to toPaint.
      if (me.getButton() == MouseEvent.BUTTON1 || me.getButton() == MouseEvent.BUTTON3) {
    	  currentEvent = me;
          if (!master.to.mouseDown(me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top)) {
              if (master.toPaint != null) master.toPaint.mouseDown(new Event(null,me.getButton(),null),me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);  
          }
          currentEvent = null;
      } else {
    	  if (master.toPaint != null) master.toPaint.mouseDown(new Event(null,me.getButton(),null),me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);  
      }
      master.repaint();
  }
  
  /**
   * Wheel events reach only the tool layer, never toPaint.
   */
  public void mouseWheelMoved(MouseWheelEvent me) {
	  int notches = me.getWheelRotation();
	  master.to.mouseWheel(me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top,notches);
  }

  
  public void mouseClicked(MouseEvent me) {
  }
  public void mouseReleased(MouseEvent me) {
	  // Same routing as mousePressed, without the title-bar handling.
	  if (master.toPaint instanceof MouseListener) { ((MouseListener)master.toPaint).mouseReleased(me);return;}
      if (me.getButton() == MouseEvent.BUTTON1 || me.getButton() == MouseEvent.BUTTON3) {
          if (!master.to.mouseUp(me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top)) {
              if (master.toPaint != null) master.toPaint.mouseUp(new Event(null,me.getButton(),null),me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);  
          }
      } else {
          if (master.toPaint != null) master.toPaint.mouseUp(new Event(null,me.getButton(),null),me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);  
      }
      master.repaint();
  }
  
  public void mouseEntered(MouseEvent me) {
  }
  public void mouseExited(MouseEvent me) {
  }
  
  

  
  public void mouseDragged(MouseEvent me) {
	  if (master.toPaint instanceof MouseMotionListener) { ((MouseMotionListener)master.toPaint).mouseDragged(me);return;}
	  // While a grab is active, keeps the grab point under the pointer by shifting the window; the
	  // tool layer and toPaint still receive the drag.
	  if (master.supermoveX > -1) master.display.setLocation(me.getX()+master.display.getLocation().x-master.supermoveX,me.getY()+master.display.getLocation().y-master.supermoveY);
	  master.to.mouseDrag(me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);
      if (master.toPaint != null) master.toPaint.mouseDrag(new Event(null,me.getButton(),null),me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);
      
  }
  public void mouseMoved(MouseEvent me) {
	  if (master.toPaint instanceof MouseMotionListener) { ((MouseMotionListener)master.toPaint).mouseMoved(me);return;}
	  // superOver tracks whether the pointer is over the title strip; the window repaints only
	  // when that changes.
	  boolean superOld = master.superOver;
	  master.superOver = false;
	  if (master.undecorate && me.getX() > master.topWidth-224 && me.getY() < 10) {
		  master.superOver = true;
	  }
	  if (master.superOver != superOld) master.repaint();
	  boolean toolConsumed = false;
	  if (master != null && master.display != null && master.to != null) {
			  toolConsumed = master.to.mouseMove(me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);
	  }
      if (master.toPaint != null && !toolConsumed) master.toPaint.mouseMove(new Event(null,me.getButton(),null),me.getX()-master.display.getInsets().left,me.getY()-master.display.getInsets().top);
  }
  public void keyPressed(KeyEvent e) {
	  
	  
	// The tool layer sees every key first; if it consumes the key, nothing else happens.
	if (master.to.keyPressed(e.getKeyCode())) return;
	
	
	// Modifiers must equal ALT_MASK exactly. Alt+F toggles full screen and stops; Alt+M and Alt+C
	// continue on to toPaint and input editing.
	if (e.getModifiers() == KeyEvent.ALT_MASK && e.getKeyCode() == KeyEvent.VK_F) { Client.fullScreenMode = !Client.fullScreenMode; return;}
	
	if (e.getModifiers() == KeyEvent.ALT_MASK && e.getKeyCode() == KeyEvent.VK_M) {master.switchMusic();}
	if (e.getModifiers() == KeyEvent.ALT_MASK && e.getKeyCode() == KeyEvent.VK_C) {master.chatTool.setMinimized(!master.chatTool.isMinimized());master.repaint();}
	
	if (master.toPaint != null) master.toPaint.keyDown(new Event(null,-2,new Integer(e.getKeyCode())),e.getKeyCode());
	
	// The tool layer's input receiver takes precedence over toPaint.
	InputRec mp = null;
	mp = master.to.getInputRec();
	if (mp == null && master.toPaint instanceof InputRec) mp = (InputRec)master.toPaint;
	
	if (mp != null) {
		InputStats iSt = (InputStats)inputs.get(mp.toString());
		if (iSt == null) {
			iSt = new InputStats();
			inputs.put(mp.toString(),iSt);
		}
		int kec = e.getKeyCode();
		// Paste inserts clipboard text at the cursor and advances the cursor by its length; kec
		// becomes 0 so the switch ignores the key.
		if (e.getModifiers() == KeyEvent.CTRL_MASK && e.getKeyCode() == KeyEvent.VK_V) {
            iSt.inputLine = iSt.inputLine.substring(0,iSt.inputPos)+getClipboardContents()+(iSt.inputLine.length() > iSt.inputPos ? iSt.inputLine.substring(iSt.inputPos,iSt.inputLine.length()) : "");
            iSt.inputPos += getClipboardContents().length();
            kec = 0;
        }
		// Copies the chat tool's selected text, not the input line.
		if (e.getModifiers() == KeyEvent.CTRL_MASK && e.getKeyCode() == KeyEvent.VK_C) {
            setClipboardContents(master.chatTool.cta.getSelectedText());
            kec = 0;
        }
		switch (kec) {
			case KeyEvent.VK_LEFT:
				if (iSt.inputPos > 0) iSt.inputPos--;
				break;
			case KeyEvent.VK_RIGHT:
				if (iSt.inputPos < iSt.inputLine.length()) iSt.inputPos++;
				break;
			case KeyEvent.VK_BACK_SPACE:
				// Moves the cursor left and removes the character now under it, e.g. "abc" with
				// cursor 2 becomes "ac" with cursor 1.
				if (iSt.inputPos > 0) {iSt.inputPos--;iSt.inputLine = iSt.inputLine.substring(0,iSt.inputPos)+(iSt.inputLine.length() > iSt.inputPos ? iSt.inputLine.substring(iSt.inputPos+1,iSt.inputLine.length()) : ""); }
				break;
			case KeyEvent.VK_DELETE:
				// Removes the character at the cursor without moving it; at the end of the line
				// nothing changes.
				if (iSt.inputPos >= 0) iSt.inputLine = iSt.inputLine.substring(0,iSt.inputPos)+(iSt.inputLine.length() > iSt.inputPos ? iSt.inputLine.substring(iSt.inputPos+1,iSt.inputLine.length()) : "");
				break;
		}
		
		// The receiver always gets the line with "|" marking the cursor, e.g. "ab|c" for cursor 2.
		mp.inputChange(iSt.inputLine.substring(0,iSt.inputPos)+"|"+(iSt.inputLine.length() > iSt.inputPos ? iSt.inputLine.substring(iSt.inputPos,iSt.inputLine.length()) : ""));
	}
  }
  public void keyTyped(KeyEvent e) {
	  // Skips keys typed with Ctrl alone, so Ctrl+V and Ctrl+C insert no characters.
	  if (e.getModifiers() == KeyEvent.CTRL_MASK) return;
	InputRec mp = null;
	mp = master.to.getInputRec();
	if (mp == null && master.toPaint instanceof InputRec) mp = (InputRec)master.toPaint;
	
	if (mp != null) {
		InputStats iSt = (InputStats)inputs.get(mp.toString());
		if (iSt == null) {
			iSt = new InputStats();
			inputs.put(mp.toString(),iSt);
		}
		char ke = e.getKeyChar();
		// Enter submits and clears the line only in mode 0; in other modes it is swallowed and the
		// line kept.
		if (ke == KeyEvent.VK_ENTER) {
			System.out.println("Return gedrueckt");
			if (iSt.inputMode == 0) {
				System.out.println("Submit Return gedrueckt");
				mp.inputSubmit(iSt.inputLine);
				iSt.inputLine = "";
				iSt.inputPos = 0;
			} 
			return;
		} else {
			boolean canEdit = true;
			// The length limit applies only when inputMode is non-zero; a null validChars allows
			// any character.
			if (iSt.inputMode != 0 && iSt.inputLine.length() >= iSt.inputMaxLength) canEdit = false; 
			if (canEdit && (iSt.validChars == null || iSt.validChars.indexOf(ke) > -1)) {
				// Typed Backspace and Delete characters insert nothing, since keyPressed already
				// edited the line; any other character is inserted at the cursor.
				switch(ke) {
					case KeyEvent.VK_BACK_SPACE:
					case KeyEvent.VK_DELETE:
						break;
					default:
						iSt.inputLine = iSt.inputLine.substring(0,iSt.inputPos)+ke+(iSt.inputLine.length() > iSt.inputPos ? iSt.inputLine.substring(iSt.inputPos,iSt.inputLine.length()) : "");
						iSt.inputPos++;
				}
				mp.inputChange(iSt.inputLine.substring(0,iSt.inputPos)+"|"+(iSt.inputLine.length() > iSt.inputPos ? iSt.inputLine.substring(iSt.inputPos,iSt.inputLine.length()) : ""));
			}
		}
	}
  }
  public void keyReleased(KeyEvent e) {
  }


}
