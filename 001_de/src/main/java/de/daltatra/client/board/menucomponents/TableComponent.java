/*
 * Shows a TableView inside a menu area with a scroll button. setTable builds the view from the
 * current place, so setPlace must come before it, and setTable before setHead or any mouse call. A
 * click on the arrow image scrolls by 32 px. Any other click passes the column and row to the
 * TableSelListener, and mouse moves highlight the hovered row.
 */
package de.daltatra.client.board.menucomponents;

import de.daltatra.client.board.MenuBoard;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TableView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public class TableComponent implements MenuComp {
	public TableView tv;
	Rectangle place;
	Image choos;
	TableSelListener exec;
	String name;

	public TableComponent() {
		choos = ImageStore
				.getOneImage(MenuBoard.dataPath + "img/updown.png");
	}

	public void init() {
	}

	public void start() {
	}

	public void stop() {
	}

	public String getValue() {
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public void setPlace(Rectangle r) {
		place = r;
	}

	public Rectangle getPlace() {
		return place;
	}

	int selGame = 0;

	public void setTable(Vector tab) {
		// The view is 13 px narrower than place; the colours and the 28 pt bold Serif font are
		// fixed.
		tv = new TableView(tab, place.width - 13, place.height);
		tv.borderCol = Color.black;
		tv.setFont(new Font("Serif", Font.BOLD, 28));
		tv
				.setColors(new Color(0xf1e370), new Color(0, 0, 0, 64),
						new Color(0, 0, 0, 92), new Color(155, 155, 155, 64));
	}

	/**
	 * Same as the other setTable, but with the font size as a parameter.
	 */
	public void setTable(Vector tab, int size) {
		tv = new TableView(tab, place.width - 13, place.height);
		tv.borderCol = Color.black;
		tv.setFont(new Font("Serif", Font.BOLD, size));
		tv
				.setColors(new Color(0xf1e370), new Color(0, 0, 0, 64),
						new Color(0, 0, 0, 92), new Color(155, 155, 155, 64));
	}

	public void setHead(String[] head) {
		tv.setHeads(head);
	}

	public void paint(Graphics g) {
		if (tv != null) {
			tv.paint(g, 0, 0);
			if (tv.getTotalHeight() > place.height) {
				g.drawImage(choos, place.width - 25, place.height - 52, null);
			}
		}
	}

	public void mouseDown(int x, int y) {
		// Scrolling is possible only when the table is taller than place. The right 25 px strip
		// splits into an upper 26 px half that scrolls up and a lower half that scrolls down.
		if (tv.getTotalHeight() > place.height) {
			if (x > place.width - 25 && y > place.height - 52
					&& y < (place.height - 26)) {
				// -tv.offset is taken as the current top, e.g. offset -64 gives 64 - 32 = 32,
				// clamped at 0.
				int nt = -tv.offset - 32;
				if (nt < 0)
					nt = 0;
				tv.setTopOffset(nt);
				return;
			}
			if (x > place.width - 25 && y > place.height - 26 && y < place.height) {
				// The top is clamped so the last rows end at the bottom of place.
				int nt = -tv.offset + 32;
				if (nt > tv.getTotalHeight() - place.height)
					nt = tv.getTotalHeight() - place.height;
				tv.setTopOffset(nt);
				return;
			}
		}
		// col stays 0 when no row was hit, and the listener is still called with the row that
		// clickOn returned.
		int col = 0;
		int row = tv.clickOn(x, y);
		if (row > -1)
			col = tv.getCell(x, y);
		if (exec != null)
			exec.selected(col, row);
	}

	public void mouseMove(int x, int y) {
		if (exec != null && tv != null) {
			tv.overCell.x = tv.getCell(x, y);
			// The hovered row is stored one higher than getRow returns and is also made the
			// selected row.
			tv.overCell.y = tv.getRow(x, y) + 1;

			tv.setSelected(tv.overCell.y);
		}
	}

	public void setSelListener(TableSelListener exec) {
		this.exec = exec;
	}

}
