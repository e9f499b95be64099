package de.daltatra.client.vampire;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/**
 * Panel of smiley buttons shown inside a popup menu; clicking a button appends its code to the
 * text field and hides the menu.
 */
public class VampireEmoteChoose extends JPanel{

	private static final long serialVersionUID = -3746474423099745586L;

	protected TextField input;

	protected JPopupMenu menu;

	/**
	 * Create the panel (but don't show it
	 * @param input The inputField where copy code smiley
	 * @param menu The PopupMenu when the panel are done
	 */
	public VampireEmoteChoose(TextField input, JPopupMenu menu) {
		this.input = input;
		this.menu = menu;
		setBackground(Color.WHITE);
		initialize();
	}

	protected void initialize() {

		// Get config 
		int sizeButton = VampireEmoteManager.getInstance().getButtonSize();
		int nbByPage = VampireEmoteManager.getInstance().getNbByPage();
		int nPage = 0;
		int scale = 3;
		int totalSize = VampireEmoteManager.getInstance().getPreviewSmileysSize();
		Iterator smileysCode = VampireEmoteManager.getInstance().getPreviewSmileys();

		// Main container: one tab per page, replaced by the single grid if only one page is needed
		JTabbedPane panel = new JTabbedPane();
		add(panel);

		// An empty preview list skips this loop, leaving an empty tabbed pane.
		while(totalSize > 0) {
			nPage ++;
			// Define the grid parameter
			int i = 1;
			// Each page takes at most nbByPage codes, and the last page takes the rest.
			int size = totalSize;
			if(size > nbByPage) {
				size = nbByPage;
			}
			totalSize -= size;
			// Grow the row count until the grid is wide enough for this page
			for(; size > (1 + i) * scale * i; i++) {
			}
			// First divide
			int column = size / (i + 1);
			// Rounds the column count up. With size 7 and 2 rows, 7/2 gives 3, which is not 3.5,
			// so 4 columns.
			if(column != (float) size / (i + 1)) {
				// Entire number
				column += 1;
			}

			// Well, Create first GridLayout.
			GridLayout gridLayout = new GridLayout();
			// With size 18 and scale 3, the loop stops at i = 2 because 18 > 3*3*2 is false,
			// giving 3 rows of 6 columns.
			gridLayout.setRows(i + 1); // Rows
			gridLayout.setColumns(column); // Columns
			gridLayout.setHgap(0); // Horizontal margin
			gridLayout.setVgap(0); // Vertical margin
			JPanel tab = new JPanel(gridLayout);
			// When everything fits on the first page, the grid replaces the tabbed pane, so no tab
			// header is drawn.
			if(totalSize <= 0 && nPage == 1) {
				remove(panel);
				add(tab);
			} else {
				panel.add(nPage + "", tab);
			}
			for(int idx = 0; idx < size; idx ++) {
				if(smileysCode.hasNext()) {
					String smileyCode = (String)smileysCode.next();
					ImageIcon smileyIcon = VampireEmoteManager.getInstance().getSmileyImage(smileyCode);
					// Codes without an icon get no button, so a page can hold fewer buttons than
					// its grid slots.
					if(smileyIcon != null) {
						tab.add(createButton(smileyCode, smileyIcon, sizeButton), null);
					}
				}
			}

		}

	}
	public int getPopupHeight(){
		// Reflects the current laid-out size, so it only means something once the panel has been
		// sized.
		return getSize().height;
	}

	private VampireButton createButton(String name, ImageIcon img, int size) {
		VampireButton jSmileyButton = new VampireButton(VampireButton.NO_ROUNDED);
		jSmileyButton.setIcon(img);
		jSmileyButton.setPreferredSize(new Dimension(size, size));
		jSmileyButton.setActionCommand(name);
		jSmileyButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				menu.setVisible(false);

				// A space is always added before the code, even when the field is empty.
				input.setText(input.getText() + " " + e.getActionCommand());
				input.requestFocus();
				input.setCaretPosition(input.getText().length());
			}

		});

		return jSmileyButton;
	}


}
