/*
 * Runs a window for translating one package of texts at a time. A reply carrying language names
 * and a table of rows is sorted, then shown row by row: the source text, a chosen help language
 * and the editable target language are stacked in the center. Each listener first stores the
 * edited row and the alternatives into that table through saveState and marks it changed. The
 * table is sent back through the Client when the package is switched, or the window is iconified
 * or closed. A search sends the query, receives a list of packages to visit, then loads each one
 * in turn and steps through its matching rows.
 */
package de.daltatra.client.base;

import de.Data;
import de.Vect;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

////////////////////////////////////////////////////////////////////////////////////////////////////

class TranslationFrame extends Frame
	{
	Client master;
	/**
	 * Starts true and is cleared only at the end of update(), so the action, item and key
	 * listeners ignore input until a package has been shown; each package request or search sets
	 * it again.
	 */
	boolean busy=true;
	/**
	 * Set by saveEditText, saveAlternatives and delete, and cleared after sendPackage, so an
	 * unchanged table is never sent back.
	 */
	boolean changed=false;
	/**
	 * Index of the shown row in translations; update() reads translations[nr] without checking, so
	 * every path that sets nr keeps it inside the table.
	 */
	int nr;
	int helplang;
	int translang;
	String packname;
	String transname;
	String[] langnames;
	/**
	 * Each cell starts with a one-character status marker that is stripped for display: "U" alone
	 * for untranslated, or "T" or "O" followed by the text.
	 */
	String[][] translations;									// Lang[]+Vor+Translation
	String searchtext;												// lower-cased search text
	String[] pack;
	/**
	 * Index into pack of the package the search is currently visiting; showFirst starts it at -1
	 * so the first loadNextPack reaches 0.
	 */
	int packnr;
	/**
	 * True while a package has been requested on behalf of a search, so the next package reply
	 * jumps to the first match instead of row 0.
	 */
	boolean searchdisplay=false;
	/**
	 * True when the next search must send a fresh query; most other actions set it back so a later
	 * search starts over.
	 */
	boolean searchinitstate=true;

  ActionListener actionListener=new MyActionListener();
  ItemListener itemListener=new MyItemListener();
  KeyListener keyListener=new MyKeyListener();
  WindowListener windowListener=new MyWindowListener();

  JTextArea bswTF=new JTextArea(3,60);
  JTextArea helpTF=new JTextArea(3,60);
  JTextArea editTF=new JTextArea(3,60);
  Choice packageC=new Choice();
	Label altL=new Label("Alternatives:",Label.RIGHT);
  TextField altTF;
  TextField searchTF=new TextField(20);
  Button searchB=new Button("Search");
	Label statusL=new Label("Startup");
	Button addMissingB=new Button("ADD MISSING");
	Button deleteB=new Button("DELETE");
	Button findNewB=new Button("FIND NEW");
	Button saveAndExitB=new Button("SAVE & EXIT");
  Label bswL=new Label("cow");
  Choice helpC=new Choice();
  Label editL;
  Button upB=new Button("/\\");
  TextField nrTF=new TextField("0",5);
  Button downB=new Button("\\/");
	
  /**
   * The received vector holds, in order, the help language names, the package names, the
   * translation language name, the alternatives text and the admin flag. addNorth sends the first
   * package request, but the reply only takes effect once update() clears busy.
   */
  public TranslationFrame(Client master,Vect dat)
		{
    this.master=master;
    setTitle("Translation");
    setLayout(new BorderLayout());
    addWindowListener(windowListener);
    addCenter();
    addNorth((String[])dat.elementAt(1),(String)dat.elementAt(3));
    addSouth((Boolean)dat.elementAt(4));
    addWest((Vector)dat.elementAt(0),(String)dat.elementAt(2));
    addEast();
    setSize(600,300);
    pack();
    // Centers the packed frame on the screen, for example a 1280 pixel screen and a 600 pixel
    // frame give x = 640 - 300 = 340.
    int sx=master.getToolkit().getScreenSize().width/2-getPreferredSize().width/2;
    int sy=master.getToolkit().getScreenSize().height/2-getPreferredSize().height/2;
    setLocation(sx,sy);
    show();
    }
  
  public void addCenter()
    {
    Panel p=new Panel();
    p.setLayout(new GridLayout(3,1));
    bswTF.setEditable(false);
    bswTF.addKeyListener(keyListener);
    bswTF.setBorder(BorderFactory.createLineBorder(Color.black));
    bswTF.setBackground(new Color(0xcccccc));
    bswTF.setLineWrap(true);
    p.add(bswTF);
    helpTF.setEditable(false);
    helpTF.addKeyListener(keyListener);
    helpTF.setBorder(BorderFactory.createLineBorder(Color.black));
    helpTF.setBackground(new Color(0xcccccc));
    helpTF.setLineWrap(true);
    p.add(helpTF);
    editTF.setEditable(true);
    editTF.setLineWrap(true);
    editTF.setBackground(new Color(0xffffff));
    editTF.setBorder(BorderFactory.createLineBorder(Color.black));
    editTF.addKeyListener(keyListener);
    p.add(editTF);
    
    add("Center",p);
    }
  
  public void addNorth(String[] s,String alt)
		{
    Panel p=new Panel();
    // The "Admin" package is left out of the choice, so packname is the first remaining entry,
    // while the request below always uses s[0].
    for(int i=0;i<s.length;i++) if(!s[i].equals("Admin")) packageC.add(s[i]);
    packageC.addItemListener(itemListener);
    p.add(packageC);
    packname=packageC.getSelectedItem();
    p.add(altL);
		altTF=new TextField(alt,10);
		altTF.addActionListener(actionListener);
		p.add(altTF);
		searchTF.addActionListener(actionListener);
		p.add(searchTF);
		searchB.addActionListener(actionListener);
		p.add(searchB);
    add("North",p);
    sendPackageRequest(s[0]);
		}
  
  public void addSouth(boolean admin)
		{
    Panel p=new Panel();
    p.add(statusL);
 		// Only admins get the delete and add-missing buttons.
 		if(admin)
			{
			deleteB.addActionListener(actionListener);
			p.add(deleteB);
			addMissingB.addActionListener(actionListener);
			p.add(addMissingB);
			}
		findNewB.addActionListener(actionListener);
		p.add(findNewB);
    saveAndExitB.addActionListener(actionListener);
		p.add(saveAndExitB);
    add("South",p);
		}
  
  public void addWest(Vector v,String tname)
		{
    Panel p=new Panel();
    p.setLayout(new GridLayout(3,1));
    p.add(bswL);
    for(int i=0;i<v.size();i++) helpC.add((String)v.elementAt(i));
    helpC.addItemListener(itemListener);
    p.add(helpC);
    transname=tname;
    editL=new Label(transname);
    p.add(editL);
    
    add("West",p);
    }
  
  public void addEast()
    {
    Panel p=new Panel();
    p.setLayout(new GridLayout(3,1));
    Panel pp=new Panel();
    upB.addActionListener(actionListener);
    pp.add(upB);
    p.add(pp);
    nrTF.addActionListener(actionListener);
    nrTF.addKeyListener(keyListener);
    p.add(nrTF);
    pp=new Panel();
    downB.addActionListener(actionListener);
    pp.add(downB);
    p.add(pp);
    
    add("East",p);
    }
  
  /**
   * A 10100 reply replaces the language names and the table, sorts it and shows row 0, or the
   * first search match when the package was loaded by a search. A 10101 reply is the list of
   * packages a search should visit.
   */
  public void getData(int typ,Vect v)
		{
		statusL.setText("");
		int c=0;
    switch(typ)
			{
			case 10100:
        langnames=(String[])v.elementAt(c++);
        translations=(String[][])v.elementAt(c++);
				sort();
        nr=0;
				changed=false;
        update();
				if(searchdisplay) showFirstInPack();
				break;
			case 10101:
				pack=(String[])v.elementAt(c++);
				showFirst();
			default:
        break;
			}
		}
 
	public void sendPackageRequest(String pack)
		{
		busy=true;
		statusL.setText("Loading Package");
		try{Thread.sleep(10);}catch(Exception e){}
    Data dat=master.makeData(10100);
    dat.v.addElement(pack);
    master.sendDataObject(dat);
		}
	public void sendPackage()
		{
    // Nothing is sent before a package has loaded or when nothing was edited since the last send.
    if(translations==null) return;
    if(!changed) return;

		statusL.setText("Saving Package");
		try{Thread.sleep(10);}catch(Exception e){}
    Data dat=master.makeData(10101);
    dat.v.addElement(transname);
    dat.v.addElement(packname);
    dat.v.addElement(altTF.getText());
    dat.v.addElement(langnames);
    dat.v.addElement(translations);
    master.sendDataObject(dat);
    changed=false;
		}
	public void sendSearch(String suchtext,String text1,String text2)
		{
		busy=true;
		statusL.setText("Searching");
		try{Thread.sleep(10);}catch(Exception e){}
    Data dat=master.makeData(10102);
    dat.v.addElement(suchtext);
    dat.v.addElement(text1);
    dat.v.addElement(text2);
    master.sendDataObject(dat);
		}

	public void sendDelete(String pack,String text)
		{
    Data dat=master.makeData(10103);
    dat.v.addElement(pack);
    dat.v.addElement(text);
    master.sendDataObject(dat);
		}

	public void sendAddMissing()
		{
    Data dat=master.makeData(10104);
    master.sendDataObject(dat);
		}
	public void sendUpdateBSW(String pack,String oldtext,String newtext)
		{
		Data dat=master.makeData(10105);
		dat.v.addElement(pack);
		dat.v.addElement(oldtext);
		dat.v.addElement(newtext);
		master.sendDataObject(dat);
		}
	
  public void update()
    {
    // An empty table shows blank fields; a language missing from langnames (index -1) also leaves
    // its field blank.
    boolean nix=translations.length==0;
    helplang=findlang(helpC.getSelectedItem());
    translang=findlang(transname);
    bswTF.setText(nix?"":translations[nr][0].substring(1));
    helpTF.setText((nix)||(helplang==-1)?"":translations[nr][helplang].substring(1));
    editTF.setText((nix)||(translang==-1)?"":translations[nr][translang].substring(1));
    nrTF.setText(""+nr);
		// update() is the step that clears busy, so each reply handler must end with it.
		checkFindNew();
		busy=false;
    }
  
  public void saveState()
		{
    if(translations==null) return;
		saveEditText();
		saveAlternatives();
		}

	/**
	 * Newlines are turned into spaces, so each stored text stays on one line. Editing the source
	 * language column sends the new text straight away with sendUpdateBSW, in addition to marking
	 * the table changed.
	 */
	public void saveEditText()
		{
    String t=editTF.getText();
		t=t.replace('\n',' ');
		t=t.replace('\r',' ');
    
		String newstring;
    if(t.equals("")) newstring="U"; //Wenn der Edittext gelöscht wird, dann wird die Übersetzung auf U(ntranslated) gesetzt
		else if(langnames[translang].equals("cow"))
			newstring="O"+t; //Die zu übersetzenden Texte sind überschrieben
		else newstring="T"+t; //Sonst wird die Übersetzung auf T gesetzt
		if(translations.length>0)
			if(!newstring.equals(translations[nr][translang]))
				{
				if(langnames[translang].equals("cow"))
					sendUpdateBSW(packname,translations[nr][translang].substring(1),newstring.substring(1));  
				translations[nr][translang]=newstring;
				changed=true;
				}
		}

	/**
	 * Keeps only tokens that are known language names, drops duplicates, the source language at
	 * index 0 and the current target language. For example, with langnames cow, en, fr and target
	 * en, "fr:cow:fr:xx" becomes "fr".
	 */
	public void saveAlternatives()
		{
		StringBuffer b=new StringBuffer();
		StringTokenizer st=new StringTokenizer(altTF.getText(),":");
		int langnr;
		boolean[] exists=new boolean[langnames.length];
		exists[0]=true; //cow
		exists[translang]=true;
		while(st.hasMoreTokens())
			{
			String t=st.nextToken();
			if((langnr=findlang(t))>=0&&!exists[langnr])
				{
				exists[langnr]=true;
				b.append(':').append(t);
				}
			}
		String newstring=b.toString();
		if(newstring.length()>0) newstring=newstring.substring(1);					//':' entfernen
    if(!altTF.getText().equals(newstring))
			{
			altTF.setText(newstring);
			changed=true;
			}
		}

  /**
   * Returns the index of the exact name in langnames, or -1 when no package is loaded or the name
   * is absent.
   */
  public int findlang(String s)
    {
    if(langnames==null) return -1;
    for(int i=0;i<langnames.length;i++)
      if(langnames[i].equals(s)) return i;
    return -1;
    }

	/**
	 * Selection sort on the source text column, so rows show in alphabetical order of their status
	 * marker plus text.
	 */
	public void sort()
		{
		for(int i=0;i<translations.length-1;i++)
			{
			int minpos=i;
			for(int j=i+1;j<translations.length;j++)
				if(translations[j][0].compareTo(translations[minpos][0])<0) minpos=j;
			String[] h=translations[i];
			translations[i]=translations[minpos];
			translations[minpos]=h;
			}
		}
	/**
	 * Enables FIND NEW only while at least one row of the target language is still "U"; the button
	 * state is touched only when it differs.
	 */
	public void checkFindNew()	//Wenn es keinen Satz mehr gibt, der übersetzt werden kann/soll
		{
		boolean exists=false;
    if(translations!=null)
			for(int i=0;i<translations.length;i++)
				if(translations[i][translang].equals("U"))
					{
					exists=true;
					break;
					}
		if(findNewB.isEnabled()!=exists)
			findNewB.setEnabled(exists);
		}
	/**
	 * Searches forward from the row after nr and then wraps from row 0. If only the current row,
	 * or no row, is untranslated, nr stays and the button is disabled.
	 */
	public void findNextMissing()
		{
		if(translations==null) return;
		for(int i=nr+1;i<translations.length;i++)
			if(translations[i][translang].equals("U"))
				{
				nr=i;
				return;
				}
		for(int i=0;i<nr;i++)
			if(translations[i][translang].equals("U"))
				{
				nr=i;
				return;
				}
		findNewB.setEnabled(false);
		}
	/**
	 * The first press sends the query; later presses with the same text (ignoring case) step to
	 * the next match. A changed text starts a new query.
	 */
	public void search()
		{
		if(searchTF.getText().equals("")) return;
		if(searchdisplay) return;
		if((!searchinitstate)&&(!searchTF.getText().equalsIgnoreCase(searchtext)))
			searchinitstate=true;
		if(searchinitstate) initSearch();
		else showNext();
		}
	public void initSearch()
		{
		searchinitstate=false;
		searchtext=searchTF.getText().toLowerCase();
		sendSearch(searchtext,helpC.getSelectedItem(),transname);
		}
	
	public void finishSearch()
		{
		editTF.select(0,0);
		searchTF.setText("");
		searchtext=null;
		searchinitstate=true;
		update();
		}

	/**
	 * An empty package list ends the search at once; otherwise visiting starts with the first
	 * listed package.
	 */
	public void showFirst()
		{
		if(pack.length==0) finishSearch();
		else
			{
			packnr=-1;
			loadNextPack();
			}
		}

	/**
	 * After the last match in the current package it moves to the next listed package, and after
	 * the last package the search is finished.
	 */
	public void showNext()
		{
		if(showNextInPack()) return;
		if(packnr<pack.length-1) loadNextPack();
		else finishSearch();
		}
	public void showFirstInPack()
		{
		// Starting at -1 lets showNextInPack test row 0; with no match the view falls back to row
		// 0.
		nr=-1;
		if(!showNextInPack())
			{
			nr=0;
			update();
			}
		}
	
	public boolean showNextInPack()
		{
		int pos1,pos2,pos3;
		searchdisplay=false;
		if(translations==null) return false;
		// indexOf starts at 1 so a match never begins on the status marker. The selection is
		// shifted back one because the fields show the text without it: a match at 5 of length 3
		// selects 4 to 7.
		for(int i=nr+1;i<translations.length;i++)
			{
			pos1=translations[i][0].toLowerCase().indexOf(searchtext,1);
			pos2=translations[i][helplang].toLowerCase().indexOf(searchtext,1);
			pos3=translations[i][translang].toLowerCase().indexOf(searchtext,1);
			// the first character is a status marker, so a real match starts at index 1
			if((pos1>=1)||(pos2>=1)||(pos3>=1))
				{
				nr=i;
				update();
				if(pos1>=1) bswTF.select(pos1-1,pos1+searchtext.length()-1);
				if(pos2>=1) helpTF.select(pos2-1,pos2+searchtext.length()-1);
				if(pos3>=1) editTF.select(pos3-1,pos3+searchtext.length()-1);
				return true;
				}
			}
		return false;
		}

	public void loadNextPack()
		{
		packnr=packnr+1;
		// The current package is searched directly; any other package is requested with
		// searchdisplay set, and its reply calls showFirstInPack through getData.
		if(pack[packnr].equals(packname))
			showFirstInPack();
		else
			{
			searchdisplay=true;
			choosePackage(pack[packnr]);
			packageC.select(pack[packnr]);
			}
		}

  public void up()
    {
    if(nr>0)
      {
      nr--;
      update();
      }
    }
  
  public void down()
    {
    if((translations!=null)&&(nr<translations.length-1))
      {
      nr++;
      update();
      }
    }
 
	public void gotoNr(String cmd)
		{
		try
			{
			int h=Integer.parseInt(cmd);
			// Numbers outside the table are ignored; text that is not a number puts the current
			// row number back into the field.
			if((translations!=null)&&(h>=0)&&(h<translations.length))
				{
				nr=h;
				update();
				}
			}catch(Exception ex){nrTF.setText(""+nr);}
		}
	
	public void saveAndExit()
		{
		savePackage();
    // master.tf is set to null before the window is disposed.
    master.tf=null;
    dispose();
		}
	public void savePackage()
		{
    // The source language table is not sent as a whole, since its edits already went out one by
    // one through sendUpdateBSW.
    if(!transname.equals("cow"))
      sendPackage();
		}
	public void delete()
		{
		if((translations==null)||(translations.length==0)) return;

		// The server is told first, then a copy without row nr replaces the table. With 3 rows and
		// nr 1, the copy holds rows 0 and 2; deleting the last row moves nr back one.
		sendDelete(packname,translations[nr][0].substring(1));

    String[][] h=new String[translations.length-1][];
		int ofs=0;
    for(int i=0;i<translations.length-1;i++)
			{
			if(i==nr) ofs++;
			h[i]=translations[i+ofs];
			}
    translations=h;
    if(nr==translations.length)
			if(nr>0) nr--;
    update();
		}
	public void addMissing()
			{
			sendAddMissing();
    	master.tf=null;
    	dispose();
			}
	
  public void choosePackage(String p)
		{
		// Saving before the request keeps edits to the old package, and packname changes only
		// after the request is sent.
		if(p.equals(packname)) return;
		savePackage();
		sendPackageRequest(p);
		packname=p;
		}
  
	public void refresh()
		{
		sendPackageRequest(packageC.getSelectedItem());
		}
	
////////////////////////////////////////////////////////
	
  class MyActionListener implements ActionListener
    {
    public void actionPerformed(ActionEvent e)
      {
      if(busy) return;
      // Every action stores the edited row first, so moving to another row or package does not
      // lose the text being typed.
      saveState();
      Object source=e.getSource();
      String cmd=e.getActionCommand();
      if(source==upB) up();
      else if((source==downB)||(source==editTF)) down();
			else if(source==nrTF) gotoNr(cmd);
			else if(source==findNewB) {findNextMissing(); update();}
      else if(source==saveAndExitB) saveAndExit();
      else if(source==altTF) update();
			else if((source==searchTF)||(source==searchB))
				{
				search();
				// Returning here keeps searchinitstate false, so the next search press continues
				// the same query.
				return;
				}
			else if(source==deleteB) delete();
			else if(source==addMissingB) addMissing();
			searchinitstate=true; //jede andere Aktion startet die Suche neu
      }
    }
	
  class MyItemListener implements ItemListener
    {
    public void itemStateChanged(ItemEvent e)
      {
      if(busy) return;
			searchinitstate=true;
      // The selected package has already changed when this runs, but saveState still writes to the
      // loaded table, which choosePackage then saves.
      saveState();
      ItemSelectable is=e.getItemSelectable();
      
      if(is.equals(packageC)) choosePackage((String)e.getItem());
      else if(is.equals(helpC)) update();
      }
    }
	
  class MyWindowListener extends WindowAdapter
    {
    public void windowClosing(WindowEvent e)
			{
			searchinitstate=true;
			saveState();
      saveAndExit();
			}
		public void windowIconified(WindowEvent e)
			{
			searchinitstate=true;
			saveState();
			savePackage();
			}
		/**
		 * Restoring the window reloads the selected package from the server, replacing the table
		 * that was saved when it was iconified.
		 */
		public void windowDeiconified(WindowEvent e)
			{
			searchinitstate=true;
			refresh();
			}
    }
	
  class MyKeyListener extends KeyAdapter
    {
    public void keyPressed(KeyEvent e)
      {
      if(busy) return;
			searchinitstate=true;
      int code=e.getKeyCode();
      // Arrow keys in any of the text areas or the number field move between rows, storing the
      // edit first.
      if(code==KeyEvent.VK_UP)
        {
        saveState();
        up();
        }
      else if(code==KeyEvent.VK_DOWN)
        {
        saveState();
        down();
        }
      }
    }
  }
