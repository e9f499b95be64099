/*
 * Shows two tables side by side in a dialog: a clickable list on the left and a display list on
 * the right, each with its own column headers. Clicks on the left table are routed by the
 * canSelect mode. They are ignored, forwarded at once to a SelectListener, or held until an OK
 * dialog button confirms them. As a SelectListener itself, the tool can send the chosen row's
 * first column to the server as message 1005. Scroll events are matched to the tables through ids
 * offset from the id given in afterAdd.
 */
package de.daltatra.client.tool;

import de.Data;
import de.daltatra.client.events.DialogListener;
import de.daltatra.client.events.ScrollListener;
import de.daltatra.client.events.SelectListener;
import de.daltatra.client.util.TableView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

public class WirtshausTool extends DialogTool implements ScrollListener,
		DialogListener, SelectListener {

	public static Hashtable wirtshaeuser = null;

	TableView leftTable;

	TableView rightTable;

	String tabName = "";

	Color shadowColor = new Color(0, 0, 0, 128);

	boolean hasTop = false;

	VertScrollTool leftScroll;

	VertScrollTool rightScroll;

	int leftX;

	int leftY;

	int leftWidth;

	int leftHeight;

	int rightX;

	int rightY;

	int rightWidth;

	int rightHeight;

	/**
	 * Selection mode: 0 ignores clicks, 1 forwards each click at once, 2 waits for the OK button;
	 * setSelectable makes the tool its own dialog listener for values above 1.
	 */
	int canSelect = 1;

	SelectListener selectTarget = null;

	int myId = 0;

	public WirtshausTool(int x, int y, int w, int h, Vector left, Vector right) {
		super(x, y, w, h);
		hasTop = true;
		// Splits the width into two equal columns after the margins; for w = 440, rw = 200, so the
		// left table sits at x 20 and the right at x 220, both 180 wide.
		int rw = (w - 40) / 2;
		leftWidth = rw - 20;
		leftHeight = h - 70;
		leftY = 50;
		leftX = 20;
		rightWidth = rw - 20;
		rightHeight = h - 70;
		rightY = 50;
		rightX = 20 + rw;

		leftTable = new TableView(left, leftWidth, leftHeight,
				new String[] { "Wirtshaus" });

		rightTable = new TableView(right, rightWidth, rightHeight,
				new String[] { "Spieler" });
	}

	public WirtshausTool(int x, int y, int w, int h, Vector left,
			String[] leftHead, Vector right, String[] rightHead) {
		super(x, y, w, h);
		hasTop = true;
		int rw = (w - 40) / 2;
		leftWidth = rw - 20;
		leftHeight = h - 60;
		leftY = 40;
		leftX = 20;
		rightWidth = rw - 20;
		rightHeight = h - 60;
		rightY = 40;
		rightX = 20 + rw;

		leftTable = new TableView(left, leftWidth, h - 70, leftHead);

		rightTable = new TableView(right, rightWidth, h - 70, rightHead);
	}

	public void afterAdd(int id) {
		myId = id;
	}

	public void setSelectable(int t) {
		canSelect = t;
		if (canSelect > 1) {
			setDialogListener(this);
		}
	}

	public void setSelectListener(SelectListener sl) {
		selectTarget = sl;
	}

	public void dialogSelect(String title) {
		// Confirms only in mode 2, for an OK press with a selected row that still exists in the
		// left table; selectTarget must have been set beforehand.
		if (canSelect == 2 && title.equals("OK")
				&& leftTable.getSelected() > -1
				&& leftTable.getSelected() < leftTable.v.size()) {
			selectTarget.tableSelect(leftTable.getSelected(), (String[]) leftTable.v
					.elementAt(leftTable.getSelected()));
		}
	}

	public String wirtshausSel = "";

	public void tableSelect(int num, String data[]) {
		System.out.println("III: " + num);
		wirtshausSel = data[0];
		System.out.println("selected:" + wirtshausSel);

		// The row's first column is the only value sent with message 1005.
		Data dat = master.makeData(1005);
		dat.v.addElement(wirtshausSel);
		master.sendDataObject(dat);

	}

	public void mouseDown(int x, int y) {
		if (canSelect == 0) {
			return;
		}
		// Only the left table reacts to clicks, and the point is made relative to that table
		// before hit-testing.
		if (x > leftX && y > leftY && x < leftX + leftWidth
				&& y < leftY + leftHeight) {
			int ik = leftTable.clickOn(x - leftX, y - leftY);
			leftTable.setSelected(ik);
			if (canSelect == 1 && selectTarget != null
					&& ik < leftTable.v.size()) {
				try {
					selectTarget.tableSelect(ik, (String[]) leftTable.v
							.elementAt(ik));
				} catch (Exception exc) {
					exc.printStackTrace();
					System.err.println("(WirtshausTool.java:104)");
				}
			}
			// In mode 2 a click rebuilds a single OK button along the bottom instead of
			// forwarding, so the choice is delivered later through dialogSelect.
			if (canSelect == 2) {
				removeAllTextButtons();
				addTextButton("OK", 20, height - 10, width - 40);
				setActive(true);
			}
		}

	}

	public void setActive(boolean b) {
		if (leftScroll != null) {
			leftScroll.setActive(b);
		}
		if (rightScroll != null) {
			rightScroll.setActive(b);
		}
		super.setActive(b);
	}

	public void setVector(Vector myTags) {
		rightTable.setVector(myTags);
	}

	public void setVector1(Vector myTags) {
		leftTable.setVector(myTags);
	}

	public void setArt(String art) {
		tabName = art;
	}

	public String getArt() {
		return tabName;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// The font in effect before the tables paint is put back afterwards.
		Font f = g.getFont();

		leftTable.paint(g, leftX, leftY);
		rightTable.paint(g, rightX, rightY);

		g.setFont(f);
	}

	public void scrollChange(int myNr, int top) {
		// Scroll tools must use ids myId + 250 for the left table and myId + 251 for the right, so
		// afterAdd has to run before scrolling.
		if (myNr == myId + 250) {
			leftTable.setTopOffset(top);
		}
		if (myNr == myId + 251) {
			rightTable.setTopOffset(top);
		}
	}
}
