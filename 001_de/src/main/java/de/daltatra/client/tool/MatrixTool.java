/*
 * Lays out and draws a grid of text and image cells as a dialog, with an optional text block below
 * and an OK button. setMatrix stores the grid and calls setSize, which measures every cell and
 * fills pos with each cell's top-left corner. setSize also derives the dialog's width and height
 * from those measurements. paint draws alternating row bands from pos, then the cells and the
 * text. setText must be called before setMatrix for the text to be laid out.
 */
package de.daltatra.client.tool;

import de.daltatra.client.base.Client;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class MatrixTool extends DialogTool {

	/**
	 * Each cell is an Image, null, or an object drawn via toString; every row is read as if it had
	 * as many cells as row 0.
	 */
	Object[][] matrix;

	String text = "";

	TextRectangle tr;
	
	/**
	 * x/y-Position der Zelle [i][j][0] bzw. Textbereichs [#][0] bzw [0][#]
	 */
	int[][][] pos;
	
	/**
	 * Horizontal margin and vertical offset of the grid; paint also shifts everything up by 32.
	 */
	int[] off = new int[] { 20, 87 };
	Color[] bg = new Color[] { new Color(15590336), new Color(16774875) };
	Color textCol = new Color(4798225);
	Color rahmenCol = new Color(4798225);

	public MatrixTool() {
	}

	public MatrixTool(int x, int y, int w, int h, Object[][] o) {
		super(x, y, w, h);
		matrix = o;
	}

	/**
	 * setSize must run before the OK button is added, because it computes the width used to centre
	 * the button.
	 */
	public void setMatrix(Object[][] o) {
		matrix = o;
		removeAllTextButtons();
		setSize();
		addTextButton("OK", width / 2 - 20);
		validate();
	}

	public void setSize() {
		int n = 0, m = 0;
		if(matrix != null){
			n = matrix.length;
			if(matrix[0] != null) m = matrix[0].length;
		}
		/**
		 * x/y-Position der Zelle [i][j][0] bzw. Textbereichs [#][0] bzw
		 * [0][#]
		 */
		pos = new int[n + 1][m][2];

		// Images report their own size, other cells the string width and font height, and null
		// cells count as 0 by 0.
		int[][][] lengths = new int[n][m][2];
		FontMetrics fm = Client.master.getOffScreenGraphics().getFontMetrics(ImageStore.norm12Font);
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 0; j < matrix[i].length; j++) {
				if(matrix[i][j] == null)
					lengths[i][j][0] = lengths[i][j][1] = 0;
				else {
					lengths[i][j][0] = matrix[i][j] instanceof Image ? ((Image) matrix[i][j]).getWidth(null) : fm
							.stringWidth(matrix[i][j].toString());
					lengths[i][j][1] = matrix[i][j] instanceof Image ? ((Image) matrix[i][j]).getHeight(null) : fm
							.getHeight();
				}
			}
		}
		// sizes holds column widths and h the row height; pos row i+1 starts h below row i, so the
		// extra row n holds the bottom edge that paint uses for the last band.
		int[] sizes = new int[matrix[0].length];
		for (int i = 0; i < matrix.length; i++) {
			int h = 0;
			for (int j = 0; j < matrix[i].length; j++) {
				if (h < lengths[i][j][1]) h = lengths[i][j][1];
				if (sizes[j] < lengths[i][j][0]) sizes[j] = lengths[i][j][0];
			}
			if (i < matrix.length ) for (int j = 0; j < matrix[i].length; j++)
				pos[i+1][j][1] = pos[i][j][1] + h;
			if (i == matrix.length - 1) {
				height = pos[i][matrix[i].length - 1][1] + h + off[1];
			}
		}
		// Columns start at running sums of widths: widths 30, 50 and 40 give x 0, 30 and 80, and a
		// total width of 80 + 40 + 2 * 20 = 160, raised to the header image width if that is
		// larger.
		for (int i = 0; i < matrix.length; i++) {
			for (int j = 1; j < matrix[i].length; j++) {
				pos[i][j][0] = pos[i][j - 1][0] + sizes[j - 1];
			}
			if (i == matrix.length - 1) {
				width = pos[i][matrix[i].length - 1][0] + sizes[matrix[i].length - 1] +  2 * off[0];
				if (width < headImg.getWidth())
					width = headImg.getWidth();
			}
		}
		// The text box starts 16 px above the computed height, with 10 px margins on each side,
		// and the height grows by the text height plus 8.
		if(text != null && text.length() > 0){
			Rectangle r = new Rectangle(10, height + 4 - 20, width - 10 - 10, 50);
			tr = new TextRectangle();
			tr.setFont(ImageStore.norm12Font);
			tr.setRect(r);
			tr.setText(text);
			int h = tr.getHeight();
			height += h + 8;
		}
		else {
			tr = null;
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		Font f = g.getFont();
		FontMetrics fm = g.getFontMetrics(ImageStore.norm12Font);
		g.setFont(ImageStore.norm12Font);
		int cl = 0;
		for (int i = 0; i < matrix.length; i++) {
			// cl toggles before use, so the first row gets bg[1] and the rows alternate.
			cl ^= 1;
			g.setColor(bg[cl]);
			g.fillRect(pos[i][0][0] + off[0], pos[i][0][1] + off[1] - 32, width - 2 * off[0], pos[i + 1][0][1] - pos[i][0][1]);
			g.setColor(textCol);
			for (int j = 0; j < matrix[i].length; j++) {
				Object o = matrix[i][j];
				if(o instanceof Image)
					g.drawImage((Image)o, pos[i][j][0] + off[0], pos[i][j][1] + off[1] - 32, null);
				else if(o != null){
					g.drawString(o.toString(), pos[i][j][0] + off[0], pos[i][j][1] + off[1] + fm.getAscent() - 32);
				}
			}
		}
		if(tr != null){
			tr.setGraphics(g);
			tr.paint();
		}
		g.setFont(f);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
