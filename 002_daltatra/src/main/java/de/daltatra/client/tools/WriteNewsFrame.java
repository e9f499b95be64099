/*
 * Builds and shows a form for composing a news entry, then packs the entry into a Data message of
 * type 20009 and hands it to the Client. The constructor lays out a category choice, a validity
 * choice, an optional URL, a 250-character text area and a status line, and the frame listens to
 * its own button, combo boxes and text document. A press of the send button runs checks in a fixed
 * order (category, validity, text length, and in standalone mode a probe of the URL). Only when
 * all of them pass does it call sendData, which sends the entry and disposes the frame. Changing
 * the category can grow or shrink the validity list when the user holds all three rights.
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.util.ExtendedDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class WriteNewsFrame extends JFrame implements ActionListener, ItemListener, DocumentListener {

	private static final long serialVersionUID = 990673470798177900L;

	/**
	 * Localized texts read by fixed position: 13 is the title, 14 the button, 15 the placeholder
	 * at the top of both combos, 5 to 7 the category names, and 22 onward the status messages.
	 */
	private String localStrings[];

	private Font labelFont;

	private static final String newline = System.getProperty("line.separator");

	private JTextArea newsText;

	private JTextField textField_url;

	/**
	 * The index of the selected entry is sent as the validity value. Index 0 is a placeholder that
	 * send rejects, and from index 2 on each label starts with its own index number.
	 */
	private JComboBox choice_valid;

	/**
	 * Its entries depend on rechte, so one index can name different categories; sendData therefore
	 * maps the selection by its label text, not by its index.
	 */
	private JComboBox choice_kategorie;

	private JButton button_Senden;

	private JTextField textfield_Status;

	private WriteNewsCanvas writeCanvas;

	private Client master = null;

	/**
	 * One flag per category 0 to 2; each true flag adds that category to the category choice.
	 */
	private boolean rechte[] = new boolean[3];

	/**
	 * The frame's size is known only after pack, so the centering reads the bounds afterwards;
	 * e.g. a 1024-pixel-wide screen and a 600-pixel-wide frame give x = 212.
	 */
	WriteNewsFrame(Client master, boolean rechte[], String localStrings[], Font labelFont) {
		super(localStrings[13]);
		this.master = master;
		this.rechte = rechte;
		this.localStrings = localStrings;
		this.labelFont = labelFont;
		button_Senden = master.fac.newButton(localStrings[14]);
		initWritePanel();
		getContentPane().add(writeCanvas);
		pack();
		setIconImage(master.baseImage[1]);
		Dimension dim = getToolkit().getScreenSize();
		Rectangle abounds = getBounds();
		setLocation((dim.width - abounds.width) / 2, (dim.height - abounds.height) / 2);
		setVisible(true);
		choice_kategorie.requestFocus();
	}

	private final void initWritePanel() {
		writeCanvas = new WriteNewsCanvas(InternalToolFrame.frameImg[10], localStrings);

		// Holds the placeholder, localStrings[16], then the entries 2 to 14, for 15 items;
		// itemStateChanged relies on that count when it trims the list back.
		DefaultComboBoxModel validModel = new DefaultComboBoxModel();
		validModel.addElement(localStrings[15]);
		validModel.addElement(localStrings[16]);
		for (int i = 2; i < 15; i++)
			validModel.addElement(new StringBuffer(String.valueOf(i)).append(" ").append(localStrings[17]).toString());
		choice_valid = master.fac.newComboBox();
		choice_valid.setModel(validModel);

		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.button_Senden.addActionListener(this);
		this.choice_valid.addItemListener(this);

		// Index 0 is again a placeholder, and actionPerformed treats selecting it as no category
		// chosen.
		DefaultComboBoxModel kategorieModel = new DefaultComboBoxModel();
		kategorieModel.addElement(localStrings[15]);
		if (this.rechte[0])
			kategorieModel.addElement(localStrings[5]);
		if (this.rechte[1])
			kategorieModel.addElement(localStrings[6]);
		if (this.rechte[2])
			kategorieModel.addElement(localStrings[7]);
		choice_kategorie = master.fac.newComboBox();
		choice_kategorie.setModel(kategorieModel);
		this.choice_kategorie.addItemListener(this);

		// Caps the text at 250 characters and blocks the line separator; the 250 shown in the
		// status line must match this limit.
		ExtendedDocument doc = new ExtendedDocument();
		doc.setMaxLength(250);
		doc.setForbiddenChars(newline);
		newsText = master.fac.newTextArea(doc);
		newsText.setRows(5);
		newsText.setColumns(50);
		newsText.setLineWrap(true);
		this.newsText.getDocument().addDocumentListener(this);
		this.setResizable(false);
		// Two columns, label left and control right, one row per field from row 0 (category) to
		// row 5 (status line).
		writeCanvas.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.NONE;
		c.insets = new Insets(10, 10, 0, 10);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;

		int gridy = 0; // laufende Gridy-Position

		c.gridx = 0;
		c.gridy = gridy;
		JLabel l = master.fac.newLabel(localStrings[18]);
		l.setFont(labelFont);
		l.setForeground(Color.white);
		writeCanvas.add(l, c);
		c.gridx = 1;
		writeCanvas.add(choice_kategorie, c);

		c.gridx = 0;
		gridy++; // nach unten zur nächsten Zeile
		c.gridy = gridy;
		l = master.fac.newLabel(localStrings[19]);
		l.setFont(labelFont);
		l.setForeground(Color.white);
		writeCanvas.add(l, c);
		c.gridx = 1;
		writeCanvas.add(choice_valid, c);

		c.gridx = 0;
		gridy++; // nach unten zur nächsten Zeile
		c.gridy = gridy;
		l = master.fac.newLabel(localStrings[20]);
		l.setFont(labelFont);
		l.setForeground(Color.white);
		writeCanvas.add(l, c);

		c.gridx = 1;
		// Fill stays HORIZONTAL so the URL field and the scroll pane stretch to the column width,
		// until the button row resets it to NONE.
		c.fill = GridBagConstraints.HORIZONTAL;
		textField_url = master.fac.newTextField();
		writeCanvas.add(textField_url, c);

		c.gridx = 0;
		gridy++; // nach unten zur nächsten Zeile
		c.gridy = gridy;
		l = master.fac.newLabel(localStrings[21]);
		l.setFont(labelFont);
		l.setForeground(Color.white);
		writeCanvas.add(l, c);

		c.gridx = 1;
		JScrollPane sp = master.fac.newScrollPane(newsText);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		writeCanvas.add(sp, c);

		c.gridx = 0;
		gridy++; // nach unten zur nächsten Zeile
		c.gridy = gridy;
		c.gridwidth = 2; // center the Button at the foot of page
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.insets = new Insets(10, 10, 10, 10);
		writeCanvas.add(button_Senden, c);

		c.gridx = 0;
		gridy++; // nach unten zur nächsten Zeile
		c.gridy = gridy;
		c.gridwidth = 2;
		c.insets = new Insets(0, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		textfield_Status = master.fac.newTextField();
		// The status line is disabled so it only displays text; it shows the current length
		// against the 250 limit and starts at 0.
		textfield_Status.setText(new StringBuffer(String.valueOf(localStrings[22])).append(newsText.getText().length()).append(localStrings[23]).append(250).toString());
		textfield_Status.setEnabled(false);
		textfield_Status.setForeground(Color.black);
		textfield_Status.setBackground(Color.lightGray);
		writeCanvas.add(textfield_Status, c);
	}

	/**
	 * The first failing check writes its message to the status line and stops the send. E.g. a
	 * 7-character text with category and validity set yields localStrings[27] with the minimum of
	 * 10.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(button_Senden)) {
			if (choice_kategorie.getSelectedIndex() == 0)
				textfield_Status.setText(localStrings[25]);
			else if (choice_valid.getSelectedIndex() == 0)
				textfield_Status.setText(localStrings[26]);
			else if (newsText.getText().length() < 10)
				textfield_Status.setText(new StringBuffer(String.valueOf(localStrings[27])).append(10).append(localStrings[28]).toString());
			else {
				/* CHECK FUER URL - startet nur im StandAlone Modus */
				if (Client.standAlone) {
					// An empty URL short-circuits the test, so the entry is sent without any
					// network call; a non-empty one must answer the probe with HTTP 200.
					if (textField_url.getText().length() == 0 || checkStringURL(textField_url.getText())) {
						textfield_Status.setText(localStrings[29]);
						sendData();
					} else {
						textField_url.setText(""); // Feld wird geleert!
						textfield_Status.setText(localStrings[30]);
					}
				} else {
					// Outside standalone mode the URL goes out as typed, without a probe.
					textfield_Status.setText(localStrings[29]);
					sendData();
				}

			}
		}
	}

	private final boolean checkStringURL(String s) {
		if (s.length() == 0)
			return false;
		if (!s.startsWith("http://") && !s.startsWith("https://"))
			s = new StringBuffer("http://").append(s).toString();
		try {
			textfield_Status.setText(localStrings[24]);
			HttpURLConnection con = (HttpURLConnection) new URL(s).openConnection();
			con.setRequestMethod("HEAD");
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK)
				return true;
			else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The message carries the string "NewsTool" followed by one six-element String array: date,
	 * URL, text, author name, validity index and category code.
	 */
	private final void sendData() {
		System.out.println("Send Data");
		String w[] = new String[6];
		Data d = master.makeData(20009);
		GregorianCalendar cal = new GregorianCalendar();
		// The date reads day.month.year; hour:minute:second, with each part except the year passed
		// through NewsTool.norm. Calendar.MONTH counts from zero, hence the +1, so March gives 3.
		String date = new StringBuffer(String.valueOf(NewsTool.norm(new StringBuffer().append(cal.get(Calendar.DAY_OF_MONTH)).toString()))).append(".").append(NewsTool.norm(new StringBuffer(String.valueOf(cal.get(Calendar.MONTH) + 1)).toString())).append(".").append(cal.get(Calendar.YEAR)).append("; ").append(NewsTool.norm(new StringBuffer().append(cal.get(Calendar.HOUR_OF_DAY)).toString())).append(":").append(NewsTool.norm(new StringBuffer().append(cal.get(Calendar.MINUTE)).toString())).append(":").append(NewsTool.norm(new StringBuffer().append(cal.get(Calendar.SECOND)).toString())).toString();

		// The selected index itself: e.g. the entry labelled 7 sends "7", and the second entry
		// sends "1".
		String valid_until = new StringBuffer().append(choice_valid.getSelectedIndex()).toString();

		String kategorie = ""; // at the moment Category can only be 0-2
		// Maps label to code, so localStrings[5] gives 0, [6] gives 1 and [7] gives 2, whatever
		// position the label has in the list.
		if ((choice_kategorie.getSelectedItem().equals(localStrings[5])))
			kategorie = "0";
		else if ((choice_kategorie.getSelectedItem().equals(localStrings[6])))
			kategorie = "1";
		else if ((choice_kategorie.getSelectedItem().equals(localStrings[7])))
			kategorie = "2";

		String text = newsText.getText();
		// at least lineseperators should be replaced with blanks
		while (text.indexOf(newline) > -1) {
			for (int i = 0; i < newline.length(); i++)
				text = text.replace(newline.charAt(i), ' ');
		}
		String url = textField_url.getText();

		String author = master.getName();
		w[0] = date; // DATE
		w[1] = (url); // URL
		w[2] = (text); // Newstext
		w[3] = (author);
		w[4] = valid_until;
		w[5] = kategorie;
		d.v.addElement("NewsTool");
		d.v.addElement(w);
		master.sendDataObject(d);
		System.err.println("sended news f20009");
		// The frame closes only after the message has been handed to the Client; a failed check
		// keeps it open.
		this.dispose();
	}

	/**
	 * Acts only when the user holds all three rights, so that index 1 is localStrings[5] (code 0).
	 * Choosing it extends the validity list to 31 entries by appending 15 to 30, and the count of
	 * 31 keeps it from appending twice. Choosing index 2 or 3 removes everything from index 15 on,
	 * back to the 15 base items.
	 */
	public void itemStateChanged(ItemEvent event) {
		if (event.getItemSelectable().equals(choice_kategorie)) { // Kat AUCH
																	// gegen
																	// Mehrfach
																	// Rechte
																	// testen
			if (rechte[0] && rechte[1] && rechte[2]) {
				if (choice_kategorie.getSelectedIndex() == 1) { // erste echte
																// Kategorie
					if (choice_valid.getItemCount() == 31)
						return; // Combobox schon erweitert
					else {
						DefaultComboBoxModel m = (DefaultComboBoxModel) choice_valid.getModel();
						for (int i = 15; i < 31; i++)
							m.addElement(new StringBuffer(String.valueOf(i)).append(" ").append(localStrings[17]).toString());
					}
				} else if (choice_kategorie.getSelectedIndex() == 2 || choice_kategorie.getSelectedIndex() == 3) {
					while (choice_valid.getItemCount() > 15)
						choice_valid.removeItemAt(15); // alle Einträge außer 0-14
														// löschen
				}
			}
		}
	}

	/**
	 * Called on every document change, so the counter follows both typing and deletion.
	 */
	private void updateStatus() {
		textfield_Status.setText(new StringBuffer(String.valueOf(localStrings[22])).append(newsText.getText().length()).append(localStrings[23]).append(250).toString());
	}

	// DocumentListener methods
	public void changedUpdate(DocumentEvent e) {
		updateStatus();
	}

	public void insertUpdate(DocumentEvent e) {
		updateStatus();
	}

	public void removeUpdate(DocumentEvent e) {
		updateStatus();
	}

}
