/*
 * Drives the Wagner card action in one of two modes: moving an amount between two cards of the
 * same type (mode 1) or picking three resources from the player's pool (mode 2).
 * setData(td1,td2,turnMode) reads the player's resources and field, collects the positions whose
 * type occurs at least twice, and calls reset, which clears the card picks and calls setup to
 * enable or disable the buttons. addChoosenCard, addChoosenRS and mouseDown then fill choosen,
 * rsAdd, rsChoosed and rsChoosen, paint draws that state, and getSendData packs it into an int
 * array. The public buttons must be assigned before setup runs, because setup dereferences them.
 */
package de.daltatra.client.games.tools;

import de.IntVector;
import de.daltatra.client.tool.TextButtonTool;
import de.daltatra.client.util.ImageStore;
import de.daltatra.client.util.TextRectangle;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class CardGameCardWagnerTool extends CardGameBaseTool {

	/**
	 * RSSIZE is the pixel edge of the card images drawn in move mode; the 40-pixel hit boxes in
	 * mouseDown match it.
	 */
	static final int SIZE=50,RSSIZE=40;
	TextRectangle tr = new TextRectangle();
	/**
	 * Slots 0 and 1 come from setData(td1,td2,turnMode) and are copied into getSendData's result;
	 * slot 2 is written only by setData(int).
	 */
	int sendData[] = new int[3];
	
	public TextButtonTool 	cancel,		// Abbrechen des Wagners
							trade,		// Umtausch beantragen
							move,		// Kartenverschiebung beantragen
							commit;		// Aktion ausführen

	/**
	 * After setData this is the same array as sb.rs[sb.iAmId]. Indices 0..5 are the pickable
	 * resources, and index 6 decides whether trade is enabled.
	 */
	int rsPool[] = new int[7];
	/**
	 * Indices 0..5 count the picks per type and always change together with rsChoosed.
	 */
	int rsChoosen[] = new int[7];				// Wieviel je Rohstoff gewählt
	Vector<int[]> chooseable = new Vector<int[]>(); // Wo darf gewählt werden
	/**
	 * Each entry is {card type, x, y, field index}; addChoosenCard admits at most two.
	 */
	Vector<int[]> choosen = new Vector<int[]>();	// Gewählte Karten
	/**
	 * Holds the picked resource indices in pick order, at most three, and getSendData sends them
	 * in that order.
	 */
	IntVector rsChoosed = new IntVector();
	int wagnerMode = 0;
	/**
	 * reset sets -1, addChoosenCard accepts cards only at 1 (set from outside through
	 * setChooseStatus), and two picked cards make it 2, which enables commit.
	 */
	int chooseStatus=0;							// Auswahlstatus der Anfrage
	/**
	 * A positive value adds to the first chosen card and takes from the second; it is kept within
	 * limit[0]..limit[1].
	 */
	int rsAdd=0;								// Wieviel hin / voran
	int limit[] = new int[2];	
	/**
	 * Array copy of the chooseable positions, searched by isChooseable; it must be set before
	 * addChoosenCard runs.
	 */
	private int[][] chooseLand;
	
	public CardGameCardWagnerTool(int x, int y, int h, int w) {
		super(x,y,h,w);
	}
	
	/**
	 * Setzt den Hinweistext
	 * @param typ
	 * 3 -> Aktiver Wagner -> Verschieben
	 * 4 -> Aktiver Wagner -> Umtausch
	 */
	public void setText(int typ) {
		try {
			// If the lookup throws, for example because typ is out of range, the trace is printed
			// and the previous text and rectangle stay.
			tr.setText(prepareParam(sb.sonstText[14][typ]));
			tr.setRect(new Rectangle(10,50,290,50));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies to the cards at (x,y) the same step as a click in move mode: the first card raises
	 * rsAdd up to limit[1], the second lowers it down to limit[0].
	 */
	public void addChoosenRS(int nr,int x,int y,int action) {
		for (int i = 0; i < choosen.size(); i++) {
			int[] dat = choosen.elementAt(i);
			if (dat[1]==x && dat[2]==y) {
				if (i==0 && rsAdd<limit[1]) {
					rsAdd++;
				}
				if (i==1 && rsAdd>limit[0]) {
					rsAdd--;
				}
			}
		}
		validate();
	}
	/**
	 * Fügt eine Karte den ausgewählten Karten hinzu
	 * @param nr
	 * @param x
	 * @param y
	 * @param action
	 */
	public void addChoosenCard(int nr,int x,int y,int action) {
		int[] ass = new int[4];
		// Outside picking state, or with two cards already chosen, it returns without calling
		// validate.
		if (choosen.size()<2 && chooseStatus==1) {
			int thisCard = sb.field[sb.iAmId][nr][5];
			int card = sb.field[sb.iAmId][nr][0];
			// The first card must lie on a chooseable position; the second needs the same type as
			// the first and a different field index.
			if (		(isChooseable(sb.field[sb.iAmId][nr][1],sb.field[sb.iAmId][nr][2]) &&
						choosen.size()==0) || 
							(choosen.size()>0 && card == choosen.elementAt(0)[0] &&
							nr != choosen.elementAt(0)[3])) { 
				ass[0] = card;
				ass[3] = nr;
				ass[2] = sb.field[sb.iAmId][nr][2];
				ass[1] = sb.field[sb.iAmId][nr][1];
				if (choosen.size()==0) {
					// For the first card only the lower bound is set, to minus its value at field
					// slot 4.
					limit[0] = -sb.field[sb.iAmId][nr][4];
				} else {
					// limit[0] becomes max(-first, second-3) and limit[1] becomes min(second,
					// 3-first), so both first+rsAdd and second-rsAdd stay within 0..3 if both
					// start there. For example, first 2 and second 1 give the range -2..1.
					int rs1 = limit[0];
					if (rs1<sb.field[sb.iAmId][nr][4]-3) {
						limit[0] = sb.field[sb.iAmId][nr][4]-3;
					} 
					if (3+rs1>sb.field[sb.iAmId][nr][4]) {
						limit[1] = sb.field[sb.iAmId][nr][4];
					} else {
						limit[1] = 3 +rs1;
					}
				}
				choosen.addElement(ass);
			}
			// Commit is enabled only when setup next reads this status.
			if (choosen.size()==2) {
				chooseStatus=2;
			}
			validate();
		} else {
			return;
		} 
	}
	
	private boolean isChooseable(int x,int y) {
		for (int i = 0; i < chooseLand.length; i++) {
			if (chooseLand[i][0]==x && chooseLand[i][1]==y) {
				return true;
			}
		}
		return false;
	}
	
	public void setData(int num) {
		sendData[2]=num;
	}
	/**
	 * Initialisiert das Tool, um es für die Wagner zu verwenden
	 */
	public void setData(int td1,int td2,int turnMode) {
		sendData[0]=td1;
		sendData[1]=td2;
		wagnerMode=turnMode;
		rsPool = sb.rs[sb.iAmId];
		rsChoosed = new IntVector();
		rsChoosen = new int[7];
		// Was für Kärtchen liegen da, mehrere erforderlich
		int anz[] = new int[6];
		chooseable.removeAllElements();
		for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
			if (sb.field[sb.iAmId][i][0]>=3 && sb.field[sb.iAmId][i][0]<=8) {
				anz[sb.field[sb.iAmId][i][0]-3]+=1; 
			}
		}
		// Only types present at least twice can be moved between. For example, types 3, 3 and 5
		// give the two positions of the 3s and leave out the 5.
		for (int i = 0; i < sb.field[sb.iAmId].length; i++) {
			if (sb.field[sb.iAmId][i][0]>=3 && sb.field[sb.iAmId][i][0]<=8 &&
					anz[sb.field[sb.iAmId][i][0]-3]>1) {
				chooseable.add(new int[]{sb.field[sb.iAmId][i][1],sb.field[sb.iAmId][i][2]});
			}
		} 
		chooseLand = new int[chooseable.size()][2];
		for (int i = 0; i < chooseable.size(); i++) {
			int pos[] = chooseable.elementAt(i);
			chooseLand[i][0] = pos[0];
			chooseLand[i][1] = pos[1];
		}
		// reset ends in setup(0), so wagnerMode is 0 when this returns, whatever turnMode was.
		reset();
	}
	
	/**
	 * Only the card picks are cleared here; rsChoosed and rsChoosen are reset only by setData.
	 */
	public void reset() {
		choosen.removeAllElements();
		chooseStatus=-1;
		rsAdd=0;
		setup();
	}
	
	public void setup() {
		setup(0);
	}

	/**
	 * trade is enabled only when rsPool[6] is above 2, move only with at least two chooseable
	 * positions, and commit only at chooseStatus 2. In mode 2, commit instead needs exactly three
	 * picked resources.
	 */
	public void setup(int mode) { // wagnerMode
		
		
		cancel.setDisabled(false);
		if (rsPool[6]>2) {
			trade.setDisabled(false);
		} else {
			trade.setDisabled(true);
		}
		if (chooseable.size()>1) {
			move.setDisabled(false);
		}else {
			move.setDisabled(true);
		}
		if (chooseStatus==2) {
			commit.setDisabled(false);
		}else {
			commit.setDisabled(true);
		}
		// Mode 0 leaves the hint text and the active states of trade and move as they are.
		wagnerMode= mode;
		if (mode == 1) {	// Fange an zu verschieben
			trade.setActive(false);
			move.setActive(false);
			setText(3);
		} else if (mode == 2) {	// Fange an zu Tauschen
			trade.setActive(false);
			move.setActive(false);
			if (rsChoosed.size() == 3) {
				commit.setDisabled(false);
			} else {
				commit.setDisabled(true);
			}
			setText(4);
		}
		validate();											  
	}
	
	public int getWagnerMode() {
		return wagnerMode;
	}

	public void setWagnerMode(int wagnerMode) {
		this.wagnerMode = wagnerMode;
	}

	public void mouseDown(int x, int y) {
		// The 40x40 boxes at x 150+i*50, y 225..265 are the card images drawn by paint.
		if (chooseStatus >0) {
			if (wagnerMode==1) {
				for (int i = 0; i < choosen.size(); i++) {
					if (x > 150+i*50 && x < 190+i*50 && y > 225 && y < 265) {
						if (i==0 && rsAdd<limit[1]) {
							rsAdd++;
							validate();
						}
						if (i==1 && rsAdd>limit[0]) {
							rsAdd--;
							validate();
						}
					}
				}
			}
		}
		// Top-row icons are 40 wide from x 10; a pick needs an unpicked unit of that type and
		// fewer than three picks. For example, rsPool[2]=1 with rsChoosen[2]=1 ignores the click.
		if (wagnerMode==2) {
			
			// Add Rohstoff anklicken
			for (int i = 0; i < 6; i++) {
				if (x > 10+i*40 && x < 10+(i+1)*40 && y > 220 && y < 270 &&
					rsPool[i]-rsChoosen[i]>0 && rsChoosed.size()<3) {
					rsChoosed.addElement(i);
					rsChoosen[i]++;
					setup(2);
					validate();
				}
			}
			// Remove Rohstoff Anklicken
			for (int i = 0; i < rsChoosed.size(); i++) {
				if (x > 60+i*40 && x < 60+(i+1)*40 && y > 290 && y < 340) {
					// rsChoosed keeps pick order and rsChoosen keeps per-type counts; both must
					// change together.
					// Icons are painted grouped by type; find the type shown at slot i.
					int r = 0, c = i;
					// For example, with rsChoosen {0,2,1} and slot 2: r0 subtracts 0, r1 subtracts
					// 2 leaving c=0, and r2 stops the loop, so type 2 is removed.
					while (c >= rsChoosen[r]) {
						c -= rsChoosen[r++];
					}
					// Removes the earliest pick of that type from the pick order.
					for (int k = 0; k < rsChoosed.size(); k++) {
						if (rsChoosed.elementAt(k) == r) {
							rsChoosed.removeElementAt(k);
							break;
						}
					}
					rsChoosen[r]--;
					setup(2);
					validate();
				}
			}
			
		}
	}
	/**
	 * @return Returns the chooseLand.
	 */
	public int[][] getChooseLand() {
		return chooseLand;
	}

	/**
	 * @param chooseLand The chooseLand to set.
	 */
	public void setChooseLand(int[][] chooseLand) {
		this.chooseLand = chooseLand;
	}
	/**
	 * liefert Koordinaten und Feldindex der gewählten
	 * Marker
	 */
	public int[][] getToPaint() {
		// Each row is {x, y, field index} of a chosen card.
		int[][] ret = new int[choosen.size()][3];
		for (int i = 0; i < choosen.size(); i++) {
			int[] dat = choosen.elementAt(i);
			ret[i][0]=dat[1];ret[i][1]=dat[2];ret[i][2]=dat[3];
		}
		return ret;
	}
	
	
	public void paint(Graphics g) {
		super.paint(g);
		g.setFont(ImageStore.infoFont);
		g.setColor(ImageStore.textCol);
		int rx = 150;
		String str = "Verschiebe:";
		if (chooseStatus>0) {
			if (wagnerMode==1) {
				g.drawString(str,150-g.getFontMetrics().stringWidth(str),280);
				for (int i = 0; i < choosen.size(); i++) {
					int[] dat = choosen.elementAt(i);
					g.drawImage(sb.feldImg[1][dat[0]+1],rx,225,RSSIZE,RSSIZE,null);
					if (dat[0]>=3 && dat[0]<=8) {
						// Types 3..8 get a small number image, chosen by field slot 3 minus one.
						g.drawImage(sb.zahlImg[sb.field[sb.iAmId][dat[3]][3]-1],rx+15,240,10,10,null);
					}
					// For example, rsAdd=-2 shows "-2" in red on the first card and "+2" in green
					// on the second; zero shows "+/-0" in black on both.
					if (rsAdd!=0) {
						if ((i == 0 && rsAdd > 0) || (i == 1 && rsAdd < 0)) {
							str = ("+" + ((rsAdd > 0) ? rsAdd : -rsAdd));
							g.setColor(Color.green);
						} else {
							str = ("-" + ((rsAdd > 0) ? rsAdd : -rsAdd));
							g.setColor(Color.red);
						}
					} else {
						str = "+/-0";
						g.setColor(Color.black);
					}
					// The label is centred at 170+i*50, the middle of the 40-pixel card drawn at
					// 150+i*50.
					g.drawString(str,170+i*50-g.getFontMetrics().stringWidth(str)/2,280);
					rx+=50;
				}
			}
		}
		if (wagnerMode == 2) {
			str = "Gewählt:";
			g.drawString("Rohstoffe",10,215);
			g.drawString(str, 10, 300);
			for (int j = 0; j < 6; j++) {
				if (rsPool[j]>0) {
					g.drawImage(sb.rsImg[j],10+j*40, 220,null);
					// Shows the units still available, pool minus picked, and only for types the
					// player holds.
					g.drawString(""+(rsPool[j]-rsChoosen[j]),10+j*40,284);
				}
			}
			int c = 0;
			// Picks are drawn grouped by type rather than in pick order; mouseDown's removal maps
			// slots back to types in the same way.
			for (int j = 0; j < 6; j++) {
				for (int i = 0; i < rsChoosen[j]; i++) {
					g.drawImage(sb.rsImg[j],(60+c++*40),290,null);
				}
			}
			
		}
		tr.setGraphics(g);
		tr.paint();
	}

	/**
	 * @return Returns the choosen.
	 */
	public Vector<int[]> getChoosen() {
		return choosen;
	}

	/**
	 * @param choosen The choosen to set.
	 */
	public void setChoosen(Vector<int[]> choosen) {
		this.choosen = choosen;
	}

	
	/**
	 * @return Returns the chooseStatus.
	 */
	public int getChooseStatus() {
		return chooseStatus;
	}

	/**
	 * @param chooseStatus The chooseStatus to set.
	 */
	public void setChooseStatus(int chooseStatus) {
		// Must be set to 1 before addChoosenCard accepts cards.
		this.chooseStatus = chooseStatus;
	}
	/**
	 * Erstellt die Rückgabe für den Wagner
	 * @param e
	 * @return
	 */
	public int[] getSendData(int e) {
		// Layout: [0],[1] from setData and [2]=e. With e==0, [3] is 0 or 1 for the sign of rsAdd,
		// [4] its size, and [5],[6] the packed cards. Otherwise [3..5] are the picked resource
		// indices.
		int nsendData[] = new int[7];
		nsendData[0]=sendData[0];
		nsendData[1]=sendData[1];
		nsendData[2]=e;
		if (e == 0) {
			if (rsAdd >= 0) {
				nsendData[3] = 0;
				nsendData[4] = rsAdd;
			} else {
				nsendData[3] = 1;
				nsendData[4] = -rsAdd;
			}
			for (int i = 0; i < choosen.size(); i++) {
				int[] dat = choosen.elementAt(i);
				// Index, X-Pos , Y-Pos
				// 32bit verteilt auf 1024,1024,1024
				nsendData[5 + i] = dat[0] | ((dat[1] + 100) << 10) | ((dat[2] + 100) << 20);
			}
		} else {
			for (int i = 0; i < rsChoosed.size(); i++) {
				nsendData[3+i] = rsChoosed.elementAt(i);
			}
		}
		return nsendData;
	}
	/**
	 * @param sendData The sendData to set.
	 */
	public void setSendData(int[] sendData) {
		this.sendData = sendData;
	}
	
}
