/*
 * Holds one scoring box of a five-dice board: its screen rectangle, value and fill state, plus
 * calc, which reads the parent's five dice and stores the points they earn in the parent's box for
 * the given group.
 */
package de.daltatra.client.boards.single;

import java.awt.Rectangle;

class PunkteFeld extends Rectangle {
	private static final long serialVersionUID = -9030391561382879312L;
	FiveDice parent;
	int value;
	boolean filled, noPaint;
	
	PunkteFeld (FiveDice target, int offset) {
		// Boxes 0..12 sit in one row 37 px apart; offset 13 is a wider box placed lower.
		x=15+37*offset;
		y=132;
		width=28;
		height=28;
		if(offset==13) {
			x=128;
			y=242;
			width=54;
			height=28;
		}
		parent=target;
	}
	void zeroScore() {
		value=0;
		filled=false;
		noPaint=false;
	}
	void calc (int groupNum) {
		int i,j,points=0,consec=0,total=0,totals[]=new int [7];
		boolean FiveDice1 = false,fh,joker=false;

		for (i=0; i<5; i++) {
			j=parent.dice[i].value;
			total+=j;
			totals[j]++;
			if (totals[j]==5) {
				FiveDice1=true;
				// A joker needs box 11 and the upper box for that face already filled; it then
				// grants full points in groups 8 to 10.
				if (parent.scores[11].filled && parent.scores[j-1].filled)
					joker=true;
			}
		}

		if (groupNum<6)
			points=(groupNum+1)*totals[groupNum+1];
		else if (groupNum==6 || groupNum==7) {
			// Groups 6 and 7 need a count above 2 or 3, three or four of a kind, and score the
			// dice total.
			for (j=1; j<7; j++)
				if (totals[j]>(groupNum-4))
					points=total;
		}
		else if (groupNum==8)
			if (joker)
				points=25;
			else {
				// Any face count of 1, 4 or 5 fails, so only a 3+2 split scores.
				for (fh=true, j=1; j<7; j++)
					if (totals[j]==1||totals[j]==4||totals[j]==5)
						fh=false;
				points=(fh?25:0);
			}
		else if (groupNum==9 || groupNum==10)
			if (joker)
				points=(groupNum==9?30:40);
			else {
				for (j=1; j<7; j++) {
					if (totals[j]>0)
						consec++;
					else if (consec>0)
						consec=0;
					// Example: dice 2,3,4,5,5 reach consec 4 at face 5, scoring 30 in group 9.
					if (consec>(groupNum-6)) {
						points=(groupNum==9?30:40);
						break;
					}
				}
			}
		else if (groupNum==11)
			points=(FiveDice1?50:0);
		else if (groupNum==12)
			points=total;

		parent.scores[groupNum].value=points;

	}
}
