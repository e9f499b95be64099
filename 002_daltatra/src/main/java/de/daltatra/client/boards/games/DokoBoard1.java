/*
 * A DokoBoard variant that sets picsDir to "3/" and rescales the coordinate arrays in its
 * constructor. Most arrays are doubled, while vorbehaltXY, abfrageXY and ergebnisXY are scaled by
 * 4/3. hasMode is true only for mode 3.
 */
package de.daltatra.client.boards.games;

public class DokoBoard1 extends DokoBoard{
	
	private static final long serialVersionUID = -7722081917177418646L;

	public DokoBoard1(){
		picsDir = "3/";
		
		for (int c = 0, i; c < 4; c++)
		{
			fensterXY[c] *= 2;
			restXY[c] *= 2;
			for (i=0; i<2; i++)
			{
				stichkor[i][c] *= 2;
				letztkor[i][c] *= 2;
			}
		}
		for (int c=0; c < 6; c++)
		{
			sagenXY[c] *= 2;
			kartenXY[c] *= 2;
		}
		for (int c=0; c<8; c++)
		{
			// Multiplying before dividing truncates only once: 31 becomes 124 / 3 = 41, while 31 /
			// 3 * 4 would give 40.
			vorbehaltXY[c] *= 4;
			vorbehaltXY[c] /= 3;
			abfrageXY[c] *= 4;
			abfrageXY[c] /= 3;
			spielenXY[c] *= 2;			
		}
		for (int c=0; c < 9; c++)
			pktX[c] *= 2;
		
		for (int c=0; c < 10; c++){
			mitspielerXY[c] *= 2;
			ergebnisXY[c] *= 4; ergebnisXY[c] /= 3;}
		
		ceX = 200;
		ceY = 200;
		ceOffX = -1;
		ceOffY = -1;
	}
	@Override
	public boolean hasMode(int mode)
	{
		if (mode == 3) return true;
		return false;
	}
	
}
