/*
 * Builds a form for sending a shop voucher as a present, and shows the server's replies. localInit
 * loads the button images and a thumbnail strip, and cuts the strip into 71×36 picture icons.
 * buildGUI lays out the labels, the fields, the picture browser, the checkbox and the OK button.
 * updateGUI fills in texts and default dates. actionPerformed pages through the pictures or calls
 * sendData. sendData packs the field texts, the anonymity flag and the picture index into a
 * message of type 20001. getDataThreadSave takes replies of type 10000 (voucher amount) and 10001
 * (a message shown in a popup).
 */
package de.daltatra.client.tools;

import de.Data;
import de.daltatra.client.Client;
import de.daltatra.client.media.LocalManager;
import de.daltatra.client.tools.items.ToolImageButton;
import de.daltatra.client.util.ExtendedDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class PresentTool extends LocalTool implements ToolGame, ActionListener {
	private static final long serialVersionUID = 1778409212182129187L;

	/**
	 * Indices into textFields (RECEIVER to TEXT follow the order of descs and lengths) and into
	 * labels, where HEAD and AMOUNT take slots 6 and 7 after the six field labels; the same two
	 * constants also index helps, picking the checkbox and picture help texts.
	 */
	public static final int RECEIVER = 0;
	public static final int AMOUNT2 = 1;
	public static final int DAY = 2;
	public static final int MONTH = 3;
	public static final int YEAR = 4;
	public static final int TEXT = 5;
	public static final int HEAD = 6;
	public static final int AMOUNT = 7;


	Font textFont = new Font("Helvetica", Font.PLAIN, 12);
	Font labelFont = new Font("Helvetica", Font.PLAIN, 10);
	Font titleFont = new Font("Helvetica", Font.PLAIN, 24);

	/**
	 * Holds six inputs in the index order above; slot TEXT holds a JTextArea and the others hold
	 * text fields, all created in buildGUI.
	 */
	JTextComponent[] textFields = new JTextComponent[6];
	JLabel[] labels = new JLabel[8];
	ToolImageButton up, down;
	JButton ok;
	JLabel imgLbl;
	JCheckBox cbAnonym;
	JPanel errPane;
	JLabel errText;
	JButton errBut;
	JPopupMenu pop;
	/**
	 * Formats the voucher amount with two decimals; the separator follows the default locale.
	 */
	public DecimalFormat fmtPreis = new DecimalFormat("###0.00");

	/**
	 * The help texts line up by index with the text fields, so updateGUI can set tooltips in one
	 * loop; the entries at HEAD and AMOUNT serve the checkbox and the picture controls.
	 */
	String[] helps = {
			"An wen soll Dein Geschenk übermittelt werden?",
			"Der Betrag in vollen Euro den Du verschenken willst.",
			"Tag an dem der Empfänger Dein Geschenk frühestens erhalten soll.",
			"Tag an dem der Empfänger Dein Geschenk frühestens erhalten soll.",
			"Tag an dem der Empfänger Dein Geschenk frühestens erhalten soll.",
			"Text den der Empfänger angezeigt bekommt, wenn er das geschenk von Dir erhält.",
			"Wenn Du Anonym bleiben willst musst Du diese Checkbox aktivieren.",
			"Auswahl einer Grafik die beim erhalt Deines Geschenkes angezeigt wird.",
			"Auswahl einer Grafik die beim erhalt Deines Geschenkes angezeigt wird." };
	String[] descs = { "Empfänger", "Betrag (€)", "Tag", "Mon", "Jahr",
			"Begleittext" };
	/**
	 * Maximum characters per field, in field order, enforced by each field's ExtendedDocument.
	 */
	int[] lengths = { 30, 3, 2, 2, 4, 120 };

	/**
	 * Slots 0 and 1 hold the up and down arrows, slot 2 holds the OK image, and slot 3 holds the
	 * whole thumbnail strip.
	 */
	Image[] buttonImages = new Image[4];
	/**
	 * pageCount is the number of picture icons; pageIndex is the shown picture, kept within
	 * 0..pageCount-1 by actionPerformed and sent along by sendData.
	 */
	int pageCount = 0;
	int pageIndex = 0;

	ImageIcon[] images;

	public void construct(Client master) {
		super.construct(master);
		setStartLocation(4, 205);
		setPreferredSize(new Dimension(280, 280));
	}

	@Override
	protected boolean localInit() {
		toolImg = getImageLocal("who_t19.gif");
		Client.mediaTracker.addImage(toolImg, 200);

		toolIconImg = getImageLocal("who_i19.gif");
		Client.mediaTracker.addImage(toolIconImg, 200);

		// Adds every image to tracker ID 200; checkID with true starts loading those not yet
		// loaded.
		Client.mediaTracker.checkID(200, true);

		String[] buttonFiles = { "ap_up.gif",
				"ap_down.gif",
				"ap_ok.gif",
		};

		int i;
		for (i = 0; i < buttonFiles.length; i++) {
			buttonImages[i] = getImage(buttonFiles[i]);
			Client.mediaTracker.addImage(buttonImages[i], 200);
		}
		buttonImages[3] = LocalManager.sheet(getImage2Local("gutscheinPics", "thumbs.gif"), 71, 36);
		Client.mediaTracker.addImage(buttonImages[3], 200);

		// Blocks until all ID 200 images are done, so the width read below is known; an exception
		// is ignored and setup goes on.
		try {
			Client.mediaTracker.waitForID(200);
		} catch (Exception e) {
		}

		setActive(true);

		// The strip width fixes the picture count, e.g. 213 px / 71 = 3 pictures.
		pageCount = buttonImages[3].getWidth(null) / 71;
		System.out.println("PMAX: " + pageCount);
		int w = buttonImages[3].getWidth(null);
		Graphics g;

		// cut the thumbnail strip into 71px wide icons
		images = new ImageIcon[pageCount];
		// Each pass copies one 71 px slice by drawing the strip shifted left by x; for width 213
		// the slices start at 0, 71 and 142, and any remainder narrower than 71 px is dropped,
		// matching pageCount.
		for (int x = 0; x + 71 <= w; x += 71) {
			BufferedImage img = new BufferedImage(71, 36,
					BufferedImage.TYPE_INT_ARGB);
			g = img.getGraphics();
			g.drawImage(buttonImages[3], -x, 0, null);
			g.dispose();
			images[x / 71] = new ImageIcon(img);
		}

		return true;
	}

	/**
	 * Lays out a four-column grid. Each field label sits one row above its field: receiver at rows
	 * 2/3, amount at 4/5, day, month and year side by side at 6/7 in columns 0, 1 and 2, and the
	 * text area at 8/9. The title, the amount line and the picture controls fill rows 0 to 5 on
	 * the right, and OK sits at row 10.
	 */
	public void buildGUI() {
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
				GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 4, 0, 4), 0, 0);

		for (int i = 0; i < descs.length; i++) {
			gbc.gridwidth = 1;

			// Cases fall through on purpose: 0 and 1 get width 2 and also start a new row like 2;
			// case 4 gets width 2 and then steps right like 3. For example, after day at column 0,
			// month lands at column 1 and year at column 2.
			switch (i) {
			case 0:
			case 1:
				gbc.gridwidth = 2;
			case 2:
				gbc.gridx = 0;
				gbc.gridy += 2;
				break;
			case 4:
				gbc.gridwidth = 2;
			case 3:
				gbc.gridx += 1;
				break;
			case 5:
				gbc.gridx = 0;
				gbc.gridy += 2;
				gbc.gridwidth = 4;
				break;
			}

			labels[i] = master.fac.newToolLabel();
			add(labels[i], gbc);
			// The field goes in the row below its label; gridy is restored afterwards so the next
			// case steps from the label row.
			gbc.gridy++;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			ExtendedDocument doc = new ExtendedDocument();
			doc.setMaxLength(lengths[i]);
			// Amount, day, month and year accept digits only.
			if (i == 1 || i == 2 || i == 3 || i == 4) {
				doc.setAllowedChars("1234567890");
			}
			// Line breaks are refused, so the message stays one line while the area wraps it over
			// four visible rows.
			if (i == 5) {
				doc.setForbiddenChars(new char[] { '\n', '\r' });
				textFields[i] = master.fac.newToolTextArea(doc);
				((JTextArea) textFields[i]).setRows(4);
				((JTextArea) textFields[i]).setLineWrap(true);
				((JTextArea) textFields[i]).setWrapStyleWord(true);
			} else {
				textFields[i] = master.fac.newToolTextField(doc);
			}
			add(textFields[i], gbc);
			gbc.anchor = GridBagConstraints.SOUTHWEST;
			gbc.gridy--;
		}

		// The same constraints object is reused, so every value set below carries over to later
		// components unless it is reset.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 4;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.NONE;

		labels[HEAD] = master.fac.newToolLabel();
		add(labels[HEAD], gbc);

		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		labels[AMOUNT] = master.fac.newToolLabel();
		add(labels[AMOUNT], gbc);

		// Up and down share column 2 with a height of two rows each (rows 1–2 and 3–4), and the
		// picture spans rows 1–4 in column 3 beside them.
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridheight = 2;
		gbc.gridwidth = 1;
		gbc.weightx = 0.1;
		gbc.anchor = GridBagConstraints.SOUTHWEST;
		up = master.fac.newToolImageButton();
		up.setBaseShape(new Ellipse2D.Double(0, 0, 18, 18));
		up.setBorderPainted(false);
		up.putClientProperty("action", "up");
		up.addActionListener(this);
		add(up, gbc);

		gbc.gridy = 3;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		down = master.fac.newToolImageButton();
		down.setBaseShape(new Ellipse2D.Double(0, 0, 18, 18));
		down.setBorderPainted(false);
		down.putClientProperty("action", "down");
		down.addActionListener(this);
		add(down, gbc);

		gbc.gridx = 3;
		gbc.gridy = 1;
		gbc.gridheight = 4;
		gbc.weightx = 0.6;
		gbc.anchor = GridBagConstraints.WEST;
		imgLbl = master.fac.newToolLabel();
		add(imgLbl, gbc);

		gbc.gridx = 2;
		gbc.gridy = 5;
		gbc.gridheight = 1;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		cbAnonym = master.fac.newToolCheckBox();
		add(cbAnonym, gbc);

		// Row 10 lies below the text area's row 9, so OK ends up last.
		gbc.gridx = 0;
		gbc.gridy = 10;
		gbc.gridwidth = 4;
		gbc.ipadx = 50;
		gbc.ipady = 6;
		gbc.insets.top = 4;
		gbc.insets.bottom = 4;
		gbc.anchor = GridBagConstraints.CENTER;
		ok = master.fac.newToolButton();
		ok.putClientProperty("action", "ok");
		ok.addActionListener(this);
		add(ok, gbc);

	}

	/**
	 * Needs buildGUI (for the components) and localInit (for the images) to have run first, since
	 * it dereferences both.
	 */
	public void updateGUI() {
		for (int i = 0; i < descs.length; i++) {
			labels[i].setFont(labelFont);
			labels[i].setText(descs[i]);
			textFields[i].setToolTipText(helps[i]);
		}
		labels[HEAD].setText("Gutschein verschenken");
		labels[HEAD].setFont(titleFont);

		// Sets the text only when it is empty, so an amount already received from the server is
		// not overwritten.
		if (labels[AMOUNT].getText().equals("")) {
			labels[AMOUNT].setText("Gutscheinbetrag: 0,0");
		}
		labels[AMOUNT].setFont(textFont);

		// Empty date fields default to today without leading zeros, e.g. "5", "3", "2024" for the
		// fifth of March; user input is kept.
		if (textFields[DAY].getText().equals("")) {
			textFields[DAY].setText(new SimpleDateFormat("d").format(new Date()));
		}
		if (textFields[MONTH].getText().equals("")) {
			textFields[MONTH]
					.setText(new SimpleDateFormat("M").format(new Date()));
		}
		if (textFields[YEAR].getText().equals("")) {
			textFields[YEAR].setText(new SimpleDateFormat("yyyy")
					.format(new Date()));
		}

		up.setImage(buttonImages[0]);
		up.setToolTipText(helps[AMOUNT]);

		down.setImage(buttonImages[1]);
		down.setToolTipText(helps[AMOUNT]);

		imgLbl.setIcon(images[0]);
		imgLbl.setToolTipText(helps[AMOUNT]);

		cbAnonym.setText("Anonym schenken");
		cbAnonym.setToolTipText(helps[HEAD]);

		ok.setText("OK");
	}

	/**
	 * Dispatches on the "action" client property set in buildGUI; components without it are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String action = null;
		if (e.getSource() instanceof JComponent) {
			action = (String) ((JComponent) e.getSource())
					.getClientProperty("action");
		}

		if (action == null) {
			return;
		} else if (action.equals("up")) {
			// Up goes back one picture and stops at 0; down goes forward and stops at pageCount-1.
			if (pageIndex > 0) {
				imgLbl.setIcon(images[--pageIndex]);
			}
		} else if (action.equals("down")) {
			if (pageIndex + 1 < pageCount) {
				imgLbl.setIcon(images[++pageIndex]);
			}
		} else if (action.equals("ok")) {
			sendData();
		}
	}

	/**
	 * Sends the raw field texts unchecked; only the character filters set in buildGUI limit them.
	 */
	public void sendData() {
		System.out.println("Sending away");
		String[] inputs = new String[textFields.length];
		for (int i = 0; i < textFields.length; i++) {
			inputs[i] = textFields[i].getText();
		}

		Data d = master.makeData(20001);
		d.v.addElement("PresentTool");
		d.v.addElement(inputs);
		// One string combines the anonymity flag and the picture index, e.g. "Y0" for anonymous
		// with the first picture or "N4" for the fifth.
		d.v.addElement(((cbAnonym.isSelected()) ? "Y" : "N") + pageIndex);

		master.sendDataObject(d);
	}

	/**
	 * Type 10000 updates the amount line; type 10001 shows a message popup. Other types are
	 * ignored.
	 */
	public void getDataThreadSave(int typ, Data dat) {
		switch (typ) {
		case 10000:
			labels[AMOUNT].setText("Gutscheinbetrag: "
					+ fmtPreis.format(((Integer) dat.v.elementAt(0)).intValue() / 100));
			break;
		case 10001:
			String error = (String) dat.v.elementAt(0);

			// The message label is created once and reused for later messages; only its text and
			// background change.
			if (errText == null) {
				errText = master.fac.newToolLabel();
				errText.setOpaque(true);
				errText.setForeground(Color.black);
			}
			// A message starting with "Hervo" gets a green background and clears the receiver
			// field; any other message gets a red background.
			if (error.startsWith("Hervo")) {
				textFields[RECEIVER].setText("");
				errText.setBackground(new Color(128, 255, 128));
			} else {
				errText.setBackground(new Color(255, 128, 128));
			}

			// The HTML wrapper centres the message and wraps it at 200 px.
			errText.setText("<html><body align=\"center\" width=\"200\">"
					+ error + "</body></html>");
			JPopupMenu pop = new JPopupMenu();
			pop.add(errText);
			Dimension d = pop.getPreferredSize();
			// Centres the popup horizontally near the bottom, e.g. a 280×280 tool with a 220×40
			// popup places it at x 30, y 237.
			pop.show(this, (this.getWidth() - d.width) / 2, this.getHeight()
					- d.height - 3);
			break;

		}
	}

	/**
	 * Returns pipe-separated segments of the tool's bubble text.
	 */
	public String getBubbleText() {
		return "Geschenk-Tool|Hier können die Gutscheine|aus dem DaltaTra-Shop verteilt werden.";
	}
}
