/*
 * A Swing text pane for chat output that turns each appended line into styled runs: speaker names
 * get per-user colours, configured keywords and smileys are highlighted, and URLs become clickable
 * links. It also paints an optional gradient and background image, and appends its text to log
 * files. init builds the keyword and smiley list once. appendText splits input at newlines and
 * passes each line through encodeText, whose TextForm runs are inserted at the document end with
 * their own attributes; mouseClicked later reads the HREF attribute from those runs to open links.
 * writeLog and cleanText share logStartPoint, so each log write adds only text that came after the
 * previous write. master is set only by createNew, and both encodeText (for lines not starting
 * with "--") and the mouse handlers use it, so createNew has to come first.
 */
package de.daltatra.client.vampire;

import de.daltatra.client.BSWTextArea;
import de.daltatra.client.Client;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.html.HTML;

/**
 * Die Klasse dient der Anzeige von Text.
 */
public class VampireTextArea extends JTextPane implements BSWTextArea,MouseListener {

    private static final long serialVersionUID = -7615263961576059318L;
    /**
     * attr styles plain text and line feeds, systemAttr (italic) styles lines marked with "--",
     * and userAttr is one shared set that encodeText recolours for each speaker.
     */
    private SimpleAttributeSet attr,userAttr,systemAttr;
    private Client master;
    private boolean timestampLog = false;
    private String fileAutoLog;
    private String timestampFormat;
    private String folderLog = "";
    /**
     * TextForm entries, smileys first and then keywords in id order; the order matters because
     * getAttributeSet returns the first match and ENCODE_CHAR lets earlier entries claim text
     * before later ones.
     */
    private ArrayList attributes;
    private Color backgroundStart;
    private Image image;
    /**
     * Cached image height and width; -1 means not measured yet, and paint fills them in on first
     * use.
     */
    private int imageY,imageX;
    /** Draw mode: Mosaik image on background */
    public static final int IMG_MOSAIC = 1;
    /** Draw mode: Center image on background */
    public static final int IMG_CENTER = 2;
    /** Draw mode: Stretch image on background */
    public static final int IMG_STRECH = 3;
    /** Draw mode: No image on background */
    public static final int IMG_NONE = 0;
    /**
     * logStartPoint is the offset in getText() up to which text has already been written to a log.
     */
    private int imageMode, logStartPoint = 0;
    /** Mode for EncodeText: Split text to word and encode each word */
    public static final int ENCODE_WORD = 0;
    /** Mode for EncodeText: Search text for encodepattern */
    public static final int ENCODE_CHAR = 1;
    /**
     * Defaults to ENCODE_WORD; init may override it from configuration.
     */
    private int encodeTextMode = 0;


    public Image getImage() {
    	return image;
    }

    public int getImageMode() {
    	return imageMode;
    }

    public SimpleAttributeSet getSystemAttributeSet() {
    	return systemAttr;
    }

    public VampireTextArea() {
    	super();
    	init();
    }

    private void init() {
    	try {
    		attr = new SimpleAttributeSet();
        	userAttr = new SimpleAttributeSet();
        	systemAttr = new SimpleAttributeSet();
        	StyleConstants.setItalic(systemAttr,true);
        	//besoteres Hintergrundbild
        	image = null;
        	imageMode = IMG_NONE;
        	imageY = -1;
        	imageX = -1;
        	attributes = new ArrayList();
        	// Each smiley code gets its own style, derived from a "text" style, that carries the
        	// icon, so a run inserted with that style shows the image instead of the code.
        	if (Vampire.smileyEnable()) {

        		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        		Style regular = addStyle("text", def);

        		Enumeration enumSmiley = VampireEmoteManager.getInstance().getSmileysCode();
        		while (enumSmiley.hasMoreElements()) {
        			String smileyName = (String)enumSmiley.nextElement();
        			ImageIcon smileyIcon = VampireEmoteManager.getInstance().getSmileyImage(smileyName);
        			if (smileyIcon != null) {
    		    		Style smiley = addStyle(smileyName, regular);
    		            StyleConstants.setIcon(smiley, smileyIcon );
    		            attributes.add(new TextForm(smileyName,smiley));
        			}
        		}
        	}
        	TextForm form;
        	// Keyword ids 1 to 100 are probed, and gaps are allowed because build returns null for
        	// ids that have no configuration.
        	for (int i = 1; i < 101; i++) {
        		form = build(i);
        		if (form != null) {
        			attributes.add(form);
        		}
        	}
        	// The "vampireSearch" parameter selects the matching mode: 0 for ENCODE_WORD, 1 for
        	// ENCODE_CHAR.
        	if (Vampire.cfg.getParameter("vampireSearch") != null) {
        		setEncodeTextMode(Vampire.cfg.getIntParameter("vampireSearch"));
        	}
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	// Registered outside the try block, so link clicks and cursor changes still work if part
    	// of the setup throws.
    	addMouseListener(this);
    }

    /**
     * Settings for background image
     * @param img image
     * @param mode graphic mode
     */
    public void setBackgroundImage(Image img, int mode) {
    	// The cached size is reset only when a different image object is passed; changing just the
    	// mode keeps the measured size.
    	if (image != img) {
    		image = img;
    		imageY = -1;
    		imageX = -1;
    	}
    	imageMode = mode;
    }

    /**
     * "s" maps to stretch and "m" to mosaic; null, "c" and every other string give IMG_CENTER, so
     * IMG_NONE is never returned.
     */
    public static int getImageModeCode(String imageMode) {
    	int mode = IMG_CENTER;
    	if (imageMode == null) {
    		mode = IMG_CENTER;
    	} else if (imageMode.equalsIgnoreCase("c")) {
    		mode = IMG_CENTER;
    	} else if (imageMode.equalsIgnoreCase("s")) {
    		mode = IMG_STRECH;
    	} else if (imageMode.equalsIgnoreCase("m")) {
    		mode = IMG_MOSAIC;
    	}
    	return mode;
    }

    /**
     * Paints the background gradient and the background image
     */
    public void paint(Graphics g) {
    	// The gradient is drawn only when isOpaque is false, and it runs horizontally and
    	// cyclically from getBackgroundStart at x=0 to getBackground at x=w.
    	if (!isOpaque()) {
	    	int w = getWidth();
	        int h = getHeight();
	        Graphics2D g2 = (Graphics2D) g;
	        GradientPaint gradient = new GradientPaint(0, 0, getBackgroundStart(), w, 0, getBackground(), true);
	        g2.setPaint(gradient);
	        g2.fillRect(0, 0, w, h);
    	}
        if (image != null) {
        	if (imageY == -1) {
        		imageY = image.getHeight(this);
        	}
        	if (imageX == -1) {
        		imageX = image.getWidth(this);
        	}
        	switch (imageMode) {
        	case IMG_CENTER:
        		// getLocation() is negative while the pane is scrolled inside a viewport, so
        		// subtracting it keeps the image centred in the visible area; for a visible height
        		// of 400, an image height of 100 and y=-300, valY is 200+300-50=450.
        		int valY = (int) ((getVisibleRect().getHeight() / 2.0 - getLocation().y - imageY / 2));
        		int valX = (int) ((getVisibleRect().getWidth() / 2.0 - getLocation().x - imageX / 2));
        		g.drawImage(image,valX,valY,this);
        		break;
        	case IMG_STRECH:
        		// Stretches the image to the visible size and shifts it by the scroll offset, so
        		// it stays fixed behind the scrolling text.
        		g.drawImage(image,0,0 - getLocation().y,(int)getVisibleRect().getWidth(),(int)getVisibleRect().getHeight(),this);
        		break;
        	case IMG_MOSAIC:
        		// The tile loops advance by the image size, so a zero or negative size (for
        		// example while the image is still loading) would never end them.
        		if (imageX <= 0 || imageY <= 0) return;
        		int sizeX = (int)getVisibleRect().getWidth();
        		int sizeY = (int)getVisibleRect().getHeight();
        		// Tiles start at the visible origin, which is why the location is subtracted, and
        		// they repeat until the visible width and height are covered.
        		for (int currentY = 0;currentY < sizeY;currentY = currentY + imageY) {
        			for (int currentX = 0;currentX < sizeX;currentX = currentX + imageX) {
        				g.drawImage(image,currentX - getLocation().x,currentY - getLocation().y,this);
        			}
        		}
        		break;
        	}
        }
        // Text is painted last so it lies above the gradient and the image.
        super.paint(g);
    }

    public void setBackgroundStart(Color color) {
    	backgroundStart = color;
    }

    public boolean isOpaque() {
    	// backgroundStart is compared with the background by reference, so an equal but separate
    	// Color object still counts as different and turns on gradient painting.
    	return (backgroundStart == null || backgroundStart == getBackground()) && image == null;
    }


    public void setFontSize(int size) {
    	Font old = getFont();
    	setFont(new Font(old.getFontName(),old.getStyle(),size));
    }

    public void downFont() {
    	Font old = getFont();
    	// Keeps the font name and style and changes only the size by one point.
    	setFont(new Font(old.getFontName(),old.getStyle(),old.getSize()-1));
    }

    public void upFont() {
    	Font old = getFont();
    	setFont(new Font(old.getFontName(),old.getStyle(),old.getSize()+1));
    }

    public String getText() {
    	String text = super.getText();
    	// Removing every '\r' leaves '\n' as the only line end, which writeLog relies on when it
    	// converts line ends to the platform separator.
    	return (text == null ? text : text.replaceAll("\\r",""));
    }

    public void cleanText() {
    	// Pending text goes to the auto-log before the document is emptied; logStartPoint is then
    	// reset because offsets start again at zero.
    	writeLog();
        this.setText("");
        logStartPoint = 0;
    }

    public void createNew(Client client,String str,int columns,int rows) {
    	// Only master and the initial text are used here.
    	master = client;
    	appendText(str);
    	setAutoscrolls(true);
    }

    /* (non-Javadoc)
	 * @see de.daltatra.client.BSWTextArea#appendText(java.lang.String)
	 */
	public void appendText(String content) {
		// geht der String mit <LF> ab?
		boolean lineFed = content.endsWith("\n");

		// Zeilentrenner herausfiltern
		String lines[] = content.split("\n");

		// Anzahl der Zeilen bestimmen
		int numLines = lines.length;

		// split drops trailing empty strings, so "a\n" gives ["a"], and lineFed puts back the
		// final newline; "a\nb" gives ["a","b"], which is inserted as a, newline, b with no
		// trailing newline.
		Iterator it;
		ArrayList texts;
		try {
			// The array is empty only when content consists only of newlines (for example "\n\n");
			// such content is inserted unchanged with attr.
			if (numLines == 0) {
				getDocument().insertString(getDocument().getLength(),content,attr);
			} else {
				for (int i = 0; i < numLines; i++) {
					texts = encodeText(lines[i]);
					it = texts.iterator();
					while (it.hasNext()) {
						TextForm form = (TextForm)it.next();
						// Each run is appended at the current document end with its own attribute
						// set, which is how colours, icons and link data reach the document.
						getDocument().insertString(getDocument().getLength(),form.getText(),form.getAtt());
					}
					// Linienvorschub: bei mehr als einer Zeile
					// werden die ersten immer mit LF abgeschlossen
					if (lineFed || i + 1 < numLines) {
						getDocument().insertString(getDocument().getLength(),"\n",attr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Moving the caret to the end after every append is what scrolls the view, as long as
		// autoscrolls is on.
		scrollToEnd();
	}

	/*
	 * (non-Javadoc)
	 * @see de.daltatra.client.BSWTextArea#append(java.lang.String)
	 */
	public void append(String arg0) {
		this.appendText(arg0);
	}

    public void scrollToEnd() {
    	scrollToEnd(false);
    }

 	/**
 	 * With force, the caret first goes to length-1 and then to length, so it really changes
 	 * position even when it was already at the end.
 	 */
 	public void scrollToEnd(boolean force) {
		if (getAutoscrolls()) {
			int sizeDoc = getDocument().getLength();
			if (sizeDoc > 0 && force) {
				setCaretPosition(sizeDoc - 1);
			}
			setCaretPosition(sizeDoc);
		}
	}

	 public void mouseMoved(MouseEvent ev) {
	 }

	 public void mouseExited(MouseEvent ev) {
		 // The cursor is changed on the master client rather than on this pane.
		 master.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	 }

	 public void mouseEntered(MouseEvent ev) {
		 master.setCursor(new Cursor(Cursor.TEXT_CURSOR));
	 }

	 public void mousePressed(MouseEvent arg0) {

	 }

	 public void mouseReleased(MouseEvent arg0) {

	 }

	 public void mouseClicked(MouseEvent ev) {
		 VampireTextArea editor = (VampireTextArea)ev.getSource();
         // viewToModel turns the click point into a document offset; the character element at that
         // offset holds the attributes the run was inserted with.
         int pos = editor.viewToModel(new Point(ev.getX(), ev.getY()));
         if (pos >= 0) {
           Document doc = editor.getDocument();
           if (doc instanceof DefaultStyledDocument) {
             Element e = ((DefaultStyledDocument) doc).getCharacterElement(pos);
             AttributeSet a = e.getAttributes();
             // Only runs created as links by encodeText carry HTML.Attribute.HREF; a malformed URL
             // or a failure in showDocument is ignored.
             String href = (String) a.getAttribute(HTML.Attribute.HREF);
             if (href != null) {
               try {
                 master.showDocument(new URL(href),"Link");
               }
               catch (Exception ex) {}
             }
           }
         }
	 }
	 /**
	  * Copy selected values to clipboard
	  */
	 public void copy() {
		 // Puts only the selected plain text on the system clipboard, without styles, and only
		 // when the selection is non-empty and clipboard access is permitted.
		 if (this.getSelectionEnd() - this.getSelectionStart() > 0) {
	    	if (canAccessClipboard()) {
	    		Clipboard systemClip = Toolkit.getDefaultToolkit().getSystemClipboard();
	    		StringSelection selection = new StringSelection(this.getText().substring(this.getSelectionStart(),this.getSelectionEnd()));
	    		systemClip.setContents(selection,selection);
	    	}
	    }
	 }
	 /**
	  * Returns true if accessing the clipboard is allowed
	  *
	  * @return boolean
	  */
	 public boolean canAccessClipboard() {
		 // With no security manager installed, access is assumed to be allowed.
		 SecurityManager securityManager = System.getSecurityManager();
		 boolean canAccessClipboard = true;
		 if (securityManager != null) {
			 try {
				 securityManager.checkPermission(new java.awt.AWTPermission("accessClipboard"));
			 }
			 catch (SecurityException e) {
				 canAccessClipboard = false;
			 }
		 }
		 return canAccessClipboard;
	 }

	 /**
	  * Returns a name of a file with substituted invalid characters
	  *
	  * @param name
	  * @return String
	  */
	 private String escapeFileChar(String name) {
		// Only the file name part (stamp plus name) is escaped, not folderLog, so folder
		// separators survive; for example "a:b?.log" becomes "a_b_.log".
		name = name.replace('/','_');
		name = name.replace('\\','_');
		name = name.replace(':','_');
		name = name.replace('*','_');
		name = name.replace('?','_');
		name = name.replace('<','_');
		name = name.replace('>','_');
		name = name.replace('|','_');
		return name;
	 }

	 public void writeLog() {
	 	// The auto-log name already contains its timestamp from setLogInfo, so no second stamp is
	 	// added here.
	 	writeLog(fileAutoLog,false);
	 }

	 public void writeLog(String fileName) {
	 	// Named log files get a timestamp prefix only when timestampLog is set.
	 	writeLog(fileName,timestampLog);
	 }

	 /**
	  * Writes the values in the textArea in the logFile
	  *
	  */
	 private void writeLog(String fileName,boolean useTimestamp) {
	 	// With no file name nothing is written and logStartPoint stays unchanged.
	 	if (fileName != null) {
	 		String stamp = "";
	 		if (useTimestamp) {
	 			try {
		 			// A null or invalid format pattern throws here and leaves the stamp empty.
		 			stamp = new SimpleDateFormat(timestampFormat).format(new Date());
	 			} catch (Exception ex) {

	 			}
	 		}
			try {
				// The file is opened in append mode. All overloads share logStartPoint, so text
				// written to one file is not written again to another.
				PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(folderLog + escapeFileChar(stamp + fileName),true)));
				String totalText = getText();
				if (totalText != null) {
					int newCheck = totalText.length();
					// When the text has become shorter than the stored offset, for example after
					// it was replaced, logging restarts from zero: if 500 chars were logged and
					// 120 remain, all 120 are written.
					if (newCheck < logStartPoint) {
						logStartPoint = 0;
					}
					String logText = totalText.substring(logStartPoint,newCheck);
					logStartPoint = newCheck;
					writer.print(logText.replaceAll("\n",System.getProperty("line.separator")));
					writer.flush();
				}
				writer.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
	 	}
	  }

	  public Color getBackgroundStart() {
	  	// Without a start colour the gradient runs from the background to itself and shows as a
	  	// flat fill.
	  	if (backgroundStart == null) {
	  		return getBackground();
	  	} else {
	  		return backgroundStart;
	  	}
	  }

	  public void setLogInfo(boolean timestampLog,String format,String folderLog,boolean autoLog,String logName) {
		    this.timestampLog = timestampLog;
		    if (format == null || format.equals("")) {
		    	// Characters such as '[' and '_' are not pattern letters, so SimpleDateFormat
		    	// copies them literally into the stamp.
		    	format = "[yyyy_MM_dd_HH_mm]";
		    }
	    	this.timestampFormat = format;
	    	// A null or empty folder keeps the previous folderLog, which starts out empty and so
	    	// means the working directory.
	    	if (folderLog != null && !folderLog.equals("")) {
		    	this.folderLog = folderLog + File.separator;
		    }
	    	if (autoLog) {
	    		String stamp = "";
		    	if (this.timestampLog) {
		 			try {
			 			stamp = new SimpleDateFormat(timestampFormat).format(new Date());
		 			} catch (Exception ex) {

		 			}
		 		}
	   			// The stamp is taken once, so one auto-log file is used per setLogInfo call;
	   			// without autoLog, fileAutoLog keeps its earlier value, which may be null.
	   			fileAutoLog = stamp + logName + ".log";
	    	}

	  }

	  public ArrayList encodeText(String input) {
			ArrayList textForms = new ArrayList();
			String user;
			int punkt;
			Color colorText = null;
			// Attribut setzen!
			SimpleAttributeSet currentAtt = attr;
			String text = input;
			int timeLength = 0;
			// A leading "--" marks a system line: the two characters are cut from the text but
			// kept as the prefix run, which is styled with systemAttr.
			if (input.startsWith("--")) {
				// Systemmeldung
				currentAtt = systemAttr;
				timeLength = 2;
				text = input.substring(timeLength);
			} else {
				// When time display is on, each line is taken to start with a timestamp as long as
				// DateTime()'s current output; shorter lines are returned as one plain run.
				timeLength = master.localCmd.lDisplayTime ? master.localCmd.DateTime().length() : 0;
				if (input.length() < timeLength) {
		  			textForms.add(new TextForm(input,currentAtt));
		  			return textForms;
				}
				text = input.substring(timeLength);
				punkt = text.indexOf(" ");
				int pos2 = text.indexOf(":");
				// The speaker ends at the first space or the first colon, whichever comes earlier:
				// in "Anna: hi" the colon at 4 beats the space at 5, giving "Anna". If there is no
				// space, the whole text becomes the name.
				if (pos2 < punkt && pos2 > -1) {
					punkt = pos2;
				}
				user = text;
				if (punkt > 0) {
					user = text.substring(0,punkt).trim();
				}
				if (user.startsWith("--")) {
					// Systemmeldung
					currentAtt = systemAttr;
				} else {
					// When the colour manager knows the speaker, the whole line uses userAttr
					// recoloured to that colour; otherwise it keeps attr.
					colorText = VampireColorManager.getInstance().colorize(user);
					if (colorText != null) {
						currentAtt = userAttr;
						StyleConstants.setForeground(userAttr,colorText);
					}
				}
			}

	 		// The prefix (timestamp or "--") becomes the first run, styled like the rest of the
	 		// line.
	 		String startText = input.substring(0,timeLength);
	 		TextForm oldTextFoms = new TextForm(startText,currentAtt);
	 		String texts[] ,sentence;
	 		Iterator it;
	 		int wordCount,idxStart;
	 		AttributeSet attrs;

		switch (encodeTextMode) {
			case ENCODE_WORD:
				textForms.add(oldTextFoms);
				// text.split returns no words only when the text is made of spaces alone; such
				// text is then appended to the prefix run unchanged.
				texts = text.split(" ");
				wordCount = texts.length;
				if (wordCount == 0) {
					oldTextFoms.addText(text);
				} else {
					for (int i = 0; i < wordCount; i++) {
						attrs = getAttributeSet(texts[i]);
						if (attrs == null) {
							// Nichts gefunden
							attrs = currentAtt;
						}
						sentence = " ";
						if (i == 0) {
							// Erstes Wort
							sentence = "";
						}
						// Attributes are compared by reference, so neighbouring words with the
						// line's own style merge into one run, while each URL gets a fresh set and
						// never merges with another.
						if (attrs == oldTextFoms.getAtt()) {
							// Attribute gleich
							oldTextFoms.addText(sentence + texts[i]);
						} else {
							// Before a specially styled word, the separating space is emitted as
							// its own run in the line style, so highlights and links do not
							// include it. Example: "hi :) you" gives "hi", " ", the smiley run
							// ":)", then " you".
							if (attrs != currentAtt) {
								// Sonderattribut: Trenner mit Standardattribut
								textForms.add(new TextForm(sentence,currentAtt));
								sentence = "";
							}
							oldTextFoms = new TextForm(sentence + texts[i],attrs);
							textForms.add(oldTextFoms);
						}
					 }
				}
				break;
			case ENCODE_CHAR:
				// The whole text starts as one run in the line style. Each pattern (three URL
				// patterns, then the smileys and keywords) splits only the runs still in that
				// style, so text claimed by an earlier pattern is never matched again.
				textForms.add(new TextForm(text,currentAtt));
				ArrayList allAttributes = new ArrayList();
				// URL-Muster
				allAttributes.add(new TextForm("(?i:http)://[^\\s]+\\s?",null,true));
				allAttributes.add(new TextForm("(?i:https)://[^\\s]+\\s?",null,true));
				allAttributes.add(new TextForm("(?i:ftp)://[^\\s]+\\s?",null,true));
				allAttributes.addAll(attributes);
				it = allAttributes.iterator();
				TextForm form, sentenceForm;
				while (it.hasNext()) {
					form = (TextForm)it.next();
					ArrayList temp = new ArrayList();
					Iterator itText = textForms.iterator();
					while (itText.hasNext()) {
						sentenceForm = (TextForm)itText.next();
						if (sentenceForm.getAtt() == currentAtt) {
							if (form.regExp) {
								//Regular Expression
								Pattern p = Pattern.compile(form.getText());
								String currText = sentenceForm.getText();

								Matcher m = p.matcher(currText);

								idxStart = 0;
								while (m.find()) {
									String startStr = currText.substring(idxStart,m.start());
									String middleStr = currText.substring(m.start(),m.end());
									idxStart = m.end();
									if (middleStr.length() > 0 && middleStr.charAt(middleStr.length() - 1) == ' ') {
										middleStr = currText.substring(m.start(),m.end() - 1);
										idxStart--;
									}
									if (startStr.length() > 0) {
										temp.add(new TextForm(startStr,currentAtt));
									}
									AttributeSet attr = form.getAtt();
									// A null attribute marks the built-in URL patterns, which get
									// an underlined blue set that stores the URL as HREF for
									// mouseClicked.
									if (attr != null) {
										temp.add(new TextForm(middleStr,form.getAtt()));
									} else {
										SimpleAttributeSet linkAttrs = new SimpleAttributeSet();
										StyleConstants.setUnderline(linkAttrs,true);
										StyleConstants.setForeground(linkAttrs,Color.BLUE);
										linkAttrs.addAttribute(HTML.Attribute.HREF,middleStr);
										temp.add(new TextForm(middleStr,linkAttrs));
									}
								}
								// The original run object is reused for the text after the last
								// match and kept only if that text is non-empty.
								String endStr = currText.substring(idxStart);
								sentenceForm.setText(endStr);
								if (endStr.length() > 0) {
									temp.add(sentenceForm);
								}
							} else {
								// Plain keywords match case-sensitively anywhere in the text (word
								// mode compares whole words ignoring case). Each occurrence splits
								// the run, and the search continues in the rest: "a :) b :)" gives
								// "a ", ":)", " b ", ":)".
								idxStart = 0;
								while (idxStart > -1) {
									String currText = sentenceForm.getText();
									idxStart = currText.indexOf(form.getText());
									if (idxStart > -1) {
										String startStr = currText.substring(0,idxStart);
										String middleStr = currText.substring(idxStart,idxStart + form.getText().length());
										String endStr = currText.substring(idxStart + form.getText().length());
										temp.add(new TextForm(startStr,currentAtt));
										temp.add(new TextForm(middleStr,form.getAtt()));
										sentenceForm.setText(endStr);
									} else {
										if (sentenceForm.getText().length() > 0) {
											temp.add(sentenceForm);
										}
									}
								}
							}
						} else {
							temp.add(sentenceForm);
						}
					}
					// The split list becomes the input for the next pattern.
					textForms = temp;
				}
				textForms.add(0,oldTextFoms);
				break;
		}

  		return textForms;
	}

	 /**
	  * Returns the attributeSet which is related to word
	  *
	  * @param word
	  * @return AttributeSet
	  */
	 private AttributeSet getAttributeSet(String word) {
		 // URLs are checked before configured entries; plain entries must equal the whole word
		 // ignoring case, and regex entries must match the whole word. A null result means the
		 // word has no special style.
		 if (word.matches("(?i:http)://[^\\s]+\\s?") || word.matches("(?i:https)://[^\\s]+\\s?") || word.matches("(?i:ftp)://[^\\s]+\\s?")) {
			 SimpleAttributeSet attrs = new SimpleAttributeSet();
			 StyleConstants.setUnderline(attrs,true);
			 StyleConstants.setForeground(attrs,Color.BLUE);
			 attrs.addAttribute(HTML.Attribute.HREF,word);
			 return attrs;
		 }
		 TextForm form;
		 Iterator it = attributes.iterator();
		while (it.hasNext()) {
			form = (TextForm)it.next();
			if (!form.regExp) {
				if (form.getText().equalsIgnoreCase(word)) {
					return form.getAtt();
				}
			} else {
				if(word.matches(form.getText())) {
					return form.getAtt();
				}
			}
		}
		return null;
	}

	/**
	 * Returns a TextForm which is related to number id.
	 */
	 private TextForm build(int id) {
		 try {
			 // Fields of "keywordVamp-<id>": 0 is the text or pattern, 1 the regex flag (false by
			 // default), 2 the foreground, 3 the background, 4 the style letters.
			 if (Vampire.cfg.getParameter("keywordVamp-" + id) == null) {
				 return null;
			 }
			 SimpleAttributeSet color = new SimpleAttributeSet();
			 String code = Vampire.cfg.getParameter("keywordVamp-" + id,0);
			 boolean regexp = Vampire.cfg.getBooleanParameter("keywordVamp-" + id,1,false);
			 StyleConstants.setBold(color,true);
			 if (Vampire.cfg.getParameter("keywordVamp-" + id,2) != null) {
				 StyleConstants.setForeground(color,VampireColorManager.decodeColor(Vampire.cfg.getParameter("keywordVamp-" + id,2)));
			 }
			 if (Vampire.cfg.getParameter("keywordVamp-" + id,3) != null) {
				 StyleConstants.setBackground(color,VampireColorManager.decodeColor(Vampire.cfg.getParameter("keywordVamp-" + id,3)));
			 }
			 if (Vampire.cfg.getParameter("keywordVamp-" + id,4) != null) {
				 String param = Vampire.cfg.getParameter("keywordVamp-" + id,4);
				 // Attribut - Proporties abfragen
				 StyleConstants.setUnderline(color,param.indexOf("u")>-1);
				 StyleConstants.setStrikeThrough(color,param.indexOf("s")>-1);
				 StyleConstants.setBold(color,param.indexOf("b")>-1);
				 StyleConstants.setItalic(color,param.indexOf("i")>-1);
			 }
			 return new TextForm(code,color,regexp);
		 } catch (Exception e) {
			 return null;
		 }
	 }

/**
 * A piece of text with its attributes; the text may be a regular expression.
 */
	 private class TextForm {
		 /**
		  * A StringBuffer, so a run can grow in place (word merging) or be replaced with its
		  * remaining text (match splitting); for pattern entries it holds the pattern.
		  */
		 private StringBuffer text;
		 /**
		  * For pattern entries a null value marks a URL pattern that encodeText turns into a link.
		  */
		 private AttributeSet att = null;
		 private boolean regExp;

		 public boolean isRegExp() {
			 return this.regExp;
		 }

		 public AttributeSet getAtt() {
		 	return att;
		 }

		 public void setAtt(SimpleAttributeSet att) {
		 	this.att = att;
		 }

		public String getText() {
			return text.toString();
		}

		public void addText(String text) {
			this.text.append(text);
		}

		public void setText(String text) {
			this.text = new StringBuffer(text);
		}

		public TextForm(String txt,AttributeSet at) {
			this(txt,at,false);
		}

		public TextForm(String txt,AttributeSet at,boolean regExp) {
			this.text = new StringBuffer(txt);
			this.att = at;
			this.regExp = regExp;
		}
	}

	 /**
	  * Define a encodeTextMode.
	  *
	  * @param encodeTextMode
	  * @see #ENCODE_WORD
	  * @see #ENCODE_CHAR
	  */
	 public void setEncodeTextMode(int encodeTextMode) {
		 // Only ENCODE_WORD and ENCODE_CHAR produce runs in encodeText; any other value makes it
		 // return no text for a line.
		 this.encodeTextMode = encodeTextMode;
	 }

	 public void format() {
		 String text = this.getText();
		 if (text != null && text.length() > 0) {
			 // The whole text goes back through appendText, so the current highlighting and
			 // matching mode are applied again; unlike cleanText, this neither writes the log nor
			 // resets logStartPoint.
			 setText("");
			 append(text);
		 }
	 }
}
