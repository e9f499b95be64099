/*
 * AWT editor for translation tables, loaded from the server one package at a time. Requests are
 * built with client.makeData using codes 10100 to 10105 and sent with sendDataObject. Replies
 * arrive in handleResponse: code 10100 loads a package's column headers and rows, and 10101
 * delivers the packages that match a search. Each row is a String array whose cell 0 is the key,
 * and each cell starts with a one-character marker that the display strips. Package and search
 * requests set ignoreEvents, and only refreshDisplay clears it, so the listeners stay idle until a
 * reply is shown.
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

class TranslationFrame2 extends Frame {
	Client client;
	/**
	 * Starts true, so no handler except the window handler acts before the first package is shown.
	 */
	boolean ignoreEvents=true;

	/**
	 * Set by cell or columns-field changes and cleared when a package loads or is sent;
	 * savePackage sends nothing while it is false.
	 */
	boolean modified=false;
	int currentIndex;
	/**
	 * Header indexes of the alternative and target columns, recomputed by each refreshDisplay; -1
	 * when a name is not a header.
	 */
	int altColumn;
	int targetColumn;
	String currentPackage;
	String columnName;

	String[] columnHeaders;
	/**
	 * Edits store "T" or "O" plus the text, or a lone "U" for an untranslated cell.
	 */
	String[][] rows;

	String searchText;
	String[] matches;
	int matchIndex;

	/**
	 * True while a search waits for another package's rows; the 10100 reply then searches them,
	 * and searchForward clears the flag.
	 */
	boolean searching=false;
	/**
	 * When true, the next search click asks the server for a fresh search instead of advancing to
	 * the next match.
	 */
	boolean newSearch =true;
	
	

	ActionListener actionHandler=new ActionHandler();
	ItemListener   itemHandler=new ItemHandler();
	KeyListener    keyListener=new KeyHandler();
	WindowListener windowListener=new WindowHandler();

	JTextArea keyArea=new JTextArea(3,60);
	JTextArea altArea=new JTextArea(3,60);
	JTextArea editArea=new JTextArea(3,60);
	Choice packageChoice=new Choice();
	Label alternativesLabel=new Label("Alternatives:",Label.RIGHT);
	TextField columnsField;
	TextField searchField=new TextField(20);
	Button searchButton=new Button("Search");
	Label statusLabel=new Label("Startup");
	Button addMissingButton=new Button("ADD MISSING");
	Button deleteButton=new Button("DELETE");
	Button findNewButton=new Button("FIND NEW");
	Button saveExitButton=new Button("SAVE & EXIT");
	Label listLabel=new Label("cow");
	Choice columnChoice=new Choice();
	Label columnNameLabel;
	Button upButton=new Button("/\\");
	TextField indexField=new TextField("0",5);
	Button downButton=new Button("\\/");


//-------------------------------------------------------------------------
// Initialization
//-------------------------------------------------------------------------

	public TranslationFrame2(Client client,Vect args) {
		// By index, args holds: 0 the alternative column names, 1 the package names, 2 the target
		// column name, 3 the initial columns text, 4 whether the edit buttons are shown. Building
		// the north panel already sends the first package request.
		this.client=client;
		setTitle("Translation");
		setLayout(new BorderLayout());
		addWindowListener(windowListener);
		buildCenterPanel();
		buildNorthPanel((String[])args.elementAt(1),(String)args.elementAt(3));
		buildSouthPanel(((Boolean)args.elementAt(4)).booleanValue());
		buildWestPanel((Vector)args.elementAt(0),(String)args.elementAt(2));
		buildEastPanel();
		setSize(600,300);
		pack();
		// Centres the window: a 1920-pixel screen width and a 600-pixel preferred width give x =
		// 960 - 300 = 660.
		setLocation(client
			.getToolkit().getScreenSize().width/2-(getPreferredSize())
			.width/2,client.getToolkit().getScreenSize().height/2-(getPreferredSize()).height/2);
		show();
	}

	public void buildCenterPanel() {
		Panel panel=new Panel();
		panel.setLayout(new GridLayout(3,1));

		// key text
		keyArea.setEditable(false);
		keyArea.addKeyListener(keyListener);
		keyArea.setBorder(BorderFactory.createLineBorder(Color.black));
		keyArea.setBackground(new Color((13421772)));
		keyArea.setLineWrap(true);
		panel.add(keyArea);

		// alternatives
		altArea.setEditable(false);
		altArea.addKeyListener(keyListener);
		altArea.setBorder(BorderFactory.createLineBorder(Color.black));
		altArea.setBackground(new Color((13421772)));
		altArea.setLineWrap(true);
		panel.add(altArea);

		// translation
		editArea.setEditable(true);
		editArea.setLineWrap(true);
		editArea.setBackground(new Color((16777215)));
		editArea.setBorder(BorderFactory.createLineBorder(Color.black));
		editArea.addKeyListener(keyListener);
		panel.add(editArea);

		add("Center",panel);
	}

	public void buildNorthPanel(String[] names,String column) {
		Panel panel=new Panel();

		// Package
		for (int i=0;i < names.length;i++) if (! names[i].equals("Admin")) packageChoice.add(names[i]);
		packageChoice.addItemListener(itemHandler);
		panel.add(packageChoice);
		currentPackage=packageChoice.getSelectedItem();

		// Alternatives:
		panel.add(alternativesLabel);

		// Columns
		columnsField=new TextField(column,10);
		columnsField.addActionListener(actionHandler);
		panel.add(columnsField);

		// Search
		searchField.addActionListener(actionHandler);
		panel.add(searchField);
		searchButton.addActionListener(actionHandler);
		panel.add(searchButton);

		add("North",panel);

		// Load first package
		requestPackage(currentPackage);
	}


	public void buildSouthPanel(boolean withEditButtons) {
		Panel panel=new Panel();

		// Status
		panel.add(statusLabel);

		// Edit Buttons
		if (withEditButtons) {
			deleteButton.addActionListener(actionHandler);
			panel.add(deleteButton);
			addMissingButton.addActionListener(actionHandler);
			panel.add(addMissingButton);
		}

		// Translate Buttons
		findNewButton.addActionListener(actionHandler);
		panel.add(findNewButton);
		saveExitButton.addActionListener(actionHandler);
		panel.add(saveExitButton);

		add("South",panel);
	}

	public void buildWestPanel(Vector vector,String name) {
		Panel panel=new Panel();
		panel.setLayout(new GridLayout(3,1));

		// List
		panel.add(listLabel);
		// list columns
		for (int i=0;i < vector.size();i++) columnChoice.add((String)vector.elementAt(i));
		columnChoice.addItemListener(itemHandler);
		panel.add(columnChoice);
		// target column
		columnName=name;
		columnNameLabel=new Label(columnName);
		panel.add(columnNameLabel);

		add("West",panel);
	}


	public void buildEastPanel() {
		Panel panel=new Panel();
		panel.setLayout(new GridLayout(3,1));

		// scroll up
		Panel panel1=new Panel();
		upButton.addActionListener(actionHandler);
		panel1.add(upButton);
		panel.add(panel1);

		// current position
		indexField.addActionListener(actionHandler);
		indexField.addKeyListener(keyListener);
		panel.add(indexField);

		// scroll down
		Panel panel2=new Panel();
		downButton.addActionListener(actionHandler);
		panel2.add(downButton);
		panel.add(panel2);

		add("East",panel);
	}

//-------------------------------------------------------------------------
// Server Commands
//-------------------------------------------------------------------------

	public void handleResponse(int code,Vect response) {
		// Any reply clears the status text, and unknown codes change nothing else. A package reply
		// sorts the rows, jumps to row 0 and continues a pending cross-package search in the new
		// rows.
		statusLabel.setText("");
		int index=0;
		switch (code) {
			case 10100: // RequestPackage
			columnHeaders=(String[]) response.elementAt(index++);
			rows=(String[][])response.elementAt(index++);
			sortRows();
			currentIndex=0;
			modified=false;
			refreshDisplay();
			if (searching) searchFromStart();
			break;
			case 10101: // Find 
			matches=(String[]) response.elementAt(index++);
			showSearchResults();
			break;
		}
	}
	

	public void requestPackage(String name) {
		ignoreEvents=true;
		statusLabel.setText("Loading Package");
		try {
			Thread.sleep(10);
		} catch (Exception ex) {}
		Data data=client.makeData(10100);
		data.v.addElement(name);
		client.sendDataObject(data);
	}

	public void savePackage() {
		// Nothing is sent before a package is loaded or while no edit is pending; no reply is
		// awaited, so modified is cleared as soon as the rows are sent.
		if (rows==null) return;
		if (! modified) return;
		statusLabel.setText("Saving Package");
		try {
			Thread.sleep(10);
		} catch (Exception ex) {}
		Data data=client.makeData(10101);
		data.v.addElement(columnName);
		data.v.addElement(currentPackage);
		data.v.addElement(columnsField.getText());
		data.v.addElement(columnHeaders);
		data.v.addElement(rows);
		client.sendDataObject(data);
		modified=false;
	}


	public void requestSearch(String text,String column,String pckg) {
		ignoreEvents=true;
		statusLabel.setText("Searching");
		try {
			Thread.sleep(10);
		} catch (Exception ex) {}
		Data data=client.makeData(10102);
		data.v.addElement(text);
		data.v.addElement(column);
		data.v.addElement(pckg);
		client.sendDataObject(data);
	}


	public void sendNewEntry(String pckg,String key) {
		// deleteRow uses this to report the removed row's key, minus its marker, under code 10103.
		Data data=client.makeData(10103);
		data.v.addElement(pckg);
		data.v.addElement(key);
		client.sendDataObject(data);
	}


	public void requestAddMissing() {
		Data data=client.makeData(10104);
		client.sendDataObject(data);
	}


	public void sendEdit(String pckg,String oldKey,String key) {
		// Called by applyEditText when a target cell under a cow header changes, with the old and
		// new text minus markers.
		Data data=client.makeData(10105);
		data.v.addElement(pckg);
		data.v.addElement(oldKey);
		data.v.addElement(key);
		client.sendDataObject(data);
	}


//-------------------------------------------------------------------------
// Display and Editing
//-------------------------------------------------------------------------

	public void refreshDisplay() {
		// Requires loaded rows. Cells are shown without their first character, so "THallo" appears
		// as "Hallo"; an empty table or a missing column shows an empty area.
		boolean empty=(rows.length==0);

		// get column indices
		altColumn=findColumnIndex(columnChoice.getSelectedItem());
		targetColumn=findColumnIndex(columnName);

		// refresh
		keyArea.setText(empty ? "" : (rows[currentIndex])[0].substring(1));
		altArea.setText(((empty || altColumn==-1) ? "" : (rows[currentIndex])[altColumn].substring(1)));
		editArea.setText(((empty || targetColumn==-1) ? "" : (rows[currentIndex])[targetColumn].substring(1)));
		indexField.setText("" + currentIndex);
		updateFindNewButton();
	
		ignoreEvents=false;
	
	}

	public void commitEdit() {
		if (rows==null) return;
		applyEditText();
		updateColumnField();
	}
	
	public void applyEditText() {
		// Line breaks become spaces. Empty text stores "U"; otherwise the text gets an "O" prefix
		// under a cow target header and a "T" prefix under any other, so typing Haus stores
		// "THaus". A changed cell sets modified, and a cow cell is also sent to the server at
		// once.
		String text=editArea.getText().replace('\n',' ').replace('\r',' ');
		String value;
		if (text.equals("")) value="U";
		else if (columnHeaders[targetColumn].equals("cow")) value="O" + text;
		else value="T" + text;
	
		if (rows.length > 0) {
			if (!value.equals(rows[currentIndex][targetColumn])) {
				if (columnHeaders[targetColumn].equals("cow")) {
					sendEdit(currentPackage,rows[currentIndex][targetColumn].substring(1),value.substring(1));
				}
				rows[currentIndex][targetColumn]=value;
				modified=true;
			}
		}
	}

	public void updateColumnField() {
		// Keeps only known headers, each once, and never the key or target column. With headers k,
		// de, en, fr and target en, "en:fr:xx:fr:de" becomes "fr:de", and that change counts as a
		// modification.
		StringBuffer buffer=new StringBuffer();
	
		StringTokenizer tokenizer=new StringTokenizer(columnsField.getText(),":");
		boolean[] seen=new boolean[columnHeaders.length];
		seen[0]=true;  // key column
		seen[targetColumn]=true;  // target column
		while (tokenizer.hasMoreTokens()) {
			String token=tokenizer.nextToken();
			int index=findColumnIndex(token);
			if (index >= 0 && ! seen[index]) {
				seen[index]=true;
				buffer.append(':').append(token);
			}
		}
		String result=buffer.toString();
		if (result.length() > 0) result=result.substring(1);
	
		if (!columnsField.getText().equals(result)) {
			columnsField.setText(result);
			modified=true;
		}
	}
	
	
	public int findColumnIndex(String name) {
		// Returns the first exact, case-sensitive match; -1 when none matches or no package is
		// loaded.
		if (columnHeaders==null) return -1;
		for (int i=0;i < columnHeaders.length;i++) {
			if (columnHeaders[i].equals(name)) return i;
		}
		return -1;
	}
	
	
	public void sortRows() {
		// Selection sort on the whole of cell 0, so its leading character is compared before the
		// key text.
		for (int i=0;i < rows.length-1;i++) {
			int min=i;
			for (int j=i+1;j < rows.length;j++) {
				if (rows[j][0].compareTo(rows[min][0]) < 0) min=j;
			}
			String[] tmp=rows[i];
			rows[i]=rows[min];
			rows[min]=tmp;
		}
	}
	
	
	public void updateFindNewButton() {
		boolean enable=false;
		if (rows!=null) {
			// Enabled only while some row's target cell is exactly "U"; setEnabled is called only
			// when that state changes.
			for (int i=0;i < rows.length;i++) if (rows[i][targetColumn].equals("U")) {
				enable=true;
				break;
			}
		}
		if (findNewButton.isEnabled()!=enable) findNewButton.setEnabled(enable);
	}
	
	
	public void findNextUntranslated() {
		if (rows==null) return;
		// Looks after the current row, then wraps from row 0 up to but not including the current
		// row. With current row 3 and "U" at rows 1 and 3, row 1 is chosen; with no hit the index
		// stays and the button is disabled.
		for (int i=currentIndex+1;i < rows.length;i++) {
			if (rows[i][targetColumn].equals("U")) {
				currentIndex=i;
				return;
			}
		}
		for (int i=0;i < currentIndex;i++) {
			if (rows[i][targetColumn].equals("U")) {
				currentIndex=i;
				return;
			}
		}
		findNewButton.setEnabled(false);
	}


//-------------------------------------------------------------------------
// Search
//-------------------------------------------------------------------------

	public void startOrContinueSearch() {
		// Does nothing on an empty field or while a cross-package search is loading. A changed
		// text, compared ignoring case, forces a fresh server search; otherwise the next local
		// match is shown.
		if (searchField.getText().equals("")) return;
		if (searching) return;
		if (!newSearch && !searchField.getText().equalsIgnoreCase(searchText)) newSearch=true;
		if (newSearch) startSearch();
		else nextMatch();
	}


	public void startSearch() {
		newSearch=false;
		searchText=searchField.getText().toLowerCase();
		requestSearch(searchText,columnChoice.getSelectedItem(),columnName);
	}

	
	public void resetSearch() {      // reset searchField and select, search on next click of searchButton or enter in searchField will request new search
		editArea.select(0,0);
		searchField.setText("");
		searchText=null;
		newSearch=true;      
		refreshDisplay();
	}


	public void showSearchResults() {
		// With no matching package the search resets; otherwise matchIndex starts at -1 so that
		// selectMatch moves to the first package.
		if (matches.length==0) {
			resetSearch();
		}
		else {  // select first found
			matchIndex=-1;
			selectMatch();
		}
	}

	
	public void nextMatch() {   // continues in the current package, then moves to the next matching package
		if (searchForward()) return; 
		// After the last matching package the search resets, and the next click starts over.
		if (matchIndex < matches.length-1) selectMatch();
		else resetSearch();
	}
	
	
	public void searchFromStart() {
		// An index of -1 makes searchForward begin at row 0; without a hit, row 0 is shown.
		currentIndex=-1;
		if (! searchForward()) {
			currentIndex=0;
			refreshDisplay();
		}
	}
	

	public boolean searchForward() {
		searching=false;
		if (rows==null) return false;
		int i=currentIndex+1;
		int srcs,srca,srct;
		while (i < rows.length) {
			// key
			srcs=rows[i][0].toLowerCase().indexOf(searchText,1);
			// alternative
			srca=rows[i][altColumn].toLowerCase().indexOf(searchText,1);
			// target
			srct=rows[i][targetColumn].toLowerCase().indexOf(searchText,1);
			if (srcs >= 1 || srca >= 1 || srct >= 1) {
				currentIndex=i;
				refreshDisplay();
				if (srcs >= 1) keyArea.select(srcs-1,srcs+searchText.length()-1);
				if (srca >= 1) altArea.select(srca-1,srca+searchText.length()-1);
				if (srct >= 1) editArea.select(srct-1,srct+searchText.length()-1);
				return true;
			}
			i++;
		}
	
		return false;
	}


	public void selectMatch() {
		// The current package is searched from its first row. For another package, searching is
		// set before the switch, so that package's 10100 reply continues the search, and the
		// package list is updated to match.
		matchIndex++;
		if (matches[matchIndex].equals(currentPackage)) searchFromStart();
		else {
			searching=true;
			switchPackage(matches[matchIndex]);
			packageChoice.select(matches[matchIndex]);
		}
	}


//-------------------------------------------------------------------------
// Navigation
//-------------------------------------------------------------------------

	public void moveUp() {
		if (currentIndex > 0) {
			currentIndex--;
			refreshDisplay();
		}
	}


	public void moveDown() {
		if (rows==null) return;
		if (currentIndex < rows.length-1) {
			currentIndex++;
			refreshDisplay();
		}
	}

	public void gotoIndex(String label) {
		try {
			// A number outside the rows is ignored and left in the field; non-numeric text puts
			// the current index back.
			int i=Integer.parseInt(label);
			if (rows!=null && i >= 0 && i < rows.length) {
				currentIndex=i;
				refreshDisplay();
			}
		} catch (Exception ex) {
			indexField.setText("" + currentIndex);
		}
	}


	public void saveAndExit() {
		saveIfNeeded();
		client.tf=null;
		dispose();
	}
	

//-------------------------------------------------------------------------
// Menu Actions
//-------------------------------------------------------------------------

	public void saveIfNeeded() {
		// No save is made when the target column is named cow; edits there reach the server one by
		// one through sendEdit in applyEditText.
		if (! columnName.equals("cow")) savePackage();
	}
	
	public void deleteRow() {
		// The key goes to the server first. The local copy skips the current row, so deleting row
		// 1 of rows 0 to 2 leaves rows 0 and 2, and deleting the last row moves the index back
		// one.
		if (rows==null || rows.length==0) return;
		sendNewEntry(currentPackage,(rows[currentIndex][0]).substring(1));

		// delete row
		String[][] remaining=new String[rows.length - 1][];
		int off=0;
		for (int i=0;i < rows.length-1;i++) {
			if (i==currentIndex) off++;
			remaining[i]=rows[i+off];
		}
		rows=remaining;
		if (currentIndex==rows.length && currentIndex > 0) currentIndex--;
		refreshDisplay();
	}


	public void addMissingAndExit() {
		requestAddMissing();
		client.tf=null;
		dispose();
	}

//-------------------------------------------------------------------------
// Internals
//-------------------------------------------------------------------------

	public void switchPackage(String newPckg) {
		// Saves the old package (unless its target is cow) before requesting the new one; the rows
		// arrive later through handleResponse.
		if (newPckg.equals(currentPackage)) return;
		saveIfNeeded();
		requestPackage(newPckg);
		currentPackage=newPckg;		
	}
	
	
	public void reloadPackage() {
		// The reply replaces rows and clears modified, which drops any unsaved local edits.
		requestPackage(packageChoice.getSelectedItem());
	}


//-------------------------------------------------------------------------
// Listeners
//-------------------------------------------------------------------------

	class ActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Every accepted action commits the editor text first. Search actions return before
			// newSearch is set, so repeated clicks step through matches; any other action makes
			// the next search start fresh.
			if (ignoreEvents) return;
			commitEdit();
			Object source=e.getSource();
			String cmd=e.getActionCommand();
			if (source==upButton) moveUp();
			else if (source==downButton || source==editArea) moveDown();
			else if (source==indexField) gotoIndex(cmd);
			else if (source==findNewButton) {
				findNextUntranslated();
				refreshDisplay();
			}
			else if (source==saveExitButton) saveAndExit();
			else if (source==columnsField) refreshDisplay(); 
			else if (source==searchField || source==searchButton) {
				startOrContinueSearch();
				return;
			}
				else if (source==deleteButton) deleteRow();
				else if (source==addMissingButton) addMissingAndExit();
				newSearch=true;
		}
	}


	class ItemHandler implements ItemListener {
		public void itemStateChanged(ItemEvent e) {
			// Choosing a package switches to it and saves the old one; choosing a column only
			// redraws with the new alternative column.
			if (ignoreEvents) return;
			newSearch=true;
			commitEdit();
			ItemSelectable selectedItem=e.getItemSelectable();
			if (selectedItem.equals(packageChoice)) switchPackage((String)e.getItem()); 
			else if (selectedItem.equals(columnChoice)) refreshDisplay();
		}
	}


	class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			// Any key press, not only the arrows, marks the next search as new; the arrows commit
			// the edit before moving.
			if (ignoreEvents) return;
			newSearch=true;
			int keyCode=e.getKeyCode(); 
			if (keyCode==KeyEvent.VK_UP) {
				commitEdit();
				moveUp();
			}
			else if (keyCode==KeyEvent.VK_DOWN) {
				commitEdit();
				moveDown();
			}
		}
	}


	class WindowHandler extends WindowAdapter {
		/**
		 * These run even while ignoreEvents is set: closing commits, saves and disposes,
		 * iconifying commits and saves, and restoring reloads the package from the server.
		 */
		public void windowClosing(WindowEvent e) {
			newSearch=true;
			commitEdit();
			saveAndExit();
		}
		public void windowIconified(WindowEvent e) {
			newSearch=true;
			commitEdit();
			saveIfNeeded();
		}
		public void windowDeiconified(WindowEvent e) {
			newSearch=true;
			reloadPackage();
		}
	}


}
