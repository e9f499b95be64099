/*
 * Shows a Swing window for browsing the entries of ClientMod.cfg. The first list holds top-level
 * names, and names containing an underscore are folded into one "prefix >>>" group entry. Choosing
 * a group fills the second, otherwise hidden list with that group's full names, and choosing a
 * plain name or a group member puts its value into the text field. The load and colour buttons
 * also write into that field, and close disposes the frame. Construction builds the layout and
 * makes the window visible at once.
 */
package de.daltatra.client.mod;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/****************************************************************************/
class ClientModConfig extends JFrame implements ActionListener, ListSelectionListener
/****************************************************************************/
{
	private JButton loadFile, saveFile, saveSettings, endDialog, chooseColor;
	/**
	 * list1 shows names and groups, list2 the members of the chosen group; dataList1 and dataList2
	 * are their models, kept for direct editing.
	 */
	private JList list1, list2;
	private JScrollPane scrollPane1, scrollPane2;
	private DefaultListModel dataList1, dataList2;
	private JTextField textSetting1;
	
	/**
	 * Creates and shows the config window
	 */
	ClientModConfig() {
		init();
	}
	
	private void init() {
		// Button labels are read from the CMTEXT_CONF_* entries of ClientMod.cfg.
		loadFile = new JButton( ClientMod.cfg.getParameter("CMTEXT_CONF_BTN_LOAD") );
		saveFile = new JButton( ClientMod.cfg.getParameter("CMTEXT_CONF_BTN_SAVE") );
		saveSettings = new JButton( ClientMod.cfg.getParameter("CMTEXT_CONF_BTN_APPLY") );
		endDialog = new JButton( ClientMod.cfg.getParameter("CMTEXT_CONF_BTN_CLOSE") );
		chooseColor = new JButton( ClientMod.cfg.getParameter("CMTEXT_CONF_BTN_COLOR") );
		
		loadFile.addActionListener(this);
		saveFile.addActionListener(this);
		endDialog.addActionListener(this);
		saveSettings.addActionListener(this);
		chooseColor.addActionListener(this);
		
		list1 = new JList();
		list1.setModel(new DefaultListModel());
		list1.addListSelectionListener(this);
		dataList1 = (DefaultListModel) list1.getModel();
	
		list2 = new JList();
		list2.setModel(new DefaultListModel());
		list2.addListSelectionListener(this);
		dataList2 = (DefaultListModel) list2.getModel();
		
		// Hidden until a group entry is chosen in list1.
		list2.setVisible(false);
	
		getContentPane().setLayout(new BorderLayout());
		
		Panel mainPanel = new Panel();
		Panel buttonPanel = new Panel();
		Dimension dim = new Dimension(150,350);
		
		textSetting1 = new JTextField("bliblablubb");
		textSetting1.setPreferredSize(new Dimension(200,25));
		
		scrollPane1 = new JScrollPane(list1);
		scrollPane2 = new JScrollPane(list2);
		
		scrollPane1.setPreferredSize(dim);
		scrollPane2.setPreferredSize(dim);
		
		// Dialog-Layout, Add Components
		mainPanel.add(scrollPane1);
		mainPanel.add(scrollPane2);
		mainPanel.add(textSetting1);
		mainPanel.add(chooseColor);
		
		buttonPanel.add(loadFile);
		buttonPanel.add(saveFile);
		buttonPanel.add(saveSettings);
		buttonPanel.add(endDialog);
		
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		Font font = new Font("Arial", Font.PLAIN, 12);
		list1.setFont(font);
		list2.setFont(font);
		textSetting1.setFont(new Font("Courier New", Font.PLAIN, 11));

		// The optional hscrollbarsize and vscrollbarsize settings override the scroll bar
		// thickness of both lists and keep the default length.
		if (ClientMod.cfg.isIntParameter("hscrollbarsize"))
		{
			Dimension hDim = scrollPane1.getHorizontalScrollBar().getPreferredSize();
			scrollPane1.getHorizontalScrollBar().setPreferredSize(new Dimension(
				hDim.width,ClientMod.cfg.getIntParameter("hscrollbarsize")));
			scrollPane2.getHorizontalScrollBar().setPreferredSize(new Dimension(
			hDim.width,ClientMod.cfg.getIntParameter("hscrollbarsize")));
		}
		if (ClientMod.cfg.isIntParameter("vscrollbarsize"))
		{
			Dimension vDim = scrollPane1.getVerticalScrollBar().getPreferredSize();
			scrollPane1.getVerticalScrollBar().setPreferredSize(
				new Dimension(ClientMod.cfg.getIntParameter("vscrollbarsize"),vDim.height));
			scrollPane2.getVerticalScrollBar().setPreferredSize(
				new Dimension(ClientMod.cfg.getIntParameter("vscrollbarsize"),vDim.height));
		}
	
		// ******* Listen der Properties setzen, nach dem Frame-Layout *******
		
		setListData1();
		// Packing after the list is filled and before setVisible sizes the frame to its content.
		pack();
		setTitle( ClientMod.cfg.getParameter("CMTEXT_CONF_TITLE") );
		setLocation(250,250);
		setVisible(true);
	}
	
	private void setListData1()
	{
		// Names arrive sorted, so each group entry appears at its first member's place, and the
		// contains check adds it only once. E.g. font_size, font_color and fullscreen give "font
		// >>>" and "fullscreen". A name whose first underscore is at position 0 stays whole.
		Vector arr = getProperties("");
		String str;
		
		Iterator it = arr.iterator();
		while ( it.hasNext() ) {
			str = (String)it.next();
			if (str.indexOf("_") > 0) 
				str = str.substring(0, str.indexOf("_")) + " >>>";
			if (!dataList1.contains(str))
				dataList1.addElement(str);
		}
	}
	
	private void setListData2(String propName) {
		// Adds the names that begin with propName plus "_"; the caller clears the list first.
		Vector arr = getProperties(propName);
		String str;
		
		Iterator it = arr.iterator();
		while ( it.hasNext() ) {
			str = (String)it.next();
			dataList2.addElement(str);
		}
	}
	
	private Vector getProperties(String propName)
	{
		Enumeration enu = ClientMod.cfg.propertyNames();
		String str;
		Vector arr = new Vector();
		
		while (enu.hasMoreElements()) {
			str = (String)enu.nextElement();
			// An empty propName selects every name.
			if (propName.length() == 0 || str.indexOf(propName+"_") == 0)
				arr.addElement(str);
		}
		Collections.sort(arr);
		
		return arr;
	}
	
	public String[] getSetting()
	{
		// Returns a fixed placeholder pair, not values read from the lists.
		String[] str = new String[2];
		
		str[0] = new String ("param");
		str[1] = new String ("option1, option2");
		
		return str;
	}
	
	// **** Event-Handler ****
	public void actionPerformed(ActionEvent evt)
	{
		// Load-Button: Datei auswählen
		if (evt.getSource() == loadFile) {
			JFileChooser dlg = new JFileChooser();
			if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				File file = dlg.getSelectedFile();
				// Only the file name, not its path, goes into the field.
				textSetting1.setText(file.getName());
				textSetting1.setCaretPosition(0);
			}
		}
		// Save-Button: noch ohne Funktion
		else if (evt.getSource() == saveFile) {
		}
		// Quit-Button: ClientMod-Config beenden
		else if (evt.getSource() == endDialog) {
			dispose();
		}
		else if (evt.getSource() == chooseColor)
		{
			// The chooser opens at new Color(255), which is pure blue (0,0,255); cancelling
			// returns null and leaves the field unchanged.
			Color color = JColorChooser.showDialog(this,  ClientMod.cfg.getParameter("CMTEXT_CONF_CHOOSECOLOR"),  new Color(255));
			if (color != null) {
				// zweistellig je Farbanteil, damit RRGGBB entsteht
				textSetting1.setText( String.format("%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue()) );
				textSetting1.setCaretPosition(0);
			}
		}
	}
	
	private void setSettings(String param)
	{
		String option = "";
		// Unset names, and the empty name used for groups, clear the field and make it read-only;
		// tabs in a value are shown as spaces.
		if (ClientMod.cfg.isSetParameter(param)) {
			option = ClientMod.cfg.getProperty(param);
			textSetting1.setEditable(true);
		}
		else
			textSetting1.setEditable(false);
		option = option.replaceAll("\\t"," ");
		textSetting1.setText(option);
		textSetting1.setCaretPosition(0);
	}
	
	// ListSelectionListener-Event ***
	public void valueChanged( ListSelectionEvent evt)
	{
		if (evt.getSource() == list1) {
			String str = (String) list1.getSelectedValue();
			// Group entries end in " >>>"; cutting the last four characters gives the prefix, e.g.
			// "font >>>" becomes "font".
			if (str.indexOf(" >>>")>0) {
				dataList2.clear();
				setListData2(str.substring(0,str.length()-4));			
				list2.setVisible(true);
				setSettings("");
			}
			else {
				dataList2.clear();
				list2.setVisible(false);
				setSettings( (String) list1.getSelectedValue() );
			}
		}
		else if (evt.getSource() == list2) {
			// Selection events on list2 while its model is empty are ignored.
			if (dataList2.size() > 0)
				setSettings( (String) list2.getSelectedValue() );
		}
	}
}
