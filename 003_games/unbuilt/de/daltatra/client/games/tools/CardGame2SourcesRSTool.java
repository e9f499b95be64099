/*
 * Resource choice dialog where the player takes exactly one resource from the bank row and may
 * demand at most one from the partner row. setCard loads pools and limits from sb and shows the
 * dialog. buttonPressed counts picks, and setupButtons enables the resource buttons and commit
 * from those counts. paint shows the picks, and getToSend lists them as resource indices.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.BaseTool;
import de.daltatra.client.tool.ButtonTool;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Graphics;
import java.awt.Rectangle;

public class CardGame2SourcesRSTool extends CardGameBaseTool {
	static final int SIZE = 50;
	static final int RSSIZE = 40;
	/**
	 * Seven slots: six resources, plus index 6, which holds the totals in rsChoosen and
	 * rsChoosen2.
	 */
	int[] rsPool = new int[7];
	int[] rsPool2 = new int[7];
	int[] rsKap = new int[7];
	String cardName = "";
	public TextButtonTool reset, commit;
	/**
	 * Row 0 is the bank and row 1 the partner; buttons sit at x 10+i*40, y 120+j*60.
	 */
	ButtonTool[][]rsButton  = new ButtonTool[2][6];
	String[]rsbuttNames = new String[] {"wood","clay","wool","kornRS","ore","goldRS"};
	
	TextRectangle tr = new TextRectangle();
	TextRectangle err = new TextRectangle();
	
	int selected = -1;
	int wer;
	int[] rsChoosen = new int[7];
	int[] rsChoosen2 = new int[7];
	/**
	 * limits[row][0] is the minimum and limits[row][1] the maximum number of picks in that row.
	 */
	int[][] limits = new int[2][2];
	/**
	 * A value of 1 allows that resource to be picked in that row; all entries start at 1.
	 */
	int[][] sorteOk = new int[2][6];
	public CardGame2SourcesRSTool(int x, int y, int w, int h) {
		super(x,y,w,h);
		tr.setRect(new Rectangle(10,55,w-20,0));
		err.setRect(new Rectangle(50,85,w-20,0));
		for (int j = 0; j < rsButton.length; j++) {
			for (int i=0;i<rsButton[j].length;i++) {
				rsButton[j][i] = new ButtonTool(rsbuttNames[i],10+i*40,120+j*60);
				rsButton[j][i].setButtonListener(this);
				rsButton[j][i].setBubbleListener(sb);
				rsButton[j][i].setActive(false);
				add(rsButton[j][i]);
			}
		}
	}
	
	public int[] getRsPool() {
		return rsPool;
	}
	public void setRsPool(int[] rsPool) {
		this.rsPool = rsPool;
	}
	public boolean hasRadarMode() {
		return false;
	}
	public void setCard() {
		cardName = "Rohstoffwahl";
		setTyp(2);
		setPlace(260,100,350,340);
		tr.setRect(new Rectangle(15,42,width-30,0));
		err.setRect(new Rectangle(15,height-100,width-30,0));
		setHeadLine(sb.translate("Rohstoffe wählen:"));
		commit.setPlace(commit.x,height - 42);
		reset.setPlace(reset.x,height - 42);
		// iAmId^1 flips 0 and 1, so rsPool is the other player's stock and rsPool2 is the player's
		// own.
		rsPool = sb.rs[sb.iAmId^1];
		rsPool2 = sb.rs[sb.iAmId];
		rsKap = sb.getPlayerdat()[sb.iAmId^1][7];
		// The bank row needs exactly one pick; the partner row allows zero or one.
		limits[0][1] = 1;
		limits[0][0] = 1;   
		limits[1][1] = 1;   
		limits[1][0] = 0;   
		for (int j=0;j<2;j++) {
		for (int i=0;i<6;i++) {
			sorteOk[j][i]=1;
		}
		}
		String txt = prepareParam("Nehmen Sie 1 beliebigen Rohstoff. Danach dürfen Sie noch 1 beliebigen Rohstoff von Ihrem Mitspieler fordern.");
		tr.setText(txt);
		
		reset();
		validate();
	}
	
	public void reset() {
		selected = -1;
		for (int j=0;j<2;j++) {
		for (int i=0;i<6;i++) {
			sorteOk[j][i]=1;
		}
		}
		// Fresh arrays clear both the per-resource counts and the totals at index 6.
		rsChoosen = new int[7];
		rsChoosen2 = new int[7];
		setupButtons();
		
	}
	
	public int getSelected() {
		return selected;
	}
	public void setSelected(int selected) {
		this.selected = selected;
	}
	
	public void buttonPressed(BaseTool bt) {
		for (int j = 0; j < rsButton.length; j++) {
			for (int i=0; i < rsButton[j].length; i++) {
				// A button only counts when sorteOk allows it; any other button falls through to
				// the base handler.
				if (bt.equals(rsButton[j][i]) && sorteOk[j][i] == 1) {
					if (j == 1) {
						rsChoosen2[i]++;
						rsChoosen2[6]++;
					} else {
						rsChoosen[i]++;
						rsChoosen[6]++;
					}
					setupButtons();
					return;
				}
			}
		}
		super.buttonPressed(bt);
	}
	
	public void setupButtons() {
		commit.setActive(true);
		reset.setActive(true);
		// Set again here because setupButtons also runs from reset and from buttonPressed.
		limits[0][1] = 1;
		limits[0][0] = 1;   
		limits[1][1] = 1;   
		limits[1][0] = 0;   

		// Commit stays disabled until both totals lie within their limits. For example, one bank
		// pick and none from the partner give 1>=1, 1<=1, 0>=0 and 0<=1, so commit is enabled.
		commit.setDisabled(limits[0][0] > rsChoosen[6] || limits[0][1] < rsChoosen[6] || limits[1][0] > rsChoosen2[6] || limits[1][1] < rsChoosen2[6]);
		
		int[] myKap = sb.getPlayerdat(sb.iAmId)[7];
		for (int j = 0; j < rsButton.length; j++) {
			for (int i=0; i < rsButton[j].length; i++) {
				rsButton[j][i].setActive(true);			
			}
		}
		for (int i=0; i < rsButton[1].length; i++) {
			// A bank button is enabled while the combined picks of that resource are below entry 7
			// of the player's own data and no bank pick has been made yet.
			if (rsChoosen[i] + rsChoosen2[i] < myKap[i] && rsChoosen[6] < limits[0][1]) rsButton[0][i].setDisabled(false);
			else rsButton[0][i].setDisabled(true);
			rsButton[0][i].setBubbleText("1",false);
		}
		for (int j = 0; j < 6; j++) {
			// A partner button also needs the partner to have that resource left after the picks;
			// its bubble shows that remainder.
			if (rsPool[j] - rsChoosen2[j] > 0 
					&& rsChoosen[j] + rsChoosen2[j] < sb.getPlayerdat(sb.iAmId)[7][j]
					&& rsChoosen2[6] < limits[1][1]) rsButton[1][j].setDisabled(false);
			else rsButton[1][j].setDisabled(true);
			rsButton[1][j].setBubbleText(rsPool[j] - rsChoosen2[j] + "",false);
		}
		validate();
		master.repaint();
	}
	
	String[] text = {
		t("Abgabe:"), // 0
		t("Gegner"),   // 1
		t("Auswahl:"), // 2
		t("Abgabe:"), // 3
		t("Gewählt: Bank"), // 4
		t("Gewählt: Mitspieler"), // 5
		t("Wählen Sie den Rohstoff, den Sie Ihm zurückgeben"), // 6
		t("Ihr Rohstoffbestand:"), // 7
		t("Erhalt: "), //8
		t("Quelle: Bank"),//9
		t("Quelle: Gegner"),//10
};
	
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		g.drawString(text[9], 10, 115);

		g.drawString(text[10], 10, 165);

		g.drawString(text[4], 10,245);
		g.drawString(text[5], 190,245);
		
		// c1 and c2 count across all resource types, so the icons line up 40 px apart starting at
		// x 10 and x 190.
		int c1 = 0;
		int c2 = 0;
		for (int j = 0; j < 6; j++) {
			for (int k = 0; k < rsChoosen[j]; k++) {
				g.drawImage(sb.rsImg[j],10+c1++*40,250,null);
			}
			for (int k = 0; k < rsChoosen2[j]; k++) {
				g.drawImage(sb.rsImg[j],190+c2++*40,250,null);
		}
		}
		
tr.setGraphics(g);
tr.paint();
	}
	public int getToSendAction() {
		return 39;
		}

	public IntVector getToSend() {
		// One index per picked unit, with bank picks first and each group in resource order; for
		// example, wood from the bank and ore from the partner give [0, 4].
		IntVector ret = new IntVector();
		for (int i=0;i<6;i++) {
			for (int j=0;j<rsChoosen[i];j++) {
				ret.addElement(i);
			}
		}
		for (int i=0;i<6;i++) {
			for (int j=0;j<rsChoosen2[i];j++) {
				ret.addElement(i);
			}
		}
		return ret;
	}
}
