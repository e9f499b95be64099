/*
 * Builds AWT popup menus with cut, copy, paste, delete and select-all entries for an AWT
 * TextComponent or a Swing JTextComponent, and carries out the chosen entry. Each menu item
 * remembers its text component and sends its event back to this provider, which picks the matching
 * handler by component type; the handlers edit the text as strings and go through the system
 * clipboard. Labels come from the MediaAppender via languageChanged(), which must have filled
 * localStrings before any menu is built.
 */
package de.daltatra.client.util;

import de.daltatra.client.Client;
import de.daltatra.client.IconBar;
import de.daltatra.client.media.MediaAppender;
import de.daltatra.client.media.MediaConsumer;

import java.awt.HeadlessException;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.JTextComponent;

public class CopyPasteProvider implements MediaConsumer, ActionListener {
	/**
	 * These indices select both the fixed command in menuStrings and the label in localStrings, so
	 * both arrays must keep this order.
	 */
	public static final int CUT=0;
	public static final int COPY=1;
	public static final int PASTE=2;
    public static final int DELETE=3;
    public static final int SELECT_ALL=4;
    
	/**
	 * Menu item that keeps its text component in source, uses the fixed command string as action
	 * command so dispatch does not depend on the language, and has its owner as listener. Both
	 * constructors do the same; only the parameter type differs.
	 */
	static class SourceMenuItem extends MenuItem {
		
		private static final long serialVersionUID = 5330518716834008959L;
		Object source;
		final CopyPasteProvider    owner;
		
		public SourceMenuItem(CopyPasteProvider o,int cmd, TextComponent src, boolean enabled) throws HeadlessException {
			super();
			owner=o;
			setLabel(owner.localStrings[cmd]);
			setActionCommand(owner.menuStrings[cmd]);
			setFont(IconBar.menuFont);
			addActionListener(owner);
			setEnabled(enabled);
			source=src;
		}
		
		public SourceMenuItem(CopyPasteProvider o,int cmd, JTextComponent src, boolean enabled) throws HeadlessException {
			super();
			owner=o;
			setLabel(owner.localStrings[cmd]);
			setActionCommand(owner.menuStrings[cmd]);
			setFont(IconBar.menuFont);
			addActionListener(owner);
			setEnabled(enabled);
			source=src;
		}
	}
	
	/** string list of available menu commands */
	String menuStrings[]=
		{"cut","copy","paste","delete","select_all"};
	/** local names for the menu entries */
	String localStrings[];
	/** the media appender for the table **/
    MediaAppender     loc;

	public CopyPasteProvider(Client master) {
		construct(master);
	}
	
	public void construct(Client master) {
        // The appender is created with this provider as consumer, and languageChanged() runs right
        // away so the labels exist before the first menu.
        loc=master.fac.newMediaAppender(this);
        loc.languageChanged();
	}
	
    public String getConsumerName() {
    	return "CopyPaste";
    }
    
    public void languageChanged() {
    	// Labels are reloaded only when chooseLanguage() reports true.
    	if (loc.chooseLanguage()) {
    		localInit();
        }
    }
    
    protected boolean localInit()
    {
        try {
            // Five strings under "m" are expected in command order; on any failure the English
            // defaults take their place.
            localStrings=loc.getStringsLocal("m",5);
        } catch (Exception e) {
            e.printStackTrace();
            localStrings=new String[] {"Cut","Copy","Paste","Delete","Select all"};
        }
		return true;
    }
    
    
    //dispatches menu actions to the AWT or Swing source text component
	public void actionPerformed(ActionEvent e) {
		// Events from other sources, and items whose source is neither component type, are
		// ignored.
		if (e.getSource() instanceof SourceMenuItem) {
			Object src=((SourceMenuItem)e.getSource()).source;
			if (src instanceof TextComponent) {
				actionPerformed(e,(TextComponent)src);
			} else if (src instanceof JTextComponent) {
				actionPerformed(e,(JTextComponent)src);
			}
		}
	}

	protected void actionPerformed(ActionEvent e,TextComponent src) {
		// State is read again at click time because the enabled flags were fixed when the menu was
		// built and the text or selection may have changed since.
		boolean cac=canAccessClipboard();
		boolean selected=(src.getSelectionEnd()-src.getSelectionStart())>0;
		boolean editable=src.isEditable();
		boolean selectable=(src.getText()!=null && src.getText().length()>0);
		
		if (e.getActionCommand().equals(menuStrings[CUT])) {
			if (cac && editable && selected) {
				src.setText(doCut(src.getText(),src.getSelectionStart(),src.getSelectionEnd()));
				src.setCaretPosition(src.getSelectionStart());
				src.select(0,0);
			}
		} else if (e.getActionCommand().equals(menuStrings[COPY])) {
			if (cac && selected) {
				doCopy(src.getText(),src.getSelectionStart(),src.getSelectionEnd());
			}
		} else if (e.getActionCommand().equals(menuStrings[PASTE])) {
			if (cac && editable) {
				// fromEnd counts the characters after the selection, so the caret position passed
				// on lands right after the pasted text. Example: "abcdef" with 2..4 selected and
				// "XYZ" on the clipboard gives fromEnd 2, new text "abXYZef" of length 7, caret 5.
				int fromEnd=src.getText().length()-src.getSelectionEnd();
				src.setText(doPaste(src.getText(),src.getSelectionStart(),src.getSelectionEnd()));
				src.setCaretPosition(src.getText().length()-fromEnd);
                src.select(0,0);
			}
		} else if (e.getActionCommand().equals(menuStrings[DELETE])) {
			// Delete never touches the clipboard, so it needs no clipboard permission.
			if (selected && editable) {
				src.setText(doDelete(src.getText(),src.getSelectionStart(),src.getSelectionEnd()));
			}
		} else if (e.getActionCommand().equals(menuStrings[SELECT_ALL])) {
			if (selectable) {
				src.requestFocus();
				src.selectAll();
			}
		}
    }

	/**
	 * Same steps as the TextComponent handler, through the Swing API.
	 */
	protected void actionPerformed(ActionEvent e,JTextComponent src) {
		boolean cac=canAccessClipboard();
		boolean selected=(src.getSelectionEnd()-src.getSelectionStart())>0;
		boolean editable=src.isEditable();
		boolean selectable=(src.getText()!=null && src.getText().length()>0);
		
		if (e.getActionCommand().equals(menuStrings[CUT])) {
			if (cac && editable && selected) {
				src.setText(doCut(src.getText(),src.getSelectionStart(),src.getSelectionEnd()));
				src.setCaretPosition(src.getSelectionStart());
				src.select(0,0);
			}
		} else if (e.getActionCommand().equals(menuStrings[COPY])) {
			if (cac && selected) {
				doCopy(src.getText(),src.getSelectionStart(),src.getSelectionEnd());
			}
		} else if (e.getActionCommand().equals(menuStrings[PASTE])) {
			if (cac && editable) {
				int fromEnd=src.getText().length()-src.getSelectionEnd();
				src.setText(doPaste(src.getText(),src.getSelectionStart(),src.getSelectionEnd()));
				src.setCaretPosition(src.getText().length()-fromEnd);
                src.select(0,0);
			}
		} else if (e.getActionCommand().equals(menuStrings[DELETE])) {
			if (selected && editable) {
				src.setText(doDelete(src.getText(),src.getSelectionStart(),src.getSelectionEnd()));
			}
		} else if (e.getActionCommand().equals(menuStrings[SELECT_ALL])) {
			if (selectable) {
				src.requestFocus();
				src.selectAll();
			}
		}
    }

	/**
	 * Copies first, then removes the selection; the caller puts the returned text into the
	 * component.
	 */
	protected String doCut(String text,int selStart,int selEnd) {
		doCopy(text,selStart,selEnd);
		text=doDelete(text,selStart,selEnd);
		return text;
	}

	protected void doCopy(String text,int selStart,int selEnd) {
		Clipboard systemClip=Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection selection=new StringSelection(text.substring(selStart,selEnd));
		// The selection object serves as both contents and clipboard owner.
		systemClip.setContents(selection,selection);
	}
    
	protected String doPaste(String text,int selStart,int selEnd) {
		String  clipContent="";
		Clipboard systemClip=Toolkit.getDefaultToolkit().getSystemClipboard();
		// With no contents the text comes back unchanged.
		Transferable t=systemClip.getContents(null);
		if (t==null) return text;
        DataFlavor  dataFlavors[]=t.getTransferDataFlavors();
		try {
			for (int i=0;i<dataFlavors.length;i++) {
				DataFlavor dataFlavor=dataFlavors[i];
				
				// Only the first text/plain flavor that yields a String or a StringReader is used.
				// A String is taken whole; from a StringReader only the first line is read,
				// stopping at CR or LF. Other content types move on to the next flavor.
				if (dataFlavor.isMimeTypeEqual("text/plain")) {
					Object content=t.getTransferData(dataFlavor);
					if (content instanceof String) {
						clipContent=(String)content;
						break;
					} else if (content instanceof StringReader) {
                        StringReader   r=(StringReader)content;
                        int c;
                        while ((c=r.read())!=-1)  {
                            if (c==0x0a || c==0x0d) break;
                            clipContent+=(char)c;
                        }
						break;
					}
				}
			}
		} catch (UnsupportedFlavorException exception) {
		} catch (IOException exception) {
		}
		
		// Failed reads and empty clipboards both leave clipContent empty, which keeps the text as
		// it was.
		if (clipContent.length()==0) return text;

		String text1="";
		String text2="";
		if (selStart>0) {
			text1=text.substring(0,selStart);
		}
		if (selEnd<text.length()) {
			text2=text.substring(selEnd);
		}
        
        return text1.concat(clipContent).concat(text2);
	}

	/**
	 * "abcdef" with selStart 2 and selEnd 4 gives "ab" plus "ef", that is "abef"; selStart 0 or
	 * selEnd at the end leaves that side empty.
	 */
	protected String doDelete(String text,int selStart,int selEnd) {
		String text1="";
		String text2="";
		if (selStart>0) {
			text1=text.substring(0,selStart);
		}
		if (selEnd<text.length()) {
			text2=text.substring(selEnd);
		}
		return text1.concat(text2);
	}
	
	public PopupMenu getCopyPaste(Object src) {
        // A new popup labelled with the consumer name receives the items.
        return addCopyPaste(src,new PopupMenu(getConsumerName()));
    }

	
	/**
	 * Appends entries to an existing popup and returns it; the enabled states are a snapshot taken
	 * now.
	 */
	public PopupMenu addCopyPaste(Object src,PopupMenu popup) {
        if (popup==null) throw new NullPointerException("popup must not be null");

		if (src instanceof TextComponent) {
            return getTextCopyPaste((TextComponent)src,popup);
        } else if (src instanceof JTextComponent) {
        	return getJTextCopyPaste((JTextComponent)src,popup);
        } else {
        	throw new IllegalArgumentException("textComponent must be instance of TextComponent or JTextComponent");
        }
	}
	
	protected PopupMenu getTextCopyPaste(TextComponent src,PopupMenu popup) {
		boolean cac=canAccessClipboard();
		boolean selected=(src.getSelectionEnd()-src.getSelectionStart())>0;
		boolean editable=src.isEditable();
		boolean selectable=(src.getText()!=null && src.getText().length()>0);
		
		// Without clipboard permission only select all is added, with no separator. Cut and delete
		// need an editable component with a selection, copy a selection, paste editability, and
		// select all non-empty text.
		if (cac) {
			popup.add(new SourceMenuItem(this,CUT,src,selected&&editable));
			popup.add(new SourceMenuItem(this,COPY,src,selected));
			popup.add(new SourceMenuItem(this,PASTE,src,editable));
        	popup.add(new SourceMenuItem(this,DELETE,src,selected&&editable));
			popup.addSeparator();
		}
    	popup.add(new SourceMenuItem(this,SELECT_ALL,src,selectable));
		return popup;
	}
	
	/**
	 * Mirrors getTextCopyPaste for Swing components.
	 */
	protected PopupMenu getJTextCopyPaste(JTextComponent src,PopupMenu popup) {
		boolean cac=canAccessClipboard();
		boolean selected=(src.getSelectionEnd()-src.getSelectionStart())>0;
		boolean editable=src.isEditable();
		boolean selectable=(src.getText()!=null && src.getText().length()>0);
		
		if (cac) {
			popup.add(new SourceMenuItem(this,CUT,src,selected&&editable));
			popup.add(new SourceMenuItem(this,COPY,src,selected));
			popup.add(new SourceMenuItem(this,PASTE,src,editable));
        	popup.add(new SourceMenuItem(this,DELETE,src,selected&&editable));
			popup.addSeparator();
		}
    	popup.add(new SourceMenuItem(this,SELECT_ALL,src,selectable));
		return popup;
	}

	/**
	 * With no security manager installed, access is assumed; otherwise the AWTPermission
	 * "accessClipboard" is checked and a SecurityException means no access.
	 */
	public static boolean canAccessClipboard() {
        boolean       canAccessClipboard=true;
        SecurityManager sm=System.getSecurityManager();
        if (sm!=null) {
            try {
                sm.checkPermission(new java.awt.AWTPermission("accessClipboard"));
            } catch (SecurityException exception) {
                canAccessClipboard=false;
            }
        }
        return canAccessClipboard;
    }
}
