/*
 * Runs a questionnaire as a dialog, one question at a time. setUmfrage loads a vector whose first
 * element carries the headline and whose other elements are per-question arrays of text, type and
 * answer. setupFrage picks the current question, sizes the dialog and either restores the saved
 * text input or prepares checkbox rows. paint draws the question, and mouseDown toggles checkbox
 * answers. WEITER and ZURÜCK move curFrage, with WEITER advancing only after saveInput accepts the
 * answer. Once curFrage passes the last question, the whole question vector is sent in a data
 * object built by master.makeData(961). Typed text is kept per question in static save slots
 * shared by all instances and mirrored to the InputStats entry stored under this tool's toString
 * key.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.base.Client;
import de.daltatra.client.base.InputStats;
import de.daltatra.client.base.ListenerManager;
import de.daltatra.client.events.ButtonListener;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.MessageListener;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.InputRec;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * DialogWerkzeug fuer Umfragen: zeigt die Fragen nacheinander an und
 * sendet die Antworten am Ende ab.
 */
public class UmfrageTool extends DialogTool implements ButtonListener, DialogListener, InputRec
{

  /**
   * Each element is an Object array: [0] question text, [1] type string, [2] answer; the answer is
   * overwritten in place and sent back with the vector.
   */
  public Vector fragen = new Vector();
	int curFrage = 0;
	/**
	 * Vertical pixel pitch of one checkbox row; paint, the mouseDown hit test and the height in
	 * setupFrage all rely on the same value.
	 */
	final static int ABSTAND = 29;

  Font headFont = new Font("TimesRoman", Font.BOLD, 18);
  Font typFont = new Font("TimesRoman", Font.BOLD, 22);
  Font nameFont = new Font("TimesRoman", Font.BOLD, 16);
  Font textFont = new Font("TimesRoman", Font.BOLD, 12);

  // Bilder des DialogTools
  Image images[];
  Image rawImages[];
  Color shadowColor = new Color(0,0,0,128);
  Color fieldBg = new Color(100,100,200,128);
  Color fieldBgD = new Color(150,100,100,128);

  TextRectangle  textRect = new TextRectangle();
  TextRectangle  trDisp = new TextRectangle();
  MessageListener messageListener = null;
  Image checkImg[];

  int selected = 2;
  String toText = "";
  String delTime = "";
  /**
   * When true, mouseDown does not trigger master.repaint.
   */
  public boolean dispMode = false;
  public boolean viewMode = false;
  
  /**
   * Konstruktor
   *
   * @param    images              Set von Bildern fuer dieses Tool
   */
  public UmfrageTool(Image images[], String headLine, int x, int y, int w, int h)
  {
    // The dialog is made 36 pixels taller than the requested height.
    super(x, y, w, h + 36);
    this.images = images;
    this.headLine = headLine;
    setDialogListener(this);
    textRect.setRect(new Rectangle(20, 48, w - 40, 24));
    textRect.setText("");
    // Slots 1 and 2 are preset to mode 1 with maximum lengths 10 and 255; saveInput(0) then copies
    // the current InputStats state into slot 0, creating the entry first if absent.
    setInput(1, 0, 1, 10, "");
    setInput(2, 0, 1, 255, "");
    saveInput(0);
    setHighlight(true);
  }

  public void setMessageListener(MessageListener ml)
  {
    messageListener = ml;
  }

	public void construct(Client master)
  {
    super.construct(master);
    String bNam[] = {"nocheck.png", "check.png", "select.png"};
    this.checkImg = ImageStore.readImageSet("gameListTitle2", "treePics/", bNam);
  }

  public void setUmfrage(Vector v)
  {
    this.fragen = new Vector();
    // first entry: headline
    // all others:
    // 0   Fragetext
    // 1   Fragenart
    // 2   Antwort
    System.out.println("umfrage: "+v.size());
    // Every slot used so far is reset to empty text with the cursor at 0, so answers from an
    // earlier survey do not reappear; mode and length stay. The arrays are static, so this clears
    // them for every instance.
    for(int s = 0; s < savText.length; s++)
    {
      if(savText[s] != null)
      {
        savText[s] = "";
        savPos[s] = 0;
      }
    }
    // Element 0 supplies the headline at index 1 and is not added to fragen, so question indexes
    // start at 0: a vector of size 4 yields 3 questions.
    Object entry[] = (Object[]) v.elementAt(0);
    setHeadLine(entry[1].toString());
    for(int i = 1; i < v.size(); i++)
    {
      fragen.addElement(v.elementAt(i));
    }
    curFrage = 0;
  }

	/**
	 * Slots are indexed by question number, so the question index must stay below 40.
	 */
	static int savLen[] = new int[40];
	static int savMode[] = new int[40];
	static int savPos[] = new int[40];
	static String savText[] = new String[40];
  Object frage[];

  public void setInput(int sav, int pos, int mode, int len, String lin)
  {
  	savPos[sav] = pos;
  	savMode[sav] = mode;
  	savLen[sav] = len;
  	savText[sav] = lin;
  }

  public void saveInput(int sav)
  {
    // Reads the map again after the put so ist is non-null, then copies cursor, mode, maximum
    // length and line into the slot.
    InputStats ist = (InputStats)ListenerManager.inputs.get(this.toString());
    if(ist == null)
    {
    	ListenerManager.inputs.put(this.toString(), new InputStats());
    }
    ist = (InputStats)ListenerManager.inputs.get(this.toString());
    savPos[sav] = ist.inputPos;
    savMode[sav] = ist.inputMode;
    savLen[sav] = ist.inputMaxLength;
    savText[sav] = ist.inputLine;
  }

  public void loadInput(int sav, TextRectangle tr)
  {
    InputStats ist = (InputStats)ListenerManager.inputs.get(this.toString());
    if(ist == null)
    {
    	ListenerManager.inputs.put(this.toString(), new InputStats());
    }
    ist = (InputStats)ListenerManager.inputs.get(this.toString());
    // A slot never written gets empty text and a maximum length of 40 before it is pushed into
    // InputStats.
    if(savText[sav] == null)
    {
    	savText[sav] = "";
    	savLen[sav] = 40;
    }
		ist.inputPos = savPos[sav];
		ist.inputMode = savMode[sav];
		ist.inputMaxLength = savLen[sav];
		ist.inputLine = savText[sav];
    // Shows the text with a "|" caret at the cursor: line "abc" at position 1 displays "a|bc"; the
    // position must lie within the line length.
    tr.setText(ist.inputLine.substring(0, ist.inputPos)+"|"+
    					 ist.inputLine.substring(ist.inputPos));
  }

  /**
   * Zeroes the shared InputStats entry only; the save slots are left as they are.
   */
  public void resetInput()
  {
    InputStats ist = (InputStats)ListenerManager.inputs.get(this.toString());
    if(ist == null)
    {
    	ListenerManager.inputs.put(this.toString(), new InputStats());
    }
    ist = (InputStats)ListenerManager.inputs.get(this.toString());
		ist.inputPos = 0;
		ist.inputMode = 0;
		ist.inputMaxLength = 0;
		ist.inputLine = "";
  }

  /**
   * Calls when inputLine has changed
   */
  public void inputChange(String inp)
  {
    textRect.setText(inp);
    // Every change is stored in the current question's slot, which saveInput() later reads as the
    // answer.
    saveInput(curFrage);
    master.repaint();
  }

  /**
   * Calls when enter was typed
   */
  public void inputSubmit(String inp)
  {
  }

  public void getChat(String inp, String sender, int playing, int privateChat)
  {
  }

  public void getStimmung(Integer laune, String sender, int playing)
  {
  }

  /**
   * User klickte (down) an Position (mx, my)
   *
   * @param    mx                  Mouse x position
   * @param    my                  Mouse y position
   */
  public void mouseDown(int mx, int my)
  {
  	// Top of the first answer row, 8 pixels below the question text; paint uses the same formula,
  	// so hit areas line up with the drawn boxes.
  	int botOff = fragenRect.y + fragenRect.height + 8;
  	String fragenTyp = frage[1].toString();
  	String fragenAnswer = frage[2].toString();
		if(fragenTyp.startsWith("Check"))
		{
			// Check types hold an operator at index 5 and a one-digit count at index 6; option
			// labels start at index 8 and are separated by '|', while the answer is a
			// comma-separated list of option indexes.
			StringTokenizer st = new StringTokenizer(fragenTyp.substring(8), "|");
			StringTokenizer fa = new StringTokenizer(fragenAnswer, ",");
			// An empty answer gives a zero-length array, so no option counts as selected.
			int wa[] = new int[fa.countTokens()];
			for(int i = 0; i < wa.length; i++)
			{
				wa[i] = Integer.parseInt(fa.nextToken());
			}
			int i = 0;
			while(st.hasMoreTokens())
			{
				String wahl = st.nextToken();
				boolean isOn = false;
				for(int u = 0; u < wa.length; u++)
				{
					if(wa[u] == i)
						isOn = true;
				}
				// Hit test: the checkbox column between x 15 and 35 and the ABSTAND-high band of
				// option i.
				if(mx > 15 && mx < 35 &&
					 my > botOff + i * ABSTAND && my < botOff + i * ABSTAND + ABSTAND)
				{
					// Rebuilds the answer from all selected indexes except i, each prefixed by a
					// comma, then appends i if it was off, so the click toggles it. For example,
					// answer "0,2" and a click on row 2 gives ",0", stripped to "0"; a click on
					// row 1 gives ",0,2,1", stripped to "0,2,1".
					frage[2] = "";
					System.out.println("i"+i);
					for(int f = 0; f < wa.length; f++)
					{
						if(wa[f] != i)
						{
							if(fragenTyp.startsWith("Check=1"))
								frage[2] = ""+wa[f];
							else
								frage[2] = frage[2] + "," + wa[f];
						}
					}
					if(!isOn)
					{
						frage[2] = frage[2] + "," + i;
					}
					// comma ganz vorne
					if(frage[2].toString().length() > 1)
						frage[2] = frage[2].toString().substring(1);
					// Only the first matching row is toggled.
					break;
				}
				i++;
			}
			System.out.println("Frage: "+frage[2]);
		}
		this.validate();
    if(!dispMode)
      master.repaint();
    // DialogTool gets the click after the answer has been updated.
    super.mouseDown(mx, my);
  }

  public void afterAdd(int id)
  {
    // The question must be set up before DialogTool finishes adding, since setupFrage sets the
    // height and buttons.
    setupFrage();
    super.afterAdd(id);
  }

  public void setupButtons()
  {
	  removeAllTextButtons();
  	// WEITER shows while a question is current, ZURÜCK only after the first question, and
  	// ABBRECHEN always.
  	if(fragen.size() > curFrage)
  		addTextButton("WEITER", width - 105);
  	if(curFrage > 0)
  		addTextButton("ZURÜCK", width - 205);
  	addTextButton("ABBRECHEN", 15);
  }

  public void setActive(boolean active)
  {
    if(active)
    {
    	setupFrage();
    }
    super.setActive(active);
  }

  public void dialogSelect(String what)
  {
  	if(what.equals("WEITER"))
  	{
  		// An answer rejected by saveInput() keeps the dialog on the same question.
  		if(saveInput())
  			curFrage++;
  	}
  	if(what.equals("ZURÜCK"))
  	{
  		curFrage--;
  		if(curFrage < 0) curFrage = 0;
  	}
  	// ABBRECHEN closes without sending. Any other command reactivates the dialog, which reruns
  	// setupFrage for the new index, until curFrage reaches the question count and the answers are
  	// sent.
  	if(what.equals("ABBRECHEN"))
  	{
  		setActive(false);
  	}
  	else
  	{
	  	setActive(curFrage < fragen.size());
	  	if(curFrage >= fragen.size())
	  	{
				System.out.println("Sending away fragen");
		  	Data dat = master.makeData(961);
		  	dat.v.addElement(fragen);
		  	master.sendDataObject(dat);
		  	return;
	  	}
  	}
  }

  public boolean saveInput()
  {
  	// Text and Number take the current slot text as the answer when it is non-empty; Number also
  	// requires it to parse as an int, and the text is already stored in frage[2] before that
  	// check.
  	String fragenTyp = frage[1].toString();
  	String w = savText[curFrage];
  	if(fragenTyp.equals("Text") &&
  		 w.length() > 0)
  	{
  		frage[2] = w;
  		return true;
  	}
  	if(fragenTyp.equals("Number") &&
  		 w.length() > 0)
  	{
  		frage[2] = w;
  		try
  		{
        System.out.println("TR:"+w);
        int i = Integer.parseInt(w);
  			return true;
  		}
  		catch(Exception ex)
  		{
  			ex.printStackTrace();
  			return false;
  		}
  	}
		if(fragenTyp.startsWith("Check") && frage[2] != null)
		{
			StringTokenizer fa = new StringTokenizer(frage[2].toString(), ",");
			int anz = fa.countTokens();
			// Compares the number of chosen indexes with the digit: type "Check>0" with answer
			// "1,3" gives 2 > 0 and passes, while "Check=1" with answer "2" passes because exactly
			// one index is chosen.
			int toAnz = Integer.parseInt(""+fragenTyp.charAt(6));
			if(fragenTyp.charAt(5) == '=' && anz == toAnz) return true;
			if(fragenTyp.charAt(5) == '>' && anz > toAnz) return true;
			if(fragenTyp.charAt(5) == '<' && anz < toAnz) return true;
			return false;
		}
		// Any other type, or empty text, never lets the dialog advance.
		return false;
  }

	public void setupFrage()
	{
		fragenRect = new Rectangle(15, 50, width - 30, 0); 
		// Past the last question, frage keeps pointing at the previous question.
		if(curFrage >= fragen.size()) return;
		frage = (Object[]) fragen.elementAt(curFrage);
		String fragenTyp = frage[1].toString();
 		// The font is set before measuring so trDisp.getHeight matches the nameFont text that
 		// paint draws.
 		master.getOffScreenGraphics().setFont(nameFont);
		trDisp.setText(frage[0].toString());
		trDisp.setRect(fragenRect);
		trDisp.setGraphics(master.getOffScreenGraphics());
		fragenRect.height = trDisp.getHeight() + 6;
		System.out.println("FragenHeight: "+fragenRect.height);
    // A base of 120 pixels plus the question text, then ABSTAND per option or 32 for the input
    // field: text height 30 (36 with padding) and three options give 36 + 120 + 87 = 243.
    height = (fragenRect.height + 120);
		if(fragenTyp.startsWith("Check"))
		{
			StringTokenizer st = new StringTokenizer(fragenTyp.substring(8), "|");
			height += st.countTokens() * ABSTAND;
		}
		else
		{
			// Text and Number questions restore their slot into textRect, with the caret.
			loadInput(curFrage, textRect);
			height += 32;
		}
		setupButtons();
	}

	Rectangle fragenRect = new Rectangle(0, 0, 0, 0);

  public void paint(Graphics g)
  {
  	int center = 10 + (width - 20)/2;
    super.paint(g);
    Font f = g.getFont();
  	g.setFont(nameFont);
  	trDisp.setGraphics(g);
  	// paint remeasures with 4 pixels of padding, and mouseDown reads this updated rectangle, so
  	// click rows follow the drawn rows.
  	fragenRect.height = trDisp.getHeight() + 4;
  	trDisp.paint();
  	int botOff = fragenRect.y + fragenRect.height + 8;
  	g.setFont(ImageStore.normFont);
  	String fragenTyp = frage[1].toString();
  	String fragenAnswer = frage[2].toString();
  	if(fragenTyp.equals("Text") || fragenTyp.equals("Number"))
  	{
  		g.setColor(Color.black);
	  	// Two nested frames, 4 and 6 pixels outside the input field.
	  	g.drawRect(16, botOff - 4, width - 40 + 8,
	  				  	         this.textRect.rect.height + 8);
	  	g.drawRect(14, botOff - 6, width - 40 + 12,
	  				  	         this.textRect.rect.height + 12);
	    this.textRect.rect.y = botOff;
	    this.textRect.rect.width = width - 30;
	    this.textRect.setGraphics(g);
	    this.textRect.paint();
  	}
		if(fragenTyp.startsWith("Check"))
		{
			StringTokenizer st = new StringTokenizer(fragenTyp.substring(8), "|");
			StringTokenizer fa = new StringTokenizer(fragenAnswer, ",");
			int wa[] = new int[fa.countTokens()];
			int i = 0;
			while(fa.hasMoreTokens())
			{
				wa[i] = Integer.parseInt(fa.nextToken());
				i++;
			}
			i = 0;
			while(st.hasMoreTokens())
			{
				String wahl = st.nextToken();
				boolean isOn = false;
				for(int u = 0; u < wa.length; u++)
				{
					if(wa[u] == i)
						isOn = true;
				}
				// checkImg index 1 marks a selected option and index 0 an unselected one.
				g.drawImage(checkImg[isOn ? 1 : 0], 15, botOff + i * ABSTAND, null);
				TextRectangle textRect = new TextRectangle();
				// Each label gets a 44-pixel box right of its checkbox, starting 2 pixels above
				// the row.
				textRect.setRect(new Rectangle(40, botOff + i * ABSTAND - 2, width - 70, 44));
				textRect.setGraphics(g);
				textRect.setText(wahl);
				textRect.paint();
				i++;
			}
		}

    // Restores the caller's font and resets the clip to 1024 by 768.
    g.setFont(f);
    g.setClip(0, 0, 1024, 768);
  }
}
