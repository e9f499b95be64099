/*
 * A dialog for composing a command statement: the user steps through a list of commands with an
 * up/down image, picks an editable part of the current statement, types its value into a text
 * field, and sends the command and filled-in statement with ABSENDEN. The commands and statement
 * arrays run in parallel and are both indexed by curCommand, and setStatements marks every part
 * beginning with "???" as editable. Keyboard input lives in an InputStats entry keyed by this
 * object's toString(), and the static save slots copy it out and back so the field's text survives
 * switching selection and activation. In display mode the field cannot be selected and a LÖSCHEN
 * button replaces ABSENDEN.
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

public class DataBaseTool extends DialogTool implements ButtonListener, DialogListener,InputRec
{

	String headLine = "";
	Font headFont = new Font("TimesRoman", Font.BOLD, 18);
	Font typFont = new Font("TimesRoman", Font.BOLD, 22);
	Font nameFont = new Font("TimesRoman", Font.BOLD, 16);
	Font textFont = new Font("TimesRoman", Font.BOLD, 12);
	Image[] slideImgs;
	Image[] rawImgs;
	Color shadowColor = new Color(0, 0, 0, 128);
	Color fieldBg = new Color(100, 100, 200, 128);
	Color fieldBgD = new Color(150, 100, 100, 128);

	TextRectangle textRect = new TextRectangle();
	MessageListener messageListener = null;
	
	/**
	 * Default statements; each row is split into parts drawn one per 12-pixel line, with "???"
	 * marking a value still to be filled in.
	 */
	String[][] statement = {{"Die Bürger der Stadt", "???", "erhalten jeweils", "???", "Gold."}
								,{"Die Bürger der Stadt", "???", "erhalten jeweils", "???", "Gold."}
								,{"Der User", "???", "wird zum Bürgermeister", "ernannt."}
	};
	/**
	 * Starts empty, so mouseDown resets statementSel to -1 and no part can be selected until
	 * setStatements builds one flag per part.
	 */
	boolean[][] statementEdit = {}; 
	String[][] commands = {{"GO_STADT", "Goldvergabe (Städte)"}
							,{"GO_BRG", "Goldvergabe (Bürger)"}
							,{"BGM_SET", "Bürgermeister setzen"}
		};

	/**
	 * Index into both commands and statement; mouseDown clamps it to the range of commands.
	 */
	int curCommand = 0;
	/**
	 * Which input slot the field edits: 2 is the text field, 1 is the slot restored on activation.
	 */
	int selected = 2;
	String toText = "";
	String delTime = "";
	Image[] toolImg;
	public boolean dispMode = false;	//Nur zur Anzeige ?
	public boolean viewMode = false;
	
	public DataBaseTool(Image[] imgs, String headline, int ax, int ay, int awidth, int aheight)
	{
		super(ax, ay, awidth, aheight+36);	//Platz für 1 Button unten
		this.slideImgs = imgs;
		
		setHeadLine(headline);
		setDialogListener(this);
		textRect.setRect(new Rectangle(20, 228, width-40, 20));
		textRect.setText("");
		// Slots 1 and 2 start in mode 1 with maximum lengths 10 and 255, while slot 0 snapshots
		// whatever InputStats this dialog already had.
		setInput(1, 0, 1, 10,"");
		setInput(2, 0, 1, 255,"");
		saveInput(0);

		String[] tool = {"updown.gif"};
		toolImg = ImageStore.readImageSet("toolPics2", "toolPics/", tool);
		setHighlight(true);
		
	}

	public void setMessageListener(MessageListener listener)
	{
		messageListener = listener;
	}

	public void construct(Client ma)
	{
		super.construct(ma);
	}
	
//"=============Schreibinput"---------------------------------------------------------------------------------
	static int savLen[] = new int[4], savMode[] = new int[4], savPos[] = new int[4];
	static String savText[] = new String[4];


	public void setInput(int slot, int apos, int amode, int alen, String atext)
	{

		savPos[slot] = apos;
		savMode[slot] = amode;
		savLen[slot] = alen;
		savText[slot] = atext;

	}

	/**
	 * Copies the live InputStats for this dialog into a slot, registering an empty InputStats
	 * under toString() first if none exists.
	 */
	public void saveInput(int slot)
	{

		InputStats is = (InputStats) ListenerManager.inputs.get(this.toString());
		if (is == null)
		{
			ListenerManager.inputs.put(this.toString(), new InputStats());
		}
		is = (InputStats) ListenerManager.inputs.get(this.toString());

		savPos[slot] = is.inputPos;
		savMode[slot] = is.inputMode;
		savLen[slot] = is.inputMaxLength;
		savText[slot] = is.inputLine;

	}

	/**
	 * Reverse of saveInput: restores a slot into the live InputStats, so later typing continues
	 * from the saved position, mode, length and text.
	 */
	public void loadInput(int slot)
	{

		InputStats is = (InputStats) ListenerManager.inputs.get(this.toString());
		if (is == null)
		{
			ListenerManager.inputs.put(this.toString(), new InputStats());
		}
		is = (InputStats) ListenerManager.inputs.get(this.toString());

		is.inputPos = savPos[slot];
		is.inputMode = savMode[slot];
		is.inputMaxLength = savLen[slot];
		is.inputLine = savText[slot];

	} 

	/**
	 * Clears the live input to position 0, mode 0, length 0 and empty text, and leaves the save
	 * slots untouched.
	 */
	public void resetInput()
	{

		InputStats is = (InputStats) ListenerManager.inputs.get(this.toString());
		if (is == null)
		{
			ListenerManager.inputs.put(this.toString(), new InputStats());
		}
		is = (InputStats) ListenerManager.inputs.get(this.toString());
		
		is.inputPos = 0;
		is.inputMode = 0;
		is.inputMaxLength = 0;
		is.inputLine = "";

	}

	/**
	 * With slot 2 selected, the typed text becomes the field text and toText and is saved. With
	 * slot 1 selected, the field instead shows slot 2's stored text while the live input is saved
	 * into slot 1.
	 */
	public void inputChange(String inp)
	{
		System.out.println("Received an INPUUUUUT: "+inp);
		
		if (this.selected == 1)
		{
			this.textRect.setText(savText[2]); 
			this.saveInput(1); 
		}

		if (this.selected == 2)
		{
				this.toText = inp;
				this.textRect.setText(inp);
				this.saveInput(2); 
		}
		
		this.validate(); 
	}

	public void inputSubmit(String inp)
	{
	}

	public void getChat(String inp, String sender, int playing, int typ){}
	public void getStimmung(Integer index, String sender, int playing){}
//-----------------------------------------------------------------------------------

	int stYPos = 50;
	int statementSel = -1;
	
	public void mouseDown(int mx, int my)
	{

		requestFocus();

		//Wenn Statement-Position, statement auswählen
		if (my>stYPos && my<(stYPos+(statement[curCommand].length*12)))
		{
			int se = (my-stYPos)/12;
			statementSel = se;
			if (curCommand >= statementEdit.length || !statementEdit[curCommand][se])
				statementSel = -1;
		}
				
		//Wenn Typ up/down
		if (mx<56 && my>186 && my<222)
		{
			int se = (my-186)/18;
			
			statementSel = -1;
			if (se==0)
				curCommand--;
			if (se==1)
				curCommand++;

			if (curCommand<0) curCommand=0;
			if (curCommand>=commands.length) curCommand = commands.length-1;

		}
		
		
		if (!this.dispMode)
		{
			System.out.println("MouseDown "+mx+","+my);
			// Any click below y 40 saves slot 1 if it was being edited and switches editing to
			// slot 2, after which the field shows slot 2's text.
			if (my > 40) { if (this.selected == 1) saveInput(1); this.selected = 2; this.loadInput(2);}
			textRect.setText(savText[2]);
		}
		
		this.validate();
		master.repaint();
	}

	public void afterAdd(int id)
	{
		// Positive x values put the buttons at fixed offsets from the left, with SETZEN to the
		// left of ABSENDEN.
		addTextButton("ABSENDEN", width - 140);
		addTextButton("SETZEN", width - 240);

		super.afterAdd(id);
	}

	public void setActive(boolean e)
	{

		// Deactivating clears the live input; activating restores slot 1 and makes it the edited
		// slot.
		if (e == false)
			resetInput();
		else
		{
			loadInput(1);
			selected = 1;
		}
		
		master.to.setActive(9111, e);

		super.setActive(e);
	}
	
	public void setStatements(String[][] acommands, String[][] astatement)
	{
		commands = acommands;
		statement = astatement;
		
		// Rebuilds the editable flags so each one lines up with a part of astatement. Because
		// curCommand indexes commands and statement alike, the two arrays need matching lengths.
		statementEdit = new boolean[statement.length][];
		for(int f=0;f<astatement.length;f++)
		{
			statementEdit[f] = new boolean[astatement[f].length];
			for (int g=0;g<astatement[f].length;g++)
			{
				statementEdit[f][g] = statement[f][g].startsWith("???");
			}
				
		}
		
		
	}


	public void dialogSelect(String name)
	{

		if (name.equals("ABSENDEN"))
		{
			// Deactivates first, which resets the live input, then sends a Data built by
			// master.makeData(951) carrying the command key and the whole statement array of the
			// current command.
			this.setActive(false);
			//Debug
			System.err.println("Test-"+statement[curCommand]);
			
			//Versenden
			Data dat = master.makeData(951);
			dat.v.addElement(commands[curCommand][0]);
			dat.v.addElement(statement[curCommand]);
			master.sendDataObject(dat);
			
		}

		if (name.equals("SETZEN"))
		{
			// nur setzen, wenn ein editierbarer Teil ausgewählt ist
			if (statementSel >= 0)
				statement[curCommand][statementSel] = savText[2];
			
			// After any copy, slot 2 is cleared to mode 1 with maximum length 255, the live input
			// is reset, and the empty slot is loaded, so typing starts over for the next part.
			textRect.setText("");
			setInput(2, 0, 1, 255, "");
		
			resetInput();
		
			loadInput(2);
		}
	}

	public void setViewOnly(boolean state)
	{
		this.viewMode = state;
		if (state)
		{
			// Turning view-only on removes every dialog button; turning it off does not add them
			// back.
			removeAllTextButtons();
		}
	}
	

	
	/**
	 * Replaces the buttons: display mode stores at in delTime and offers LÖSCHEN, otherwise
	 * ABSENDEN returns. dispMode also stops mouseDown from selecting the field.
	 */
	public void setDispMode(boolean a, String at)
	{
		this.dispMode = a;
		this.delTime = at;
		
		removeAllTextButtons();
		if (a)
		{
			addTextButton("LÖSCHEN", width - 130);

		}
		else
		{
			addTextButton("ABSENDEN", width - 140);
			
		}

	}

	public void paint(Graphics g)
	{
		int center = 10+((width-20)/2);
		g.drawRect(14, 38, width-28, 144);
		g.drawRect(16, 40, width-32, 140);
		
		g.drawImage(toolImg[0], 16, 186, null);
		
		
		g.setFont(typFont);
		g.setColor(Color.black);
		g.drawString(commands[curCommand][1], 58, 210);

		g.setFont(textFont);
		// Parts are drawn one per 12-pixel row from y 50, with the selected part over a fieldBg
		// strip; this is the same row geometry that mouseDown hit-tests.
		for (int g1=0;g1<statement[curCommand].length;g1++)
		{
			if (g1==statementSel)
			{
				g.setColor(fieldBg);
				g.fillRect(17, 50+g1*12, width-33, 12);
			}
			
			g.setColor(Color.black);
			
			g.drawString(statement[curCommand][g1], 20, 50+g1*12+12);
		}
		
		// The field is tinted fieldBgD in display mode; otherwise it gets fieldBg only while slot
		// 2 is being edited.
		if (this.dispMode)
		{
			g.setColor(fieldBgD);
			g.fillRect(this.textRect.rect.x-4, this.textRect.rect.y-4, this.textRect.rect.width + 8, this.textRect.rect.height + 8);
		}
		else
		{
			g.setColor(fieldBg);
			if (this.selected == 2) g.fillRect(this.textRect.rect.x-4, this.textRect.rect.y-4, this.textRect.rect.width + 8, this.textRect.rect.height + 8);
		}

		g.setFont(nameFont);
		g.setColor(Color.black);
		g.drawRect(this.textRect.rect.x-4, this.textRect.rect.y-4, this.textRect.rect.width + 8, this.textRect.rect.height + 8);
		g.drawRect(this.textRect.rect.x-6, this.textRect.rect.y-6, this.textRect.rect.width + 12, this.textRect.rect.height + 12);
			
		// The parent draws the headline image, and the field text is painted afterwards so it sits
		// on top of the frames.
		super.paint(g);
		
		textRect.setGraphics(g);
		textRect.paint();
		
	}




}
